/*
 * Keeps one process-wide brewing session: the machine controller, the active process, the recipe
 * being brewed and the one waiting, setup and maintenance state, machine messages and the stored
 * recipe lists. The constructor builds a single EventDispatcher and hands it to MaintenanceStatus,
 * SetupStepState and MachineMessages, so state changes in those objects and here reach the same
 * listeners. Recipe edits change the live lists inside RecipeContainer, notify a MachineEvent with
 * the updated list and then write the container to storage through save. isReadyToBrew reads the
 * setup, recipe, controller and process state together to decide whether a new brew may start.
 */
package com.philips.cl.di.saecoavanti.appstate;

import android.content.Context;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.dispatch.EventDispatcher;
import com.philips.cl.di.saecoavanti.dispatch.EventListener;
import com.philips.cl.di.saecoavanti.machine.CommandInfo;
import com.philips.cl.di.saecoavanti.machine.MachineController;
import com.philips.cl.di.saecoavanti.machine.brewing.MachineStatus;
import com.philips.cl.di.saecoavanti.machine.brewing.PowerTransitionEvent;
import com.philips.cl.di.saecoavanti.machine.brewing.StatusCode;
import com.philips.cl.di.saecoavanti.machine.brewing.StatusSnapshotEvent;
import com.philips.cl.di.saecoavanti.machine.progress.BrewingState;
import com.philips.cl.di.saecoavanti.machine.progress.MachineEvent;
import com.philips.cl.di.saecoavanti.parser.dataobjects.Recipe;
import com.philips.cl.di.saecoavanti.util.AppLog;

import java.util.List;

public class BrewingSessionState {

    /**
     * Created lazily by getInstance under the class lock and shared by all callers.
     */
    private static BrewingSessionState instance;

    private MachineController machineState;
    private MachineStatus activeProcess;
    private Recipe currentRecipe, pendingRecipe;
    private EventDispatcher eventDispatcher;
    private SetupStepState setupState;
    private RecipeContainer recipeContainer;
    private MaintenanceStatus maintenanceStatus;
    /**
     * Last value returned by computeBrewProgress; it is reset to 0 when the current recipe is
     * cleared.
     */
    private int brewProgress;
    private MachineMessages machineMessages;
    private boolean deviceConnected;
    private boolean bluetoothEnabled;

    private BrewingSessionState() {

        // Takes the same class lock as getInstance, which already holds it while constructing, so
        // the lock is re-entered rather than waited on.
        synchronized (BrewingSessionState.class) {
            eventDispatcher = new EventDispatcher();
            maintenanceStatus = new MaintenanceStatus(eventDispatcher);
            setupState = new SetupStepState(eventDispatcher);
            machineMessages = new MachineMessages(eventDispatcher);
            recipeContainer = new RecipeContainer();
        }
    }

    /**
     * The null check and the creation both run under the class lock, so two threads cannot each
     * build an instance.
     */
    public static BrewingSessionState getInstance() {
        synchronized (BrewingSessionState.class) {
            if(instance == null) {
                instance =  new BrewingSessionState();
            }
        }
        return instance;
    }

    /**
     * Moves recipe to the front of the recent list. Any entry equal to it with the same seekbar
     * values is removed first, so it appears once. Listeners get the whole recent list, a
     * favourite has its count raised by one, and the container is saved. If the recent list is
     * null nothing happens; with no dispatcher the list still changes but the count and the save
     * are skipped.
     */
    public void addRecipe(Recipe recipe, Context context) {
        List<Recipe> recentRecipes = recipeContainer.getRecentRecipes();

        if (recentRecipes != null) {
            removeFromRecent(recipe);
            recentRecipes.add(0, recipe);

            if (eventDispatcher == null) return;

            eventDispatcher.notifyListeners(MachineEvent.ADD_TO_RECENT_COFFEES, recentRecipes);

            if (recipe.isFav()) {
                recipeContainer.incrementFavCount(recipe);
            }
            recipeContainer.save(context);
        }
    }

