/*
 * Shows the dashboard recipes in a horizontal RecyclerView and drives the brew button and
 * confirmation dialog of the item in view. onStart subscribes to four machine events. onEvent
 * turns status and stats changes into messages on messageHandler, whose handleMessage reloads the
 * list or refreshes the visible item's brew button. When scrolling comes to rest,
 * findVisiblePosition picks an item and onIndexChanged enables its controls. A tap reaches
 * onRecipeSelected, which marks brewPending and then either opens the dialog at once or wakes the
 * machine, leaving updateBrewButton to open it on a later status update; confirming hands
 * selectedRecipe to the machine state.
 */
package com.philips.cl.di.saecoavanti.views;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.adapters.RecentBrewAdapter;
import com.philips.cl.di.saecoavanti.dispatch.EventListener;
import com.philips.cl.di.saecoavanti.dispatch.OccurrenceRegistry;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.machine.brewing.MachineStatus;
import com.philips.cl.di.saecoavanti.machine.progress.MachineEvent;
import com.philips.cl.di.saecoavanti.parser.dataobjects.Recipe;
import com.philips.cl.di.saecoavanti.util.AppLog;
import com.philips.cl.di.saecoavanti.util.CoffeeUtility;
import com.philips.cl.di.saecoavanti.util.RecipeCallback;
import com.philips.cl.di.saecoavanti.view.custom.AmountListener;
import com.philips.cl.di.saecoavanti.view.custom.MessageDialog;

import java.util.ArrayList;
import java.util.List;

public class RecentRecipesFragment extends BaseFragment implements EventListener, AmountListener, RecipeCallback {

    private final static String TAG = "DashBoard";
    private static final int UPDATE_USERDETAILS = 0;
    private static final int UPDATE_MOST_BREWED = 1;
    private static final int UPDATE_BREW_BTN_STATUS = 2;
    /**
     * Set in onCreateView to the BrewingSessionState singleton; loadRecentRecipes returns early
     * while it is still null.
     */
    private BrewingSessionState coffeeMachine;
    private RecyclerView recentRecyclerView;
    private RecentBrewAdapter recentAdapter;
    private LinearLayoutManager layoutManager;
    private List<Recipe> recentRecipes;
    private Recipe selectedRecipe;
    private MachineStatus deviceStatus;
    /**
     * Set true by a tap in onRecipeSelected, and cleared when showBrewDialog opens the dialog or
     * when updateBrewButton sees the machine disconnected.
     */
    public boolean brewPending = false;
    private MessageDialog brewDialog;
    private List<MachineEvent> observedEvents;
    /**
     * Static, so every instance shares it; the lifecycle methods shown only ever set it to true.
     */
    private static boolean homeActive = true;

    private static synchronized void setHomeActiveSynchronized(final boolean isHomeActive) {
        homeActive = isHomeActive;
    }

    public static boolean isHomeActive() {
        return homeActive;
    }

