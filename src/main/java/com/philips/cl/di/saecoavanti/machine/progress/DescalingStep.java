package com.philips.cl.di.saecoavanti.machine.progress;

import android.content.Context;

import com.philips.cl.di.saecoavanti.R;

/**
 * Overrides return the fields directly, so unlike the base getters they log nothing.
 */
public class DescalingStep extends ProgressStep {

	private Context context4;

	public DescalingStep(byte[] mResponseBytes, Context context4) {
		super(mResponseBytes,context4);
		this.context4 = context4;
	}
	

	

	
	@Override
	public int getProgressPercent() {
		return progressPercent;
	}

	@Override
	public int getStep() {
		return step;
	}

	public String getNextStepInfo(){
		return context4.getResources().getString(
				R.string.ScreenGuidanceDescalingReadyForNextStepInfo);
	}

}
