package com.philips.cl.di.saecoavanti.machine.connection.stats;

import com.philips.cl.di.saecoavanti.machine.CommandInfo;
import com.philips.cl.di.saecoavanti.machine.brewing.MachineStatus;

/**
 * Status event that pairs the machine status with an Aquaclean filter activation step. It adds
 * nothing to CommandInfo.
 */
public class AquacleanFilterActivationTask extends CommandInfo {
	
	public AquacleanFilterActivationTask(MachineStatus machineStatus, AquacleanFilterActivationProgress waterFilterActivationProgress) {
		super(machineStatus, waterFilterActivationProgress);
	}
}
