/*
 * Wraps a MachineStatus in a CommandInfo by handing it to the superclass constructor, adding no
 * members of its own.
 */
package com.philips.cl.di.saecoavanti.setup.adapter;

import com.philips.cl.di.saecoavanti.machine.CommandInfo;
import com.philips.cl.di.saecoavanti.machine.brewing.MachineStatus;

public class BehaviorAdapter extends CommandInfo{

	public BehaviorAdapter(MachineStatus machineStatus) {
		super(machineStatus);
	}
}
