/*
 * Turns Bluetooth GATT callbacks into Handler messages keyed by SgbCommand codes, so the handler
 * passed to the constructor sees connection status, wake-up write completion and notified data as
 * messages. On a successful connect it starts service discovery. If discovery finds the service,
 * it enables indications on the notify characteristic by writing its client config descriptor, and
 * that write's completion is what reports the link as connected. Incoming data also cancels
 * BleService's pending response timeout through that class's static state.
 */
package com.philips.cl.di.saecoavanti.services.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Message;

import com.philips.cl.di.saecoavanti.machine.data.SgbCommand;
import com.philips.cl.di.saecoavanti.util.AppLog;

import java.util.Arrays;

public class BleGattCallback extends BluetoothGattCallback {

	private Handler handler;
	/**
	 * Holds only the last connection-status message; each sendConnectionStatus call replaces it.
	 */
	private Message pendingMessage;

	public BleGattCallback(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Puts the raw GATT status in arg1 and the profile state in arg2 under
	 * SGB_CA_RESPONSE_CONNECT_STATUS; BleService compares both against SgbCommand codes to set its
	 * connected flag.
	 */
	private void sendConnectionStatus(int status, int newState,
			BluetoothGatt gatt) {
		pendingMessage = Message.obtain();
		pendingMessage.what = SgbCommand.SGB_CA_RESPONSE_CONNECT_STATUS
				.getCode();
		pendingMessage.arg1 = status;
		pendingMessage.arg2 = newState;
		pendingMessage.obj = gatt;
		handler.sendMessage(pendingMessage);
	}

	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic) {
		AppLog.info("Bluetooth",
				"onCharacteristiChangede ## characteristic "
						+ Arrays.toString(characteristic.getValue()));
		// Cancels the service's timeout before queuing the data, so a chunk that arrives in time
		// is not followed by a timeout message; once the timeout has fired, timedOut skips this.
		if (null != BleService.timeoutHandler && !BleService.timedOut) {
			BleService.cancelTimeout();
		}
		AppLog.info("Bluetooth", " onCharacteristicChanged Resp "
				+ Arrays.toString(characteristic.getValue()));
		// The raw characteristic bytes travel as obj; BleService appends them to its reassembly
		// buffer.
		handler.sendMessage(Message.obtain(
				null,
				SgbCommand.SGB_CA_RESPONSE_CMD_SUCCESS.getCode(),
				0,
				0, characteristic.getValue()));
	}

	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt,
			BluetoothGattCharacteristic characteristic, int status) {
		AppLog.info("Bluetooth", "onCharacteristicWrite ## status " + status);
		// Only writes to the wake-up characteristic are reported, whatever their status; other
		// write completions are just logged.
		if (BleGattManager.WAKEUP_CHARACTERISTIC_UUID
				.equals(characteristic.getUuid())) {
			handler.sendMessage(Message.obtain(null,
					SgbCommand.SGB_CA_RESPONSE_WAKEUP.getCode(), 0, 0, null));
		}
	}

	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status,
			int newState) {
		AppLog.warn("Bluetooth", "##### onConnectionStateChange " + status
				+ " " + newState);
		if (BluetoothGatt.GATT_SUCCESS == status) {
			// A fresh connection is not reported yet; the connected status is sent from
			// onDescriptorWrite once indications are set up.
			if (BluetoothProfile.STATE_CONNECTED == newState) {
				AppLog.warn("Bluetooth",
						"##### onConnectionStateChange starting service discovery");
				gatt.discoverServices();
			} else if (BluetoothProfile.STATE_CONNECTED != newState) {
				AppLog.warn("Bluetooth",
						"##### onConnectionStateChange device connected");
				// Other states on success, such as a disconnect, are forwarded with the raw status
				// and state.
				sendConnectionStatus(status, newState, null);
			}
		} else if (BluetoothGatt.GATT_SUCCESS != status) {
			// A failed status is reported first and then the link is dropped.
			sendConnectionStatus(status, newState, null);
			AppLog.warn("Bluetooth",
					"##### onConnectionStateChange not Successfull");
			gatt.disconnect();
		}
	}

	@Override
	public void onDescriptorWrite(BluetoothGatt gatt,
			BluetoothGattDescriptor descriptor, int status) {
		// Reports success and connected whatever the descriptor write status was.
		sendConnectionStatus(BluetoothGatt.GATT_SUCCESS,
				BluetoothProfile.STATE_CONNECTED, null);

	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		AppLog.info("Bluetooth", "onServicesDiscovered ## status " + status);
		try {
			// If the service is absent nothing is sent, so the client never gets a connect status
			// for this attempt.
			if (gatt.getService(BleGattManager.SERVICE_UUID) != null) {
				AppLog.info("Bluetooth", "onServicesDiscovered Registed");
				BluetoothGattCharacteristic characteristic = gatt.getService(
						BleGattManager.SERVICE_UUID).getCharacteristic(
						BleGattManager.NOTIFY_CHARACTERISTIC_UUID);
				gatt.setCharacteristicNotification(characteristic, true);
				// A missing characteristic or descriptor raises an exception here or below, which
				// the catch only logs, again leaving no connect status.
				BluetoothGattDescriptor descriptor = characteristic
						.getDescriptor(BleGattManager.CLIENT_CONFIG_DESCRIPTOR_UUID);
				// Writes the indication value, not the notification value, into the client config
				// descriptor.
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
				gatt.writeDescriptor(descriptor);
			}
		} catch (Exception e) {
			AppLog.warn("Bluetooth", "Exception " +e.getMessage());
		}

	}
}
