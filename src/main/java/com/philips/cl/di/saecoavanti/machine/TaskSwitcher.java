/*
 * Turns BLE service responses (onMessage) and named occurrences (onOccurrence) into updates of the
 * shared BrewingSessionState singleton and into machine commands sent through MachineController.
 * The constructor builds the behavior list, registers this object for four groups of event names
 * plus HM_STEP_CHANGED, and creates the statistics, progress and brewing-finish helpers. A
 * self-rescheduling status timer on a Handler polls the machine. Each tick sends a pending recipe,
 * stops a cancelled brew, runs a statistics job or requests status. Status replies then set the
 * poll interval, maintenance flags and messages. Nothing in onMessage runs until setBleService
 * supplies a service, and the timer is only posted while setTimerEnabled(true) is in effect.
 */
package com.philips.cl.di.saecoavanti.machine;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.SaecoAvantiApplication;
import com.philips.cl.di.saecoavanti.behavior.BehaviorFactory;
import com.philips.cl.di.saecoavanti.behavior.BehaviorSupport;
import com.philips.cl.di.saecoavanti.behavior.OccurrenceTask;
import com.philips.cl.di.saecoavanti.dispatch.OccurrenceHandler;
import com.philips.cl.di.saecoavanti.dispatch.OccurrenceRegistry;
import com.philips.cl.di.saecoavanti.handler.DeviceTask;
import com.philips.cl.di.saecoavanti.handler.TaskFactory;
import com.philips.cl.di.saecoavanti.setup.behavior.DeviceSetBehaviorChain;
import com.philips.cl.di.saecoavanti.machine.data.CommandFrame;
import com.philips.cl.di.saecoavanti.machine.data.SgbCommand;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.appstate.HelpManualManager;
import com.philips.cl.di.saecoavanti.appstate.SetupStepState.SetupStep;
import com.philips.cl.di.saecoavanti.machine.connection.stats.BrewingFinishHandler;
import com.philips.cl.di.saecoavanti.machine.connection.stats.ProgressMessageProcessor;
import com.philips.cl.di.saecoavanti.machine.connection.stats.StatisticsHandler;
import com.philips.cl.di.saecoavanti.machine.brewing.MachineStatus;
import com.philips.cl.di.saecoavanti.machine.brewing.StatusSnapshotEvent;
import com.philips.cl.di.saecoavanti.machine.progress.MachineEvent;
import com.philips.cl.di.saecoavanti.parser.dataobjects.helpandmanual.HelpAndManualType;
import com.philips.cl.di.saecoavanti.services.ble.BleField;
import com.philips.cl.di.saecoavanti.services.ble.BleService;
import com.philips.cl.di.saecoavanti.util.AppLog;
import com.philips.cl.di.saecoavanti.util.CoffeeUtility;
import com.philips.cl.di.saecoavanti.util.NotificationHelper;
import com.philips.cl.di.saecoavanti.util.ResponseHandler;
import com.philips.cl.di.saecoavanti.util.WordDecoder;

import java.util.ArrayList;
import java.util.List;

/**
 * Switcher class contains all the logic to handle brewing related events.
 * It receives the events from BLEService and app and takes action accordingly.
 * It also creates task and behavior tasks and initializes the observers.
 * Registers one OccurrenceHandler for fixed groups of event names through the shared
 * OccurrenceRegistry. Event names are matched as written, so case differences count.
 */
public class TaskSwitcher implements ResponseHandler.MessageListener,OccurrenceHandler {
	
	/**
	 * statusEvents is created once at declaration and setupStatusEvents appends to it, while the
	 * other three lists are replaced by a new list on each setup call.
	 */
	protected List<String> deviceEvents;
	protected List<String> brewEvents;
	protected List<String>	appEvents;
	protected List<String>	statusEvents		= new ArrayList<String>();
	protected Context		context;
	/**
	 * Shared registry singleton; register below adds handlers to it for each name in a list.
	 */
	protected OccurrenceRegistry	dispatcher			= OccurrenceRegistry.getInstance();
	/**
	 * Singleton state read and written by nearly every method here; the helpers created in the
	 * constructor receive the same instance.
	 */
	private BrewingSessionState sessionState;
	private BleService bleService;
	private BrewingFinishHandler recipeHandler;
	private ProgressMessageProcessor progressHandler;
	private StatisticsHandler statsHandler;
	/**
	 * Bound to the constructing thread's Looper, so statusTimer and its reschedules run on that
	 * thread.
	 */
	private Handler handler;
	/**
	 * False by default: the status timer is not reposted, and connect or disconnect states are not
	 * handled in handleConnectStatus, until setTimerEnabled(true).
	 */
	private boolean timerEnabled = false;
	/**
	 * Set by OCC_CANCEL_BREWING and acted on by the next timer tick, which calls stopBrewing.
	 * Cleared by the stop-brewing response, by an abort seen in handleBrewEnded, and by
	 * loadRecipeToBrew.
	 */
	private boolean brewCancelled = false;
	/**
	 * Flipped on every tick, so a statistics job can only run on every second tick.
	 */
	private boolean statsTurn = false;
	/**
	 * Base poll interval in milliseconds: 2000 while the machine is idle and 200 while it is busy
	 * or in progress, halved by nextDelay when statistics jobs are pending.
	 */
	private int timerDelay = 2000;
	/**
	 * Behavior that handled the last routed occurrence. It stays null until some behavior's
	 * canHandle accepts an event.
	 */
	private OccurrenceTask currentBehavior;
	private List<OccurrenceTask> behaviors;
	/**
	 * Null until a machine-version response arrives. While it is null, OCC_FW_VERSION and status
	 * snapshots request the version again.
	 */
	private String firmwareVersion;
	/**
	 * Scanned device names, indexed by the machine controller's device id. It starts empty, so
	 * status responses are ignored until a scan result arrives.
	 */
	private List<String> deviceNames = new ArrayList<String>();
	private NotificationHelper messageHelper;
	/**
	 * Handed to the session state as its machine state in the constructor, and given the BLE
	 * service in setBleService.
	 */
	private MachineController machineController = new MachineController();

