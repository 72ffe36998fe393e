/*
 * Walks through Help & Manual inside CoffeeMainActivity: on a phone-sized screen by default, and
 * at the TABLET size for the video tests. setUp starts the Application, places a paired
 * CoffeeMachine in range, saves the terms, privacy and country prompts as done, and starts
 * ClassicCoffeeService, then waits for the help data. Tests move through screens with press, tap
 * and back, and each of these ends in idle, which pumps Host services and the machine clock.
 * screen() always returns the child currently shown inside HelpAndManualFragment. The video tests
 * capture the player's WebView and bridge object, and they record every script URL the app loads
 * into the page in asked.
 */
package com.philips.cl.di.saecoavanti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.philips.cl.di.saecoavanti.adapters.HMImageGuideAdapter;
import com.philips.cl.di.saecoavanti.adapters.HMStepAdapter;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.appstate.HelpManualManager;
import com.philips.cl.di.saecoavanti.parser.dataobjects.AcceptanceDataHandler;
import com.philips.cl.di.saecoavanti.parser.dataobjects.helpandmanual.HMStepInfo;
import com.philips.cl.di.saecoavanti.util.CoffeeUtility;
import com.philips.cl.di.saecoavanti.util.LocaleUtil;
import com.philips.cl.di.saecoavanti.utils.services.ClassicCoffeeService;
import com.philips.cl.di.saecoavanti.utils.services.DownloadPDFService;
import com.philips.cl.di.saecoavanti.view.custom.XYoutubePlayer;
import com.philips.cl.di.saecoavanti.views.CoffeeMainActivity;
import com.philips.cl.di.saecoavanti.views.HelpAndManualDetailsFragment;
import com.philips.cl.di.saecoavanti.views.HelpAndManualFragment;
import com.philips.cl.di.saecoavanti.views.HelpImageGuideFragment;
import com.philips.cl.di.saecoavanti.views.HelpOverviewFragment;
import com.philips.cl.di.saecoavanti.views.HelpVideoGuideFragment;
import com.philips.cl.di.saecoavanti.views.HomeHostFragment;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.CoffeeMachine;

