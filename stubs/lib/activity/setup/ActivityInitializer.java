/*
 * Stand-in for an outside app-update library (it offers a newer app version from the store).
 * That library is not available to this build, so attaching does nothing.
 */
package lib.activity.setup;

import android.app.Activity;

public final class ActivityInitializer {

    private ActivityInitializer() {
    }

    public static void attach(Activity activity) {
    }
}
