package com.philips.cl.di.saecoavanti.machine;

import com.philips.cl.di.saecoavanti.machine.data.CommandFrame;
import com.philips.cl.di.saecoavanti.machine.data.SgbCommand;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.machine.progress.MachineEvent;
import com.philips.cl.di.saecoavanti.services.ble.BleService;
import com.philips.cl.di.saecoavanti.util.AppLog;

/**
 * Controls the machine functionalities like connect, disconnect, request version etc.
 */
public class MachineController {

	private BleService bleService;
	private int deviceId;
	private boolean busy;
	private String version;
	private boolean encounteredErrorThatWillAbortBrewing;
	private boolean brewingFromApp;
	private boolean stopped;
	/**
	 * Static, so the flag is shared by every controller and gates one command at a time app-wide.
	 * Nothing in this class clears it; that happens only through setCommandPending(false).
	 */
	private static boolean commandPending;
	private CommandInfo commandInfo;
	private boolean inStandBy;
	

	public static void setCommandPending(boolean commandPending) {
		MachineController.commandPending = commandPending;
	}

	/**
	 *@return true if no command is pending, false otherwise
	 */
	public static boolean isIdle() {
		return !commandPending;
	}

	public void setBleService(BleService bleService) {
		this.bleService = bleService;
	}

	public CommandInfo getCommandInfo() {
		return commandInfo;
	}

	public int getDeviceId() {
        return deviceId;
    }

    public void setEncounteredErrorThatWillAbortBrewing(boolean encounteredErrorThatWillAbortBrewing) {
        this.encounteredErrorThatWillAbortBrewing = encounteredErrorThatWillAbortBrewing;
    }

    public boolean isBrewingFromApp() {
        return brewingFromApp;
    }

    public boolean isBusy() {
        return busy;
    }

    public boolean isEncounteredErrorThatWillAbortBrewing() {
        return encounteredErrorThatWillAbortBrewing;
    }

    public boolean isInStandBy() {
        return inStandBy;
    }

    /**
	 * Requests for retrieving Machine version
	 */
	public void requestMachineVersion() {
		// Skipped silently while another command is pending; the flag is set only after sending.
		if (bleService!=null && isIdle()) {
			bleService.sendCommand(
					SgbCommand.SGB_COMMAND_READ_MACHINE_VERSION.getCode(),
					new byte[0], deviceId);
			setCommandPending(true);
		}
	}

	/**
	 *Requests for Progress step
	 */
	public void requestProgressStatus() {
		// Here the flag is set before sending, unlike the version request.
		if(bleService!=null && !commandPending){
			setCommandPending(true);
			bleService.sendCommand(
					SgbCommand.SGB_COMMAND_READ_PROGRESS_STATUS.getCode(),
					new byte[0], deviceId);
		}
	}

	/**
	 * Requests for Machine status
	 */
	public void requestStatus() {
		// Status polling is also skipped while the machine is marked busy.
		if(bleService!=null && !commandPending && !busy){
			setCommandPending(true);
			bleService.sendCommand(
					SgbCommand.SGB_COMMAND_READ_STATUS.getCode(), new byte[0],
					deviceId);
		}
	}

	/**
	 * Starts the bluetooth scan
	 */
	public void startSetup() {
		if (bleService != null) {
			bleService.startScan();
		}
	}

	/**
	 * Show the Pincode
	 */
	public void showPinCode() {

		AppLog.log("Bluetooth", "sendShowPinCommand ");
		if (bleService != null) {
			// Sent with a null payload and without checking the pending flag.
			bleService.sendCommand(
					SgbCommand.SGB_COMMAND_SHOW_PIN_CODE.getCode(),
					null, deviceId);
			setCommandPending(true);
		} else {
			AppLog.log("Bluetooth", "Service Unbounded");
		}

	}
	/**
	 * Request for Stopping the brewing
	 */
	public void stopBrewing() {
		if (bleService != null) {
			// Sent even when a command is pending, so a stop is never held back by the gate.
			bleService.sendCommand(
					SgbCommand.SGB_COMMAND_STOP_BREWING.getCode(),
					new byte[0], deviceId);
			setCommandPending(true);
			// Remains true until setStopped(false) is called.
			stopped=true;
		}
	}
	/**
	 * Wakes up the current device
	 */
	public void wakeUp() {
		if (bleService != null) {
			bleService.wakeUpDevice(deviceId);
		}
	}
	/**
	 * Sets whether the current brew was started from the app
	 * @param brewingFromApp is brewingFromApp
	 */
	public void setBrewingFromApp(boolean brewingFromApp) {
		this.brewingFromApp = brewingFromApp;
	}
	/**
	 * @param deviceId is set
	 */
	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}
	/**
	 * @param busy is machine busy
	 */
	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	/**
	 * @return machine version
	 */
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 *  Sets the standby flag and posts it when it changes
	 * @param inStandBy the new standby flag
	 */
	public void setInStandBy(boolean inStandBy) {
	    // Posts only on a real change, so setting the same value twice raises no event.
	    if (this.inStandBy!=inStandBy) {
	        this.inStandBy=inStandBy;
            BrewingSessionState.getInstance().postValue(MachineEvent.DEVICE_STATUS,this.inStandBy);
	    }
	}
	/**
	 * @return true if machine is Stopped, false otherwise
	 */
	public boolean isStopped() {
		return stopped;
	}
	
	/**
	 * Set this CommandInfo
	 */
	public void setCommandInfo(CommandInfo commandInfo) {
		this.commandInfo = commandInfo;
	}
	/**
	 * Sets machine stopped
	 */
	public void setStopped(boolean stopped) {
		this.stopped = stopped;
	}

	/**
	 * @param deviceId
	 *            Connects to the device with given ID
	 */
	public void connect(int deviceId) {
		if (bleService != null) {
		    // Clears busy on the shared machine state first, so a new connection does not start
		    // out blocked from status requests.
		    BrewingSessionState.getInstance().getMachineState().setBusy(false);
			bleService.connectDevice(deviceId);
			// The device ID is stored only when a service is present to connect through.
			this.deviceId = deviceId;
		}
	}

	/**
	 * @param machineCommand
	 *            Will send the command to the connected device
	 */
	public void sendCommand(CommandFrame machineCommand) {
		// A null frame or a missing service drops the command without setting the pending flag.
		if (bleService != null && machineCommand != null) {
			bleService.sendCommand(machineCommand.getCommand().getCode(),
					machineCommand.getPayload(), deviceId);
			setCommandPending(true);
		}
	}

	/**
	 * Applies the PIN already installed as packet header by asking for the machine status. The
	 * machine answers a wrong PIN with a PIN error.
	 */
	public void applyLockCode() {
		setBusy(false);
		requestStatus();
	}

	/**
	 * Disconnects from the device
	 */
	public void disconnect() {
		if (bleService != null) {
			bleService.disconnectDevice();
		}
	}


}
