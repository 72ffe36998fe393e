/*
 * Serializable data holder pairing an integer id with a description; the class declares no methods
 * of its own.
 */
package com.philips.cl.di.saecoavanti.parser.dataobjects;

import java.io.Serializable;

/**
 * An enumeration that EnumerationText and EnumerationValue entries refer to by id.
 */
public class Enumeration implements Serializable{

	private static final long serialVersionUID = 8250917446638102473L;
	private Integer id;
	private String description;

}
