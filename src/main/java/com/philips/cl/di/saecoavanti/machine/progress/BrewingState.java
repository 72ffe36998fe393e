/*
 * Holds the latest brewing status in one shared instance. parse decodes a 4-byte payload into
 * phase, percentage, product, double flag and app id, and the phase text is set separately.
 * getPhaseStringRes maps a phase code to a string resource while remembering its last result.
 */
package com.philips.cl.di.saecoavanti.machine.progress;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.machine.brewing.BrewingPhase;
import com.philips.cl.di.saecoavanti.services.ble.BleDevice;
import com.philips.cl.di.saecoavanti.services.ble.BleField;

/**
 * Singleton holding the latest brewing status.
 */
public class BrewingState{

    private static BrewingState instance = new BrewingState();

    private BrewingState() {
    }

    public static BrewingState getInstance() {
        if(instance == null)
            instance = new BrewingState();

        return  instance;
    }

    public String getPhase() {
        return phase;
    }

    public int getPercentage() {
        return percentage;
    }

    public Integer getAppId() {
        return appId;
    }

    private int percentage;
    private BrewingPhase brewingPhase;
    BleDevice productType;
    private boolean isDouble;
    private Integer appId;
    
	private String phase;
	private int phaseStringRes;

	public BrewingPhase getBrewingPhase(){
        return brewingPhase;
	}

    /**
     * Compares phase, percentage, product and app id, but not the phase text or the double flag.
     * Both objects need parse to have run, since brewingPhase, productType and appId start out
     * null.
     */
    public boolean equals(Object aThat)
	{
	  boolean isEqual = false;
	  if ( aThat instanceof  BrewingState){
		  BrewingState that = (BrewingState) aThat;
		  isEqual = brewingPhase.equals(that.getBrewingPhase()) && percentage == that.percentage && productType.equals(that.productType) && appId.equals(that.getAppId());
	  }
	  return isEqual;
	}

	/**
	 * Uses a subset of the fields that equals compares, so equal states hash alike; appId is
	 * unboxed here.
	 */
	@Override
	public int hashCode() {
		int result = 0;
		result = 31*result + brewingPhase.ordinal();
		result = 31*result + percentage;
		result = 31*result + appId;
		return result;
	}
	
	public String toString() {
		return "product "+ productType+ " step " + brewingPhase + " percentage " + percentage+" PHASE "+phase+"is double "+isDouble + "App id " + appId;
	}
	
	public void setPhase(String phaseName) {
		this.phase = phaseName;
	}
	
	public void setPercentage(int percentage) {
		this.percentage = percentage;
	}
	/**
	 * phaseStringRes is kept between calls. A grinding code right after a wait code still returns
	 * the wait string, and keeps doing so until another phase replaces it. Any phase not listed
	 * maps to the unknown string.
	 */
	public int getPhaseStringRes(int brewPhaseCode){
		
		BrewingPhase brewPhase = BrewingPhase.fromCode(brewPhaseCode);
		
		switch (brewPhase) {

		case SGB_BREWING_PHASE_IDLE:
			 phaseStringRes	= R.string.SGB_BREWING_PHASE_IDLE;
			break;
		case SGB_BREWING_PHASE_PREBREWING:
			 phaseStringRes	= R.string.SGB_BREWING_PHASE_PREBREWING;
			break;
		case SGB_BREWING_PHASE_COFFEE:
			 phaseStringRes	= R.string.SGB_BREWING_PHASE_COFFEE;
			break;
		case SGB_BREWING_PHASE_MILK:
			 phaseStringRes	= R.string.SGB_BREWING_PHASE_MILK;
			break;

		case SGB_BREWING_PHASE_GRINDING:
			if(phaseStringRes == R.string.SGB_BREWING_PHASE_WAIT){
				 phaseStringRes	= R.string.SGB_BREWING_PHASE_WAIT;
			}else{
				 phaseStringRes	= R.string.SGB_BREWING_PHASE_GRINDING;
			}
			break;
		case SGB_BREWING_PHASE_HOT_WATER:
			phaseStringRes = R.string.SGB_BREWING_PHASE_HOT_WATER;
			break;
		case SGB_BREWING_PHASE_RINSING:
			 phaseStringRes	= R.string.SGB_BREWING_PHASE_RINSING;
			break;
		case SGB_BREWING_PHASE_HEATING_UP:
			 phaseStringRes	= R.string.SGB_BREWING_PHASE_HEATING_UP;
			break;
		case SGB_BREWING_PHASE_WAIT:
			 phaseStringRes	= R.string.SGB_BREWING_PHASE_WAIT;
			break;
		default:
			phaseStringRes = R.string.SGB_BREWING_PHASE_UNKOWN;
			break;
		
		}
		
		return phaseStringRes;
		
	}

	
	/**
	 * Writes into the shared instance, not this, and returns it. A payload whose length is not 4
	 * returns null and leaves the old values. Byte 2 packs the double flag in bit 0x40 and the
	 * product code in its low six bits: 0x45 gives double true and code 5.
	 */
	public BrewingState parse(byte[] bytes) {

        if (bytes.length != 4) {
            return null;
        }

        instance.brewingPhase = BrewingPhase.fromCode(bytes[BleField.BYTE_ZERO.ordinal()]);

        instance.percentage = bytes[BleField.BYTE_ONE.ordinal()];

        instance.isDouble = (bytes[BleField.BYTE_TWO.ordinal()] & 0x40) > 0;
        instance.productType = BleDevice.fromCode(bytes[BleField.BYTE_TWO.ordinal()] & 0x3F);
        instance.appId = (int) bytes[BleField.BYTE_THREE.ordinal()];

        return instance;
    }
}
