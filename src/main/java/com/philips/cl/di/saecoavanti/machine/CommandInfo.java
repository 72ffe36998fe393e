package com.philips.cl.di.saecoavanti.machine;

import com.philips.cl.di.saecoavanti.machine.brewing.MachineStatus;
import com.philips.cl.di.saecoavanti.machine.progress.ProgressStep;

public class CommandInfo {
	private ProgressStep status;

	/**
	 * The status argument is not stored, so getStatus() returns null.
	 */
	public CommandInfo(MachineStatus status) {
	}

	public ProgressStep getStatus() {
		return status;
	}

	/**
	 * Command Info keeps the Process Status
	 * @param status Machine Status 
	 * @param processStepStatus          Process Status
	 */
	public CommandInfo(MachineStatus status,ProgressStep processStepStatus) {
		// Only the progress step is kept; the machine status is ignored.
		this.status = processStepStatus;
	}

}
