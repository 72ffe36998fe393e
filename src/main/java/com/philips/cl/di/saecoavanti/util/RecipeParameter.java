/*
 * Lists the recipe parameters, each with a fixed index and a description string used for lookup.
 * fromDescription scans values() in declaration order and returns the first constant whose
 * description equals the argument, or null if none does. For example, "CoffeeAroma" gives AROMA
 * and "Aroma" gives null.
 */
package com.philips.cl.di.saecoavanti.util;

public enum RecipeParameter {
	PRODUCT_NUMBER(1, "ProductNumber", "getProduct"), AROMA(2,
			"CoffeeAroma", "getAroma"), TASTE(3, "CoffeePrebrewing",
					"getTaste"), AMOUNT(4, "CoffeeQuantity", "getQuantity"), TEMPERATURE(
							5, "CoffeeTemperature", "getTemperature"), MILK(6, "MilkQuantity",
									"getMilk");

	private int index;

	private String description;

	RecipeParameter(int index, String description, String method) {
		this.index = index;
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public int getIndex() {
		return index;
	}

	public static RecipeParameter fromDescription(String description) {
		for (RecipeParameter parameter : RecipeParameter.values()) {
			// equals is called on the constant's non-null description, so a null argument matches
			// nothing and returns null rather than throwing.
			if (parameter.description.equals(description)) {
				return parameter;
			}
		}
		return null;
	}
}
