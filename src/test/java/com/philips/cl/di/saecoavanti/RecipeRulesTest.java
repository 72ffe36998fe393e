/*
 * Checks the rules the recipe code keeps by calling it directly under Robolectric, without going
 * through any screen. Each test starts from a fresh recipe load: setUp writes the FILTER_CHANGED
 * flag, then load() clears the BrewingSessionState singleton so RecipeLoader builds a new session
 * from the assets and the saved data. The tests build new Recipe objects from the container's
 * entries and then change them, checking the brew command payload, the name dialog's yes button, a
 * load from a folder with no recipe file, the order of the recents, and hashed-set lookups.
 * Favourites and recents written during a test are read back by a later load in the same test.
 */
package com.philips.cl.di.saecoavanti;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.widget.EditText;

import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.appstate.RecipeContainer;
import com.philips.cl.di.saecoavanti.machine.data.CommandFrame;
import com.philips.cl.di.saecoavanti.machine.data.SgbCommand;
import com.philips.cl.di.saecoavanti.parser.dataobjects.MachineParameter;
import com.philips.cl.di.saecoavanti.parser.dataobjects.Recipe;
import com.philips.cl.di.saecoavanti.util.CoffeeUtility;
import com.philips.cl.di.saecoavanti.util.RecipeLoader;
import com.philips.cl.di.saecoavanti.view.custom.RecipeNameDialog;

import java.util.Collections;
import java.util.HashSet;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The rules the recipe jobs rest on: the brew command's bytes, the name dialog's refusals, the loader, the recents. */
@RunWith(RobolectricTestRunner.class)
public class RecipeRulesTest {