	/**
	 * The order of steps matters: the handler needs a Looper, behaviors must exist before events
	 * can reach onOccurrence, and the maintenance status is reset before it is initialized with
	 * the context.
	 */
	public TaskSwitcher(Context context) {
		this.context = context;

		sessionState = BrewingSessionState.getInstance();
		sessionState.resetMaintenanceStatus();

		// A background thread has no Looper by default, and new Handler() below needs one to bind
		// to.
		if (Looper.myLooper() == null) {
			Looper.prepare();
		}
		handler = new Handler();

		// Also registers HM_STEP_CHANGED and loads the saved PIN, device name and setup flag from
		// preferences.
		createBehaviors();

		sessionState.setMachineState(machineController);

		registerAllEvents(this);

		statsHandler = new StatisticsHandler(sessionState, this.context);
		progressHandler = new ProgressMessageProcessor(sessionState, this.context);
		recipeHandler = new BrewingFinishHandler(sessionState, this.context);

		messageHelper = new NotificationHelper(this.context);
		sessionState.getMaintenanceStatus().initialize(this.context);
	}

	/**
	 * The context must be the application object, because it is cast to SaecoAvantiApplication to
	 * reach its status flags. Any other Context type throws ClassCastException.
	 */
	protected void setCanDisconnect(boolean canDisconnect)
	{
		((SaecoAvantiApplication) context).getStatusFlags().setEnabled(canDisconnect);
		AppLog.debug("TaskSwitcher", " ******canDisconnect " + canDisconnect);
	}

	/**
	 * Each register step first builds its name list and then registers it. The caller parameter
	 * lets another OccurrenceHandler receive the same events.
	 */
	protected void registerAllEvents(OccurrenceHandler caller)
	{
		registerDeviceEvents(caller);
		registerStatusEvents(caller);
		registerBrewEvents(caller);
		registerAppEvents(caller);
	}

	protected void registerBrewEvents(OccurrenceHandler caller)
	{
		setupBrewEvents();
		register(brewEvents, caller);
	}

	private void setupBrewEvents()
	{
		brewEvents = new ArrayList<String>();
		brewEvents.add("OCC_BREW_CLASSIC");
		brewEvents.add("OCC_SAVE_RECIPE");
		brewEvents.add("OCC_UNFAVORITE_RECIPE");
		brewEvents.add("OCC_CANCEL_BREWING");
	}

	protected void registerAppEvents(OccurrenceHandler caller)
	{
		setupAppEvents();
		register(appEvents, caller);
	}

	private void setupAppEvents()
	{
		appEvents = new ArrayList<String>();
		appEvents.add("OCC_APP_BACKGROUND");
		appEvents.add("OCC_CHECK_PIN");
		appEvents.add("occ_btle_device_removed");
		appEvents.add("occ_btle_device_response_timeout");
		appEvents.add("occ_btle_device_incorrect_pin");
		appEvents.add("OCC_START_SETUP");
		appEvents.add("OCC_SEND_PIN");
		appEvents.add("OCC_CANCEL_SETUP");
		appEvents.add("occ_btle_setup_discovery_finished");
	}

	/**
	 * Thin delegate to the shared registry; every name in the list is routed to target.
	 */
	private void register(List<String> eventNames, OccurrenceHandler target)
	{
		dispatcher.register(eventNames, target);
	}

	protected void registerStatusEvents(OccurrenceHandler caller)
	{
		setupStatusEvents();
		register(statusEvents, caller);
	}

	private void setupStatusEvents()
	{
		statusEvents.add("occ_btle_device_status_update");
		statusEvents.add("occ_btle_device_statistics");
		statusEvents.add("occ_btle_device_started_brewing");
		statusEvents.add("occ_btle_device_pin_response");
	}

	protected void registerDeviceEvents(OccurrenceHandler caller)
	{
		setupDeviceEvents();
		register(deviceEvents, caller);
	}

	private void setupDeviceEvents()
	{
		deviceEvents = new ArrayList<String>();
		deviceEvents.add("occ_btle_device_set");
		deviceEvents.add("OCC_TASK_TIMER");
		deviceEvents.add("occ_btle_device_wakeup");
		deviceEvents.add("OCC_FW_VERSION");
	}

	/**
	 * The busy flag decides whether setup restarts. A PIN error sets busy to true, so a disconnect
	 * after a wrong PIN does not raise OCC_START_SETUP. Busy is cleared afterwards in every case.
	 */
	private void onDisconnected() {
		sessionState.setDeviceConnected(false);
		if (!sessionState.getMachineState().isBusy()) {
			onOccurrence("OCC_START_SETUP");
		}

		sessionState.getMachineState().setBusy(false);
		// Stops polling; it resumes only when restartStatusTimer posts the timer again.
		handler.removeCallbacks(statusTimer);
	}

