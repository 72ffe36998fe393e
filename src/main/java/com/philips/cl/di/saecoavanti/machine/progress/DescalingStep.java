/*
 * Descaling progress step. Its getters return step and percentage without the base class's
 * logging, and equals, hashCode and the constructor's broadcast also go through them; it adds the
 * descaling guidance text.
 */
package com.philips.cl.di.saecoavanti.machine.progress;

import android.content.Context;

import com.philips.cl.di.saecoavanti.R;

public class DescalingStep extends ProgressStep {

	private Context context;

	public DescalingStep(byte[] mResponseBytes, Context context) {
		super(mResponseBytes,context);
		this.context = context;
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
		return context.getResources().getString(
				R.string.ScreenGuidanceDescalingReadyForNextStepInfo);
	}

}
