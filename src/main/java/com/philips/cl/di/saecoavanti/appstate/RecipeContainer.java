/*
 * Serializable store for the recent, favourite and My Coffee recipe lists, favourite counts by
 * title and product counts, written as one object to recipe_container.obj by save. Getters hand
 * out the live collections, so callers such as BrewingSessionState edit them in place and then
 * call save. The favourite list serves as the catalogue that getRecipeByProduct searches by
 * product number, which supplies the most-brewed entry at the top of the dashboard list.
 */
package com.philips.cl.di.saecoavanti.appstate;

import android.content.Context;

import com.philips.cl.di.saecoavanti.parser.dataobjects.Recipe;
import com.philips.cl.di.saecoavanti.util.AppLog;
import com.philips.cl.di.saecoavanti.util.CoffeeUtility;
import com.philips.cl.di.saecoavanti.util.RecipeParameter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecipeContainer implements Serializable {

    private List<Recipe> recentRecipes;
    private List<Recipe> favoriteRecipes;
    private List<Recipe> myCoffeeRecipes;
    private Map<String, Integer> favCounts;
    private Map<Integer, Integer> productCounts;

    public RecipeContainer() {
        initializeLists();
    }
    private void initializeLists() {
        favoriteRecipes = new ArrayList<>();
        myCoffeeRecipes = new ArrayList<>();
        recentRecipes = new ArrayList<>();
        productCounts = new HashMap<>();
        favCounts = new HashMap<>();
    }

    public Map<Integer, Integer> getProductCounts() {
        return productCounts;
    }

    public List<Recipe> getFavoriteRecipes() {
        return favoriteRecipes;
    }

    public List<Recipe> getMyCoffeeRecipes() {
        return myCoffeeRecipes;
    }

    public Map<String, Integer> getFavCounts() {
        return favCounts;
    }

    public List<Recipe> getRecentRecipes() {
        return recentRecipes;
    }

    /**
     * Builds a new ArrayList holding the given entries, so later changes to the caller's list do
     * not affect it; favoriteRecipes must not be null.
     */
    public void setFavoriteRecipes(List<Recipe> favoriteRecipes) {
        this.favoriteRecipes = null;
        this.favoriteRecipes = new ArrayList<>();

        this.favoriteRecipes.clear();
        this.favoriteRecipes.addAll(favoriteRecipes);
    }

    /**
     * Most-brewed recipe first, when one is found, then every recent recipe; the same drink can
     * appear in both places.
     */
    public List<Recipe> getRecipesForDashboard(Context context) {

        List<Recipe> result = new ArrayList<>();
        Recipe mostBrewedRecipe = getMostBrewedRecipe(context);
        if (mostBrewedRecipe != null) {
            result.add(0, mostBrewedRecipe);
        }
        result.addAll(getRecentRecipes());
        return result;
    }

    public void save(Context context) {
        CoffeeUtility.serializeToFile(context, this, "recipe_container.obj");
    }

    /**
     * Returns a new Recipe built from the first favourite whose product number parameter matches,
     * or null.
     */
    public Recipe getRecipeByProduct(int productNumber) {
        for (Recipe r : getFavoriteRecipes()) {
            if (r.getValueForParam(RecipeParameter.PRODUCT_NUMBER.getDescription()) == productNumber) {
                return new Recipe(r);
            }
        }
        return null;
    }

    public Recipe getMostBrewedRecipe(Context context) {
        int mostBrewedRecipeIndex =
                CoffeeUtility.getPreferenceInt(context.getApplicationContext(), "MOST_BREWED_RECIPE_PRODUCT_KEY");

        AppLog.info("DashBoard", "**most brewed key==" + mostBrewedRecipeIndex);
        Recipe mostBrewedRecipe = null;
        // Only stored product numbers 1 to 14 are used; any other value, such as 0 or 20, falls
        // back to product 1.
        if (mostBrewedRecipeIndex > 0 && mostBrewedRecipeIndex < 15) {
            mostBrewedRecipe = getRecipeByProduct(mostBrewedRecipeIndex);
        } else {
            mostBrewedRecipe = getRecipeByProduct(1);
        }
        return mostBrewedRecipe;
    }

    /**
     * Adds one to the count for the recipe's favourite title only when that title already has a
     * count, so a stored 4 becomes 5. Titles never registered by addToMyCoffee, and null or empty
     * titles, are ignored.
     */
    public void incrementFavCount(Recipe selectedRecipe) {
        String favTitle = selectedRecipe.getFavTitle();
        if (favCounts != null && favTitle != null && !favTitle.isEmpty()) {
            if (favCounts.get(favTitle) != null) {
                int currentCount = favCounts.get(favTitle);
                currentCount++;
                favCounts.put(favTitle, currentCount);
                AppLog.info("SaecoInfoMessage",
                        "UpdateMyStatisticsCount added count for " + selectedRecipe.getCoffeeName() + " currentCount " + currentCount);
            }
        }
    }
}
