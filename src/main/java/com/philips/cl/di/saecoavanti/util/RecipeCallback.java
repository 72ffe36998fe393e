/*
 * Callbacks from recipe lists: a recipe selected or started, a recent-brew view holder with a show
 * flag, and the index changing with scroll direction.
 */
package com.philips.cl.di.saecoavanti.util;

import com.philips.cl.di.saecoavanti.adapters.RecentBrewAdapter;
import com.philips.cl.di.saecoavanti.parser.dataobjects.Recipe;

public interface RecipeCallback {
    void onRecipeSelected(Recipe selectedRecipe);

    void onRecipeStarted(Recipe selectedRecipe);

    void onStatusChanged(RecentBrewAdapter.RecentBrewViewHolder viewHolder, boolean isShow);

    void onIndexChanged(int lastIndex, boolean isScrollToLeft);
}
