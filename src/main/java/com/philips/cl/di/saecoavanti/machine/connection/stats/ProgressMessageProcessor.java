/*
 * Turns progress frames read from the machine into app state. Brew and mini-clean frames become
 * BrewingState updates posted as BREW_PROGRESS through the session dispatcher, and brew frames
 * also settle which recipe is current. Descaling, milk carafe, water filter, Aquaclean activation
 * and brew group frames are each wrapped in a step object and a status event and stored in the
 * HelpManualManager singleton. The context supplies the localized phase and step strings
 * throughout.
 */
package com.philips.cl.di.saecoavanti.machine.connection.stats;

import android.content.Context;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.machine.brewing.BrewingPhaseStatusEvent;
import com.philips.cl.di.saecoavanti.machine.brewing.ExtendedStatusEvent;
import com.philips.cl.di.saecoavanti.machine.brewing.MachineStatus;
import com.philips.cl.di.saecoavanti.machine.brewing.MaintenanceStatusEvent;
import com.philips.cl.di.saecoavanti.machine.brewing.WarningStatusEvent;
import com.philips.cl.di.saecoavanti.machine.progress.AquacleanStep;
import com.philips.cl.di.saecoavanti.machine.progress.BrewingState;
import com.philips.cl.di.saecoavanti.machine.progress.CarafeAutocleanPhase;
import com.philips.cl.di.saecoavanti.machine.progress.CarafeAutocleanStep;
import com.philips.cl.di.saecoavanti.machine.progress.DescalingStep;
import com.philips.cl.di.saecoavanti.machine.progress.MachineEvent;
import com.philips.cl.di.saecoavanti.machine.progress.MilkCarafeCleaningStep;
import com.philips.cl.di.saecoavanti.machine.progress.WaterFilterStep;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.appstate.HelpManualManager;
import com.philips.cl.di.saecoavanti.parser.dataobjects.Recipe;
import com.philips.cl.di.saecoavanti.parser.dataobjects.helpandmanual.HelpAndManualType;
import com.philips.cl.di.saecoavanti.services.ble.BleDevice;
import com.philips.cl.di.saecoavanti.services.ble.BleField;
import com.philips.cl.di.saecoavanti.util.AppLog;
import com.philips.cl.di.saecoavanti.util.CoffeeUtility;

public class ProgressMessageProcessor {
    private BrewingSessionState sessionState;
    private Context context;
	
	public ProgressMessageProcessor(final BrewingSessionState sessionState , final Context context) {
		this.sessionState = sessionState;
		this.context = context;
	}
	
	
	public void processBrewProgress(byte[] message) {
		AppLog.debug("TaskSwitcher","[processBrewProgress] BleService.SGB_COMMAND_READ_PROGRESS_STATUS_RESPONSE ");
        // The pending recipe is captured at entry; the check in the else branch uses it to tell
        // whether a brew is already expected.
        Recipe recipe = sessionState.getPendingRecipe();
        BrewingState brewingProgress = BrewingState.getInstance().parse(message);
        // The first frame byte selects the phase text resource; the percentage is then computed by
        // the session from the parsed frame.
        final int phase = brewingProgress.getPhaseStringRes(message[BleField.BYTE_ZERO.ordinal()]);
        AppLog.debug("TaskSwitcher", "[processBrewProgress]phase " +context.getResources().getString(phase) +" brewingProgress "+ brewingProgress);
		brewingProgress.setPhase(context.getResources().getString(phase));
		brewingProgress.setPercentage(sessionState.computeBrewProgress(brewingProgress));
		
		Recipe tmpCurrentRecipe = findRecipe(message);
		AppLog.debug("TaskSwitcher","[processBrewProgress] == currentRecipe " +recipe);
		Boolean brewingFromApp = sessionState.getMachineState().isBrewingFromApp();
		Recipe recipeToBrew = sessionState.getPendingRecipe();
		AppLog.debug("TaskSwitcher","[processBrewProgress]brewingFromApp=="+brewingFromApp +"  recipeToBrew ==" + recipeToBrew +" tmpCurrentRecipe ="+tmpCurrentRecipe+" currentRecipe "+recipe);
		// A pending app recipe is promoted to current only when the app started the brew and the
		// frame names a known product. It is then cleared, so later frames cannot promote it
		// again.
		if(sessionState.getMachineState().isBrewingFromApp() && sessionState.getPendingRecipe() !=null && tmpCurrentRecipe != null ){
			AppLog.debug("TaskSwitcher","[processBrewProgress]getRecipeToBrew  =="+sessionState.getPendingRecipe());
			sessionState.setCurrentRecipe(sessionState.getPendingRecipe());
			sessionState.setPendingRecipe(null);
		}else{
			// Otherwise the frame's product becomes current only when nothing was pending and
			// nothing is current, so an existing current recipe is not replaced in this branch.
			// For example, a machine-started brew with no pending or current recipe whose frame
			// names a known product makes that product's recipe current.
			if (recipe == null && sessionState.getCurrentRecipe() == null) {
				AppLog.debug("TaskSwitcher","[processBrewProgress] == current recipe=="+ tmpCurrentRecipe);
				sessionState.setCurrentRecipe(tmpCurrentRecipe);
			}
		}

        // When no recipe could be settled, the rinsing warning text is set as the info message.
        if(sessionState.getCurrentRecipe() == null) {
            sessionState.getMachineMessages().setInfoMessage(CoffeeUtility.getStringResource(context, R.string.RINSING_WARNING));
        }
        // Listeners get BREW_PROGRESS whether or not a recipe was found.
        sessionState.getEventDispatcher().notifyListeners(MachineEvent.BREW_PROGRESS, brewingProgress);
	
	}
	
