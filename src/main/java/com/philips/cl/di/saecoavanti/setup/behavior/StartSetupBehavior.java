/*
 * Starts machine setup on the start-setup occurrence, which ScanFinishedBehavior dispatches, then
 * logs the known device name.
 */
package com.philips.cl.di.saecoavanti.setup.behavior;

import com.philips.cl.di.saecoavanti.behavior.BehaviorSupport;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.util.AppLog;

public class StartSetupBehavior extends BehaviorSupport {

	public StartSetupBehavior(BrewingSessionState brewingSession) {
		super(brewingSession);
	}

	@Override
	public void performOccurrence(String occurrence) {
		AppLog.info("Behavior", "StartSetupBehavior ->performOccurrence ");
		
		session.getMachineState().startSetup();

		// The name is read after startSetup returns, so the log shows its value once that call has
		// run.
		AppLog.info("Behavior", "Known Device = " + session.getSetupState().getKnownDeviceName());
	}

	@Override
	public boolean handles(String occurrence) {
		// Exact, case-sensitive match; a null occurrence throws.
		if (occurrence.equals("OCC_START_SETUP"))
			return true;
		else
			return false;
	}

}