    public static void setHomeActive(final boolean isHomeActive) {
        homeActive = isHomeActive;
    }

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int position;
            // UPDATE_USERDETAILS has no case and reaches default, so only the most-brewed and
            // button-status codes do any work.
            switch (msg.what) {
                case UPDATE_MOST_BREWED:
                    AppLog.debug(TAG, "**handleMessage==MOST_BREWED");
                    loadRecentRecipes();
                    break;
                case UPDATE_BREW_BTN_STATUS:
                    position = findVisiblePosition();
                    AppLog.debug(TAG, "**handleMessage=UPDATE_BREW_BTN_STATUS = position" + position);
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // msg.obj must be a Boolean; a null or other type fails here at the cast or
                    // when unboxed. A position with no bound holder (e.g. before the next layout)
                    // leaves the button as it is.
                    RecentBrewAdapter.RecentBrewViewHolder holder = (RecentBrewAdapter.RecentBrewViewHolder) recentRecyclerView
                            .findViewHolderForAdapterPosition(position);
                    if (holder != null) {
                        updateBrewButton(holder, (Boolean) msg.obj);
                    }
                    // Runs even when no holder was found, so a showing dialog closes once
                    // Bluetooth is reported off.
                    dismissBrewDialogIfIdle(BrewingSessionState.getInstance().isBluetoothEnabled());
                    break;

                default:
                    break;
            }
        }


    };

    /**
     * Returns RecyclerView.NO_POSITION (-1) when there is nothing to pick.
     */
    private int findVisiblePosition() {
        int result = RecyclerView.NO_POSITION;
        // The cast relies on the LinearLayoutManager set in onCreateView; with no laid-out
        // children there is nothing to pick.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recentRecyclerView.getLayoutManager();
        if (layoutManager.getChildCount() == 0) {
            return RecyclerView.NO_POSITION;
        }

        // Example on newer releases: with item 2 peeking in, item 3 fully shown and item 4 peeking
        // in, the result is 3; the first-visible fallbacks apply only when no item is shown
        // completely.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            // The item fully in view; a neighbour that only peeks in does not count.
            result = layoutManager.findLastCompletelyVisibleItemPosition();
            if (result == RecyclerView.NO_POSITION) {
                result = layoutManager.findFirstVisibleItemPosition();
            }
            if (result == RecyclerView.NO_POSITION) {
                result = layoutManager.findFirstCompletelyVisibleItemPosition();
            }
        } else {
            // On KitKat and below, the leftmost item wins even if only part of it shows, so the
            // same layout gives 2.
            result = layoutManager.findFirstVisibleItemPosition();
            if (result == RecyclerView.NO_POSITION) {
                result = layoutManager.findLastCompletelyVisibleItemPosition();
            }
        }

        return result;
    }

    /**
     * Only the scroll state matters here: idle snaps to the picked item and shows its controls,
     * dragging hides them, and settling and scroll deltas are ignored.
     */
    private class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            final int pVisiblePosition = findVisiblePosition();
            if (pVisiblePosition == RecyclerView.NO_POSITION) {
                return;
            }
            AppLog.debug(TAG, "***  onScrollStateChanged pVisiblePosition ==" + pVisiblePosition + " state " + newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:

                    // Scrolls to bring the picked item into view, then records it as the adapter's
                    // visible item with its controls enabled.
                    recyclerView.smoothScrollToPosition(pVisiblePosition);
                    onIndexChanged(pVisiblePosition, true);
                    break;

                case RecyclerView.SCROLL_STATE_DRAGGING:
                    // Hide the brew controls while the list is being dragged.
                    onIndexChanged(pVisiblePosition, false);
                    break;
                case RecyclerView.SCROLL_STATE_SETTLING:

                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onIndexChanged(final int pVisiblePosition, final boolean enable) {
        AppLog.debug(TAG, "***  setBrewVisible pVisiblePosition ==" + pVisiblePosition + "enable ==" + enable);
        // Both holders are looked up before setVisiblePosition overwrites the adapter's record,
        // because the previous holder is found through that old value.
        final RecentBrewAdapter.RecentBrewViewHolder lCurrentVisibleViewHolder =
                (RecentBrewAdapter.RecentBrewViewHolder) recentRecyclerView.findViewHolderForAdapterPosition(pVisiblePosition);
        final RecentBrewAdapter.RecentBrewViewHolder lPreviousVisible =
                (RecentBrewAdapter.RecentBrewViewHolder) recentRecyclerView.findViewHolderForAdapterPosition(recentAdapter.getVisiblePosition());
        // Recorded before the null check, so the adapter's position changes even when no holder is
        // bound at the new position.
        recentAdapter.setVisiblePosition(pVisiblePosition);

        if (lCurrentVisibleViewHolder == null) {
            return;
        }

        // If the previous and current positions are the same, this hides the container and the
        // enable branch shows it again; with enable false it stays hidden.
        if (lPreviousVisible != null) {
            lPreviousVisible.brewContainer.setVisibility(View.INVISIBLE);
            lCurrentVisibleViewHolder.brewContainer.setEnabled(false);
        }
        if (enable) {
            lCurrentVisibleViewHolder.brewContainer.setVisibility(View.VISIBLE);
            // The button state comes from the live connection flag, not from the enable argument.
            updateBrewButton(lCurrentVisibleViewHolder, coffeeMachine.isDeviceConnected());
        } else {
            lCurrentVisibleViewHolder.brewContainer.setVisibility(View.INVISIBLE);
            lCurrentVisibleViewHolder.brewContainer.setEnabled(false);
        }
    }

    public void setSelectedRecipe(Recipe selectedRecipe) {
        this.selectedRecipe = selectedRecipe;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        setHomeActiveSynchronized(true);
        // Dropping queued messages keeps handleMessage from touching recentRecyclerView after the
        // fragment is gone.
        cancelPendingMessages();
        // Must match the list subscribed in onStart; a null observedEvents means onStart has not run.
        unsubscribeAll(observedEvents, this);
    }

    private void cancelPendingMessages() {
        if (messageHandler.hasMessages(UPDATE_USERDETAILS)) {
            messageHandler.removeMessages(UPDATE_USERDETAILS);
        }
        if (messageHandler.hasMessages(UPDATE_MOST_BREWED)) {
            messageHandler.removeMessages(UPDATE_MOST_BREWED);
        }
        if (messageHandler.hasMessages(UPDATE_BREW_BTN_STATUS)) {
            messageHandler.removeMessages(UPDATE_BREW_BTN_STATUS);
        }
    }

    @Override
    public void onPause() {
        setHomeActive(true);
        super.onPause();
    }

    @Override
    public void onStart() {
        // A fresh list on each start; onDestroy unsubscribes with the list that the last onStart
        // built.
        observedEvents = new ArrayList<MachineEvent>();
        observedEvents.add(MachineEvent.ADD_TO_RECENT_COFFEES);
        observedEvents.add(MachineEvent.DEVICE_STATUS);
        observedEvents.add(MachineEvent.CONNECTION_STATUS);
        observedEvents.add(MachineEvent.USER_STATS_UPDATE_COMPLETED);

        subscribeAll(observedEvents, this);
        super.onStart();
    }

    @Override
    protected void setupViews() {
        closeDrawerAt(R.string.ScreenMenuHome);
    }

    @Override
    protected AnimationType getDefaultAnimationType() {
        return AnimationType.NONE;
    }

    public Recipe getSelectedRecipe() {
        return selectedRecipe;
    }

    public void loadRecentRecipes() {
        if (coffeeMachine == null) {
            return;
        }
        // If the adapter is already set, an empty result returns early, so the previous recipes
        // stay on screen.
        recentRecipes = coffeeMachine.getRecipeContainer().getRecipesForDashboard(getActivity().getApplicationContext());
        if (recentRecipes.size() == 0) {
            return;
        }
        // The adapter is created and bound to the RecyclerView once; later loads only swap its
        // recipe list.
        if (recentAdapter == null) {
            recentAdapter = new RecentBrewAdapter(this, getActivity().getApplicationContext(), recentRecipes);
            recentRecyclerView.setAdapter(recentAdapter);
        } else {
            recentAdapter.setRecipes(recentRecipes);
        }
    }

    public void showBrewDialog() {
        // Clearing brewPending after show means one tap opens at most one dialog; a later call
        // without a new tap does nothing.
        if(brewPending) {
            brewDialog = new MessageDialog(getActivity());
            brewDialog.setPosition(1);
            brewDialog.setListener(this);
            // The message text is built from the recipe stored by setSelectedRecipe, so that call
            // must come first, as it does in onRecipeSelected.
            brewDialog.setMessage(CoffeeUtility.buildRecipeConfirmation(getActivity(), getSelectedRecipe()));
            brewDialog.setButtonMode(MessageDialog.ButtonMode.TWO);
            brewDialog.show();
            brewPending = false;
        }
    }

    /**
     * Trace: when the machine is connected and ready, has no warnings, reports a ready status and
     * brewPending is true, the dialog opens and brewPending is cleared. isEnabled then depends
     * only on holder.recipe, and with the dialog showing the method returns and leaves the button
     * as it was. When the machine is disconnected, brewPending is cleared and the button is
     * deactivated.
     */
    public void updateBrewButton(RecentBrewAdapter.RecentBrewViewHolder holder, boolean isEnabled) {
        boolean isReadyToBrew = coffeeMachine.isReadyToBrew();
        deviceStatus = coffeeMachine.getActiveProcess();

        // Losing the machine connection drops any pending brew request.
        if (!coffeeMachine.isDeviceConnected()) {
            brewPending = false;
        }
        // The button is activated only when all three hold: ready to brew, connected, and no
        // warnings in the machine messages.
        if (isReadyToBrew && coffeeMachine.isDeviceConnected() && coffeeMachine.getMachineMessages().getWarnings().isEmpty()) {
            if ((deviceStatus != null && deviceStatus.isReadyWithoutWarning()) || BrewingSessionState.getInstance().getMachineState().isInStandBy()) {
                showBrewDialog();
            }
            // The isEnabled argument is overwritten here, so in this branch a false passed in from
            // a status event does not disable the button.
            isEnabled = holder.recipe != null && !brewPending;
            if (brewDialog != null && brewDialog.isShowing()) {
                return;
            }
            holder.brewButton.setActivated(true);

        } else {
            // Both paths deactivate the button, whatever the maintenance state.
            if (deviceStatus != null && deviceStatus.isMaintenanceRunning()) {
                holder.brewButton.setActivated(false);
            } else {
                holder.brewButton.setActivated(false);
            }
        }
        // Applied last, so a false isEnabled overrides the activation above.
        if (!isEnabled) {
            holder.brewButton.setActivated(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home_phone, container, false);

        recentRecyclerView = (RecyclerView) v.findViewById(R.id.recent_recyclerview);
        recentRecyclerView.setHasFixedSize(true);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int height = size.y;
        AppLog.debug("BREWING", "Height" + height);
        // Height is in pixels; a 1920-pixel display gives (1920 - 320) / 2 = 800 pixels for the
        // list.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (height - 320) / 2);
        recentRecyclerView.setLayoutParams(params);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recentRecyclerView.setLayoutManager(layoutManager);
        recentRecyclerView.addOnScrollListener(new ScrollListener());
        // Must be set before loadRecentRecipes, which returns at once while coffeeMachine is null.
        coffeeMachine = BrewingSessionState.getInstance();
        deviceStatus = coffeeMachine.getActiveProcess();
        loadRecentRecipes();
        return v;
    }

    @Override
    public void onAmountChanged(int pAmount) {
    }

    @Override
    public void onAmountConfirmed(int pAmount) {
        // Readiness is checked again at confirmation, so a machine that stopped being ready after
        // the dialog opened gets no pending recipe and no event.
        if (BrewingSessionState.getInstance().isReadyToBrew()) {
            coffeeMachine.setPendingRecipe(selectedRecipe);
            raiseEvent("OCC_BREW_CLASSIC");
        }
    }

    @Override
    public void onRecipeStarted(Recipe pRecipe) {
        getCoffeeActivity().showFragment(
                CoffeeBrowserFragment.newInstanceForRecipe(pRecipe, false, CoffeeBrowserFragment.CoffeeCategory.RECENT.getLabel()), false);
    }


    @Override
    public void onEvent(MachineEvent aKey, Object aValue) {
        AppLog.debug(TAG, "Key" + aKey + "and " + aValue);
        switch (aKey) {
            case USER_STATS_UPDATE_COMPLETED: {

                // The user-details message has no handler case, so only the UPDATE_MOST_BREWED
                // message sent next reloads the list.
                final Message lUpdateMessage = new Message();
                lUpdateMessage.what = UPDATE_USERDETAILS;
                lUpdateMessage.obj = new ArrayList<String>();
                messageHandler.sendMessage(lUpdateMessage);
                messageHandler.sendEmptyMessage(UPDATE_MOST_BREWED);
                AppLog.debug(TAG, " USER_STATS_UPDATE_COMPLETED : ");
            }
                break;

            case DEVICE_STATUS:
            case CONNECTION_STATUS:

                Message msg = new Message();
                msg.what = UPDATE_BREW_BTN_STATUS;
                // Boxed to Boolean; handleMessage casts it back before passing it to
                // updateBrewButton.
                msg.obj = false;
                messageHandler.sendMessage(msg);
                break;
            case ADD_TO_RECENT_COFFEES:
                // Unlike the other events, this reloads on the thread that delivered the event
                // rather than through messageHandler.
                loadRecentRecipes();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRecipeSelected(Recipe pRecipe) {
        // Order of checks: no machine connection shows an info message, not ready returns silently, and only
        // then is a brew marked pending.
        if (!coffeeMachine.isDeviceConnected()) {
            coffeeMachine.postValue(MachineEvent.INFO_MESSAGE,
                    getResources().getString(R.string.Device_Not_Connected));
            return;
        }
        if (!coffeeMachine.isReadyToBrew()) {
            return;
        }
        setSelectedRecipe(pRecipe);
        AppLog.debug(TAG, "[HOME]Brew button clicked");
        brewPending = true;
        boolean isLock = false;
        // This local hides the field; once onCreateView has run, both refer to
        // BrewingSessionState.getInstance().
        BrewingSessionState coffeeMachine = BrewingSessionState.getInstance();
        MachineStatus mDeviceStatus = coffeeMachine.getActiveProcess();
        // A shutting-down or standby machine is woken instead. brewPending stays true, so the
        // dialog opens from updateBrewButton once a status update reports it ready.
        if ((mDeviceStatus != null && mDeviceStatus.isShuttingDown()) || coffeeMachine.getMachineState().isInStandBy()) {
            isLock = true;
        }

        if (isLock) {
            OccurrenceRegistry.getInstance().dispatch("occ_btle_device_wakeup");
        } else {
            showBrewDialog();
        }
    }

    private void dismissBrewDialogIfIdle(boolean isConnected) {
        // Only a showing dialog is closed, and only when the flag is false.
        if (brewDialog != null && brewDialog.isShowing() && !isConnected) {
            brewDialog.dismiss();
        }
    }

    /**
     * The isConnected argument is ignored; the connection state is read from the machine instead.
     */
    @Override
    public void onStatusChanged(RecentBrewAdapter.RecentBrewViewHolder holder, boolean isConnected) {
        // Nothing to update when no holder is bound.
        if (holder == null) {
            return;
        }
        updateBrewButton(holder, coffeeMachine.isDeviceConnected());
    }
}
