/*
 * Wraps a MachineStatus together with a WaterFilterStep progress value in a CommandInfo.
 */
package com.philips.cl.di.saecoavanti.machine.brewing;

import com.philips.cl.di.saecoavanti.machine.CommandInfo;
import com.philips.cl.di.saecoavanti.machine.progress.WaterFilterStep;

public class BrewingPhaseStatusEvent extends CommandInfo {
    public BrewingPhaseStatusEvent(MachineStatus status, WaterFilterStep currentProgress) {
        super(status, currentProgress);
    }
}
