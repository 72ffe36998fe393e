/*
 * Never claims any occurrence, because handles always returns false, so its performOccurrence,
 * which only logs, runs only when called directly.
 */
package com.philips.cl.di.saecoavanti.setup.behavior;

import com.philips.cl.di.saecoavanti.behavior.BehaviorSupport;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.util.AppLog;

public class CorrectPincodeStatusBehavior extends BehaviorSupport {

	public CorrectPincodeStatusBehavior(BrewingSessionState brewingSession) {
		super(brewingSession);
	}

	@Override
	public void performOccurrence(String occurrence) {
		AppLog.info("Behavior", "CorrectPincodeStatusBehavior ->performOccurrence ");

	}

	@Override
	public boolean handles(String occurrence) {
		return false;

	}

}
