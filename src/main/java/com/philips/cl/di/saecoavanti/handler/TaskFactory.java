/*
 * Assembles behavior lists for a BrewingSessionState and wraps them in a DeviceTask or a
 * DeviceSetBehaviorChain. Each call builds fresh behavior instances and a new ArrayList, so tasks
 * made by separate calls share only the session object. For a DeviceTask,
 * OccurrenceTask.findBehavior walks the list in insertion order and the first behavior whose
 * handles returns true performs the occurrence, so the add order decides which behavior wins a
 * name claimed by more than one.
 */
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

	public static DeviceTask createTask(BrewingSessionState session) {

		TimerBehavior timerBehavior = new TimerBehavior(session);
		IdleBehavior idleBehavior = new IdleBehavior(session);
		DeviceRemovedBehavior removeBehavior = new DeviceRemovedBehavior(session);

		List<BehaviorSupport> behaviors = new ArrayList<BehaviorSupport>();
		// TimerBehavior claims only OCC_TASK_TIMER, and being first, it gets that tick ahead of
		// any later behavior that might also claim it.
		behaviors.add(timerBehavior);
		// IdleBehavior.handles always returns false, so findBehavior passes over it and its place
		// in the list does not change dispatch.
		behaviors.add(idleBehavior);
		behaviors.add(removeBehavior);
	
		// DeviceTask.canHandle also answers true for occ_btle_device_set before consulting this
		// list.
		return new DeviceTask(session, behaviors);
	}

	public static DeviceSetBehaviorChain createSetupChain(BrewingSessionState session) {
		SendPinBehavior sendPinBehavior = new SendPinBehavior(session);
		StartSetupBehavior startSetupBehavior = new StartSetupBehavior(session);
		ScanFinishedBehavior scanFinishedBehavior = new ScanFinishedBehavior(session);
		CheckPinBehavior checkPinBehavior = new CheckPinBehavior(session);
		DeviceSwitchedBehavior deviceSwitchedBehavior = new DeviceSwitchedBehavior(session);
		CorrectPincodeStatusBehavior correctPincodeBehavior = new CorrectPincodeStatusBehavior(session);
		IncorrectPinBehavior incorrectPinBehavior = new IncorrectPinBehavior(session);
		DeviceRemovedDuringSetupBehavior deviceRemovedDuringSetupBehavior = new DeviceRemovedDuringSetupBehavior(session);
		DeviceResponseTimeoutBehavior deviceResponseTimeoutBehavior = new DeviceResponseTimeoutBehavior(session);
		CancelSetupBehavior cancelSetupBehavior = new CancelSetupBehavior(session);

		// The chain receives the setup behaviors in exactly this add order, since ArrayList keeps
		// insertion order.
		List<BehaviorSupport> behaviors = new ArrayList<BehaviorSupport>();
		behaviors.add(sendPinBehavior);
		behaviors.add(startSetupBehavior);
		behaviors.add(scanFinishedBehavior);
		behaviors.add(checkPinBehavior);
		behaviors.add(deviceSwitchedBehavior);
		behaviors.add(correctPincodeBehavior);
		behaviors.add(incorrectPinBehavior);
		behaviors.add(deviceRemovedDuringSetupBehavior);
		behaviors.add(deviceResponseTimeoutBehavior);
		behaviors.add(cancelSetupBehavior);

		return new DeviceSetBehaviorChain(session, behaviors);

	}
}
