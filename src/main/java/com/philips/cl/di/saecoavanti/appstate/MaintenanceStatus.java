/*
 * Keeps the machine's maintenance figures (descaling, water filter and Aquaclean filter values,
 * last update time, new-recipe flag) and an ordered list of statistics-reading jobs. Each setter
 * stores its value and then notifies listeners through the injected dispatcher. The Aquaclean and
 * water-filter enable and functioning setters also persist their flag as a string in preferences,
 * and notify only when the new value differs from the stored one. The job list drives a polling
 * cycle: getCurrentTask hands out the command frame of the first enabled job, recordTaskCompletion
 * copies a result into its matching job and disables it, and resetAllTasks re-enables the whole
 * list. Until initialize runs, the flag fields hold their declared defaults.
 */
package com.philips.cl.di.saecoavanti.appstate;

import android.content.Context;

import com.philips.cl.di.saecoavanti.behavior.Job;
import com.philips.cl.di.saecoavanti.dispatch.EventDispatcher;
import com.philips.cl.di.saecoavanti.machine.data.CommandFrame;
import com.philips.cl.di.saecoavanti.machine.data.DescalingStatisticsStorage;
import com.philips.cl.di.saecoavanti.machine.data.SgbCommand;
import com.philips.cl.di.saecoavanti.machine.data.SystemStatisticsStorage;
import com.philips.cl.di.saecoavanti.machine.data.UserStatisticsStorage;
import com.philips.cl.di.saecoavanti.machine.data.WaterFilterStatisticsStorage;
import com.philips.cl.di.saecoavanti.machine.progress.MachineEvent;
import com.philips.cl.di.saecoavanti.machine.connection.stats.AquacleanFilterStatistics;
import com.philips.cl.di.saecoavanti.services.ble.BleDevice;
import com.philips.cl.di.saecoavanti.util.AppLog;
import com.philips.cl.di.saecoavanti.util.CoffeeUtility;

import java.util.ArrayList;
import java.util.List;

public class MaintenanceStatus {
    /**
     * Channel used by every setter here except the filter-changed methods, which notify through
     * the session singleton's dispatcher instead.
     */
    private EventDispatcher eventDispatcher;
    private String lastUpdated;
    private List<Job> tasks;
	private Integer descaleStatus;
	private Integer descalePercentage;
	private Integer waterFilterStatus;
    /**
     * Public and true until initialize or setCurrentFilterAsAquaClean replaces it.
     */
    public boolean isAquacleanCurrentFilter = true;
	private Integer aquacleanFilterCount;
	private Integer aquacleanFilterPercentage;
	
	/**
	 * A float rather than an Integer like its neighbours, so it reads 0 before any percentage
	 * arrives instead of null.
	 */
	private float waterFilterPercentage;
	private boolean waterFilterEnabled = false;
    private boolean aquacleanFilterEnabled = false;
    private boolean aquacleanFilterFunctioning = false;
	private boolean newRecipeAdded = false;
	private boolean waterFilterPresent = false;
	
	public MaintenanceStatus(EventDispatcher notifier) {
        createTasks();
        eventDispatcher = notifier;
	}

	
	
    /**
     * Order matters because getCurrentTask serves the first enabled job: one user-statistics job
     * per BleDevice value, then one system-statistics job per value, then the descaling, water
     * filter and Aquaclean reads. With n device values the list holds 2n + 3 jobs.
     */
    private void createTasks() {
        tasks = new ArrayList<>();
        for (BleDevice userStatsDevice : BleDevice.values()) {
            tasks.add(new UserStatisticsStorage(userStatsDevice));
        }
		for (BleDevice systemStatsDevice : BleDevice.values()) {
			tasks.add(new SystemStatisticsStorage(systemStatsDevice));
		}
		tasks.add(new DescalingStatisticsStorage(SgbCommand.SGB_COMMAND_READ_DESCALING_STATS));
		tasks.add(new WaterFilterStatisticsStorage(SgbCommand.SGB_COMMAND_READ_WATER_STATS));
        tasks.add(new AquacleanFilterStatistics(SgbCommand.SGB_COMMAND_READ_AQUACLEAN_DATA_1_STATS));
	}

	/**
	 * Loads the flags and time saved by earlier sessions, so they read right before the first
	 * status and statistics arrive.
	 */
	public void initialize(Context context) {
		// Boolean.valueOf returns false for a missing string or any string other than "true"
		// (ignoring case), so flags that were never saved read as disabled.
		waterFilterEnabled = Boolean.valueOf(CoffeeUtility.getPreferenceString(context, "WATER_FILTER_ENABLE"));
		aquacleanFilterEnabled = Boolean.valueOf(CoffeeUtility.getPreferenceString(context, "AQUACLEAN_FILTER_ENABLE"));
		aquacleanFilterFunctioning = Boolean.valueOf(CoffeeUtility.getPreferenceString(context, "AQUACLEAN_FILTER_FUNCTIONING"));
		isAquacleanCurrentFilter = CoffeeUtility.isFilterChanged(context);
		lastUpdated = CoffeeUtility.getPreferenceString(context, "LAST_UPDATED_RECEIVED");
	}

