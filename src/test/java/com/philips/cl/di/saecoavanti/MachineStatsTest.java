/*
 * Robolectric tests that drive CoffeeMainActivity against a simulated CoffeeMachine. They check
 * how product counts, the firmware version, descale and filter counters and maintenance progress
 * reach BrewingSessionState, shared preferences and the screens. setUp seeds preferences and waits
 * for the service to load recipes and help data. Each test then configures the machine before
 * calling launch, which builds the activity, records three event types and waits for the
 * connection. Nothing asynchronous advances except inside runUntil, so every check of a machine
 * read must wait through it rather than assert at once.
 */
package com.philips.cl.di.saecoavanti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.appstate.HelpManualManager;
import com.philips.cl.di.saecoavanti.machine.progress.MachineEvent;
import com.philips.cl.di.saecoavanti.parser.dataobjects.AcceptanceDataHandler;
import com.philips.cl.di.saecoavanti.parser.dataobjects.Recipe;
import com.philips.cl.di.saecoavanti.parser.dataobjects.helpandmanual.HMStepInfo;
import com.philips.cl.di.saecoavanti.parser.dataobjects.helpandmanual.HelpAndManualType;
import com.philips.cl.di.saecoavanti.util.CoffeeUtility;
import com.philips.cl.di.saecoavanti.util.LocaleUtil;
import com.philips.cl.di.saecoavanti.utils.services.ClassicCoffeeService;
import com.philips.cl.di.saecoavanti.views.CoffeeMainActivity;
import com.philips.cl.di.saecoavanti.views.CoffeeStatisticsFragment;
import com.philips.cl.di.saecoavanti.views.HelpAndManualFragment;
import com.philips.cl.di.saecoavanti.views.HomeHostFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.CoffeeMachine;