	/**
	 * Each of these handlers overwrites the shared help manager's type, device status and help
	 * title with the latest frame's data.
	 */
	public void processBrewGroupProgress(byte [] message, MachineStatus machineStatus) {
		// Brew group frames are read as an AquacleanStep and wrapped in a WarningStatusEvent;
		// nothing is posted on the session dispatcher here.
		AquacleanStep aquacleanStep = new AquacleanStep(message, context);
		WarningStatusEvent brewGroupStatus = new WarningStatusEvent(machineStatus, aquacleanStep);
		HelpManualManager.getInstance().setHelpType(HelpAndManualType.BREW_GROUP);
		HelpManualManager.getInstance().setDeviceStatus(brewGroupStatus);
		HelpManualManager.getInstance().setHelpTitle(aquacleanStep.getNextStepInfo());
		AppLog.info("TaskSwitcher","brewGroupProgress ## step " + aquacleanStep.getStep() + " ## progressPercsent "+aquacleanStep.getProgressPercent());
	}
	
	public void processMiniCleanStatus(byte[] message) {
		CarafeAutocleanStep miniCleanStep = new CarafeAutocleanStep(message, context);
        int step = miniCleanStep.getStep();
        BrewingState brewingState = BrewingState.getInstance().parse(message);
        // The phase label is the fixed mini-clean text, not taken from the frame; progress is
        // broadcast before any message is set.
        brewingState.setPhase(CoffeeUtility.getStringResource(context, R.string.ScreenRecipeMiniclean));
        sessionState.getEventDispatcher().notifyListeners(MachineEvent.BREW_PROGRESS, brewingState);
        
        // The running phase becomes an info message; every other phase becomes an alert.
        if (CarafeAutocleanPhase.SGB_CARAFE_AUTOCLEAN_PHASE_RUNNING.equals(CarafeAutocleanPhase.fromValue(step))) {
        	int phase = miniCleanStep.getMessageResId(step);
			AppLog.info("TaskSwitcher","Mini Clean Status ## step " + miniCleanStep.getStep() + " phase "+ context.getResources().getString(phase));
			sessionState.getMachineMessages().setInfoMessage(context.getResources().getString(phase));
        } else {
			int phase = miniCleanStep.getMessageResId(step);
			// A resource id of -1 is skipped, so such phases raise no alert.
			if (phase != -1) {
				String currentPhase = context.getResources().getString(phase);
				sessionState.getMachineMessages().setAlertMessage(currentPhase);
			}
        }
	}
	
