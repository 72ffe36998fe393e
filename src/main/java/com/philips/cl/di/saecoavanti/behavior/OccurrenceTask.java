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
	protected BrewingSessionState device;
	// Behavior list
	protected List<BehaviorSupport> behaviors;
	// Timer
	private Timer timer;

	/**
	 * Constructor
	 * 
	 * @param device
	 * @param behaviorList
	 */
	public OccurrenceTask(BrewingSessionState device, List<BehaviorSupport> behaviorList) {
		this.device = device;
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
		BehaviorSupport task = findBehavior(occurrence, device);
		if (task != null) {
			AppLog.log("SaecoTask", String.format("Occurrence: %s. Behavior: %s", occurrence, task.getClass()));
			task.performOccurrence(occurrence);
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
		BehaviorSupport behavior = findBehavior(name, device);
		return (behavior != null);
	}

	/**
	 * Returns the first behavior of the behaviorList that can handle the given occurrence,
	 * or null when both arguments are null
	 * 
	 * @param occurrence
	 * @param device
	 * @return the behavior, or null
	 */
	public BehaviorSupport findBehavior(String occurrence, BrewingSessionState device) {
		// Lookup goes on when either argument is non-null, so a null occurrence can still reach
		// each behavior's handles.
		if (device == null && occurrence == null)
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
