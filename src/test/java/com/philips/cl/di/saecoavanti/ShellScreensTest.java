/*
 * Drives the main activity under Robolectric the way a user would, then checks what it shows. Each
 * test opens CoffeeMainActivity, taps views or left-menu rows, and drains the main looper. It then
 * checks which fragment fills the main container, the container margins that reveal the drawer or
 * the right panel, and texts read from the support JSON. setUp prepares the shared state every
 * test needs: the first-run country dialog is marked shown, the selected machine is cleared, and
 * the start-up loader is run until support and help data are in. tearDown destroys the activity,
 * so its listeners don't reach the next test.
 */
package com.philips.cl.di.saecoavanti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.appstate.SupportInfoHolder;
import com.philips.cl.di.saecoavanti.parser.dataobjects.SupportInfo;
import com.philips.cl.di.saecoavanti.util.CoffeeUtility;
import com.philips.cl.di.saecoavanti.util.JsonAssetLoader;
import com.philips.cl.di.saecoavanti.util.LocaleUtil;
import com.philips.cl.di.saecoavanti.util.SupportInfoLoader;
import com.philips.cl.di.saecoavanti.utils.services.ClassicCoffeeService;
import com.philips.cl.di.saecoavanti.views.AboutAppFragment;
import com.philips.cl.di.saecoavanti.views.CoffeeBrowserFragment;
import com.philips.cl.di.saecoavanti.views.CoffeeMainActivity;
import com.philips.cl.di.saecoavanti.views.CoffeeStatisticsFragment;
import com.philips.cl.di.saecoavanti.views.CountrySelectionFragment;
import com.philips.cl.di.saecoavanti.views.HelpAndManualFragment;
import com.philips.cl.di.saecoavanti.views.HomeHostFragment;
import com.philips.cl.di.saecoavanti.views.HomeTabletFragment;
import com.philips.cl.di.saecoavanti.views.RecentRecipesFragment;
import com.philips.cl.di.saecoavanti.views.RecentlyBrewedFragment;
import com.philips.cl.di.saecoavanti.views.SupportFragment;
import com.philips.cl.di.saecoavanti.views.WelcomeFragment;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Home (phone and tablet), the left menu and Back, Country, Support and About, as a user taps through them. */
@RunWith(RobolectricTestRunner.class)
public class ShellScreensTest {

    /**
     * The support phone number the default support JSON yields. setUp waits until the loaded
     * support info shows it, and the Support screen test expects it on screen.
     */
    private static final String DEFAULT_PHONE = "+00 000 000 000";
    /**
     * Row positions in the left menu; they match indexes 4 and 5 of the screens array in the menu
     * test (SupportFragment, AboutAppFragment).
     */
    private static final int SUPPORT = 4, ABOUT = 5;

    private Application app;
    private ActivityController<CoffeeMainActivity> controller;
    private CoffeeMainActivity activity;

    @Before
    public void setUp() throws Exception {
        app = Host.start();
        // Suppresses the first-run country dialog; the first-run test clears the locale
        // preferences to bring it back.
        LocaleUtil.markCountryPopupShown(app);
        // As after a fresh install, no machine has been chosen yet (the session state outlives a test).
        BrewingSessionState.getInstance().getSetupState().setSelectedDevice(null);
        // The start-up loader runs its queue in order on a worker thread: wait (bounded) for this run.
        ClassicCoffeeService.start(app);
        // Polls at most 200 times 50 ms, about 10 s, and stops early once both the default phone
        // and the help data are loaded. A timeout doesn't fail here; the later assertions that
        // read this data do.
        for (int i = 0; i < 200 && !(DEFAULT_PHONE.equals(supportPhone()) && HelpAndManualFragment.hasHelpData()); i++) {
            Thread.sleep(50);
        }
    }

    private static String supportPhone() {
        // Null until the loader has stored support info, so the polling loop can call it before
        // any data exists.
        SupportInfo info = SupportInfoHolder.getInstance().getSupportInfo();
        return info == null ? null : info.getScreenSupportPhoneNo();
    }

