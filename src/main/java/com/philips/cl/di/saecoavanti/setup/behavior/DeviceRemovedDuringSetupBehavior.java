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
		
		// Only clears the flag; no disconnect is sent here.
		AppHolder.setBluetoothConnected(false);

	}

	@Override
	public boolean handles(String occurrence) {
		// The match is case-insensitive and ignores setup state, so it also matches every removal
		// that DeviceRemovedBehavior matches.
		return occurrence.equalsIgnoreCase("occ_btle_device_removed");
	}

}
