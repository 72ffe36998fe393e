/*
 * Builds the favourite recipe list from JSON files in the app's assets and stores it in the shared
 * BrewingSessionState recipe container. CoffeeUtility.isFilterChanged decides which asset set is
 * read, classic or longevity. Each parse lists the recipe subdirectories, reads one fixed-name
 * file from each with readAssetText, turns it into a Recipe with Gson and sorts the list. It then
 * stores the list, refreshes coffee names in the container's lists and serializes the container as
 * recipe_container.obj. loadRecipes first restores a previously saved container and afterwards
 * publishes user stats.
 */
package com.philips.cl.di.saecoavanti.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.appstate.RecipeContainer;
import com.philips.cl.di.saecoavanti.parser.dataobjects.Recipe;
import com.philips.cl.di.saecoavanti.parser.dataobjects.RecipeContent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Class that parses and loads recipes from assert files
 */
public class RecipeLoader {

    /**
     * loadRecipes initializes the coffee list
     */
    public static void loadRecipes(Context mContext) {

        // Read once up front, so the retry in the catch block parses the same asset set as the
        // first attempt.
        boolean isAquaFilterChanged = CoffeeUtility.isFilterChanged(mContext);

        try {
            BrewingSessionState.getInstance().getRecipeContainer();

            File file = new File(mContext.getFilesDir().getAbsolutePath() + "recipe_container.obj");

            // A missing file, or a deserialization that returns null, leaves the current container
            // in place.
            if (file.exists()) {

                RecipeContainer container = (RecipeContainer) CoffeeUtility.deserializeFromFile(file);

                if (container != null) {

                    BrewingSessionState.getInstance().setRecipeContainer(container);
                }

            }

            AppLog.info("SaecoInfoMessage", "parseDataToInit= " + Locale.getDefault().toString());
            AppLog.info("SaecoInfoMessage", "parseClassicCoffeeDetails AquaCleanFilter= " + isAquaFilterChanged);

            if (isAquaFilterChanged) {

                parseLongevityRecipes(mContext);
            } else {

                parseClassicRecipes(mContext);
            }

            // Runs only when the restore and the parse both succeed; the retry path in the catch
            // block skips it.
            BrewingSessionState.getInstance().publishUserStats();
        } catch (Exception ex) {

            AppLog.error("SaecoInfoMessage", "Exception " + ex.getMessage());

            // Any exception, including one from restoring the saved container or a Gson parse
            // error, triggers one more parse without the restore. A failure here that is not an
            // IOException is not caught by this block.
            try {

                if (isAquaFilterChanged) {

                    parseLongevityRecipes(mContext);
                } else {

                    parseClassicRecipes(mContext);
                }

            } catch (IOException e) {

                AppLog.error("SaecoInfoMessage", "IOException " + e.getMessage());
            }
        }
    }

    /**
     * parseClassicRecipes - parse classic coffee recipes
     *
     * @param context - Application Context
     * @throws IOException - IOException
     */
    private static void parseClassicRecipes(Context context) throws IOException {

        AppLog.debug("SaecoInfoMessage", "parseClassicRecipe");

        AssetManager assetManager = context.getAssets();

        List<Recipe> recipeList = new ArrayList<>();

        String path = context.getResources().getString(R.string.classic_coffee_directory_path);

        String classicCoffeeFileName = context.getResources().getString(R.string.classic_coffee_file_name);

        recipeList.clear();
        // Throws IOException if the asset path cannot be listed. An empty directory yields an
        // empty favourite list, which still replaces the stored one.
        String[] classicResourceDirectories = assetManager.list(path); // fetch all classic coffee resource directory

        for (String classicResourceDirectory : classicResourceDirectories) {

            String filePath = path + "/" + classicResourceDirectory + "/" + classicCoffeeFileName;

            String contentOfSingleProduct = readAssetText(filePath, context);

            RecipeContent recipeContent = parseRecipeContent(contentOfSingleProduct);
            // readAssetText returns null for an unreadable file, and Gson returns null for empty
            // input, so such directories are skipped. Malformed JSON instead throws and ends the
            // whole parse.
            if (recipeContent == null) continue;
            Recipe singleClassicCoffee = recipeContent.getRecipe();

            recipeList.add(singleClassicCoffee);
        }

        // Collections.sort uses Recipe's natural ordering, so Recipe must be Comparable.
        Collections.sort(recipeList);

        // Replaces the favourite list wholesale; the favourites of a restored container are not
        // merged in.
        BrewingSessionState.getInstance().getRecipeContainer().setFavoriteRecipes(recipeList);

        RecipeContainer container = BrewingSessionState.getInstance().getRecipeContainer();

        // The naming steps run before serializing, so the saved file holds the refreshed names.
        syncCoffeeNames();

        updateNamesFromContainer();
        updateNamesFromCatalog();

        CoffeeUtility.serializeToFile(context, container, "recipe_container.obj");
    }

