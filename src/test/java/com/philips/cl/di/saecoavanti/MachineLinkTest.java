/*
 * Tests the app's Bluetooth LE link with a simulated coffee machine, from the user's side: pairing
 * by PIN in the right drawer, reconnecting later, status in the header and the right panel, loss
 * and return of the machine, waking it for a brew, firmware and background. Each test calls
 * start() to set or clear the stored pairing, reset the host and put a machine in range, then
 * launch() to go from the splash screen to the main activity and run the services it asks for.
 * Time moves only through CoffeeMachine.pass, so every click and wait advances it by a fixed
 * amount before state is checked.
 */
package com.philips.cl.di.saecoavanti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.parser.dataobjects.AcceptanceDataHandler;
import com.philips.cl.di.saecoavanti.services.ble.BleConnectionService;
import com.philips.cl.di.saecoavanti.services.ble.BleService;
import com.philips.cl.di.saecoavanti.util.CoffeeUtility;
import com.philips.cl.di.saecoavanti.views.CoffeeMainActivity;
import com.philips.cl.di.saecoavanti.views.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.Config;

import standin.CoffeeMachine;

/**
 * The coffee machine over Bluetooth LE, as a user meets it: pairing in the right drawer, later launches, the status in
 * the header and the right panel, the machine leaving and returning, wake-up before a brew, firmware, background.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MachineLinkTest {

    /**
     * Indexed by digit value, so KEYS[d] is the key view for digit d.
     */
    private static final int[] KEYS = { R.id.ll_pin_zero, R.id.ll_pin_one, R.id.ll_pin_two, R.id.ll_pin_three, R.id.ll_pin_four,
            R.id.ll_pin_five, R.id.ll_pin_six, R.id.ll_pin_seven, R.id.ll_pin_eight, R.id.ll_pin_nine };

    private Application app;
    private CoffeeMachine machine;
    /**
     * Kept so that tests can drive the main activity's lifecycle, for example pause and resume.
     */
    private ActivityController<CoffeeMainActivity> controller;
    private CoffeeMainActivity activity;

    @Before
    public void newProcess() {
        app = RuntimeEnvironment.getApplication();
        // Terms and the privacy notice are marked as accepted before each test, so launch goes
        // past those screens.
        AcceptanceDataHandler terms = new AcceptanceDataHandler(app);
        terms.saveTermsAndConditions(true);
        terms.savePPUpdate2019Shown(true);
    }

    @Test
    public void firstPairingRemembersMachineAndSwitchesHome() throws Exception {
        start(false);
        launch();
        // The recent-drinks list exists only on the home screen, so its absence shows that the app
        // is still unpaired.
        assertNull(activity.findViewById(R.id.recent_recyclerview));
        openDrawerAndFindMachine();
        click(R.id.ll_show_pin);
        assertTrue(shown(R.id.rl_pin_key_container));
        type(machine.getDisplayedPin());
        // Allows time for the link to finish and the pairing to be saved before the stored values
        // are checked.
        CoffeeMachine.pass(2000);
        assertEquals("Coffee machine", prefs().getString("DEVICE_NAME", null));
        // The PIN stored is the one the simulated machine displays, the same value start(true)
        // writes.
        assertEquals("2580", prefs().getString("DEVICE_PIN", null));
        assertEquals("true", prefs().getString("SETUP_DONE", null));
        assertNotNull(activity.findViewById(R.id.recent_recyclerview));
        assertTrue(BrewingSessionState.getInstance().isDeviceConnected());
    }

    @Test
    public void wrongPinShowsErrorThenRetrySucceeds() throws Exception {
        start(false);
        launch();
        openDrawerAndFindMachine();
        click(R.id.ll_show_pin);
        type("1111");
        assertTrue(shown(R.id.tv_invalid_pin));
        // After a wrong PIN the first PIN field goes back to the bullet symbol.
        assertEquals(activity.getString(R.string.bts_bullet_symbol), text(R.id.tv_pin_first_char));
        assertNull(prefs().getString("SETUP_DONE", null));

        // Retrying works from the same screen without reopening the drawer.
        type(machine.getDisplayedPin());
        assertEquals("true", prefs().getString("SETUP_DONE", null));
    }

    @Test
    public void busyMachineSaysSo() throws Exception {
        start(false);
        launch();
        openDrawerAndFindMachine();
        // The machine is busy brewing before the PIN is asked for, so pairing is refused.
        machine.brewOnMachine(1);
        click(R.id.ll_show_pin);
        assertTrue(shown(R.id.tv_makeSure_info));
        assertTrue(shown(R.id.ll_show_pin));
        assertFalse(shown(R.id.ll_rescan));
        assertFalse(shown(R.id.rl_pin_key_container));
    }

    @Test
    public void bluetoothOffThenNoMachineThenRescanFindsIt() throws Exception {
        start(false);
        machine.goAway();
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The adapter is off before launch, so the drawer first shows the disabled state.
        shadowOf(adapter).setEnabled(false);
        launch();
        click(R.id.btn_open_right);
        assertEquals(activity.getString(R.string.BT_SETUP_STATE_DISABLED), text(R.id.tv_bts_status));

        shadowOf(adapter).setEnabled(true);
        // The broadcast is sent by the test so the app's receiver sees the adapter turn on.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // Long enough for the scan to end with no machine found, which shows the rescan choice.
        CoffeeMachine.pass(11000);
        assertTrue(shown(R.id.tv_makeSure_info));
        assertTrue(shown(R.id.ll_rescan));

        machine.comeBack();
        click(R.id.ll_rescan);
        CoffeeMachine.pass(11000);
        assertTrue(shown(R.id.tv_seaco_found));
        assertTrue(shown(R.id.ll_show_pin));
    }

    @Test
    public void cancelEndsSetup() throws Exception {
        start(false);
        launch();
        openDrawerAndFindMachine();
        activity.findViewById(R.id.btn_cancel).performClick();
        // The half-made link is dropped as the drawer closes (the app then looks for a machine again).
        boolean dropped = false;
        // Polls in 50 ms steps for up to 2 s (40 × 50), stopping as soon as the link is gone.
        for (int i = 0; i < 40 && !dropped; i++) {
            CoffeeMachine.pass(50);
            dropped = !machine.isConnected();
        }
        assertTrue(dropped);
        CoffeeMachine.pass(1000);
        // The drawer's menu container is hidden once setup is cancelled.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_menu_container).getVisibility());
        assertNull(prefs().getString("SETUP_DONE", null));
    }

    @Test
    public void laterLaunchReconnectsWithStoredPinWithoutPairingScreens() throws Exception {
        start(true);
        launch();
        assertTrue(machine.isConnected());
        click(R.id.btn_open_right);
        // With a stored pairing, the drawer shows machine details and not the pairing status.
        assertNull(activity.findViewById(R.id.tv_bts_status));
        assertEquals(activity.getString(R.string.ScreenMachineDetailConnectionConnected), text(R.id.bluetooth_status));
        assertEquals(activity.getString(R.string.SGB_STATUS_READY), text(R.id.device_status));
    }

    @Test
    public void statusDrivesHeaderAndRightPanel() throws Exception {
        start(true);
        launch();
        click(R.id.btn_open_right);
        // Warning code 1 shows in the alert list as the water-tank message, as the assertion below
        // checks.
        machine.setWarnings(1);
        // Five seconds lets the app read the new status and refresh the views.
        CoffeeMachine.pass(5000);
        assertTrue(shown(R.id.ic_alert));
        assertEquals("Refill the water tank", allText(activity.findViewById(R.id.listViewAlert)));
        // On a phone the open drawer covers the header: its views are set visible underneath.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.warningimage).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_ticker_phone_view).getVisibility());
        // Robolectric's ViewAnimator shows another child than the one TextSwitcher fills: read every child.
        assertTrue(allText(activity.findViewById(R.id.infoView)).contains("REFILL THE WATER TANK"));

        machine.setWarnings(0);
        // The alarm replaces the warning in the header ticker, shown in upper case.
        machine.setAlarm(1);
        CoffeeMachine.pass(5000);
        String alarm = activity.getString(R.string.SGB_ALARM_GRINDER_FAIL).toUpperCase();
        assertTrue(allText(activity.findViewById(R.id.infoView)).contains(alarm));

        machine.setAlarm(0);
        machine.setStandby(true);
        CoffeeMachine.pass(8000);
        assertTrue(shown(R.id.ic_standBy));
        assertTrue(shown(R.id.tv_standBy));
    }

    /** The header bar empties its own list on resume, not the machine's warnings (an alarm stops their updates). */
    @Test
    public void comingBackDuringAnAlarmKeepsTheMachinesWarnings() throws Exception {
        start(true);
        launch();
        machine.setWarnings(1);
        CoffeeMachine.pass(5000);
        machine.setAlarm(1);
        CoffeeMachine.pass(5000);
        // Pause and resume make the header clear its own list; the check is that the session still
        // holds the machine's warnings.
        controller.pause().resume();
        assertFalse(BrewingSessionState.getInstance().getMachineMessages().getWarnings().isEmpty());
    }

    @Test
    public void machineGoingAwayIsShownAndReconnectsOnReturn() throws Exception {
        start(true);
        launch();
        click(R.id.btn_open_right);
        machine.goAway();
        // Three seconds is long enough for the app to notice the loss and offer to connect.
        CoffeeMachine.pass(3000);
        assertEquals(activity.getString(R.string.ScreenMachineDetailConnectionNotConnected), text(R.id.bluetooth_status));
        assertTrue(shown(R.id.want_to_connect));

        machine.comeBack();
        // The app reconnects by itself within fifteen seconds of the machine's return.
        CoffeeMachine.pass(15000);
        assertTrue(machine.isConnected());
        assertEquals(activity.getString(R.string.ScreenMachineDetailConnectionConnected), text(R.id.bluetooth_status));
    }

    @Test
    public void brewWakesMachineFromStandby() throws Exception {
        start(true);
        launch();
        machine.setStandby(true);
        CoffeeMachine.pass(8000);
        // Menu entry 1 opens the list of coffees.
        menu(1);
        RecyclerView coffees = activity.findViewById(R.id.my_recycler_view);
        coffees.getChildAt(0).findViewById(0).performClick();
        CoffeeMachine.pass(2000);
        click(R.id.iv_brew);
        // Pressing brew must wake the machine first.
        assertFalse(machine.isStandby());
    }

    @Test
    public void wakeUpQueuedAsARescanStartsLeavesTheLinkWorking() throws Exception {
        start(true);
        launch();
        BleService ble = ReflectionHelpers.getStaticField(BleConnectionService.class, "bleService");
        // The service's looper is read by reflection so its queue can be held while the scan
        // starts.
        Looper bleThread = ReflectionHelpers.getField(ble, "looper");
        // The wake-up waits its turn on the BLE thread while a rescan empties the list of machines.
        shadowOf(bleThread).pause();
        assertTrue(ble.wakeUpDevice(0));
        ble.startScan();
        shadowOf(bleThread).unPause();
        // Runs the held wake-up, then lets twelve seconds pass for the link to recover.
        runServices(12000);
        assertTrue(machine.isConnected());
    }

    @Test
    public void firmwareVersionShownInAbout() throws Exception {
        start(true);
        // The firmware is set before launch, so the app reads it while connecting.
        machine.setFirmware(7, "02.05.07");
        launch();
        menu(5);
        assertTrue(text(R.id.tv_firmware_version).contains("02.05.07"));
    }

    @Test
    public void leavingTheAppStopsTheLinkAndComingBackRestoresIt() throws Exception {
        start(true);
        launch();
        controller.pause().stop();
        // Replays the stop the app asked for on going to the background, so the link really
        // closes.
        runServices(1000);
        assertFalse(machine.isConnected());
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        // After the UI-hidden trim, the app reports itself as initialized.
        assertTrue(CoffeeUtility.isAppInitialized(app));

        controller.restart().resume();
        runServices(12000);
        assertTrue(machine.isConnected());
        // Coming back clears the initialized mark again once the link is restored.
        assertFalse(CoffeeUtility.isAppInitialized(app));
    }

    /** Remembers a paired machine as an earlier launch would have, then puts the machine in range. */
    private void start(boolean paired) {
        if (paired) {
            // Writes the same preferences a completed pairing would save, so the app starts as if
            // launched before.
            prefs().edit().putString("SETUP_DONE", "true").putString("DEVICE_NAME", "Coffee machine").putString("DEVICE_PIN", "2580").commit();
        }
        // Host.start comes after the preferences are written and before the machine is placed, so
        // the reset host sees a machine in range.
        Host.start();
        machine = CoffeeMachine.placeInRange(app);
        // The machine's own paired state must match the stored pairing, or the reconnect with the
        // stored PIN would not match.
        machine.setPaired(paired);
    }

    /** Starts the app from its launcher activity, as the user does, and lets it connect. */
    private void launch() throws Exception {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The app loads its recipes on a worker thread at start.
        for (int i = 0; i < 100 && BrewingSessionState.getInstance().getRecipeContainer().getFavoriteRecipes().isEmpty(); i++) {
            Thread.sleep(50);
        }
        CoffeeMachine.pass(3000);
        // The main activity is built from the intent the splash activity started, so it receives
        // the same extras.
        controller = Robolectric.buildActivity(CoffeeMainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        activity = controller.get();
        // Runs the services the main activity asked for and gives them time to connect.
        runServices(12000);
    }

    private void runServices(long millis) throws Exception {
        // A short pass first lets pending start and stop requests reach the shadow before
        // Host.runServices reads them.
        CoffeeMachine.pass(100);
        Host.runServices();
        CoffeeMachine.pass(millis);
    }

    private void openDrawerAndFindMachine() {
        click(R.id.btn_open_right);
        CoffeeMachine.pass(11000);
        assertTrue(shown(R.id.tv_seaco_found));
    }

    private void type(String pin) {
        for (char digit : pin.toCharArray()) {
            // Subtracting '0' turns the digit character into its KEYS index; a non-digit would
            // fall outside the array.
            activity.findViewById(KEYS[digit - '0']).performClick();
        }
        click(R.id.ll_pin_ok);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Each click is followed by one second of time so the app can react before the next check.
        CoffeeMachine.pass(1000);
    }

    private void menu(int position) {
        ListView menu = activity.findViewById(R.id.lv_leftOffDrawer);
        // The row view is built from the adapter so that the drawer's item listener gets the same
        // position as id.
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        CoffeeMachine.pass(2000);
    }

    private boolean shown(int id) {
        View view = activity.findViewById(id);
        // A view that is missing in the current layout counts as not shown; isShown also needs
        // every ancestor to be visible.
        return view != null && view.isShown();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Collects text depth-first: a TextView gives its text, a ViewGroup joins its children's text,
     * and any other view gives the empty string.
     */
    private static String allText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(allText(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    private SharedPreferences prefs() {
        // The same preference file the app reads its pairing from.
        return app.getSharedPreferences("SAECO_PREFERENCE", Context.MODE_PRIVATE);
    }
}
