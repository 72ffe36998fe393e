/*
 * Maps a MachineStatus to one of four CommandInfo types by testing its predicates in a fixed order
 * and returning the first match.
 */
package com.philips.cl.di.saecoavanti.behavior;

import com.philips.cl.di.saecoavanti.setup.adapter.BehaviorAdapter;
import com.philips.cl.di.saecoavanti.machine.CommandInfo;
import com.philips.cl.di.saecoavanti.machine.brewing.BasicStatusEvent;
import com.philips.cl.di.saecoavanti.machine.brewing.MachineStatus;
import com.philips.cl.di.saecoavanti.machine.brewing.PowerTransitionEvent;
import com.philips.cl.di.saecoavanti.machine.brewing.StatusSnapshotEvent;

public class BehaviorFactory {
    public static CommandInfo create(MachineStatus status) {
        // Checked first, so a ready status wins over any power transition or abort it also
        // reports; a status matching no check falls to BasicStatusEvent.
        if (status.isReadyWithoutWarning()) {
            return new StatusSnapshotEvent(status);
        } else if (status.isShuttingDown() || status.isStartingUp()) {
            return new PowerTransitionEvent(status);
        } else if (status.isStoppingAfterAbort()) {
            return new BehaviorAdapter(status);
        } else {
            return new BasicStatusEvent(status);
        }
    }
}
