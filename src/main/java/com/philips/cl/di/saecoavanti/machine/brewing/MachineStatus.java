/*
 * Holds one decoded five-byte status report: alarm number, warning, maintenance need, operating
 * status and secondary warning. parse builds a fresh instance from the payload, and most is/has
 * queries derive UI states through hasStatus. setStatus also posts a PHASE_CHANGED event to the
 * shared BrewingSessionState, while fields filled by parse post nothing. equals and hashCode cover
 * all five fields.
 */
package com.philips.cl.di.saecoavanti.machine.brewing;

import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.machine.progress.MachineEvent;

public class MachineStatus {
	/**
	 * Raw signed alarm number; any nonzero value, negative included, counts as an alarm.
	 */
	private int error;

	private MaintenanceState maintenance;

	private StatusCode status;

	private WarningCode warning;

	private SecondaryWarning warning2;

    public StatusCode getStatus() {
        return status;
    }

	/**
	 * A null warning, from an unknown code, gives false here and so makes hasWarning true.
	 */
	public boolean isWarningNone(){
		return WarningCode.SGB_WARNING_NONE.equals(warning);
	}

	public boolean hasWarning() {
		return !isWarningNone();
	}

	public boolean hasAlarm() {
		return error != 0;
	}

	public boolean isBusy() {
		return hasStatus(StatusCode.SGB_STATUS_BUSY) || isPressureRecovery();
	}

	public boolean isInProgress() {
		return isBrewing() || isMaintenanceRunning();
	}

	public boolean isBrewGroupCleaning() {
		return hasStatus(StatusCode.SGB_STATUS_BREWGROUP_CLEANING);
	}

	public boolean isBrewing() {
        return hasStatus(StatusCode.SGB_STATUS_BREWING) || isCarafeAutoclean();
    }

    public boolean isCarafeAutoclean() {
        return hasStatus(StatusCode.SGB_STATUS_CARAFE_AUTOCLEAN);
    }

    @Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (obj instanceof MachineStatus) {
			MachineStatus other = (MachineStatus) obj;
			return error == other.error && warning == other.warning && maintenance == other.maintenance &&
					warning2 == other.warning2 && status == other.status;
		}
		return false;
	}

	/**
	 * A null status gives false; the argument itself must not be null.
	 */
	public boolean hasStatus(StatusCode statusCode) {
	    return statusCode.equals(status);
	}

	@Override
	public int hashCode() {
		// Adds only non-null fields, e.g. error 0 with only status READY (code 0): 31, then
		// 31*31+0 = 961.
		int hash = 31 + error;
		if(warning != null) hash = 31 * hash + warning.code;
		if(maintenance != null) hash = 31 * hash + maintenance.code;
		if(warning2 != null) hash = 31 * hash + warning2.code;
		if(status != null) hash = 31 * hash + status.code;
		return hash;
	}

	public boolean isCarafeWashingPhase1() {
        return hasStatus(StatusCode.SGB_STATUS_CARAFE_WASHING_PHASE_1);
    }

	public boolean isCarafeWashingPhase2() {
        return hasStatus(StatusCode.SGB_STATUS_CARAFE_WASHING_PHASE_2);
    }

	public boolean isDescalingPhase1() {
        return hasStatus(StatusCode.SGB_STATUS_DESCALING_PHASE_1);
    }

	public boolean isDescalingPhase2() {
        return hasStatus(StatusCode.SGB_STATUS_DESCALING_PHASE_2);
    }

	public boolean isMaintenanceRunning() {
		return isDescalingPhase1() || isDescalingPhase2() ||
				isCarafeWashingPhase1() || isCarafeWashingPhase2() ||
				isBrewGroupCleaning() ||
				isWaterFilterActivating() || isWaterCircuitPriming();
	}

	public boolean isPressureRecovery() {
        return hasStatus(StatusCode.SGB_STATUS_PRESSURE_RECOVERY);
    }

	/**
	 * Covers plain SHUTTING_DOWN only, not the rinsing variant that isShuttingDown includes.
	 */
	public boolean isReadyOrShuttingDown() {
		return (isWarningNone() && hasStatus(StatusCode.SGB_STATUS_READY))
				|| (isWarningNone() && hasStatus(StatusCode.SGB_STATUS_SHUTTING_DOWN));
	}

	public boolean isReadyWithoutWarning() {
	    return hasStatus(StatusCode.SGB_STATUS_READY) && warning == WarningCode.SGB_WARNING_NONE;
	}

	public boolean isShuttingDown() {
        return hasStatus(StatusCode.SGB_STATUS_SHUTTING_DOWN) ||
                hasStatus(StatusCode.SGB_STATUS_SHUTTING_DOWN_RINSING);
    }

	public boolean isStartingUp() {
        return hasStatus(StatusCode.SGB_STATUS_STARTING_UP) ||
                hasStatus(StatusCode.SGB_STATUS_STARTING_UP_HEATING_UP);
    }

	public boolean isStoppingAfterAbort() {
        return hasStatus(StatusCode.SGB_STATUS_STOPPING_AFTER_ABORT) &&
                warning == WarningCode.SGB_WARNING_NONE;
	}

	public boolean isWaterCircuitPriming() {
        return hasStatus(StatusCode.SGB_STATUS_WATER_CIRCUIT_PRIMING);
    }

	public boolean isWaterFilterActivating() {
        return hasStatus(StatusCode.SGB_STATUS_WATER_FILTER_ACTIVATION);
    }

	@Override
	public String toString() {
		return " status " + status + " error " + error + " statusMaintenanceNeeded "
				+ maintenance + " statusWarning " + warning + " statusWarning2 " + warning2;
	}

	/**
	 * Ignores this and returns a new object, or null when the payload is not five bytes.
	 */
	public MachineStatus parse(byte[] data) {
		// The payload comes without its command code, so only its length is checked.
		if (data.length != 5) {
			return null;
		}
		MachineStatus machineStatus = new MachineStatus();
		Integer index = 0;

		// Byte order is error, warning, maintenance, status, secondary warning.
		machineStatus.error = (data[index++]);
		// Masking with 0xFF reads 0 to 255, so 0x80 gives 128 rather than -128.
		machineStatus.warning = WarningCode.fromCode(data[index++] & 0xFF);
		// Unmasked, so bytes 0x80 and above arrive negative and match no code, giving null.
		machineStatus.maintenance = MaintenanceState.fromCode(data[index++]);
		// Masked so that status bytes 170 to 187 resolve instead of turning negative.
		machineStatus.status = StatusCode.fromCode(data[index++] & 0xFF);
		machineStatus.warning2 = SecondaryWarning.fromCode((int)data[index++]);

		return machineStatus;
	}

	public void setStatus(StatusCode status) {
	    // The field is assigned first, so observers receive the new status.
	    this.status = status;
	    BrewingSessionState.getInstance().postValue(MachineEvent.PHASE_CHANGED, this.status);
	}
}
