/*
 * Sends the stored device pin through CoffeeUtility when the machine's device id still indexes
 * into the scanned device list, and otherwise marks the pin check as failed.
 */
package com.philips.cl.di.saecoavanti.setup.behavior;

import com.philips.cl.di.saecoavanti.behavior.BehaviorSupport;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.appstate.SetupStepState.SetupStep;
import com.philips.cl.di.saecoavanti.util.AppLog;
import com.philips.cl.di.saecoavanti.util.CoffeeUtility;

public class CheckPinBehavior extends BehaviorSupport {

	public CheckPinBehavior(BrewingSessionState brewingSession) {
		super(brewingSession);
	}

	@Override
	public void performOccurrence(String occurrence) {
		AppLog.info("Behavior", "CheckPinBehavior ->performOccurrence ");

		// The device id works as a position in the scanned list: with 3 devices scanned, ids 0 to
		// 2 send the pin, while id 3 or more sets SetupStepCheckPINFailed.
		if (session.getMachineState().getDeviceId() < session.getSetupState().getDevicesScanned().size()) {

			final String pin = session.getSetupState().getDevicePin();

			AppLog.info("Behavior", "Set pin using preferences" + pin);

			// A null or empty pin sends nothing and leaves the setup step unchanged.
			if (pin != null && !pin.isEmpty())
				CoffeeUtility.sendCodeOverBle(pin);

		} else {
			// If none of the scanned device matches with correct pin then goto
			// connect failed stage

			session.getSetupState().setSetupStep(SetupStep.SetupStepCheckPINFailed);
		}

	}

	@Override
	public boolean handles(String occurrence) {
		// Matching is exact and case-sensitive, and a null occurrence throws.
		if (occurrence.equals("OCC_CHECK_PIN"))
			return true;
		else
			return false;
	}

}
