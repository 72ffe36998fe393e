package com.philips.cl.di.saecoavanti.setup.behavior;

import com.philips.cl.di.saecoavanti.behavior.BehaviorSupport;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.appstate.SetupStepState.SetupStep;
import com.philips.cl.di.saecoavanti.util.AppLog;

public class DeviceSwitchedBehavior extends BehaviorSupport {

	public DeviceSwitchedBehavior(BrewingSessionState brewingSession) {
		super(brewingSession);
	}

	@Override
	public void performOccurrence(String occurrence) {
		
        AppLog.info("Behavior", "DeviceSwitchedBehavior ->performOccurrence ");
		
        /*
         * If Occurrence is coming after SetupStepShowPIN state, we send showPIN command to the newly
         * connected (switched) device. Otherwise, we send another request for the device.
         */
       	if(session.getSetupState().getSetupStep() == SetupStep.SetupStepShowPIN){
       		
       		session.getMachineState().showPinCode();
       	}else{
       		
       		// Any step other than SetupStepShowPIN, including null, connects to the device again
       		// instead of showing the pin.
       		session.getMachineState().connect(session.getMachineState().getDeviceId());
       		AppLog.info("BluetoothSetup", "DeviceSwitchedBehavior==performOccurrence() make another request for device.");
       	}
    
	}

	@Override
	public boolean handles(String occurrence) {
		// This is the same occurrence that DeviceSetBehaviorChain accepts, matched with exact case
		// only.
		if (occurrence.equals("occ_btle_device_set"))
			{				
				return true;
				
			}
		
		return false;
	}

}
