package com.philips.cl.di.saecoavanti.services.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.philips.cl.di.saecoavanti.machine.TaskSwitcher;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.appstate.SetupStepState;
import com.philips.cl.di.saecoavanti.util.AppLog;
import com.philips.cl.di.saecoavanti.util.CoffeeUtility;
import com.philips.cl.di.saecoavanti.util.ResponseHandler;

import java.util.ArrayList;

/**
 * Keeps the BleService bound and connected while Bluetooth is enabled.
 * 
 */
public class BleConnectionService extends Service {

	/**
	 * Static, so the bound service and bound flag outlive one instance of this class.
	 * unbindBleService and onServiceDisconnected are what reset them.
	 */
	private static BleService bleService;
	private static boolean bleServiceBound = false;
	private Context context;
    private ResponseHandler bleEventHandler = new ResponseHandler();
	private BluetoothAdapter bluetoothAdapter;
	private TaskSwitcher bleServiceController;
	
	/**
     * This method initializes service.
     */
    @Override
	public void onCreate() {
    	super.onCreate();
    	AppLog.info("BleConnectionService", "onCreate on BleConnectionService");
    	context = getApplicationContext();
    	bleServiceController = new TaskSwitcher(context);
    	
    	// Check if bluetooth is enabled
    	checkBluetoothEnabled();
    	
    	// Needed to switch off/on BLE
    	IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothStateReceiver, filter);
    }  
    
    
    /**
     * Started only, never bound, so binding to this service always yields null.
     */
    @Override
	public IBinder onBind(Intent i) {
		return null;
	}  
    
    /**
     * Android Service Life Cycle Method.
     */
    @Override
	public void onDestroy() {
    	AppLog.info("BleConnectionService", "onDestroy on BleConnectionService");
    	// Drop the BLE link and binding before the receiver goes and before the service dies.
    	unbindBleService();
    	if(bluetoothStateReceiver != null)
    		unregisterReceiver(bluetoothStateReceiver);
    	
    	super.onDestroy();
    }
    /**
     * Called when operating system has determined that it is a good time for a process to trim unneeded memory from its process. 
     */
    @Override
	public void onTrimMemory(int level) {
    	AppLog.info("Bluetooth", "onTrimMemory called for BleConnectionService"+level);
		// Frees memory by clearing the stored machine messages.
		BrewingSessionState.getInstance().getMachineMessages().setWarnings(new ArrayList<>(), false);
    }
	
    
    /**
	 * Binds support service.
	 */
	private void bindBleService(){
		AppLog.info("BleConnectionService", "Bind BleService");
		Intent gattServiceIntent = new Intent(this, BleService.class);
		bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);
	}
	
	private void checkBluetoothEnabled() {
		// Initializes Bluetooth adapter.
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();
		
		// Ensures Bluetooth is available on the device and it is enabled. If not, displays a dialog requesting
		// user permission to enable Bluetooth.
		if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
			AppLog.info("BleConnectionService", "Bluetooth not enabled - Requesting to enable bluetooth");
			BrewingSessionState.getInstance().setBluetoothEnabled(false);
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// Required to start an activity from a Service context, which has no task of its own.
			enableBtIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(enableBtIntent);
		} else{
			AppLog.info("BleConnectionService", "Bluetooth enabled - Start connecting");
			// Bluetooth is enabled
			BrewingSessionState.getInstance().setBluetoothEnabled(true);
			startConnecting();
		}
	}
	
	private void startConnecting() {
		// Without an adapter nothing is bound, as unbindBleService would not release it.
		if (!bleServiceBound && bluetoothAdapter != null)
			bindBleService();
		if(bluetoothAdapter == null) {
			return;	// Just a check, normally we won't be here
		}
		boolean btEnabled = bluetoothAdapter.isEnabled();
		BrewingSessionState.getInstance().setBluetoothEnabled(btEnabled);
		AppLog.debug("BleConnectionService", "startConnecting -> btEnabled= " + btEnabled + "    BleServiceBound= " +
				bleServiceBound + "   mBLEService= " + bleService);

		if (!bleServiceBound || bleService == null) {
			AppLog.debug("BleConnectionService", "startConnecting not executed due no BleService bound");
			return;
		}	
		bleEventHandler.setListener(bleServiceController);
		bleService.setResponseHandler(bleEventHandler);
		boolean setupDone = CoffeeUtility.isSetupDone(context);
		String knownPreferedDevice = BrewingSessionState.getInstance().getSetupState().getKnownDeviceName();
		AppLog.info("Bluetooth", "setup completed=" + setupDone+ "and knownPreferedDevice device "+ knownPreferedDevice);
		// Only when setup isn't done and no known device name is stored does it skip scanning and move
		// setup to SetupStepDiscoveryFinished. Either one alone is enough to start a scan.
		if (!setupDone && knownPreferedDevice == null) {
			AppLog.info("BleConnectionService", "No Saeco device known - startConnecting");
			BrewingSessionState.getInstance().getSetupState().setSetupStep(SetupStepState.SetupStep.SetupStepDiscoveryFinished);
		} else {
			AppLog.info("BleConnectionService", "Saeco device already setup - startScanning");
			bleService.startScan();
		}
	}

	private void unbindBleService() {
		// With no adapter it returns before any state is reset, so the static fields stay as they
		// were.
		if(bluetoothAdapter == null) {
			return;	// Just a check, normally we won't be here
		}
		AppLog.info("Bluetooth", "unbindBleService -> btEnabled= " + bluetoothAdapter.isEnabled() + "    BleServiceBound= " +
				bleServiceBound + "   mBLEService= " + bleService);
		
		// Disconnect the device while the service is still bound.
		if (bleServiceBound && bleService != null) {
			bleService.disconnectDevice();
			AppLog.info("Bluetooth", " disconnectFromCA ");
		}
		BrewingSessionState.getInstance().setDeviceConnected(false);
		
		// Recipe state is cleared only when a binding is actually released.
		if (bleServiceBound && serviceConnection != null) {
			unbindService(serviceConnection);
			BrewingSessionState.getInstance().setCurrentRecipe(null);
			BrewingSessionState.getInstance().onRecipeChanged(null);
			BrewingSessionState.getInstance().setPendingRecipe(null);	
		}
		
		bleServiceBound = false;
		bleService = null;
        // Passes null so the controller stops using the old service, and stops its timer as
        // onServiceDisconnected does, since an explicit unbind never calls it.
        if( bleServiceController != null ) {
        	bleServiceController.setBleService( bleService );
        	bleServiceController.setTimerEnabled( false );
        }
	}
	
    /** BLE connectivity. Manages the BLE service lifecycle. */
	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(final ComponentName componentName, final IBinder service){
			AppLog.info("BleConnectionService", "onServiceConnected: BleService connected");
			final BleService.LocalBinder bleServiceBinder = (BleService.LocalBinder)service;
			// Keeps an instance already held in the static field and ignores the new binder.
			if (bleService == null ) {
				bleService = bleServiceBinder.getService();
			}
			bleServiceBound = true;

			bleServiceController.setBleService( bleService );
			// The controller's timer runs only while the service is bound.
			bleServiceController.setTimerEnabled( true );
			startConnecting();
		}

		@Override
		public void onServiceDisconnected(final ComponentName componentName){
			AppLog.info("BleConnectionService", "onServiceDisconnected: BleService disconnected");
			bleService = null;
			bleServiceBound = false;
			bleServiceController.setBleService( bleService );
			bleServiceController.setTimerEnabled( false );
		}
	};

	/**
	 * Broadcast receiver to handle enabling/disabling the Bluetooth State.
	 */
	private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// if the user disables the Bluetooth, we need to disable to the Application as well.
			boolean isCurrentlyEnabled = bluetoothAdapter.isEnabled();
			AppLog.info("BleConnectionService", "Bluetooth connection state changed from " + 
					BrewingSessionState.getInstance().isBluetoothEnabled() + " to " + isCurrentlyEnabled);
			// Acts only on a real change. The broadcast also fires for the turning-on and
			// turning-off states, where isEnabled has not yet flipped, so repeated events don't
			// rebind or unbind.
			if( BrewingSessionState.getInstance().isBluetoothEnabled() != isCurrentlyEnabled ) {
				BrewingSessionState.getInstance().setBluetoothEnabled( isCurrentlyEnabled );
				if( isCurrentlyEnabled ) {
					startConnecting();
				} else {
					unbindBleService();
				}
			}
		}
	};
}
