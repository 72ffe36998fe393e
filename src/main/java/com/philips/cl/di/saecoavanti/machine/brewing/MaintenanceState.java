/*
 * Maintenance-need constants keyed by codes 0 to 2; fromCode returns null for any other code,
 * including negative bytes from parse.
 */
package com.philips.cl.di.saecoavanti.machine.brewing;

public enum MaintenanceState {
	SGB_MAINTENANCE_DESCALING_NEEDED(2),
	SGB_MAINTENANCE_NONE(0),
	SGB_MAINTENANCE_REPLACE_WATER_FILTER(1);
	
	final int code;
	
	private MaintenanceState(int code) {
		this.code = code;
	}
	
	public static MaintenanceState fromCode(int code){
        for(MaintenanceState val:MaintenanceState.values()){
            if(val.code == code)
                return val;
        }
        return null;
	}
}
