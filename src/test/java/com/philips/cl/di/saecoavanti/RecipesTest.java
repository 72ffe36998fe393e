/*
 * Drives the app through CoffeeMainActivity the way a user does, on a phone configuration unless a
 * test picks the tablet qualifiers. Each test resets the process state with startProcess and waits
 * for the recipe load. Tests that brew place a CoffeeMachine in range, pair with it, and then
 * alternate app work with machine time through runUntil. The helpers reach views inside the
 * browser fragment's nested child fragments, tap and drag with real touch events, and read dialog
 * and info-bar text. Every action is followed by a pass, so that posted work settles before the
 * next assertion.
 */
package com.philips.cl.di.saecoavanti;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.philips.cl.di.saecoavanti.adapters.RecentBrewAdapter;
import com.philips.cl.di.saecoavanti.adapters.RecentBrewAdapter.RecentBrewViewHolder;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.machine.progress.MachineEvent;
import com.philips.cl.di.saecoavanti.parser.dataobjects.AcceptanceDataHandler;
import com.philips.cl.di.saecoavanti.parser.dataobjects.Recipe;
import com.philips.cl.di.saecoavanti.util.CoffeeUtility;
import com.philips.cl.di.saecoavanti.util.LocaleUtil;
import com.philips.cl.di.saecoavanti.utils.services.ClassicCoffeeService;
import com.philips.cl.di.saecoavanti.views.CoffeeBrowserFragment;
import com.philips.cl.di.saecoavanti.views.CoffeeDetailsFragment;
import com.philips.cl.di.saecoavanti.views.CoffeeMainActivity;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.CoffeeMachine;

