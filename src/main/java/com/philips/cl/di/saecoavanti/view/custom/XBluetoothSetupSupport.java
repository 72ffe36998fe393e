/*
 * A collapsible support panel for the setup screens: tapping its header toggles the content open
 * or closed. It registers itself for RIGHTOFFCANVAS_WILLOPEN while inflating and collapses when
 * that occurrence arrives. Other taps are forwarded: the support row posts a trigger event on
 * BrewingSessionState, the site link opens the FAQ address from SupportInfoHolder, and cancel
 * dispatches CANCEL_SETUP through OccurrenceRegistry. The content view's visibility is the only
 * open or closed state, and expandSupport and collapseSupport keep the arrow image and the spacer
 * view matching it.
 */
package com.philips.cl.di.saecoavanti.view.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.dispatch.OccurrenceHandler;
import com.philips.cl.di.saecoavanti.dispatch.OccurrenceRegistry;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.appstate.SupportInfoHolder;
import com.philips.cl.di.saecoavanti.machine.progress.MachineEvent;
import com.philips.cl.di.saecoavanti.util.CoffeeUtility;

public class XBluetoothSetupSupport extends LinearLayout implements View.OnClickListener,OccurrenceHandler {

	private Context context;
	private XTextView supportSite;
	private LinearLayout supportContent;
	private View belowSupportView;
	private ImageButton arrowButton;
	private RelativeLayout needSupportLayout;
	private Button cancelButton;

	public XBluetoothSetupSupport(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initLayout(R.layout.bt_setup_support);
	}

	public XBluetoothSetupSupport(Context context) {
		super(context);
		this.context = context;
		initLayout(R.layout.bt_setup_support);
	}

	public final void initLayout(int layoutID) {
		LayoutInflater.from(context).inflate(layoutID, this, true);

		needSupportLayout = (RelativeLayout) findViewById(R.id.rl_bts_need_support);
		needSupportLayout.setOnClickListener(this);
		supportContent = (LinearLayout) findViewById(R.id.ll_bts_need_support);
		LinearLayout btsSupport = (LinearLayout) findViewById(R.id.ll_bts_support);
		btsSupport.setOnClickListener(this);
		// Both constructors reach this registration, so every instance receives
		// RIGHTOFFCANVAS_WILLOPEN through onOccurrence.
		OccurrenceRegistry.getInstance().register("RIGHTOFFCANVAS_WILLOPEN", this);
		arrowButton = (ImageButton) findViewById(R.id.btn_bts_up_down_arrow);
		belowSupportView = findViewById(R.id.v_below_support);
		supportSite = (XTextView) findViewById(R.id.support_site);
		supportSite.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);

		// Skipped when isInEditMode() reports a design-tool preview; the custom font is applied
		// only to the cancel button.
		if (!isInEditMode()) {
			Typeface tf = Typeface.createFromAsset(context.getAssets(),
					"fonts/GillSansStdLight.otf");
			cancelButton.setTypeface(tf);
		}
	}
	
	public void hideCancelButton() {
		cancelButton.setVisibility(View.GONE);
	}

	protected void triggerSupportEvent() {
		// Posts the string "support" under TRIGGER_EVENT_IN_COFFEE_ACTIVITY to subscribers of the
		// shared session state.
		BrewingSessionState.getInstance().postValue(
				MachineEvent.TRIGGER_EVENT_IN_COFFEE_ACTIVITY, "support");
		
	}

	/**
	 * Open or closed is read from the content's visibility, so an outside call to collapseSupport
	 * keeps later toggles consistent.
	 */
	protected void toggleSupport() {
		if (supportContent.getVisibility() == View.VISIBLE) {
			collapseSupport();
		} else {
			expandSupport();
		}
	}

	public void collapseSupport() {
		arrowButton.setBackgroundResource(R.drawable.bts_down_arrow);
		belowSupportView.setVisibility(View.VISIBLE);
		supportContent.setVisibility(View.GONE);
	}

	private void expandSupport() {
		// INVISIBLE rather than GONE keeps the spacer's space while the content is open; collapse
		// makes the spacer visible again.
		belowSupportView.setVisibility(View.INVISIBLE);
		arrowButton.setBackgroundResource(R.drawable.bts_up_arrow);
		supportContent.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_bts_need_support:
			toggleSupport();
			break;
		case R.id.ll_bts_support:
			triggerSupportEvent();
			break;
		case R.id.support_site:
			CoffeeUtility.openUrl(context, SupportInfoHolder.getInstance().getSupportInfo().getScreenSupportFAQUrl());
			break;
		case R.id.btn_cancel:
			onCancelSetup();
			break;
		}
	}

	@Override
	public void onOccurrence(String message) {
		if ("RIGHTOFFCANVAS_WILLOPEN".equals(message)) {
			collapseSupport();
		}
	}

	protected void onCancelSetup(){
		OccurrenceRegistry.getInstance().dispatch("CANCEL_SETUP");
	}
}
