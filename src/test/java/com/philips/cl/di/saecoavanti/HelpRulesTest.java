/*
 * Checks the Help & Manual helpers under Robolectric: time formatting, picking the scene for a
 * machine step, reading guide and step data from the app's assets, step equality, and which PDF
 * manual the download asks for. The manual tests go through the real UI path: the opener shows a
 * dialog, the test clicks OK, and the download request that Robolectric records is read back. The
 * only state shared between tests is the JVM-wide default locale, which manual() changes and
 * tearDown puts back.
 */
package com.philips.cl.di.saecoavanti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.philips.cl.di.saecoavanti.parser.dataobjects.helpandmanual.Guidelist;
import com.philips.cl.di.saecoavanti.parser.dataobjects.helpandmanual.HMStepInfo;
import com.philips.cl.di.saecoavanti.parser.dataobjects.helpandmanual.Scene;
import com.philips.cl.di.saecoavanti.util.CoffeeUtility;
import com.philips.cl.di.saecoavanti.util.HelpManualLoader;
import com.philips.cl.di.saecoavanti.util.PdfManualOpener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The rules Help & Manual rests on: the guide data as the loader reads it, times, scene lookup, the manual's address. */
@RunWith(RobolectricTestRunner.class)
public class HelpRulesTest {

    /**
     * Read when the instance is built, before any test runs, so it holds the locale in force
     * before manual() changes it; JUnit builds a new instance for each test.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void tearDown() {
        // Locale.setDefault is process-wide, so without this a locale set in one manual test would
        // carry into every later test in the same JVM.
        Locale.setDefault(locale);
    }

    @Test
    public void formatTimeGivesMinutesAndSecondsOfTheWholeSeconds() {
        assertEquals("00:00", HelpManualLoader.formatTime(0f));
        // The fraction is cut, not rounded: 9.9 s becomes 9 whole seconds, and 95.8 s becomes 95
        // s, which is 1 min 35 s.
        assertEquals("00:09", HelpManualLoader.formatTime(9.9f));
        assertEquals("01:35", HelpManualLoader.formatTime(95.8f));
        assertEquals("10:00", HelpManualLoader.formatTime(600f));
        // Hours are dropped: 1 h 2 min 5 s shows as 02:05.
        assertEquals("02:05", HelpManualLoader.formatTime(3725.9f));
    }

    @Test
    public void findSceneIndexGivesTheLastSceneStartedAtOrBeforeTheMachineStep() {
        // Gson leaves absent fields at their defaults, so this list is: 0 a preparation scene with
        // no step, 1 starting at step 1, 2 starting at step 3, and 3 with no step at all.
        List<Scene> scenes = new Gson().fromJson("[{\"isPreparationScene\":true},{\"step\":\"1\"},{\"step\":\"3\"},{}]",
                new TypeToken<List<Scene>>() { }.getType());
        // No counted scene starts at or before step 0 (the preparation scene has no step), so the
        // result is -1 and not index 0.
        assertEquals(-1, HelpManualLoader.findSceneIndex(0, scenes));
        assertEquals(1, HelpManualLoader.findSceneIndex(1, scenes));
        // Step 2 falls between the scenes starting at 1 and 3, so the earlier of the two, index 1,
        // is given.
        assertEquals(1, HelpManualLoader.findSceneIndex(2, scenes));
        assertEquals(2, HelpManualLoader.findSceneIndex(3, scenes));
        // Step 9 is past every start; scene 3 has no step and is never chosen, so the result stays
        // at index 2.
        assertEquals(2, HelpManualLoader.findSceneIndex(9, scenes));
        // A null list gives -1 instead of throwing.
        assertEquals(-1, HelpManualLoader.findSceneIndex(1, null));
    }

    @Test
    public void guideDataIsReadPerTopicWithItsStepsInOrder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Reads every guide list in the English asset folder; the list name is used exactly as it
        // is spelled.
        HashMap<String, Guidelist> lists = HelpManualLoader.parseGuideLists(app, "help_manual/en/", "guidiance");
        // Both sides are copied into TreeSets so that HashMap iteration order cannot affect the
        // comparison.
        assertEquals(new TreeSet<>(Arrays.asList("KEY001", "KEY002", "KEY003", "KEY004", "KEY005", "KEY006", "KEY007")), new TreeSet<>(lists.keySet()));
        // The subtitle comes back as the four-letter text, not a Java null, so a null check does
        // not find it missing.
        assertEquals("null", lists.get("KEY002").getSubtitle());
        assertEquals("none", lists.get("KEY005").getRequiredItems());
        // Step data is read for the guide lists just parsed, and the result uses the same keys.
        HashMap<String, ArrayList<HMStepInfo>> steps = HelpManualLoader.parseStepInfo(app, "help_manual/en/", "step_info", lists);
        assertEquals("Clean the brew group", steps.get("KEY001").get(0).getTitle());
        // Steps keep their order in the list, so index 0 and index 1 are the first and second
        // steps of the guide.
        assertEquals("Lubricate the brew group", steps.get("KEY001").get(1).getTitle());
        HMStepInfo descaling = steps.get("KEY003").get(0);
        assertEquals(95.8f, descaling.getVideoDuration(), 0.001f);
        assertEquals("DescalingStatus", descaling.getObserveStatusClass());
        assertTrue(descaling.getScenes().get(0).isIsPreparationScene());
        // Scene timestamps are kept as strings, not numbers.
        assertEquals("12.5", descaling.getScenes().get(1).getTimestamp());
        assertEquals("hm_slide_2", descaling.getScenes().get(1).getSlides().get(1).getFilename());

        // A guide that names no step file is left out.
        HashMap<String, Guidelist> partial = new HashMap<>();
        // The first guide object names no step file, and the second names the descaling file.
        partial.put("KEY003", new Gson().fromJson("{\"key\":\"KEY003\",\"guides\":[{},{\"json\":\"descaling\"}]}", Guidelist.class));
        // Only the guide that names a file adds a step, so the list has one entry and not two.
        assertEquals(1, HelpManualLoader.parseStepInfo(app, "help_manual/en/", "step_info", partial).get("KEY003").size());
    }

    @Test
    public void stepsWithTheSameTextAreFoundInHashedSets() {
        HMStepInfo step = new Gson().fromJson("{\"title\":\"Descaling\",\"text\":\"Descale it.\",\"url\":\"a\"}", HMStepInfo.class);
        HMStepInfo retitled = new Gson().fromJson("{\"title\":\"Descale\",\"text\":\"Descale it.\"}", HMStepInfo.class);
        // Equality and hashing must rest on the text alone. Otherwise a step with another title
        // and no url would not be found in the set.
        assertTrue(new HashSet<>(Arrays.asList(step)).contains(retitled));
    }

    @Test
    public void manualAddressFollowsTheLanguageAndTheFilter() {
        // Each expected value is the last two parts of the download URL, then the local file name;
        // the filter flag picks the file name unless the language forces it.
        assertEquals("hd8977_01/hd8977_01_dfu_eng.pdf manual_aquaclean.pdf", manual(Locale.US, true));
        assertEquals("hd8967_01/hd8967_01_dfu_eng.pdf manual.pdf", manual(Locale.US, false));
        // Canadian French gives another folder than French in France, so the country is part of
        // the choice, not the language alone.
        assertEquals("hd8967_47/hd8967_47_dfu_fra.pdf manual_aquaclean.pdf", manual(Locale.CANADA_FRENCH, true));
        assertEquals("hd8977_01/hd8977_01_dfu_fra.pdf manual_aquaclean.pdf", manual(Locale.FRANCE, true));
        assertEquals("hd8967_01/hd8967_01_dfu_deu.pdf manual.pdf", manual(Locale.GERMANY, false));
        assertEquals("hd8969_09/hd8969_09_dfu_rus.pdf manual_aquaclean.pdf", manual(new Locale("ru", "RU"), true));
        // Italian, Polish and Dutch machines all have the AquaClean filter.
        assertEquals("hd8977_01/hd8977_01_dfu_ita.pdf manual_aquaclean.pdf", manual(Locale.ITALY, false));
        // With the filter flag false, Dutch still gets the filter manual and file name, as the
        // Italian case above does.
        assertEquals("hd8977_01/hd8977_01_dfu_nld.pdf manual_aquaclean.pdf", manual(new Locale("nl", "NL"), false));
        // Korean uses its own folder and a file name with no language suffix.
        assertEquals("160722/160722010z_dfu.pdf manual.pdf", manual(Locale.KOREA, false));
    }

    /** The manual the app downloads once the user agrees: the URL's last two parts and the file name. */
    private String manual(Locale language, boolean aquaClean) {
        // The default must be set before the activity is built, so that the opener sees the new
        // locale.
        Locale.setDefault(language);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The stored "FILTER_CHANGED" flag is what makes the opener pick the filter manual.
        CoffeeUtility.saveBoolean(activity, "FILTER_CHANGED", aquaClean);
        // Opening the manual only shows a confirmation dialog; nothing is requested until the OK
        // button is pressed.
        new PdfManualOpener().openManual(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // Robolectric records the started service intent instead of running it, so the extras can
        // be read here.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Only the last two parts of the URL are compared, so the host and path prefix do not
        // affect these tests.
        String[] url = download.getStringExtra("HELP_MANUAL_PDF_URL").split("/");
        return url[url.length - 2] + "/" + url[url.length - 1] + " " + download.getStringExtra("HELP_MANUAL_PDF_FILE_NAME");
    }
}