	private Recipe findRecipe(byte[] message) {
        Recipe recipe;
        // Byte two packs the product code in its low six bits (mask 0x3F) and a double flag in bit
        // 6 (mask 0x40); bit 7 and the sign extension of the Java byte are masked away. For
        // example, 0x45 gives code 5 and double, and 0x05 gives code 5 and single. An unknown code
        // yields a null recipe, and a found recipe gets the flag written onto it as "yes" or "no".
        BleDevice device = BleDevice.fromCode(message[BleField.BYTE_TWO.ordinal()] & 0x3F);
        if (device != null)
            recipe = sessionState.getRecipeContainer().getRecipeByProduct(device.getCode());
        else
            recipe = null;
        boolean isDouble = (message[BleField.BYTE_TWO.ordinal()] & 0x40) > 0;
        if (recipe != null) {
            if (isDouble)
                recipe.setIsDouble("yes");
            else
                recipe.setIsDouble("no");
        }
        return recipe;
    }
	
	public void processMilkCarafeCleaning(byte[] message, MachineStatus machineStatus) {
		// Carafe cleaning frames are wrapped in an ExtendedStatusEvent under the MILK_CARAFE help
		// type.
		MilkCarafeCleaningStep milkCarafeCleaningStep = new MilkCarafeCleaningStep(message, context);
		ExtendedStatusEvent milkCarafeCleaningStatus = new ExtendedStatusEvent(machineStatus, milkCarafeCleaningStep);
		HelpManualManager.getInstance().setHelpType(HelpAndManualType.MILK_CARAFE);
		HelpManualManager.getInstance().setDeviceStatus(milkCarafeCleaningStatus);
		HelpManualManager.getInstance().setHelpTitle(milkCarafeCleaningStep.getNextStepInfo());
		AppLog.info("TaskSwitcher","milkCarafeCleaningProgress ## step " + milkCarafeCleaningStep.getStep()
		 + " progressPercent "+milkCarafeCleaningStep.getProgressPercent());
	}
	
	public void processDescalingStatus(byte[] message, MachineStatus machineStatus) {
		// Descaling frames are wrapped in a MaintenanceStatusEvent under the DESCALING help type.
		DescalingStep descalingStep = new DescalingStep(message, context);
		MaintenanceStatusEvent descalingStatus = new MaintenanceStatusEvent(machineStatus, descalingStep);
		HelpManualManager.getInstance().setHelpType(HelpAndManualType.DESCALING);
		HelpManualManager.getInstance().setDeviceStatus(descalingStatus);
		HelpManualManager.getInstance().setHelpTitle(descalingStep.getNextStepInfo());
		AppLog.info("TaskSwitcher","descalingStatus ## step " + descalingStep.getStep() + " ## progressPercent "+descalingStep.getProgressPercent());
	}
	
	
	public void processWaterFilterActivation(byte[] message, MachineStatus machineStatus) {
		// Water filter activation is wrapped in a BrewingPhaseStatusEvent; the local manager
		// reference sets the same three fields as the other handlers.
		WaterFilterStep waterFilterActivationProgress = new WaterFilterStep(message, context);
		BrewingPhaseStatusEvent waterFilterActivationStatus = new BrewingPhaseStatusEvent(machineStatus, waterFilterActivationProgress);
		HelpManualManager helpManager = HelpManualManager.getInstance();
		helpManager.setHelpType(HelpAndManualType.WATER_FILTER);
		helpManager.setDeviceStatus(waterFilterActivationStatus);
		helpManager.setHelpTitle(waterFilterActivationProgress.getNextStepInfo());
		AppLog.info("TaskSwitcher","waterFilterActivationProgress ## step " + waterFilterActivationProgress.getStep()
				+" waterFilterActivationProgress ## progressPercent "+waterFilterActivationProgress.getProgressPercent());
	} 
	
	public void processAquacleanFilterActivation(byte[] message, MachineStatus machineStatus) {
		AquacleanFilterActivationProgress waterFilterActivationProgress = new AquacleanFilterActivationProgress(message, context);
		AquacleanFilterActivationTask waterFilterActivationStatus = new AquacleanFilterActivationTask(machineStatus, waterFilterActivationProgress);
		HelpManualManager manager = HelpManualManager.getInstance();
		manager.setHelpType(HelpAndManualType.AQUACLEAN_FILTER);
		manager.setDeviceStatus(waterFilterActivationStatus);
		// AquacleanFilterActivationProgress returns a fixed string here, so the title stays the
		// same for every step.
		manager.setHelpTitle(waterFilterActivationProgress.getNextStepInfo());
		AppLog.info("TaskSwitcher","waterFilterActivationProgress ## step " + waterFilterActivationProgress.getStep()
				+" waterFilterActivationProgress ## progressPercent "+waterFilterActivationProgress.getProgressPercent());
	}
}
