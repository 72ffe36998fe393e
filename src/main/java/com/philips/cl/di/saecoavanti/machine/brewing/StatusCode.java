/*
 * Operating status constants keyed by machine code. Each carries a string resource id shown to the
 * user, or -1 when the status needs no message. fromCode maps a raw code to a constant, and
 * getMessageResource maps a constant to its id.
 */
package com.philips.cl.di.saecoavanti.machine.brewing;

import com.philips.cl.di.saecoavanti.R;

public enum StatusCode {
    SGB_STATUS_BREWGROUP_CLEANING(60, -1),
    SGB_STATUS_BREWING(80, -1),
    SGB_STATUS_BUSY(90, R.string.busy_warning),
    SGB_STATUS_CARAFE_AUTOCLEAN(85, -1),
    SGB_STATUS_CARAFE_WASHING_PHASE_1(50, -1),
    SGB_STATUS_CARAFE_WASHING_PHASE_2(51, -1),
    SGB_STATUS_DESCALING_PHASE_1(41, -1),
    SGB_STATUS_DESCALING_PHASE_2(42, -1),
    SGB_STATUS_PRESSURE_RECOVERY(82, R.string.MAX_BREW_GROUP_WARNING),
    SGB_STATUS_READY(0, -1),
    SGB_STATUS_SHUTTING_DOWN(170, R.string.SHUTTING_DOWN_WARNING),
    SGB_STATUS_SHUTTING_DOWN_RINSING(171, R.string.SHUTTING_DOWN_RINSING_WARNING),
    SGB_STATUS_STARTING_UP(186, R.string.STARTING_UP_WARNING),
    SGB_STATUS_STARTING_UP_HEATING_UP(187, R.string.STARTING_HEATING_UP_WARNING),
    SGB_STATUS_STOPPING_AFTER_ABORT(16, -1),
    SGB_STATUS_WATER_CIRCUIT_PRIMING(81, -1),
    SGB_STATUS_WATER_FILTER_ACTIVATION(71, -1);

    final int code;
    public int messageResId;

    private StatusCode(int code, int resId) {
        this.code = code;
        messageResId = resId;
    }

    /**
     * Unboxes the Integer, so null throws NullPointerException; unmatched codes, such as 1, return
     * null.
     */
    public static StatusCode fromCode(Integer code) {
        for (StatusCode val : StatusCode.values()) {
            if (val.code == code.intValue())
                return val;
        }
        return null;
    }

    /**
     * Codes are unique, so the scan lands on the argument itself; null gives -1.
     */
    public static int getMessageResource(StatusCode statusCode) {
        if (statusCode == null)
            return -1;
        for (StatusCode val : StatusCode.values()) {
            if (val.code == statusCode.code)
                return val.messageResId;
        }
        return -1;
    }
}