	public void setLastUpdated(String lastUpdated) {
		this.lastUpdated = lastUpdated;
		// Listeners are notified on every call, even when the value is unchanged.
		eventDispatcher.notifyListeners(MachineEvent.MAINTANANCE_LAST_UPDATED, this.lastUpdated);
	}

	public void setDescaleStatus(Integer status) {
		this.descaleStatus = status;
		eventDispatcher.notifyListeners(MachineEvent.MAINTANANCE_DESCALE_STATUS, this.descaleStatus);
	}
	
	public void setDescalePercentage(Integer percentage) {
        this.descalePercentage = percentage;
        eventDispatcher.notifyListeners(MachineEvent.MAINTANANCE_DESCALE_PERCENTAGE, this.descalePercentage);
	}
	
	public void setWaterFilterStatus(Integer status) {
	    this.waterFilterStatus = status;
	    eventDispatcher.notifyListeners(MachineEvent.MAINTANANCE_WATER_FILTER_STATUS, waterFilterStatus);
	}

	public Integer getDescaleStatus() {
		return descaleStatus;
	}
	
	public Integer getDescalePercentage() {
		return descalePercentage;
	}
	
	public String getLastUpdated() {
		return lastUpdated;
	}
	
	public List<Job> getTasks() {
	    return tasks;
	}
	
	public Integer getWaterFilterStatus() {
	    return waterFilterStatus;
	}
	
	public boolean isWaterFilterEnabled() {
	    return waterFilterEnabled;
	}
	
	public float getWaterFilterPercentage() {
	    return waterFilterPercentage;
	}
	
	public boolean hasPendingTask() {
	    // Scans in list order and stops at the first job that reports running.
	    for (Job task : tasks) {
	        if (task.isRunning()) {
	            return true;
	        }
	    }
	    return false;
	}
	
	public void resetAllTasks() {
	    // Starts a new polling cycle: every job, including those disabled by recordTaskCompletion,
	    // becomes eligible for getCurrentTask again.
	    for (Job job : tasks) {
	        job.setEnabled(true);
	    }
	}
	
	public CommandFrame getCurrentTask() {
	    // Because the scan is in list order, earlier jobs are read first; null comes back once all
	    // jobs are disabled, until resetAllTasks or reloadTasks runs.
	    for (Job task : tasks) {
	        if (task.isEnabled()) {
	            return task.getCommandFrame();
	        }
        }
	    return null;
	}
	
	public void setWaterFilterPercentage(Integer percentage) {
	    // The Integer is unboxed into the float field, so the argument must not be null; listeners
	    // receive the original Integer.
	    this.waterFilterPercentage = percentage;
	    eventDispatcher.notifyListeners(MachineEvent.MAINTANANCE_WATER_FILTER_PERCENTAGE, percentage);
	}
	
	public void recordTaskCompletion(Job completedTask){
	    // Only the first job whose conflictsWith accepts the result absorbs it, is disabled and
	    // gets the current time as its deadline; with no match nothing changes. Disabling it moves
	    // getCurrentTask on to the next enabled job.
	    for (Job task : tasks) {
	        if (task.conflictsWith(completedTask)) {
	            task.execute(completedTask);
	            task.setEnabled(false);
	            task.setDeadline(System.currentTimeMillis());
	            break;
	        }
	    }
	}
	
	public void setAquacleanFilterEnabled(Context context, boolean enable) {
		
		// The baseline is the persisted value rather than the field, and saving and notifying
		// happen only on a real change. For example, with "false" stored, enable true saves "true"
		// and fires MAINTANANCE_AQUACLEAN_FILTER_ENABLE, while a second call with true does
		// nothing.
		aquacleanFilterEnabled = Boolean.valueOf(CoffeeUtility.getPreferenceString(
				context, "AQUACLEAN_FILTER_ENABLE"));
		AppLog.info("TaskSwitcher","aquaCleanFilterEnabled =" + enable + " isAquacleanFilterEnable = "+ aquacleanFilterEnabled);
		if(enable != aquacleanFilterEnabled){
			aquacleanFilterEnabled = enable; 
			CoffeeUtility.saveString(context, "AQUACLEAN_FILTER_ENABLE", String.valueOf(aquacleanFilterEnabled));
			eventDispatcher.notifyListeners(MachineEvent.MAINTANANCE_AQUACLEAN_FILTER_ENABLE, aquacleanFilterEnabled);
		}
	}
	
	public boolean isAquacleanFilterFunctioning() {
		return aquacleanFilterFunctioning;
	}
	
	public void setNewRecipeAdded(Context context, boolean newRecipeAdded) {
		this.newRecipeAdded = Boolean.valueOf(CoffeeUtility.getPreferenceString(context, 
				"IS_NEW_RECIPE_ADDED"));
		this.newRecipeAdded = newRecipeAdded;
		// Always saves and notifies, even when the flag is unchanged.
		CoffeeUtility.saveString(context, "IS_NEW_RECIPE_ADDED", String.valueOf(this.newRecipeAdded));
		eventDispatcher.notifyListeners(MachineEvent.IS_NEW_RECIPE_ADDED, this.newRecipeAdded);
	}
	
