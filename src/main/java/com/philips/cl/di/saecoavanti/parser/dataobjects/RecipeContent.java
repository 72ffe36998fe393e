/*
 * Gathers the parsed content around one recipe: an enumeration with its texts, values and value
 * texts, plus tag types, tags and tag values. The lists start as empty ArrayLists. Each setter
 * replaces the whole list reference with the one passed in, null included, so callers that hold
 * the old list no longer see the object's current data.
 */
package com.philips.cl.di.saecoavanti.parser.dataobjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RecipeContent implements Serializable{

	private static final long serialVersionUID = 6384761854741206757L;
	private Enumeration enumeration;
	private List<EnumerationText> enumerationText = new ArrayList<EnumerationText>();
	private List<EnumerationValue> enumerationValue = new ArrayList<EnumerationValue>();
	private List<EnumerationValueText> enumerationValueText = new ArrayList<EnumerationValueText>();
	private List<HcNextTagType> hcNextTagType = new ArrayList<HcNextTagType>();
	private List<Tag> tag = new ArrayList<Tag>();;
	private TagType tagType;
	private List<TagValue> tagValue = new ArrayList<TagValue>();
	/**
	 * Stays null until setRecipe is called.
	 */
	private Recipe recipe;
	public Enumeration getEnumeration() {
		return enumeration;
	}
	public List<EnumerationText> getEnumerationText() {
		return enumerationText;
	}
	public List<EnumerationValue> getEnumerationValue() {
		return enumerationValue;
	}
	public List<EnumerationValueText> getEnumerationValueText() {
		return enumerationValueText;
	}
	public List<HcNextTagType> getHcNextTagType() {
		return hcNextTagType;
	}
	public Recipe getRecipe() {
		return recipe;
	}
	public List<Tag> getTag() {
		return tag;
	}
	public TagType getTagType() {
		return tagType;
	}
	public List<TagValue> getTagValue() {
		return tagValue;
	}
	public void setEnumeration(Enumeration value) {
		this.enumeration = value;
	}
	public void setEnumerationText(List<EnumerationText> value) {
		// Stores the given list itself rather than a copy.
		this.enumerationText = value;
	}
	public void setEnumerationValue(List<EnumerationValue> value) {
		this.enumerationValue = value;
	}
	public void setEnumerationValueText(List<EnumerationValueText> value) {
		this.enumerationValueText = value;
	}
	public void setHcNextTagType(List<HcNextTagType> value) {
		this.hcNextTagType = value;
	}
	public void setRecipe(Recipe value) {
		this.recipe = value;
	}
	public void setTag(List<Tag> value) {
		this.tag = value;
	}
	public void setTagType(TagType value) {
		this.tagType = value;
	}
	public void setTagValue(List<TagValue> value) {
		this.tagValue = value;
	}
	
}
