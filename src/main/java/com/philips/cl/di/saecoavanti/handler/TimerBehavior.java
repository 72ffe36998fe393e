package com.philips.cl.di.saecoavanti.handler;

import com.philips.cl.di.saecoavanti.behavior.BehaviorSupport;
import com.philips.cl.di.saecoavanti.machine.MachineController;
import com.philips.cl.di.saecoavanti.machine.data.CommandFrame;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;

/**
 *
 * Handles the timer occurrence: sends the next pending command to the machine,
 * or requests the machine version or status.
 */
public class TimerBehavior extends BehaviorSupport {

	/**
	 * Constructor
	 *
	 * @param session
	 */
	public TimerBehavior(BrewingSessionState session) {
		super(session);
	}

	/**
	 * Receives a task execution request by the timer.
	 */
	@Override
	public void performOccurrence(String occName) {
		super.performOccurrence(occName);

		// Work happens only while a maintenance job is pending and a process is active; otherwise the
		// tick is ignored.
		if (session.getMaintenanceStatus().hasPendingTask() && session
				.getActiveProcess() != null) {
			CommandFrame command = session.getMaintenanceStatus().getCurrentTask();
			// A pending command is sent first when the machine is idle. With no command sent, the
			// version is requested while it is unknown (idle only), then status is requested on
			// later ticks.
			if (command != null
					&& MachineController.isIdle()) {
				session.getMachineState().sendCommand(command);
			} else {
				if (session.getMachineState().getVersion() == null) {
					if (MachineController.isIdle()) {
						session.getMachineState().requestMachineVersion();
					}
				} else {
					session.getMachineState().requestStatus();
				}
			}
		}
	}

	/**
	 * We've got to check the trigger.
	 */
	@Override
	public boolean handles(String name) {
		// Only this exact name is handled, and the match is case-sensitive.
		return "OCC_TASK_TIMER".equals(name);
	}
}
