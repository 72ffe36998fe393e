/*
 * A four-slot PIN entry view for Bluetooth setup, built from an inflated layout with a ten-key
 * pad, delete and OK keys, and show-PIN and rescan actions. Each slot TextView holds the bullet
 * string while empty. Every PIN read or write compares slot text against that bullet, so the slot
 * texts are the only PIN state. Digit taps fill slots left to right through setPinCode, delete
 * empties them right to left, and OK sends the joined four digits through CoffeeUtility. Show-PIN
 * and rescan taps go out as named occurrences on OccurrenceRegistry, while other code drives the
 * error, rescan and visibility states through the public setters.
 */
package com.philips.cl.di.saecoavanti.view.custom;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.dispatch.OccurrenceRegistry;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.appstate.SetupStepState;
import com.philips.cl.di.saecoavanti.util.AppLog;
import com.philips.cl.di.saecoavanti.util.CoffeeUtility;

public class XBluetoothSetupPin extends LinearLayout implements View.OnClickListener{

	private Context context;
	private TextView enterPinText;
	private TextView pinFirstChar;
	private TextView pinSecondChar;
	private TextView pinThirdChar;
	private TextView pinFourthChar;
	private LinearLayout pinKeyContainer;
	private TextView invalidPinText;
	private LinearLayout pinLayout;
	private LinearLayout pinDelLayout , pinOkLayout;
	private LinearLayout rescanLayout;
	/**
	 * Text the slots show while empty; it is loaded in initLayout before any slot is read and is
	 * compared by string equality, so a digit key producing this same text would be taken as a
	 * delete.
	 */
	private String bulletSymbol;
	private LinearLayout pinCharContainer;
	private LinearLayout showPinLayout;
	private ImageView incorrectPinImage;
	
	
	public XBluetoothSetupPin(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initLayout(R.layout.bt_setup_pin);
	}
	
	public XBluetoothSetupPin(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initLayout(R.layout.bt_setup_pin);
	}

	public XBluetoothSetupPin(Context context) {
		super(context);
		this.context = context;
		initLayout(R.layout.bt_setup_pin);
	}

