package com.philips.cl.di.saecoavanti.machine.progress;

import android.content.Context;

import com.philips.cl.di.saecoavanti.R;

public class WaterFilterStep extends ProgressStep {

	Context context6;

	public WaterFilterStep(byte[] mResponseBytes, Context context6) {
		super(mResponseBytes, context6);
		this.context6 = context6;
	}
	
	/**
	 * Text is read from resources through the context given at construction.
	 */
	public String getNextStepInfo(){
		return context6.getResources().getString(
				R.string.ScreenGuidanceWaterFilterActivationReadyForNextStepInfo);
	}

}
