/*
 * Finds BLE devices advertising one 128-bit service UUID, reports their names to a Handler, then
 * opens a GATT link to one chosen by name and writes its characteristics. A start method arms a
 * delayed finishScan; results from the Lollipop ScanCallback or the legacy onLeScan go to
 * onDeviceFound, which filters with containsServiceUuid and stores hits. finishScan stops scanning
 * and sends the sorted names as a SGB_CA_RESPONSE_SCANNED_DEVICES message. connectToDevice needs a
 * scan that stored the device, wakeUp and sendRequest need the gatt it sets, and setHandler must
 * come first.
 */
package com.philips.cl.di.saecoavanti.services.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.philips.cl.di.saecoavanti.machine.data.SgbCommand;
import com.philips.cl.di.saecoavanti.util.AppLog;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BleGattManager implements LeScanCallback {

	private BluetoothAdapter bluetoothAdapter;

	private static final String BLUETOOTH = "Bluetooth";

	static final UUID SERVICE_UUID = UUID.fromString("B8E06067-62AD-41BA-9231-206AE80AB550");

	static final UUID NOTIFY_CHARACTERISTIC_UUID = UUID.fromString("F897177B-AEE8-4767-8ECC-CC694FD5FCEE");

	static final UUID WAKEUP_CHARACTERISTIC_UUID = UUID.fromString("2FBC0F31-726A-4014-B9FE-C8BE0652E982");

	private static final UUID REQUEST_CHARACTERISTIC_UUID = UUID.fromString("BF45E40A-DE2A-4BC8-BBA0-E5D6065F1B4B");

	static final UUID CLIENT_CONFIG_DESCRIPTOR_UUID = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private Handler handler;

	private BluetoothGatt gatt;

	private String deviceName;

	private Message resultMessage;

	/**
	 * Set by both start methods and cleared only in finishScan, which does nothing while it is
	 * false, so a stop timer firing after an early finish sends no second message.
	 */
	private boolean scanActive = false;

	/**
	 * Keyed by device name hashCode, so a later result with the same name, or a colliding hash,
	 * replaces the earlier entry.
	 */
	private SparseArray<ScannedDevice> mBTDevices = new SparseArray<>();

	/**
	 * Filled by connectToDevice under the same name-hash key and read back by
	 * disconnectFromDevice.
	 */
	private SparseArray<BluetoothGatt> connectedGatts = new SparseArray<>();

	private boolean scanning;

	private ScanCallback scanCallback;

	private List<ScanFilter> scanFilters;

	private BluetoothLeScanner scanner;

	private ScanSettings scanSettings;

	private boolean targetFound;

	/**
	 * Builds each scanner piece once and keeps it. The filter list is empty, so every
	 * advertisement arrives and filtering happens in containsServiceUuid; the callback is kept
	 * because stopScan must get the same callback startScan was given.
	 */
	private void initScanner() {
		if (scanner == null) {
			scanner = bluetoothAdapter.getBluetoothLeScanner();
		}
		if (scanFilters == null) {
			scanFilters = new ArrayList<>();
		}

		if (scanSettings == null) {
			scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
		}
		if (scanCallback == null) {
			scanCallback = new ScanCallback() {

				@Override
				public void onBatchScanResults(List<ScanResult> results) {
					for (ScanResult sr : results) {
						AppLog.error(BLUETOOTH, "onBatchScanResults - Results" + sr.toString());
					}
				}

				@Override
				public void onScanFailed(int errorCode) {
					AppLog.error(BLUETOOTH, "onScanFailed Error Code: " + errorCode);

				}

				@Override
				public void onScanResult(int callbackType, ScanResult result) {
					super.onScanResult(callbackType, result);
					if (result != null)
						onDeviceFound(result.getDevice(), result.getRssi(),
								result.getScanRecord().getBytes());
				}
			};
		}
	}

	/**
	 * Made on the first scan's thread and kept, so a new scan can remove the stop timer of the one
	 * before.
	 */
	private Handler scanTimer;

	private Runnable stopScanTask = new Runnable() {

		@Override
		public void run() {
			finishScan();
		}
	};

	/**
	 * Orders the stored devices by ScannedDevice's natural order, stops whichever scan API is in
	 * use and reports the names, with arg1 holding the device count.
	 */
	private void finishScan() {
		if (scanActive && bluetoothAdapter != null) {
			List<String> mBTDevicesNames = new ArrayList<>();
			List<ScannedDevice> myDevices = new ArrayList<>();
			for (int i = 0; i < mBTDevices.size(); i++) {
				int key = mBTDevices.keyAt(i);
				myDevices.add(mBTDevices.get(key));
			}
			Collections.sort(myDevices);

			for ( ScannedDevice nScannedDevice : myDevices) {
				mBTDevicesNames.add(nScannedDevice.getDevice().getName());
			}

			AppLog.debug(BLUETOOTH, "########Sorted mBTDevicesNames list "+ mBTDevicesNames);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				try {
					initScanner();
					scanner.stopScan(scanCallback);
				} catch (IllegalStateException e) {

					AppLog.error("CLog.BLUETOOTH", "BT Adapter is off " + e.getMessage());

				}
			} else {

				try {
					bluetoothAdapter.stopLeScan(this);
				} catch (IllegalStateException e) {
					AppLog.error("CLog.BLUETOOTH", "BT Adapter is off " + e.getMessage());

				}
			}

			// Both flags are cleared so the next start call begins a new scan instead of only
			// rearming the timer.
			scanning = false;
			scanActive = false;
			resultMessage = Message.obtain();
			if (resultMessage != null) {
				resultMessage.obj = mBTDevicesNames; // add updated devices names to obj
				resultMessage.what = SgbCommand.SGB_CA_RESPONSE_SCANNED_DEVICES.getCode();
				resultMessage.arg1 = mBTDevices.size();
				// A null handler here throws, so setHandler must have run before any scan ends.
				handler.sendMessage(resultMessage);
			}
		}
	}

	@Override
	public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
		AppLog.info(BLUETOOTH, " dev: " + device.getName());
		onDeviceFound(device, rssi, scanRecord);
	}

	public void setHandler(final Handler handler) {
		this.handler = handler;
	}

	/**
	 * Rearms the stop timer for scanDuration milliseconds on every call, so repeated calls push
	 * the end back. Returns false only when the adapter throws IllegalStateException; the timer
	 * stays armed, so finishScan still runs and reports what was stored.
	 */
	public boolean startScan(BluetoothAdapter bluetoothAdapter, int scanDuration) {
		this.bluetoothAdapter = bluetoothAdapter;
		scanActive = true;
		if (scanTimer == null)
			scanTimer = new Handler();
		scanTimer.removeCallbacks(stopScanTask);
		scanTimer.postDelayed(stopScanTask, scanDuration);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				
			// A scan already running is left alone, but its stop timer is restarted.
			if (!scanning) {
				initScanner();
				
				try {
					scanner.startScan(scanFilters, scanSettings, scanCallback);
					scanning = true;
				} catch (IllegalStateException e) {
					AppLog.error("CLog.BLUETOOTH", "BT Adapter is off " + e.getMessage());
					return false;

				}
			}
		} else {

			try {
				// The legacy path has no running-scan check, so each call asks the adapter to
				// start again.
				bluetoothAdapter.startLeScan(this);
			} catch (IllegalStateException e) {
				AppLog.error("CLog.BLUETOOTH", "BT Adapter is off " + e.getMessage());
				return false;

			}
		}
	
		return true;
	}

	/**
	 * Writes one byte to the wake-up characteristic of the current gatt. A missing gatt, service
	 * or characteristic surfaces as an exception and gives false; otherwise the result is
	 * writeCharacteristic's, which only says the write was queued.
	 */
	public boolean wakeUp(String deviceAddr) {
		BluetoothGattCharacteristic wakeupCharacteristic;
		try {
			BluetoothGattService service = gatt.getService(SERVICE_UUID);
			wakeupCharacteristic = service.getCharacteristic(WAKEUP_CHARACTERISTIC_UUID);
			byte[] wakeUpValue = { (byte) 0xaa };
			wakeupCharacteristic.setValue(wakeUpValue);
		} catch (Exception e) {
			AppLog.error("Bluetooth", "wakeupCA " + e.getMessage());
			return false;
		}
		return gatt.writeCharacteristic(wakeupCharacteristic);
	}

	/**
	 * Walks the advertisement as AD structures: a length byte counting type plus data, the type
	 * byte, then the data. Stops at a zero length or one past the end. Example: bytes 0x11, 0x07
	 * and sixteen UUID bytes give len 17, the UUID is read from offset 2 and offset moves to 18.
	 */
	private boolean containsServiceUuid(final byte[] advertisedData) {
		List<UUID> uuids = new ArrayList<>();
		int offset = 0;
		boolean containsUUID = false;
		while (offset < advertisedData.length) {
			int len = advertisedData[offset++] & 0xFF;
			if (len == 0 || len > advertisedData.length - offset) {
				break;
			}

			int type = advertisedData[offset++];
			switch (type) {
			case 0x07:
				// only the first 128-bit UUID of the list is read, the rest of the field is skipped
				if (len >= 17) {
					ByteBuffer buffer = ByteBuffer.wrap(advertisedData, offset, 16);
					// The advertised UUID is little-endian, so the first long read is the UUID's
					// low half and the second its high half, which is why the one read second is
					// passed as the most significant bits despite its name.
					buffer.order(ByteOrder.LITTLE_ENDIAN);
					long mostSignificantBit = buffer.getLong();
					long leastSignificantBit = buffer.getLong();
					uuids.add(new UUID(leastSignificantBit, mostSignificantBit));
					offset += (len - 1);
				}
				if (uuids.contains(SERVICE_UUID)) {
					containsUUID = true;
				}
				break;
			default:
				offset += (len - 1);
				break;
			}
			if (containsUUID) {
				break;
			}

		}
		return containsUUID;
	}

	/**
	 * Stores a named device only when it advertises SERVICE_UUID, but ends the scan on any device
	 * whose name equals deviceName. That name stays from the last startScanForDevice or
	 * connectToDevice, so a later plain startScan can also end early on it.
	 */
	private void onDeviceFound(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
		if (containsServiceUuid(scanRecord)) {
			if (device.getName() !=null) {
				mBTDevices.put(device.getName().hashCode(), new ScannedDevice(device, rssi));
			}
		}
		if (deviceName != null && !targetFound) {
			if (deviceName.equals(device.getName())) {
				finishScan();
				targetFound = false;
			}
		}
	}

	/**
	 * Same as startScan, but first records the name onDeviceFound watches for to end the scan
	 * before the timer.
	 */
	public boolean startScanForDevice(String deviceName, BluetoothAdapter bluetoothAdapter, int scanDuration) {

		this.bluetoothAdapter = bluetoothAdapter;
		this.deviceName = deviceName;
		scanActive = true;
		if (scanTimer == null)
			scanTimer = new Handler();
		scanTimer.removeCallbacks(stopScanTask);
		scanTimer.postDelayed(stopScanTask, scanDuration);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			
			if (!scanning) {
				initScanner();
				try {
					scanner.startScan(scanFilters, scanSettings, scanCallback);
					scanning = true;
				} catch (IllegalStateException e) {
					AppLog.error("CLog.BLUETOOTH", "BT Adapter is off " + e.getMessage());
					return false;

				}
			}
		} else {
			try {
				bluetoothAdapter.startLeScan(this);
			} catch (IllegalStateException e) {
				AppLog.error("CLog.BLUETOOTH", "BT Adapter is off " + e.getMessage());
				return false;

			}
		}
		
		return true;
	}

	@SuppressLint("NewApi")
	public boolean connectToDevice(String deviceName, Context context) {
		AppLog.error(BLUETOOTH, "## connectToDevice to device " + deviceName);
		this.deviceName = deviceName;
		boolean containsName = false;
		BluetoothDevice device = null;
		if (mBTDevices != null) {
			int key;
			for (int i = 0; i < mBTDevices.size(); i++) {
				key = mBTDevices.keyAt(i);
				if (mBTDevices.get(key) != null) {
					if (mBTDevices.get(key).getDevice().getName().equals(this.deviceName)) {
						containsName = true;
						device = mBTDevices.get(key).getDevice();
						break;
					}
				}
			}
		}
		if (containsName && device != null) {
			try {
				gatt = device.connectGatt(context, false, new BleGattCallback(handler));
				if (this.deviceName != null) {
					connectedGatts.put(this.deviceName.hashCode(), gatt);
				}

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					initScanner();
					// Only the Lollipop scan stops here and scanActive stays set, so a pending
					// stop timer still runs finishScan and posts the list.
					scanner.stopScan(scanCallback);
					scanning = false;
				}
				return true;

			} catch (Exception e) {
				AppLog.error(BLUETOOTH, "connectToDevice " + e.getMessage());
				return false;
			}
		} else {
			return false;

		}
	}

	/**
	 * Writes command unchanged to the request characteristic. A null gatt or missing service gives
	 * false without writing; a missing characteristic throws inside the try and also gives false.
	 */
	public boolean sendRequest(byte[] command) {
		AppLog.error(BLUETOOTH, "## sendRequest to device " + deviceName + " cmd " );
		BluetoothGattCharacteristic requestCharacteristic = null;
		boolean written = false;
		try {
			if (gatt != null && gatt.getService(SERVICE_UUID) != null) {
				requestCharacteristic = gatt.getService(SERVICE_UUID).getCharacteristic(
						REQUEST_CHARACTERISTIC_UUID);
				requestCharacteristic.setValue(command);
			}
		} catch (Exception e) {
			AppLog.error(BLUETOOTH, "sendRequest " + e.getMessage());
			return false;
		}
		if (gatt != null && requestCharacteristic != null) {
			written = gatt.writeCharacteristic(requestCharacteristic);

		}
		return written;
	}

	/**
	 * Disconnects and closes both the gatt stored under this name and the current gatt. Returns
	 * false for a null name.
	 */
	public boolean disconnectFromDevice(String deviceName) {
		if (connectedGatts != null && deviceName != null) {
			try {
				BluetoothGatt gatt = connectedGatts.get(deviceName.hashCode());
				if (gatt != null) {
					AppLog.error(BLUETOOTH, "disconnectFromDevice1 " + this.gatt);
					gatt.disconnect();
				}
				if (this.gatt != null) {
					AppLog.error(BLUETOOTH, "disconnectFromDevice 2" + this.gatt);
					this.gatt.disconnect();
					closeGatt(this.gatt);
				}
				// Closed after the current gatt, which may be the same one, so that one is disconnected first.
				closeGatt(gatt);

			} catch (Exception e) {
				AppLog.error(BLUETOOTH, "disconnectFromDevice " + e.getMessage());
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	public void closeGatt(BluetoothGatt gatt) {
		if (gatt == null) {
			return;
		}
		gatt.close();
	}

	/**
	 * The map is cleared only after disconnectFromDevice, because that call reads it.
	 */
	public void clearState() {
		mBTDevices.clear();
		disconnectFromDevice(deviceName);
		connectedGatts.clear();
	}
}
