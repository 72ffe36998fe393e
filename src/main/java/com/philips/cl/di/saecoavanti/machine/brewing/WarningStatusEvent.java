/*
 * Wraps a MachineStatus together with an AquacleanStep progress value in a CommandInfo.
 */
package com.philips.cl.di.saecoavanti.machine.brewing;

import com.philips.cl.di.saecoavanti.machine.CommandInfo;
import com.philips.cl.di.saecoavanti.machine.progress.AquacleanStep;

public class WarningStatusEvent extends CommandInfo
{
	public WarningStatusEvent(MachineStatus status, AquacleanStep currentProgress) {
		super(status, currentProgress);
	}
}
