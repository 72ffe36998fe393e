package com.philips.cl.di.saecoavanti.view.custom;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.util.AppLog;

import java.util.List;
import java.util.Locale;

/**
 * This class is a custom view to display various device information and errors.
 */
public class XDeviceInfoTabletMessageBar extends InfoMessageView {

    private TextSwitcher errorSwitcher;

    private TextSwitcher infoSwitcher;

    private Handler infoHandler;

    private Handler warningHandler;

    private int warningIndex = 0;

    private int warningDelay = 2000;

    /**
     * Only this constructor skips initViews, so a view built from code alone has no switchers or
     * handlers, and every show method would fail on them.
     */
    public XDeviceInfoTabletMessageBar(Context context) {
        super(context);
        this.context = context;
    }

    public XDeviceInfoTabletMessageBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        displayState = DisplayState.NONE;
        initViews();
    }

    /**
     * A helper method to reset members
     */
    private void initViews() {
        // Creates both handlers on the constructing thread's looper, so every delayed runnable
        // below runs on that thread.
        super.registerKeys();
        infoHandler = new Handler();
        warningHandler = new Handler();
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        errorSwitcher = (TextSwitcher) inflater.inflate(R.layout.error_switcher, null);
        errorSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = (XTextView) inflater.inflate(R.layout.ticker, null);
                textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                return textView;
            }
        });
        // A single params object is shared by both switchers and by this view itself, and all of
        // them fill the parent and are centred vertically.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        errorSwitcher.setLayoutParams(layoutParams);
        setLayoutParams(layoutParams);
        infoSwitcher = (TextSwitcher) inflater.inflate(R.layout.info_switcher, null);
        infoSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                TextView textView = (XTextView) inflater.inflate(R.layout.ticker, null);
                textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                return textView;
            }
        });

        infoSwitcher.setLayoutParams(layoutParams);

        Animation in = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        Animation out = AnimationUtils.loadAnimation(context, R.anim.fade_out);
        infoSwitcher.setInAnimation(in);
        infoSwitcher.setOutAnimation(out);

        // The error switcher slides by default. showWarnings switches it to fade when only one
        // warning is active.
        Animation slideIn = AnimationUtils.loadAnimation(context, R.anim.slide_from_right);
        Animation slideOut = AnimationUtils.loadAnimation(context, R.anim.slide_out_left);
        errorSwitcher.setInAnimation(slideIn);
        errorSwitcher.setOutAnimation(slideOut);
        // The error switcher is added first, so it sits beneath the info switcher in child order.
        addView(errorSwitcher);
        addView(infoSwitcher);
    }

    /**
     * This method is to show Error intimation view in info message view.
     */
    private void showNextWarning() {
        // Re-reads the warning list on every tick, so warnings added or cleared while rotating
        // take effect on the next step.
        activeWarnings = BrewingSessionState.getInstance().getMachineMessages()
                .getWarnings();
        // Drops any pending tick first, so at most one warning rotation is ever queued.
        warningHandler.removeCallbacks(warningRunnable);
        /**
         * If the activeWarnings is not null then showing the warnings in info message view.
         */
        if (activeWarnings != null && activeWarnings.size() > 0) {
            // Wraps the index when the list has shrunk. For example, with 3 warnings an index of 3
            // becomes 0, and with 2 warnings an index of 5 becomes 1.
            warningIndex = warningIndex % activeWarnings.size();/*
                                                                 * If warningIndex having
								 * more value than
								 * activeWarnings.size()
								 * truncating it based on
								 * its size
								 */
            int code = activeWarnings.get(warningIndex);        // Getting the Error code by warningIndex in active notification
            // The warning code is used directly as an array index, so it must lie within
            // warningMessages.
            String warningText = warningMessages[code];
            errorSwitcher.setText(warningText.toUpperCase(Locale.getDefault()));
            switchViews(errorSwitcher, infoSwitcher);
            setParentBackground(R.color.error_notification);    // Updating background to error
            AppLog.debug("SaecoInfoMessage", "Changing text to " + warningText);
            // With a single warning no tick is queued, so that warning stays on screen with no
            // timer.
            if (activeWarnings.size() > 1) {    // If active notifications size is more then 1 then schedule warningRunnable after warningDelay
                warningHandler.postDelayed(warningRunnable, warningDelay);
            }
            warningIndex++;
        } else {
            // With no warnings, the view is blanked and hidden.
            errorSwitcher.setText("");
            hideView();
            AppLog.debug("SaecoInfoMessage", " warningList is null");
        }
    }

    /**
     * Removing callback of warningRunnable & infoRunnable
     */
    private void cancelTimers() {
        // Cancels both timers, so a newly shown message cannot be overwritten by a stale info or
        // warning tick.
        warningHandler.removeCallbacks(warningRunnable);
        infoHandler.removeCallbacks(infoRunnable);
    }

    @Override
    protected void showInfo(String info) {
        /***
         * If the type of notification is INFO_DISPLAYED & pending text key is same as info content key ,
         * returning without updating pendingText
         */
        if (displayState == DisplayState.INFO_DISPLAYED
                && info.equals(pendingText))
            return;
        // A repeat of the same info while it is displayed returns above, so it does not restart
        // the 5 second timer.
        pendingText = info;
        displayState = DisplayState.INFO_DISPLAYED;
        infoSwitcher.setText("");
        switchViews(infoSwitcher, errorSwitcher);
        setParentBackground(R.color.tvOrange);

        // Cancels any warning rotation and earlier info timer before queuing the new one.
        cancelTimers();
        infoSwitcher.setText(info);
        /**
         * Firing infoRunnable after 5 sec to decide what to display in the message bar.
         */
        infoHandler.postDelayed(infoRunnable, 5 * 1000);
    }

    /**
     * This is a Runnable object.
     * Delay: 5 seconds
     */
    private Runnable infoRunnable = new Runnable() {
        @Override
        public void run() {
            AppLog.debug("SaecoInfoMessage", "Message " + infoText);
            /**
             * In case of info key is not empty or null , then setting empty string and updating
             * infoText & setting Orange background to parent, displaying blank content in info message view
             */
            if (infoText != null && infoText.length() > 0) {
                infoSwitcher.setText("");
                infoText = "";
                setParentBackground(R.color.tvOrange);
                AppLog.debug("SaecoInfoMessage", "New Message" + infoText);
            }
            showNextWarning();
        }
    };

    /**
     * This is a Runnable object.
     * Delay: 2 seconds
     */
    private Runnable warningRunnable = new Runnable() {
        @Override
        public void run() {
            AppLog.debug("SaecoInfoMessage", "Warning List " + activeWarnings);
            showNextWarning();
        }
    };

    @Override
    public void showWarnings() {
        // This local list shadows the field until it is stored below.
        final List<Integer> activeWarnings = BrewingSessionState.getInstance()
                .getMachineMessages().getWarnings();
        if (activeWarnings == null || activeWarnings.size() <= 0) {     // If there is no active notification then hide infoMessage view
            hideView();
            return;
        }
        // The state is set before the equality check, so an unchanged list still marks errors as
        // displayed.
        displayState = DisplayState.ERROR_DISPLAYED;

        // List equality compares elements in order, so the same warnings in the same order leave
        // the running rotation untouched.
        if (activeWarnings.equals(this.activeWarnings)) {   // If active notification and warning are same return from there with out processing entire flow
            return;
        }
        if (activeWarnings.size() == 1) {
            setFadeAnimation(context, errorSwitcher);       //Setting fade in, Fade out animation to error switcher
        } else {
            setSlideAnimation(context, errorSwitcher);      //Setting slide in, Slide out animation to error switcher
        }
        // The first warning is shown immediately, and the index then moves to 1, so the first tick
        // shows the second warning.
        warningIndex = 0;
        errorSwitcher.setText("");
        this.activeWarnings = activeWarnings;
        switchViews(errorSwitcher, infoSwitcher);
        setParentBackground(R.color.error_notification);    // Updating Red background to Machine notification area

        int warningCode = activeWarnings.get(warningIndex);
        String warningText = warningMessages[warningCode];
        errorSwitcher.setText(warningText.toUpperCase(Locale.getDefault()));
        warningIndex++;
        cancelTimers();
        if (activeWarnings.size() > 1) {        // if notification list size is having more than one notification the schedule warningRunnable
            warningHandler.postDelayed(warningRunnable, warningDelay);
        }

    }

    /**
     * Precondition: the view must be attached and its parent must be a RelativeLayout, otherwise
     * the cast fails.
     */
    void setParentBackground(int color) {
        ((RelativeLayout) getParent()).setBackgroundColor(getResources().getColor(color));      // Sets background color.
    }

    /**
     * @param alarm is text displayed to user
     */
    @Override
    protected void showAlarm(String alarm) {
        /***
         * If the alarm content is not same as the current one, then updating
         * ErrorText and DisplayState and displaying in info message view with red background
         */
        if (alarm.equals(errorText))
            return;
        // No timer is queued for an alarm, so it stays until another show call replaces it.
        errorText = alarm;
        displayState = DisplayState.ALARM_DISPLAYED;
        switchViews(errorSwitcher, infoSwitcher);
        setParentBackground(R.color.error_notification);
        setFadeAnimation(context, errorSwitcher);

        cancelTimers();
        errorSwitcher.setText(alarm.toUpperCase(Locale.getDefault()));
    }

    @Override
    protected void showAlert(String alert) {
        /***
         * If the alert content is not same as the current one, then updating
         * lastText and DisplayState to ALERT_DISPLAYED and displaying in info message view
         */
        if (alert.equals(lastText))
            return;
        lastText = alert;

        errorSwitcher.setText("");
        displayState = DisplayState.ALERT_DISPLAYED;
        switchViews(errorSwitcher, infoSwitcher);
        setParentBackground(R.color.error_notification);
        setFadeAnimation(context, errorSwitcher);
        cancelTimers();
        errorSwitcher.setText(alert);
        // Unlike an alarm, an alert reverts after 5 s through infoRunnable, in the same way as
        // info.
        infoHandler.postDelayed(infoRunnable, 5 * 1000);
    }
}
