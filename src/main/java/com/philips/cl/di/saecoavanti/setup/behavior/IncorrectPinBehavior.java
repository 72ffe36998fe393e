/*
 * Reacts to an incorrect-pin report from the device by setting the setup step to
 * SetupStepCheckPINFailed.
 */
package com.philips.cl.di.saecoavanti.setup.behavior;

import com.philips.cl.di.saecoavanti.behavior.BehaviorSupport;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.appstate.SetupStepState.SetupStep;
import com.philips.cl.di.saecoavanti.util.AppLog;

public class IncorrectPinBehavior extends BehaviorSupport {

	public IncorrectPinBehavior(BrewingSessionState brewingSession) {
		super(brewingSession);
	}

	@Override
	public void performOccurrence(String occurrence) {
		AppLog.warning("Behavior", "IncorrectPinBehavior == performOccurrence() Pin Incorrect ");
		// Only the incorrect-pin occurrence fails the pin check. Response timeouts are left to
		// DeviceResponseTimeoutBehavior.
		if(occurrence.equals("occ_btle_device_incorrect_pin"))
		{
			session.getSetupState().setSetupStep(SetupStep.SetupStepCheckPINFailed);
		}
		else
		{
			// handles claims only the incorrect-pin string, so this branch runs only when
			// performOccurrence is given some other string, which then sets
			// SetupNotConnectedDueToDeviceIsBusy.
			session.getSetupState().setSetupStep(SetupStep.SetupNotConnectedDueToDeviceIsBusy);
		}
		
	}

	@Override
	public boolean handles(String occurrence) {
		// Exact, case-sensitive match; a null occurrence throws because equals is called on it.
		if(occurrence.equals("occ_btle_device_incorrect_pin"))
			return true;
		else
			return false;
	}

}
