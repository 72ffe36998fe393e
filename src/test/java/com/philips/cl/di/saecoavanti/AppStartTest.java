/*
 * Checks app launch under Robolectric: the splash and its loader, the terms screen on first run
 * and in Korea, home after acceptance, and start-up data reloaded after a locale change. Each test
 * starts a fresh Application through Host. launch builds the splash, waits in real time until the
 * worker has loaded favourites, support info and help data, then moves the main looper on so the
 * splash finishes and names its next activity. start asserts which activity was named and builds
 * it from that very intent. Every controller built is recorded, so tearDown can pause, stop and
 * destroy it.
 */
package com.philips.cl.di.saecoavanti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.webkit.WebView;

import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.appstate.SupportInfoHolder;
import com.philips.cl.di.saecoavanti.parser.dataobjects.AcceptanceDataHandler;
import com.philips.cl.di.saecoavanti.parser.dataobjects.SupportInfo;
import com.philips.cl.di.saecoavanti.util.LocaleUtil;
import com.philips.cl.di.saecoavanti.utils.services.ClassicCoffeeService;
import com.philips.cl.di.saecoavanti.views.AcceptanceActivity;
import com.philips.cl.di.saecoavanti.views.CoffeeMainActivity;
import com.philips.cl.di.saecoavanti.views.HelpAndManualFragment;
import com.philips.cl.di.saecoavanti.views.HomeHostFragment;
import com.philips.cl.di.saecoavanti.views.SplashActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Launch: splash and its loader, the terms on first run, home after them, and the loader again on a locale change. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private Application app;
    /**
     * Every controller built through track, in build order, so tearDown closes them all.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        app = Host.start();
    }

    /** Restores the locale and closes the screens, so their listeners leave the app-wide event hubs. */
    @After
    public void tearDown() {
        // localeChangeReloadsTheStartUpData changes the JVM-wide default locale, and that would
        // otherwise carry into later tests.
        Locale.setDefault(Locale.US);
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    /** Runs the splash through its delay, once the start-up data is loaded, and returns the activity it starts. */
    private Intent launch() throws InterruptedException {
        SplashActivity splash = track(Robolectric.buildActivity(SplashActivity.class).setup());
        // Waits up to 200 times 50 ms, about 10 s, and stops as soon as all three pieces of data
        // are present. A timeout does not fail here; the assertions that follow do.
        for (int i = 0; i < 200 && (BrewingSessionState.getInstance().getRecipeContainer().getFavoriteRecipes().isEmpty()
                || SupportInfoHolder.getInstance().getSupportInfo() == null || !HelpAndManualFragment.hasHelpData()); i++) {
            Thread.sleep(50);
        }
        // Moves 3 s of main-looper time in one call, so the splash delay passes without real
        // waiting.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
        // Null when the splash started nothing. In that case start fails when it reads the
        // component.
        return shadowOf(splash).getNextStartedActivity();
    }

    private <T extends Activity> T track(ActivityController<T> controller) {
        opened.add(controller);
        return controller.get();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // Confirms the previous screen named this activity before it is built, so a wrong route
        // fails with both class names shown.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = track(Robolectric.buildActivity(type, intent).setup());
        // Lets work posted during setup run before the test touches the screen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return activity;
    }

    @Test
    public void firstLaunchShowsTermsThenHomeAndSecondLaunchGoesStraightHome() throws Exception {
        assertTrue(app instanceof SaecoAvantiApplication);
        // No acceptance has been saved in this fresh Application, so the splash must send the user
        // to the terms.
        AcceptanceActivity terms = start(AcceptanceActivity.class, launch());
        // The title row opens its section with the local terms page, and closes it again.
        terms.findViewById(R.id.tv_terms_title_one).performClick();
        assertEquals(View.VISIBLE, terms.findViewById(R.id.rl_container_one).getVisibility());
        String page = shadowOf((WebView) terms.findViewById(R.id.wv_terms_one)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("<html"));
        terms.findViewById(R.id.tv_one_title_one).performClick();
        assertEquals(View.VISIBLE, terms.findViewById(R.id.rl_root).getVisibility());
        // Outside Korea its rows and boxes stay hidden.
        assertEquals(View.GONE, terms.findViewById(R.id.checkbox_overseas).getVisibility());

        // OK is disabled until checkbox_tc is ticked. The click on the box is what enables it.
        assertFalse(terms.findViewById(R.id.button_ok).isEnabled());
        terms.findViewById(R.id.checkbox_tc).performClick();
        assertTrue(terms.findViewById(R.id.button_ok).isEnabled());
        terms.findViewById(R.id.button_ok).performClick();
        // A fresh AcceptanceDataHandler reads back what the OK click stored, so the acceptance was
        // persisted and not merely held by the activity.
        assertTrue(new AcceptanceDataHandler(app).isTermsAndConditionsAccepted());
        assertTrue(terms.isFinishing());

        CoffeeMainActivity home = start(CoffeeMainActivity.class, shadowOf(terms).getNextStartedActivity());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.fl_mainFragmentContainer) instanceof HomeHostFragment);
        // Back from home leaves the app: the terms are no longer beneath it.
        home.onBackPressed();
        assertTrue(home.isFinishing());

        // On the second launch the terms are already accepted, so start's class check proves the
        // splash goes straight to CoffeeMainActivity.
        start(CoffeeMainActivity.class, launch());
    }

    @Test
    public void termsAcceptedBeforeThePrivacyUpdateAreAskedAgain() throws Exception {
        // Only the terms flag is saved, without the privacy-update flag that HelpManualTest also
        // sets. The splash still names AcceptanceActivity, and the stored acceptance then reads
        // false.
        new AcceptanceDataHandler(app).saveTermsAndConditions(true);
        start(AcceptanceActivity.class, launch());
        assertFalse(new AcceptanceDataHandler(app).isTermsAndConditionsAccepted());
    }

    @Test
    public void inKoreaTheTermsShowItsOwnSectionsAndSaveItsConsents() {
        // The country is saved before the activity is built, so it is already in place when the
        // screen sets up its sections.
        LocaleUtil.saveCountry(app, "South Korea");
        AcceptanceActivity terms = track(Robolectric.buildActivity(AcceptanceActivity.class).setup());
        assertEquals(View.VISIBLE, terms.findViewById(R.id.tv_terms_title_four).getVisibility());
        assertEquals(View.VISIBLE, terms.findViewById(R.id.checkbox_overseas).getVisibility());
        terms.findViewById(R.id.checkbox_tc).performClick();
        terms.findViewById(R.id.checkbox_overseas).performClick();
        terms.findViewById(R.id.button_ok).performClick();
        assertTrue(new AcceptanceDataHandler(app).isOverseasAccepted());
        // Only the overseas box was ticked, so data collection stays unaccepted. Each consent is
        // saved separately.
        assertFalse(new AcceptanceDataHandler(app).isDataCollectionAccepted());
    }

    @Test
    public void localeChangeReloadsTheStartUpData() throws Exception {
        // The loader runs its queue in order: once this run shows the default file, nothing earlier is pending.
        ClassicCoffeeService.start(app);
        assertEquals("+00 000 000 000", awaitSupportPhone("+00 000 000 000"));

        Locale.setDefault(Locale.UK);
        Configuration config = new Configuration(app.getResources().getConfiguration());
        config.setLocale(Locale.UK);
        // The configuration change is delivered to the Application itself, and that is what starts
        // the reload checked below.
        app.onConfigurationChanged(config);
        ShadowLooper.idleMainLooper();
        // The UK file now wins over the default one.
        assertEquals("0800 000 0000", awaitSupportPhone("0800 000 0000"));
    }

    /**
     * Polls up to 200 times 50 ms for the expected number and returns the last value seen,
     * possibly null, so a failing assertEquals shows what was really loaded.
     */
    private static String awaitSupportPhone(String expected) throws InterruptedException {
        String phone = null;
        for (int i = 0; i < 200 && !expected.equals(phone); i++) {
            Thread.sleep(50);
            SupportInfo info = SupportInfoHolder.getInstance().getSupportInfo();
            phone = info == null ? null : info.getScreenSupportPhoneNo();
        }
        return phone;
    }
}
