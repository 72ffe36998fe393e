/*
 * Reads the help-manual content bundled in the app's assets into in-memory maps. Guide-list JSON
 * files in one folder are parsed with Gson into a map from guide-list key to Guidelist. That map
 * then drives step-info parsing: each guide with a json name selects one step-info file, giving a
 * map from guide-list key to its HMStepInfo list. Both loaders run these two passes in that order
 * but store the results in different singletons. The other static helpers format times and
 * progress text and pick the scene that applies to a step.
 */
package com.philips.cl.di.saecoavanti.util;

import android.content.Context;

import com.google.gson.Gson;
import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.appstate.HelpManualManager;
import com.philips.cl.di.saecoavanti.appstate.HelpStepCache;
import com.philips.cl.di.saecoavanti.parser.dataobjects.helpandmanual.Guide;
import com.philips.cl.di.saecoavanti.parser.dataobjects.helpandmanual.Guidelist;
import com.philips.cl.di.saecoavanti.parser.dataobjects.helpandmanual.HMGuide;
import com.philips.cl.di.saecoavanti.parser.dataobjects.helpandmanual.HMStepInfo;
import com.philips.cl.di.saecoavanti.parser.dataobjects.helpandmanual.Scene;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class HelpManualLoader {
    public static void loadHelpManuals(Context context) {
        long startTime = System.currentTimeMillis();
        HelpManualManager helpManualManager = HelpManualManager.getInstance();

        String helpManualRootPath = context.getString(R.string.hm_root_path);
        String guidiancePath = context.getString(R.string.hm_guide_path);
        String stepInfoPath = context.getString(R.string.hm_step_info_path);

        try {
            HashMap<String, Guidelist> guideListMap = parseGuideLists(context,
                    helpManualRootPath, guidiancePath);
            helpManualManager.setGuidelistMap(guideListMap);

            // Must follow the guide-list pass, because the step-info keys and file names come from
            // those guide lists.
            HashMap<String, ArrayList<HMStepInfo>> stepInfoMap = parseStepInfo(context,
                    helpManualRootPath, stepInfoPath, guideListMap);
            helpManualManager.setStepsByType(stepInfoMap);

            // Reached only when the asset listing did not throw; otherwise the manager is never
            // marked initialized and its maps stay unset.
            helpManualManager.markInitialized();
            long endTime = System.currentTimeMillis();
            AppLog.info("HelpManual", "Successfully parsed HelpManual JSONs in " + (endTime - startTime)+"ms");
        } catch (IOException exception) {
            AppLog.error("HelpManual", "IOException " + exception.getMessage());
        }
    }

    /**
     * Runs the same two passes as loadHelpManuals, but with fixed English asset paths and
     * HelpStepCache as the target, and it marks nothing initialized.
     */
    public static void loadHelpManualsEn(Context context) {
        long startTime = System.currentTimeMillis();
        HelpStepCache helpStepCache = HelpStepCache.getInstance();

        String helpManualRootPath = "help_manual/en/";
        String guidiancePath = "guidiance";
        String stepInfoPath = "step_info";

        try {
            HashMap<String, Guidelist> guideListMap = parseGuideLists(context,
                    helpManualRootPath, guidiancePath);
            helpStepCache.setGuidelistMap(guideListMap);

            HashMap<String, ArrayList<HMStepInfo>> stepInfoMap = parseStepInfo(context,
                    helpManualRootPath, stepInfoPath, guideListMap);
            helpStepCache.setStepsByType(stepInfoMap);
            long endTime = System.currentTimeMillis();
            AppLog.info("HelpManual", "Successfully parsed HelpManual JSONs in " + (endTime - startTime)+"ms");
        } catch (IOException exception) {
            AppLog.error("HelpManual", "IOException " + exception.getMessage());
        }
    }

    /**
     * Collects, in guide order, one parsed step-info object per guide that has a json name, keyed
     * by the Guidelist's own getKey(). Example: root help_manual/en/, folder step_info and json
     * name x give help_manual/en/step_info/x.json.
     */
    public static HashMap<String, ArrayList<HMStepInfo>> parseStepInfo(Context context, String helpmanualPath, String stepinfoPath, HashMap<String, Guidelist> guideListMap) {
        Set<String> grpKeys = guideListMap.keySet();
        HashMap<String, ArrayList<HMStepInfo>> stepInfoListMap = new HashMap<String, ArrayList<HMStepInfo>>();
        for (String hmKey : grpKeys) {
            Guidelist hmGuidList = guideListMap.get(hmKey);
            List<Guide> guideList = hmGuidList.getGuides();
            ArrayList<HMStepInfo> stepInfoList = new ArrayList<>();
            for (Guide guide : guideList) {
                // Guides without a json name add no step; a list can end up empty but is still
                // stored under its key.
                if(guide.getJson() != null) {
                    String stepInfoFilePath = helpmanualPath + stepinfoPath + "/" + guide.getJson() + ".json";
                    String stepInfoStr = readAssetText(stepInfoFilePath, context);
                    HMStepInfo stepInfo = new Gson().fromJson(stepInfoStr, HMStepInfo.class);
                    stepInfoList.add(stepInfo);
                }
            }
            stepInfoListMap.put(hmGuidList.getKey(),stepInfoList);
        }
        return stepInfoListMap;
    }

    /**
     * Parses every file listed under hmRoot+grpFolderPath as an HMGuide and merges all their guide
     * lists by key, so a later duplicate key replaces an earlier one. The IOException can come
     * only from the asset listing.
     */
    public static HashMap<String, Guidelist> parseGuideLists(Context context, String hmRoot, String grpFolderPath) throws IOException {
        String[] grpListFileNames = context.getAssets().list(hmRoot+grpFolderPath);
        HashMap<String, Guidelist> guideListMap = new HashMap<String, Guidelist>();
        for (int i = 0; i < grpListFileNames.length; i++) {
            String grpFilePath = hmRoot + grpFolderPath + "/" + grpListFileNames[i];
            String guidelist_json = readAssetText(grpFilePath, context);
            // One unreadable file discards everything gathered so far, so the step-info pass then
            // yields an empty map too.
            if(guidelist_json == null) {
                return new HashMap<>();
            }
            Gson gson = new Gson();
            HMGuide hmgroup = gson.fromJson(guidelist_json, HMGuide.class);
            List<Guidelist> arrGuideList = hmgroup.getGuidelist();
            for (Guidelist guideList : arrGuideList) {
                guideListMap.put(guideList.getKey(), guideList);
            }
        }
        return guideListMap;
    }

    /**
     * Returns the whole asset as UTF-8 text, or null for a null path or a read error. readLine
     * strips line endings and each line gets '\n' back, so CRLF becomes LF and the text always
     * ends in a newline; an empty file gives "".
     */
    public static String readAssetText(String filePath, Context context) {
        if (filePath == null) {
            return null;
        }

        InputStreamReader is = null;
        BufferedReader br = null;
        String fileResponse = null;
        try {
            is = new InputStreamReader(context.getResources().getAssets().open(filePath), "UTF-8");
            br = new BufferedReader(is);
            StringBuilder sb = new StringBuilder();
            String str;
            while ((str = br.readLine()) != null) {
                sb.append(str).append('\n');
            }
            fileResponse = sb.toString();
        } catch (IOException e) {
            AppLog.debug("HelpManual",
                    "unable to generate string from the specified assets folder path "+e.getMessage());
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    AppLog.error("HelpManual", "IOException " + e.getMessage());
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    AppLog.error("HelpManual", "IOException " + e.getMessage());
                }
            }
        }
        return fileResponse;
    }

    /**
     * Truncates to whole seconds and drops any hours. Example: 125.7 becomes 125, minutes 2-0=2,
     * seconds 125-120=5, giving 02:05. 3725 also gives 02:05, because the 60 minutes of the hour
     * are subtracted.
     */
    public static String formatTime(float timeInSeconds) {
        int currentTime = (int)timeInSeconds;
        long minutes = TimeUnit.SECONDS.toMinutes(currentTime) - (TimeUnit.SECONDS.toHours(currentTime) * 60);
        long seconds = TimeUnit.SECONDS.toSeconds(currentTime) - (TimeUnit.SECONDS.toMinutes(currentTime) *60);
        return padTwoDigits(minutes) + ":" + padTwoDigits(seconds);
    }

    public static String padTwoDigits(long dig) {
        String zero = "0", result;
        if(dig > 9) {
            zero = "";

        }
        result = "" + zero +dig;
        return result;
    }

    public static String formatProgressHtml(String now, String total) {
        return "<font color=#FFFFFF>" + now + "</font> <font color=#E5E4E2> / " + total + "</font>";
    }

    /**
     * Scans from the last scene backwards and returns the first index whose numeric step is at or
     * below stepIndex, which is the latest scene begun by that step. Scenes without a step are
     * skipped. It returns -1 for a null list or when no scene qualifies. Example: steps 0, 3, 7
     * with stepIndex 5 return index 1.
     */
    public static int findSceneIndex(int stepIndex, List<Scene> currentSceneGrp) {
        if (currentSceneGrp == null) {
            return -1;
        }

        for (int i = currentSceneGrp.size() - 1; i >= 0; i--) {
            Scene scene = currentSceneGrp.get(i);
            int sceneStep = -1;
            if (scene.getStep() != null) {
                // A step string that is not a whole number makes parseInt throw
                // NumberFormatException out of this method.
                sceneStep = Integer.parseInt(scene.getStep());
            }

            if (sceneStep == stepIndex) {
                return i;
            }

            if (sceneStep != -1 && sceneStep < stepIndex) {
                return i;
            }
        }

        return -1;
    }

    public static String formatWithInt(String format, int value) {
        return String.format(format, value);
    }
}