/** Recipes and brewing as a user goes through them: browser, details, My Coffees, brewing with the stand-in machine, home screens, restart. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RecipesTest {

    /**
     * Tablet qualifiers, applied by the tests annotated with this value.
     */
    private static final String TABLET = "sw800dp-w800dp-h1280dp-mdpi";
    /**
     * The exact text the brew confirmation must show for the espresso cups used here.
     */
    private static final String SMALL_CUP = "Place a small cup (up to 80 ml) under the spout.";

    private Application app;
    private BrewingSessionState session;
    private CoffeeMachine machine;
    private ActivityController<CoffeeMainActivity> controller;
    private CoffeeMainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Terms, the privacy update and the country popup are recorded as handled, so that launch
        // reaches the home screen.
        AcceptanceDataHandler terms = new AcceptanceDataHandler(app);
        terms.saveTermsAndConditions(true);
        terms.savePPUpdate2019Shown(true);
        LocaleUtil.markCountryPopupShown(app);
        startProcess();
    }

    /** What a new process does before its first screen: fresh app state, the services, and the start-up load. */
    private void startProcess() throws Exception {
        Host.start();
        session = BrewingSessionState.getInstance();
        ClassicCoffeeService.start(app);
        // The load ends asynchronously, so this polls up to 200 × 50 ms = 10 s for the favourite
        // list to fill. If it never fills, the loop simply ends and later assertions fail.
        for (int i = 0; i < 200 && session.getRecipeContainer().getFavoriteRecipes().isEmpty(); i++) {
            Thread.sleep(50);
        }
    }

    private void launch() {
        // setup() runs create, start and resume, and the 1000 ms pass lets the screens' posted
        // work and transitions finish.
        controller = Robolectric.buildActivity(CoffeeMainActivity.class).setup();
        activity = controller.get();
        pass(1000);
    }

    /** The stand-in machine in range, and what an earlier pairing with it left behind; the app reconnects as on a later launch. */
    private void launchWithMachine() throws Exception {
        // These values are saved as strings, SETUP_DONE included, the way an earlier pairing left
        // them.
        CoffeeUtility.saveString(app, "DEVICE_NAME", "Coffee machine");
        CoffeeUtility.saveString(app, "DEVICE_PIN", "2580");
        CoffeeUtility.saveString(app, "SETUP_DONE", "true");
        // The machine must be in range and paired before launch, so that start-up finds it and
        // reconnects.
        machine = CoffeeMachine.placeInRange(app);
        machine.setPaired(true);
        launch();
        // Waits up to 30 s for both a connection and an active process.
        assertTrue("connected", runUntil(30, () -> session.isDeviceConnected() && session.getActiveProcess() != null));
    }

    @Test
    public void phoneBrowserPagesThroughClassicMyCoffeesAndRecent() {
        // Called before launch, so the My Coffees and Recent pages already have content when the
        // browser first builds them.
        keepFavouriteAndRecent();
        launch();
        click(R.id.ll_discover_perfect_coffee);
        assertEquals("Classic Coffees", text(R.id.tv_title));
        assertEquals(16, page(0).getAdapter().getItemCount());
        click(R.id.iv_right);
        assertEquals("My Coffees", text(R.id.tv_title));
        // A favourite's name is shown after a heart and a no-break space.
        assertEquals("\u2661\u00a0Morning", ((TextView) cup(page(1), 0).findViewById(R.id.tv_favName)).getText().toString());
        click(R.id.iv_right);
        assertEquals("Recent Coffees", text(R.id.tv_title));
        // The recent written by keepFavouriteAndRecent is a lungo.
        tap(page(2), 0);
        assertEquals("Lungo", details().getRecipe().getRecipeName());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletBrowserSwitchesTabsAndOpensACup() {
        keepFavouriteAndRecent();
        launch();
        click(R.id.btn_explore);
        assertEquals("Classic Coffees", text(R.id.tv_title));
        assertEquals(16, tabList().getAdapter().getItemCount());
        // The host keeps the tab labels to its TabHost, so a tab is chosen as a tap on its label does.
        TabHost tabs = activity.findViewById(R.id.tabhost);
        // Each tab change is followed by a short pass, so the title and the list can update.
        tabs.setCurrentTab(1);
        pass(100);
        assertEquals("My Coffees", text(R.id.tv_title));
        // My Coffees holds only the "Morning" favourite.
        assertEquals(1, tabList().getAdapter().getItemCount());
        tabs.setCurrentTab(2);
        pass(100);
        assertEquals("Recent Coffees", text(R.id.tv_title));
        tap(tabList(), 0);
        assertEquals("Lungo", details().getRecipe().getRecipeName());
    }

    @Test
    public void detailsSlidersKeepToEachRecipesLimitsAndFixedValuesStayFixed() {
        launch();
        // Position 9 on the Classic page is the cappuccino, whose milk range is 30 to 180 ML.
        openCup(9);
        assertEquals("Cappuccino", details().getRecipe().getRecipeName());
        // Dragging to the two ends shows the limits of the recipe's range, not of the slider.
        drag(slider(R.id.ll_third_seekbar_container), 0f);
        assertEquals("30 ML", levelText(R.id.ll_third_seekbar_container));
        drag(slider(R.id.ll_third_seekbar_container), 1f);
        assertEquals("180 ML", levelText(R.id.ll_third_seekbar_container));
        click(R.id.ll_open_settings);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_settings_container).getVisibility());
        SeekBar taste = activity.findViewById(R.id.xTasteSeekBar).findViewById(R.id.sb_level);
        // A full drag to the right ends at 50 on this slider.
        drag(taste, 1f);
        assertEquals(50, taste.getProgress());
        click(R.id.iv_about_info);
        assertEquals(activity.getString(R.string.ScreenClassicRecipeExpertSettingsMoreInfoMessage), dialogText(R.id.tv_message));
        back();
        // back() returns to the browser, where position 5 on the Classic page is Intense.
        tap(page(0), 5);
        assertEquals("Intense", details().getRecipe().getRecipeName());
        // Intense has a fixed value here: the slider is disabled, and a drag leaves its progress
        // at 80.
        assertFalse(slider(R.id.ll_first_seekbar_container).isEnabled());
        drag(slider(R.id.ll_first_seekbar_container), 0f);
        assertEquals(80, slider(R.id.ll_first_seekbar_container).getProgress());
    }

    @Test
    public void heartSavesTheAdjustedCupToMyCoffeesAndUnheartRemovesIt() {
        launch();
        openCup(0);
        // The same 0.9 drag as in the brew test, which is what makes the cup count as large.
        drag(slider(R.id.ll_second_seekbar_container), 0.9f);
        click(R.id.iv_add_to_fav);
        // The default name describes the cup: a large one, brewed at the filter set's low temperature.
        assertEquals("Warm, large espresso", dialogText(R.id.edit_fav));
        // Yes keeps the proposed name.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        pass(100);
        // After saving, the favourite button offers to remove the favourite.
        assertEquals("Unfavourite", text(R.id.tv_favourate));
        assertEquals("\u2661\u00a0Warm, large espresso", text(R.id.tv_coffee_favname));
        back();
        click(R.id.iv_right);
        assertEquals("\u2661\u00a0Warm, large espresso", ((TextView) cup(page(1), 0).findViewById(R.id.tv_favName)).getText().toString());
        tap(page(1), 0);
        // Moving a slider on a saved cup turns the shown copy into a plain one; the saved cup stays.
        drag(slider(R.id.ll_second_seekbar_container), 0.5f);
        assertEquals("Favourite", text(R.id.tv_favourate));
        assertEquals(1, session.getRecipeContainer().getMyCoffeeRecipes().size());
        back();
        tap(page(1), 0);
        // The heart on a saved cup removes it from My Coffees; it does not save it again.
        click(R.id.iv_add_to_fav);
        assertEquals("Favourite", text(R.id.tv_favourate));
        assertTrue(session.getRecipeContainer().getMyCoffeeRecipes().isEmpty());
        back();
        // After back, the My Coffees page has rebuilt and is empty.
        assertEquals(0, page(1).getAdapter().getItemCount());
    }

    @Test
    public void brewWithoutAConnectedMachineSaysSo() {
        launch();
        openCup(0);
        // With no connection, the info bar shows the message and no confirmation dialog opens.
        click(R.id.iv_brew);
        assertEquals(activity.getString(R.string.Device_Not_Connected), info());
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void brewSendsTheChosenValuesFollowsTheMachineAndLandsOnTopOfRecent() throws Exception {
        launchWithMachine();
        openCup(0);
        drag(slider(R.id.ll_second_seekbar_container), 0.9f);
        click(R.id.iv_brew);
        confirm(SMALL_CUP);
        // Product 1, strength 3, taste 1, amount 90% of 20-80 mL = 74 mL snapped to 70 mL = 80%, temperature 1, no milk, app id 123.
        assertTrue("brew order", runUntil(5, () -> machine.getBrewOrder() != null));
        assertArrayEquals(new byte[] { 1, 3, 1, 80, 1, 0, 123, 0 }, machine.getBrewOrder());
        // Waits for the coffee phase and for more than four of the progress ring's dots to be
        // visible.
        assertTrue("coffee phase", runUntil(10, () -> "Brewing coffee".equals(text(R.id.tv_brew_status)) && litDots() > 4));
        View indicator = activity.findViewById(R.id.brew_indicator);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        // The cup cover inside the header indicator has a positive weight while brewing.
        assertTrue(((LinearLayout.LayoutParams) indicator.findViewById(R.id.iv_cup_cover).getLayoutParams()).weight > 0);
        // The current recipe is cleared when the brew ends.
        assertTrue("finished", runUntil(10, () -> session.getCurrentRecipe() == null));
        assertEquals("Your Espresso is ready", info());
        assertEquals(View.GONE, indicator.getVisibility());
        Recipe recent = session.getRecipeContainer().getRecentRecipes().get(0);
        assertEquals("Espresso", recent.getRecipeName());
        // The recent keeps the slider's value, 90, and not the snapped 80 sent in the brew order.
        assertEquals(Integer.valueOf(90), recent.getAmount());
        assertEquals(1, machine.getProductCount(1));
        // The count is read back from the machine later than the brew ends, so the wait allows up
        // to 200 s.
        assertTrue("count read back", runUntil(200, () -> Integer.valueOf(1).equals(session.getRecipeContainer().getProductCounts().get(1))));
    }

    @Test
    public void brewFromStandbyWakesTheMachineBeforeAskingToConfirm() throws Exception {
        launchWithMachine();
        machine.setStandby(true);
        // The app must first see the standby state reported by the machine.
        assertTrue("standby seen", runUntil(30, () -> session.getMachineState().isInStandBy()));
        openCup(0);
        click(R.id.iv_brew);
        // The brew tap wakes the machine, and the confirmation opens while it is still waking.
        assertTrue("woken and asked", runUntil(15, () -> !machine.isStandby() && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()));
        // The user places the cup while the machine heats up, and confirms once it is ready.
        assertTrue("heated", runUntil(10, () -> machine.getStatus() == CoffeeMachine.READY && session.isReadyToBrew()));
        confirm(SMALL_CUP);
        assertTrue("brewing", runUntil(5, () -> machine.getStatus() == CoffeeMachine.BREWING));
    }

    @Test
    public void cancelWhileBrewingStopsTheMachineAndReportsAborted() throws Exception {
        launchWithMachine();
        openCup(0);
        click(R.id.iv_brew);
        confirm(SMALL_CUP);
        // "Grinding" shows that the brew has started on the machine before cancel is tapped.
        assertTrue("brewing", runUntil(5, () -> "Grinding".equals(text(R.id.tv_brew_status))));
        click(R.id.rl_cancel);
        assertTrue("stopped", runUntil(5, () -> machine.getStatus() == CoffeeMachine.ABORTED));
        assertTrue(runUntil(5, () -> "Stopping…".equals(text(R.id.tv_brew_status))));
        assertTrue("ended", runUntil(10, () -> session.getCurrentRecipe() == null));
        assertEquals("Brewing was cancelled", info());
        // A cancelled brew adds nothing to the recents and no count on the machine.
        assertTrue(session.getRecipeContainer().getRecentRecipes().isEmpty());
        assertEquals(0, machine.getProductCount(1));
    }

    @Test
    public void aBrewStartedAtTheMachineShowsInTheHeaderAndATapSaysSo() throws Exception {
        launchWithMachine();
        View indicator = activity.findViewById(R.id.brew_indicator);
        // The brew is started at the machine itself, not through the app.
        machine.brewOnMachine(3);
        assertTrue("indicator", runUntil(5, () -> indicator.getVisibility() == View.VISIBLE));
        indicator.performClick();
        assertEquals("Coffee is being brewed from the machine.", info());
        assertTrue(runUntil(10, () -> session.getCurrentRecipe() == null));
        assertEquals(View.GONE, indicator.getVisibility());
        // A brew from the machine is shown in the header but never recorded as a recent.
        assertTrue(session.getRecipeContainer().getRecentRecipes().isEmpty());
    }

    @Test
    public void phoneHomeBrewsItsCupAndATapOpensTheBrowserAtThatRecipe() throws Exception {
        launchWithMachine();
        RecyclerView cups = activity.findViewById(R.id.recent_recyclerview);
        // Position 0 of the home list carries the most-brewed label.
        RecentBrewViewHolder mostBrewed = (RecentBrewViewHolder) cups.findViewHolderForAdapterPosition(0);
        assertEquals(View.VISIBLE, mostBrewed.mostBrewedText.getVisibility());
        mostBrewed.brewButton.performClick();
        confirm(SMALL_CUP);
        assertTrue("brewed", runUntil(15, () -> machine.getProductCount(1) == 1 && session.getCurrentRecipe() == null));
        pass(100);
        // The finished brew adds a second cup to the home list, and that cup has no most-brewed
        // label.
        assertEquals(2, cups.getAdapter().getItemCount());
        RecentBrewViewHolder recent = (RecentBrewViewHolder) cups.findViewHolderForAdapterPosition(1);
        assertEquals(View.GONE, recent.mostBrewedText.getVisibility());
        // Tapping the cup image opens the browser at that recipe.
        recent.coffeeImage.performClick();
        pass(1000);
        assertEquals("Espresso", details().getRecipe().getRecipeName());
    }

    @Test
    public void aCupOpenedFromHomeWhileItBrewsOpensWithoutTheProgressWhichTheHeaderOpensWith() throws Exception {
        launchWithMachine();
        RecyclerView cups = activity.findViewById(R.id.recent_recyclerview);
        RecentBrewViewHolder mostBrewed = (RecentBrewViewHolder) cups.findViewHolderForAdapterPosition(0);
        mostBrewed.brewButton.performClick();
        confirm(SMALL_CUP);
        assertTrue("brewing", runUntil(5, () -> session.getCurrentRecipe() != null));
        // The cup is opened while its own brew is running.
        mostBrewed.coffeeImage.performClick();
        pass(1000);
        // Opened from home, the details screen shows the recipe, not the progress.
        assertFalse(details().isBrewStarted());
        click(R.id.brew_indicator);
        // Opened from the header indicator, the same screen shows the progress.
        assertTrue(details().isBrewStarted());
    }

    @Test
    public void aCupOpenedFromHomeKeepsOneListAndOneDetailsWhenTheScreenIsRecreated() {
        CoffeeUtility.saveString(app, "SETUP_DONE", "true");
        launch();
        RecyclerView cups = activity.findViewById(R.id.recent_recyclerview);
        ((RecentBrewViewHolder) cups.findViewHolderForAdapterPosition(0)).coffeeImage.performClick();
        pass(1000);
        // The tag is kept so the restored browser can be found after recreation.
        String tag = browser().getTag();
        // The browser holds two child fragments, the list and the details.
        assertEquals(2, browser().getChildFragmentManager().getFragments().size());
        // E.g. after a change of the system language: the browser comes back with its children.
        controller.recreate();
        // Runs the main-thread work queued by the recreation before the restored fragments are
        // inspected.
        ShadowLooper.idleMainLooper();
        Fragment restored = controller.get().getSupportFragmentManager().findFragmentByTag(tag);
        // The recreated browser must still have exactly two children, with none added twice.
        assertEquals(2, restored.getChildFragmentManager().getFragments().size());
    }

    @Test
    public void phoneHomeGivesTheBrewControlsToTheCupInViewAndTakesAStatusWhileItsListChanges() {
        CoffeeUtility.saveString(app, "SETUP_DONE", "true");
        keepFavouriteAndRecent();
        launch();
        RecyclerView cups = activity.findViewById(R.id.recent_recyclerview);
        RecentBrewAdapter adapter = (RecentBrewAdapter) cups.getAdapter();
        // The first cup is in view, so it has the brew controls.
        assertEquals(0, adapter.getVisiblePosition());
        // The user swipes to the end, where the second cup is in full view.
        cups.smoothScrollBy(cups.getWidth(), 0);
        pass(1000);
        assertEquals(1, adapter.getVisiblePosition());
        assertEquals(View.VISIBLE, ((RecentBrewViewHolder) cups.findViewHolderForAdapterPosition(1)).brewContainer.getVisibility());
        // A machine status comes, and a cup joins the recents before the status is shown on the list.
        session.postValue(MachineEvent.DEVICE_STATUS, Boolean.TRUE);
        // The status is posted and the cup is added before any pass, so both reach the list
        // together.
        session.addRecipe(new Recipe(session.getRecipeContainer().getRecipeByProduct(3)), app);
        pass(100);
        // The adapter shows the added cup once the posted work has run.
        assertEquals(3, adapter.getItemCount());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void tabletHomeShowsTheMostBrewedAndTheRecentStrip() {
        // An earlier pairing, and the statistics that found the cappuccino most brewed; the machine is not in range now.
        CoffeeUtility.saveString(app, "SETUP_DONE", "true");
        // Product 10 is stored as the most-brewed product, which the header shows as Cappuccino.
        CoffeeUtility.saveInt(app, "MOST_BREWED_RECIPE_PRODUCT_KEY", 10);
        keepFavouriteAndRecent();
        // The espresso is added after the lungo, so it comes first and the lungo sits at strip
        // position 1.
        session.addRecipe(new Recipe(session.getRecipeContainer().getRecipeByProduct(1)), app);
        launch();
        assertEquals("Cappuccino", text(R.id.tv_mostbrewed_name));
        RecyclerView strip = activity.findViewById(R.id.home_recyclerview);
        assertEquals(2, strip.getAdapter().getItemCount());
        tap(strip, 1);
        assertEquals("Lungo", details().getRecipe().getRecipeName());
    }

    @Test
    public void aFilterChangeAtTheMachineLoadsTheOtherRecipeSet() throws Exception {
        launchWithMachine();
        // A machine without an AquaClean filter: the classic set, whose espresso is brewed at medium temperature.
        assertEquals(Integer.valueOf(1), session.getRecipeContainer().getRecipeByProduct(1).getTemprature());
        // Each filter change at the machine makes the app load the matching set. The set is seen
        // through the espresso's temperature: 0 in the longevity set and 1 in the classic set.
        machine.setAquaClean(true, true);
        assertTrue("longevity set", runUntil(10, () -> session.getRecipeContainer().getRecipeByProduct(1).getTemprature() == 0));
        machine.setAquaClean(true, false);
        assertTrue("classic set", runUntil(10, () -> session.getRecipeContainer().getRecipeByProduct(1).getTemprature() == 1));
    }

    @Test
    public void myCoffeesAndRecentSurviveARestart() throws Exception {
        keepFavouriteAndRecent();
        launch();
        // The activity is torn down fully before startProcess builds new state from the saved
        // data.
        controller.pause().stop().destroy();
        startProcess();
        assertEquals(16, session.getRecipeContainer().getFavoriteRecipes().size());
        assertEquals("Morning", session.getRecipeContainer().getMyCoffeeRecipes().get(0).getFavTitle());
        // The extra milk of the "Morning" favourite must survive the restart as well as its name.
        assertEquals(Integer.valueOf(75), session.getRecipeContainer().getMyCoffeeRecipes().get(0).getMilk());
        assertEquals("Lungo", session.getRecipeContainer().getRecentRecipes().get(0).getRecipeName());
        launch();
        click(R.id.ll_discover_perfect_coffee);
        click(R.id.iv_right);
        assertEquals(1, page(1).getAdapter().getItemCount());
    }

    /** A cappuccino saved as "Morning" with more milk, and a lungo brewed, as the details screen and a finished brew record them. */
    private void keepFavouriteAndRecent() {
        Recipe favourite = new Recipe(session.getRecipeContainer().getRecipeByProduct(10));
        favourite.setMilk(75);
        favourite.setIsFav(true);
        favourite.setFavTitle("Morning");
        session.updateMyCoffee(favourite, app);
        session.addRecipe(new Recipe(session.getRecipeContainer().getRecipeByProduct(2)), app);
    }

    /**
     * Opens the browser from home and taps a cup on its Classic page.
     */
    private void openCup(int position) {
        click(R.id.ll_discover_perfect_coffee);
        tap(page(0), position);
    }

    private CoffeeBrowserFragment browser() {
        // The browser is the fragment in the main container, and the details screen is its child.
        return (CoffeeBrowserFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_mainFragmentContainer);
    }

    private CoffeeDetailsFragment details() {
        return (CoffeeDetailsFragment) browser().getChildFragment();
    }

    /** The list on the phone browser's page (0 Classic, 1 My Coffees, 2 Recent). */
    private RecyclerView page(int index) {
        // The browser's first child is the pager. Its pages carry the standard
        // FragmentPagerAdapter tag "android:switcher:<pager id>:<index>".
        Fragment pager = browser().getChildFragmentManager().getFragments().get(0);
        Fragment page = pager.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + index);
        return page.getView().findViewById(R.id.my_recycler_view);
    }

    private RecyclerView tabList() {
        // On the tablet, the list sits inside the TabHost's tab content, not inside a pager page.
        return activity.findViewById(android.R.id.tabcontent).findViewById(R.id.my_recycler_view);
    }

    private static View cup(RecyclerView list, int position) {
        // A RecyclerView only has holders for rows it has laid out. Without the scroll and pass,
        // findViewHolderForAdapterPosition returns null for an off-screen row.
        list.scrollToPosition(position);
        pass(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a cup's image: the lists give each image its position as id. */
    private static void tap(RecyclerView list, int position) {
        // The image is found by an id equal to its position, for example position 5 has id 5.
        cup(list, position).findViewById(position).performClick();
        pass(1000);
    }

    private SeekBar slider(int container) {
        return ((ViewGroup) activity.findViewById(container)).getChildAt(0).findViewById(R.id.sb_level);
    }

    private String levelText(int container) {
        return ((TextView) ((ViewGroup) activity.findViewById(container)).getChildAt(0).findViewById(R.id.tv_level_value)).getText().toString();
    }

    /** A finger drag along the slider from its thumb to the given share of its length. */
    private static void drag(SeekBar bar, float to) {
        // The drag follows the slider's content width. For example, with width 300, left padding
        // 20, progress 50 of 100 and a target of 0.9: from = 20 + 150 = 170, x = 20 + 270 = 290,
        // and the midway move is at 230.
        int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float from = bar.getPaddingLeft() + width * bar.getProgress() / (float) bar.getMax();
        float x = bar.getPaddingLeft() + width * to;
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down, two moves and up, each 50 ms apart, so the slider sees a drag and not a tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (from + x) / 2, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y, 0));
        pass(100);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        pass(1000);
    }

    private void back() {
        // Each action is followed by a 1000 ms pass, so transitions finish before the next check.
        activity.onBackPressed();
        pass(1000);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String dialogText(int id) {
        // Reads the text of whichever dialog was shown last.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /** Answers OK on the brew confirmation, after checking what it asks. */
    private static void confirm(String message) {
        // Checks that the dialog is showing and has the expected text before OK is pressed.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(message, dialogText(R.id.tv_message));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        CoffeeMachine.pass(0);
    }


    /**
     * Counts the progress ring's children that are visible.
     */
    private int litDots() {
        ViewGroup ring = activity.findViewById(R.id.circular_progress_container);
        int lit = 0;
        for (int i = 0; i < ring.getChildCount(); i++) {
            lit += ring.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return lit;
    }

    /** The message the header's info bar shows, or null when it is hidden. */
    private String info() {
        ViewGroup bar = activity.findViewById(R.id.infoView);
        // When the bar is hidden the loop never runs, and the method returns null.
        for (int i = 0; bar.isShown() && i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof TextSwitcher && bar.getChildAt(i).getVisibility() == View.VISIBLE) {
                // Under the host a TextSwitcher writes each text into its second view.
                ViewGroup switcher = (ViewGroup) bar.getChildAt(i);
                String first = ((TextView) switcher.getChildAt(0)).getText().toString();
                // An empty first view means the text sits in the switcher's second view.
                return first.isEmpty() ? ((TextView) switcher.getChildAt(1)).getText().toString() : first;
            }
        }
        return null;
    }

    private static void pass(long ms) {
        // All waiting goes through CoffeeMachine.pass.
        CoffeeMachine.pass(ms);
    }

    /** Lets the app and the machine run, up to the given seconds, until the condition holds. */
    private static boolean runUntil(int seconds, BooleanSupplier condition) throws Exception {
        // Runs ten rounds per second, each running the services and passing 100 ms; for example
        // runUntil(5, ...) allows up to 50 rounds. The check after the loop still returns true if
        // the last round met the condition.
        for (int i = 0; i < seconds * 10 && !condition.getAsBoolean(); i++) {
            Host.runServices();
            CoffeeMachine.pass(100);
        }
        return condition.getAsBoolean();
    }
}
