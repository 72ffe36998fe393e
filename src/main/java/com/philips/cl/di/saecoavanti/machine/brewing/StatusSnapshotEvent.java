/*
 * Wraps only a MachineStatus in a CommandInfo.
 */
package com.philips.cl.di.saecoavanti.machine.brewing;

import com.philips.cl.di.saecoavanti.machine.CommandInfo;

public class StatusSnapshotEvent extends CommandInfo{

	public StatusSnapshotEvent(MachineStatus status) {
		super(status);
	}

}
