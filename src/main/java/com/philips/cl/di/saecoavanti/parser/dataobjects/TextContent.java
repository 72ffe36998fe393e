/*
 * Holds a text string with a locale typed as Object, so any value or null is accepted for it.
 */
package com.philips.cl.di.saecoavanti.parser.dataobjects;

import java.io.Serializable;

public class TextContent implements Serializable{

	private static final long serialVersionUID = 8115569817617618713L;
	private String content;
	private Object locale;

	public String getContent() {
		return content;
	}

	public Object getLocale() {
		return locale;
	}

	public void setContent(String value) {
		this.content = value;
	}

	public void setLocale(Object value) {
		this.locale = value;
	}

	
}
