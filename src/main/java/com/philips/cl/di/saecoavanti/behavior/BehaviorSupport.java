package com.philips.cl.di.saecoavanti.behavior;

import com.philips.cl.di.saecoavanti.dispatch.OccurrenceRegistry;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.util.AppLog;

/**
 * Base for the behaviors held by an OccurrenceTask. By default a behavior handles nothing and only
 * logs, so a subclass must override handles before a task will ever call its performOccurrence.
 */
public abstract class BehaviorSupport {
	// reference to the session state
	protected BrewingSessionState session;

	/**
	 * constructor
	 * 
	 * @param session
	 */
	public BehaviorSupport(BrewingSessionState session) {
		this.session = session;
	}

	/**
	 * Function used to perform actual logic
	 * 
	 * @param occName
	 */
	public void performOccurrence(String occName) {
		AppLog.log("Behavior", "BehaviorSupport :performOccurrence ");
	}

	/**
	 * Function used probe whether the respective behavior is able to handle the occurrence
	 * A behavior results useless if it cannot handle some occurrence.
	 * 
	 * @param occName
	 * @return true if the occurrence is handled
	 */
	public boolean handles(String occName) {
		return false;
	}

	/**
	 * Dispatch an occurrence of an event to the registry
	 * 
	 * @param occName
	 */
	protected void dispatch(String occName) {
		OccurrenceRegistry.getInstance().dispatch(occName);
	}
	
}
