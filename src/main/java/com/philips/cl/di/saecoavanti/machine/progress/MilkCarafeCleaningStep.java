package com.philips.cl.di.saecoavanti.machine.progress;

import android.content.Context;

import com.philips.cl.di.saecoavanti.R;

public class MilkCarafeCleaningStep extends ProgressStep {

	private Context context5;

	public MilkCarafeCleaningStep(byte[] mResponseBytes, Context context5) {
		super(mResponseBytes,context5);
		this.context5 = context5;
	}
	
	
	/**
	 * The guidance text is looked up on each call from the context given at construction.
	 */
	public String getNextStepInfo(){
		
		return context5.getResources().getString(
				R.string.ScreenGuidanceMilkCarafeCleaningReadyForNextStepInfo);
		
	}

}
