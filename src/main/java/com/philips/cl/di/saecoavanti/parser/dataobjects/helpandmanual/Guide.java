/*
 * Plain holder whose only field, json, is exposed read-only by getJson.
 */
package com.philips.cl.di.saecoavanti.parser.dataobjects.helpandmanual;

/**
 * One guide of a guide list; json is the base name of its step file.
 */
public class Guide {
	
	private String json;
	
	public String getJson() {
		return json;
	}
	
}
