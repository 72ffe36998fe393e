/*
 * Reads a raw status byte array: byte zero becomes an alarm message resource, byte one becomes a
 * list of error indices, and single bits of byte four report filter and recipe flags. Every method
 * except getDeviceState returns false or an empty list when the array is null.
 */
package com.philips.cl.di.saecoavanti.util;

import com.philips.cl.di.saecoavanti.machine.brewing.AlarmCode;
import com.philips.cl.di.saecoavanti.services.ble.BleField;

import java.util.ArrayList;
import java.util.List;

public class MachineStatus {

	private byte[] statusBytes;

	public MachineStatus(byte[] statusBytes) {
		this.statusBytes = statusBytes;
	}

	public int getDeviceState() {
		AlarmCode alarmCode = AlarmCode.fromCode(statusBytes[BleField.BYTE_ZERO.ordinal()]);
		return AlarmCode.getMessageResource(alarmCode);
	}

	public List<Integer> getErrorCodes() {
		// Index i is reported when mask i is set. The masks are not in bit order: indices 3, 4 and
		// 5 stand for bits 16, 32 and 8. Example: a byte of 0x11 gives [0, 3].
		final int[] errorCodesArray = {1,2,4,16,32,8,64,128};
		List<Integer> errorCodes = new ArrayList<Integer>();
		if (statusBytes != null) {
			byte statusByte = statusBytes[BleField.BYTE_ONE.ordinal()];
			for(int i=0; i < errorCodesArray.length; i++) {
				int val = (errorCodesArray[i] & statusByte);
				if (val > 0) {
					errorCodes.add(i);
				}
			}
		}
		return errorCodes;
	}

	public boolean hasNonRecoverableErrors() {
		List<Integer> errorList = getErrorCodes();
		AppLog.info("BREWING", "errorlist " + errorList);
		for (int i = 0; i < errorList.size(); i++) {
			Integer error = errorList.get(i);
			// Indices 1 and 3 correspond to masks 2 and 16 of byte one.
			if (error == 3 || error == 1) {
				AppLog.info("BREWING", "hasNonRecoverableErrors return = true");
				return true;
			}
		}
		AppLog.info("BREWING", "hasNonRecoverableErrors return = false");
		return false;
	}

	public boolean isAquaCleanFilterEnabled() {
		final int flag8 = 0x08;
		// Reads bit 0x08 of byte four. The other flag checks read 0x10, 0x40 and 0x02 of the same
		// byte.
		if(statusBytes != null && (statusBytes[BleField.BYTE_FOUR.ordinal()] & flag8) > 0) {
			AppLog.info("TaskSwitcher", "inside isAquaCleanFilterEnabled true");
			return true;
		} else {
			AppLog.info("TaskSwitcher", "inside isAquaCleanFilterEnabled false");
		}
		return false;
	}

	public boolean isAquaCleanFilterFunctioning() {
		final int flag16 = 0x10;
		if(statusBytes != null && (statusBytes[BleField.BYTE_FOUR.ordinal()] & flag16) > 0) {
			return true;
		}
		return false;
	}

	public boolean isNewRecipeAdded() {
		final int flag64 = 0x40;
		if(statusBytes != null && (statusBytes[BleField.BYTE_FOUR.ordinal()] & flag64) > 0) {
			return true;
		}
		return false;
	}

	public boolean isWaterFilterEnabled() {

		final int flag2 = 0x02;
		AppLog.info("Behavior", "inside isWaterFilterEnabled");
		if (statusBytes != null && (statusBytes[BleField.BYTE_FOUR.ordinal()] & flag2) > 0) {
			AppLog.info("Behavior", "inside isWaterFilterEnabled true");
			return true;
		}
		return false;
	}
}
