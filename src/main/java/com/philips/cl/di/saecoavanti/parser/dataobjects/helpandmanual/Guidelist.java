/*
 * Holds one titled group of guides with its key, subtitle and required-items text. There are no
 * setters, so the fields are only read through the getters.
 */
package com.philips.cl.di.saecoavanti.parser.dataobjects.helpandmanual;

import java.util.ArrayList;
import java.util.List;

public class Guidelist {
	
	/**
	 * Starts empty rather than null. getGuides returns this same list, so any change made to it
	 * shows here.
	 */
	private List<Guide> guides = new ArrayList<>();
	private String key;
	private String requiredItems;
	private String subtitle;
	private String title;
	
	public List<Guide> getGuides() {
		return guides;
	}
	
	public String getKey() {
		return key;
	}
	
	public String getRequiredItems() {
		return requiredItems;
	}
	
	public String getSubtitle() {
		return subtitle;
	}
	
	public String getTitle() {
		return title;
	}
	
}
