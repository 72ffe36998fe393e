/*
 * Disconnects the machine when the app goes to the background or setup is cancelled, unless the
 * setup step has reached SetupCompleted. Both occurrences take the same path: check the step, then
 * disconnect and forget the known device name.
 */
package com.philips.cl.di.saecoavanti.setup.behavior;

import com.philips.cl.di.saecoavanti.behavior.BehaviorSupport;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.appstate.SetupStepState.SetupStep;
import com.philips.cl.di.saecoavanti.util.AppLog;

public class CancelSetupBehavior extends BehaviorSupport {

	public CancelSetupBehavior(BrewingSessionState brewingSession) {
		super(brewingSession);
	}

	@Override
	public void performOccurrence(String occurrence) {
		
		AppLog.info("Behavior", "performOccurrence for disconnect ## "+"CancelSetupBehavior");		
		
		// A null step counts as not completed, because equals is called on the constant rather
		// than on the step.
		if (!SetupStep.SetupCompleted.equals(session.getSetupState().getSetupStep())) {
			
			AppLog.info("Behavior", "SetupCompleted NOT COMPLETED so Disconnect");		
			
			// Disconnect only while a known device name is held; clearing it afterwards makes a repeated
			// cancel skip the disconnect.
			if(session.getSetupState().getKnownDeviceName() != null) {
				session.getMachineState().disconnect();
				session.getSetupState().setKnownDeviceName(null);
			}
			
		}else {
			
			AppLog.info("Behavior", "SetupCompleted COMPLETED");
		}

	}

	@Override
	public boolean handles(String occurrence) {
		// The background occurrence is claimed whatever the setup state, so while setup is
		// incomplete AppBackgroundBehavior also matches it.
		return occurrence.equals("OCC_APP_BACKGROUND")
				|| occurrence.equals("OCC_CANCEL_SETUP");
	}



}
