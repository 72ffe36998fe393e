package com.philips.cl.di.saecoavanti.behavior;

import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.util.AppLog;

import java.util.List;
import java.util.Timer;

/**
 * Superclass for tasks. A task passes each occurrence to the first of its behaviors that handles it.
 *
 */
public class OccurrenceTask extends OccurrenceListener {
	// reference to session state
	protected BrewingSessionState session;
	// Behavior list
	protected List<BehaviorSupport> behaviors;
	// Timer
	private Timer timer;

	/**
	 * Constructor
	 * 
	 * @param session
	 * @param behaviorList
	 */
	public OccurrenceTask(BrewingSessionState session, List<BehaviorSupport> behaviorList) {
		this.session = session;
		this.behaviors = behaviorList;
	}

	/**
	 * The occurrence is passed to the first behavior which handles it
	 * 
	 * @param occurrence
	 */
	public void handleOccurrence(String occurrence) {
		if (occurrence == null) {
			return;
		}

		// Only the first matching behavior runs, so list order decides priority when two behaviors
		// handle the same name.
		BehaviorSupport behavior = findBehavior(occurrence, session);
		if (behavior != null) {
			AppLog.log("SaecoTask", String.format("Occurrence: %s. Behavior: %s", occurrence, behavior.getClass()));
			behavior.performOccurrence(occurrence);
		}
	}

	public void stop(String reason) {
		AppLog.log("SaecoTask", "Stopping task cause ->" + reason);
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * This function checks whether the given occurrence is handled at least by one behavior
	 * 	
	 * @param name
	 * @return true if some behavior handles it
	 */
	public boolean canHandle(String name) {
		BehaviorSupport behavior = findBehavior(name, session);
		return (behavior != null);
	}

	/**
	 * Returns the first behavior of the behaviorList that can handle the given occurrence,
	 * or null when both arguments are null
	 * 
	 * @param occurrence
	 * @param session
	 * @return the behavior, or null
	 */
	public BehaviorSupport findBehavior(String occurrence, BrewingSessionState session) {
		// Lookup goes on when either argument is non-null, so a null occurrence can still reach
		// each behavior's handles.
		if (session == null && occurrence == null)
			return null;

		// A missing or empty behavior list means no occurrence is handled.
		if (behaviors == null)
			return null;

		if (behaviors.size() == 0)
			return null;

		for (BehaviorSupport behavior : behaviors)
			if (behavior.handles(occurrence)) {
				return behavior;
			}
		return null;
	}

}
