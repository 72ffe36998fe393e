/*
 * Maps carafe autoclean phase codes 0 to 3 to constants; fromValue searches them in order and
 * returns null for any other value, including null.
 */
package com.philips.cl.di.saecoavanti.machine.progress;

public enum CarafeAutocleanPhase {
    SGB_CARAFE_AUTOCLEAN_PHASE_IDLE(0),SGB_CARAFE_AUTOCLEAN_PHASE_MESSAGE_STEP1(1),SGB_CARAFE_AUTOCLEAN_PHASE_MESSAGE_STEP2(2),SGB_CARAFE_AUTOCLEAN_PHASE_RUNNING(3);
	
	final int value;
	
	private CarafeAutocleanPhase(int value){
		this.value =value;	
	}

public static CarafeAutocleanPhase fromValue(Integer value) {
	for (CarafeAutocleanPhase code : CarafeAutocleanPhase.values()) {
		if (Integer.valueOf(code.value).equals(value)) {
			return code;
		}
	}
	return null;

}
}
