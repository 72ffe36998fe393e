/*
 * Wraps a MachineStatus together with a MilkCarafeCleaningStep progress value in a CommandInfo.
 */
package com.philips.cl.di.saecoavanti.machine.brewing;

import com.philips.cl.di.saecoavanti.machine.CommandInfo;
import com.philips.cl.di.saecoavanti.machine.progress.MilkCarafeCleaningStep;

public class ExtendedStatusEvent extends CommandInfo {

	public ExtendedStatusEvent(MachineStatus status,
			MilkCarafeCleaningStep currentProgress) {
		super(status, currentProgress);
	}
}