    private void open() {
        // setup() takes the activity through create, start, resume and visible. The idle that
        // follows runs the fragment work those steps posted.
        controller = Robolectric.buildActivity(CoffeeMainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /** Closes the screen, so its listeners leave the app-wide event hubs. */
    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private static void idle() {
        // Advances the fake clock by 2 s and runs every task due by then, so delayed work such as
        // drawer and panel movement has finished before a test asserts.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private Fragment top() {
        // Whatever fragment currently fills the main container; every navigation assertion goes
        // through this.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_mainFragmentContainer);
    }

    private Fragment home() {
        assertTrue(top() instanceof HomeHostFragment);
        // The host's first child is the phone or tablet home, chosen by the screen qualifiers; the
        // tablet tests expect HomeTabletFragment here.
        return top().getChildFragmentManager().getFragments().get(0);
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void openFromMenu(int position) {
        tap(R.id.btn_open_left);
        // Clicks the row through the list's shadow, as a tap would, after the drawer button has
        // opened the drawer.
        shadowOf((ListView) activity.findViewById(R.id.lv_leftOffDrawer)).performItemClick(position);
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Presses Back until home is on top (at least once); returns how many presses that took. */
    private int backHome() {
        int presses = 0;
        do {
            activity.onBackPressed();
            idle();
            presses++;
        } while (!(top() instanceof HomeHostFragment) && presses < 5);
        assertTrue(top() instanceof HomeHostFragment);
        return presses;
    }

    private int margin(boolean left) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) activity.findViewById(R.id.ll_container).getLayoutParams();
        // The content container is pushed aside while a side panel is open: the left margin grows
        // for the drawer and the right margin for the pairing panel. 0 means the panel is closed.
        return left ? params.leftMargin : params.rightMargin;
    }

    @Test
    public void phoneHomeRowsAndOnboardingPager() {
        open();
        Fragment pager = home().getChildFragmentManager().findFragmentById(R.id.welcome_home_fragment);
        assertTrue(pager instanceof WelcomeFragment);
        ViewPager viewPager = (ViewPager) pager.getView();
        // Two onboarding pages; the 4 s idle below is long enough for the pager to advance from
        // page 0 to page 1 without a swipe.
        assertEquals(2, viewPager.getAdapter().getCount());
        // The pager moves on to the unboxing page by itself, whose button opens the unboxing guide.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(1, viewPager.getCurrentItem());
        tap(R.id.btn_view);
        // The guide is opened with this argument set, which sends the help screen straight to its
        // unboxing part.
        assertTrue(top().getArguments().getBoolean("extrajumpintounboxing"));
        // Back first leaves the guide for the help overview, then returns home.
        assertTrue(backHome() > 1);
        tap(R.id.ll_discover_perfect_coffee);
        assertTrue(top() instanceof CoffeeBrowserFragment);
        backHome();
        tap(R.id.ll_help_manual);
        assertTrue(top() instanceof HelpAndManualFragment);
        backHome();
        tap(R.id.ll_get_connected);
        // Tapping get-connected opens the right-hand pairing panel rather than replacing the top
        // fragment.
        assertTrue(margin(false) > 0);
        // The pairing panel takes the screen's width, as from the header's MACHINE button.
        assertEquals(activity.getWindow().getDecorView().getWidth(), activity.findViewById(R.id.ll_right_canvas).getWidth());
        // A single Back closes the panel, because home is already underneath.
        assertEquals(1, backHome());
        assertEquals(0, margin(false));
    }

    @Test
    public void phoneHomeTurnsToRecentRecipesOnceTheMachineIsSetUp() {
        open();
        // Pairing saves the device, which marks setup done: home follows without being reopened.
        CoffeeUtility.saveConnectedDevice(BrewingSessionState.getInstance(), app, "Coffee machine");
        idle();
        assertTrue(home().getChildFragmentManager().findFragmentById(R.id.welcome_home_fragment) instanceof RecentRecipesFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_get_connected).getVisibility());
    }

    /** Something over home (a dialog, a second window) pauses it without stopping it; home still follows the setup. */
    @Test
    public void phoneHomeFollowsTheSetupAfterAPause() {
        open();
        // Pausing and resuming without a stop must keep home subscribed to setup changes.
        controller.pause().resume();
        CoffeeUtility.saveConnectedDevice(BrewingSessionState.getInstance(), app, "Coffee machine");
        idle();
        assertTrue(home().getChildFragmentManager().findFragmentById(R.id.welcome_home_fragment) instanceof RecentRecipesFragment);
    }

    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp-mdpi")
    public void tabletHomeFollowsTheSetupAfterAPause() {
        open();
        controller.pause().resume();
        CoffeeUtility.saveConnectedDevice(BrewingSessionState.getInstance(), app, "Coffee machine");
        idle();
        assertTrue(home().getChildFragmentManager().findFragmentById(R.id.rl_bottom_leftd) instanceof RecentlyBrewedFragment);
    }

    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp-mdpi")
    public void tabletHomeTiles() {
        open();
        assertTrue(home() instanceof HomeTabletFragment);
        tap(R.id.btn_explore);
        assertTrue(top() instanceof CoffeeBrowserFragment);
        backHome();
        tap(R.id.rl_bottom_left);
        assertTrue(top().getArguments().getBoolean("extrajumpintounboxing"));
        backHome();
        tap(R.id.ll_welcome_getConnected);
        assertTrue(margin(false) > 0);
        backHome();

        // After setup, with the machine's statistics naming the most-brewed product.
        CoffeeUtility.saveConnectedDevice(BrewingSessionState.getInstance(), app, "Coffee machine");
        // Product 2 is stored as the most brewed. publishUserStats then announces the new stats,
        // so the tile reads it without the activity being reopened.
        CoffeeUtility.saveInt(app, "MOST_BREWED_RECIPE_PRODUCT_KEY", 2);
        BrewingSessionState.getInstance().publishUserStats();
        idle();
        assertTrue(home().getChildFragmentManager().findFragmentById(R.id.rl_bottom_leftd) instanceof RecentlyBrewedFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_welcome_getConnected).getVisibility());
        String name = text(R.id.tv_mostbrewed_name);
        assertEquals(BrewingSessionState.getInstance().getRecipeContainer().getRecipeByProduct(2).getRecipeName(), name);
        tap(R.id.rl_most_brewed);
        // The most-brewed tile opens the recipe browser already showing that recipe's details.
        assertEquals(name, ((CoffeeBrowserFragment) top()).getDetailsRecipe().getRecipeName());
        backHome();
        tap(R.id.rl_helpNManual);
        assertTrue(top() instanceof HelpAndManualFragment);
    }

