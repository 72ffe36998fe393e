/*
 * Dialog with an optional title and message and one or two buttons that reports the OK or cancel
 * choice for a stored position to an AmountListener. Message, button mode, listener and position
 * must be set before the dialog is first shown, because onCreate inflates the layout and initViews
 * reads these fields only then. Every button dismisses the dialog after any callback.
 */
package com.philips.cl.di.saecoavanti.view.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.philips.cl.di.saecoavanti.R;

public class MessageDialog extends Dialog implements android.view.View.OnClickListener {
	
	private  XTextView titleView, messageView;

	private Button okButton, cancelButton,infoButton;

	private RelativeLayout titleLayout;
	
	private String  message, title;
	
	private AmountListener listener;
	
	/**
	 * Handed back unchanged to the listener so the caller can tell which item the dialog was
	 * about.
	 */
	private int position;
	
	private ButtonMode buttonMode;
	
	public enum ButtonMode {ONE , TWO};

	public MessageDialog(Context context) {
		super(context);
	}

	private void initViews() {
		
		setCanceledOnTouchOutside(false);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		titleView = (XTextView) findViewById(R.id.tv_title);
		messageView = (XTextView) findViewById(R.id.tv_message);
		titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
		Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),"fonts/GillSansStdLight.otf");
        messageView.setTypeface(typeface);
		
		okButton = ((Button) findViewById(R.id.btn_ok));
		okButton.setOnClickListener(this);
		okButton.setTypeface(typeface);
		cancelButton = ((Button) findViewById(R.id.btn_cancel));
		cancelButton.setOnClickListener(this);
		cancelButton.setTypeface(typeface);
		infoButton = ((Button) findViewById(R.id.btn_info));
		infoButton.setOnClickListener(this);
		// Title, message and buttons are only ever made visible here; for a null field the
		// layout's own visibility stays in effect.
		if(title != null){
			titleLayout.setVisibility(View.VISIBLE);
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}
		if(message != null){
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(message);
		}
		
		// With no mode set, this code makes no button visible.
		if(buttonMode != null){
			if(buttonMode.equals(ButtonMode.ONE)){
				okButton.setVisibility(View.VISIBLE);
			}else if(buttonMode.equals(ButtonMode.TWO)){
				okButton.setVisibility(View.VISIBLE);
				cancelButton.setVisibility(View.VISIBLE);
			} else {
				okButton.setVisibility(View.VISIBLE);
				cancelButton.setVisibility(View.VISIBLE);
				infoButton.setVisibility(View.VISIBLE);
			}
		}
	}

	 
	public void onClick(View v) {
		switch (v.getId()) {
		// OK calls onAmountConfirmed and cancel calls onAmountChanged, both with the same
		// position; the info button only dismisses.
		case R.id.btn_ok:
			if (null != listener) {
				listener.onAmountConfirmed(position);
			}
			dismiss();
			break;
		case R.id.btn_cancel:
			if (null != listener) {
				listener.onAmountChanged(position);
				}
			dismiss();
			break;
			
		case R.id.btn_info:
			dismiss();
		break;
		}
	}

	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, and initViews after it, because
		// initViews looks up views in the inflated layout.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_layout);
		initViews();
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setButtonMode(ButtonMode mode) {
		this.buttonMode = mode;
	}
	
	public void setListener(AmountListener listener) {
		this.listener = listener;
	}

	public void setPosition(int position) {
		this.position = position;
	}
	
}