    /**
     * Re-parses the asset set chosen by the filter state without restoring the saved container or
     * publishing stats. Only IOException is caught, so a Gson parse error reaches the caller.
     */
    public static void reloadRecipes(Context context) {

        boolean isAquaFilterChanged = CoffeeUtility.isFilterChanged(context);

        try {

        if (isAquaFilterChanged) {

            parseLongevityRecipes(context);
        } else {

            parseClassicRecipes(context);
        }


    } catch (IOException e) {

        AppLog.error("SaecoInfoMessage", "IOException " + e.getMessage());
    }

}

    /**
     * parseLongevityRecipes - parse Recipe, if the aquaClean Filter is updated
     *
     * @param context - Application Context
     * @throws IOException - IOException
     */
    private static void parseLongevityRecipes(Context context) throws IOException {

        AppLog.debug("SaecoInfoMessage", "parseLongevityRecipe");

        AssetManager assetManager = context.getAssets();

        List<Recipe> recipeList = new ArrayList<>();

        String path = context.getResources().getString(R.string.longivity_coffee_directory_path);

        String longivityCoffeeFileName = context.getResources().getString(R.string.longivity_coffee_file_name);

        recipeList.clear();
        // Follows the same steps as parseClassicRecipes, but uses the longevity directory and file
        // name resources.
        String[] longevityResourceDirectorys = assetManager.list(path);// fetch all longevity coffee directory

        for (String longevityResourceDirectory : longevityResourceDirectorys) {

            String filePath = path + "/" + longevityResourceDirectory + "/" + longivityCoffeeFileName;

            AppLog.debug("SaecoInfoMessage", "parseLongevityRecipe filePath = " + filePath);

            String contentOfSingleProduct = readAssetText(filePath, context);

            RecipeContent recipeContent = parseRecipeContent(contentOfSingleProduct);
            AppLog.debug("SaecoInfoMessage", "parseLongevityRecipe  recipe ==" + recipeContent);

            if (recipeContent != null) {

                Recipe recipe = recipeContent.getRecipe();

                recipeList.add(recipe);
            }
        }

        Collections.sort(recipeList);

        AppLog.debug("SaecoInfoMessage", "parseLongevityRecipe  mClassicCoffeeRecipeList ==" + recipeList);

        BrewingSessionState.getInstance().getRecipeContainer().setFavoriteRecipes(recipeList);

        RecipeContainer container = BrewingSessionState.getInstance().getRecipeContainer();

        syncCoffeeNames();

        updateNamesFromContainer();
        updateNamesFromCatalog();

        CoffeeUtility.serializeToFile(context, container, "recipe_container.obj");
    }

    private static void updateNamesFromContainer() {

        RecipeContainer container = BrewingSessionState.getInstance().getRecipeContainer();

        updateCoffeeNames(container, container.getRecentRecipes());
    }