/**
 * Help & Manual as a user goes through it, on a phone and (the video guide) on a tablet, with the stand-in machine where
 * the machine takes part. The video service can't be had: the test calls the player page's bridge as the page would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HelpManualTest {

    private static final String TABLET = "sw800dp-w800dp-h1280dp-mdpi";
    /**
     * The body the local server returns. It is compared byte for byte with the file the app saves.
     */
    private static final byte[] PDF = "%PDF-1.4\n1 0 obj<<>>endobj\ntrailer<<>>\n%%EOF\n".getBytes();

    private Application app;
    private CoffeeMachine machine;
    private ActivityController<CoffeeMainActivity> controller;
    private CoffeeMainActivity activity;
    /**
     * Only the manual download test creates this. tearDown stops it when set.
     */
    private HttpServer server;
    /**
     * Set by openVideo and read by watch to see what the app loads into the page.
     */
    private WebView web;
    /**
     * Script URLs in load order. watch drops a URL equal to the one just recorded, and the tests
     * clear the list before a step they check alone.
     */
    private final List<String> asked = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = Host.start();
        machine = CoffeeMachine.placeInRange(app);
        // This marks the machine side as paired. The app side of a pairing comes from paired(),
        // which only some tests call.
        machine.setPaired(true);
        AcceptanceDataHandler terms = new AcceptanceDataHandler(app);
        terms.saveTermsAndConditions(true);
        terms.savePPUpdate2019Shown(true);
        LocaleUtil.markCountryPopupShown(app);
        ClassicCoffeeService.start(app);
        // Up to about 10 s of real time, so the help topics exist before any test opens them.
        for (int i = 0; i < 200 && !HelpAndManualFragment.hasHelpData(); i++) {
            Thread.sleep(50);
        }
    }

    @After
    public void tearDown() {
        if (server != null) {
            // A delay of 0 stops the server without waiting for open exchanges.
            server.stop(0);
        }
    }

    /** What an earlier pairing left behind: the app reconnects to the machine at start. */
    private void paired() {
        // Tests that skip paired() launch without a saved machine, so the app makes no connection
        // and only the static help content is exercised.
        CoffeeUtility.saveString(app, "DEVICE_NAME", "Coffee machine");
        CoffeeUtility.saveString(app, "DEVICE_PIN", "2580");
        CoffeeUtility.saveString(app, "SETUP_DONE", "true");
    }

    private void launch() throws Exception {
        controller = Robolectric.buildActivity(CoffeeMainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private void connect() throws Exception {
        paired();
        launch();
        // Gives the reconnect up to 30 s of simulated time, and fails with "connected" when the
        // session never reports a device.
        assertTrue("connected", runUntil(30, () -> BrewingSessionState.getInstance().isDeviceConnected()));
    }

    private static void idle() throws Exception {
        // The condition is never true, so idle always makes exactly 5 passes of 200 ms: one second
        // of machine time.
        runUntil(1, () -> false);
    }

    private static boolean runUntil(int seconds, BooleanSupplier condition) throws Exception {
        // seconds times 5 passes of 200 ms, with the condition checked before each pass. The value
        // returned is checked once more after the loop, so it reflects the final state even when
        // time ran out.
        for (int i = 0; i < seconds * 5 && !condition.getAsBoolean(); i++) {
            Host.runServices();
            CoffeeMachine.pass(200);
        }
        return condition.getAsBoolean();
    }

    private void openHelpFromMenu() throws Exception {
        ListView menu = activity.findViewById(R.id.lv_leftOffDrawer);
        // getView builds a row for each index, which is matched by its text. The loop does not
        // stop on a match, so every row showing that label is clicked.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            View row = menu.getAdapter().getView(i, null, menu);
            if (((TextView) row).getText().toString().equals(app.getString(R.string.ScreenMenuGuidance))) {
                menu.performItemClick(row, i, i);
            }
        }
        idle();
    }

    private Fragment screen() {
        // Throws ClassCastException when the main container holds something else, such as
        // HomeHostFragment after the last back.
        return ((HelpAndManualFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_mainFragmentContainer)).getChildFragment();
    }

    private void press(int id) throws Exception {
        // press searches the whole activity, including the panels and the toolbar, while tap
        // searches only the current child screen.
        activity.findViewById(id).performClick();
        idle();
    }

    private void back() throws Exception {
        activity.onBackPressed();
        idle();
    }

    private void tap(int id) throws Exception {
        screen().getView().findViewById(id).performClick();
        idle();
    }

    private String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    private String text(int id) {
        return text(screen().getView(), id);
    }

    private boolean shown(int id) {
        return screen().getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    private View row(int position) throws Exception {
        // The image guide and the topic details use different list ids, so the id is chosen from
        // the type of the current screen.
        ListView list = screen().getView().findViewById(screen() instanceof HelpImageGuideFragment ? R.id.lv_image_guide_steps : R.id.lv_hm_details_steps);
        // setSelection scrolls the row into view so it is laid out. getChildAt counts from the
        // first visible row: position 3 with row 2 first visible is child 1.
        list.setSelection(position);
        idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The number of the image guide's highlighted scene, or null. */
    private String highlighted() {
        ListView list = screen().getView().findViewById(R.id.lv_image_guide_steps);
        // A scene counts as highlighted when its title bar is a ColorDrawable in btnOrange. Other
        // backgrounds are skipped, and null means no scene matched.
        int orange = ContextCompat.getColor(app, R.color.btnOrange);
        for (int i = 0; i < list.getChildCount(); i++) {
            View bar = list.getChildAt(i).findViewById(R.id.rl_title_container);
            if (bar.getBackground() instanceof ColorDrawable && ((ColorDrawable) bar.getBackground()).getColor() == orange) {
                return text(list.getChildAt(i), R.id.tv_hm_ig_step_number);
            }
        }
        return null;
    }

    /** Lets a second pass in small steps, noting each script the app loads into the player page. */
    private void watch() {
        // One hundred steps of 10 ms. Only a change of the last loaded URL is recorded, so loads
        // that happened between two checks are not seen.
        for (int ms = 0; ms < 1000; ms += 10) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            String url = shadowOf(web).getLastLoadedUrl();
            if (url != null && (asked.isEmpty() || !url.equals(asked.get(asked.size() - 1)))) {
                asked.add(url);
            }
        }
    }

    private void tapWatching(int id) {
        screen().getView().findViewById(id).performClick();
        watch();
    }

    private void openDescalingOnTablet() throws Exception {
        launch();
        press(R.id.rl_helpNManual);
        tap(R.id.rl_hm_descaling);
    }

    private XYoutubePlayer openVideo() throws Exception {
        row(0).performClick();
        idle();
        assertTrue(screen() instanceof HelpVideoGuideFragment);
        web = screen().getView().findViewById(R.id.wv_youtube);
        // The bridge the page reaches by the name "Android". The tests call its methods directly,
        // just as the page's script would.
        return (XYoutubePlayer) shadowOf(web).getJavascriptInterface("Android");
    }

    /** The page plays: it reports each second's position until the given one. */
    private void play(XYoutubePlayer page, int from, int to) {
        // onPlaying comes first, then one currentProgress for each second from from to to
        // inclusive, with a second of watch after each so the app can react in time.
        page.onPlaying();
        for (int second = from; second <= to; second++) {
            page.currentProgress(second);
            watch();
        }
    }

    private void network(boolean online) throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means offline. The broadcast is what tells the app's receivers,
        // because setting the state alone sends nothing.
        shadowOf(connectivity).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    @Test
    public void overviewListsTheTopicsAndAquaCleanGivesWayToWaterFilter() throws Exception {
        paired();
        launch();
        openHelpFromMenu();
        assertTrue(screen() instanceof HelpOverviewFragment);
        assertEquals("Descaling", text(R.id.tv_descaling));
        assertEquals("Brew group", text(R.id.tv_brew_group));
        // Until the machine tells otherwise the AquaClean filter is taken to be fitted.
        assertEquals("AquaClean filter", text(R.id.tv_aquaclean_filter));
        // Checked right after launch, before runUntil has given the machine time to report its
        // filter type.
        assertTrue(shown(R.id.rl_hm_aquaclean_filter) && !shown(R.id.rl_hm_water_filter) && !shown(R.id.rl_hm_coffee_bean_switcher));
        // The machine reports a plain water filter: its topic and the bean switcher take AquaClean's place.
        assertTrue("water filter", runUntil(30, () -> shown(R.id.rl_hm_water_filter)));
        assertEquals("Water filter", text(R.id.tv_water_filter));
        assertTrue(shown(R.id.rl_hm_coffee_bean_switcher) && !shown(R.id.rl_hm_aquaclean_filter));
    }

    @Test
    public void overviewStillFollowsTheFilterAfterTheAppWasInTheBackground() throws Exception {
        paired();
        launch();
        openHelpFromMenu();
        // A full background and foreground cycle. The overview must still react to the machine's
        // report afterwards, so listeners have to be restored on resume.
        controller.pause().stop().restart().start().resume();
        assertTrue("water filter", runUntil(30, () -> shown(R.id.rl_hm_water_filter)));
    }

    @Test
    public void topicDetailsShowTitleRequiredItemsAndTheSteps() throws Exception {
        launch();
        openHelpFromMenu();
        tap(R.id.rl_hm_brew_group);
        assertEquals("Keep the brew group clean", text(R.id.tv_hm_detail_sub_title));
        assertEquals("Coffee oil remover tablets", text(R.id.tv_hm_detail_desc));
        View first = row(0);
        assertEquals("Clean the brew group", text(first, R.id.tv_hm_details_step_title));
        assertEquals("Weekly", text(first, R.id.tv_hm_details_interval_text));
        assertEquals("5 min", text(first, R.id.tv_hm_details_time_required));
        View second = row(1);
        assertEquals("Lubricate the brew group", text(second, R.id.tv_hm_details_step_title));
        assertEquals("Monthly", text(second, R.id.tv_hm_details_interval_text));
        // A subtitle of "null" is hidden; so are required items, the time and the interval of "none".
        back();
        tap(R.id.rl_hm_milk_carafe);
        // The milk carafe topic shows its required-items area while its subtitle stays hidden.
        assertTrue(!shown(R.id.tv_hm_detail_sub_title) && shown(R.id.rl_hm_addition_requirments));
        back();
        tap(R.id.tv_setting_up);
        assertTrue(shown(R.id.tv_hm_detail_sub_title) && !shown(R.id.rl_hm_addition_requirments));
        View setup = row(0);
        assertEquals("When required", text(setup, R.id.tv_hm_details_interval_text));
        assertEquals(View.GONE, setup.findViewById(R.id.tv_hm_details_time_required).getVisibility());
    }

    @Test
    public void recycledRowsShowTheirOwnTimeDescriptionAndImages() throws Exception {
        launch();
        Gson gson = new Gson();
        // The two steps differ only in minutesRequired: "none" for the first and "5" for the
        // second.
        HMStepInfo[] steps = gson.fromJson("[{'title':'Fill','minutesRequired':'none'},{'title':'Rinse','minutesRequired':'5'}]", HMStepInfo[].class);
        HMStepAdapter stepAdapter = new HMStepAdapter(activity, Arrays.asList(steps), null);
        // The row built for position 0 is passed back as the recycled view for position 1, so any
        // value left over from the first step would show up here.
        View row = stepAdapter.getView(1, stepAdapter.getView(0, null, null), null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_hm_details_time_required).getVisibility());
        assertEquals("5 min", text(row, R.id.tv_hm_details_time_required));

        // The first scene's only image is missing, so its image area is hidden; the second has an image and no text.
        HMStepInfo guide = gson.fromJson("{'scenes':[{'title':'Pour','slides':[{'filename':'missing','text':'Pour in'}]},"
                + "{'title':'Rinse','slides':[{'filename':'hm_slide_1'}]}]}", HMStepInfo.class);
        HMImageGuideAdapter guideAdapter = new HMImageGuideAdapter(activity, guide);
        row = guideAdapter.getView(0, null, null);
        assertEquals(View.GONE, row.findViewById(R.id.images_view_hm).getVisibility());
        // The same recycling check for the image guide: the hidden image area of scene 0 must be
        // shown again for scene 1.
        row = guideAdapter.getView(1, row, null);
        assertEquals(View.VISIBLE, row.findViewById(R.id.images_view_hm).getVisibility());
        assertEquals("", text(row, R.id.tv_hm_ig_step_desc));
    }

    @Test
    public void imageGuideShowsScenesAndSlidesAndHighlightsTheMachinesStep() throws Exception {
        connect();
        openHelpFromMenu();
        tap(R.id.rl_hm_descaling);
        row(0).findViewById(R.id.btn_hm_details_read_guide).performClick();
        idle();
        assertTrue(screen() instanceof HelpImageGuideFragment);
        View preparation = row(0);
        // The first row is the preparation scene, marked "P". The scenes after it are numbered
        // from 1.
        assertEquals("P", text(preparation, R.id.tv_hm_ig_step_number));
        assertEquals("Descaler", text(preparation, R.id.tv_required_items));
        View fill = row(1);
        assertEquals("1", text(fill, R.id.tv_hm_ig_step_number));
        assertEquals("Fill the tank", text(fill, R.id.tv_hm_ig_step_title));
        assertEquals("Pour", text(fill, R.id.tv_hm_ig_step_desc));
        // The current slide and the number of slides in the scene. The arrows below hide at either
        // end.
        assertEquals("1/2", text(fill, R.id.tv_hm_ig_current_image_pos));
        View previous = fill.findViewById(R.id.iv_hm_ig_left_arrow), next = fill.findViewById(R.id.iv_hm_ig_right_arrow);
        assertTrue(previous.getVisibility() == View.GONE && next.getVisibility() == View.VISIBLE);
        next.performClick();
        idle();
        assertEquals("2/2", text(fill, R.id.tv_hm_ig_current_image_pos));
        assertTrue(previous.getVisibility() == View.VISIBLE && next.getVisibility() == View.GONE);
        assertNull(highlighted());
        // The user starts descaling at the machine: its running step is highlighted, and the highlight follows it.
        machine.startMaintenance(41, 4);
        // Each step of the running program gets up to 20 s. The highlight must move from scene 1
        // to scene 2 and then clear once the program ends.
        assertTrue("step 1", runUntil(20, () -> "1".equals(highlighted())));
        assertTrue("step 2", runUntil(20, () -> "2".equals(highlighted())));
        assertTrue("finished", runUntil(30, () -> highlighted() == null));
    }

    @Test
    public void maintenanceIconOpensTheGuideAtTheRunningStep() throws Exception {
        connect();
        machine.startMaintenance(41, 4);
        // The icon appears only once the machine's maintenance status has reached the app.
        assertTrue("icon", runUntil(20, () -> activity.findViewById(R.id.iv_maintenance).getVisibility() == View.VISIBLE));
        press(R.id.iv_maintenance);
        assertTrue(screen() instanceof HelpImageGuideFragment);
        assertEquals("Descaling", ((HelpImageGuideFragment) screen()).getStepInfo().getTitle());
        // Each descaling scene is numbered as the machine step it starts at.
        assertTrue("running step", runUntil(10,
                () -> String.valueOf(HelpManualManager.getInstance().getDeviceStatus().getStatus().getStep()).equals(highlighted())));
        back();
        // Back from the guide lands on the details of the same topic, and not on the overview.
        assertEquals("Descaling", text(R.id.tv_hm_detail_title));
    }

    @Test
    public void unboxingTileOpensTheSetupGuideAtItsFirstStepAndHomeTileTheOverview() throws Exception {
        launch();
        // The unboxing tile on the home screen opens the setup guide directly.
        press(R.id.btn_view);
        assertTrue(screen() instanceof HelpImageGuideFragment);
        assertEquals("Set up the machine", ((HelpImageGuideFragment) screen()).getStepInfo().getTitle());
        assertEquals("Unpack", text(row(0), R.id.tv_hm_ig_step_title));
        back();
        assertEquals("Setting up your machine", text(R.id.tv_hm_detail_title));
        // Two backs leave Help & Manual for home, where the help tile then opens the overview.
        back();
        back();
        press(R.id.ll_help_manual);
        assertTrue(screen() instanceof HelpOverviewFragment);
    }

    @Test
    public void rightPanelOpensHelpAndTheAquaCleanLinkItsGuide() throws Exception {
        // Set before connect, so the machine reports its AquaClean state as soon as the app
        // connects.
        machine.setAquaClean(true, true);
        connect();
        // The right panel is opened again before each of its items is pressed, because the first
        // press navigates away from it.
        press(R.id.btn_open_right);
        press(R.id.reminder_status);
        assertTrue(screen() instanceof HelpOverviewFragment);
        press(R.id.btn_open_right);
        press(R.id.ic_aqua_help_icon);
        assertEquals("Install the AquaClean filter", text(row(0), R.id.tv_hm_details_step_title));
    }

    @Test
    public void manualIsDownloadedAfterTheStoragePermissionAndOpensInAChooser() throws Exception {
        // Port 0 lets the system choose a free port, which is read back when the download URL is
        // rewritten.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/manual.pdf", exchange -> {
            exchange.sendResponseHeaders(200, PDF.length);
            exchange.getResponseBody().write(PDF);
            exchange.close();
        });
        server.start();
        // Denied first, so tapping the manual has to ask for storage and not download straight
        // away.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ComponentName reader = new ComponentName("com.example.reader", "com.example.reader.View");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(reader);
        IntentFilter pdf = new IntentFilter(Intent.ACTION_VIEW, "application/pdf");
        pdf.addCategory(Intent.CATEGORY_DEFAULT);
        // Registers an activity that claims to view PDFs, so the app finds a reader and offers the
        // chooser. It is removed near the end to reach the no-reader path.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(reader, pdf);
        launch();
        openHelpFromMenu();
        tap(R.id.rl_hm_descaling);
        tap(R.id.fl_manual);

        // The app asks for storage; the user allows it.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        shadowOf(app).grantPermissions(asked);
        activity.onRequestPermissionsResult(2, asked, new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
        idle();
        // Before downloading, the app shows a dialog naming the manual's language. OK there is
        // what starts the download service.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString().contains("English"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

        // The download the app starts, run against the server on this machine in place of the manual's host.
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownloadPDFService.class.getName(), download.getComponent().getClassName());
        assertEquals("https://download.manuals.example/files/h/hd8977_01/hd8977_01_dfu_eng.pdf", download.getStringExtra("HELP_MANUAL_PDF_URL"));
        // The extra is rewritten before the service runs, so the download reaches the local server
        // and goes nowhere else.
        download.putExtra("HELP_MANUAL_PDF_URL", "http://127.0.0.1:" + server.getAddress().getPort() + "/manual.pdf");
        // Consuming the prompt's entry here means the next getNextStartedActivity returns the
        // chooser.
        shadowOf(activity).getNextStartedActivity(); // the permission prompt
        // Robolectric records started services without running them, so the service is built and
        // given its start command here.
        Robolectric.buildService(DownloadPDFService.class, download).create().startCommand(0, 1);
        Intent chooser = null;
        // The download runs in real time, so the test waits up to 100 times 50 ms, idling the
        // looper each time, until the chooser is started.
        for (int i = 0; i < 100 && chooser == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            chooser = shadowOf(activity).getNextStartedActivity();
        }
        // The file must land in external storage under this name, with exactly the server's bytes.
        File manual = new File(Environment.getExternalStorageDirectory(), "manual_aquaclean.pdf");
        assertTrue(Arrays.equals(PDF, Files.readAllBytes(manual.toPath())));
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The PDF is shared through a content URI from the app's own provider authority, with read
        // permission granted so the viewer can open it.
        assertEquals("com.philips.cl.di.saecoavanti.provider", view.getData().getAuthority());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Now the manual is on the device it opens at once; with no PDF reader the app offers the store.
        tap(R.id.fl_manual);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        // With the file already saved, no new download service is started.
        assertNull(shadowOf(app).getNextStartedService());
        // Without any PDF viewer the app shows its warning dialog, and OK opens a market link in
        // place of the chooser.
        shadowOf(app.getPackageManager()).removeActivity(reader);
        tap(R.id.fl_manual);
        assertEquals(app.getString(R.string.PdfWarningMessage),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(Uri.parse("market://details?id=com.adobe.reader"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void videoGuidePlaysChapterByChapterAndSwitchesToImages() throws Exception {
        openDescalingOnTablet();
        XYoutubePlayer page = openVideo();
        // The player page is loaded as data with a base URL, and it carries the script function
        // the app later calls.
        assertEquals("https://www.youtube.com", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("function initializeVideo(id)"));
        ListView chapters = screen().getView().findViewById(R.id.lv_steps_container);
        // Four chapters are listed for this video; the second row holds step 1's title.
        assertEquals(4, chapters.getAdapter().getCount());
        assertEquals("Fill the tank", ((TextView) chapters.getChildAt(1).findViewById(R.id.tv_step)).getText().toString());

        // The page reports that it is ready, and the app answers by loading initializeVideo with
        // the video id.
        page.onIntialized();
        watch();
        assertTrue(asked.contains("javascript:initializeVideo('demo_descaling_95')"));
        assertEquals("Play step 1", text(R.id.tv_first_step_title));
        tapWatching(R.id.ll_first_step_info);
        // Step 1 starts at 12 s, so playing it seeks there and shows that step's description.
        assertTrue(asked.contains("javascript:seekTo(12)"));
        assertEquals("Pour the descaler into the water tank and fill with water.", text(R.id.tv_discription));

        // At the next chapter's start the app pauses the video and offers to replay this one or play the next.
        play(page, 13, 40);
        assertTrue(asked.contains("javascript:pause()"));
        // The page confirms the pause, and only then does the app show the replay and next panel.
        page.onPaused();
        watch();
        assertEquals(View.VISIBLE, screen().getView().findViewById(R.id.ll_second_step_info).getVisibility());
        assertEquals("Replay step 1", text(R.id.tv_step_title_replay));
        assertEquals("Play step 2", text(R.id.tv_step_title_next));
        // Cleared so the following check sees only what the replay tap loads.
        asked.clear();
        tapWatching(R.id.ll_replay_layout);
        assertTrue(asked.contains("javascript:seekTo(12)"));
        play(page, 13, 40);
        page.onPaused();
        asked.clear();
        tapWatching(R.id.ll_next_layout);
        // Next plays step 2 from its start at 40 s and switches the description.
        assertTrue(asked.contains("javascript:seekTo(40)"));
        assertEquals("Place the container and start descaling.", text(R.id.tv_discription));

        // From the video, the images button opens the image guide for the same topic.
        tap(R.id.btn_images);
        assertTrue(screen() instanceof HelpImageGuideFragment);
        assertEquals("Descaling", ((HelpImageGuideFragment) screen()).getStepInfo().getTitle());
    }

    @Test
    @Config(qualifiers = TABLET)
    public void playerPlayButtonPlaysTheStepEachPanelOffersAndAPassedStepStartPauses() throws Exception {
        openDescalingOnTablet();
        XYoutubePlayer page = openVideo();
        page.onIntialized();
        watch();
        tapWatching(R.id.btn_play);
        // With nothing played yet, the play button starts step 1.
        assertTrue(asked.contains("javascript:seekTo(12)"));
        assertEquals("Pour the descaler into the water tank and fill with water.", text(R.id.tv_discription));
        // The progress the page reports jumps from 39 s past step 2's start at 40 s.
        play(page, 13, 39);
        asked.clear();
        // A report past the step's start, and not only exactly at it, still makes the app pause.
        page.currentProgress(41);
        watch();
        assertTrue(asked.contains("javascript:pause()"));
        page.onPaused();
        watch();
        assertEquals("Play step 2", text(R.id.tv_step_title_next));
        // After the pause, the play button plays the step that the panel offers, step 2.
        tapWatching(R.id.btn_play);
        assertTrue(asked.contains("javascript:seekTo(40)"));
        assertEquals("Place the container and start descaling.", text(R.id.tv_discription));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void offlineTheStepsShowTheOfflineStateAndOpenTheImageGuide() throws Exception {
        openDescalingOnTablet();
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.iv_hm_details_play).getVisibility());
        // Online, the first step row shows the play icon and its video time.
        assertEquals("01:35", ((TextView) row(0).findViewById(R.id.tv_hm_details_list_item_time)).getText().toString());
        network(false);
        // Offline, the overlay replaces the play icon, and tapping the row opens the image guide
        // instead of the video.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.fl_off_line_overlay).getVisibility());
        assertEquals(View.GONE, row(0).findViewById(R.id.iv_hm_details_play).getVisibility());
        row(0).performClick();
        idle();
        assertTrue(screen() instanceof HelpImageGuideFragment);
        back();
        network(true);
        // Back online, the overlay is gone again after the connectivity broadcast.
        assertEquals(View.GONE, row(0).findViewById(R.id.fl_off_line_overlay).getVisibility());

        // The page cannot reach the video service: the player shows the offline message.
        XYoutubePlayer page = openVideo();
        page.onError(-1);
        watch();
        // After the page reports an error, the app reloads it with the localized offline message.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(app.getString(R.string.ScreenHelpAndManualYouTubeOfflineError)));
    }

    @Test
    @Config(qualifiers = TABLET)
    public void backReleasesTheVideoAndPopsTheChildScreens() throws Exception {
        openDescalingOnTablet();
        XYoutubePlayer page = openVideo();
        page.onIntialized();
        play(page, 0, 1);
        back();
        // The player let go of its page, destroyed it and stopped asking it for the position.
        assertNull(activity.findViewById(R.id.wv_youtube));
        assertTrue(shadowOf(web).wasDestroyCalled());
        // Reads the player's private fields by reflection, and passes only if no progressTicker is
        // still queued on progressHandler.
        assertFalse(ReflectionHelpers.<Handler>getField(page, "progressHandler").hasCallbacks(ReflectionHelpers.getField(page, "progressTicker")));
        assertTrue(screen() instanceof HelpAndManualDetailsFragment);
        back();
        assertTrue(screen() instanceof HelpOverviewFragment);
        back();
        // The third back leaves Help & Manual, and the main container holds the home screen again.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fl_mainFragmentContainer) instanceof HomeHostFragment);
    }
}
