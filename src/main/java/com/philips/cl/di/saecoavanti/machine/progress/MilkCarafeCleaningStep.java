/*
 * Milk carafe cleaning progress step; it keeps its own Context copy because the base class's copy
 * is private, and it adds the next-step guidance text.
 */
package com.philips.cl.di.saecoavanti.machine.progress;

import android.content.Context;

import com.philips.cl.di.saecoavanti.R;

public class MilkCarafeCleaningStep extends ProgressStep {

	private Context context;

	public MilkCarafeCleaningStep(byte[] mResponseBytes, Context context) {
		super(mResponseBytes,context);
		this.context = context;
	}
	
	
	public String getNextStepInfo(){
		
		return context.getResources().getString(
				R.string.ScreenGuidanceMilkCarafeCleaningReadyForNextStepInfo);
		
	}

}
