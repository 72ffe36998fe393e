/*
 * Application subclass that holds process-wide state: a static instance, a StatusFlags object, the
 * OccurrenceRegistry used to dispatch named events, and the foreground and tablet flags. onCreate
 * must run first. It sets the instance, configures AppLog, creates the flags and the registry, and
 * registers this object both for activity lifecycle callbacks and with ListenerHub. Afterwards,
 * activity callbacks set a screen orientation and clear notifications, a hidden UI raises a
 * background event, and a locale change restarts ClassicCoffeeService.
 */
package com.philips.cl.di.saecoavanti;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;

import com.philips.cl.di.saecoavanti.dispatch.OccurrenceRegistry;
import com.philips.cl.di.saecoavanti.state.StatusFlags;
import com.philips.cl.di.saecoavanti.util.AppLog;
import com.philips.cl.di.saecoavanti.util.CoffeeUtility;
import com.philips.cl.di.saecoavanti.util.FinishListener;
import com.philips.cl.di.saecoavanti.util.ListenerHub;
import com.philips.cl.di.saecoavanti.util.SupportInfoLoader;
import com.philips.cl.di.saecoavanti.utils.services.ClassicCoffeeService;

import java.util.Locale;

public class SaecoAvantiApplication extends Application implements Application.ActivityLifecycleCallbacks,FinishListener {
	/** Singleton instance of this class */
	private static SaecoAvantiApplication instance;
	
	private StatusFlags statusFlags;
	
	private OccurrenceRegistry eventManager;

	/**
	 * Changed only through setInForeground; none of the lifecycle callbacks here update it.
	 */
	private boolean inForeground;
	
	/**
	 * Cached from R.bool.isTablet by applyOrientation, so it stays false until the first activity
	 * is created.
	 */
	private boolean tablet;
	
	public SaecoAvantiApplication() {
		// Creates a Handler on the constructing thread; the instance is not kept.
		new Handler();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else so getInstance returns this object to code reached from the
		// later steps.
		setInstance(this);
		
		// Logging is configured before the first AppLog call below.
		initLogging();

		statusFlags = new StatusFlags();
		eventManager = OccurrenceRegistry.getInstance();
		AppLog.info("SaecoApplication", "SaecoAvantiApplication oncreate");
		this.registerActivityLifecycleCallbacks(this);
		prepareContext(this.getApplicationContext());
		
		
		// Registering here makes onFinished run when ListenerHub reports completion; onTerminate
		// removes the listener again.
		ListenerHub.getInstance().addListener(this);
		
		// Missing Bluetooth LE support is only logged; startup continues.
		if (!this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
		    AppLog.error("SaecoApplication","Android device does not support BLE - App won't work");
		}
	}
	
	
	private static synchronized void setInstance(SaecoAvantiApplication instance) {
		SaecoAvantiApplication.instance = instance;
	}

	/**
	 * method to get the application instance
	 * 
	 * @return {@link SaecoAvantiApplication} application instance
	 */
	public static SaecoAvantiApplication getInstance() {
		// Null until onCreate has called setInstance.
		return instance;
	}

	public void prepareContext(Context context){}
	
    @Override
    public void onTerminate() {
    	AppLog.info("SaecoApplication","onTerminate called");
        super.onTerminate();
    	ListenerHub.getInstance().removeListener(this);
    }

    @Override
    public void onLowMemory() {
    	AppLog.info("SaecoApplication","onLowMemory called");
        super.onLowMemory();

    }

