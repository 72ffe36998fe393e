/*
 * Carafe autoclean progress step that turns a phase value into a notification string resource.
 */
package com.philips.cl.di.saecoavanti.machine.progress;

import android.content.Context;

import com.philips.cl.di.saecoavanti.R;

public class CarafeAutocleanStep extends ProgressStep{

	



	public CarafeAutocleanStep(byte[] mResponseBytes, Context context) {
		super(mResponseBytes, context);
		readStepAndProgressPercentage(mResponseBytes);	
	}
	
	/**
	 * A value outside 0..3 gets the unknown-phase string from the null check. Idle breaks out of
	 * the switch and returns -1, so callers get no resource for it.
	 */
	public int getMessageResId(Integer phaseValue){
		CarafeAutocleanPhase phase = CarafeAutocleanPhase.fromValue(phaseValue);
		if (phase == null) {
			return R.string.SGB_BREWING_PHASE_UNKOWN;
		}
		switch(phase){
		
		case SGB_CARAFE_AUTOCLEAN_PHASE_IDLE:
			break;
		
		case SGB_CARAFE_AUTOCLEAN_PHASE_MESSAGE_STEP1:
			return R.string.NOTIFICATION_CARAFE_AUTOCLEAN_STEP1;
		
		case SGB_CARAFE_AUTOCLEAN_PHASE_MESSAGE_STEP2:
			return R.string.NOTIFICATION_CARAFE_AUTOCLEAN_STEP2;			
		
		case SGB_CARAFE_AUTOCLEAN_PHASE_RUNNING:
			return R.string.NOTIFICATION_CARAFE_AUTOCLEAN_STEP3;
		
		default:
			return R.string.SGB_BREWING_PHASE_UNKOWN ;
		
		}
		
		return -1;
		
	}



}
