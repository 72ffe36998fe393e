/*
 * Brewing phase constants keyed by machine code, listed alphabetically rather than by code;
 * fromCode scans values() and returns null for unmatched codes such as 5.
 */
package com.philips.cl.di.saecoavanti.machine.brewing;

public enum BrewingPhase {
	SGB_BREWING_PHASE_COFFEE(3),
	SGB_BREWING_PHASE_GRINDING(1),
	SGB_BREWING_PHASE_HEATING_UP(10),
	SGB_BREWING_PHASE_HOT_WATER(8),
	SGB_BREWING_PHASE_IDLE(0),
	SGB_BREWING_PHASE_MILK(4),
	SGB_BREWING_PHASE_PREBREWING(2),
	SGB_BREWING_PHASE_RINSING(9),
	SGB_BREWING_PHASE_WAIT(16);
	
	int code;
	private BrewingPhase(int code) {
		this.code = code;
	}
	
	public static BrewingPhase fromCode(int code){
	    for(BrewingPhase val:BrewingPhase.values()){
	        if(val.code == code)
	            return val;
	    }
	    return null;
	}
}
