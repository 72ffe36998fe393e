/*
 * Warning constants whose codes are single bits from 1 to 128, plus 0 for none. fromCode matches
 * whole values only, so a byte with two bits set, such as 3, returns null.
 */
package com.philips.cl.di.saecoavanti.machine.brewing;

public enum WarningCode {
	SGB_WARNING_CLOSE_BEAN_HOPPER(64),
	SGB_WARNING_CLOSE_FRONT_DOOR(8),
	SGB_WARNING_EMPTY_DRIP_TRAY(4),
	SGB_WARNING_INSERT_BU_GROUP(16),
	SGB_WARNING_INSERT_DREG_DRAWER(32),
	SGB_WARNING_NONE(0),
	SGB_WARNING_REFILL_COFFEE_BEANS(2),
	SGB_WARNING_REFILL_WATER_TANK(1),
	SGB_WARNING_REMOVE_AND_EMPTY_DREG_DRAWER(128);

	final int code;
	private WarningCode(int code) {
		this.code = code;
	}
	
	public static WarningCode fromCode(Integer code){
	    for(WarningCode val:WarningCode.values()){
	        if(val.code == code.intValue())
	            return val;
	    }
	    return null;
	}
}
