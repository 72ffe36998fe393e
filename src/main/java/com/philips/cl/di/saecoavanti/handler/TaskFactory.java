package com.philips.cl.di.saecoavanti.handler;

import com.philips.cl.di.saecoavanti.behavior.BehaviorSupport;
import com.philips.cl.di.saecoavanti.behavior.IdleBehavior;
import com.philips.cl.di.saecoavanti.setup.behavior.CancelSetupBehavior;
import com.philips.cl.di.saecoavanti.setup.behavior.CheckPinBehavior;
import com.philips.cl.di.saecoavanti.setup.behavior.CorrectPincodeStatusBehavior;
import com.philips.cl.di.saecoavanti.setup.behavior.DeviceRemovedBehavior;
import com.philips.cl.di.saecoavanti.setup.behavior.DeviceRemovedDuringSetupBehavior;
import com.philips.cl.di.saecoavanti.setup.behavior.DeviceResponseTimeoutBehavior;
import com.philips.cl.di.saecoavanti.setup.behavior.DeviceSetBehaviorChain;
import com.philips.cl.di.saecoavanti.setup.behavior.DeviceSwitchedBehavior;
import com.philips.cl.di.saecoavanti.setup.behavior.IncorrectPinBehavior;
import com.philips.cl.di.saecoavanti.setup.behavior.ScanFinishedBehavior;
import com.philips.cl.di.saecoavanti.setup.behavior.SendPinBehavior;
import com.philips.cl.di.saecoavanti.setup.behavior.StartSetupBehavior;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Generates tasks
 *
 */
public class TaskFactory {

	/**
	 * Builds the task used for the running machine. List order sets priority, because the task
	 * runs the first behavior whose handles returns true.
	 */
	public static DeviceTask createTask(BrewingSessionState device) {

		TimerBehavior timerBehavior = new TimerBehavior(device);
		IdleBehavior idleBehavior = new IdleBehavior(device);
		DeviceRemovedBehavior removeBehavior = new DeviceRemovedBehavior(device);

		List<BehaviorSupport> occurrences = new ArrayList<BehaviorSupport>();
		occurrences.add(timerBehavior);
		// IdleBehavior never handles anything, so its place in the list does not change which
		// behavior runs.
		occurrences.add(idleBehavior);
		occurrences.add(removeBehavior);
	
		// The list is handed over without copying, so the task sees any later change made to it.
		return new DeviceTask(device, occurrences);
	}

	/**
	 * Builds the chain used during device setup. Every behavior shares the same session state, and
	 * the list is passed on in the order it is built here.
	 */
	public static DeviceSetBehaviorChain createDeviceTask(BrewingSessionState device) {
		SendPinBehavior sendPinBehavior = new SendPinBehavior(device);
		StartSetupBehavior startSetupBehavior = new StartSetupBehavior(device);
		ScanFinishedBehavior scanFinishedBehavior = new ScanFinishedBehavior(device);
		CheckPinBehavior checkPinBehavior = new CheckPinBehavior(device);
		DeviceSwitchedBehavior deviceSwitchedBehavior = new DeviceSwitchedBehavior(device);
		CorrectPincodeStatusBehavior correctPincodeBehavior = new CorrectPincodeStatusBehavior(device);
		IncorrectPinBehavior incorrectPinBehavior = new IncorrectPinBehavior(device);
		DeviceRemovedDuringSetupBehavior deviceRemovedDuringSetupBehavior = new DeviceRemovedDuringSetupBehavior(device);
		DeviceResponseTimeoutBehavior deviceResponseTimeoutBehavior = new DeviceResponseTimeoutBehavior(device);
		CancelSetupBehavior cancelSetupBehavior = new CancelSetupBehavior(device);

		List<BehaviorSupport> occurrences = new ArrayList<BehaviorSupport>();
		occurrences.add(sendPinBehavior);
		occurrences.add(startSetupBehavior);
		occurrences.add(scanFinishedBehavior);
		occurrences.add(checkPinBehavior);
		occurrences.add(deviceSwitchedBehavior);
		occurrences.add(correctPincodeBehavior);
		occurrences.add(incorrectPinBehavior);
		occurrences.add(deviceRemovedDuringSetupBehavior);
		occurrences.add(deviceResponseTimeoutBehavior);
		occurrences.add(cancelSetupBehavior);

		return new DeviceSetBehaviorChain(device, occurrences);

	}
}
