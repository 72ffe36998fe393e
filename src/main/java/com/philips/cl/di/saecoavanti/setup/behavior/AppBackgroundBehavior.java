/*
 * Claims the background occurrence only while setup is incomplete, and does nothing when asked to
 * perform it.
 */
package com.philips.cl.di.saecoavanti.setup.behavior;

import com.philips.cl.di.saecoavanti.behavior.BehaviorSupport;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;

public class AppBackgroundBehavior extends BehaviorSupport{
	
	public AppBackgroundBehavior(BrewingSessionState brewingSession) {
		super(brewingSession);
	}

	@Override 
	public boolean handles(String occurrence) {
		// Both checks must hold, so once setup is no longer incomplete the occurrence is not
		// claimed here; a null occurrence throws because equals is called on it.
		return occurrence.equals("OCC_APP_BACKGROUND")
				&& session.getSetupState().isSetupIncomplete();
	}

	@Override
	public void performOccurrence(String occurrence) {		
		
	}
}