	/**
	 * Runs when a status reply shows the machine ready without warning. If a recipe is current,
	 * its brew is finished and disconnecting is allowed. Otherwise, if a help-manual device status
	 * is set, the maintenance procedure is ended: the help state is cleared, tasks are reset and
	 * MAINTENANCE_FINISHED is posted. The alert message is cleared either way.
	 */
	private void checkRecipeToBrew() {
		AppLog.logDebug("SaecoInfoMessage","@@@CurrentRecipe " + sessionState.getCurrentRecipe() + " recipe to brew  " + sessionState.getPendingRecipe());
		if (sessionState.getCurrentRecipe() != null) {
			recipeHandler.handleBrewingEnd();
			updateCanDisconnect(true);
		} else if (HelpManualManager.getInstance().getDeviceStatus() != null) {
			// The BLE service is stopped only once the app reports it is initialized; the help
			// state is cleared regardless.
			if(CoffeeUtility.isAppInitialized(context)) {
				recipeHandler.stopBleService();
				updateCanDisconnect(true);
			}
			HelpManualManager.getInstance().setHelpType(HelpAndManualType.NONE);
			HelpManualManager.getInstance().setDeviceStatus(null);
			HelpManualManager.getInstance().setHelpTitle(null);
			sessionState.getMaintenanceStatus().resetAllTasks();
			sessionState.postValue(MachineEvent.MAINTENANCE_FINISHED, null);
		}
		sessionState.getMachineMessages().setAlertMessage("");
	}

	/**
	 * Branches are tried in order. With no service or no connection the tick does nothing, but it
	 * still flips statsTurn and reschedules. Otherwise it handles a pending recipe first, then a
	 * cancel, then a statistics job on its turn, then a plain status request. For example, with
	 * jobs pending, statsTurn starts false, so tick one requests status and tick two raises
	 * OCC_TASK_TIMER.
	 */
	private Runnable statusTimer = new Runnable() {
		@Override
		public void run() {
			AppLog.logDebug("TaskSwitcher", "device status timer elapsed ");
			if (bleService == null || !sessionState.isDeviceConnected()) {
			} else if (sessionState.getPendingRecipe() != null) {
				loadRecipeToBrew();
			} else if (brewCancelled) {
				sessionState.getMachineState().stopBrewing();
			} else if (statsTurn && sessionState.getMaintenanceStatus().hasPendingTask() && sessionState.getActiveProcess() != null) {
				onOccurrence("OCC_TASK_TIMER");
			} else {
				sessionState.getMachineState().requestStatus();
			}
			// Statistics jobs and status requests take turns, so the status is still read while the jobs run.
			statsTurn = !statsTurn;
			rescheduleStatusTimer();
		}
	};

	/** Ticks come twice as often while statistics jobs are pending, so both the jobs and the status keep their pace. */
	private int nextDelay() {
		// For example, idle gives 2000 ms, or 1000 ms with jobs pending; busy gives 200 ms, or 100
		// ms.
		return sessionState.getMaintenanceStatus().hasPendingTask() ? timerDelay / 2 : timerDelay;
	}

	private void rescheduleStatusTimer() {
		// Removing first keeps at most one pending tick, so reschedules never stack up.
		handler.removeCallbacks(statusTimer);
		if (timerEnabled) {
			handler.postDelayed(statusTimer, nextDelay());
		}
	}

	/**
	 * The pending recipe is not cleared here, so while it stays set each timer tick takes this
	 * branch again. If buildBrewCommand returns null, nothing is sent and the machine flags are
	 * left unchanged, but the cancel flag is still cleared.
	 */
	private void loadRecipeToBrew() {
		CommandFrame command = CoffeeUtility.buildBrewCommand(BrewingSessionState.getInstance().getPendingRecipe());
		if (command != null) {
			sessionState.getMachineState().sendCommand(command);
			sessionState.getMachineState().setStopped(false);
			sessionState.getMachineState().setBrewingFromApp(true);
			sessionState.getMachineState().setEncounteredErrorThatWillAbortBrewing(false);
		}
		brewCancelled = false;
	}

	private void loadSetupState() {
		sessionState.getSetupState().setDevicePin(CoffeeUtility.getPreferenceString(context, "DEVICE_PIN"));
		sessionState.getSetupState().setSelectedDevice(CoffeeUtility.getPreferenceString(context, "DEVICE_NAME"));
		// PIN setup counts as done whenever any SETUP_DONE preference value exists.
		sessionState.getSetupState().setPinSetupDoneQuietly(CoffeeUtility.getPreferenceString(context, "SETUP_DONE") != null);
		AppLog.logInfo("TaskSwitcher", "Device connected "+sessionState.getSetupState().getSelectedDevice());
	}

	
	private void createBehaviors() {
		// Both behaviors are built over the same session state that the rest of this class uses.
		DeviceTask deviceTask = TaskFactory.createTask(sessionState);

		new DeviceSetBehaviorChain(sessionState, null);

		DeviceSetBehaviorChain setupChain = TaskFactory.createSetupChain(sessionState);

		// HM_STEP_CHANGED is not in any of the four event lists; it is registered here and reaches
		// handleCommand only when no behavior handles it.
		OccurrenceRegistry.getInstance().register("HM_STEP_CHANGED", this);

		// Order matters: onOccurrence picks the first behavior that can handle an event, so
		// deviceTask wins over setupChain.
		behaviors = new ArrayList<OccurrenceTask>();
		behaviors.add(deviceTask);
		behaviors.add(setupChain);

		loadSetupState();
	}

