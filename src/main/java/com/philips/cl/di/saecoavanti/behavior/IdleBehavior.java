package com.philips.cl.di.saecoavanti.behavior;

import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;

/**
 * 
 * Behavior that handles no occurrence and does nothing.
 *
 */
public class IdleBehavior extends BehaviorSupport {

	/**
	 * Constructor
	 * @param session
	 */
	public IdleBehavior(BrewingSessionState session) {
		super(session);
	}

	@Override
	public void performOccurrence(String occName) {

	}
	
	/**
	 * Defers to the base, which returns false, so a task never selects this behavior.
	 */
	@Override
	public boolean handles(String name) {
		return super.handles(name);
	}

}
