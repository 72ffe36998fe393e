/*
 * Water filter activation progress step: ProgressStep parses and broadcasts the payload, and this
 * class only supplies the next-step guidance text.
 */
package com.philips.cl.di.saecoavanti.machine.progress;

import android.content.Context;

import com.philips.cl.di.saecoavanti.R;

public class WaterFilterStep extends ProgressStep {

	Context context;

	public WaterFilterStep(byte[] mResponseBytes, Context context) {
		super(mResponseBytes, context);
		this.context = context;
	}
	
	public String getNextStepInfo(){
		return context.getResources().getString(
				R.string.ScreenGuidanceWaterFilterActivationReadyForNextStepInfo);
	}

}
