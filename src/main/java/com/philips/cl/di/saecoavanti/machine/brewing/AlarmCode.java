/*
 * Maps numeric alarm codes reported by the machine to AlarmCode constants. Each constant carries
 * an Android string resource id for its user message, with -1 meaning no message. fromCode turns a
 * raw code into a constant, and getMessageResource turns a constant into its resource id.
 */
package com.philips.cl.di.saecoavanti.machine.brewing;

import com.philips.cl.di.saecoavanti.R;

public enum AlarmCode {
    /**
     * Code 0 is the no-alarm state and has no message, so getMessageResource yields -1 for it.
     */
    SGB_ALARM_NORMAL_OPERATION(0, -1),
    SGB_ALARM_GRINDER_FAIL(1, R.string.SGB_ALARM_GRINDER_FAIL),
    SGB_ALARM_BU_FWD_FAIL(3, R.string.SGB_ALARM_BU_FWD_FAIL),
    SGB_ALARM_BU_RWD_FAIL(4, R.string.SGB_ALARM_BU_RWD_FAIL),
    SGB_ALARM_FLOWMETER_FAIL(5, R.string.SGB_ALARM_FLOWMETER_FAIL),
    SGB_ALARM_DC_VALVE_FAIL(6, R.string.SGB_ALARM_DC_VALVE_FAIL),
    SGB_ALARM_COFFEEHEATER_SHORT_CIRCUIT_TEMP_SENSOR_FAIL(10, R.string.SGB_ALARM_COFFEEHEATER_SHORT_CIRCUIT_TEMP_SENSOR_FAIL),
    SGB_ALARM_COFFEEHEATER_OPEN_LOOP_TEMP_SENSOR_FAIL(11, R.string.SGB_ALARM_COFFEEHEATER_OPEN_LOOP_TEMP_SENSOR_FAIL),
    SGB_ALARM_STEAMHEATER_OPEN_LOOP_TEMP_SENSOR_FAIL(12, R.string.SGB_ALARM_STEAMHEATER_OPEN_LOOP_TEMP_SENSOR_FAIL),
    SGB_ALARM_STEAMHEATER_SHORT_CIRCUIT_TEMP_SENSOR_FAIL(13, R.string.SGB_ALARM_STEAMHEATER_SHORT_CIRCUIT_TEMP_SENSOR_FAIL),
    SGB_ALARM_COFFEEHEATING_UP_TIMEOUT_FAIL(14, R.string.SGB_ALARM_COFFEEHEATING_UP_TIMEOUT_FAIL),
    SGB_ALARM_STEAMHEATING_UP_TIMEOUT_FAIL(15, R.string.SGB_ALARM_STEAMHEATING_UP_TIMEOUT_FAIL),
    SGB_ALARM_BU_OUTRANGE_FAIL(16, R.string.SGB_ALARM_BU_OUTRANGE_FAIL),
    SGB_ALARM_RTC_FAIL(18, R.string.SGB_ALARM_RTC_FAIL),
    SGB_ALARM_ZERO_CROSSING_FAIL(19, R.string.SGB_ALARM_ZERO_CROSSING_FAIL),
    SGB_ALARM_BU_ENCODER_FAIL(24, R.string.SGB_ALARM_BU_ENCODER_FAIL);
	
	/**
	 * Codes are unique across constants, so both lookups can stop at the first match.
	 */
	final int code;
    public int messageResId;
	
	private AlarmCode(int code, int resId) {
		this.code = code;
		this.messageResId = resId;
	}

    /**
     * Scans values() in order and returns null for codes with no constant, such as 2, 7 or 20, so
     * callers must handle null.
     */
    public static AlarmCode fromCode(int code){
        for(AlarmCode val:AlarmCode.values()){
            if(val.code == code)
                return val;
        }
        return null;
    }

    /**
     * Returns -1 for null; otherwise the scan matches the argument's own code and so returns its
     * resource id.
     */
    public static int getMessageResource(AlarmCode alarmCode) {
        if(alarmCode == null)
            return -1;
        for(AlarmCode val:AlarmCode.values()){
            if(val.code == alarmCode.code)
                return val.messageResId;
        }
        return -1;
    }
}
