/*
 * When a device-removed occurrence arrives and setup is no longer incomplete, this clears the
 * session's connected flag and disconnects the machine.
 */
package com.philips.cl.di.saecoavanti.setup.behavior;

import com.philips.cl.di.saecoavanti.behavior.BehaviorSupport;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.util.AppLog;

public class DeviceRemovedBehavior extends BehaviorSupport {

	public DeviceRemovedBehavior(BrewingSessionState brewingSession) {
		super(brewingSession);
	}

	@Override
	public void performOccurrence(String occurrence) {
		AppLog.info("Behavior", "DeviceRemovedBehavior ->performOccurrence ");

		// The flag is cleared before disconnect is called, so the session already reads as
		// disconnected during that call.
		session.setDeviceConnected(false);
		session.getMachineState().disconnect();

	}

	/**
	 * The literal is the receiver, so a null occurrence returns false instead of throwing;
	 * matching here is case-sensitive.
	 */
	@Override
	public boolean handles(String occurrence) {
		// Bluetooth disconnection can be notified here
		if ("occ_btle_device_removed".equals(occurrence)) {

			if (!session.getSetupState().isSetupIncomplete())
				return true;

		}
		return false;
	}

}