	/**
	 * Inflates into this view itself (attach set to true), so the findViewById calls below search
	 * this view's own children; every constructor calls it first because all fields are assigned
	 * here.
	 */
	public final void initLayout(int layoutID) {

		LayoutInflater.from(context).inflate(layoutID, this, true);

		((LinearLayout) findViewById(R.id.ll_pin_one)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.ll_pin_two)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.ll_pin_three)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.ll_pin_four)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.ll_pin_five)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.ll_pin_six)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.ll_pin_seven)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.ll_pin_eight)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.ll_pin_nine)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.ll_pin_zero)).setOnClickListener(this);

		pinFirstChar = (TextView) findViewById(R.id.tv_pin_first_char);
		pinSecondChar = (TextView) findViewById(R.id.tv_pin_second_char);
		pinThirdChar = (TextView) findViewById(R.id.tv_pin_third_char);
		pinFourthChar = (TextView) findViewById(R.id.tv_pin_fourth_char);

		pinDelLayout = (LinearLayout) findViewById(R.id.ll_pin_del);
		pinDelLayout.setOnClickListener(this);
		// Delete and OK start disabled; setPinCode turns delete on with the first digit and OK on
		// with the fourth, and clearPinDigits turns both off again.
		pinDelLayout.setEnabled(false);
		
		pinOkLayout = (LinearLayout) findViewById(R.id.ll_pin_ok);
		pinOkLayout.setOnClickListener(this);
		pinOkLayout.setEnabled(false);
		
		bulletSymbol = context.getString(R.string.bts_bullet_symbol);

		invalidPinText = (TextView) findViewById(R.id.tv_invalid_pin);
		incorrectPinImage = (ImageView) findViewById(R.id.iv_bts_pin_incorrect);
		pinLayout = (LinearLayout) findViewById(R.id.ll_bts_pin_layout);
		
		pinCharContainer =(LinearLayout) findViewById(R.id.ll_pin_char_container);
		pinCharContainer.setOnClickListener(this);
		
		pinKeyContainer = (LinearLayout) findViewById(R.id.rl_pin_key_container);
		
		showPinLayout = (LinearLayout) findViewById(R.id.ll_show_pin);
		showPinLayout.setOnClickListener(this);
		
		rescanLayout = (LinearLayout) findViewById(R.id.ll_rescan);
		rescanLayout.setOnClickListener(this);

		enterPinText = (TextView) findViewById(R.id.tv_enter_pin_code);
		
		// Show-PIN starts disabled and the error starts hidden; setErrorVisible(false) only
		// changes visibility and background and leaves any slot text alone.
		showPinLayout.setEnabled(false);
		setErrorVisible(false);
	}

	public void setShowPinEnabled(boolean enable) {
		showPinLayout.setEnabled(enable);
	}

	/**
	 * Prompt, slot row and its background layout are hidden or shown together, and GONE also frees
	 * their space in the layout.
	 */
	public void setPinEntryHidden(boolean pinEntryHidden) {
		if (pinEntryHidden) {
			enterPinText.setVisibility(View.GONE);
			pinCharContainer.setVisibility(View.GONE);
			pinLayout.setVisibility(View.GONE);
		} else {
			enterPinText.setVisibility(View.VISIBLE);
			pinCharContainer.setVisibility(View.VISIBLE);
			pinLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Showing the error also enables show-PIN and resets all four slots to the bullet via
	 * clearPinDigits, so a failed PIN must be typed again; hiding it restores visibility and a
	 * transparent background and keeps the digits.
	 */
	public void setErrorVisible(boolean errorVisible) {
		if (errorVisible) {
			invalidPinText.setVisibility(View.VISIBLE);
			incorrectPinImage.setVisibility(View.VISIBLE);
			pinLayout.setBackgroundResource(R.color.error_red);
			showPinLayout.setEnabled(true);
			clearPinDigits();
		} else {
			invalidPinText.setVisibility(View.GONE);
			incorrectPinImage.setVisibility(View.GONE);
			pinLayout.setBackgroundResource(android.R.color.transparent);
		}
	}

	public void setKeyContainerVisible(boolean keyContainerVisible) {
		if (keyContainerVisible) {
			pinKeyContainer.setVisibility(View.VISIBLE);
		} else {
			pinKeyContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Called before each digit, so the first key press after a failed attempt removes the error;
	 * the error text's visibility serves as the flag.
	 */
	private void hideInvalidPinIfShown() {
		
		if (invalidPinText.getVisibility() == View.VISIBLE) {
			setErrorVisible(false);
		}
	}

	/**
	 * Returns null while any slot still shows the bullet, otherwise the four slot texts joined in
	 * order, e.g. slots 1, 2, 0, 7 give "1207".
	 */
	public String getPinNumber()
	{
		if(pinFirstChar.getText().toString().equals(bulletSymbol) || pinSecondChar.getText().toString().equals(bulletSymbol) || pinThirdChar.getText().toString().equals(bulletSymbol) || pinFourthChar.getText().toString().equals(bulletSymbol) )
		return null;
		else
		return pinFirstChar.getText().toString() + pinSecondChar.getText().toString() + pinThirdChar.getText().toString() + pinFourthChar.getText().toString();
	}
	
	public void clearPinDigits() {
		pinFirstChar.setText(bulletSymbol);
		pinSecondChar.setText(bulletSymbol);
		pinThirdChar.setText(bulletSymbol);
		pinFourthChar.setText(bulletSymbol);
		pinDelLayout.setEnabled(false);
		pinOkLayout.setEnabled(false);
	}

	/**
	 * Both branches subtract three left margins, and on tablets the screen width is first divided
	 * by three. The compound -= narrows the float result back to int, e.g. a 1080 px width and a
	 * 16.5 px margin give 1080 - 49.5, stored as 1030.
	 */
	private int getNumPadWidth() {
		Resources resources = context.getResources();

		boolean isTablet = resources.getBoolean(R.bool.isTablet);
		int width;

		if (isTablet) {
			width = resources.getDisplayMetrics().widthPixels / 3;
			width -= resources.getDimension(R.dimen.bts_container_margin_left) * 3;
		} else {
			width = resources.getDisplayMetrics().widthPixels;
			width -= resources.getDimension(R.dimen.bts_container_margin_left) * 3;
		}
		return width;
	}

	/**
	 * Disabling also hides the keypad and incorrect-PIN image, but enabling does not bring the
	 * keypad back; setKeyContainerVisible or a tap on the slot row does that.
	 */
	public void setPinInputEnabled(boolean enable) {
		if(enable)
		{
			enterPinText.setEnabled(enable);
			pinCharContainer.setEnabled(enable);
		}
		else
		{
			enterPinText.setEnabled(enable);
			pinCharContainer.setEnabled(enable);
			pinKeyContainer.setVisibility(View.GONE);
			incorrectPinImage.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
			// Each digit key clears a shown error first and then fills the next empty slot; delete
			// reuses setPinCode by passing the bullet itself as the value.
			switch (v.getId()) {
			case R.id.ll_pin_one:
				hideInvalidPinIfShown();
				setPinCode("1");
				break;
			case R.id.ll_pin_two:
				hideInvalidPinIfShown();
				setPinCode("2");
				break;
			case R.id.ll_pin_three:
				hideInvalidPinIfShown();
				setPinCode("3");
				break;
			case R.id.ll_pin_four:
				hideInvalidPinIfShown();
				setPinCode("4");
				break;
			case R.id.ll_pin_five:
				hideInvalidPinIfShown();
				setPinCode("5");
				break;
			case R.id.ll_pin_six:
				hideInvalidPinIfShown();
				setPinCode("6");
				break;
			case R.id.ll_pin_seven:
				hideInvalidPinIfShown();
				setPinCode("7");
				break;
			case R.id.ll_pin_eight:
				hideInvalidPinIfShown();
				setPinCode("8");
				break;
			case R.id.ll_pin_nine:
				hideInvalidPinIfShown();
				setPinCode("9");
				break;
			case R.id.ll_pin_zero:
				hideInvalidPinIfShown();
				setPinCode("0");
				break;
			case R.id.ll_pin_del:
				setPinCode(bulletSymbol);
				break;
			case R.id.ll_pin_ok:
				// OK is enabled only once the fourth slot fills, and the null and length check
				// still guards the send; getPinNumber is called a second time to get the value
				// that is sent.
				String pin = getPinNumber();
				AppLog.log("BluetoothSetup", "OK Pressed and callSetPin");
				if(pin != null && pin.length() == 4) {
					CoffeeUtility.sendCodeOverBle(getPinNumber());
				}
				else
				{
					AppLog.log("BluetoothSetup", "Pin validation failed");
					setErrorVisible(false);
				}
				break;
			// Tapping the slot row toggles the keypad between shown and gone.
			case R.id.ll_pin_char_container:
				if (pinKeyContainer.getVisibility() == View.VISIBLE) {
					pinKeyContainer.setVisibility(View.GONE);
				} else {
					pinKeyContainer.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.ll_show_pin:
				// Asks for the PIN to be sent again through the occurrence bus and empties the
				// slots; show-PIN stays disabled until setErrorVisible(true) or setShowPinEnabled
				// enables it again.
				OccurrenceRegistry.getInstance().dispatch("OCC_SEND_PIN");
				showPinLayout.setEnabled(false);
				clearPinDigits();
				break;
			case R.id.ll_rescan:
				// Restarts setup and marks the shared setup step as discovery finished, then hides
				// the rescan action, the error and the keypad.
				OccurrenceRegistry.getInstance().dispatch("OCC_START_SETUP");
				rescanLayout.setVisibility(View.GONE);
				BrewingSessionState.getInstance().getSetupState().setSetupStep(SetupStepState.SetupStep.SetupStepDiscoveryFinished);
				setErrorVisible(false);
				setKeyContainerVisible(false);
				
			}
	}

	private void setPinCode(String value) {
		
		// The bullet value means delete; any other value is a digit.
		if(!value.equals(bulletSymbol))
		{
			// Fills the first slot that still shows the bullet, e.g. with "12" entered a 3 lands
			// in the third slot; when all four are filled the digit is dropped and only logged.
			if (pinFirstChar.getText().toString().equals(bulletSymbol)) {
				pinFirstChar.setText(value);
				pinDelLayout.setEnabled(true);
			} else if (pinSecondChar.getText().toString().equals(bulletSymbol)) {
				pinSecondChar.setText(value);
			} else if (pinThirdChar.getText().toString().equals(bulletSymbol)) {
				pinThirdChar.setText(value);
			} else if (pinFourthChar.getText().toString().equals(bulletSymbol)) {
				pinFourthChar.setText(value);
				pinOkLayout.setEnabled(true);
			}
			AppLog.log("BluetoothSetup",value);
		}else
		{
			// Deleting: clear the last entered digit
			if (!pinFourthChar.getText().toString().equals(bulletSymbol)) {
				pinFourthChar.setText(bulletSymbol);
				pinOkLayout.setEnabled(false);
			} else if (!pinThirdChar.getText().toString().equals(bulletSymbol)) {
				pinThirdChar.setText(bulletSymbol);
			} else if (!pinSecondChar.getText().toString().equals(bulletSymbol)) {
				pinSecondChar.setText(bulletSymbol);
			} else if (!pinFirstChar.getText().toString().equals(bulletSymbol)) {
				pinFirstChar.setText(bulletSymbol);
				pinDelLayout.setEnabled(false);
			}
		}
	}
	
	/**
	 * Rescan and show-PIN swap places, so when one is visible the other is gone; the rescan view's
	 * enabled flag follows the same argument.
	 */
	public void setRescanMode(boolean rescan) {
		rescanLayout.setEnabled(rescan);
		if (rescan) {
			rescanLayout.setVisibility(View.VISIBLE);
			showPinLayout.setVisibility(View.GONE);
		} else {
			rescanLayout.setVisibility(View.GONE);
			showPinLayout.setVisibility(View.VISIBLE);
		}
	}
}
