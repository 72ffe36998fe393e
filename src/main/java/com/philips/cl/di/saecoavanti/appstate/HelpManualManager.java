/*
 * Holds the parsed help and manual content, the help type and title being shown, the last step
 * shown and the last device status, all in one shared instance. setDeviceStatus compares the step
 * number of the previous and new status and, when the step moves forward, dispatches
 * HM_STEP_CHANGED through OccurrenceRegistry. hasStepChanged lets the screen compare the step its
 * steps list reports with currentStep. The initialized flag is set by markInitialized and read
 * under the same lock.
 */
package com.philips.cl.di.saecoavanti.appstate;

import com.philips.cl.di.saecoavanti.machine.CommandInfo;
import com.philips.cl.di.saecoavanti.dispatch.OccurrenceRegistry;
import com.philips.cl.di.saecoavanti.parser.dataobjects.helpandmanual.Guidelist;
import com.philips.cl.di.saecoavanti.parser.dataobjects.helpandmanual.HMStepInfo;
import com.philips.cl.di.saecoavanti.parser.dataobjects.helpandmanual.HelpAndManualType;
import com.philips.cl.di.saecoavanti.util.AppLog;

import java.util.ArrayList;
import java.util.HashMap;

public class HelpManualManager {
    private static HelpManualManager instance;
    private HashMap<String, ArrayList<HMStepInfo>> stepsByType;
    private HashMap<String, Guidelist> guidelistMap;
    private HMStepInfo currentStep;
    private String helpTitle;
    private HelpAndManualType helpType;

    private CommandInfo deviceStatus;
    private boolean initialized = false;
    private HelpManualManager() { }

    /**
     * Gives the status's step number, or -1 when the status or its inner status is null, so a
     * missing status never counts as a forward move.
     */
    int statusCodeOf(CommandInfo status) {
        if (status == null) {
            return -1;
        }
        if (status.getStatus() == null) {
            return -1;
        }
        return status.getStatus().getStep();
    }

    public CommandInfo getDeviceStatus() {
        return deviceStatus;
    }

    public void setHelpType(HelpAndManualType helpType) {
        this.helpType = helpType;
    }

    public HashMap<String, Guidelist> getGuidelistMap() {
        return guidelistMap;
    }

    public HelpAndManualType getHelpType() {
        return helpType;
    }

    public static synchronized HelpManualManager getInstance() {
        if (instance == null) {
            instance = new HelpManualManager();
        }
        return instance;
    }

    /**
     * Only a move to a higher step counts, from a known old step to a positive new one: 2 to 3 is
     * valid, while 3 to 2, 3 to 3 and -1 to 3 are not.
     */
    private boolean isValidTransition(int oldStatusCode, int newStatusCode) {
        return oldStatusCode < newStatusCode && oldStatusCode != -1 && newStatusCode > 0 && oldStatusCode != newStatusCode;
    }


    public synchronized boolean isInitialized() {
        if (!initialized) {
            AppLog.warn("HelpManual",
                    "Help and manual container not yet fully initialized - returning intermediate container");
        }
        return initialized;
    }
    /**
     * Takes the last step in the current help type's list whose observed status class is not
     * "none". Reports true when that step's text differs from currentStep's, or when no step has
     * been shown yet. False when the help type, its steps or such a step is missing.
     */
    public boolean hasStepChanged() {
        boolean result = false;

        if (helpType != null) {

            ArrayList<HMStepInfo> steps = getStepsFor(helpType);
            if (steps != null) {

                // Find the currently reported step
                HMStepInfo reportedStep = null;

                for(HMStepInfo step: steps) {
                    if (!step.getObserveStatusClass().equals("none")) {
                        reportedStep = step;
                    }
                }

                if (reportedStep != null) {

                    // Did we already show the current step?
                    if (currentStep == null || !currentStep.getText().equals(reportedStep.getText())) {

                        result = true;
                    }
                }
            }
        }
        return result;
    }

    public synchronized void markInitialized() {
        this.initialized = true;
    }

    public void setDeviceStatus(CommandInfo deviceStatus) {

        // A null status is stored without dispatching; the next non-null status then compares
        // against -1 and so does not dispatch either.
        if (deviceStatus != null) {

            int oldStatusCode = statusCodeOf(this.deviceStatus);
            int newStatusCode = statusCodeOf(deviceStatus);

            if (isValidTransition(oldStatusCode, newStatusCode)) {

                OccurrenceRegistry.getInstance().dispatch("HM_STEP_CHANGED");
            }
        }
        // Stored after the comparison so the next call compares against this status.
        this.deviceStatus = deviceStatus;
    }

    public String getHelpTitle() {
        return helpTitle;
    }
    public void setGuidelistMap(HashMap<String, Guidelist> guidelistMap) {
        this.guidelistMap = guidelistMap;
    }

    /**
     * Looks up by the type's key; an unset or empty map gives null, and type must not be null.
     */
    public Guidelist getGuidelist(HelpAndManualType type) {
        HashMap<String, Guidelist> map = this.getGuidelistMap();

        if (map != null && map.size() > 0) {
            return map.get(type.getKey());
        }
        return null;
    }
    public HMStepInfo getCurrentStep() {
        return currentStep;
    }

    public void setCurrentStep(HMStepInfo currentStep) {
        this.currentStep = currentStep;
    }

    public void setStepsByType(HashMap<String, ArrayList<HMStepInfo>> stepsByType) {
        this.stepsByType = stepsByType;
    }

    public void setHelpTitle(String helpTitle) {
        this.helpTitle = helpTitle;
    }

    /**
     * Unlike HelpStepCache.getSteps, a null helpType fails here once the map is set.
     */
    public ArrayList<HMStepInfo> getStepsFor(HelpAndManualType helpType) {
        if (stepsByType != null) {
            return stepsByType.get(helpType.getKey());
        }
        return null;
    }
}
