/*
 * Wraps the list of guide groups. The list starts empty, not null, and the getter returns the list
 * itself.
 */
package com.philips.cl.di.saecoavanti.parser.dataobjects.helpandmanual;

import java.util.ArrayList;
import java.util.List;

public class HMGuide {
	
	private List<Guidelist> guidelist = new ArrayList<>();
	
	public List<Guidelist> getGuidelist() {
		return guidelist;
	}
	
}