	/**
	 * Called with true when a brew or maintenance run ends and with false while the machine is
	 * busy, so the application's status flags track whether the connection may be dropped.
	 */
	private void updateCanDisconnect(boolean canDisconnect) {
		setCanDisconnect(canDisconnect);
		AppLog.logInfo("TaskSwitcher", "canDisconnect  " + canDisconnect);
	}

	private void updateCommandInfo() {

		// The command info is stored for every status, even while a recipe is pending; only the
		// version request below is skipped then.
		CommandInfo commandInfo = BehaviorFactory.create(sessionState.getActiveProcess());
		sessionState.getMachineState().setCommandInfo(commandInfo);

		if (sessionState.getPendingRecipe() != null) {
			return;
		}

		// The instanceof test is false for null, so the null check adds nothing. A status snapshot
		// with an unknown firmware version triggers the version request.
		if (commandInfo != null && commandInfo instanceof StatusSnapshotEvent) {
			if (firmwareVersion == null) {
				sessionState.getMachineState().requestMachineVersion();
			}
		}

	}

/**
 * Handles a connected state in three cases. In the wants-to-connect flow, the device is treated as
 * not connected, setup moves to discovery finished and polling stops. With PIN setup done, the
 * device counts as connected and OCC_CHECK_PIN is raised only if the scanned name at the device id
 * equals the selected device. Otherwise the device is marked disconnected and polling stops.
 */
private void handleDeviceConnectState() {
	if(sessionState.getSetupState().isFromWantsToConnect()){
		AppLog.logInfo("TaskSwitcher", "isFromWantsToConnected in TaskSwither");
		sessionState.setDeviceConnected(false);
		sessionState.getSetupState().setSetupStep(SetupStep.SetupStepDiscoveryFinished);
		handler.removeCallbacks(statusTimer);
       } else if (sessionState.getSetupState().isPinSetupDone()) {
			AppLog.logInfo("TaskSwitcher", "device connected");
			if(deviceNames.size()>0){
				// The device id must be a valid index into the scanned list, or get throws
				// IndexOutOfBoundsException.
				String connectedDeviceName=deviceNames.get(sessionState.getMachineState().getDeviceId());
				if(connectedDeviceName!=null)
				{
				if(connectedDeviceName.equals(sessionState.getSetupState().getSelectedDevice()))
				{
					
					sessionState.setDeviceConnected(true);
						// Routed through onOccurrence, so the current or first matching behavior
						// performs the PIN check.
						onOccurrence("OCC_CHECK_PIN");
	
				
				}
			}
		}	
			
		}else {
			sessionState.setDeviceConnected(false);
			handler.removeCallbacks(statusTimer);
		
		}
	       // Runs in every branch: the connected device's name is stored as the known device and as
	       // the setup state's known device name.
	       if (deviceNames.size()>0) {
	    	   String deviceName=deviceNames.get(sessionState.getMachineState().getDeviceId());
			CoffeeUtility.saveString(context, "KNOWN_PREF_DEVICE_NAME", deviceName);
			BrewingSessionState.getInstance().getSetupState().setKnownDeviceName(deviceName);
	
		
		}
		// Clears the stopped flag after every connected state, whichever branch ran.
		sessionState.getMachineState().setStopped(false);
}

	/**
	 * Restarts the status timer while the machine is connected and the timer is enabled.
	 */
	private void restartStatusTimer() {

		MachineStatus activeProcess = sessionState.getActiveProcess();		
        if(!sessionState.isDeviceConnected()){
		return;
       }
		// The guard above means isDeviceConnected() is true here, so this whole condition always
		// holds and the restart depends only on timerEnabled. Note that && binds tighter than ||.
		if (activeProcess != null && activeProcess.isShuttingDown() || sessionState.getMachineState().isInStandBy() || sessionState.isDeviceConnected()) {
			if (timerEnabled) {
				// Because onMessage calls this after every message, each message pushes the next
				// tick back to nextDelay after that message.
				handler.removeCallbacks(statusTimer);
				handler.postDelayed(statusTimer, nextDelay());
			}
		}

		
	}

