/*
 * Base for maintenance process progress. The constructor parses a 4-byte payload into step and
 * percentage and broadcasts the step in an Intent whose action is the active process's status.
 * Subclasses add guidance text, and equality and hashing use only step and percentage through the
 * overridable getters.
 */
package com.philips.cl.di.saecoavanti.machine.progress;

import android.content.Context;
import android.content.Intent;

import com.philips.cl.di.saecoavanti.machine.brewing.MachineStatus;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.util.AppLog;

public class ProgressStep {

	protected int step;
	protected int progressPercent;

	private MachineStatus progressSource;

	private Context context;

	public ProgressStep(byte[] mResponseBytes, Context context) {
		this.context = context;
		// Captured once at construction. Every broadcast uses this process's status as its action,
		// so the session's active process must be set before a step is built.
		this.progressSource = BrewingSessionState.getInstance().getActiveProcess();
		readStepAndProgressPercentage(mResponseBytes);
	}

	public void sendProgressBroadcast() {
		Intent intent = new Intent();
		intent.setAction(progressSource.getStatus().toString());
		intent.putExtra("STEP", getStep());

		AppLog.logDebug("SaecoProgress", context.toString());
		context.sendBroadcast(intent);
		AppLog.logDebug(
				"SaecoProgress",
				"send BroadCast" + intent.getAction()
						+ "Step" + getStep());
	}

	public void setStep(int step) {
		this.step = step;
		AppLog.logInfo("SaecoProgress",
				"SGB_STATUS_WATER_FILTER_ACTIVATION ## step "+step);
	}

	public int getStep() {
		AppLog.logInfo("SaecoProgress",
				"SGB_STATUS_WATER_FILTER_ACTIVATION ## getStep " + step);
		return step;
	}

	public boolean equals(Object aThat)
	{
	  if ( this == aThat ) return true;
	  if ( !(aThat instanceof ProgressStep) ) return false;
	  ProgressStep that = (ProgressStep)aThat;
	  return this.getStep() == that.getStep() && this.getProgressPercent() == that.getProgressPercent();
	}
	@Override
	public int hashCode() {
		int result = 1;
		result = 31*result + getStep();
		result = 31*result + getProgressPercent();
		return result;
	}

	public String toString() {
		return "STEP  " + step + " PERCENTAGE " + progressPercent;
	}

	public int getProgressPercent() {
		AppLog.logInfo("SaecoProgress",
				"SGB_STATUS_WATER_FILTER_ACTIVATION ## getProgressPercent "
						+ progressPercent);
		return progressPercent;
	}

	/**
	 * Byte 0 is the step and byte 1 the percentage; bytes 2 and 3 are not read. The broadcast goes
	 * out between the two setters and carries only the step: {3, 60, 0, 0} sends STEP 3, then sets
	 * the percentage to 60. Null or any other length leaves both values unchanged and sends
	 * nothing.
	 */
	public void readStepAndProgressPercentage(byte[] message) {

		if (message == null) {
			AppLog.logDebug("SaecoProgress",
					"readStepAndProgressPercentageWithMessage - FAILED message null");
			return;
		}

		AppLog.logInfo("SaecoProgress",
				"readStepAndProgressPercentageWithMessage ## 1 " + step
						+ " message " + message.length);

		// The payload comes without its command code (byte 0 is the step), so only its length
		// is checked.
		if (message.length != 4)
			return;

		AppLog.logInfo("SaecoProgress",
				"readStepAndProgressPercentageWithMessage ## 2 " + step);
		setStep(message[0]);
		sendProgressBroadcast();
		setProgressPercent(message[1]);
		AppLog.logInfo("SaecoProgress",
				"readStepAndProgressPercentageWithMessage ## 3 " + step);
		AppLog.logInfo("SaecoProgress",
				"readStepAndProgressPercentageWithMessage ## 3 "
						+ progressPercent);

	}

	public void setProgressPercent(int progressPercent) {
		this.progressPercent = progressPercent;
		AppLog.logInfo("SaecoProgress",
				"SGB_STATUS_WATER_FILTER_ACTIVATION ## progressPercent " + progressPercent);
	}
	
}
