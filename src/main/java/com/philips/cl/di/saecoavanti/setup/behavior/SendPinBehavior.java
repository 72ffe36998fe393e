/*
 * Starts the show-pin stage. It clears pendingSetup, then either asks the machine to show its pin
 * code when any device was scanned, or marks the devices as not available when none was.
 */
package com.philips.cl.di.saecoavanti.setup.behavior;

import com.philips.cl.di.saecoavanti.behavior.BehaviorSupport;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.appstate.SetupStepState.SetupStep;
import com.philips.cl.di.saecoavanti.util.AppLog;

public class SendPinBehavior extends BehaviorSupport {

	public SendPinBehavior(BrewingSessionState brewingSession) {
		super(brewingSession);
	}

	@Override
	public void performOccurrence(String occurrence) {
		AppLog.info("Behavior", "SendPinBehavior ->performOccurrence ");
		// pendingSetup is cleared on both branches, before the scanned list is read.
		session.getSetupState().pendingSetup = false;
		// An empty scanned list skips the pin request and leads to
		// SetupNotConnectedDueToDeviceNotAvailable.
		if (session.getSetupState().getDevicesScanned().size() != 0) {

			/*
			 * Ask the available devices to show the PIN.
			 */
			session.getSetupState().setSetupStep(SetupStep.SetupStepShowPIN);
			// The step is set before showPinCode, so anything reading it during or after the
			// request sees SetupStepShowPIN.
			session.getMachineState().showPinCode();

		} else {

			session.getSetupState().setSetupStep(
					SetupStep.SetupNotConnectedDueToDeviceNotAvailable);
		}

	}

	@Override
	public boolean handles(String occurrence) {
		if (occurrence.equals("OCC_SEND_PIN"))
			return true;
		else
			return false;
	}

}
