package com.philips.cl.di.saecoavanti.machine;

import android.content.Context;

import com.philips.cl.di.saecoavanti.SaecoAvantiApplication;
import com.philips.cl.di.saecoavanti.dispatch.OccurrenceHandler;
import com.philips.cl.di.saecoavanti.dispatch.OccurrenceRegistry;
import com.philips.cl.di.saecoavanti.util.AppLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers one OccurrenceHandler for fixed groups of event names through the shared
 * OccurrenceRegistry. Event names are matched as written, so case differences count.
 */
public class TaskSwitcher2
{
	protected List<String> deviceEvents;
	protected List<String> brewEvents;
	protected List<String>	appEvents;
	protected List<String>	statusEvents		= new ArrayList<String>();
	protected Context		context;
	protected OccurrenceRegistry	dispatcher			= OccurrenceRegistry.getInstance();

	public TaskSwitcher2(Context context)
	{
		this.context = context;
	}

	/**
	 * The context must be the SaecoAvantiApplication instance, or the cast throws
	 * ClassCastException.
	 */
	protected void setCanDisconnect(boolean canDisconnect)
	{
		((SaecoAvantiApplication) context).getStatusFlags().setEnabled(canDisconnect);
		AppLog.debug("TaskSwitcher", " ******canDisconnect " + canDisconnect);
	}

	/**
	 * Registers the caller for all four groups, in the order device, status, brew, app.
	 */
	protected void switchAllTasks(OccurrenceHandler caller)
	{
		switchDeviceTasks(caller);
		switchStatusTasks(caller);
		switchBrewTasks(caller);
		switchAppTasks(caller);
	}

	protected void switchBrewTasks(OccurrenceHandler caller)
	{
		setupBrewEvents();
		dispatch(brewEvents, caller);
	}

	private void setupBrewEvents()
	{
		// Each call builds a new list, so this group is registered with exactly these four names.
		brewEvents = new ArrayList<String>();
		brewEvents.add("OCC_BREW_CLASSIC");
		brewEvents.add("OCC_SAVE_RECIPE");
		brewEvents.add("OCC_UNFAVORITE_RECIPE");
		brewEvents.add("OCC_CANCEL_BREWING");
	}

	protected void switchAppTasks(OccurrenceHandler caller)
	{
		setupAppEvents();
		dispatch(appEvents, caller);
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
	 * Hands the whole list to the registry in one call, with the same target for every name.
	 */
	private void dispatch(List<String> eventNames, OccurrenceHandler target)
	{
		dispatcher.register(eventNames, target);
	}

	protected void switchStatusTasks(OccurrenceHandler caller)
	{
		setupStatusEvents();
		dispatch(statusEvents, caller);
	}

	/**
	 * Appends to the list created with the field, not to a new one.
	 */
	private void setupStatusEvents()
	{
		statusEvents.add("occ_btle_device_status_update");
		statusEvents.add("occ_btle_device_statistics");
		statusEvents.add("occ_btle_device_started_brewing");
		statusEvents.add("occ_btle_device_pin_response");
	}

	protected void switchDeviceTasks(OccurrenceHandler caller)
	{
		setupDeviceEvents();
		dispatch(deviceEvents, caller);
	}

	private void setupDeviceEvents()
	{
		deviceEvents = new ArrayList<String>();
		deviceEvents.add("occ_btle_device_set");
		deviceEvents.add("OCC_TASK_TIMER");
		deviceEvents.add("occ_btle_device_wakeup");
		deviceEvents.add("OCC_FW_VERSION");
	}
}
