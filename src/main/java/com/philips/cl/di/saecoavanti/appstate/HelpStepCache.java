/*
 * Holds one shared map from help type key to its step list, filled by setStepsByType and read by
 * getSteps.
 */
package com.philips.cl.di.saecoavanti.appstate;

import com.philips.cl.di.saecoavanti.parser.dataobjects.helpandmanual.Guidelist;
import com.philips.cl.di.saecoavanti.parser.dataobjects.helpandmanual.HMStepInfo;
import com.philips.cl.di.saecoavanti.parser.dataobjects.helpandmanual.HelpAndManualType;

import java.util.ArrayList;
import java.util.HashMap;

public class HelpStepCache {

    private static HelpStepCache instance;
    private HashMap<String, ArrayList<HMStepInfo>> stepsByType;

    private HelpStepCache() {}

    public static synchronized HelpStepCache getInstance() {
        if (instance == null) {
            instance = new HelpStepCache();
        }
        return instance;
    }

    public void setStepsByType(HashMap<String, ArrayList<HMStepInfo>> stepsByType) {
        this.stepsByType = stepsByType;
    }

    public void setGuidelistMap(HashMap<String, Guidelist> guidelistMap) {
    }

    /**
     * Returns null when the map is unset, the type is null or the type's key has no entry.
     */
    public ArrayList<HMStepInfo> getSteps(HelpAndManualType helpType) {

        if (stepsByType != null && helpType != null) {
            return stepsByType.get(helpType.getKey());
        }
        return null;
    }
}