    /**
     * Once the UI is hidden (TRIM_MEMORY_UI_HIDDEN and above) the flags are set active and
     * OCC_APP_BACKGROUND is dispatched.
     */
    @Override
    public void onTrimMemory(int level) {
    	AppLog.info("SaecoApplication","onTrimMemory called "+level);
    	// Trim levels are ordered, so any level at or above TRIM_MEMORY_UI_HIDDEN, such as
    	// TRIM_MEMORY_BACKGROUND, counts as hidden.
    	if (level >= TRIM_MEMORY_UI_HIDDEN) {
    		this.statusFlags.setActive(true);
    		raiseEvent("OCC_APP_BACKGROUND");
    		AppLog.info("SaecoApplication","@@APP is in background");
    	}
        super.onTrimMemory(level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    	AppLog.info("SaecoApplication","onConfigurationChanged called");

    	AppLog.info("SaecoApplication", "onConfigurationChanged new Locale= "	+ newConfig.locale.toString());

        // Locale.getDefault() is compared with the last value saved under the "locale" preference,
        // not with newConfig.locale. A null preference, as on first run, counts as a change.
        // Example: saved en_US and default de_DE saves de_DE and restarts the service; saved and
        // default both de_DE do nothing.
        String savedLocale = CoffeeUtility.getPreferenceString(getApplicationContext(), "locale");
        boolean localechanged = savedLocale == null || !savedLocale.equals(Locale.getDefault().toString());
        if (localechanged) {
    	    AppLog.info("SaecoApplication","onConfigurationChanged Locale= "+ Locale.getDefault().toString());
    	    CoffeeUtility.saveString(getApplicationContext(), "locale", Locale.getDefault().toString());
            restartService();
        }
		
        super.onConfigurationChanged(newConfig);
    }

    private void restartService() {
        // Posting to a new Handler runs ClassicCoffeeService.start on this thread's looper after
        // the current callback returns, not inline.
        new Handler().post(new Runnable() {
            
            @Override
            public void run() {
                ClassicCoffeeService.start(SaecoAvantiApplication.this);
            }
        }); 
    }
	
    
    
	private boolean isDebuggable(){
        // Masks the debuggable bit out of the application flags; any nonzero result means the
        // build is debuggable.
        return 0 != ( getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE );
    }
	
	private void initLogging(){
		if ((isDebuggable())) {
			AppLog.configureForDebug();
        } else {
        	AppLog.configureForRelease();
        }
	}
	

	public StatusFlags getStatusFlags(){
		return this.statusFlags;
	}

	public boolean isInForeground() {
		return inForeground;
	}

	public boolean isTablet() {
		return tablet;
	}
	
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		AppLog.debug("SaecoApplication", "onActivityCreated= "+activity.getLocalClassName());
		applyOrientation(activity);
	}
	
	public void applyOrientation(Activity activity){
		// Reread for every created activity, so the cached flag follows the current resources.
		tablet = getResources().getBoolean(R.bool.isTablet);
		if(tablet){
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		else{
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
			);
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		AppLog.debug("SaecoApplication", "onActivityDestroyed= "+activity.getLocalClassName());
	}

	@Override
	public void onActivityPaused(Activity activity) {
		AppLog.debug("SaecoApplication", "onActivityPaused ="+activity.getLocalClassName());
	}

	@Override
	public void onActivityResumed(Activity activity) {
		AppLog.debug("SaecoApplication", "onActivityResumed ="+activity.getLocalClassName());
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		AppLog.debug("SaecoApplication", "onActivitySaveInstanceState ="+activity.getLocalClassName());
	}

	@Override
	public void onActivityStarted(Activity activity) {
		AppLog.debug("SaecoApplication", "onActivityStarted ="+activity.getLocalClassName());
		// Any activity start clears every notification this app has posted.
		NotificationManager notMgr=(NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		notMgr.cancelAll();
		AppLog.info("SaecoApplication","@@APP is in foreground");
	}

	@Override
	public void onActivityStopped(Activity activity) {
		AppLog.debug("SaecoApplication", "onActivityStopped ="+activity.getLocalClassName());
	}
	
	
	public void raiseEvent(String occurrence){
		AppLog.info("SaecoApplication", "event raised "+occurrence);
		// eventManager is set in onCreate, so events can be raised only after onCreate has run.
		eventManager.dispatch(occurrence);
	}

	public void setInForeground(boolean inForeground) {
		this.inForeground = inForeground;
	}

	@Override
	public void onFinished() {
		// Called through ListenerHub once this object has been registered in onCreate.
		SupportInfoLoader.loadSupportInfo(getApplicationContext());
	}
}
