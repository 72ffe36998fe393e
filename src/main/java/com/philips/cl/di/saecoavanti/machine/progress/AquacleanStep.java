/*
 * Aquaclean progress step whose next-step guidance reuses the brew group cleaning text; parsing
 * and broadcasting come from ProgressStep.
 */
package com.philips.cl.di.saecoavanti.machine.progress;

import android.content.Context;

import com.philips.cl.di.saecoavanti.R;

public class AquacleanStep extends ProgressStep {

	private Context context;

	public AquacleanStep(byte[] mResponseBytes, Context context) {
		super(mResponseBytes,context);
		this.context = context;
	}
	

	public String getNextStepInfo(){
		return context.getResources().getString(
				R.string.ScreenGuidanceBrewGroupCleaningReadyForNextStepInfo);
	}

}