	/**
	 * Handles a successful command response received from the machine.
	 *
	 * @param commandCode code of the command that was answered.
	 * @param data payload of the response.
	 */
	private void handleCaResponse(int commandCode, Object data) {
		// The payload must be a byte array. The command code is narrowed to a byte, so only its
		// low eight bits are used for the lookup.
		byte[] response = (byte[]) data;
		byte command = (byte) commandCode;
		// Every successful response raises its event here, before the switch, except the PIN code
		// response, which raises it once the setup step has been updated.
		if (SgbCommand.fromCode(command) != SgbCommand.SGB_COMMAND_SHOW_PIN_CODE_RESPONSE) {
			onOccurrence(SgbCommand.fromCode(command).getEventName());
		}
		switch (SgbCommand.fromCode(command)) {
		case SGB_COMMAND_SHOW_PIN_CODE_RESPONSE:
			AppLog.logInfo("TaskSwitcher", "SGB_COMMAND_SHOW_PIN_CODE_RESPONSE" + response[0]);
			// A first byte of 0 moves setup to the device-busy step. Any other value moves it to
			// the PIN check and clears busy.
			if (response[0] == 0) {
				sessionState.getSetupState().setSetupStep(SetupStep.SetupNotConnectedDueToDeviceIsBusy);
			} else {
				sessionState.getSetupState().setSetupStep(SetupStep.SetupStepCheckPIN);
				sessionState.getMachineState().setBusy(false);
			}
			onOccurrence(SgbCommand.fromCode(command).getEventName());
			break;
		case SGB_COMMAND_READ_STATUS_RESPONSE:
			AppLog.logInfo("TaskSwitcher", "response CA Status:: BleService.SGB_COMMAND_READ_CA_STATUS_RESPONSE ");
			handleStatusResponse(response);
			break;
		case SGB_COMMAND_READ_DESCALING_STATS_RESPONSE:
		case SGB_COMMAND_READ_WATER_STATS_RESPONSE:
		case SGB_COMMAND_READ_USER_PRODUCT_STATS_RESPONSE:
		case SGB_COMMAND_READ_SYSTEM_PRODUCT_STATS_RESPONSE:
		case SGB_COMMAND_READ_AQUACLEAN_DATA_1_STATUS_RESPONSE:
		case SGB_COMMAND_READ_AQUACLEAN_DATA_2_STATUS_RESPONSE:
			statsHandler.handleResponse(commandCode, response);
			break;
		case SGB_COMMAND_BREW_PRODUCT_RESPONSE:
			AppLog.logInfo("TaskSwitcher", "Response CA Status:: BleService.SGB_COMMAND_BREW_RECIPE_RESPONSE ");
			// Requests status right away after a brew command is accepted, instead of waiting for
			// the next tick.
			sessionState.getMachineState().requestStatus();
			break;
		case SGB_COMMAND_READ_PROGRESS_STATUS_RESPONSE: {
			MachineStatus status = sessionState.getActiveProcess();
			if (status == null) {
				// Returns from this method only; onMessage still runs restartStatusTimer afterwards.
				return;
			}
			handleProgressStatus(response, status);
			break;
		}
		case SGB_COMMAND_STOP_BREWING_RESPONSE:
			AppLog.logInfo("TaskSwitcher", " SGB_COMMAND_STOP_BREWING_RESPONSE ");
			// The stop was confirmed, so later ticks no longer call stopBrewing.
			brewCancelled = false;
			break;
		case SGB_COMMAND_READ_MACHINE_VERSION_RESPONSE:
			AppLog.logInfo("TaskSwitcher", " SGB_COMMAND_READ_MACHINE_VERSION_RESPONSE ");
			handleMachineVersion(response);
			break;
		default:
			break;
		}
	}

	/**
	 * Passing null stops polling, and onMessage then ignores every message. The controller always
	 * receives the same service reference.
	 */
	public void setBleService(BleService bleService) {
		this.bleService = bleService;
		if (bleService == null) {
			if (handler != null) {
				handler.removeCallbacks(statusTimer);
			}
		}
		machineController.setBleService(this.bleService);
	}

	/**
	 * Status replies are ignored until a scan has filled deviceNames. Each accepted reply saves
	 * the connected device and marks it connected. If setup has not completed yet, this reply only
	 * completes setup and requests a fresh status without being parsed. Otherwise two parsers read
	 * the same bytes: the util parser for filter flags and error codes, and the brewing
	 * MachineStatus for the process state.
	 */
	private void handleStatusResponse(byte[] response) {
		if (deviceNames != null && deviceNames.size() == 0) {
			return;
		}
		CoffeeUtility.saveConnectedDevice(sessionState, context, deviceNames.get(sessionState.getMachineState().getDeviceId()));
		sessionState.setDeviceConnected(true);
		sessionState.postValue(MachineEvent.LAST_CONNECTION_UPDATE, null);
		if (!SetupStep.SetupCompleted.equals(sessionState.getSetupState().getSetupStep())) {
			sessionState.getSetupState().setSetupStep(SetupStep.SetupCompleted);
			sessionState.getMachineState().requestStatus();
			sessionState.getMachineState().setBusy(false);
			return;
		}
		com.philips.cl.di.saecoavanti.util.MachineStatus statusParser = new com.philips.cl.di.saecoavanti.util.MachineStatus(response);
		MachineStatus status = new MachineStatus().parse(response);
		// A reply of the wrong length is dropped, keeping the last status.
		if (status == null) {
			return;
		}
		// Stored before the flags below, so later timer ticks and progress replies read this
		// status as the active process.
		sessionState.setActiveProcess(status);
		sessionState.getMaintenanceStatus().setWaterFilterEnabled(context, statusParser.isWaterFilterEnabled());
		sessionState.getMaintenanceStatus().setAquacleanFilterEnabled(context, statusParser.isAquaCleanFilterEnabled());
		sessionState.getMaintenanceStatus().setAquacleanFilterFunctioning(context, statusParser.isAquaCleanFilterFunctioning());
		sessionState.getMaintenanceStatus().setNewRecipeAdded(context, statusParser.isNewRecipeAdded());
		sessionState.getMaintenanceStatus().setCurrentFilterAsAquaClean(context, statusParser.isAquaCleanFilterFunctioning());
		AppLog.logDebug("TaskSwitcher", "IsAquaCleanFilterEnable = " + statusParser.isAquaCleanFilterEnabled());
		AppLog.logDebug("TaskSwitcher", "IsAquaCleanFilterFunctioning = " + statusParser.isAquaCleanFilterFunctioning());
		AppLog.logDebug("TaskSwitcher", "IsNewAddedRecipe = " + statusParser.isNewRecipeAdded());
		// Idle path: polling slows to 2000 ms, a ready machine finishes any brew or maintenance
		// run, and an abort is handled.
		if (!status.isBusy() && !status.isInProgress()) {
			timerDelay = 2000;
			if (status.isReadyWithoutWarning()) {
				checkRecipeToBrew();
			}
			handleBrewEnded(status);
		} else {
			// poll faster while the machine is working
			timerDelay = 200;
			// An error, alarm or warning while working marks the brew as one that will not finish.
			if (statusParser.hasNonRecoverableErrors() || status.hasAlarm() || status.hasWarning()) {
				sessionState.getMachineState().setEncounteredErrorThatWillAbortBrewing(true);
			}
			// While the machine works, disconnecting is blocked, progress is requested on every
			// reply, and error codes are passed on to notifications.
			updateCanDisconnect(false);
			sessionState.getMachineState().requestProgressStatus();
			messageHelper.notifyBrewingErrors(statusParser.getErrorCodes());
		}
		// Runs for both idle and working states, so the command info always reflects the status
		// just stored.
		updateCommandInfo();
		// A value other than -1 is used as a string resource id for the alarm text. With -1, the
		// alarm is cleared and the error codes are shown as warnings.
		if (statusParser.getDeviceState() != -1) {
			sessionState.getMachineMessages().setAlarmMessage(context.getResources().getString(statusParser.getDeviceState()));
		} else {
			sessionState.getMachineMessages().setAlarmMessage("");
			sessionState.getMachineMessages().setWarnings(statusParser.getErrorCodes(), true);
		}
		sessionState.postValue(MachineEvent.DEVICE_STATUS, Boolean.TRUE);
	}