/** The machine's counters and maintenance as the app reads, shows and follows them, with the stand-in machine. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MachineStatsTest {

    private Application app;
    private CoffeeMachine machine;
    private BrewingSessionState session;
    private ActivityController<CoffeeMainActivity> controller;
    private CoffeeMainActivity activity;
    /**
     * Each entry is an {event, data} pair appended by the subscriptions made in launch; count and
     * the maintenance test read from it.
     */
    private final List<Object[]> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = Host.start();
        // The machine is placed and paired before any activity exists, so it is already available
        // when the app connects in launch.
        machine = CoffeeMachine.placeInRange(app);
        machine.setPaired(true);
        // What an earlier pairing with this machine left behind; the app reconnects as on a later launch.
        CoffeeUtility.saveString(app, "DEVICE_NAME", "Coffee machine");
        CoffeeUtility.saveString(app, "DEVICE_PIN", "2580");
        CoffeeUtility.saveString(app, "SETUP_DONE", "true");
        AcceptanceDataHandler terms = new AcceptanceDataHandler(app);
        terms.saveTermsAndConditions(true);
        terms.savePPUpdate2019Shown(true);
        LocaleUtil.markCountryPopupShown(app);
        session = BrewingSessionState.getInstance();
        ClassicCoffeeService.start(app);
        // Bounded wait of at most 200 × 50 ms = 10 s for favourites and help data loaded on
        // another thread; if they never arrive the loop just ends and later assertions fail
        // instead.
        for (int i = 0; i < 200 && (session.getRecipeContainer().getFavoriteRecipes().isEmpty() || !HelpAndManualFragment.hasHelpData()); i++) {
            Thread.sleep(50);
        }
    }

    private void launch() throws Exception {
        controller = Robolectric.buildActivity(CoffeeMainActivity.class).setup();
        activity = controller.get();
        // Only these three events are recorded, so count returns 0 for any other event.
        for (MachineEvent event : new MachineEvent[] { MachineEvent.FIRMWARE_VERSION, MachineEvent.INFO_MESSAGE, MachineEvent.MAINTENANCE_FINISHED }) {
            session.subscribe(event, (e, data) -> events.add(new Object[] { e, data }));
        }
        assertTrue("connected", runUntil(30, () -> session.isDeviceConnected()));
    }

    /** Lets the app and the machine run, up to the given seconds, until the condition holds. */
    private static boolean runUntil(int seconds, BooleanSupplier condition) throws Exception {
        // Each round passes 200 ms of machine time, so the bound is seconds × 5 rounds;
        // runUntil(90, …) allows at most 450 rounds. It returns the final check instead of
        // failing, so callers wrap it in assertTrue or, as with a condition that is always false,
        // use it only to let time pass.
        for (int i = 0; i < seconds * 5 && !condition.getAsBoolean(); i++) {
            Host.runServices();
            CoffeeMachine.pass(200);
        }
        return condition.getAsBoolean();
    }

    private boolean statsRead() {
        // True once the maintenance status has no pending task, which the tests take as every
        // counter having been read.
        return !session.getMaintenanceStatus().hasPendingTask();
    }

    /** The machine's cup counts of all 14 products have come (they are read first, the maintenance counters after). */
    private boolean countsRead() {
        // The check holds only at exactly 14 entries, so a map that ends with any other size keeps
        // it false until runUntil gives up.
        return session.getRecipeContainer().getProductCounts().size() == 14;
    }

    private int count(MachineEvent event) {
        int n = 0;
        for (Object[] e : events) {
            // Identity comparison is enough because the events are enum constants.
            n += e[0] == event ? 1 : 0;
        }
        return n;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_mainFragmentContainer);
    }

    private void openStatistics() {
        // Opens the left drawer and taps its third entry, index 2; the pauses let the drawer and
        // the fragment transaction finish before the instanceof check.
        activity.findViewById(R.id.btn_open_left).performClick();
        CoffeeMachine.pass(500);
        shadowOf((ListView) activity.findViewById(R.id.lv_leftOffDrawer)).performItemClick(2);
        CoffeeMachine.pass(1000);
        assertTrue(top() instanceof CoffeeStatisticsFragment);
    }

    /** The cups a statistics list shows beside the named recipe, or null when no row names it. */
    private static String cups(RecyclerView list, String name) {
        // Only attached child rows are searched, so a row scrolled out of view also yields null.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row shows its name in tv_favName when that view is visible, otherwise in
            // textview_browsecoffeeitem; endsWith still matches when text precedes the name.
            TextView title = row.findViewById(R.id.tv_favName).getVisibility() == View.VISIBLE ? row.findViewById(R.id.tv_favName)
                    : row.findViewById(R.id.textview_browsecoffeeitem);
            if (title.getText().toString().endsWith(name)) {
                return ((TextView) row.findViewById(R.id.tv_noofCups)).getText().toString();
            }
        }
        return null;
    }

    private static float weight(View row, int bar) {
        // A bar's fill is read as the weight of its LinearLayout params, not from a measured
        // width.
        return ((LinearLayout.LayoutParams) row.findViewById(bar).getLayoutParams()).weight;
    }

    @Test
    public void countersAreReadOnceConnectedAndTheFirmwareVersionOnce() throws Exception {
        // The second value is what the app reads as the product count: product 3 later reads 7 and
        // product 10 reads 4.
        machine.setProductCounts(3, 7, 9);
        machine.setProductCounts(10, 4, 12);
        machine.setFirmware(2, "02.07.11");
        launch();
        assertTrue(runUntil(90, this::countsRead));
        assertEquals(Integer.valueOf(7), session.getRecipeContainer().getProductCounts().get(3));
        assertEquals(Integer.valueOf(4), session.getRecipeContainer().getProductCounts().get(10));
        // Product 14 was never set and reads as 0.
        assertEquals(Integer.valueOf(0), session.getRecipeContainer().getProductCounts().get(14));
        assertEquals("02.07.11", CoffeeUtility.getPreferenceString(app, "FW_VERSION"));
        // Polling goes on; the version is not asked again.
        runUntil(20, () -> false);
        // Exactly one FIRMWARE_VERSION event after about 20 more seconds of polling.
        assertEquals(1, count(MachineEvent.FIRMWARE_VERSION));
    }

    @Test
    public void phoneStatisticsShowMachineAndAppCountsThatFollowABrew() throws Exception {
        machine.setProductCounts(3, 7, 9);
        Recipe coffee = session.getRecipeContainer().getRecipeByProduct(3);
        // A copy of product 3's recipe is saved as the favourite "Morning" before launch, so the
        // favourites page lists it.
        Recipe mine = new Recipe(coffee);
        mine.setIsFav(true);
        mine.setFavTitle("Morning");
        session.updateMyCoffee(mine, app);
        launch();
        assertTrue(runUntil(90, this::countsRead));
        openStatistics();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Two pages, the machine list then the favourites; on the first page the left arrow is
        // hidden.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_left).getVisibility());
        RecyclerView classic = pager.getChildAt(0).findViewById(R.id.my_recycler_view);
        // Counts appear as two zero-padded digits: the 7 set for product 3 shows as "07".
        assertEquals("07", cups(classic, coffee.getRecipeName()));
        // The bars show the recipe's strength and amount within its own range.
        View row = classic.getChildAt(2);
        // Integer arithmetic before the exact float comparison: for an aroma of 3 the weight is
        // 100 × 3 / 6 = 50.
        assertEquals(100 * coffee.getAroma() / 6, weight(row, R.id.ll_strength_level_adjust), 0);
        // The amount percentage is mapped into the recipe's range, then shown against its maximum:
        // with min 20, max 120 and amount 50, 20 + 100 × 50 / 100 = 70 gives a weight of 100 × 70
        // / 120 = 58.
        int amount = coffee.getCoffeeMin() + (coffee.getCoffeeMax() - coffee.getCoffeeMin()) * coffee.getAmount() / 100;
        assertEquals(100 * amount / coffee.getCoffeeMax(), weight(row, R.id.ll_amount_level_adjust), 0);

        // The right arrow moves to the favourites page and is hidden there, as it is the last
        // page.
        activity.findViewById(R.id.iv_right).performClick();
        CoffeeMachine.pass(1000);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_right).getVisibility());
        RecyclerView favourites = pager.getChildAt(1).findViewById(R.id.my_recycler_view);
        // The favourite has not been brewed from the app yet, so its count is "00".
        assertEquals("00", cups(favourites, "Morning"));

        // The user brews that coffee from the app: its own count and, once read again, the machine's follow.
        session.setPendingRecipe(mine);
        // The pending recipe set just before is what this occurrence brews.
        SaecoAvantiApplication.getInstance().raiseEvent("OCC_BREW_CLASSIC");
        // The machine's own count for product 3 rises from 9 to 10.
        assertTrue("brewed", runUntil(30, () -> machine.getProductCount(3) == 10));
        // The app's count for the favourite goes from 00 to 01, while the machine list, once
        // reread, goes from 07 to 08.
        assertTrue(runUntil(60, () -> "01".equals(cups(favourites, "Morning"))));
        // Returns to the first page before waiting on the classic list, whose reference was taken
        // earlier.
        activity.findViewById(R.id.iv_left).performClick();
        assertTrue(runUntil(60, () -> "08".equals(cups(classic, coffee.getRecipeName()))));
    }

    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp-mdpi")
    public void tabletStatisticsTabsShowMachineAndAppCounts() throws Exception {
        machine.setProductCounts(1, 5, 5);
        Recipe mine = new Recipe(session.getRecipeContainer().getRecipeByProduct(1));
        mine.setIsFav(true);
        mine.setFavTitle("Short");
        session.updateMyCoffee(mine, app);
        launch();
        assertTrue(runUntil(90, this::countsRead));
        openStatistics();
        FragmentTabHost tabs = activity.findViewById(R.id.tabhost);
        // findViewById returns the first list with this id, the one in the current tab.
        assertEquals("05", cups(activity.findViewById(R.id.my_recycler_view), mine.getRecipeName()));
        tabs.setCurrentTab(1);
        CoffeeMachine.pass(500);
        // After switching to tab 1 the same lookup finds the favourites list, where "Short" has no
        // app brews yet.
        assertEquals("00", cups(activity.findViewById(R.id.my_recycler_view), "Short"));
    }

    @Test
    public void descaleAndWaterFilterValuesReachTheHeaderAndThePanel() throws Exception {
        machine.setWaterFilter(true);
        // 5 % of the descale and filter intervals are left; 378 cups brewed so far.
        machine.setCounters(20, 10, 300, 0);
        // 14 products × 27 cups = 378, the cups brewed so far.
        for (int product = 1; product <= 14; product++) {
            machine.setProductCounts(product, 0, 27);
        }
        launch();
        // The long bound is needed because the maintenance counters are read only after all
        // product counts.
        assertTrue(runUntil(200, this::statsRead));
        assertTrue(shown(R.id.ic_descal));
        assertTrue(shown(R.id.ic_waterfilter));
        // With the plain water filter set, the aqua filter icon stays hidden.
        assertFalse(shown(R.id.ic_aquacleanfilter));
        assertEquals("19", CoffeeUtility.getPreferenceString(app, "DESCALE_CUPS_LEFT"));
        assertEquals("20", CoffeeUtility.getPreferenceString(app, "WATER_FILTER_CUPS_LEFT"));
        // Kept so the panel's last-updated line can be compared with the same stored value.
        String updated = CoffeeUtility.getPreferenceString(app, "LAST_UPDATED_RECEIVED");

        // The right drawer holds the maintenance panel.
        activity.findViewById(R.id.btn_open_right).performClick();
        CoffeeMachine.pass(1000);
        assertEquals(app.getString(R.string.DESCALE_MACHINE), text(R.id.descaling_warning));
        assertEquals(app.getString(R.string.ABOUT_X_CUPS_LEFT, "20"), text(R.id.water_filter_status_warning));
        // Both bars show the 5 % that is left.
        assertEquals(5, ((ProgressBar) activity.findViewById(R.id.v_warning_in_days)).getProgress());
        assertEquals(5, ((ProgressBar) activity.findViewById(R.id.v_water_filter)).getProgress());
        assertEquals(app.getString(R.string.ScreenMachineDetailLastUpdate, updated), text(R.id.last_updated_descaling_status));
    }

    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp-mdpi")
    public void aquaCleanValuesReachTheHeaderAndThePanel() throws Exception {
        machine.setAquaClean(true, true);
        // The third AquaClean filter, 5 % of it left.
        machine.setCounters(400, 200, 15, 3);
        launch();
        assertTrue(runUntil(200, this::statsRead));
        assertTrue(shown(R.id.ic_aquacleanfilter));
        // The percentage is stored as a float's string form, hence "5.0".
        assertEquals("5.0", CoffeeUtility.getPreferenceString(app, "AQUACLEAN_PERCENTAGE"));

        activity.findViewById(R.id.btn_open_right).performClick();
        CoffeeMachine.pass(1000);
        assertTrue(shown(R.id.relativeLayout3_4));
        assertEquals(app.getString(R.string.AquacleanFilterActive), text(R.id.descaling_status));
        // The count shown is the number of the filter now in use, 3.
        assertEquals(app.getString(R.string.ABOUT_X_8_COUNT, "3"), text(R.id.aqua_filter_count));
        assertEquals(5, ((ProgressBar) activity.findViewById(R.id.v_aqua_filter)).getProgress());
    }

    @Test
    public void theMostBrewedProductLeadsThePhoneHome() throws Exception {
        machine.setProductCounts(3, 7, 9);
        // Product 10 with 12 outranks product 3 with 7, so 10 is stored as the most brewed
        // product.
        machine.setProductCounts(10, 12, 12);
        launch();
        assertTrue(runUntil(90, this::countsRead));
        // Extra time for the home list to rebind after the counts arrive.
        CoffeeMachine.pass(500);
        assertEquals(10, CoffeeUtility.getPreferenceInt(app, "MOST_BREWED_RECIPE_PRODUCT_KEY"));
        RecyclerView recent = activity.findViewById(R.id.recent_recyclerview);
        View first = recent.findViewHolderForAdapterPosition(0).itemView;
        String name = ((TextView) first.findViewById(R.id.tv_coffeename)).getText().toString();
        // Compared ignoring case, as the shown name may be cased differently from the recipe name.
        assertTrue(name, session.getRecipeContainer().getRecipeByProduct(10).getRecipeName().equalsIgnoreCase(name));
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_mostBrewed).getVisibility());
    }

    @Test
    public void maintenanceRunningShowsItsIconOpensHelpAndReportsStepsAndEnd() throws Exception {
        launch();
        machine.startMaintenance(41, 4);
        // The maintenance icon must appear within 10 s of the machine starting maintenance.
        assertTrue("icon", runUntil(10, () -> shown(R.id.iv_maintenance)));
        activity.findViewById(R.id.iv_maintenance).performClick();
        CoffeeMachine.pass(500);
        // Help & Manual opens on the descaling guide the machine follows.
        HMStepInfo followed = null;
        // The loop keeps the last descaling step whose observe-status class is not "none"; that
        // step is the one the guide must be showing.
        for (HMStepInfo step : HelpManualManager.getInstance().getStepsFor(HelpAndManualType.DESCALING)) {
            followed = "none".equals(step.getObserveStatusClass()) ? followed : step;
        }
        assertTrue(((HelpAndManualFragment) top()).isStepShowing(HelpAndManualType.DESCALING, followed));
        // Elsewhere in the app, in the foreground, a new step comes as an info message.
        for (int i = 0; i < 5 && !(top() instanceof HomeHostFragment); i++) {
            activity.onBackPressed();
            CoffeeMachine.pass(500);
        }
        assertTrue("step message", runUntil(10, () -> count(MachineEvent.INFO_MESSAGE) > 0));
        // The data of the last recorded event is the info text itself.
        assertEquals(app.getString(R.string.ScreenGuidanceDescalingReadyForNextStepInfo), events.get(events.size() - 1)[1]);
        // In the background a new step comes as a notification.
        controller.pause().stop();
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        assertTrue("step notification", runUntil(10, () -> !shadowOf(notifications).getAllNotifications().isEmpty()));
        assertEquals(app.getString(R.string.ScreenGuidanceDescalingReadyForNextStepInfo),
                shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());
        // The end of maintenance is still reported while in the background.
        assertTrue("finished", runUntil(20, () -> count(MachineEvent.MAINTENANCE_FINISHED) > 0));
    }
}
