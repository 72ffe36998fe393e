/*
 * Robolectric tests of CoffeeMainActivity's location prompt (request code 1) and storage prompt
 * (request code 2), the dialogs shown when location is denied or switched off, and the brew
 * notification with id 2004. Robolectric does not answer permission requests, so each test feeds
 * the result by calling onRequestPermissionsResult itself. Every activity is opened through open,
 * which records its controller so tearDown can destroy it after the test.
 */
package com.philips.cl.di.saecoavanti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.dispatch.OccurrenceRegistry;
import com.philips.cl.di.saecoavanti.machine.progress.MachineEvent;
import com.philips.cl.di.saecoavanti.parser.dataobjects.Recipe;
import com.philips.cl.di.saecoavanti.util.CoffeeUtility;
import com.philips.cl.di.saecoavanti.util.LocaleUtil;
import com.philips.cl.di.saecoavanti.util.NotificationHelper;
import com.philips.cl.di.saecoavanti.utils.services.ClassicCoffeeService;
import com.philips.cl.di.saecoavanti.views.CoffeeBrowserFragment;
import com.philips.cl.di.saecoavanti.views.CoffeeMainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.CoffeeMachine;

/** The location and storage permission prompts, and the notifications the app posts while in the background. */
@RunWith(RobolectricTestRunner.class)
public class PermissionsNotificationsTest {

    private Application app;
    private NotificationManager notifications;
    /**
     * Every controller built by open, in order, so tearDown destroys each of them.
     */
    private final List<ActivityController<CoffeeMainActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = Host.start();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        LocaleUtil.markCountryPopupShown(app);
        ClassicCoffeeService.start(app);
        // The start-up loader runs on a worker thread: wait (bounded) for the recipes.
        for (int i = 0; i < 200 && BrewingSessionState.getInstance().getRecipeContainer().getFavoriteRecipes().isEmpty(); i++) {
            Thread.sleep(50);
        }
    }

    private ActivityController<CoffeeMainActivity> open(Intent intent) {
        ActivityController<CoffeeMainActivity> controller = Robolectric.buildActivity(CoffeeMainActivity.class, intent).setup();
        opened.add(controller);
        return controller;
    }

    /** Closes the screens, so their listeners leave the app-wide event hubs. */
    @After
    public void tearDown() {
        for (ActivityController<CoffeeMainActivity> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    private static void idle() {
        // Runs main-looper tasks due within the next second, so dialogs posted from lifecycle
        // callbacks are showing before they are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static String dialogText() {
        // Asserts the dialog is showing before reading its message, so a dismissed dialog fails
        // here rather than later.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.tv_message)).getText().toString();
    }

    private void locationOff() {
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both the GPS and network providers are disabled, so no provider reports location as on.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
    }

    private static void passUntil(BooleanSupplier condition) throws Exception {
        // At most 150 rounds of 200 ms, 30 s of machine time; unlike a plain loop it fails the
        // test itself when the condition never holds.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Host.runServices();
            CoffeeMachine.pass(200);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void locationIsAskedAtStartAndADenialIsExplained() {
        // Denied before the activity opens, so start-up itself requests coarse location.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        CoffeeMainActivity activity = open(null).get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, request.requestedPermissions[0]);
        // A denial is fed back for the same request, which leads to the explanation dialog.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals(activity.getString(R.string.LocationPermissionDeniedWithNeverAskAgain), dialogText());

        // Granted while location is off: the location settings open.
        locationOff();
        // The same request granted while location is off starts the location settings for a
        // result.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void withLocationOffTheTurnOnDialogLeadsToTheSettings() {
        locationOff();
        CoffeeMainActivity activity = open(null).get();
        idle();
        assertEquals(activity.getString(R.string.LocationEnable), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // The OK button starts the settings with a plain start, not for a result.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void storageIsAskedWhenTheManualNeedsIt() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CoffeeMainActivity activity = open(null).get();
        List<String> granted = new ArrayList<>();
        // Collects STORAGE_PERM_GRANTED occurrences; the STORAGE_PERMISSION post below makes the
        // activity ask with code 2, and the grant must produce exactly one.
        OccurrenceRegistry.getInstance().register("STORAGE_PERM_GRANTED", granted::add);
        BrewingSessionState.getInstance().postValue(MachineEvent.STORAGE_PERMISSION, null);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(1, granted.size());
    }

    @Test
    public void brewFinishedInTheBackgroundIsNotifiedClearedOnStartAndItsTapOpensTheRecipe() throws Exception {
        CoffeeMachine machine = CoffeeMachine.placeInRange(app);
        machine.setPaired(true);
        // Preferences as after an earlier pairing, so the app connects to the machine without
        // setup.
        CoffeeUtility.saveString(app, "SETUP_DONE", "true");
        CoffeeUtility.saveString(app, "DEVICE_NAME", "Coffee machine");
        CoffeeUtility.saveString(app, "DEVICE_PIN", "2580");
        ActivityController<CoffeeMainActivity> controller = open(null);
        passUntil(() -> BrewingSessionState.getInstance().isDeviceConnected());

        // A brew in the foreground gives no notification.
        machine.brewOnMachine(1);
        // Waits for the brew to start and end, then 3 s more, so a late notification would still
        // be counted.
        passUntil(() -> machine.getStatus() == CoffeeMachine.BREWING);
        passUntil(() -> machine.getStatus() == CoffeeMachine.READY);
        CoffeeMachine.pass(3000);
        assertEquals(0, shadowOf(notifications).size());

        // The user leaves the app while the machine brews.
        machine.brewOnMachine(2);
        // Leaves only once the app tracks the brew as its current recipe, so the notification can
        // name product 2's recipe.
        passUntil(() -> BrewingSessionState.getInstance().getCurrentRecipe() != null);
        controller.pause().stop();
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        passUntil(() -> shadowOf(notifications).size() > 0);
        Notification finished = shadowOf(notifications).getNotification(2004);
        String lungo = BrewingSessionState.getInstance().getRecipeContainer().getRecipeByProduct(2).getRecipeName();
        assertTrue(finished.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains(lungo));

        // The last saved intent of the notification's PendingIntent is the one that opens the
        // activity.
        Intent[] tap = shadowOf(finished.contentIntent).getSavedIntents();
        CoffeeMainActivity tapped = open(tap[tap.length - 1]).get();
        idle();
        // Opening the activity from the tap clears the notifications.
        assertEquals(0, shadowOf(notifications).size());
        CoffeeBrowserFragment browser = (CoffeeBrowserFragment) tapped.getSupportFragmentManager().findFragmentById(R.id.fl_mainFragmentContainer);
        assertEquals(lungo, browser.getDetailsRecipe().getRecipeName());
    }

    @Test
    public void aLaterDetailsNotificationOpensItsOwnRecipe() {
        BrewingSessionState session = BrewingSessionState.getInstance();
        NotificationHelper helper = new NotificationHelper(app);
        session.setCurrentRecipe(session.getRecipeContainer().getRecipeByProduct(1));
        // Both posts use the same id 2004, so the second replaces the first.
        helper.postDetailsNotification("Espresso", session);
        Recipe lungo = session.getRecipeContainer().getRecipeByProduct(2);
        session.setCurrentRecipe(lungo);
        helper.postDetailsNotification("Lungo", session);
        Intent[] tap = shadowOf(shadowOf(notifications).getNotification(2004).contentIntent).getSavedIntents();
        // The tap carries, as DETAILS, the recipe that was current at the second post, not the
        // first.
        assertEquals(lungo.getRecipeName(), ((Recipe) tap[tap.length - 1].getSerializableExtra("DETAILS")).getRecipeName());
    }
}
