/*
 * Runs the app's Bluetooth side as a bound service. Public methods check their arguments and post
 * request messages to a ServiceHandler on a dedicated HandlerThread. That handler drives
 * BleGattManager and reports results and errors to the client's response handler. BleGattManager
 * and its GATT callback post their events into the same handler, so scan, connect and
 * command/response steps run one at a time on that thread. A response is collected chunk by chunk
 * in a 20-byte buffer until PacketUtil reports it complete, with a timeout guarding each wait and
 * one automatic resend after an invalid packet. setResponseHandler must be called first: until
 * then every request method returns false and the handler drops all messages.
 */
package com.philips.cl.di.saecoavanti.services.ble;

import static com.philips.cl.di.saecoavanti.machine.data.SgbCommand.*;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.philips.cl.di.saecoavanti.machine.data.SgbCommand;
import com.philips.cl.di.saecoavanti.util.AppLog;
import com.philips.cl.di.saecoavanti.util.CoffeeUtility;
import com.philips.cl.di.saecoavanti.util.ResponseCodes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 
 * This Class implements Bluetooth Service to connect request/response, scan and
 * connect with Bluetooth Device(SGB). Uses BleGattManager to connect to
 * Bluetooth device on Background.
 */

public class BleService extends Service {

	private BluetoothManager bluetoothManager;
	private BluetoothAdapter bluetoothAdapter;
	private BleGattManager bleManager;
	private List<String> deviceNames = new ArrayList<>();
	/**
	 * Static so the static timeoutRunnable can post to it; each onCreate replaces it.
	 */
	private static ServiceHandler serviceHandler;
	private final IBinder binder = new LocalBinder();
	private Looper looper = null;
	private Handler responseHandler = null;
	/**
	 * Created in onCreate on the thread that runs it, so the timeout runnable fires there and
	 * forwards to serviceHandler; static so BleGattCallback can cancel it.
	 */
	static Handler timeoutHandler;
	/**
	 * Code of the command awaiting a response; 0 means none, and handleCommand refuses new
	 * commands while it is non-zero.
	 */
	private int pendingCommand = 0;
	/**
	 * Payload of the pending command, kept for the single resend after an invalid packet.
	 */
	private byte[] pendingData;
	private byte[] responseBuffer = new byte[20];
	/**
	 * Next write position in responseBuffer, reset to 0 when a command is sent.
	 */
	private int bufferOffset = 0;
	private boolean connected = false;
	/**
	 * Index passed to the last connectDevice call; disconnectDevice reuses it.
	 */
	private int selectedIndex = 0;
	/**
	 * Set when the timeout fires and cleared when the next command is sent; while set, arriving
	 * chunks are dropped.
	 */
	static boolean timedOut;
	/**
	 * True after onCreate, a scan request or a connect status; it selects the 5000 ms first
	 * timeout and allows one resend.
	 */
	private static boolean firstAttempt;

	/**
	 * This class is used to bind the client with Service
	 */
	public class LocalBinder extends Binder {
		public BleService getService() {
			return BleService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		AppLog.info("Bluetooth", "onCreate called for BleService");
		// Priority 10 is Android's background thread priority; all ServiceHandler work runs on
		// this thread.
		HandlerThread thread = new HandlerThread("BLEService Thread", 10);
		thread.start();
		looper = thread.getLooper();
		serviceHandler = new ServiceHandler(looper);
		bleManager = new BleGattManager();
		// BleGattManager posts scan results and GATT events to serviceHandler, joining the same
		// queue as client requests.
		bleManager.setHandler(serviceHandler);
		bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		firstAttempt = true;
		timeoutHandler = new Handler();
	}

	@Override
	public void onDestroy() {
		// Ends the handler thread started in onCreate; a new service starts its own.
		looper.quit();
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		AppLog.info("Bluetooth", "onUnbind");
		// Drops the connection state and scan list, so a client that binds again must scan before
		// connecting.
		bleManager.clearState();
		deviceNames.clear();
		return super.onUnbind(intent);
	}

	/**
	 * disconnect the connected devices
	 */
	private void resetState() {
		if (bleManager != null)
			bleManager.clearState();
		if (deviceNames != null && deviceNames.size() > 0)
			deviceNames.clear();
	}

