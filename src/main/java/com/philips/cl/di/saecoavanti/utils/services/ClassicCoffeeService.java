/*
 * start hands one task to a static single-thread executor, which runs the recipe, both help-manual
 * and support-info loaders in a fixed sequence and logs the elapsed milliseconds. Repeated calls
 * queue further full runs behind the first instead of running in parallel.
 */
package com.philips.cl.di.saecoavanti.utils.services;

import android.content.Context;

import com.philips.cl.di.saecoavanti.util.AppLog;
import com.philips.cl.di.saecoavanti.util.HelpManualLoader;
import com.philips.cl.di.saecoavanti.util.RecipeLoader;
import com.philips.cl.di.saecoavanti.util.SupportInfoLoader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the asset data the app starts from (recipes, help manuals, support texts) off the UI
 * thread. Runs are queued one after another, recipes first.
 */
public class ClassicCoffeeService {

    /**
     * The one worker thread is shared by every call and is not shut down anywhere in this class.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private ClassicCoffeeService() {
    }

    public static void start(Context context) {
        // The application context is captured instead of the caller's, so the queued task does not
        // hold on to an activity that may finish before it runs.
        final Context appContext = context.getApplicationContext();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                RecipeLoader.loadRecipes(appContext);
                HelpManualLoader.loadHelpManuals(appContext);
                HelpManualLoader.loadHelpManualsEn(appContext);
                SupportInfoLoader.loadSupportInfo(appContext);
                AppLog.info("SaecoApplication", "Start-up data loaded in " + (System.currentTimeMillis() - startTime) + "ms");
            }
        });
    }
}
