/*
 * The radio and the machine's own processes both run on handlers on the main looper, so the
 * machine advertises, connects, answers and brews only while a test lets time pass with pass. Each
 * request the app writes is answered after a fixed REPLY_MS delay, and the answer goes back as
 * indications.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;

/**
 * A stand-in for the coffee machine, a device that can't be had here: it answers the app's BLE protocol
 * (advertising, GATT service, request frames in, indications out) under Robolectric's Bluetooth shadows,
 * from a state a run sets as a user would set the real machine. Its clock is the main looper.
 */
public class CoffeeMachine {

	static final UUID SERVICE = UUID.fromString("B8E06067-62AD-41BA-9231-206AE80AB550");
	static final UUID REQUEST = UUID.fromString("BF45E40A-DE2A-4BC8-BBA0-E5D6065F1B4B");
	static final UUID WAKEUP = UUID.fromString("2FBC0F31-726A-4014-B9FE-C8BE0652E982");
	static final UUID NOTIFY = UUID.fromString("F897177B-AEE8-4767-8ECC-CC694FD5FCEE");
	static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	public static final int READY = 0, ABORTED = 16, BREWING = 80, SHUTTING_DOWN = 170, HEATING_UP = 187;
	static final int DESCALE_CUPS = 400, FILTER_CUPS = 200, AQUACLEAN_CUPS = 300;
	static final long ADVERTISE_MS = 250, CONNECT_MS = 100, REPLY_MS = 20, TICK_MS = 300;

	private final Handler radio = new Handler(Looper.getMainLooper());
	private final Handler work = new Handler(Looper.getMainLooper());
	private final BluetoothAdapter adapter;
	private final String address = "00:1A:7D:DA:71:13";
	private final BluetoothDevice device;
	private BluetoothGatt link;
	private BluetoothGattCallback app;
	private boolean indicating;

	private final String name = "Coffee machine";
	private final int pin = 2580;
	private boolean paired, inRange, standby;
	private long pinShownUntil;
	private final int chunkSize = 20; // longest indication the radio sends; longer replies come in pieces

	private int alarm, warnings, maintenanceNeed, status = READY;
	private boolean waterFilter, aquaClean, aquaCleanWorking;
	private int product, appId, phase, percent, step, steps;
	private int[] phases;
	private boolean fromApp;
	private final int[] userCounts = new int[15], systemCounts = new int[15];
	private int descaleLeft = DESCALE_CUPS, filterLeft = FILTER_CUPS, aquaCleanLeft = AQUACLEAN_CUPS, aquaCleanCount;
	private int descales, filters; // intervals completed: the app reads these counts beside the share of the current interval used
	private int machineType = 1;
	private byte[] brewOrder;
	private String firmware = "01.02.03";