    @Test
    public void leftMenuEntriesOpenTheirScreensAndBackReturnsHomeThenLeaves() {
        open();
        ListView menu = activity.findViewById(R.id.lv_leftOffDrawer);
        String[] labels = activity.getResources().getStringArray(R.array.left_menu_mobile);
        assertEquals(labels.length, menu.getAdapter().getCount());
        Class<?>[] screens = {HomeHostFragment.class, CoffeeBrowserFragment.class, CoffeeStatisticsFragment.class,
                HelpAndManualFragment.class, SupportFragment.class, AboutAppFragment.class, CountrySelectionFragment.class};
        // Going from last to first ends on entry 0, home, so the drawer and Back checks after the
        // loop start from home.
        for (int i = screens.length - 1; i >= 0; i--) {
            openFromMenu(i);
            assertEquals(labels[i], ((TextView) menu.getChildAt(i)).getText().toString());
            assertTrue(labels[i], screens[i].isInstance(top()));
            // The drawer has closed as the screen entered, and only the new screen remains.
            assertEquals(0, margin(true));
            // Two fragments in the activity's manager after each switch mean the screen from the
            // previous pass was not kept.
            assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
        }
        tap(R.id.btn_open_left);
        assertTrue(margin(true) > 0);
        // With the drawer open over home, one Back closes the drawer and leaves home on top.
        assertEquals(1, backHome());
        assertEquals(0, margin(true));
        openFromMenu(SUPPORT);
        assertEquals(1, backHome());
        // Back on home with nothing open finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstRunDialogLeadsToCountrySelectionWhichSavesTheCodeAndReloadsSupport() {
        // Clearing the locale preferences undoes setUp's mark, so the country dialog appears as on
        // a first start.
        app.getSharedPreferences("LOCALE_PREFERENCE", Context.MODE_PRIVATE).edit().clear().commit();
        open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_ok).performClick();
        idle();
        assertTrue(top() instanceof CountrySelectionFragment);
        // Pressing OK both opens country selection and records that the dialog has been shown.
        assertTrue(LocaleUtil.isCountryPopupShown(app));
        tap(R.id.btn_change_location);
        ListView countries = activity.findViewById(R.id.locationListView);
        assertEquals("United Kingdom", countries.getAdapter().getItem(0));
        shadowOf(countries).performItemClick(0);
        idle();
        assertEquals("United Kingdom", text(R.id.current_location_text));
        // Picking the first country saves its code, "GB", and reloads support from that country's
        // file, which changes the phone number below.
        assertEquals("GB", app.getSharedPreferences("LOCALE_PREFERENCE", Context.MODE_PRIVATE).getString("country", null));
        assertEquals("0800 000 0000", supportPhone());
    }

    @Test
    public void supportShowsTheJsonValuesAndOpensItsLinksInABrowser() {
        open();
        openFromMenu(SUPPORT);
        assertEquals(DEFAULT_PHONE, text(R.id.tv_phone_number));
        assertEquals("Monday to Friday, 9:00 to 17:00", text(R.id.tv_week));
        assertEquals("Calls cost your standard network rate.", text(R.id.tv_additional));
        tap(R.id.ll_faq);
        // Each row launches a VIEW intent; getNextStartedActivity takes intents in launch order,
        // so the email check reads the second one.
        Intent faq = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertEquals("https://www.example.com/support/faq", faq.getDataString());
        tap(R.id.ll_email);
        assertEquals("https://www.example.com/support/email", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void aboutShowsTheVersionAndOpensEachLegalText() {
        open();
        openFromMenu(ABOUT);
        assertEquals("App version 1.0 (1)", text(R.id.tv_version));
        int[][] sections = {{R.id.tv_terms_title_one, R.id.rl_container_one, R.id.wv_terms_one, R.id.tv_one_title_one},
                {R.id.tv_terms_title_two, R.id.rl_container_two, R.id.wv_terms_two, R.id.tv_two_title_two},
                {R.id.tv_terms_title_three, R.id.rl_container_three, R.id.wv_terms_three, R.id.tv_three_title_three}};
        // Each row holds a title to tap, the panel it opens, the WebView that must have received
        // HTML, and the panel's own title, which returns to the list.
        for (int[] section : sections) {
            tap(section[0]);
            assertEquals(View.VISIBLE, activity.findViewById(section[1]).getVisibility());
            assertTrue(shadowOf((WebView) activity.findViewById(section[2])).getLastLoadDataWithBaseURL().data.contains("<html"));
            tap(section[3]);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_root).getVisibility());
        }
        // The imprint is for Germany and Austria only, the Korean texts for Korea only.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_terms_title_four).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_terms_title_five).getVisibility());
    }

    @Test
    public void aboutShowsTheImprintInGermany() {
        // Saving Germany before the screen opens makes the imprint entry, the fourth, available.
        LocaleUtil.saveCountry(app, "Germany");
        open();
        openFromMenu(ABOUT);
        tap(R.id.tv_terms_title_four);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_container_four).getVisibility());
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.wv_terms_four)).getLastLoadDataWithBaseURL().data.contains("<html"));
    }

    @Test
    public void aboutAddedWithoutAContainerCanBeRemoved() {
        open();
        AboutAppFragment about = new AboutAppFragment();
        // Added with no container id, so no view is created. Removing the fragment must still work
        // while getView() is null.
        activity.getSupportFragmentManager().beginTransaction().add(about, "about").commitNow();
        assertNull(about.getView());
        activity.getSupportFragmentManager().beginTransaction().remove(about).commitNow();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("about"));
    }

    @Test
    public void supportFileLookupGoesLanguageCountryThenCountryThenDefault() {
        String[] files = {"Default.json", "GB_GB.json", "EN_GB.json"};
        LocaleUtil.saveCountry(app, "United Kingdom");
        // USER_LOCALE prefers the language-and-country file; COUNTRY matches on the country code
        // alone.
        assertEquals("EN_GB.json", JsonAssetLoader.findLocalizedJson(files, app, JsonAssetLoader.LocaleMode.USER_LOCALE));
        assertEquals("GB_GB.json", JsonAssetLoader.findLocalizedJson(files, app, JsonAssetLoader.LocaleMode.COUNTRY));
        // The shipped files: no EN_GB, so the country file; no file for Germany, so the default.
        assertEquals("Support/GB_GB.json", SupportInfoLoader.getSupportFilePath(app));
        LocaleUtil.saveCountry(app, "Germany");
        assertEquals("Support/Default.json", SupportInfoLoader.getSupportFilePath(app));
        // With no match, this returns null rather than Default.json, so the fallback to the
        // default file is made by SupportInfoLoader.
        assertNull(JsonAssetLoader.findLocalizedJson(files, app, JsonAssetLoader.LocaleMode.USER_LOCALE));
    }
}