	public void setAquacleanFilterFunctioning(Context context, boolean isAquacleanFilterFunctioning) {
		// Same stored-value comparison as setAquacleanFilterEnabled; waterFilterPresent is set to
		// the opposite of the new flag, and only when the flag changes.
		aquacleanFilterFunctioning = Boolean.valueOf(CoffeeUtility.getPreferenceString(
				context, "AQUACLEAN_FILTER_FUNCTIONING"));
		if(isAquacleanFilterFunctioning != aquacleanFilterFunctioning){
			aquacleanFilterFunctioning = isAquacleanFilterFunctioning;
			CoffeeUtility.saveString(context, "AQUACLEAN_FILTER_FUNCTIONING", String.valueOf(aquacleanFilterFunctioning));
			eventDispatcher.notifyListeners(MachineEvent.MAINTANANCE_AQUACLEAN_FILTER_FUNCTIONING, aquacleanFilterFunctioning);
			
			waterFilterPresent = !aquacleanFilterFunctioning; 
		}
		AppLog.info("Statistics","setIsAquaCleanFilterFunctioning  WaterFilterPresent = "+ waterFilterPresent);
	}
	
	public void setWaterFilterEnabled(Context context, boolean enable) {
		
		// Same pattern: the persisted value is the baseline, and save plus notify happen only on a
		// change.
		waterFilterEnabled = Boolean.valueOf(CoffeeUtility.getPreferenceString(
				context, "WATER_FILTER_ENABLE"));
	    if (enable != waterFilterEnabled) {
	        waterFilterEnabled = enable;
			CoffeeUtility.saveString(context, "WATER_FILTER_ENABLE", String.valueOf(waterFilterEnabled));
	        eventDispatcher.notifyListeners(MachineEvent.MAINTANANCE_WATER_FILTER_ENABLE, enable);
	    }
	}
	
	 public void setAquacleanFilterCount(Integer aquacleanFilterCount) {
			this.aquacleanFilterCount = aquacleanFilterCount;
			eventDispatcher.notifyListeners(MachineEvent.MAINTANANCE_AQUACLEAN_FILTER_COUNT, this.aquacleanFilterCount);
		}
	 
	 public void setAquacleanFilterPercentage (int aquacleanFilterPercentage) {
			this.aquacleanFilterPercentage = aquacleanFilterPercentage;
			eventDispatcher.notifyListeners(MachineEvent.MAINTANANCE_AQUACLEAN_FILTER_PERCENTAGE, this.aquacleanFilterPercentage);
	}
	 
	 public float getAquacleanFilterPercentage() {
		 // An unset percentage reads as 0, widened to float.
		 return aquacleanFilterPercentage != null ? aquacleanFilterPercentage.intValue() : 0f;
		}
	 
	 public void reloadTasks() {
	        // Replaces the list with fresh jobs, dropping enabled states and copied results; a
	        // list obtained earlier from getTasks still holds the old jobs.
	        createTasks();
	    }
	 
	 
	public void setCurrentFilterAsAquaClean(Context context, boolean pCurrentFilter) {
		AppLog.info("SaecoInfoMessage","setCurrentFilterAsAquaClean ="+ pCurrentFilter +"  mCurrentFilter = "+ isAquacleanCurrentFilter );
		// Compares with the in-memory field rather than preferences, unlike the enable setters;
		// only a change is saved under FILTER_CHANGED and announced.
		if(isAquacleanCurrentFilter != pCurrentFilter){
			isAquacleanCurrentFilter = pCurrentFilter;
			AppLog.info("SaecoInfoMessage","setCurrentFilterAsAquaClean FILTER_CHANGED pCurrentFilter ="+ isAquacleanCurrentFilter );
			CoffeeUtility.saveBoolean(context, "FILTER_CHANGED", pCurrentFilter);
			BrewingSessionState.getInstance().getEventDispatcher().notifyListeners(MachineEvent.FILTER_CHANGED, pCurrentFilter);
		}
	}
	
	public Integer getAquacleanFilterCount() {
		// An unset count reads as 0.
		return aquacleanFilterCount != null ? aquacleanFilterCount
				: 0;
	}
	
	public void notifyFilterChanged(Context context) {
		AppLog.info("SaecoInfoMessage","setCurrentFilter FILTER_CHANGED mCurrentFilter ="+ isAquacleanCurrentFilter );
		// Saves and re-announces the current value unconditionally, so listeners hear it even when
		// nothing changed.
		CoffeeUtility.saveBoolean(context, "FILTER_CHANGED", isAquacleanCurrentFilter);
		BrewingSessionState.getInstance().getEventDispatcher().notifyListeners(MachineEvent.FILTER_CHANGED, isAquacleanCurrentFilter);
	}
}
