/*
 * Base class whose onChanged hook takes a MachineController and does nothing by default.
 */
package com.philips.cl.di.saecoavanti.behavior;

import com.philips.cl.di.saecoavanti.machine.MachineController;

public abstract class OccurrenceListener {
    public void onChanged(MachineController machine) {

    }
}
