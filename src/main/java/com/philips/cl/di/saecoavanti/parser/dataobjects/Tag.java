/*
 * Records only the id of the tag type this tag belongs to; it is null until set.
 */
package com.philips.cl.di.saecoavanti.parser.dataobjects;

import java.io.Serializable;

public class Tag implements Serializable{

	private static final long serialVersionUID = 7996192391193473978L;
	private Integer tagTypeId;

	public Integer getTagTypeId() {
		return tagTypeId;
	}

	public void setTagTypeId(Integer tagTypeId) {
		this.tagTypeId = tagTypeId;
	}
	
}
