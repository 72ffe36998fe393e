/*
 * Moves setup to SetupNotConnectedDueToDeviceIsBusy when the device response times out while setup
 * is incomplete.
 */
package com.philips.cl.di.saecoavanti.setup.behavior;

import com.philips.cl.di.saecoavanti.behavior.BehaviorSupport;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.appstate.SetupStepState.SetupStep;
import com.philips.cl.di.saecoavanti.util.AppLog;

public class DeviceResponseTimeoutBehavior extends BehaviorSupport {

	public DeviceResponseTimeoutBehavior(BrewingSessionState brewingSession) {
		super(brewingSession);
	}

	@Override
	public void performOccurrence(String occurrence) {
		AppLog.info("Behavior", "DeviceResponseTimeoutBehavior ->performOccurrence ");
		
		// The step changes only for the exact timeout string.
		if(occurrence.equals("occ_btle_device_response_timeout"))
        	session.getSetupState().setSetupStep(SetupStep.SetupNotConnectedDueToDeviceIsBusy);
	}

	@Override
	public boolean handles(String occurrence) {
		
		// The setup check runs first and short-circuits, so after setup equals is never reached;
		// while setup is incomplete a null occurrence throws in equals.
		return session.getSetupState().isSetupIncomplete()
				&& occurrence.equals("occ_btle_device_response_timeout");
	}

}
