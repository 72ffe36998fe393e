/*
 * Pairs a recipe with its cup count; the count is package-private and read directly by
 * StatisticsAdapter.
 */
package com.philips.cl.di.saecoavanti.adapters;

import com.philips.cl.di.saecoavanti.parser.dataobjects.Recipe;

public class RecipeCount {

    int count;
    private Recipe recipe;

    public RecipeCount(int count, Recipe currentRecipe) {

        this.count = count;
        this.recipe = currentRecipe;
    }

    public Recipe getRecipe() {
        return recipe;
    }
}
