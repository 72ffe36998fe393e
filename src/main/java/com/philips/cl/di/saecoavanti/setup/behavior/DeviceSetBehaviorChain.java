/*
 * Widens an OccurrenceTask so that it also accepts the device-set occurrence, leaving every other
 * id to the superclass check.
 */
package com.philips.cl.di.saecoavanti.setup.behavior;

import com.philips.cl.di.saecoavanti.behavior.BehaviorSupport;
import com.philips.cl.di.saecoavanti.behavior.OccurrenceTask;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;

import java.util.List;

public class DeviceSetBehaviorChain extends OccurrenceTask {

    public DeviceSetBehaviorChain(BrewingSessionState session, List<BehaviorSupport> behaviors) {
        super(session, behaviors);
    }

    @Override
    public boolean canHandle(String actionId) {
        // With the literal as receiver, a null id is not rejected here but passed on to
        // super.canHandle.
        return "occ_btle_device_set".equals(actionId) || super.canHandle(actionId);
    }
}
