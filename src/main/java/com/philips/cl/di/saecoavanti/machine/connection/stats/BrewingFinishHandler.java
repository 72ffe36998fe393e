/*
 * Decides how a brew ended and tells the user. handleBrewingEnd picks aborted, failed or finished
 * from the machine state flags, then clears the per-brew state so the next brew starts fresh. When
 * CoffeeUtility reports the app initialized, messages go out as a notification, followed by
 * disconnecting and stopping the BLE service. Otherwise they go to the session's message store or
 * are posted as an event.
 */
package com.philips.cl.di.saecoavanti.machine.connection.stats;

import android.content.Context;
import android.content.Intent;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.machine.progress.MachineEvent;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.parser.dataobjects.Recipe;
import com.philips.cl.di.saecoavanti.services.ble.BleConnectionService;
import com.philips.cl.di.saecoavanti.util.AppLog;
import com.philips.cl.di.saecoavanti.util.CoffeeUtility;
import com.philips.cl.di.saecoavanti.util.NotificationHelper;

public class BrewingFinishHandler {
	private Context context;
	private BrewingSessionState sessionState;
	private NotificationHelper notificationHelper;


	public BrewingFinishHandler(final BrewingSessionState sessionState , final Context context){
		this.sessionState = sessionState;
		this.context = context;
		this.notificationHelper = new NotificationHelper(this.context);
	}
	
	
	
	/**
	 * Same notification-or-in-app split as onBrewFinished, but the in-app path sets an info
	 * message instead of posting an event.
	 */
	private void showMessage(String message) {
		if(CoffeeUtility.isAppInitialized(this.context)){
			notificationHelper.postDetailsNotification(message, sessionState);
			stopBleService();
		}else{
			sessionState.getMachineMessages().setInfoMessage(message);
		}
	}
	private void onBrewFinished() {
		
        AppLog.info("SaecoInfoMessage"," BREW_FINISHED");
        // The current recipe is read without a null check, so it must still be set here;
        // handleBrewingEnd clears it only after this returns. A favourite's own title replaces the
        // recipe name.
        Recipe recipe = sessionState.getCurrentRecipe();
        String recipeName = recipe.getRecipeName();
        if(recipe.isFav()){
            recipeName = recipe.getFavTitle();
        }
		String finishedString = String.format(
                CoffeeUtility.getStringResource(context, R.string.NOTIFICATION_BREWING_FINISHED),
                recipeName);
	    if(CoffeeUtility.isAppInitialized(this.context)){
            notificationHelper.postDetailsNotification(finishedString, sessionState);
            stopBleService();
	    }else{
	    	sessionState.postValue(MachineEvent.BREW_FINISHED, finishedString);
	    }
        // Only brews started from the app are added to the session's recipes; user stats are
        // published in both cases.
        if (sessionState.getMachineState().isBrewingFromApp()) {
        	sessionState.addRecipe(sessionState.getCurrentRecipe(),context);
		}

        sessionState.publishUserStats();
	}
	
	
	public void handleBrewingEnd() {
		AppLog.info("SaecoInfoMessage"," isEncounteredErrorThatWillAbortBrewing " +  sessionState.getMachineState().isEncounteredErrorThatWillAbortBrewing()
				+" isCancelling "+ sessionState.getMachineState().isStopped());
        // The stopped flag takes precedence: a stopped brew reports aborted even if an aborting
        // error was also seen.
        if (!sessionState.getMachineState().isStopped()) {
			if(sessionState.getMachineState().isEncounteredErrorThatWillAbortBrewing()){
			    AppLog.info("SaecoInfoMessage"," NOTIFICATION_BREWING_DID_NOT_FINISH");
				showMessage(CoffeeUtility.getStringResource(this.context, R.string.NOTIFICATION_BREWING_DID_NOT_FINISH));
			}else{
				onBrewFinished();
			}
		} else {
			showMessage(CoffeeUtility.getStringResource(this.context, R.string.NOTIFICATION_BREWING_ABORTED));
		}
		// Re-enabling every statistics job lets the next polling cycle read fresh counts after the
		// brew.
		sessionState.getMaintenanceStatus().resetAllTasks();
		AppLog.debug("TaskSwitcher","processBrewingFinishedBehavior == setCurrentRecipe NULL");
        sessionState.setCurrentRecipe(null);
        sessionState.getMachineState().setBrewingFromApp(false);
        sessionState.getMachineState().setStopped(false);
		sessionState.getMachineState().setEncounteredErrorThatWillAbortBrewing(false);
    
	}
	
	 public void stopBleService() {
		 // Returns quietly if any dependency is missing; otherwise it disconnects before stopping
		 // the service.
		 if(sessionState==null) return;
		 if(context==null) return;
		 if(sessionState.getMachineState()==null) return;
		 sessionState.getMachineState().disconnect();
		 Intent serviceIntent = new Intent(context, BleConnectionService.class);
		 context.stopService(serviceIntent);
	 }
}
