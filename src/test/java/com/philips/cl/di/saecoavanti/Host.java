/*
 * Stands in for what Robolectric leaves undone outside the app: granting runtime permissions,
 * binding the BLE service, and really running the services the app starts or stops. start() resets
 * the app's static singletons and the map of running services, and builds one BleService to answer
 * every bind. runServices() then reads the stop and start requests that Robolectric has recorded
 * and replays them, in that order, on real Service instances. A test must call start() before
 * runServices(), and call runServices() again after anything that asks for a service.
 */
package com.philips.cl.di.saecoavanti;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.appstate.HelpManualManager;
import com.philips.cl.di.saecoavanti.dispatch.OccurrenceRegistry;
import com.philips.cl.di.saecoavanti.machine.MachineController;
import com.philips.cl.di.saecoavanti.services.ble.BleConnectionService;
import com.philips.cl.di.saecoavanti.services.ble.BleService;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part that Robolectric leaves to a run: the user's answers at the system permission prompts, and
 * starting the services the app asks for (Robolectric only records startService and bindService).
 */
public final class Host {

    /**
     * Running services keyed by class name. It is shared by both methods, emptied by start(),
     * filled by binds and starts, and emptied by stops.
     */
    private static final Map<String, Service> running = new HashMap<>();

    private Host() {
    }

    /**
     * A new process: the app's singletons start empty (Robolectric keeps static fields from test to test), the user has
     * granted the permissions, and the BLE service is bound when the app asks.
     */
    public static Application start() {
        // Static fields survive between tests in the same JVM, so each singleton is set back to
        // null and rebuilt on first use.
        ReflectionHelpers.setStaticField(BrewingSessionState.class, "instance", null);
        ReflectionHelpers.setStaticField(HelpManualManager.class, "instance", null);
        // The registry instance itself is kept, but its handlers map is emptied so no listener
        // from an earlier test receives events.
        ReflectionHelpers.<Map<?, ?>>getField(OccurrenceRegistry.getInstance(), "handlers").clear();
        ReflectionHelpers.setStaticField(BleConnectionService.class, "bleService", null);
        ReflectionHelpers.setStaticField(BleConnectionService.class, "bleServiceBound", false);
        MachineController.setCommandPending(false);
        // Gives BleService the same fixed header in every run, so no value carries over from an
        // earlier test.
        BleService.setHeader(new byte[] { 0x12, 0x34 });
        Application app = RuntimeEnvironment.getApplication();
        running.clear();
        // Granting these up front means permission checks pass and no system prompt has to be
        // answered.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A single BleService is created here, and its binder is returned for every bindService
        // call to that component.
        BleService ble = Robolectric.buildService(BleService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class), ble.onBind(null));
        running.put(BleService.class.getName(), ble); // bound already: Robolectric also records each bind as a start
        return app;
    }

    /** Stops, then creates (once) and starts, each service the app has asked to stop or start since the last call. */
    public static void runServices() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Stops are replayed before starts, so a stop followed by a start in the same batch
        // creates a new instance. In the other order, the start would reach the old instance and
        // the stop would then destroy it.
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            // A stop for a service that is not running is ignored.
            Service service = running.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.onDestroy();
            }
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            Service service = running.get(name);
            if (service == null) {
                // The service is built from the first intent that starts it and is created only
                // once; later starts reuse it and only call onStartCommand.
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
                running.put(name, service);
            }
            service.onStartCommand(intent, 0, running.size());
        }
    }
}