	private final Runnable advertise = new Runnable() {
		@Override
		public void run() {
			if (!inRange) {
				return;
			}
			BluetoothLeScanner scanner = adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
			if (scanner != null) {
				// Every advertisement reports the same signal strength, -55 dBm, while a real
				// radio's readings change with distance and interference, so code that ranks or
				// filters devices by RSSI sees no difference here.
				ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(scanRecord()), -55, SystemClock.elapsedRealtimeNanos());
				// Every registered scan callback receives the result without any check of the
				// ScanFilters it was started with. Android reports only devices that match those
				// filters.
				for (ScanCallback callback : new ArrayList<>(shadowOf(scanner).getScanCallbacks())) {
					callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
				}
			}
			radio.postDelayed(this, ADVERTISE_MS);
		}
	};

	private CoffeeMachine(BluetoothAdapter adapter) {
		this.adapter = adapter;
		device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(this::accept);
	}

	/** Turns the phone's Bluetooth on and puts a machine in range of it. */
	public static CoffeeMachine placeInRange(Application application) {
		BluetoothAdapter adapter = ((BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		CoffeeMachine machine = new CoffeeMachine(adapter);
		machine.comeBack();
		return machine;
	}

	/** Lets time pass: the main looper's clock moves in small steps, other loopers (the app's BLE thread) run between them. */
	public static void pass(long millis) {
		for (long done = 0; done < millis; done += 50) {
			idleBackground();
			ShadowLooper.idleMainLooper(Math.min(50, millis - done), TimeUnit.MILLISECONDS);
		}
		idleBackground();
	}

	private static void idleBackground() {
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
				shadowOf(looper).idle();
			}
		}
	}

	public void goAway() {
		inRange = false;
		radio.removeCallbacks(advertise);
		if (link != null) {
			BluetoothGatt gatt = link;
			link = null;
			shadowOf(gatt).notifyDisconnection(address);
		}
	}

	public void comeBack() {
		inRange = true;
		radio.removeCallbacks(advertise);
		radio.post(advertise);
	}

	public boolean isConnected() {
		return link != null && indicating;
	}

	/** What the display shows: the PIN for a minute after the app asked for it, else null. */
	public String getDisplayedPin() {
		return SystemClock.uptimeMillis() < pinShownUntil ? String.format("%04d", pin) : null;
	}

	/** Paired, the machine answers only frames headed by its PIN (0x18 excepted). */
	public void setPaired(boolean paired) {
		this.paired = paired;
	}

	/** Standby: the machine shuts down and stops answering until the app's wake-up write (or false here). */
	public void setStandby(boolean on) {
		if (!on) {
			wake();
			return;
		}
		work.removeCallbacksAndMessages(null);
		status = SHUTTING_DOWN;
		work.postDelayed(() -> standby = true, 2000);
	}

	public boolean isStandby() {
		return standby;
	}

	public void setAlarm(int code) {
		alarm = code;
	}

	public void setWarnings(int bits) {
		warnings = bits;
	}

	public void setWaterFilter(boolean fitted) {
		waterFilter = fitted;
	}

	public void setAquaClean(boolean fitted, boolean working) {
		aquaClean = fitted;
		aquaCleanWorking = working;
	}

	public void setProductCounts(int product, int user, int system) {
		userCounts[product] = user;
		systemCounts[product] = system;
	}

	/** The 8 bytes of the last brew order from the app that the machine started, or null. */
	public byte[] getBrewOrder() {
		return brewOrder;
	}

	public int getProductCount(int product) {
		return systemCounts[product];
	}

	/** Cups left before descaling, before the water filter and the AquaClean filter are spent; AquaClean filters used so far. */
	public void setCounters(int descaleCupsLeft, int filterCupsLeft, int aquaCleanCupsLeft, int aquaCleanFilters) {
		descaleLeft = descaleCupsLeft;
		filterLeft = filterCupsLeft;
		aquaCleanLeft = aquaCleanCupsLeft;
		aquaCleanCount = aquaCleanFilters;
	}

	/** The version is shown as 8 characters, e.g. "01.02.03". */
	public void setFirmware(int machineType, String version) {
		this.machineType = machineType;
		firmware = (version + "        ").substring(0, 8);
	}

	public int getStatus() {
		return status;
	}

	/** Someone brews at the machine's own panel. */
	public void brewOnMachine(int product) {
		if (status == READY && !standby) {
			brew(new byte[] { (byte) product, 3, 2, 50, 2, 0, 0, 0 }, false);
		}
	}

	/** A maintenance process started at the machine (e.g. 41 descaling, 60 brew-group clean, 71 filter activation), run step by step. */
	public void startMaintenance(int statusCode, int steps) {
		work.removeCallbacksAndMessages(null);
		status = statusCode;
		this.steps = steps;
		step = 0;
		percent = 0;
		work.postDelayed(this::maintenanceTick, TICK_MS);
	}

	// ---- the radio ----

	private byte[] scanRecord() {
		byte[] label = name.getBytes(StandardCharsets.US_ASCII);
		ByteBuffer record = ByteBuffer.allocate(3 + 18 + 2 + label.length).order(ByteOrder.LITTLE_ENDIAN);
		record.put(new byte[] { 2, 1, 6, 17, 7 });
		record.putLong(SERVICE.getLeastSignificantBits()).putLong(SERVICE.getMostSignificantBits());
		record.put((byte) (label.length + 1)).put((byte) 9).put(label);
		return record.array();
	}

	/** Runs inside the app's connectGatt: offers the service, then links up shortly after if in range. */
	private void accept(BluetoothGatt gatt) {
		ShadowBluetoothGatt shadow = shadowOf(gatt);
		BluetoothGattCallback appCallback = shadow.getGattCallback();
		shadow.addDiscoverableService(service());
		shadow.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int st, int state) {
				if (state == BluetoothProfile.STATE_DISCONNECTED) {
					radio.post(() -> {
						if (link == g) {
							link = null;
						}
					});
				}
				appCallback.onConnectionStateChange(g, st, state);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int st) {
				appCallback.onServicesDiscovered(g, st);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int st) {
				if (g == link && CCCD.equals(d.getUuid()) && NOTIFY.equals(d.getCharacteristic().getUuid())) {
					indicating = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
				}
				appCallback.onDescriptorWrite(g, d, st);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int st) {
				byte[] value = c.getValue() == null ? new byte[0] : c.getValue().clone();
				UUID uuid = c.getUuid();
				radio.postDelayed(() -> receive(g, uuid, value), REPLY_MS);
				appCallback.onCharacteristicWrite(g, c, st);
			}
		});
		radio.postDelayed(() -> {
			if (!inRange) {
				// Out of range, the attempt fails with status 133 after CONNECT_MS. On Android, a
				// direct connection to an absent device usually waits for a much longer timeout
				// before it fails.
				appCallback.onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
				return;
			}
			link = gatt;
			app = appCallback;
			indicating = false;
			shadow.notifyConnection(address);
		}, CONNECT_MS);
	}

	private static BluetoothGattService service() {
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		int write = BluetoothGattCharacteristic.PROPERTY_WRITE;
		service.addCharacteristic(new BluetoothGattCharacteristic(REQUEST, write, BluetoothGattCharacteristic.PERMISSION_WRITE));
		service.addCharacteristic(new BluetoothGattCharacteristic(WAKEUP, write, BluetoothGattCharacteristic.PERMISSION_WRITE));
		BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_INDICATE,
				BluetoothGattCharacteristic.PERMISSION_READ);
		notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(notify);
		return service;
	}

	private void receive(BluetoothGatt gatt, UUID uuid, byte[] value) {
		if (!inRange || gatt != link) {
			return;
		}
		if (WAKEUP.equals(uuid)) {
			if (value.length == 1 && value[0] == (byte) 0xAA && (standby || status == SHUTTING_DOWN)) {
				wake();
			}
		} else if (REQUEST.equals(uuid) && !standby) {
			indicate(answer(value));
		}
	}

	private void indicate(byte[] frame) {
		if (link == null || !indicating) {
			return;
		}
		BluetoothGattCharacteristic notify = link.getService(SERVICE).getCharacteristic(NOTIFY);
		for (int at = 0; at < frame.length; at += chunkSize) {
			byte[] piece = Arrays.copyOfRange(frame, at, Math.min(frame.length, at + chunkSize));
			notify.setValue(piece);
			// Each piece goes straight to the app's callback without waiting for the app to
			// confirm the one before it. Over real BLE, each indication must be acknowledged
			// before the next one can be sent.
			app.onCharacteristicChanged(link, notify, piece);
		}
	}

	// ---- the protocol ----

	private byte[] answer(byte[] f) {
		if (f.length < 10 || f[0] != (byte) 0xFE || f[1] != (byte) 0xFF || f[2] != 0x0F) {
			return frame(0xE1);
		}
		int size = ((f[3] & 0xFF) << 8) | (f[4] & 0xFF);
		if (f.length != size + 7) {
			return frame(0xE1);
		}
		if (crc(f, 5, size) != (((f[size + 5] & 0xFF) << 8) | (f[size + 6] & 0xFF))) {
			return frame(0xE0);
		}
		int header = ((f[5] & 0xFF) << 8) | (f[6] & 0xFF);
		int cmd = f[7] & 0xFF;
		byte[] data = Arrays.copyOfRange(f, 8, size + 5);
		if (!Arrays.asList(0x52, 0x30, 0x14, 0x18, 0xC0, 0x50, 0x20, 0x22, 0x24, 0x28, 0x32, 0x34).contains(cmd)) {
			return frame(0xE2);
		}
		if (data.length != (cmd == 0xC0 ? 8 : cmd == 0x20 || cmd == 0x22 ? 1 : 0)) {
			return frame(0xE1);
		}
		if (cmd != 0x18 && paired && header != pin) {
			return frame(0xE3);
		}
		if (header == pin) {
			pinShownUntil = 0;
		}
		int p = data.length > 0 ? data[0] & 0x3F : 0;
		switch (cmd) {
		case 0x52:
			return frame(0x53, alarm, warnings, maintenanceNeed, status, flags());
		case 0x30:
			return status == BREWING ? frame(0x31, phases[phase], percent, product, appId) : frame(0x31, step, percent, 0, 0);
		case 0x14:
			byte[] version = firmware.getBytes(StandardCharsets.US_ASCII);
			ByteBuffer reply = ByteBuffer.allocate(10).put((byte) (machineType >> 8)).put((byte) machineType).put(version);
			return frame(0x15, reply.array());
		case 0x18:
			if (status != READY) {
				return frame(0x19, 0);
			}
			paired = true;
			pinShownUntil = SystemClock.uptimeMillis() + 60000;
			return frame(0x19, 1);
		case 0xC0:
			if (p < 1 || p > 14) {
				return frame(0xE2);
			}
			if (status == READY && alarm == 0 && warnings == 0) {
				brewOrder = data;
				brew(data, true);
			}
			return frame(0xC1);
		case 0x50:
			stop();
			return frame(0x51);
		case 0x20:
			return p > 14 ? frame(0xE2) : frame(0x21, data[0], userCounts[p] >> 8, userCounts[p]);
		case 0x22:
			return p > 14 ? frame(0xE2) : frame(0x23, data[0], systemCounts[p] >> 8, systemCounts[p]);
		case 0x28:
			int used = used(descaleLeft, DESCALE_CUPS);
			return frame(0x29, descales >> 8, descales, used >> 8, used);
		case 0x24:
			return frame(0x25, 0, filters >> 8, filters, used(filterLeft, FILTER_CUPS));
		case 0x32:
			return frame(0x33, aquaCleanLeft >> 8, aquaCleanLeft, 100 - used(aquaCleanLeft, AQUACLEAN_CUPS), aquaCleanCount);
		default: // 0x34
			int aquaUsed = used(aquaCleanLeft, AQUACLEAN_CUPS);
			return frame(0x35, aquaUsed >> 8, aquaUsed, aquaCleanLeft >> 8, aquaCleanLeft);
		}
	}

	private int flags() {
		return (waterFilter ? 0x02 : 0) | (aquaClean ? 0x08 : 0) | (aquaCleanWorking ? 0x10 : 0);
	}

	private static int used(int left, int interval) {
		return Math.max(0, Math.min(100, 100 - left * 100 / interval));
	}

	private static byte[] frame(int code, int... payload) {
		byte[] bytes = new byte[payload.length];
		for (int i = 0; i < payload.length; i++) {
			bytes[i] = (byte) payload[i];
		}
		return frame(code, bytes);
	}

	/** FE FF 0F | 00 size | code | payload | CRC over code and payload, size = 1 + payload. */
	private static byte[] frame(int code, byte[] payload) {
		byte[] f = new byte[8 + payload.length];
		f[0] = (byte) 0xFE;
		f[1] = (byte) 0xFF;
		f[2] = 0x0F;
		f[4] = (byte) (1 + payload.length);
		f[5] = (byte) code;
		System.arraycopy(payload, 0, f, 6, payload.length);
		int crc = crc(f, 5, 1 + payload.length);
		f[f.length - 2] = (byte) (crc >> 8);
		f[f.length - 1] = (byte) crc;
		return f;
	}

	/** CRC-16/CCITT-FALSE. */
	static int crc(byte[] bytes, int offset, int length) {
		int crc = 0xFFFF;
		for (int i = offset; i < offset + length; i++) {
			crc ^= (bytes[i] & 0xFF) << 8;
			for (int bit = 0; bit < 8; bit++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
			crc &= 0xFFFF;
		}
		return crc;
	}

	// ---- the machine's own processes, on the main looper's clock ----

	private void brew(byte[] data, boolean app) {
		work.removeCallbacksAndMessages(null);
		product = data[0] & 0x7F;
		appId = data[6];
		fromApp = app;
		int p = product & 0x3F;
		boolean milk = data[5] != 0 || (p >= 9 && p <= 13);
		phases = p == 14 ? new int[] { 8 } : p == 12 ? new int[] { 4 } : milk ? new int[] { 1, 2, 3, 4 } : new int[] { 1, 2, 3 };
		phase = 0;
		percent = 0;
		status = BREWING;
		work.postDelayed(this::brewTick, TICK_MS);
	}

	private void brewTick() {
		percent += 25;
		if (percent > 100) {
			percent = 0;
			phase++;
		}
		if (phase < phases.length) {
			work.postDelayed(this::brewTick, TICK_MS);
			return;
		}
		int p = product & 0x3F;
		systemCounts[p]++;
		if (fromApp) {
			userCounts[p]++;
		}
		descaleLeft = Math.max(0, descaleLeft - 1);
		filterLeft = waterFilter ? Math.max(0, filterLeft - 1) : filterLeft;
		aquaCleanLeft = aquaClean ? Math.max(0, aquaCleanLeft - 1) : aquaCleanLeft;
		if (descaleLeft == 0) {
			maintenanceNeed = 2;
		} else if (waterFilter && filterLeft == 0) {
			maintenanceNeed = 1;
		}
		phase = 0;
		percent = 0;
		status = READY;
	}

	private void maintenanceTick() {
		percent += 10;
		if (percent > 100) {
			percent = 0;
			step++;
		}
		if (step < steps) {
			work.postDelayed(this::maintenanceTick, TICK_MS);
			return;
		}
		if (status == 41 || status == 42) {
			descaleLeft = DESCALE_CUPS;
			descales++;
			maintenanceNeed = maintenanceNeed == 2 ? 0 : maintenanceNeed;
		} else if (status == 71) {
			if (aquaClean) {
				aquaCleanLeft = AQUACLEAN_CUPS;
				aquaCleanCount++;
			} else {
				filterLeft = FILTER_CUPS;
				filters++;
				waterFilter = true;
			}
			maintenanceNeed = maintenanceNeed == 1 ? 0 : maintenanceNeed;
		}
		step = 0;
		percent = 0;
		status = READY;
	}

	private void stop() {
		if (status == READY || status == SHUTTING_DOWN || status == HEATING_UP) {
			return;
		}
		work.removeCallbacksAndMessages(null);
		status = ABORTED;
		step = 0;
		percent = 0;
		work.postDelayed(() -> status = READY, 1000);
	}

	private void wake() {
		work.removeCallbacksAndMessages(null);
		standby = false;
		status = HEATING_UP;
		work.postDelayed(() -> status = READY, 3000);
	}
}
