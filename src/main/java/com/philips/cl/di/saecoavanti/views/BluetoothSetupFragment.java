/*
 * Drives a Bluetooth pairing screen. It reads Bluetooth and connection state from the
 * BrewingSessionState singleton and switches which status, searching, PIN and success views are
 * visible. While resumed it receives SETUP_STEP and CONNECTION_STATUS events: onEvent sends
 * connection changes to showBluetoothState and setup steps to handleSetupStep, which maps each
 * SetupStep to one show* method. onCreateView must run first, because it assigns deviceManager,
 * context and handler before initViews binds the views every other method touches. After a device
 * is found, a Handler re-enables showing the PIN on a 30-second cycle, cancelled on SetupCompleted
 * or onStop.
 */
package com.philips.cl.di.saecoavanti.views;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.dispatch.EventListener;
import com.philips.cl.di.saecoavanti.dispatch.OccurrenceRegistry;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.appstate.SetupStepState;
import com.philips.cl.di.saecoavanti.machine.progress.MachineEvent;
import com.philips.cl.di.saecoavanti.util.AppLog;
import com.philips.cl.di.saecoavanti.view.custom.XBluetoothSetupPin;
import com.philips.cl.di.saecoavanti.view.custom.XBluetoothSetupSupport;

import java.util.List;

public class BluetoothSetupFragment extends CommonBaseFragment implements View.OnClickListener, EventListener {
    private ImageView statusIcon;
    private TextView statusText, connectionInfo;
    private TextView makeSureInfo;
    private TextView seacoFoundText;
    private RelativeLayout lookingForSeacoLayout;

    private LinearLayout connectionSuccessLayout;
    private BrewingSessionState deviceManager;
    private XBluetoothSetupPin pinView;
    private XBluetoothSetupSupport supportView;
    private Handler handler;
    private Context context;

    /**
     * Called when Bluetooth is on but no device is connected, and when discovery finds nothing, so
     * each of those paths dispatches OCC_START_SETUP again and restarts the search.
     */
    private void showSearching() {
        lookingForSeacoLayout.setVisibility(View.VISIBLE);
        OccurrenceRegistry.getInstance().dispatch("OCC_START_SETUP");
    }

    /**
     * Reached on SetupStepCheckPIN; unlike the discovery state, it enables input, shows the key
     * container and hides the device-found text.
     */
    private void showPinEntry() {
        makeSureInfo.setVisibility(View.GONE);
        pinView.setPinInputEnabled(true);
        pinView.setPinEntryHidden(false);
        pinView.setKeyContainerVisible(true);
        pinView.setRescanMode(false);
        seacoFoundText.setVisibility(View.GONE);
    }

    private void onDiscoveryFinished() {
        // The raw List may be null or empty; both are treated as no device found and fall to the
        // else branch.
        List scannedDevices = deviceManager.getSetupState().getDevicesScanned();
        AppLog.debug("BluetoothSetup"," btlEdeviceList "+scannedDevices);
        // For example, one scanned device gives size 1, so the searching layout is swapped for the
        // found text and the PIN view.
        if(scannedDevices!=null && scannedDevices.size()>=1){
            AppLog.debug("BluetoothSetup"," @@SetupStepDiscoveryFinished >= 1");
            lookingForSeacoLayout.setVisibility(View.GONE);
            seacoFoundText.setVisibility(View.VISIBLE);
            pinView.setVisibility(View.VISIBLE);

            // Starts the 30-second refresh cycle. Each run of pinRefreshRunnable removes every
            // pending copy before reposting, so repeated discovery events leave at most one
            // pending refresh after the first firing.
            if (handler != null) {handler.postDelayed(pinRefreshRunnable,30000L);}
            pinView.setShowPinEnabled(true);
            pinView.setPinEntryHidden(true);
            makeSureInfo.setVisibility(View.GONE);
            pinView.setRescanMode(false);
            // PIN entry stays hidden and input disabled until SetupStepCheckPIN shows them
            // through showPinEntry.
            pinView.setPinInputEnabled(false);
         }else {
            // No device found: return to searching, which also dispatches OCC_START_SETUP, and
            // keep the PIN view hidden with input disabled.
            AppLog.debug("BluetoothSetup","@@SetupStepDiscoveryFinished NULL");
            showSearching();
            seacoFoundText.setVisibility(View.GONE);
            pinView.setVisibility(View.GONE);
            pinView.setPinEntryHidden(false);
            pinView.setPinInputEnabled(false);
            makeSureInfo.setVisibility(View.GONE);
         }
    }

