/*
 * A message bar made of two TextSwitchers, one for errors and one for info. initViews builds them
 * and runs only from the attribute constructor. The overridden show methods choose which switcher
 * is visible through switchViews and set the background colour. Each method skips a message equal
 * to the one it stored last. Info and alert messages schedule hideMessageTask on the handler five
 * seconds later, and cancelPendingHide first removes any earlier schedule. Warnings and alarms get
 * no timed hide.
 */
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
import android.widget.TextSwitcher;
import android.widget.ViewSwitcher;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.util.AppLog;

import java.util.List;
import java.util.Locale;

public class XDeviceInfoPhoneMessageBar extends InfoMessageView {

	private TextSwitcher errorSwitcher, infoSwitcher;
	
	
	/**
	 * Created in initViews, so it stays null with the one-argument constructor; cancelPendingHide
	 * checks for that.
	 */
	private android.os.Handler handler;

	/**
	 * This constructor builds neither the switchers nor the handler. initViews runs only from the
	 * attribute constructor.
	 */
	public XDeviceInfoPhoneMessageBar(Context context) {
		super(context);
		this.context = context;
	}

	public XDeviceInfoPhoneMessageBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		displayState = DisplayState.NONE;
		initViews();
	}

	private void initViews() {
		super.registerKeys();
		handler = new Handler();

		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Both switchers are inflated with no parent, so they get explicit LayoutParams and are
		// added with addView at the end.
		errorSwitcher = (TextSwitcher) inflater.inflate(
				R.layout.error_switcher, null);
		errorSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				XTextView textview = (XTextView) inflater.inflate(
						R.layout.ticker, null);
				textview.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				return textview;
			}
		});
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL;
		errorSwitcher.setLayoutParams(params);
		// One params object is shared by both switchers and by the bar itself.
		setLayoutParams(params);

		infoSwitcher = (TextSwitcher) inflater.inflate(R.layout.info_switcher,
				null);
		infoSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
			@Override
			public View makeView() {
				XTextView textview = (XTextView) inflater.inflate(
						R.layout.ticker, null);
				textview.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				// Only the info ticker is selected; a TextView needs selection or focus before its
				// marquee scrolls.
				textview.setSelected(true);
				return textview;
			}
		});

		infoSwitcher.setLayoutParams(params);
		Animation in = AnimationUtils.loadAnimation(context,
				R.anim.fade_in);
		Animation out = AnimationUtils.loadAnimation(context,
				R.anim.fade_out);

		infoSwitcher.setInAnimation(in);
		infoSwitcher.setOutAnimation(out);

		Animation fromRight = AnimationUtils.loadAnimation(context,
				R.anim.slide_from_right);
		Animation outLeftAnimation = AnimationUtils.loadAnimation(context,
				R.anim.slide_out_left);
		errorSwitcher.setInAnimation(fromRight);
		errorSwitcher.setOutAnimation(outLeftAnimation);

		addView(errorSwitcher);
		addView(infoSwitcher);

	}

	private void cancelPendingHide() {
		if (handler == null) {
			return;
		}
		// Removing the pending task gives each new message a full five seconds.
		handler.removeCallbacks(hideMessageTask);
	}

	private Runnable hideMessageTask = new Runnable() {

		@Override
		public void run() {
			AppLog.log("SaecoInfoMessage", "Message " + infoText);
			// The task acts only when infoText is non-empty. It then clears the info text and the
			// field, restores the orange background and hides the bar.
			if (infoText != null && infoText.length() > 0) {
				infoSwitcher.setText("");
				infoText = "";
				setParentBackground(R.color.tvOrange);
				hideView();
				AppLog.log("SaecoInfoMessage", "New Message" + infoText);
			}
		}
	};

	@Override
	protected void showWarnings() {
		List<Integer> warnings = BrewingSessionState.getInstance()
				.getMachineMessages().getWarnings();
		if (warnings != null && warnings.size() > 0) {
			displayState = DisplayState.ERROR_DISPLAYED;
			// List.equals compares element by element in order. An identical list keeps the
			// current display without redrawing, though displayState is still set to
			// ERROR_DISPLAYED.
			if (warnings.equals(activeWarnings)) {
				return;
			}
			// A single warning fades in; more than one slides in.
			if (warnings.size() == 1) {
				setFadeAnimation(context, errorSwitcher);
			} else {
				setSlideAnimation(context, errorSwitcher);
				
			}
			showErrorCodes(warnings);
			switchViews(errorSwitcher, infoSwitcher);
			setParentBackground(R.color.error_notification);
		} else {
			hideView();
		}
	}

	@Override
	protected void showInfo(String info) {
		// The same text is skipped only while info is displayed. After another state, the same
		// info shows again.
		if (displayState == DisplayState.INFO_DISPLAYED
				&& info.equals(pendingText)) {
			return;
		}
		pendingText = info;
		displayState = DisplayState.INFO_DISPLAYED;

		// The text is cleared first, so the switcher animates from empty to the new message.
		infoSwitcher.setText("");
		switchViews(infoSwitcher, errorSwitcher);
		setParentBackground(R.color.tvOrange);
		cancelPendingHide();
		infoSwitcher.setText(info);
		// The hide task runs 5000 ms later.
		handler.postDelayed(hideMessageTask, 5000L);
	}
	
	void setParentBackground(int id){
		setBackgroundColor(getResources().getColor(id));
	}

	@Override
	protected void showAlert(String alert) {
		// lastText is compared regardless of displayState, so an alert equal to the last one is
		// never shown again until lastText changes.
		if (alert.equals(lastText)) {
			return;
		}
		lastText = alert;
		errorSwitcher.setText("");
		displayState = DisplayState.ALERT_DISPLAYED;
		switchViews(errorSwitcher, infoSwitcher);
		setParentBackground(R.color.error_notification);
		setFadeAnimation(context, errorSwitcher);
		cancelPendingHide();
		errorSwitcher.setText(alert);
		handler.postDelayed(hideMessageTask, 5000L);
	}

	@Override
	protected void showAlarm(String alarm) {
		if (alarm.equals(errorText)) {
			return;
		}
		errorText = alarm;
		displayState = DisplayState.ALARM_DISPLAYED;
		switchViews(errorSwitcher, infoSwitcher);
		setParentBackground(R.color.error_notification);
		setFadeAnimation(context, errorSwitcher);
		// Unlike alerts and info, an alarm removes no pending hide and schedules none.
		errorSwitcher.setText(alarm.toUpperCase(Locale.getDefault()));

	}

	private void showErrorCodes(List<Integer> warningCodes) {
		String error = "";
		errorSwitcher.setText("");
		activeWarnings = warningCodes;
		switchViews(errorSwitcher, infoSwitcher);
		setParentBackground(R.color.error_notification);
		StringBuilder stringBuilder = new StringBuilder();
		// With more than one warning, j moves in step with i, and each message is followed by six
		// tabs as a gap. With a single warning, the loop runs once with j = 0.
		for (int i = 0, j = 0; i < activeWarnings.size(); i++) {
			if (activeWarnings.size() > 1) {
				stringBuilder
						.append(warningMessages[activeWarnings.get(j)] + "\t\t\t\t\t\t");
				AppLog.log("Simulator", stringBuilder.toString());
				j++;
			} else {
				stringBuilder.append(warningMessages[activeWarnings.get(j)]);
			}
		}
		error = stringBuilder.toString();
		errorSwitcher.setText(error.toUpperCase(Locale.getDefault()));
	}
}
