/*
 * Tracks the Bluetooth pairing flow: the current setup step, the scanned and selected device, the
 * known device name and PIN, and whether PIN setup is done. setSetupStep, setDevicesScanned and
 * setPinSetupDone announce the new value on the shared dispatcher, while the other setters only
 * store. BrewingSessionState reads isPinSetupDone before allowing a brew.
 */
package com.philips.cl.di.saecoavanti.appstate;

import com.philips.cl.di.saecoavanti.dispatch.EventDispatcher;
import com.philips.cl.di.saecoavanti.machine.progress.MachineEvent;

import java.util.List;

public class SetupStepState {

    private boolean pinSetupDone = false;
    private boolean fromWantsToConnect = false;

    private String knownDeviceName, devicePin, selectedDevice;


    private EventDispatcher eventDispatcher;
    private SetupStep currentStep;
    private List<String> devicesScanned;

    public SetupStepState(EventDispatcher eventDispatcher) {
        this.eventDispatcher = eventDispatcher;
    }

    /**
     * Steps of the pairing flow; for isSetupIncomplete only SetupCompleted ends it.
     */
    public enum SetupStep {

        SetupStepNotStarted,
        SetupStepDiscovery,
        SetupStepDiscoveryFinished,
        SetupStepShowPIN,
        SetupStepShowPINFailed,
        SetupStepCheckPIN,
        SetupStepCheckPINFailed,
        SetupStepConnected,
        SetupStepShowPINFailedForSingleDevice,
        SetupNotConnectedDueToDeviceIsBusy,
        SetupNotConnectedDueToDeviceNotAvailable,
        SetupCompleted,
    }

    public boolean pendingSetup;

    public String getSelectedDevice() {
        return selectedDevice;
    }

    /**
     * Sets the flag without notifying PIN_SETUP_DONE listeners, unlike setPinSetupDone.
     */
    public void setPinSetupDoneQuietly(boolean pinSetupDone) {
        this.pinSetupDone = pinSetupDone;
    }

    public void setDevicePin(String devicePin) {
        this.devicePin = devicePin;
    }
    public String getDevicePin() {
        return devicePin;
    }
    public SetupStep getSetupStep() {
        return currentStep;
    }

    public boolean isFromWantsToConnect() {
        return fromWantsToConnect;
    }

    public boolean isPinSetupDone() {
        return pinSetupDone;
    }

    /**
     * Also true before any step is set, while currentStep is still null.
     */
    public boolean isSetupIncomplete() {
        return !SetupStep.SetupCompleted.equals(getSetupStep());
    }

    public void setSelectedDevice(String selectedDevice) {
        this.selectedDevice = selectedDevice;
    }

    public List<String> getDevicesScanned() {
        return devicesScanned;
    }

    public void setKnownDeviceName(String knownDeviceName) {
        this.knownDeviceName = knownDeviceName;
    }
    public String getKnownDeviceName() {
        return knownDeviceName;
    }

    public void setFromWantsToConnect(boolean fromWantsToConnect) {
        this.fromWantsToConnect = fromWantsToConnect;
    }
    /**
     * The flag is stored even with no dispatcher; only the notification is skipped.
     */
    public void setPinSetupDone(boolean pinSetupCompleted) {

        pinSetupDone = pinSetupCompleted;

        if (eventDispatcher == null) return;

        eventDispatcher.notifyListeners(MachineEvent.PIN_SETUP_DONE, Boolean.valueOf(pinSetupCompleted));


    }

    public void setDevicesScanned(List<String> devicesScanned) {
        this.devicesScanned = devicesScanned;
        if (eventDispatcher == null) return;
        eventDispatcher.notifyListeners(MachineEvent.DEVICES_SCANNED, devicesScanned);
    }
    public void setSetupStep(SetupStep step) {
        this.currentStep = step;
        if (eventDispatcher == null) return;
        eventDispatcher.notifyListeners(MachineEvent.SETUP_STEP, currentStep);
    }
}
