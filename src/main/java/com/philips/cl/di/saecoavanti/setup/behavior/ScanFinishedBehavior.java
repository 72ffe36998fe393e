package com.philips.cl.di.saecoavanti.setup.behavior;

import com.philips.cl.di.saecoavanti.behavior.BehaviorSupport;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.appstate.SetupStepState.SetupStep;
import com.philips.cl.di.saecoavanti.util.AppLog;

import java.util.List;

public class ScanFinishedBehavior extends BehaviorSupport {

	public ScanFinishedBehavior(BrewingSessionState brewingSession) {
		super(brewingSession);
	}

	@Override
	public void performOccurrence(String occurrence) {

		AppLog.info("Behavior", "ScanFinishedBehavior ->performOccurrence ");

		String deviceName = session.getSetupState().getSelectedDevice();
		List<String> deviceNames = session.getSetupState().getDevicesScanned();
		AppLog.info("Behavior", "### deviceNames "+deviceNames+" deviceName "+deviceName);
		// A null scan list and an empty one are treated alike and go to the no-device branch.
		if (deviceNames != null && deviceNames.size() > 0) {
			AppLog.info("Behavior", "SetupStepDiscoveryFinished :: isSetupDone "
							+ session.getSetupState().isPinSetupDone() + "isFromWantsToConnect "
							+ session.getSetupState().isFromWantsToConnect() + " deviceName " + deviceName);

			/*
			 * Want to try now = isFromWantsToConnect is set to True Scenario.
			 * Select the first item in the scanned device list and start the
			 * pin
			 * matching mechanism
			 */
			if (session.getSetupState().isFromWantsToConnect()) {
				// Returning early keeps the remembered-device checks below from running.
				session.getMachineState().connect(0);
				return;
			}

			/*
			 * Scenario when setup Complete and pair the device with the
			 * available known device.
			 */
			if (session.getSetupState().isPinSetupDone()) {
				/*
				 * Case where setup is completed previously.
				 */
				if (deviceNames.contains(deviceName)) {
					AppLog.debug("Behavior", "Inside the isSetupDone True and isFromWantsToConnected is False ==> OCC_CHECK_PIN");
					// After contains() the index is never -1. For example, the list [A, B] with
					// remembered device B gives index 1.
					int mIndex = deviceNames.indexOf(deviceName);
					if (mIndex != -1) {
						session.getMachineState().setDeviceId(mIndex);
						AppLog.warning("Behavior", "device index " + mIndex);
						session.getMachineState().connect(mIndex);
					}
				} else// changing of the device/Device not around will be handled now
				if (deviceName != null) {
					AppLog.debug("Behavior", "Known Device Name =====  " + deviceNames.indexOf(deviceName));
					// The remembered device was not scanned, so setup restarts from the beginning
					// instead of picking another scanned device.
					dispatch("OCC_START_SETUP");
				} else {
					/*
					 * Scenario when deviceName is null and setupDone is true we start again the flow so
					 * start setup will start again the flow.
					 */
					AppLog.info("Behavior", "ScanFinishedBehavior ## "
									+ "setupDone , deviceName=null+ So start setup");
					dispatch("OCC_START_SETUP");
				}

			} else {

				/*
				 * Connect to CA is called here
				 */
				AppLog.info("Behavior", "ScanFinishedBehavior ## connectToCA , setop Not done");
				// Without a finished pin setup the first scanned device is used, as in the wants-to-connect
				// case.
				session.getMachineState().connect(0);

			}

		} else {
			AppLog.info("Behavior",
					"ScanFinishedBehavior ## isFromWantsToConnect = "+session.getSetupState()
							.isFromWantsToConnect());
			/*
			 * Case when no device is scanned.
			 */
			if (session.getSetupState().isPinSetupDone() && !session.getSetupState().isFromWantsToConnect()) {
				AppLog.info("Behavior", "ScanFinishedBehavior ## setupDone , deviceName=null+ So start setup");
				dispatch("OCC_START_SETUP");
			} else {
				AppLog.info("Behavior", "ScanFinishedBehavior ## "
								+ "SetupNotConnectedDueToDeviceNotAvailable");

				session.getSetupState().setSetupStep(
						SetupStep.SetupNotConnectedDueToDeviceNotAvailable);
			}
		}
	}

	@Override
	public boolean handles(String occurrence) {
		if (occurrence.equals("occ_btle_setup_discovery_finished"))
			return true;
		else
			return false;
	}

}