	/**
	 * Bytes 2 to 9 are read one by one as characters, giving an 8-character version string. Bytes
	 * 0 and 1 form the machine-type word, so the reply must hold at least 10 bytes. Storing
	 * firmwareVersion stops further version requests.
	 */
	private void handleMachineVersion(byte[] response) {
		StringBuffer buffer = new StringBuffer();
		for (int i = 2; i <= 9; i++) {
			buffer.append("");
			buffer.append((char) response[i]);
		}
		int machineType = WordDecoder.readWord(response, BleField.BYTE_ZERO, BleField.BYTE_ONE);
		AppLog.logVerbose("TaskSwitcher", "Machine type" + machineType + " version  " + buffer);
		CoffeeUtility.saveString(context, "FW_VERSION", buffer.toString());
		CoffeeUtility.saveString(context, "MACHINE_TYPE", String.valueOf(machineType));
		sessionState.getEventDispatcher().notifyListeners(MachineEvent.FIRMWARE_VERSION, buffer.toString());
		firmwareVersion = buffer.toString();
		sessionState.getMachineState().setVersion(firmwareVersion);
	}

	/**
	 * Only sets the flag; nothing is posted until the next message or a timer tick reschedules.
	 */
	public void setTimerEnabled(boolean timerEnabled) {
		this.timerEnabled = timerEnabled;
	}
	
	/**
	 * Reached only for events that no behavior handled while a BLE service is set. For
	 * OCC_BREW_CLASSIC, a pending recipe and a known active process are both required: a ready
	 * machine gets the brew command now, and one shutting down is woken up. OCC_CANCEL_BREWING
	 * only sets the flag that the next timer tick acts on.
	 */
	private void handleCommand(String event) {

		if ("OCC_BREW_CLASSIC".equals(event)) {
			if (sessionState.getPendingRecipe() == null || sessionState.getActiveProcess() == null) {
				AppLog.logInfo("TaskSwitcher", "getRecipeToBrew is null " + event);
			} else if (sessionState.getActiveProcess().isReadyWithoutWarning()) {
					loadRecipeToBrew();
				} else if (sessionState.getActiveProcess().isShuttingDown()) {
					sessionState.getMachineState().wakeUp();
				}
		} else if ("OCC_CANCEL_BREWING".equals(event)) {
			brewCancelled = true;
		} else if ("occ_btle_device_wakeup".equals(event)) {
			sessionState.getMachineState().wakeUp();
		} else if ("OCC_FW_VERSION".equals(event)) {
			if (firmwareVersion == null) {
				sessionState.getMachineState().requestMachineVersion();
			}
		} else if ("HM_STEP_CHANGED".equals(event)) {
			String title = HelpManualManager.getInstance().getHelpTitle();
			// The help title goes out as a notification once the app is initialized. Otherwise it
			// is posted as an info message, and only when the step has changed.
			if (title != null) {
				if(CoffeeUtility.isAppInitialized(context)) {
					messageHelper.postNotificationIfInitialized(title, 2000);
				} else if (HelpManualManager.getInstance().hasStepChanged()){
					sessionState.postValue(MachineEvent.INFO_MESSAGE, title);
				}
				
			}
		}
	}
	
	
	
