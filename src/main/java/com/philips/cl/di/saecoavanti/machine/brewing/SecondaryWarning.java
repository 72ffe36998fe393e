/*
 * Secondary warning constants keyed by codes 0 to 2; fromCode unboxes its Integer, so null throws,
 * and unknown codes return null.
 */
package com.philips.cl.di.saecoavanti.machine.brewing;

public enum SecondaryWarning {
	SGB_WARNING2_BEAN_HOPPER_DOOR_PRESENT(1),
	SGB_WARNING2_NONE(0),
	SGB_WARNING2_WATER_FILTER_PRESENT(2);
	
	final int code;

	private SecondaryWarning(int code) {
		this.code = code;
	}
	
	public static SecondaryWarning fromCode(Integer code){
	    for(SecondaryWarning val:SecondaryWarning.values()){
            if(val.code == code.intValue())
                return val;
	    }
	    return null;
	}
}
