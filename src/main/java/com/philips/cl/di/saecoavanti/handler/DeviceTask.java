package com.philips.cl.di.saecoavanti.handler;

import com.philips.cl.di.saecoavanti.behavior.BehaviorSupport;
import com.philips.cl.di.saecoavanti.behavior.OccurrenceTask;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;

import java.util.List;

public class DeviceTask extends OccurrenceTask {

	/**
	 * Constructor
	 * @param session
	 * @param behaviors
	 */
	public DeviceTask(BrewingSessionState session, List<BehaviorSupport> behaviors) {
		super(session, behaviors);
	}

	/**
	 * This function is called when an occurrence is dispatched
	 * @param name
	 */
	@Override
	public void handleOccurrence(String name) {
		if (name == null)
			return;
		super.handleOccurrence(name);
	}

	/**
	 * Probe objects to handle occurrence names within this process.
	 */
	@Override
	public boolean canHandle(String name) {
		// This name is accepted without asking the behaviors. handleOccurrence still runs only a
		// behavior whose handles matches it.
		if ("occ_btle_device_set".equals(name))
			return true;

		return super.canHandle(name);
	}

}