    /**
     * Replaces the My Coffee entry that has the same coffee name and seekbar values as recipe,
     * keeping its favourite count under the new favourite title. For example, an entry titled
     * Morning with count 5 saved again as Wake loses Morning and its count, then addToMyCoffee
     * stores Wake with 5 at the front. With no match the recipe is added with count 0.
     */
    public void updateMyCoffee(Recipe recipe, Context context) {
        List<Recipe> favRecipes = recipeContainer.getMyCoffeeRecipes();
        if (recipe == null || favRecipes == null) return;

        int myCoffeeIndex;
        int currentFavCount = 0;

        for (int i = 0; i < favRecipes.size(); i++) {
            Recipe favRecipe = favRecipes.get(i);

            if (recipe != null && recipe.getCoffeeName().equals(favRecipe.getCoffeeName()) && recipe.checkForSeekbarvalues(favRecipe)) {
                myCoffeeIndex = favRecipes.indexOf(favRecipe);
                if (myCoffeeIndex != -1) {
                    // The count is keyed by the old title, so it has to be read before that
                    // title's entry is removed on the next line.
                    Integer favCount = recipeContainer.getFavCounts().get(favRecipe.getFavTitle());
                    currentFavCount = favCount == null ? 0 : favCount;
                    recipeContainer.getFavCounts().remove(favRecipe.getFavTitle());
                    favRecipes.remove(myCoffeeIndex);
                    // If the entry being replaced is the recipe now brewing, its favourite title
                    // follows the rename.
                    if (currentRecipe != null && currentRecipe.equals(favRecipe)) {
                        currentRecipe.setFavTitle(recipe.getFavTitle());
                    }
                }
            }
        }

        addToMyCoffee(recipe, context, currentFavCount);
    }

    public MachineController getMachineState() {
        return machineState;
    }

    public Recipe getCurrentRecipe() {
        return currentRecipe;
    }