    /**
     * Used for both SetupNotConnectedDueToDeviceIsBusy and SetupStepShowPINFailed. It shows the
     * make-sure hint with PIN entry hidden, the keypad removed and rescan mode off.
     */
    private void showDeviceBusyState() {
        makeSureInfo.setVisibility(View.VISIBLE);
        pinView.setVisibility(View.VISIBLE);
        pinView.setPinInputEnabled(false);
        pinView.setErrorVisible(false);
        pinView.setRescanMode(false);
        pinView.setPinEntryHidden(true);
        pinView.setKeyContainerVisible(false);
        lookingForSeacoLayout.setVisibility(View.GONE);
        seacoFoundText.setVisibility(View.GONE);
    }

    /**
     * Same layout as showDeviceBusyState except that rescan mode is turned on.
     */
    private void showDeviceNotAvailable() {
        makeSureInfo.setVisibility(View.VISIBLE);
        pinView.setVisibility(View.VISIBLE);
        pinView.setPinInputEnabled(false);
        pinView.setErrorVisible(false);
        pinView.setRescanMode(true);
        pinView.setPinEntryHidden(true);
        pinView.setKeyContainerVisible(false);
        lookingForSeacoLayout.setVisibility(View.GONE);
        seacoFoundText.setVisibility(View.GONE);
    }

    /**
     * Like the busy state, but it also turns off showing the PIN. If pinRefreshRunnable is still
     * posted, its next run turns that back on.
     */
    private void showPinFailedForSingleDevice() {
        makeSureInfo.setVisibility(View.VISIBLE);
        pinView.setVisibility(View.VISIBLE);
        pinView.setShowPinEnabled(false);
        pinView.setPinEntryHidden(true);
        pinView.setRescanMode(false);
        pinView.setPinInputEnabled(false);
        pinView.setErrorVisible(false);
        pinView.setKeyContainerVisible(false);
        lookingForSeacoLayout.setVisibility(View.GONE);
        seacoFoundText.setVisibility(View.GONE);
    }

    /**
     * Final screen after SetupCompleted. The support panel is shown collapsed and without its
     * cancel button.
     */
    private void showConnectionSuccessful() {
        pinView.setVisibility(View.GONE);
        lookingForSeacoLayout.setVisibility(View.GONE);
        connectionInfo.setVisibility(View.GONE);
        seacoFoundText.setVisibility(View.GONE);
        statusIcon.setImageResource(R.drawable.ic_bluetooth);
        statusText.setText(R.string.ScreenMachineDetailConnectionConnected);
        connectionSuccessLayout.setVisibility(View.VISIBLE);
        supportView.setVisibility(View.VISIBLE);
        supportView.collapseSupport();
        supportView.hideCancelButton();
    }
    /**
     * Enabled branch: disconnected icon, PIN digits cleared, and only the searching layout shown
     * when no device is connected. Disabled branch: shows connectionInfo and hides everything
     * else.
     */
    private void showBluetoothState() {
        AppLog.debug("BluetoothSetup", "showBlueToothEnabled ##isBlueToothEnabled= " + deviceManager.isBluetoothEnabled());
        if (deviceManager.isBluetoothEnabled()) {
            statusIcon.setImageResource(R.drawable.ic_bluetooth_disconnect);
            statusText.setText(context.getString(R.string.BT_SETUP_STATE_ENABLED));
            pinView.setVisibility(View.GONE);
            connectionInfo.setVisibility(View.GONE);
            pinView.setPinInputEnabled(false);
            pinView.setPinEntryHidden(false);
            pinView.clearPinDigits();
            seacoFoundText.setVisibility(View.GONE);
            connectionSuccessLayout.setVisibility(View.GONE);
            makeSureInfo.setVisibility(View.GONE);
                if (!deviceManager.isDeviceConnected()) {
                    AppLog.debug("BluetoothSetup", "showBlueToothEnabled## isDeviceConnected= " + deviceManager.isDeviceConnected());
                    showSearching();
                } else {
                    lookingForSeacoLayout.setVisibility(View.GONE);
                }

        } else {
            pinView.setVisibility(View.GONE);
            statusIcon.setImageResource(R.drawable.ic_bluetooth_disabled);
            statusText.setText(context.getString(R.string.BT_SETUP_STATE_DISABLED));
            connectionInfo.setVisibility(View.VISIBLE);
            connectionSuccessLayout.setVisibility(View.GONE);
            seacoFoundText.setVisibility(View.GONE);
            lookingForSeacoLayout.setVisibility(View.GONE);
            makeSureInfo.setVisibility(View.GONE);
        }
    }
    @Override
        public void onDestroy() {
            super.onDestroy();
            // The null check covers a destroy that happens before onCreateView has bound
            // supportView.
            if (null != supportView) {
                OccurrenceRegistry.getInstance().unregister("RIGHTOFFCANVAS_WILLOPEN", supportView);
            }
        }

