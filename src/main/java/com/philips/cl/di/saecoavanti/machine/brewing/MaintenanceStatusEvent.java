/*
 * Wraps a MachineStatus together with a DescalingStep progress value in a CommandInfo.
 */
package com.philips.cl.di.saecoavanti.machine.brewing;

import com.philips.cl.di.saecoavanti.machine.CommandInfo;
import com.philips.cl.di.saecoavanti.machine.progress.DescalingStep;

public class MaintenanceStatusEvent extends CommandInfo 
{
	public MaintenanceStatusEvent(MachineStatus status, DescalingStep currentProgress) {
		super(status, currentProgress);
	}
}