    /**
     * Copies each favourite's recipe name into its coffee name; a null or empty favourite list is
     * left alone.
     */
    private static void syncCoffeeNames() {

        List<Recipe> recipes = BrewingSessionState.getInstance().getRecipeContainer().getFavoriteRecipes();

        AppLog.debug("SaecoInfoMessage", "parseClassicRecipe  updateCoffeeNameForClassicRecipes ==" + recipes);

        if (recipes != null && recipes.size() > 0) {

            for (Recipe recipe : recipes) {

                String coffeeName = recipe.getRecipeName();

                recipe.setCoffeeName(coffeeName);
            }
        }

    }


    private static void updateNamesFromCatalog() {

        RecipeContainer container = BrewingSessionState.getInstance().getRecipeContainer();

        updateCoffeeNames(container, container.getMyCoffeeRecipes());
    }

    /**
     * For each recipe in the list, looks up the container recipe with the same PRODUCT_NUMBER
     * value and copies its recipe name into the entry's coffee name. An entry with no match keeps
     * its name, and a null or empty list does nothing. Example: an entry with product number 3
     * takes the name of getRecipeByProduct(3) when that returns a recipe.
     */
    private static void updateCoffeeNames(RecipeContainer container, List<Recipe> recipes) {

        if (recipes != null && recipes.size() > 0) {

            for (Recipe recipeFromList : recipes) {

                int productNumber = recipeFromList.getValueForParam(RecipeParameter.PRODUCT_NUMBER.getDescription());

                Recipe recipe = container.getRecipeByProduct(productNumber);
                if (recipe != null) {

                    recipeFromList.setCoffeeName((recipe.getRecipeName()));
                }
            }
        }
    }



    /**
     * readAssetText - read the text content of the file located in assets folder
     *
     * @param filePath - file path
     * @param ctx      - Application context
     * @return - text extracted from the file
     */
    public static String readAssetText(String filePath, Context ctx) {

        // A null path returns null, which parseRecipeContent in turn passes through as null.
        if (filePath == null) {

            return null;
        }

        BufferedReader fileInputStreamReader = null;
        InputStreamReader inputStreamReader = null;

        try {
            inputStreamReader = new InputStreamReader(ctx.getResources().getAssets().open(filePath), "UTF-8");

            fileInputStreamReader = new BufferedReader(inputStreamReader);
            String inputLine;
            StringBuilder builder = new StringBuilder();

            // Each line gets a trailing newline, including the last, so a file holding lines a and
            // b returns a, newline, b, newline. An empty file returns an empty string.
            while ((inputLine = fileInputStreamReader.readLine()) != null) {

                builder.append(inputLine);
                builder.append('\n');
            }

            inputLine = builder.toString();

            // The finally block still runs before this value is returned, closing both readers.
            return inputLine;
        } catch (IOException e) {

            AppLog.error("SaecoInfoMessage", "unable to generate string from the specified assets folder path" + e.getMessage());
        } finally {

            // Closing the BufferedReader also closes the InputStreamReader it wraps; the second
            // close below then has no effect.
            if (null != fileInputStreamReader) {

                try {

                    fileInputStreamReader.close();
                } catch (IOException e) {

                    AppLog.error("SaecoInfoMessage", "IOException " + e.getMessage());
                }
            }

            if (null != inputStreamReader) {

                try {

                    inputStreamReader.close();
                } catch (IOException e) {

                    AppLog.error("SaecoInfoMessage", "IOException " + e.getMessage());
                }
            }
        }

        // Reached only after an IOException while opening or reading the asset.
        return null;
    }

    /**
     * parseRecipeContent -  created Model Content Object by deserialize the json string
     *
     * @param jsonString - data in json format
     * @return - Model Object Content deserialized from json
     */
    public static RecipeContent parseRecipeContent(String jsonString) {

        if (jsonString == null) {

            return null;
        }

        // A new Gson is created on each call. A malformed string makes fromJson throw
        // JsonSyntaxException, and empty input gives null.
        Gson parser = new Gson();
        return parser.fromJson(jsonString, RecipeContent.class);
    }

}
