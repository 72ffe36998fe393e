/*
 * Serializable data holder of an integer id and a description, with no methods declared in the
 * class.
 */
package com.philips.cl.di.saecoavanti.parser.dataobjects;

import java.io.Serializable;

/**
 * A kind of recipe information, referenced by Information.infoType.
 */
public class InfoType implements Serializable{

	private static final long serialVersionUID = 2973416043957736214L;
	private Integer id;
	private String description;

}