	/**
	 * Only an abort in progress counts here. It marks the machine stopped, drops the cancel flag
	 * and clears the pending recipe, so the timer stops resending it.
	 */
	private void handleBrewEnded(MachineStatus status) {
		if (status.isStoppingAfterAbort()) {
			sessionState.getMachineState().setStopped(true);
			brewCancelled = false;
			sessionState.setPendingRecipe(null);
		}
	}
	
	
	/**
	 * Sends the progress reply to the processor that matches the active process phase. The
	 * descaling, brew-group cleaning, carafe washing and filter activation phases set updatePage
	 * to false. These phases then broadcast the help step and progress percentage locally, under
	 * the help type's name.
	 */
	private void handleProgressStatus(byte[] response, MachineStatus status) {
		
		boolean updatePage = true;
		switch (status.getStatus()) {
		case SGB_STATUS_BREWING:
			progressHandler.processBrewProgress(response);
			break;
		case SGB_STATUS_DESCALING_PHASE_1:
		case SGB_STATUS_DESCALING_PHASE_2:
			progressHandler.processDescalingStatus(response, status);
			updatePage = false;
			break;
		case SGB_STATUS_CARAFE_AUTOCLEAN:
			progressHandler.processMiniCleanStatus(response);
			break;
		case SGB_STATUS_BREWGROUP_CLEANING:
			progressHandler.processBrewGroupProgress(response, status);
			updatePage = false;
			break;
		case SGB_STATUS_CARAFE_WASHING_PHASE_1:
		case SGB_STATUS_CARAFE_WASHING_PHASE_2:
			progressHandler.processMilkCarafeCleaning(response, status);
			updatePage = false;
			break;
		case SGB_STATUS_WATER_FILTER_ACTIVATION:
			AppLog.logDebug("TaskSwitcher", "getAquaCleanFliterFunctioning SGB_STATUS_WATER_FILTER_ACTIVATION = " + BrewingSessionState.getInstance().getMaintenanceStatus().isAquacleanFilterFunctioning());
			// The filter flag saved from the last status reply decides between AquaClean and
			// ordinary water-filter activation.
			if(BrewingSessionState.getInstance().getMaintenanceStatus().isAquacleanFilterFunctioning()) {
				progressHandler.processAquacleanFilterActivation(response, status);
			} else{
				progressHandler.processWaterFilterActivation(response, status);
			}
			updatePage = false;
			break;
		default:
			AppLog.logInfo("TaskSwitcher", "Unknown progress status response received  phase" + status.getStatus());
			break;
		}
		
		// A non-null help type requires a non-null help device status, because its status is read
		// without a check.
		if(!updatePage && HelpManualManager.getInstance().getHelpType() != null) {
			Intent intent = new Intent();
			intent.setAction(HelpManualManager.getInstance().getHelpType().name());
			intent.putExtra("HM_HELP_STEP", HelpManualManager.getInstance().getDeviceStatus().getStatus().getStep());
			intent.putExtra("HM_HELP_PROGRESS_PERCENTAGE", HelpManualManager.getInstance().getDeviceStatus().getStatus().getProgressPercent());
			LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		}
	}


    /**
     * Handles a response sent by the BLE service.
     * 
     * @param eventType the response type.
     * @param errorCode first argument of the response.
     * @param value second argument of the response.
     * @param data payload of the response.
     */
	@Override
	public void onMessage(int eventType, int errorCode, int value, Object data) {
		// Nothing, not even the timer restart, happens while no service is set. Any other message
		// clears the controller's command-pending flag, is handled by type, and always ends with
		// restartStatusTimer.
		AppLog.logInfo("TaskSwitcher", "what " + eventType + " arg1 " + errorCode + " arg2 " + value + " obj " + data);
		if (bleService == null) {
			return;
		}
		MachineController.setCommandPending(false);
		switch (SgbCommand.fromCode(eventType)) {
		case SGB_CA_RESPONSE_SCANNED_DEVICES:
			handleDeviceNames(eventType,data);
			// Polling stops during a scan, but restartStatusTimer below posts it again if the
			// device is still connected and the timer is enabled.
			handler.removeCallbacks(statusTimer);
			break;

		case SGB_CA_RESPONSE_CONNECT_STATUS:
			handleConnectStatus(errorCode, value);
			break;
		case SGB_CA_RESPONSE_CMD_SUCCESS:
			AppLog.logInfo("TaskSwitcher", "responseStatus:: BleService.SGB_CA_RESPONSE_CMD_SUCCESS ");
			// Any successful command response ends standby, which a connected timeout sets.
			sessionState.getMachineState().setInStandBy(false);
			handleCaResponse(errorCode, data);
			break;
		case SGB_CA_RESPONSE_ERROR:
			AppLog.logInfo("TaskSwitcher", "responseStatus:: BleService.SGB_CA_RESPONSE_ERROR "+SgbCommand.fromCode(errorCode));
			handleErrorResponse(errorCode);
			break;
		case SGB_CA_RESPONSE_WAKEUP:
			AppLog.logInfo("TaskSwitcher", "BleService.SGB_CA_RESPONSE_WAKEUP  ");
			break;
		default:
			break;
		}

		restartStatusTimer();
	}

	
	/**
	 * A timeout while not connected only moves setup to device-not-available. A timeout while
	 * connected raises its event, and also sets standby once PIN setup is done. A PIN error on a
	 * configured device, outside the wants-to-connect flow, drops the pending recipe, disconnects,
	 * marks the machine busy and shows a dialog. Otherwise the error fails the PIN step. A
	 * not-connected error runs onDisconnected.
	 */
	public void handleErrorResponse(int errorCode){
		if (errorCode == SgbCommand.SGB_CA_ERROR_RESPONSE_TIMEOUT.getCode()) {
			if(!sessionState.isDeviceConnected()){
				sessionState.getSetupState().setSetupStep(SetupStep.SetupNotConnectedDueToDeviceNotAvailable);
				return;
			}
			onOccurrence(SgbCommand.fromCode(errorCode).getEventName());
			AppLog.logInfo("TaskSwitcher", "processErrorResponse=="+SgbCommand.fromCode(errorCode).getEventName());
			if (sessionState.getSetupState().isPinSetupDone()){
			sessionState.getMachineState().setInStandBy(true);
			}
		} else if (SgbCommand.fromCode(errorCode) == SgbCommand.SGB_COMMAND_PIN_ERROR) {
			AppLog.logInfo("TaskSwitcher", "responseStatus:: BleService.SGB_COMMAND_PIN_ERROR :"+ SgbCommand.fromCode(errorCode)+"  isSetupDone=="+sessionState.getSetupState().isPinSetupDone());
			if(sessionState.getSetupState().isPinSetupDone() && !sessionState.getSetupState().isFromWantsToConnect()){
			sessionState.setPendingRecipe(null);
			sessionState.setDeviceConnected(false);
			sessionState.getMachineState().setBusy(true);
			sessionState.postValue(MachineEvent.SHOW_DIALOG, CoffeeUtility.getStringResource(context, R.string.WRONG_PIN_MESSAGE));
			} else{
			sessionState.getSetupState().setSetupStep(SetupStep.SetupStepCheckPINFailed);
			}
		} else if (SgbCommand.fromCode(errorCode) == SgbCommand.SGB_CA_ERROR_NOT_CONNECTED_TO_CA) {
			AppLog.logInfo("TaskSwitcher", "responseStatus:: SGB_CA_ERROR_NOT_CONNECTED_TO_CA");
			onDisconnected();
		}
	}
	
