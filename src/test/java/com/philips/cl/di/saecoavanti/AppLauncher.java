/*
 * Runs the app under Robolectric from its launcher entry and saves a picture of each screen it
 * reaches. start sets the screen qualifiers, starts the Application through Host, puts a
 * CoffeeMachine in range and resolves the launcher activity from the package manager. run sets up
 * each activity, waits in real time, then pumps Host services and the machine clock before taking
 * a screenshot. The loop then follows the activity each screen starts, up to four more, and ticks
 * the terms on AcceptanceActivity as a user would.
 */
package com.philips.cl.di.saecoavanti;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.CheckBox;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import standin.CoffeeMachine;

/**
 * The start command (see README): Android's host here is Robolectric. This does the host's part and no more:
 * it places the stand-in coffee machine in range, creates the Application, starts the launcher activity the manifest names, grants what a user grants at
 * the system prompts, follows each activity the app starts, and writes a PNG of each screen to target/screens/.
 * -Dscreen=tablet uses a tablet-sized screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /**
     * Incremented before each file is named, so the files sort in the order the screens were
     * reached, starting at 01.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        boolean tablet = "tablet".equals(System.getProperty("screen"));
        // Set before any activity is built, so every screen is laid out at this size.
        RuntimeEnvironment.setQualifiers(tablet ? "sw800dp-w800dp-h1280dp-mdpi" : "w360dp-h640dp-xhdpi");
        Application app = Host.start();
        CoffeeMachine.placeInRange(app);

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        // The first activity the launcher query resolves is used. An empty result makes get(0)
        // throw, which stops the run.
        Class<? extends Activity> first = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = run(Robolectric.buildActivity(first, launch));
        // Follows at most four started activities, so at most five screenshots are taken. The loop
        // ends earlier when a screen starts nothing.
        for (int i = 0; i < 4 && activity != null; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                break;
            }
            // The started intent is passed on unchanged, so its extras reach the new activity as
            // they would on a device.
            activity = run(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next));
            if (activity.getClass().getSimpleName().equals("AcceptanceActivity")) {
                // The user accepts the terms as they would on that screen.
                View box = activity.findViewById(R.id.checkbox_tc);
                if (box instanceof CheckBox && !((CheckBox) box).isChecked()) {
                    box.performClick();
                }
                activity.findViewById(R.id.button_ok).performClick();
                // Lets the work posted by the click run, so the next iteration's
                // getNextStartedActivity sees the activity it starts.
                ShadowLooper.idleMainLooper();
            }
        }
    }

    private Activity run(ActivityController<? extends Activity> controller) throws Exception {
        Activity activity = controller.setup().get();
        // The app loads its data on a worker thread at start: give it real time before the clock moves on.
        Thread.sleep(1500);
        // Twenty rounds of 200 ms give the machine 4000 ms of its own time, with Host services
        // pumped before each step.
        for (int i = 0; i < 20; i++) {
            Host.runServices();
            CoffeeMachine.pass(200);
        }
        screenshot(activity);
        return activity;
    }

    private void screenshot(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A decor view that has not been laid out reports 0, so a 720 by 1280 bitmap is drawn
        // instead.
        int w = root.getWidth() > 0 ? root.getWidth() : 720;
        int h = root.getHeight() > 0 ? root.getHeight() : 1280;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The second screen reached, for example, is saved as 02- followed by its activity's
        // simple class name and .png.
        File file = new File(dir, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }
}