    public EventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }

    public RecipeContainer getRecipeContainer() {
        return recipeContainer;
    }

    public Recipe getPendingRecipe() {
        return pendingRecipe;
    }

    public SetupStepState getSetupState() {
        return setupState;
    }

    public MachineStatus getActiveProcess() {
        return activeProcess;
    }
    public MaintenanceStatus getMaintenanceStatus() {
        return maintenanceStatus;
    }

    public boolean isBluetoothEnabled() {
        return bluetoothEnabled;
    }
    /**
     * True only when PIN setup is done, no recipe is brewing or pending, the controller is not
     * stopped, the machine is not heating up, and the machine is either idle (its last command
     * info is a status snapshot) or in standby. A null controller gives false.
     */
    public boolean isReadyToBrew() {

        MachineController controller = this.getMachineState();

        if (controller == null) return false;

        boolean isSetupInProgress = !this.getSetupState().isPinSetupDone();
        boolean isBrewing = this.getCurrentRecipe() != null || this.getPendingRecipe() != null;
        boolean isCancelling = controller.isStopped();
        CommandInfo deviceStatusSupport = controller.getCommandInfo();
        boolean isIdle = deviceStatusSupport instanceof StatusSnapshotEvent;
        // Missing command info counts as standby, as do a power transition and the controller's
        // own standby flag.
        boolean isInStandby = deviceStatusSupport == null
                || deviceStatusSupport instanceof PowerTransitionEvent
                || this.getMachineState().isInStandBy();

        boolean isHeatingUp =
                this.getActiveProcess() != null && this.getActiveProcess().hasStatus(StatusCode.SGB_STATUS_STARTING_UP_HEATING_UP);

        AppLog.debug("BREWING",
                "isSetupInProgress " + isSetupInProgress +
                        " isBrewing " + isBrewing + " isCancelling " + isCancelling +
                        " isIdle " + isIdle + " isInStandby " + isInStandby +
                        " deviceStatusSupport " + deviceStatusSupport + " isHeatingUp " + isHeatingUp);

        return !(isSetupInProgress || isBrewing || isCancelling || isHeatingUp)
                && (isIdle || isInStandby);
    }

    public boolean isDeviceConnected() {
        return deviceConnected;
    }
    public void onRecipeChanged(Recipe recipe) {
    }
    /**
     * Sends the same product-count map twice, as USER_STATS_RETRIEVED and then BREW_COUNT_UPDATED,
     * so listeners of either event receive it.
     */
    public void publishUserStats() {
        if (recipeContainer.getProductCounts() != null) {

            if (eventDispatcher == null) return;

            eventDispatcher.notifyListeners(MachineEvent.USER_STATS_RETRIEVED, recipeContainer.getProductCounts());
            eventDispatcher.notifyListeners(MachineEvent.BREW_COUNT_UPDATED, recipeContainer.getProductCounts());
        }
    }

    public void publishStatsUpdated() {
        if (recipeContainer.getProductCounts() != null) {

            if (eventDispatcher == null) return;

            eventDispatcher.notifyListeners(MachineEvent.USER_STATS_UPDATE_COMPLETED, recipeContainer.getProductCounts());
        }
    }

    /**
     * Maps the machine's per-phase percentage onto one bar. Hot water and single-liquid drinks use
     * the percentage as is. In a drink with both milk and coffee, milk fills the first half and
     * coffee the second: coffee at 40 percent gives 50 + 40/2 = 70, milk at 40 percent gives 20.
     * Returns 0 without touching brewProgress when there is no current recipe or its milk minimum
     * is null; any other phase returns the last value.
     */
    public int computeBrewProgress(BrewingState status) {
        if (currentRecipe == null) return 0;
        if (currentRecipe.getMilkMin() == null) return 0;

        boolean milkRecipe = currentRecipe.getMilkMin() > 0;
        boolean coffeeRecipe = currentRecipe.getCoffeeMin() > 0;
        Integer newValue = status.getPercentage();

        // For recipes with both coffee and milk, each phase fills half of the range
        switch (status.getBrewingPhase()) {
            case SGB_BREWING_PHASE_HOT_WATER:
                brewProgress = newValue;
                break;
            case SGB_BREWING_PHASE_COFFEE:
                if (milkRecipe) {
                    // Integer division, so coffee at 45 percent gives 50 + 22 = 72.
                    brewProgress = 50 + newValue/2;
                } else {
                    brewProgress = newValue;
                }
                break;
            case SGB_BREWING_PHASE_MILK:
                if (coffeeRecipe) {
                    brewProgress = newValue/2;
                } else {
                    brewProgress = newValue;
                }
                break;
            default:
                break;
        }
        return brewProgress;
    }

    public void setPowerState(boolean powerState) {
    }
    public MachineMessages getMachineMessages() {
        return machineMessages;
    }

    public void setMachineState(MachineController machineState) {
        this.machineState = machineState;
    }

    /**
     * Clearing the recipe resets brewProgress so the next brew starts from 0.
     */
    public void setCurrentRecipe(Recipe currentRecipe) {
        this.currentRecipe = currentRecipe;
        if (currentRecipe == null) {
            brewProgress = 0;
        }
    }

    public void setRecipeContainer(RecipeContainer recipeContainer) {
        this.recipeContainer = recipeContainer;
    }

    /**
     * Passing the instance already held does nothing. Passing null clears the active process
     * without posting a phase.
     */
    public void setActiveProcess(MachineStatus activeProcess) {
        if (activeProcess != this.activeProcess) {
            this.activeProcess = activeProcess;
            if (activeProcess != null) {
                this.activeProcess.setStatus(activeProcess.getStatus());
            }
        }
    }

    /**
     * Unmarks as favourite each recent entry equal to recipe with the same seekbar values and
     * restores the default favourite icon, so the recent list stops showing it as saved.
     */
    private void clearFavoriteFlag(Recipe recipe) {
        List<Recipe> recentRecipes = recipeContainer.getRecentRecipes();
        if (recentRecipes != null) {

            for (int index = 0; index < recentRecipes.size(); index++) {
                Recipe recentRecipe = recentRecipes.get(index);

                if (recipe.equals(recentRecipe) && recipe.checkForSeekbarvalues(recentRecipe)) {
                    recentRecipe.setIsFav(false);
                    recentRecipe.setFavIconId(R.drawable.cd_fev_button_selector);
                }
            }
        }
    }

    /**
     * Uses the same equality and seekbar test as removeFromRecent, but unlike it expects the My
     * Coffee list to be non-null.
     */
    private void removeFromMyCoffeeList(Recipe recipe) {
        List<Recipe> favRecipes = recipeContainer.getMyCoffeeRecipes();
        for (int i = 0; i < favRecipes.size(); i++) {
            Recipe mRecipe = favRecipes.get(i);
            if (recipe.equals(mRecipe) && recipe.checkForSeekbarvalues(mRecipe)) {
                int index = favRecipes.indexOf(mRecipe);
                if (index != -1) {
                    favRecipes.remove(index);
                }
            }
        }
    }

    private void removeFromRecent(Recipe recipe) {
        List<Recipe> recentRecipes = recipeContainer.getRecentRecipes();
        if (recentRecipes != null) {

            for (int index = 0; index < recentRecipes.size(); index++) {
                Recipe recentRecipe = recentRecipes.get(index);

                if (recipe.equals(recentRecipe) && recipe.checkForSeekbarvalues(recentRecipe)) {
                    int indexToRemove = recentRecipes.indexOf(recentRecipe);
                    if (indexToRemove != -1) {
                        recentRecipes.remove(indexToRemove);
                    }
                }
            }
        }
    }

    /**
     * Removes recipe from My Coffee, clears its favourite mark in the recent list, notifies
     * listeners with the remaining My Coffee list, drops its favourite count if recipe reports
     * itself as favourite, and saves. A null recipe or null list does nothing.
     */
    public void removeFromMyCoffee(Recipe recipe, Context context) {
        if (recipeContainer.getMyCoffeeRecipes() != null && recipe != null) {

            removeFromMyCoffeeList(recipe);
            clearFavoriteFlag(recipe);

            if (eventDispatcher == null) return;

            eventDispatcher.notifyListeners(MachineEvent.REMOVE_FROM_MY_COFFEE, recipeContainer.getMyCoffeeRecipes());

            if (recipe.isFav()) {
                recipeContainer.getFavCounts().remove(recipe.getFavTitle());
            }
            recipeContainer.save(context);
        }
    }
    /**
     * Puts recipe at the front of My Coffee and sets its count under its favourite title,
     * overwriting any count already stored for that title. It does not look for an equal entry
     * already in the list; updateMyCoffee removes that first.
     */
    public void addToMyCoffee(Recipe recipe, Context context, int currentFavCount) {
        if (recipeContainer.getMyCoffeeRecipes() != null) {
            recipeContainer.getMyCoffeeRecipes().add(0, recipe);
            recipeContainer.getFavCounts().put(recipe.getFavTitle(), currentFavCount);

            if (eventDispatcher == null) return;

            eventDispatcher.notifyListeners(MachineEvent.ADD_TO_MY_COFFEE, recipeContainer.getMyCoffeeRecipes());

            recipeContainer.save(context);
        }
    }

    /**
     * Notifies only on an actual change. The machine link and Bluetooth share CONNECTION_STATUS
     * with just the new flag, so the event alone does not say which link changed.
     */
    public void setDeviceConnected(boolean connected) {
        if (deviceConnected != connected) {
            deviceConnected = connected;
            eventDispatcher.notifyListeners(MachineEvent.CONNECTION_STATUS, Boolean.valueOf(deviceConnected));
        }
    }

    public void setBluetoothEnabled(boolean enabled) {
        if (bluetoothEnabled != enabled) {
            bluetoothEnabled = enabled;
            eventDispatcher.notifyListeners(MachineEvent.CONNECTION_STATUS, Boolean.valueOf(bluetoothEnabled));
        }
    }

    public void setPendingRecipe(Recipe recipe) {
        this.pendingRecipe = recipe;
    }
    /**
     * Replaces the status object with a fresh one on the same dispatcher; references taken earlier
     * from getMaintenanceStatus still point to the old object.
     */
    public void resetMaintenanceStatus() {
        maintenanceStatus = new MaintenanceStatus(eventDispatcher);
    }



    /**
     * unsubscribeAll and unsubscribe unregister listener from each type. A null list does nothing.
     */
    public void unsubscribeAll(List<MachineEvent> types, EventListener listener) {
        if (types != null) {
            for (MachineEvent type: types) {
                unsubscribe(type, listener);
            }
        }
    }
    public void unsubscribe(MachineEvent pMessageName, EventListener pListener) {
        if (eventDispatcher != null) eventDispatcher.removeListener(pMessageName, pListener);
    }

    /**
     * Lets any caller broadcast a value on the shared dispatcher.
     */
    public void postValue(MachineEvent messageType, Object pValue) {
        if (eventDispatcher != null) eventDispatcher.notifyListeners(messageType, pValue);
    }

    /**
     * subscribeAll and subscribe register listener for each type. Unlike unsubscribeAll, types
     * must not be null.
     */
    public void subscribeAll(List<MachineEvent> types, EventListener listener) {
        for (MachineEvent type: types) {
            subscribe(type, listener);
        }
    }

    public void subscribe(MachineEvent pMessageName, EventListener pListener) {
        if (eventDispatcher != null) eventDispatcher.addListener(pMessageName, pListener);
    }
}
