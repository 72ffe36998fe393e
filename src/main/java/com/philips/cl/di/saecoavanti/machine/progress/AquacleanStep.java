package com.philips.cl.di.saecoavanti.machine.progress;

import android.content.Context;

import com.philips.cl.di.saecoavanti.R;

/**
 * Progress step for the Aquaclean flow. Step and percentage are parsed in the ProgressStep
 * constructor.
 */
public class AquacleanStep extends ProgressStep {

	private Context context3;

	public AquacleanStep(byte[] mResponseBytes, Context context3) {
		super(mResponseBytes,context3);
		this.context3 = context3;
	}
	

	public String getNextStepInfo(){
		return context3.getResources().getString(
				R.string.ScreenGuidanceBrewGroupCleaningReadyForNextStepInfo);
	}

}
