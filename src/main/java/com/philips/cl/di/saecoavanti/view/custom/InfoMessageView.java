/*
 * Abstract status banner that listens to brewing-session events and shows one machine message at a
 * time, leaving the drawing to subclasses through showAlarm, showWarnings, showAlert and showInfo.
 * onEvent stores incoming texts in the alarm, alert and info fields and calls updateMessage, which
 * picks one by priority or hides the view. refresh subscribes to the keys gathered by registerKeys
 * and onPause unsubscribes them, so the two calls go in pairs. Hiding resets all texts and
 * warnings and dispatches an "ERROR_NOT_DISPLAYED" occurrence through OccurrenceRegistry.
 */
package com.philips.cl.di.saecoavanti.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.SaecoAvantiApplication;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.machine.brewing.StatusCode;
import com.philips.cl.di.saecoavanti.machine.progress.MachineEvent;
import com.philips.cl.di.saecoavanti.dispatch.EventListener;
import com.philips.cl.di.saecoavanti.dispatch.OccurrenceRegistry;
import com.philips.cl.di.saecoavanti.util.AppLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class InfoMessageView extends LinearLayout implements EventListener {

	private TextSwitcher messageSwitcher;
	/**
	 * An empty string means nothing to show; updateMessage tests each text for null or empty
	 * before using it.
	 */
	protected String alarmText = "", alertText = "", infoText = "", errorText = "", lastText = "", pendingText = "";

	protected enum DisplayState {
		ALARM_DISPLAYED, ALERT_DISPLAYED, ERROR_DISPLAYED, INFO_DISPLAYED, NONE
	}

	protected List<MachineEvent> monitoredKeys;
	protected String[] warningMessages;
	/**
	 * Warning codes last taken from the machine; updateMessage can replace this with the machine's
	 * own list object, which may be null.
	 */
	protected List<Integer> activeWarnings;
	protected Context context;
	protected DisplayState displayState;

	public InfoMessageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		displayState = DisplayState.NONE;
		monitoredKeys = new ArrayList<MachineEvent>();
		registerKeys();
	}

	/**
	 * Sets only the context: registerKeys is not called, so monitoredKeys, warningMessages,
	 * activeWarnings and displayState stay null with this constructor.
	 */
	public InfoMessageView(Context context) {
		super(context);
		this.context = context;
	}

	protected abstract void showWarnings();

	protected abstract void showAlert(String alert);

	protected abstract void showInfo(String info);

	protected abstract void showAlarm(String alarm);

	/**
	 * The parent is a RelativeLayout on tablets and a LinearLayout otherwise, so the cast follows
	 * the isTablet flag.
	 */
	private void showContainer() {
		setVisibility(VISIBLE);
		if (SaecoAvantiApplication.getInstance().isTablet())
			((RelativeLayout) getParent()).setVisibility(VISIBLE);
		else
			((LinearLayout) getParent()).setVisibility(VISIBLE);
	}

	/**
	 * Returns to the starting state so the next event builds from no message; activeWarnings gets
	 * a new list instead of being cleared, so a list previously taken from the machine is not
	 * modified.
	 */
	private void resetState() {
		displayState = DisplayState.NONE;
		errorText = "";
		lastText = "";
		pendingText = "";
		clearTexts();
		activeWarnings = new ArrayList<Integer>();
	}

	private void clearTexts() {
		infoText = "";
		alarmText = "";
		alertText = "";
	}

	/**
	 * Overrides must still fill monitoredKeys, because subscribe and unsubscribe both pass exactly
	 * this list.
	 */
	protected void registerKeys() {
		activeWarnings = new ArrayList<Integer>();
		warningMessages = getResources().getStringArray(R.array.maching_warning_list);
		monitoredKeys.add(MachineEvent.DEVICE_STATUS);
		monitoredKeys.add(MachineEvent.CONNECTION_STATUS);
		monitoredKeys.add(MachineEvent.BREW_FINISHED);
		monitoredKeys.add(MachineEvent.PHASE_CHANGED);
		monitoredKeys.add(MachineEvent.INFO_MESSAGE);
		monitoredKeys.add(MachineEvent.ALERT_MESSAGE);
		monitoredKeys.add(MachineEvent.MACHINE_ALARM_MESSAGE);
	}

	/**
	 * Clears only the info, alarm and alert texts; display state and warnings are left for
	 * hideView to reset.
	 */
	protected void hideSwitcher() {
		if (null != messageSwitcher)
			messageSwitcher.setVisibility(GONE);
		clearTexts();
	}

	protected void hideView() {
		// The visibility guard makes the hide, reset and "ERROR_NOT_DISPLAYED" dispatch happen
		// once per shown period rather than on every call.
		if (getVisibility() == View.VISIBLE) {
			setVisibility(GONE);
			if (SaecoAvantiApplication.getInstance().isTablet())
				((RelativeLayout) getParent()).setVisibility(GONE);
			else
				((LinearLayout) getParent()).setVisibility(GONE);
			resetState();
			OccurrenceRegistry.getInstance().dispatch("ERROR_NOT_DISPLAYED");
		}
	}

	protected void subscribe() {
		BrewingSessionState.getInstance().subscribeAll(monitoredKeys, this);
	}

	/**
	 * Messages are rebuilt only while the machine is connected. The subscription happens in either case,
	 * so onPause must be paired with each refresh.
	 */
	public void refresh() {
		if (BrewingSessionState.getInstance().isDeviceConnected()) {
			// Starting from empty texts means the banner is rebuilt only from the machine's
			// current warnings until new events arrive; with no warnings, updateMessage hides the
			// view.
			clearTexts();
			activeWarnings = new ArrayList<Integer>();
			updateMessage();
		}
		subscribe();
	}

	public void onPause() {
		unsubscribe();
	}

	protected void unsubscribe() {
		BrewingSessionState.getInstance().unsubscribeAll(monitoredKeys, this);
	}

	protected void setSlideAnimation(Context _mContext, TextSwitcher mTextSwicter) {
		Animation in = AnimationUtils.loadAnimation(_mContext, R.anim.slide_from_right);
		Animation out = AnimationUtils.loadAnimation(_mContext, R.anim.slide_out_left);
		mTextSwicter.setInAnimation(in);
		mTextSwicter.setOutAnimation(out);
	}

	protected void switchViews(View shownView, View hiddenView) {
		showContainer();
		shownView.setVisibility(View.VISIBLE);
		hiddenView.setVisibility(View.GONE);
	}

	protected void switchText(TextSwitcher outgoingText, TextSwitcher incomingText) {
		showContainer();
		outgoingText.setVisibility(View.GONE);
		incomingText.setText("");
		incomingText.setVisibility(View.VISIBLE);
	}

	@Override
	public void onEvent(MachineEvent key, Object value) {
		AppLog.info("SaecoInfoMessage", "onDatachange key " + key + "=> Value  " + value);
		// Connection and device-status changes either hide everything or redraw from the texts
		// already stored.
		switch (key) {
		case DEVICE_STATUS:
		case CONNECTION_STATUS:
			BrewingSessionState machine = BrewingSessionState.getInstance();
			machine.getActiveProcess();
			 if (shouldHideMessage(machine)) {
				hideSwitcher();
				hideView();
			} else {
				updateMessage();
			}
			break;
		case BREW_FINISHED:
			// A finished brew always drops the alert, even when no info text comes with it; in
			// that case nothing is redrawn until the next update.
			alertText = "";
			String brewTxt = value != null ? String.valueOf(value) : null;
			if (brewTxt != null) {
				infoText = brewTxt;
				updateMessage();
			}
			break;

		case PHASE_CHANGED:
			// The phase is read from the active process, not from the event value.
			StatusCode phaseValue = BrewingSessionState.getInstance().getActiveProcess().getStatus();

			int messageId = StatusCode.getMessageResource(phaseValue);
			// -1 means the phase has no message; infoText then keeps its previous value, but
			// updateMessage still runs.
			if (messageId != -1) {
				infoText = getResources().getString(messageId).toUpperCase(Locale.getDefault());
				AppLog.info("SaecoInfoMessage", "@phase " + getResources().getString(messageId).toUpperCase(Locale.getDefault()));
			}
			updateMessage();
			break;
		case INFO_MESSAGE:
			String infoTxt = value != null ? String.valueOf(value) : null;
			if (infoTxt != null) {
				infoText = infoTxt;
				updateMessage();
			}
			break;
		case ALERT_MESSAGE:
			String alertTxt = value != null ? String.valueOf(value) : null;
			// An unchanged alert text is ignored so the banner is not redrawn; the info case has
			// no such check.
			if (alertTxt != null && !alertText.equals(String.valueOf(value))) {
				alertText = alertTxt;
				updateMessage();
			}
			break;
		case MACHINE_ALARM_MESSAGE:
			String alarmTxt = value != null ? String.valueOf(value) : null;
			if (alarmTxt != null && !alarmText.equals(String.valueOf(value))) {
				alarmText = String.valueOf(value);
				updateMessage();
			}
			break;

		default:
			break;
		}
	}

	// True when the message area should be hidden.
	private boolean shouldHideMessage(BrewingSessionState machine) {
		// Hidden when disconnected, or when the machine is in standby while an info text is
		// stored.
		return !machine.isDeviceConnected() || hasInfoMessage(machine);
	}

	private boolean hasInfoMessage(BrewingSessionState machine) {
		// All three are needed: a machine state, the machine in standby (the device-status flag), and non-empty info text.
		return machine.getMachineState() != null && machine.getMachineState().isInStandBy() && (infoText != null && !infoText.isEmpty());
	}

	protected void setFadeAnimation(Context _mContext, TextSwitcher mTextSwicter) {
		Animation in = AnimationUtils.loadAnimation(_mContext, R.anim.fade_in);
		Animation out = AnimationUtils.loadAnimation(_mContext, R.anim.fade_out);
		mTextSwicter.setInAnimation(in);
		mTextSwicter.setOutAnimation(out);
	}

	/**
	 * Picks one message by priority: alarm, then machine warnings, then alert, then info, and
	 * hides the view when none applies. Example: with alert "X" stored and a warning list [3], the
	 * warnings are shown and the alert appears only after the list is empty.
	 */
	private void updateMessage() {
		AppLog.debug("SaecoInfoMessage", "showMessageBasedOnCurrentState mAlarm = " + alarmText + " ##mAlert = " + alertText + " ##mInfo= " + infoText);
		// Warnings are read fresh from the session on each call, not from activeWarnings.
		List<Integer> machineMessageList = BrewingSessionState.getInstance().getMachineMessages().getWarnings();

		// When warnings are shown, activeWarnings is left as it was. The other branches take the
		// machine's current code list itself (possibly null), so it is replaced, never cleared.
		if (alarmText != null && !alarmText.isEmpty()){
			showAlarm(alarmText);
			activeWarnings = machineMessageList;
		}else if (machineMessageList != null && !machineMessageList.isEmpty()){
			showWarnings();
		}else if (alertText != null && !alertText.isEmpty()){
			activeWarnings =machineMessageList;
			showAlert(alertText);
		}else if (infoText != null && !infoText.isEmpty()){
			activeWarnings = machineMessageList;
			showInfo(infoText);
		} else {
			// hideView also resets every text and the warnings, but only if the view is currently
			// visible.
			hideView();
		}
	}
}