	/**
	 * Without completed setup, the step first becomes discovery finished, which a later branch may
	 * overwrite. Error codes 133 and 141 mean device not available, with a reconnect 2000 ms later
	 * once PIN setup is done. Connect or disconnect states are acted on only while the timer is
	 * enabled.
	 */
	private void handleConnectStatus(int errorCode, int value){
		AppLog.logInfo("TaskSwitcher", "responseStatus:: BleService.SGB_CA_RESPONSE_CONNECT_STATUS :");
		String toCheck = CoffeeUtility.getPreferenceString(context, "SETUP_DONE");
		if(!CoffeeUtility.isSetupDone(context)){
			AppLog.logInfo("TaskSwitcher", "toCheck value"+toCheck+"and isSetupDone="+sessionState.getSetupState().isPinSetupDone());
			sessionState.getSetupState().setSetupStep(SetupStep.SetupStepDiscoveryFinished);
		}
		if (errorCode == 133 || errorCode == 141) {
			AppLog.logInfo("TaskSwitcher", "133 / 141 error = "+errorCode);
			sessionState.getSetupState().setSetupStep(SetupStep.SetupNotConnectedDueToDeviceNotAvailable);
			
			if(sessionState.getSetupState().isPinSetupDone())
			{
				// retry the connection after a short delay
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						sessionState.getMachineState().connect(sessionState.getMachineState().getDeviceId());
					}
				}, 2000);
			}
			
			AppLog.logInfo("TaskSwitcher", "####make sure device is turned on and ready");
		} else if (timerEnabled) {
			
			if (errorCode == SgbCommand.SGB_CA_BT_CONNECT_REQUEST_SUCCESS.getCode()) {
				if (value == SgbCommand.SGB_CA_STATE_CONNECTED.getCode()) {
					handleDeviceConnectState();
				} else if (value == SgbCommand.SGB_CA_STATE_DISCONNECTED.getCode()) {
					AppLog.logInfo("TaskSwitcher", "device disconnected");
					onDisconnected();
				} else {
					AppLog.logInfo("TaskSwitcher", "make sure device is turned on and ready");
				}
			}
		}
		// The maintenance status is reset after every connect status, including failures.
		sessionState.getMaintenanceStatus().resetAllTasks();
		
	}
	
	/**
	 * Data that is not an ArrayList is ignored, leaving the previous names in place. A list is
	 * stored, the saved device name is reselected, and discovery-finished is raised.
	 */
	private void handleDeviceNames(int eventType,Object data){
		
		if (data instanceof ArrayList) {
			// The list is kept as passed, so the machine controller's device id indexes it.
			deviceNames= (ArrayList<String>) data;
			sessionState.getSetupState().setDevicesScanned(deviceNames);
		    AppLog.logInfo("TaskSwitcher", "###[handlePinBehavior]mDeviceNames "+deviceNames+eventType);
			sessionState.getSetupState().setDevicesScanned(deviceNames);
		    sessionState.getSetupState().setSelectedDevice(CoffeeUtility.getPreferenceString(context, "DEVICE_NAME"));
		onOccurrence("occ_btle_setup_discovery_finished");
		}
	}
	

	/**
	 * Passes the occurrence to the active behavior, or to the first behavior that can handle it.
	 * Unhandled occurrences are processed as commands while the BLE service is set.
	 */
	@Override
	public void onOccurrence(String event) {
		// The current behavior keeps an event it can handle. If its findBehavior returns null, the
		// event falls through to handleCommand, and the other behaviors are not tried. Otherwise
		// the first behavior in list order that can handle the event replaces the current one. The
		// old behavior is stopped with the event, and the new one first gets the machine state and
		// then the event.
		if (currentBehavior != null && currentBehavior.canHandle(event)) {
			BehaviorSupport behaviorSupport = currentBehavior.findBehavior(event, sessionState);
			if (behaviorSupport != null) {
				behaviorSupport.performOccurrence(event);
				AppLog.logInfo("TaskSwitcher", "behaviorSupport "+behaviorSupport);
				return;
			}
		} else {
			for (OccurrenceTask behavior : behaviors) {
				if (behavior.canHandle(event)) {
					if (currentBehavior != null) {
						currentBehavior.stop(event);
					}
					currentBehavior = behavior;
					currentBehavior.onChanged(sessionState.getMachineState());
					currentBehavior.handleOccurrence(event);
					return;
				}
			}
		}

		// Only events no behavior took reach here, and only while a BLE service is set.
		if (bleService != null) {
			handleCommand(event);
		}
	}

}
