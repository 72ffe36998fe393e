/*
 * Records a device removal during incomplete setup by clearing the session's connected flag,
 * without calling disconnect on the machine state.
 */
package com.philips.cl.di.saecoavanti.setup.behavior;

import com.philips.cl.di.saecoavanti.behavior.BehaviorSupport;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.util.AppLog;

public class DeviceRemovedDuringSetupBehavior extends BehaviorSupport {


	public DeviceRemovedDuringSetupBehavior(BrewingSessionState brewingSession) {
		super(brewingSession);
	}

	@Override
	public void performOccurrence(String occurrence) {
		AppLog.info("Behavior", "DeviceRemovedDuringSetupBehavior ->performOccurrence ");
		
		// Only the flag changes here; the setup step and the known device name stay as they are.
		session.setDeviceConnected(false);

	}

	/**
	 * equalsIgnoreCase lets any casing of the removal string match, while DeviceRemovedBehavior
	 * needs the exact lowercase form.
	 */
	@Override
	public boolean handles(String occurrence) {
		// Only while setup is incomplete; after it, DeviceRemovedBehavior takes the removal.
		return occurrence.equalsIgnoreCase("occ_btle_device_removed")
				&& session.getSetupState().isSetupIncomplete();
	}

}