	/**
	 * Does no work itself; it posts a timeout message so the timeout is handled on the service
	 * thread alongside the other state changes.
	 */
	private static Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			Message msg = Message.obtain();
			msg.what = SGB_CA_ERROR_RESPONSE_TIMEOUT.getCode();
			serviceHandler.sendMessage(msg);
		}
	};

	public static void cancelTimeout() {
		if (timeoutHandler != null)
			timeoutHandler.removeCallbacks(timeoutRunnable);
	}

	private final class ServiceHandler extends Handler {

		/**
		 * Read once, when the handler is built; if a name is stored, scans look for that device
		 * only.
		 */
		String deviceName = CoffeeUtility.getPreferenceString(getApplicationContext(),
				"DEVICE_NAME");

		ServiceHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Zeroes only arrays of exactly 20 bytes, matching responseBuffer.
		 */
		void clearBuffer(byte[] buffer) {
			if (null != buffer && buffer.length == 20) {
				for (int i = 0; i < 20; i++) {
					buffer[i] = 0;
				}
			}
		}

		/**
		 * These helpers fill the given message, normally the fresh response from handleMessage,
		 * with SGB_CA_RESPONSE_ERROR and the reason code in arg1.
		 */
		private void sendNotConnectedError(Message msg) {
			msg.what = SGB_CA_RESPONSE_ERROR.getCode();
			msg.arg1 = SGB_CA_ERROR_NOT_CONNECTED_TO_CA.getCode();
			msg.obj = null;
			responseHandler.sendMessage(msg);
		}

		private void sendInvalidCommandError(Message msg) {
			msg.what = SGB_CA_RESPONSE_ERROR.getCode();
			msg.arg1 = SGB_CA_ERROR_INVALID_COMMAND.getCode();
			msg.obj = null;
			responseHandler.sendMessage(msg);
		}

		private void sendBtNotEnabledError(Message msg) {
			msg.what = SGB_CA_RESPONSE_ERROR.getCode();
			msg.arg1 = SGB_CA_ERROR_BT_NOT_ENABLED.getCode();
			msg.obj = null;
			responseHandler.sendMessage(msg);
		}

		private void sendPendingRequestError(Message msg) {
			msg.what = SGB_CA_RESPONSE_ERROR.getCode();
			msg.arg1 = SGB_CA_ERROR_PREVIOUS_REQUEST_NOT_COMPLETED.getCode();
			msg.obj = null;
			responseHandler.sendMessage(msg);
		}

		private void sendInvalidParamsError(Message msg) {
			msg.what = SGB_CA_RESPONSE_ERROR.getCode();
			msg.arg1 = SGB_CA_ERROR_INVALID_PARAMS.getCode();
			msg.obj = null;
			responseHandler.sendMessage(msg);

		}

		@Override
		public void handleMessage(Message msg) {
			Message response = Message.obtain();
			boolean success = false;
			byte[] packet;
			// With no client handler every message is discarded, including responses and timeouts.
			if (responseHandler == null)
				return;
			switch (SgbCommand.fromCode(msg.what)) {
			case SGB_CA_REQUEST_CMD:
				handleCommand(msg, response);
				break;
			case SGB_CA_REQUEST_WAKEUP:
				// arg1 is the index that wakeUpDevice range-checked before queuing, but a scan or
				// disconnect may have cleared the list since; then the wake-up fails.
				String wakeUpName = msg.arg1 < deviceNames.size() ? deviceNames.get(msg.arg1) : null;
				boolean wakeUpStatus = wakeUpName != null && bleManager.wakeUp(wakeUpName);
				if (!wakeUpStatus) {
					response.what = SGB_CA_RESPONSE_ERROR.getCode();
					response.arg1 = SGB_CA_ERROR_REQUEST_FAILED.getCode();
					responseHandler.sendMessage(response);
					return;
				}
				AppLog.info("Bluetooth", "Wakeup status: " + wakeUpStatus);
				break;
			case SGB_CA_REQUEST_SCAN:
				// Resetting here gives the first command after a scan the longer 5000 ms timeout.
				firstAttempt = true;
				// checkBluetoothEnabled returns true when there is no adapter, so the null check
				// is what keeps a scan from starting without one.
				if (checkBluetoothEnabled() && bluetoothAdapter != null) {
					if (deviceName != null) {
						bleManager.startScanForDevice(deviceName, bluetoothAdapter,
								10000);
						AppLog.info("Bluetooth",
								"BleService ## handleResponce " + deviceName);
					} else {
						bleManager
								.startScan(bluetoothAdapter, 10000);
						AppLog.info("Bluetooth",
								"BleService ## handleResponce without knownDevice");
					}
				} else {
					sendBtNotEnabledError(response);
				}
				break;
			case SGB_CA_REQUEST_DISCONNECT:
				if (!checkBluetoothEnabled()) {
					sendBtNotEnabledError(response);
					return;
				}
				// An out-of-range index sends nothing back to the client.
				if (deviceNames != null && deviceNames.size() > 0
						&& deviceNames.size() > msg.arg1) {
					success = bleManager.disconnectFromDevice(deviceNames.get(msg.arg1));
					if (!success) {
						response.what = SGB_CA_RESPONSE_ERROR.getCode();
						response.arg1 = SGB_CA_ERROR_REQUEST_FAILED.getCode();
						responseHandler.sendMessage(response);
					} else {
						// A successful disconnect empties the device list, so later requests need
						// a new scan.
						resetState();
					}
				}

				break;
			case SGB_CA_REQUEST_CONNECT:
				String deviceNameToConnect = (String) msg.obj;
				if (!checkBluetoothEnabled()) {
					sendBtNotEnabledError(response);
					return;
				}
				// The name must be non-empty and some scan list must exist, but the name is not
				// looked up in that list.
				if (deviceNameToConnect == null
						|| deviceNameToConnect.equals("")
						|| (deviceNames == null || deviceNames.size() == 0)) {
					sendInvalidParamsError(response);
					return;
				}
				success = bleManager.connectToDevice(deviceNameToConnect, BleService.this);
				if (!success) {
					response.what = SGB_CA_RESPONSE_ERROR.getCode();
					response.arg1 = SGB_CA_ERROR_REQUEST_FAILED.getCode();
					responseHandler.sendMessage(response);
					pendingCommand = 0;
					return;
				}
				break;
			case SGB_CA_RESPONSE_CMD_SUCCESS: {
				AppLog.info("Bluetooth", "SGB_CA_RESPONSE_CMD_SUCCESS ");
				int status = -1;
				// Cancels the running timeout unless it has already fired.
				if (!timedOut && null != timeoutHandler) {
					timeoutHandler.removeCallbacks(timeoutRunnable);
				}
				// Chunks that arrive after a timeout, or while no command is pending, are ignored.
				if (timedOut || pendingCommand == 0) {
					return;
				}
				AppLog.info("Bluetooth",
						"Rcvd byte array size: "
								+ ((byte[]) msg.obj).length);
				int rcvdBytes = ((byte[]) msg.obj).length;
				// The copy stops at 20 bytes; for example offset 16 with 8 bytes received copies 4
				// and returns 20.
				bufferOffset = appendToBuffer((byte[]) msg.obj, bufferOffset,
						rcvdBytes);
				// negative: invalid packet, 0: more data expected, 1: packet complete
				status = PacketUtil.validatePacket(responseBuffer, bufferOffset);
				// While more data is expected (status 0), a fresh 1000 ms timeout is posted for
				// the next chunk, the earlier one having been removed above.
				if (status < 0) {
					// The first invalid packet triggers one resend of the same command and data.
					// pendingCommand is cleared first because handleCommand rejects a command
					// while one is pending. Index 0 must be valid in deviceNames, or the resend is
					// silently skipped.
					if (firstAttempt) {
						int tempCommand = pendingCommand;
						pendingCommand = 0;
						// The resend is only queued here; by the time handleCommand runs,
						// firstAttempt is already false, so it waits 1000 ms, not 5000.
						sendCommand((byte) tempCommand, pendingData, 0);
						firstAttempt = false;
						return;
					}
					pendingCommand = 0;
					response.what = SGB_CA_RESPONSE_ERROR.getCode();
					response.arg1 = SGB_CA_ERROR_INVALID_DATAPACKET.getCode();
					// arg2 carries the command byte read from the buffer, so the client sees which
					// command failed.
					response.arg2 = PacketUtil.getCommand(responseBuffer);
					responseHandler.sendMessage(response);
				} else if (status == 0)
					timeoutHandler.postDelayed(timeoutRunnable,
							1000L);
				else if (status == 1) {
					// A complete packet ends the exchange; later commands get the 1000 ms timeout
					// until a scan or connect status resets firstAttempt.
					firstAttempt = false;
					pendingCommand = 0;
					byte responseCode = PacketUtil.getCommand(responseBuffer);
					// An unrecognised response code goes to the client as an error, with the code
					// itself in arg1.
					if (!ResponseCodes.isValidResponse(responseCode)) {
						response.what = SGB_CA_RESPONSE_ERROR.getCode();
						response.arg1 = responseCode;
						responseHandler.sendMessage(response);
					} else {
						packet = PacketUtil.extractPayload(responseBuffer);
						// When no payload can be extracted, the client receives nothing for this
						// command.
						if (null != packet) {
							response.what = SGB_CA_RESPONSE_CMD_SUCCESS
									.getCode();
							response.arg1 = responseCode;
							response.obj = packet;
							responseHandler.sendMessage(response);
						}
					}
				}
			}
				break;
			case SGB_CA_RESPONSE_WAKEUP:
				AppLog.info("Bluetooth", "Wakeup Success");
				response.what = SGB_CA_RESPONSE_WAKEUP.getCode();
				responseHandler.sendMessage(response);
				break;
			case SGB_CA_ERROR_RESPONSE_TIMEOUT:
				AppLog.info("Bluetooth", "SGB_CA_ERROR_RESPONSE_TIMEOUT ");
				// Removes any copy of the runnable still queued besides the one that just fired.
				timeoutHandler.removeCallbacks(timeoutRunnable);
				response.what = SGB_CA_RESPONSE_ERROR.getCode();
				response.arg1 = SGB_CA_ERROR_RESPONSE_TIMEOUT.getCode();
				// Reports which command timed out, read before pendingCommand is cleared.
				response.arg2 = pendingCommand;
				responseHandler.sendMessage(response);
				pendingCommand = 0;
				// Stays true until the next command is sent, so late chunks for the timed-out
				// command are ignored.
				timedOut = true;
				break;
			case SGB_CA_RESPONSE_CONNECT_STATUS:
				response.arg1 = msg.arg1;
				response.arg2 = msg.arg2;
				response.what = msg.what;
				// True only when arg1 equals the SGB_CA_BT_CONNECT_REQUEST_SUCCESS code and arg2
				// the SGB_CA_STATE_CONNECTED code; BleGattCallback fills them with the raw GATT
				// status and profile state.
				connected = (msg.arg1 == SGB_CA_BT_CONNECT_REQUEST_SUCCESS
						.getCode() && msg.arg2 == SGB_CA_STATE_CONNECTED
						.getCode());
				firstAttempt = true;
				// Any connection change abandons a pending command.
				pendingCommand = 0;
				responseHandler.sendMessage(response);
				break;
			default:
				break;
			// Replaces the device list; the indices used by connect, wake-up, disconnect and
			// command requests refer to this list. Placing this case after default has no effect
			// on matching.
			case SGB_CA_RESPONSE_SCANNED_DEVICES:
				deviceNames = (ArrayList<String>) msg.obj;
				AppLog.info("Bluetooth", "### before result mBTDeviceNames "
						+ deviceNames);
				response.what = msg.what;
				response.arg1 = msg.arg1;
				response.obj = deviceNames;
				responseHandler.sendMessage(response);

			}
		}

		/**
		 * Checks run in order: Bluetooth enabled, connection, known command code, nothing pending;
		 * only then is the packet built and sent and the pending state recorded.
		 */
		private void handleCommand(Message msg, Message response) {
			if (!checkBluetoothEnabled()) {
				sendBtNotEnabledError(response);
				return;
			}

			// The connected flag is enforced only when exactly one device is listed; with two or
			// more, commands pass without it.
			if (deviceNames != null && 1 == deviceNames.size() && !connected) {
				sendNotConnectedError(response);
				return;
			}
			if (!SgbCommand.isKnownCode((byte) msg.arg1)) {
				sendInvalidCommandError(response);
				return;
			}
			if (pendingCommand != 0) {
				sendPendingRequestError(response);
				return;
			}
			byte[] packet = PacketUtil.buildPacket((byte) msg.arg1, (byte[]) msg.obj);
			AppLog.info("Bluetooth", " Packet: " + Arrays.toString(packet));
			if (!bleManager.sendRequest(packet)) {
				response.what = SGB_CA_RESPONSE_ERROR.getCode();
				response.arg1 = SgbCommand.SGB_CA_ERROR_REQUEST_FAILED
						.getCode();
				// pendingCommand is 0 here, since the pending check above passed.
				response.arg2 = pendingCommand;
				responseHandler.sendMessage(response);
				return;
			}
			// The first command after a scan or connect status waits 5000 ms for its reply; later
			// ones wait 1000 ms.
			if (firstAttempt)
				timeoutHandler.postDelayed(timeoutRunnable,
						5000L);
			else
				timeoutHandler.postDelayed(timeoutRunnable,
						1000L);

			// Recording this after sending still comes before any reply is handled, because reply
			// chunks arrive as messages on this thread and run only after this method returns.
			pendingCommand = msg.arg1;
			pendingData = (byte[]) msg.obj;
			clearBuffer(responseBuffer);
			bufferOffset = 0;
			timedOut = false;
		}

		/**
		 * Refreshes bluetoothAdapter as a side effect; only a present but disabled adapter yields
		 * false, and a missing manager or adapter counts as enabled.
		 */
		private boolean checkBluetoothEnabled() {
			if (bluetoothManager != null) {
				bluetoothAdapter = bluetoothManager.getAdapter();
				return null == bluetoothAdapter || bluetoothAdapter.isEnabled();
			}
			return true;

		}

		/**
		 * Copies received bytes into the response buffer, never beyond its
		 * size, and returns the new write position.
		 */
		int appendToBuffer(byte[] buff, int offset, int len) {
			int i;
			for (i = offset; i < (offset + len)
					&& i < 20; i++) {
				responseBuffer[i] = buff[i - offset];
			}
			return i;
		}
	}

	/**
	 * This method set the response Handler to get response from Service.
	 * 
	 * @return true if successfull.
	 */
	public boolean setResponseHandler(Handler handler) {
		if (handler == null)
			return false;
		responseHandler = handler;
		return true;
	}

	/**
	 * Starts scanning Bluetooth devices related to SGB Service. with values
	 * received the response handler will be notified with
	 * SGB_CA_RESPONSE_SCANNED_DEVICES event
	 * 
	 */
	public boolean startScan() {
		if (responseHandler == null)
			return false;
		// Clears the old list on the caller's thread before the scan request is queued.
		resetState();
		Message msg = Message.obtain();
		msg.what = SGB_CA_REQUEST_SCAN.getCode();
		serviceHandler.sendMessage(msg);
		return true;
	}

	/**
	 * Connect with the device by invoking Bluetooth connect, discover services
	 * and enabling Notify characteristic on the device.
	 * 
	 * @param index
	 *            index of the device in scanned devices list.
	 * 
	 * @return true if successful.
	 */
	public boolean connectDevice(int index) {
		if (index >= deviceNames.size() || index < 0
				|| responseHandler == null) {
			return false;
		}
		// Remembered so disconnectDevice targets the same list entry.
		selectedIndex = index;
		Message msg = Message.obtain();
		msg.what = SGB_CA_REQUEST_CONNECT.getCode();
		msg.obj = deviceNames.get(index);
		serviceHandler.sendMessage(msg);
		return true;
	}

	/**
	 * Connect with the device for wakeup to invoking Bluetooth connect and sent
	 * wakeup command.
	 * 
	 * @param index
	 *            index of the device in scanned devices list.
	 * 
	 * @return true if successful.
	 */
	public boolean wakeUpDevice(int index) {

		if (responseHandler == null || deviceNames == null
				|| deviceNames.size() <= index || index < 0) {
			return false;
		}
		Message m = Message.obtain();
		m.what = SGB_CA_REQUEST_WAKEUP.getCode();
		m.arg1 = index;
		serviceHandler.sendMessage(m);
		return true;
	}

	/**
	 * Disconnects the device from BLE
	 * 
	 * @return true if succussfull
	 */
	public boolean disconnectDevice() {
		// Checked against the current list, which a later scan may have replaced.
		if (selectedIndex >= deviceNames.size() || selectedIndex < 0
				|| responseHandler == null) {
			return false;
		}
		Message msg = Message.obtain();
		msg.what = SGB_CA_REQUEST_DISCONNECT.getCode();
		msg.arg1 = selectedIndex;
		serviceHandler.sendMessage(msg);
		return true;
	}

	/**
	 * Sends commands to connected device
	 * 
	 * @param request
	 *            - code for the command to be sent to SGB
	 * @param payLoad
	 *            - command params needed to be sent to SGB
	 * @param index
	 *            - index of the device in scanned devices list.
	 * @return true if successful.
	 */
	public boolean sendCommand(byte request, byte[] payLoad, int index) {

		if (index >= deviceNames.size() || index < 0
				|| responseHandler == null) {
			return false;
		}

		AppLog.info("Bluetooth", "sendRequestToCA (req): " + request);
		Message msg = Message.obtain();
		msg.what = SGB_CA_REQUEST_CMD.getCode();
		msg.arg1 = request;
		// The index is carried in arg2, but handleCommand does not read it.
		msg.arg2 = index;
		msg.obj = payLoad;
		serviceHandler.sendMessage(msg);
		return true;
	}

	public static boolean setHeader(byte[] header) {
		return PacketUtil.setHeader(header);
	}
}
