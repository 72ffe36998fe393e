/*
 * Shows the splash layout, starts the coffee service, and after 3000 ms opens either
 * AcceptanceActivity or CoffeeMainActivity depending on the stored consent. The delayed
 * navigateRunnable is removed on back press and on destroy, so it cannot open a screen after the
 * splash has closed.
 */
package com.philips.cl.di.saecoavanti.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.SaecoAvantiApplication;
import com.philips.cl.di.saecoavanti.parser.dataobjects.AcceptanceDataHandler;
import com.philips.cl.di.saecoavanti.utils.services.ClassicCoffeeService;

public class SplashActivity extends Activity {

    private Handler handler;

    /**
     * If the terms are accepted and the privacy update has already been shown, this goes straight
     * to the main screen; any other case opens the acceptance screen.
     */
    private Runnable navigateRunnable = new Runnable() {


        @Override
        public void run() {
            boolean isTermsAndConditionsAccepted = false;

            AcceptanceDataHandler dataHandler = new AcceptanceDataHandler(SplashActivity.this.getApplicationContext());
            isTermsAndConditionsAccepted = dataHandler.isTermsAndConditionsAccepted();
            boolean isNeedPrivacyUpdateNotification = false;
            if (isTermsAndConditionsAccepted) {
                // An accepted user who has not yet seen the privacy update has acceptance reset to
                // false, so AcceptanceActivity opens with the terms box unchecked and OK disabled
                // until it is ticked again.
                if (!dataHandler.isPPUpdate2019Shown()) {
                    dataHandler.saveTermsAndConditions(false);
                    isNeedPrivacyUpdateNotification = true;
                }
            } else {
                isNeedPrivacyUpdateNotification = true;
            }

            Intent intent = isNeedPrivacyUpdateNotification ? new Intent(SplashActivity.this, AcceptanceActivity.class) : new Intent(SplashActivity.this, CoffeeMainActivity.class);
            // finish removes the splash so Back does not return to it, and the transition is set
            // to no animation.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            SplashActivity.this.startActivity(intent);
            SplashActivity.this.overridePendingTransition(0, 0);
            SplashActivity.this.finish();
        }
    };

    private void startCoffeeService() {
        ClassicCoffeeService.start(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Used not to schedule open intro page again when user hit back key in this page
        handler.removeCallbacks(navigateRunnable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        SaecoAvantiApplication.getInstance().applyOrientation(this);
        handler = new Handler();
        startCoffeeService();
        // Navigation waits 3000 ms; the same Handler is used later to cancel it.
        handler.postDelayed(navigateRunnable, 3000);
        SaecoAvantiApplication.getInstance().setInForeground(false);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Remove this callback when this activity is dead
        handler.removeCallbacks(navigateRunnable);
    }

}
