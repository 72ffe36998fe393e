/*
 * Wraps a MachineStatus and passes its shutting-down and starting-up flags to the two setters.
 */
package com.philips.cl.di.saecoavanti.machine.brewing;

import com.philips.cl.di.saecoavanti.machine.CommandInfo;

public class PowerTransitionEvent extends CommandInfo 
{
	public PowerTransitionEvent(MachineStatus status) {
		super(status);
		setShuttingDown(status.isShuttingDown());
		setStartingUp(status.isStartingUp());
	}

	public void setShuttingDown(boolean shuttingDown) {
	}
	
	public void setStartingUp(boolean startingUp) {
	}

}
