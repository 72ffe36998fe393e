/*
 * Maps each maintenance topic to a string key and a drawable resource id. COFFEE_BEAN_SWITCHER,
 * SETTING_UP_SEACO and NONE carry -1 instead of a drawable.
 */
package com.philips.cl.di.saecoavanti.parser.dataobjects.helpandmanual;

import com.philips.cl.di.saecoavanti.R;

public enum HelpAndManualType {
	/**
	 * A -1 resource means the topic has no icon, so check for it before loading a drawable. NONE
	 * uses the key "None".
	 */
	BREW_GROUP("KEY001", R.drawable.ic_maintenance_brew_group), MILK_CARAFE("KEY002",
			R.drawable.ic_maintenance_carafe), DESCALING("KEY003",
			R.drawable.ic_maintenance_descaling), COFFEE_BEAN_SWITCHER("KEY004",
			-1), SETTING_UP_SEACO("KEY005", -1), WATER_FILTER("KEY006",
			R.drawable.ic_maintenance_water_filter), AQUACLEAN_FILTER("KEY007",
			R.drawable.ic_maintenance_aquaclean_filter), NONE("None", -1);
	
	private String key;
	private int resource;
	
	private HelpAndManualType(String key, int resource) {
		this.key = key;
		this.resource = resource;
	}
	
	public String getKey() {
		return key;
	}
	
	public int getResourceId() {
		return resource;
	}
	
}
