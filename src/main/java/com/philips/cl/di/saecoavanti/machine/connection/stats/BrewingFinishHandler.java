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

/**
 * Reports how a brew ended and resets the session so the next brew starts clean.
 */
public class BrewingFinishHandler {
	private Context context;
	private BrewingSessionState brewingHandler;
	private NotificationHelper notificationHelper;


	public BrewingFinishHandler(final BrewingSessionState brewingHandler , final Context context){
		this.brewingHandler = brewingHandler;
		this.context = context;
		this.notificationHelper = new NotificationHelper(this.context);
	}
	
	
	
	/**
	 * If CoffeeUtility.isAppInitialized is true, posts a system notification and stops the BLE
	 * service. Otherwise the message goes to the in-app message channel.
	 */
	private void showMessage(String message) {
		if(CoffeeUtility.isAppInitialized(this.context)){
			notificationHelper.postDetailsNotification(message, brewingHandler);
			stopBleService();
		}else{
			brewingHandler.getMachineMessages().setInfoMessage(message);
		}
	}
	/**
	 * Needs a non-null current recipe, because its name is read directly. Favourites use their own
	 * title. The recipe is recorded only for brews started from the app, but user stats are
	 * published for every finished brew.
	 */
	private void onBrewFinished() {
		
        AppLog.info("SaecoInfoMessage"," BREW_FINISHED");
        Recipe recipe = brewingHandler.getCurrentRecipe();
        String recipeName = recipe.getRecipeName();
        if(recipe.isFav()){
            recipeName = recipe.getFavTitle();
        }
		String finishedString = String.format(
                CoffeeUtility.getStringResource(context, R.string.NOTIFICATION_BREWING_FINISHED),
                recipeName);
	    if(CoffeeUtility.isAppInitialized(this.context)){
            notificationHelper.postDetailsNotification(finishedString, brewingHandler);
            stopBleService();
	    }else{
	    	brewingHandler.postValue(MachineEvent.BREW_FINISHED, finishedString);
	    }
        if (brewingHandler.getMachineState().isBrewingFromApp()) {
        	brewingHandler.addRecipe(brewingHandler.getCurrentRecipe(),context);
		}

        brewingHandler.publishUserStats();
	}
	
	
	/**
	 * Cancelling takes precedence and gives "aborted". Otherwise an aborting error gives "did not
	 * finish", and only then is the brew treated as finished.
	 */
	public void handleBrewingEnd() {
		AppLog.info("SaecoInfoMessage"," isEncounteredErrorThatWillAbortBrewing " +  brewingHandler.getMachineState().isEncounteredErrorThatWillAbortBrewing()
				+" isCancelling "+ brewingHandler.getMachineState().isStopped());
        if (!brewingHandler.getMachineState().isStopped()) {
			if(brewingHandler.getMachineState().isEncounteredErrorThatWillAbortBrewing()){
			    AppLog.info("SaecoInfoMessage"," NOTIFICATION_BREWING_DID_NOT_FINISH");
				showMessage(CoffeeUtility.getStringResource(this.context, R.string.NOTIFICATION_BREWING_DID_NOT_FINISH));
			}else{
				onBrewFinished();
			}
		} else {
			showMessage(CoffeeUtility.getStringResource(this.context, R.string.NOTIFICATION_BREWING_ABORTED));
		}
		// The reset must stay after the outcome handling, which still reads the current recipe and
		// the brewing-from-app flag.
		brewingHandler.getMaintenanceStatus().resetAllTasks();
		AppLog.debug("TaskSwitcher","processBrewingFinishedBehavior == setCurrentRecipe NULL");
        brewingHandler.setCurrentRecipe(null);
        brewingHandler.getMachineState().setBrewingFromApp(false);
        brewingHandler.getMachineState().setStopped(false);
		brewingHandler.getMachineState().setEncounteredErrorThatWillAbortBrewing(false);
    
	}
	
	 /**
	  * Does nothing if the handler, context or machine state is missing. The machine is
	  * disconnected before the service is stopped.
	  */
	 public void stopBleService() {
		 if(brewingHandler==null) return;
		 if(context==null) return;
		 if(brewingHandler.getMachineState()==null) return;
		 brewingHandler.getMachineState().disconnect();
		 Intent bleInent = new Intent(context, BleConnectionService.class);
		 context.stopService(bleInent);
	 }
}