        /**
         * ParentBaseFragment calls this on the top child after a back-stack change. It does
         * nothing here, so the current view state is kept.
         */
        @Override
        protected void setupViews() {

        }
        @Override
        public void onSaveInstanceState(Bundle savedInstanceState) {

        }


    @Override
    public void onResume() {
        AppLog.debug("FragmentLifecycle", "onResume ## BluetoothSetupFragment");
        // Both subscriptions are matched by unsubscribes in onStop.
        subscribe(MachineEvent.SETUP_STEP, this);
        subscribe(MachineEvent.CONNECTION_STATUS, this);
        // Resets the screen to the current Bluetooth state before events arrive. The success
        // layout is then hidden even when a device is already connected.
        showBluetoothState();
        connectionSuccessLayout.setVisibility(View.GONE);
        super.onResume();

    }

    @Override
    public void onStop() {
        AppLog.debug("FragmentLifecycle", "onStop ## BluetoothSetupFragment");
        unsubscribe(MachineEvent.SETUP_STEP, this);
        unsubscribe(MachineEvent.CONNECTION_STATUS, this);
        // Cancels any pending PIN refresh so the runnable does not touch pinView after the
        // fragment stops.
        handler.removeCallbacks(pinRefreshRunnable);
        super.onStop();
    }
    // Re-enables showing the PIN every 30 seconds until the setup completes or the fragment stops.
    private Runnable pinRefreshRunnable = new Runnable () {
        @Override
        public void run() {
            // Clears every queued copy before reposting, so only one refresh is ever pending after
            // a run.
            handler.removeCallbacks(pinRefreshRunnable);
            pinView.setShowPinEnabled(true);
            handler.postDelayed(pinRefreshRunnable,30000L);
        }
    };
    @Override
    public void onClick(View v) {
        // Only ll_btn_mycoffee has this listener (set in initViews). It forwards the string
        // "mycoffee" through the event dispatcher.
        int id = v.getId();
          if (id ==R.id.ll_btn_mycoffee ) {
                        deviceManager.getEventDispatcher().notifyListeners(MachineEvent.TRIGGER_EVENT_IN_COFFEE_ACTIVITY,"mycoffee");

        }

    }
    /**
     * The value is turned into a string and parsed with SetupStep.valueOf, so a value whose string
     * is not a constant name, including null, makes valueOf throw IllegalArgumentException.
     */
    private void handleSetupStep(MachineEvent key, Object value) {
        AppLog.debug("BluetoothSetup"," key"+key+"and"+value);
        switch (key) {
            case SETUP_STEP:
                AppLog.debug("BluetoothSetup"," "+SetupStepState.SetupStep.valueOf(String.valueOf(value)));
                // For example, a value of "SetupStepCheckPIN" maps to that constant and calls
                // showPinEntry.
                switch (SetupStepState.SetupStep.valueOf(String.valueOf(value))) {
                     case SetupStepNotStarted:
                        pinView.setPinInputEnabled(false);
                        break;
                    case SetupStepDiscoveryFinished:
                        onDiscoveryFinished();
                        break;
                    case SetupNotConnectedDueToDeviceIsBusy:
                        showDeviceBusyState();
                        break;
                    case SetupNotConnectedDueToDeviceNotAvailable:
                        showDeviceNotAvailable();
                        break;
                    case SetupStepCheckPIN:
                        showPinEntry();
                        break;
                    case SetupStepConnected:
                        // Deliberately does nothing; the success screen waits for SetupCompleted.
                        break;
                    case SetupStepShowPINFailed:
                        showDeviceBusyState();
                        break;
                    case SetupStepShowPINFailedForSingleDevice:
                        showPinFailedForSingleDevice();
                        break;
                    case SetupCompleted:
                        // Stops the refresh cycle before switching to the success screen.
                        handler.removeCallbacks(pinRefreshRunnable);
                        showConnectionSuccessful();
                        break;
                    case SetupStepCheckPINFailed:
                        // Keeps PIN entry as it is and only shows the error, so the user can
                        // retry.
                        pinView.setRescanMode(false);
                        pinView.setErrorVisible(true);
                        break;
                    default:
                        AppLog.debug("BluetoothSetup","OnDataChanged 111XBlueToothSetup "+key+"  "+value);
                        break;
                }
            break;
            default:
                break;
        }
    }
    /**
     * Binds every view field used by the show* methods, so it must run before any event is
     * handled. Start state: found text and success layout hidden, support shown, PIN input
     * disabled.
     */
    private void initViews(View view) {
        AppLog.debug("BluetoothSetup", "intializeViews ## isBlueToothEnabled ## BlutoothSetupFragment= " + deviceManager.isBluetoothEnabled());
        statusIcon = (ImageView) view.findViewById(R.id.ic_bts_blutooth);
        statusText = (TextView) view.findViewById(R.id.tv_bts_status);
        connectionInfo = (TextView) view.findViewById(R.id.tv_connection_info);
        makeSureInfo = (TextView) view.findViewById(R.id.tv_makeSure_info);
        lookingForSeacoLayout = (RelativeLayout) view.findViewById(R.id.ll_looking_for_seaco);
        seacoFoundText = (TextView) view.findViewById(R.id.tv_seaco_found);
        seacoFoundText.setVisibility(View.GONE);
        pinView = (XBluetoothSetupPin) view.findViewById(R.id.x_bts_pin);
        supportView=(XBluetoothSetupSupport) view.findViewById(R.id.x_bts_support);
        connectionSuccessLayout=(LinearLayout)view.findViewById(R.id.ll_connection_successful);
        connectionSuccessLayout.setVisibility(View.GONE);
        supportView.setVisibility(View.VISIBLE);
        pinView.setPinInputEnabled(false);
        pinView.setPinEntryHidden(false);
        AppLog.debug("BluetoothSetup", "Start setup form XBluetooth init");
        view.findViewById(R.id.ll_btn_mycoffee).setOnClickListener(this);
    }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.bt_setup_layout, container, false);
            // Assigned before initViews, which reads deviceManager.isBluetoothEnabled() while
            // logging.
            deviceManager = BrewingSessionState.getInstance();
            AppLog.debug("FragmentLifecycle", "onCreateView ## BluetoothSetupFragment");
            context = getActivity();
            handler = new Handler();
            initViews(view);

            return view;
        }
    @Override
    public void onEvent(MachineEvent key, Object value) {
        AppLog.debug("BluetoothSetup","OnDataChanged  BluetoothSetupFragment"+key+"  "+value);
        switch (key) {
            case CONNECTION_STATUS:
                showBluetoothState();
                break;
            case SETUP_STEP:
                handleSetupStep(key, value);
                break;
            default:
                break;
        }

    }

}
