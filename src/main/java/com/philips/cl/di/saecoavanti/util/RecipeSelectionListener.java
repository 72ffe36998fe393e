package com.philips.cl.di.saecoavanti.util;

import com.philips.cl.di.saecoavanti.parser.dataobjects.Recipe;

/**
 * An interface to notify when a recipe is selected.
 */
public interface RecipeSelectionListener {

    /**
     * Called when a recipe is selected.
     *
     * @param recipe The selected recipe.
     */
    void onRecipeSelected(Recipe recipe,String productNumber);

}
