/*
 * Links one recipe, by recipeId, to an enumeration value chosen for a tag type. It also carries
 * its own id. All four ids are boxed Integers and stay null until set.
 */
package com.philips.cl.di.saecoavanti.parser.dataobjects;

import java.io.Serializable;

public class TagValue implements Serializable{

	private static final long serialVersionUID = 3882794287937433072L;
	private Integer enumerationValueId;
	private Integer id;
	private Integer recipeId;
	private Integer tagTypeId;
	public Integer getEnumerationValueId() {
		return enumerationValueId;
	}
	public Integer getId() {
		return id;
	}
	public Integer getRecipeId() {
		return recipeId;
	}
	public Integer getTagTypeId() {
		return tagTypeId;
	}
	public void setEnumerationValueId(Integer value) {
		this.enumerationValueId = value;
	}
	public void setId(Integer value) {
		this.id = value;
	}
	public void setRecipeId(Integer value) {
		this.recipeId = value;
	}
	public void setTagTypeId(Integer value) {
		this.tagTypeId = value;
	}

	
	
}