    private Application app;
    private BrewingSessionState session;
    private RecipeContainer container;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Written before the first load so that load sees a known value for this key.
        CoffeeUtility.saveBoolean(app, "FILTER_CHANGED", false);
        load();
    }

    /** A new process's recipe load: the classic set, with what the saved container holds. */
    private void load() {
        // Without clearing the instance, a second load() in one test would reuse the earlier
        // session. With it cleared, the session that getInstance returns next comes from this
        // load.
        ReflectionHelpers.setStaticField(BrewingSessionState.class, "instance", null);
        RecipeLoader.loadRecipes(app);
        session = BrewingSessionState.getInstance();
        container = session.getRecipeContainer();
    }

    @Test
    public void brewCommandSnapsAmountsToFiveMillilitresAndFlagsDoubles() {
        // This takes a position in the favourite list, not a product number. The assertion below
        // fails if the recipe at that position is no longer a double one.
        Recipe doubleEspresso = new Recipe(container.getFavoriteRecipes().get(14));
        assertTrue(doubleEspresso.isDoubleRecipe());
        doubleEspresso.setAmount(33);
        doubleEspresso.setTaste(2);
        doubleEspresso.setTemprature(2);
        CommandFrame command = CoffeeUtility.buildBrewCommand(doubleEspresso);
        assertEquals(SgbCommand.SGB_COMMAND_BREW_PRODUCT, command.getCommand());
        // 33% of 40-160 mL is 79 mL, snapped down to 75 mL, which is 29% of the range, snapped down to 25%; product 1 with the double flag 0x40.
        assertArrayEquals(new byte[] { 0x41, 3, 2, 25, 2, 0, 123, 0 }, command.getPayload());

        // Here the recipe is looked up by product number, and that number becomes the first
        // payload byte, 10.
        Recipe cappuccino = new Recipe(container.getRecipeByProduct(10));
        cappuccino.setMilk(75);
        // Milk 75% of 30-180 mL is 142 mL, snapped to 140 mL = 73%, snapped to 70%; coffee at its default 50%.
        assertArrayEquals(new byte[] { 10, 3, 1, 50, 1, 70, 123, 0 }, CoffeeUtility.buildBrewCommand(cappuccino).getPayload());
        // Hot water has no strength: that byte is 0.
        assertArrayEquals(new byte[] { 14, 0, 1, 50, 1, 0, 123, 0 },
                CoffeeUtility.buildBrewCommand(new Recipe(container.getRecipeByProduct(14))).getPayload());
    }

    @Test
    public void nameDialogRefusesAnUnchangedCupAnEmptyNameAndATakenOne() {
        // Saved as a favourite called "Morning", so the dialog below has a name it must refuse as
        // taken.
        Recipe taken = new Recipe(container.getRecipeByProduct(2));
        taken.setIsFav(true);
        taken.setFavTitle("Morning");
        session.updateMyCoffee(taken, app);
        // The dialog needs an Activity context, and setup() takes this one through create, start
        // and resume.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Recipe espresso = new Recipe(container.getRecipeByProduct(1));
        // The espresso still has its loaded settings, so the proposed name is the plain recipe
        // name and yes stays disabled.
        RecipeNameDialog unchanged = new RecipeNameDialog(activity, espresso, null, 2);
        unchanged.show();
        assertEquals("Espresso", name(unchanged).getText().toString());
        assertFalse(unchanged.findViewById(R.id.btn_yes).isEnabled());

        // A changed amount makes the cup different from the recipe, so the dialog proposes a
        // descriptive name and enables yes.
        espresso.setAmount(90);
        RecipeNameDialog dialog = new RecipeNameDialog(activity, espresso, null, 2);
        dialog.show();
        assertEquals("Large espresso", name(dialog).getText().toString());
        assertTrue(dialog.findViewById(R.id.btn_yes).isEnabled());
        name(dialog).setText("");
        assertFalse(dialog.findViewById(R.id.btn_yes).isEnabled());
        // This is the name taken by the favourite saved at the start of the test.
        name(dialog).setText("Morning");
        assertFalse(dialog.findViewById(R.id.btn_yes).isEnabled());
        name(dialog).setText("Morning cup");
        assertTrue(dialog.findViewById(R.id.btn_yes).isEnabled());
        // Yes writes the typed text into the Recipe object that was passed to the dialog.
        dialog.findViewById(R.id.btn_yes).performClick();
        assertEquals("Morning cup", espresso.getFavTitle());
    }

    @Test
    public void loaderSkipsAFolderWithoutItsRecipeFile() {
        // A recent is saved first, to show that recents still load when the recipe folder yields
        // no recipes.
        session.addRecipe(new Recipe(container.getRecipeByProduct(1)), app);
        Resources base = app.getResources();
        // A recipe folder whose sub-folders ("classic", "longevity") hold no file of the recipe file name.
        Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                // Only the classic directory path is redirected; every other string id still
                // resolves normally.
                return id == R.string.classic_coffee_directory_path ? "recipes" : super.getString(id);
            }
        };
        ReflectionHelpers.setStaticField(BrewingSessionState.class, "instance", null);
        // The wrapper gives the app's context everywhere except getResources, so only the recipe
        // folder lookup changes.
        RecipeLoader.loadRecipes(new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        });
        container = BrewingSessionState.getInstance().getRecipeContainer();
        // With no recipe file found, the favourite list stays empty and the loader does not fail.
        assertTrue(container.getFavoriteRecipes().isEmpty());
        assertEquals(1, container.getRecentRecipes().size());
    }

    @Test
    public void recentsKeepTheNewestFirstOnceForEachSettingAndSurviveTheSavedFile() {
        Recipe espresso = new Recipe(container.getRecipeByProduct(1));
        session.addRecipe(espresso, app);
        session.addRecipe(new Recipe(container.getRecipeByProduct(2)), app);
        session.addRecipe(new Recipe(espresso), app);
        Recipe larger = new Recipe(espresso);
        larger.setAmount(90);
        session.addRecipe(larger, app);
        // Traced: espresso 40 gives [E40]; the lungo goes in front, giving [L50, E40]; the equal
        // espresso is not added twice; the 90 one goes in front, giving [E90, E40, L50].
        assertEquals("Espresso 90, Espresso 40, Lungo 50", recents());
        // The reload builds the recents from the saved file, and the order must be unchanged.
        load();
        assertEquals("Espresso 90, Espresso 40, Lungo 50", recents());
    }

    @Test
    public void equalRecipesAndMachineParametersAreFoundInHashedSets() {
        // A loaded recipe has no explicit settings; its copy holds them, and one is changed.
        Recipe espresso = container.getFavoriteRecipes().get(0);
        Recipe larger = new Recipe(espresso);
        larger.setAmount(90);
        // A set holding the loaded espresso must find a copy whose amount differs, so equals and
        // hashCode have to agree for such a pair.
        assertTrue(new HashSet<>(Collections.singleton(espresso)).contains(larger));
        MachineParameter parameter = espresso.getMachineParameters().get(0), sameType = new MachineParameter();
        sameType.setInstructionTypeId(parameter.getInstructionTypeId());
        // A parameter that has only its instruction type id set must be found in a set holding the
        // loaded one.
        assertTrue(new HashSet<>(Collections.singleton(parameter)).contains(sameType));
    }

    private String recents() {
        // Each recent becomes "name amount", and the parts are joined with commas so one string
        // comparison checks both order and values.
        return container.getRecentRecipes().stream().map(r -> r.getRecipeName() + " " + r.getAmount()).collect(Collectors.joining(", "));
    }

    private static EditText name(RecipeNameDialog dialog) {
        return dialog.findViewById(R.id.edit_fav);
    }
}
