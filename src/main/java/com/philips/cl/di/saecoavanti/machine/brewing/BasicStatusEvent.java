/*
 * Wraps only a MachineStatus in a CommandInfo.
 */
package com.philips.cl.di.saecoavanti.machine.brewing;

import com.philips.cl.di.saecoavanti.machine.CommandInfo;

public class BasicStatusEvent extends CommandInfo {
	public BasicStatusEvent(MachineStatus status) {
		super(status);
	}
}
