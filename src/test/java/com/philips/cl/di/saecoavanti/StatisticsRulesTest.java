/*
 * Checks the rules behind the statistics jobs without a machine. Replies are fed straight into a
 * StatisticsHandler as a reply code plus payload bytes, and the test then reads what reached the
 * shared BrewingSessionState and the saved preferences. Further tests post maintenance percentages
 * to the session and watch the header icons of a live activity, and bind statistics rows and
 * progress bars to check the bars' layout weights. setUp replaces the session singleton, so counts
 * and maintenance figures from one test never reach the next.
 */
package com.philips.cl.di.saecoavanti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.philips.cl.di.saecoavanti.adapters.RecipeCount;
import com.philips.cl.di.saecoavanti.adapters.StatisticsAdapter;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.appstate.MaintenanceStatus;
import com.philips.cl.di.saecoavanti.machine.connection.stats.StatisticsHandler;
import com.philips.cl.di.saecoavanti.machine.progress.MachineEvent;
import com.philips.cl.di.saecoavanti.parser.dataobjects.Recipe;
import com.philips.cl.di.saecoavanti.util.CoffeeUtility;
import com.philips.cl.di.saecoavanti.util.LocaleUtil;
import com.philips.cl.di.saecoavanti.util.RecipeLoader;
import com.philips.cl.di.saecoavanti.view.custom.XStatisticsProgressBar;
import com.philips.cl.di.saecoavanti.views.CoffeeMainActivity;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The rules under the statistics jobs: decoding the machine's replies, the header icons' thresholds, the bars' fill. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StatisticsRulesTest {

    private Application app;
    private BrewingSessionState session;
    private StatisticsHandler handler;

    @Before
    public void setUp() {
        // Clears the singleton through reflection; the next getInstance() builds a new session,
        // and the handler writes into that one.
        ReflectionHelpers.setStaticField(BrewingSessionState.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        session = BrewingSessionState.getInstance();
        handler = new StatisticsHandler(session, app);
    }

    private void reply(int code, int... payload) {
        // Takes ints so that values above 127 can be written as plain numbers; each is cut to its
        // low 8 bits.
        byte[] bytes = new byte[payload.length];
        for (int i = 0; i < payload.length; i++) {
            bytes[i] = (byte) payload[i];
        }
        handler.handleResponse(code, bytes);
    }

    /** 0x23 [product, count hi, count lo], which the machine sends before its maintenance counters: cups brewed in all, of products 1..6. */
    private void systemCounts(int cupsEach) {
        // 14 products are always sent; with cupsEach 100, products 1 to 6 give the 600 cups that
        // the maintenance examples divide.
        for (int product = 1; product <= 14; product++) {
            reply(0x23, product, 0, product <= 6 ? cupsEach : 0);
        }
    }

    /** 0x21 [product, count hi, count lo]: each product's cups; the fullest product is kept as the most brewed once all 14 are in. */
    @Test
    public void userCountsAreBigEndianWordsAndTheMostBrewedIsTheLargest() {
        for (int product = 1; product <= 13; product++) {
            // Product 14 is held back and product 12 starts at 0, so neither the set of answers
            // nor the largest count is final yet.
            reply(0x21, product, 0, product == 12 ? 0 : 40);
        }
        // Nothing is chosen before every product has answered.
        assertEquals(-1, CoffeeUtility.getPreferenceInt(app, "MOST_BREWED_RECIPE_PRODUCT_KEY"));
        // Big-endian word 0x01 0x2C: 1 × 256 + 44 = 300, which beats every other product's 40.
        reply(0x21, 12, 0x01, 0x2C);
        // The fourteenth answer completes the set, which is what triggers choosing the most brewed
        // product.
        reply(0x21, 14, 0, 3);
        assertEquals(Integer.valueOf(300), session.getRecipeContainer().getProductCounts().get(12));
        assertEquals(12, CoffeeUtility.getPreferenceInt(app, "MOST_BREWED_RECIPE_PRODUCT_KEY"));
    }

    /**
     * 0x29 [descales hi, lo, share used hi, lo] and 0x25 [-, filters hi, lo, share used] give cups left from the cups brewed
     * (0x23 system counts): each keeps its own percentage, and what the panel reads is saved.
     */
    @Test
    public void descaleAndWaterFilterRepliesGiveCupsLeftFromTheCupsBrewed() {
        systemCounts(100);
        reply(0x29, 0, 2, 0, 40);
        reply(0x25, 0, 0, 1, 70);
        MaintenanceStatus status = session.getMaintenanceStatus();
        // 600 cups over 2.4 descale intervals: 60 % of one interval is 150 cups.
        assertEquals(Integer.valueOf(150), status.getDescaleStatus());
        assertEquals(Integer.valueOf(40), status.getDescalePercentage());
        // 600 cups over 1.7 filters: 30 % of one filter is about 105 cups, shown in tens.
        assertEquals(Integer.valueOf(110), status.getWaterFilterStatus());
        assertEquals(70f, status.getWaterFilterPercentage(), 0);
        assertEquals("150", CoffeeUtility.getPreferenceString(app, "DESCALE_CUPS_LEFT"));
        assertEquals("40", CoffeeUtility.getPreferenceString(app, "DESCALE_PERCENTAGE"));
        assertEquals("110", CoffeeUtility.getPreferenceString(app, "WATER_FILTER_CUPS_LEFT"));
        assertNotNull(CoffeeUtility.getPreferenceString(app, "LAST_UPDATED_RECEIVED"));

        // Below 10 % used (or with few cups brewed) there is no rate yet: 50 cups are assumed.
        reply(0x29, 0, 0, 0, 9);
        // The water filter reply is replayed after the descale one, in the same order as in the
        // first round.
        reply(0x25, 0, 0, 1, 70);
        assertEquals(Integer.valueOf(50), status.getDescaleStatus());
    }

    /** 0x33 [-, -, share left, filters used]: the AquaClean figures reach the session and the preferences. */
    @Test
    public void aquaCleanReplyGivesShareLeftAndFilterCount() {
        // Zero cups brewed, so the AquaClean figures must come from the 0x33 payload alone.
        systemCounts(0);
        reply(0x33, 1, 44, 65, 4);
        assertEquals(65f, session.getMaintenanceStatus().getAquacleanFilterPercentage(), 0);
        assertEquals(Integer.valueOf(4), session.getMaintenanceStatus().getAquacleanFilterCount());
        // The share is kept as a float, so its saved text is "65.0" rather than "65".
        assertEquals("65.0", CoffeeUtility.getPreferenceString(app, "AQUACLEAN_PERCENTAGE"));
        assertEquals("4", CoffeeUtility.getPreferenceString(app, "AQUACLEAN_COUNT"));
    }

    /** Descale above 90 % used; water filter above 90 % used while fitted; AquaClean below 10 % left while enabled. */
    @Test
    public void headerIconsFollowTheirThresholds() {
        RecipeLoader.loadRecipes(app);
        LocaleUtil.markCountryPopupShown(app);
        // A live activity is needed because the icons are updated by its listeners on the
        // session's events.
        CoffeeMainActivity activity = Robolectric.buildActivity(CoffeeMainActivity.class).setup().get();
        View descale = activity.findViewById(R.id.ic_descal);
        View water = activity.findViewById(R.id.ic_waterfilter);
        View aquaClean = activity.findViewById(R.id.ic_aquacleanfilter);

        session.postValue(MachineEvent.MAINTANANCE_DESCALE_PERCENTAGE, 91);
        assertEquals(View.VISIBLE, descale.getVisibility());
        session.postValue(MachineEvent.MAINTANANCE_DESCALE_PERCENTAGE, 90);
        // The limit is strictly above 90: exactly 90 hides the icon again.
        assertEquals(View.GONE, descale.getVisibility());

        // The water filter icon is only considered while the filter is marked fitted, so it is
        // enabled before any percentage is posted.
        session.getMaintenanceStatus().setWaterFilterEnabled(app, true);
        session.postValue(MachineEvent.MAINTANANCE_WATER_FILTER_PERCENTAGE, 91f);
        assertEquals(View.VISIBLE, water.getVisibility());
        session.postValue(MachineEvent.MAINTANANCE_WATER_FILTER_PERCENTAGE, 90f);
        assertEquals(View.GONE, water.getVisibility());

        session.postValue(MachineEvent.MAINTANANCE_AQUACLEAN_FILTER_PERCENTAGE, 5f);
        // 5 % left would be below the threshold, but AquaClean is not enabled yet, so the icon
        // stays hidden.
        assertEquals(View.GONE, aquaClean.getVisibility());
        session.getMaintenanceStatus().setAquacleanFilterEnabled(app, true);
        session.postValue(MachineEvent.MAINTANANCE_AQUACLEAN_FILTER_PERCENTAGE, 9f);
        assertEquals(View.VISIBLE, aquaClean.getVisibility());
        session.postValue(MachineEvent.MAINTANANCE_AQUACLEAN_FILTER_PERCENTAGE, 10f);
        assertEquals(View.GONE, aquaClean.getVisibility());
    }

    /**
     * My Coffees statistics: two favourites may share a name when their settings differ, and removing one drops that
     * name's count, so the other shows 0; a count update from the machine link's thread reaches the rows on the UI thread.
     */
    @Test
    public void myCoffeeStatisticsShowAFavouriteWithoutACountAndRefillOnTheUiThread() throws Exception {
        RecipeLoader.loadRecipes(app);
        LocaleUtil.markCountryPopupShown(app);
        Recipe first = favourite(1, "Mine");
        Recipe second = favourite(2, "Mine");
        // Both favourites share the name "Mine"; removing the first must leave the second listed,
        // with no count of its own.
        session.removeFromMyCoffee(first, app);
        CoffeeMainActivity activity = Robolectric.buildActivity(CoffeeMainActivity.class).setup().get();
        activity.findViewById(R.id.btn_open_left).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Menu row 2 opens the statistics screen; page 1 of its pager holds the My Coffees list.
        shadowOf((ListView) activity.findViewById(R.id.lv_leftOffDrawer)).performItemClick(2);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        RecyclerView mine = ((ViewPager) activity.findViewById(R.id.viewpager)).getChildAt(1).findViewById(R.id.my_recycler_view);
        assertEquals(1, mine.getAdapter().getItemCount());

        favourite(3, "Later");
        // publishUserStats runs on a separate thread, as a machine-link update would; join makes
        // sure it has returned before the checks.
        Thread link = new Thread(session::publishUserStats);
        link.start();
        link.join();
        // Still 1 after the thread returns: the refill is posted to the main looper and only runs
        // when that looper is idled below.
        assertEquals(1, mine.getAdapter().getItemCount());
        ShadowLooper.idleMainLooper();
        assertEquals(2, mine.getAdapter().getItemCount());
        // The count-less favourite saved again under a new name starts that name at 0.
        Recipe renamed = new Recipe(second);
        renamed.setFavTitle("Again");
        session.updateMyCoffee(renamed, app);
        assertEquals(Integer.valueOf(0), session.getRecipeContainer().getFavCounts().get("Again"));
    }

    private Recipe favourite(int product, String title) {
        // Copies the loaded recipe for the product before changing it, so the recipe container's
        // own entry keeps its settings.
        Recipe recipe = new Recipe(session.getRecipeContainer().getRecipeByProduct(product));
        recipe.setIsFav(true);
        recipe.setFavTitle(title);
        session.updateMyCoffee(recipe, app);
        return recipe;
    }

    /** Each bar's share of 100: strength out of 6, amount and milk placed within the recipe's own min..max. */
    @Test
    public void barsFillInProportion() {
        XStatisticsProgressBar bars = new XStatisticsProgressBar(app);
        // Strength 3 out of 6 gives a weight of 50.
        bars.setStrengthProgress(3);
        bars.setAmountIndicator(50, 20, 70, "Coffee amount");
        bars.setMilkLevel(50, 20, 80);
        ShadowLooper.idleMainLooper();
        assertEquals(50f, weight(bars, R.id.ll_strength_level_adjust), 0);
        // 20 + 50 * 50 % = 45 of 70.
        assertEquals(64f, weight(bars, R.id.ll_amount_level_adjust), 0);
        // 20 + 60 * 50 % = 50 of 80.
        assertEquals(62f, weight(bars, R.id.ll_milk_level_adjust), 0);
        assertEquals(View.VISIBLE, bars.findViewById(R.id.ll_milk).getVisibility());
        assertEquals("Coffee amount", bars.getIndicatorText());
    }

    /** A row that showed one recipe's bars, bound again to a recipe of strength 0 and no amount (negative). */
    @Test
    public void aRecycledRowShowsTheNewRecipesBars() {
        RecipeLoader.loadRecipes(app);
        Recipe strong = new Recipe(session.getRecipeContainer().getRecipeByProduct(1));
        strong.setAroma(3);
        strong.setAmount(50);
        Recipe plain = new Recipe(strong);
        plain.setAroma(0);
        plain.setAmount(-1);
        // The same row is bound to the strong recipe first, then to the plain one. The bars must
        // reset for strength 0 and for a negative amount, not keep the earlier values.
        StatisticsAdapter adapter = new StatisticsAdapter(app, Arrays.asList(new RecipeCount(2, strong), new RecipeCount(1, plain)), "");
        StatisticsAdapter.StatisticsViewHolder row = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(row, 0);
        ShadowLooper.idleMainLooper();
        adapter.onBindViewHolder(row, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(0f, weight(row.progressBar, R.id.ll_strength_level_adjust), 0);
        assertEquals(View.GONE, row.progressBar.findViewById(R.id.ll_amount).getVisibility());
    }

    private static float weight(View bars, int id) {
        // Reads the layout weight that gives each bar its filled share.
        return ((LinearLayout.LayoutParams) bars.findViewById(id).getLayoutParams()).weight;
    }
}
