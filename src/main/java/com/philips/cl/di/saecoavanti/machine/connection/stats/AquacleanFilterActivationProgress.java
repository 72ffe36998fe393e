/*
 * Progress step for Aquaclean filter activation frames. It keeps the context passed to the parent,
 * so getNextStepInfo can return one fixed localized ready-for-next-step string, whatever the frame
 * holds.
 */
package com.philips.cl.di.saecoavanti.machine.connection.stats;

import android.content.Context;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.machine.progress.ProgressStep;

public class AquacleanFilterActivationProgress extends ProgressStep {

    Context context;

    public AquacleanFilterActivationProgress(final byte[] message, final Context context) {
        super(message, context);
        this.context = context;
    }

    public String getNextStepInfo() {
        return context.getResources().getString(R.string.ScreenGuidanceAquaCleanFilterActivationReadyForNextStepInfo);
    }
}
