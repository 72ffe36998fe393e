/*
 * Holds one slide of a scene: a file name and the text shown with it.
 */
package com.philips.cl.di.saecoavanti.parser.dataobjects.helpandmanual;

import java.io.Serializable;

public class Slide implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private String filename;
	private String text;
	
	public String getFilename() {
		return filename;
	}
	
	public String getText() {
		return text;
	}
	
}
