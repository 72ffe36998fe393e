/*
 * Serializable record of a tag type's id, the id of its enumeration, and a description; it
 * declares no accessors.
 */
package com.philips.cl.di.saecoavanti.parser.dataobjects;

import java.io.Serializable;

/**
 * A tag type whose values come from the enumeration with enumerationId.
 */
public class TagType implements Serializable{

	private static final long serialVersionUID = 1604470929582416385L;
	private Integer id;
	private Integer enumerationId;
	private String description;

}
