/*
 * A RelativeLayout panel for one recipe: its name, a favourite toggle, a brew/cancel switcher and
 * a ring of progress dots around a blinking view. It subscribes to BREW_PROGRESS in initView, and
 * onEvent turns the percentage into visible dots. A brew tap checks the connection and readiness.
 * It then either navigates to wake-up and leaves wakeUpRequested set for a later
 * showPendingDialog, or shows the confirmation dialog at once. The dialog's callbacks start the
 * brew (onAmountConfirmed) or reset to idle (onAmountChanged). setContainerObject must be called
 * before any tap or dialog callback, because container is used without a null check.
 */
package com.philips.cl.di.saecoavanti.view.custom;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.SaecoAvantiApplication;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.dispatch.EventListener;
import com.philips.cl.di.saecoavanti.machine.brewing.MachineStatus;
import com.philips.cl.di.saecoavanti.machine.brewing.StatusCode;
import com.philips.cl.di.saecoavanti.machine.progress.BrewingState;
import com.philips.cl.di.saecoavanti.machine.progress.MachineEvent;
import com.philips.cl.di.saecoavanti.parser.dataobjects.Recipe;
import com.philips.cl.di.saecoavanti.util.AppLog;
import com.philips.cl.di.saecoavanti.util.CoffeeUtility;
import com.philips.cl.di.saecoavanti.views.CoffeeDetailsFragment;

public class XCoffeeRecipeActions extends RelativeLayout implements
		OnClickListener, AmountListener, EventListener {

	/**
	 * Each value is the index of a brewSwitcher child: BREW shows child 0 and CANCEL shows child
	 * 1.
	 */
	public enum ButtonState {
		BREW(0), CANCEL(1);
		private int value;

		private ButtonState(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

	}

	private ViewSwitcher brewSwitcher;
	private ImageView brewButton;
	private ImageView favButton;
	private XTextView coffeeNameText;
	private XTextView favourateText;
	private XTextView brewText;
	private XTextView favNameText;
	private XTextView brewStatusText;
	private RelativeLayout cancelLayout;
	private CoffeeDetailsFragment container;
	private Context context;

	/**
	 * Set by a brew tap and cleared by showPendingDialog. While it is true, setBrewEnable ignores
	 * every call.
	 */
	boolean wakeUpRequested;
	/**
	 * Set true by onAmountConfirmed and false by onAmountChanged. onEvent draws progress only
	 * while it is true.
	 */
	private boolean showProgress;
	/**
	 * With 16 dots, each dot stands for 360 / 16 = 22 degrees in setProgress's integer arithmetic.
	 */
	private int dotCount = 16;
	private FrameLayout progressContainer;
	private View blinkingView;
	private AnimationDrawable blinkAnimation;
	Recipe currentRecipe;
	private XTextView queueText;

	private MessageDialog dialog;

	public XCoffeeRecipeActions(Context context) {
		super(context);
		this.context = context;
		initView(R.layout.cd_brew_actions_layout);
	}

	public XCoffeeRecipeActions(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView(R.layout.cd_brew_actions_layout);
	}

	public final void initView(int resid) {
		BrewingSessionState.getInstance().subscribe(
				MachineEvent.BREW_PROGRESS, this);
		LayoutInflater.from(context).inflate(resid, this, true);
		coffeeNameText = (XTextView) findViewById(R.id.tv_coffee_name);
		brewStatusText = (XTextView) findViewById(R.id.tv_brew_status);
		favourateText = (XTextView) findViewById(R.id.tv_favourate);
		brewText = (XTextView) findViewById(R.id.tv_brew);

		brewSwitcher = (ViewSwitcher) findViewById(R.id.vs_brew);
		brewButton = (ImageView) findViewById(R.id.iv_brew);
		brewButton.setOnClickListener(this);
		favButton = (ImageView) findViewById(R.id.iv_add_to_fav);
		favButton.setOnClickListener(this);

		cancelLayout = (RelativeLayout) findViewById(R.id.rl_cancel);
		cancelLayout.setOnClickListener(this);
		favNameText = (XTextView) findViewById(R.id.tv_coffee_favname);

		progressContainer = (FrameLayout) findViewById(R.id.circular_progress_container);
		int viewSize = (int) getResources().getDimension(
				R.dimen.cd_orange_dot_resolution);
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(viewSize,
				viewSize);
		p.gravity = Gravity.CENTER;

		int containerSize = 0;
		float blinkingViewSize = 0.0f;

		if (SaecoAvantiApplication.getInstance().isTablet()) {
			containerSize = (int) getResources().getDimension(
					R.dimen.cd_brew_height);
			blinkingViewSize = getResources().getDimension(
					R.dimen.cd_blinking_view_resolution);
		} else {
			containerSize = (int) getResources().getDimension(
					R.dimen.cd_brew_dot_container);
			blinkingViewSize = getResources().getDimension(
					R.dimen.cd_blinking_view_resolution);
		}

		// Half the blinking view's size is subtracted, so the ring radius below comes from the
		// reduced size. Both branches read the same blinking dimension; only the container
		// dimension differs between tablet and phone.
		containerSize -= (int) (blinkingViewSize / 2);

		// place the progress dots evenly on a circle, starting at the top
		for (int i = 0; i < dotCount; i++) {
			ImageView iv = (ImageView) layoutInflater.inflate(
					R.layout.cd_orange_dot, null);
			iv.setLayoutParams(p);
			iv.setTag("cpb" + i);
			// Dot 0 sits at -90 degrees. Since screen y grows downward, sin(-90) = -1 puts it at
			// the top. Dot 4 sits at 0 degrees, on the right.
			float rotation = (i * 360.f / dotCount) - 90;
			// The radius uses integer division. For example, containerSize 200 and viewSize 20
			// give 100 - 10 = 90 pixels from the centre.
			float rotationValue = containerSize / 2 - (viewSize / 2);
			float val = (float) Math
					.cos((float) ((rotation * Math.PI) / 180)) * rotationValue;
			iv.setTranslationX(val);
			val = rotationValue * (float) Math
					.sin((float) ((rotation * Math.PI) / 180));
			iv.setTranslationY(val);
			// Adding 90 gives dot 0 no rotation, and each later dot is turned by its angle from
			// the top.
			iv.setRotation(rotation + 90);
			progressContainer.addView(iv);
		}
		// All dots start hidden; only setProgress turns them on.
		hideProgressDots();

		blinkingView = findViewById(R.id.blinkig_view);
		blinkingView.setVisibility(View.INVISIBLE);

		blinkingView.setBackgroundResource(R.drawable.blink);
		// The cast needs R.drawable.blink to produce an AnimationDrawable; any other drawable type
		// throws ClassCastException here.
		blinkAnimation = (AnimationDrawable) blinkingView.getBackground();
	}

	/**
	 * Update Favourite button icon and text based on the clicked state
	 */
	public void updateFavourite(boolean isFavourite, Recipe clickedRecipe) {
		// Brewing is inferred from the status text being visible, not from the machine state.
		boolean isBrewing = brewStatusText.getVisibility() == View.VISIBLE ? true
				: false;
		if (isFavourite) {
			setFavourateText(context
					.getString(R.string.ScreenClassicRecipeDetailButtonUnfavourite));
			setFavourateNameText("\u2661\u00a0"
					+ clickedRecipe.getFavTitle());
		} else {
			setFavourateText(context
					.getString(R.string.ScreenClassicRecipeDetailButtonFavourite));
		}
		setFavImageDrawable(getResources().getDrawable(
				clickedRecipe.getFavIconId()));
		// While brewing, favouriting leaves both names hidden, and unfavouriting hides the coffee
		// name. When idle, exactly one of the coffee name and the favourite name is shown.
		if (isBrewing && !isFavourite) {
			setCoffeeNameVisible(isFavourite);
		} else if (!isBrewing) {
			setCoffeeNameVisible(!isFavourite);
			setFavourateNameVisible(isFavourite);
		}
	}

	/**
	 * Does nothing unless a wake-up or brew request is pending. The flag is cleared before the brew
	 * button is enabled again, which setBrewEnable skips while it is set. This view is the dialog's
	 * listener, so its answers come back through onAmountChanged and onAmountConfirmed.
	 */
	public void showPendingDialog() {
		if (wakeUpRequested) {
			// The fragment's seek bar values are saved before the dialog takes over.
			container.saveSeekBarValues();
			dialog = new MessageDialog(getContext());
			dialog.setPosition(1);
			dialog.setListener(XCoffeeRecipeActions.this);
			dialog.setMessage(CoffeeUtility.buildRecipeConfirmation(context,
					currentRecipe));
			dialog.setButtonMode(MessageDialog.ButtonMode.TWO);
			wakeUpRequested = false;
			// This is called before dialog.show(), because setBrewEnable returns early while the
			// dialog is showing.
			setBrewEnable(true);
			showActiveName();
			dialog.show();
		}
	}

	public String getCoffeeName() {
		return coffeeNameText.getText().toString();
	}

	public XTextView getQueueText() {
		return queueText;
	}

	/**
	 * This hides every child of the container, including the 16 dots added in initView.
	 */
	public void hideProgressDots() {
		for (int i = 0; i < progressContainer.getChildCount(); i++) {
			progressContainer.getChildAt(i).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onAmountChanged(int type) {
		// Only type 1 is handled; any other type is ignored.
		if (type == 1) {
			// For type 1, the view resets to idle: the brew button returns, the active name shows
			// again, the status text hides, progress tracking stops and the blink animation halts.
			container.updateBrewState();
			setBrewButtonStatus(ButtonState.BREW);
			if (currentRecipe.isFav()) {
				favNameText.setVisibility(View.VISIBLE);
			} else {
				coffeeNameText.setVisibility(View.VISIBLE);
			}
			brewStatusText.setVisibility(View.INVISIBLE);
			showProgress = false;
			blinkAnimation.stop();
		}
	}

	@Override
	public void onAmountConfirmed(int type) {
		// For type 1, the fragment brews and its seek bars are locked. The status text and
		// blinking view appear, and old dots are cleared. showProgress is then set, so later
		// BREW_PROGRESS events draw progress.
		if (type == 1) {
			container.brew();
			container.setSeekBarsEnabled(false);
			coffeeNameText.setVisibility(View.INVISIBLE);
			favNameText.setVisibility(View.INVISIBLE);
			brewStatusText.setVisibility(View.VISIBLE);
			blinkingView.setVisibility(View.VISIBLE);
			blinkAnimation.start();
			hideProgressDots();
			showProgress = true;

			BrewingSessionState.getInstance().setPowerState(true);
			// When the switcher moves to CANCEL, no further steps run, because only the BREW
			// branch in setBrewButtonStatus has extra work.
			setBrewButtonStatus(ButtonState.CANCEL);
		}
	}

	@Override
	public void onClick(View view) {
		BrewingSessionState brewingSessionstate = BrewingSessionState
				.getInstance();
		switch (view.getId()) {
		case R.id.iv_add_to_fav:
			container.toggleFavourite();
			break;
		case R.id.iv_brew:
			// Without a machine connection, an info message is posted and nothing else happens.
			if (!brewingSessionstate.isDeviceConnected()) {
				brewingSessionstate.postValue(MachineEvent.INFO_MESSAGE,
						getResources().getString(
								R.string.Device_Not_Connected));
				return;
			}
			// A connected machine that is not ready to brew makes the tap do nothing, with no
			// message.
			if (brewingSessionstate.isReadyToBrew()) {
				// The button is deactivated before wakeUpRequested is set, because afterwards
				// setBrewEnable would ignore the call.
				setBrewEnable(false);
				MachineStatus status = BrewingSessionState.getInstance()
						.getActiveProcess();
				// A machine that is shutting down, or in standby, must be woken
				// first. The flag makes showPendingDialog show the confirmation later. Otherwise
				// it is shown at once.
				if ((status != null && status.isShuttingDown())
						|| BrewingSessionState.getInstance().getMachineState()
								.isInStandBy()) {
					container.navigateTo("occ_btle_device_wakeup");
					wakeUpRequested = true;
				} else {
					// The flag is set only so that showPendingDialog's guard passes; that method
					// clears it again straight away.
					wakeUpRequested = true;
					showPendingDialog();
				}
			}
			break;
		case R.id.rl_cancel:
			// The cancel tap is ignored when an active process exists but is not brewing. With no
			// active process, it goes ahead.
			if (brewingSessionstate.getActiveProcess() != null
					&& brewingSessionstate.getActiveProcess().getStatus() != StatusCode.SGB_STATUS_BREWING) {
				return;
			}
			// This blocks repeated cancel taps until setBrewButtonStatus(BREW) enables the layout
			// again.
			setCancelEnable(false);
			container.navigateTo("OCC_CANCEL_BREWING");
			break;
		}
	}

	public void setBrewButtonStatus(ButtonState buttonState) {
		// The method acts only on a change. A repeated call with the current state does nothing,
		// so the BREW reset steps run only on the switch from CANCEL to BREW.
		if (brewSwitcher.getDisplayedChild() != buttonState.getValue()) {
			brewSwitcher.setDisplayedChild(buttonState.getValue());
			// While the dialog is showing, the switcher still changes, but the name, progress and
			// enable updates are skipped.
			if (null != dialog && dialog.isShowing()) {
				return;
			}
			if (buttonState == ButtonState.BREW) {
				setCancelEnable(true);
				hideProgressDots();
				brewStatusText.setVisibility(View.INVISIBLE);
				if (currentRecipe != null) {
					setBrewEnable(true);
					if (!currentRecipe.isFav()) {
						coffeeNameText.setVisibility(View.VISIBLE);
					} else {
						favNameText.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	public void setBrewEnable(boolean enable) {
		if (null != dialog && dialog.isShowing()) {
			return;
		} else if (wakeUpRequested) {
			return;
		} else {
			// Enabling the button also hides the status text; disabling it leaves the text as it
			// is.
			brewButton.setActivated(enable);
			if (enable) {
				brewStatusText.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void setBrewStatus(String status) {
		brewStatusText.setVisibility(View.VISIBLE);
		brewStatusText.setText(status);
	}

	public void setBrewText(String brewText) {
		this.brewText.setText(brewText);
	}

	public void setCancelEnable(boolean enable) {
		cancelLayout.setEnabled(enable);
	}

	public void setCoffeeName(String coffeeName) {
		this.coffeeNameText.setText(coffeeName);
	}

	/**
	 * Show or hide the Coffee name
	 */
	public void setCoffeeNameVisible(boolean visible) {
		if (visible) {
			coffeeNameText.setVisibility(View.VISIBLE);
		} else {
			coffeeNameText.setVisibility(View.INVISIBLE);
		}
	}

	public void setContainerObject(CoffeeDetailsFragment container) {
		this.container = container;
	}

	public void setCurrentRecipe(Recipe currentRecipe) {
		this.currentRecipe = currentRecipe;
		if (this.currentRecipe != null) {
			if (currentRecipe.isDoubleRecipe()) {
				// A double recipe gets a coloured "2x" prefix through Html.fromHtml. The coffee
				// name is concatenated into the same HTML string, so it is parsed as markup too.
				coffeeNameText
						.setText(Html
								.fromHtml("<Html><font color=\"#f38118\">2x</font></Html>"
										+ this.currentRecipe.getCoffeeName()));
			} else {
				coffeeNameText.setText(this.currentRecipe.getCoffeeName());
			}
		}
	}

	/**
	 * Set the icon on Favourite button
	 */
	public void setFavImageDrawable(Drawable drawable) {
		favButton.setImageDrawable(drawable);
	}

	/**
	 * Setting Favourite name text
	 */
	public void setFavourateNameText(String name) {
		favNameText.setText(name);
	}

	/**
	 * Show or hide the Favourite Name
	 */
	public void setFavourateNameVisible(boolean visible) {
		if (visible) {
			favNameText.setVisibility(View.VISIBLE);
		} else {
			favNameText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Setting Favourite Text
	 */
	public void setFavourateText(String text) {
		favourateText.setText(text);
	}

	public void setProgress(int progressValue) {
		AppLog.log("CoffeeDetails", "setProgress " + progressValue);
		// The first positive percentage stops the blinking and hides the blinking view; the dots
		// take over from there.
		if (blinkingView.getVisibility() == View.VISIBLE && progressValue > 0) {
			blinkAnimation.stop();
			blinkingView.setVisibility(View.INVISIBLE);
		}
		// Worked example: 50% gives 50 * 360 / 100 = 180, then 180 / 22 = 8, so dots 0 to 8 (nine
		// dots) are shown. 100% gives 360 / 22 = 16. The tag cpb16 does not exist, so the null
		// check skips it. 0% still shows dot 0.
		progressValue = progressValue * 360 / 100;
		progressValue = progressValue / (360 / dotCount);
		// Dots are only ever turned on here. Lower values never hide dots; only hideProgressDots
		// does.
		for (int i = 0; i <= progressValue; i++) {
			View view = progressContainer.findViewWithTag("cpb" + i);
			if (view != null) {
				view.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setQueueText(XTextView queueText) {
		this.queueText = queueText;
	}

	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
		// This also pushes the same flag to the session as its power state.
		BrewingSessionState.getInstance().setPowerState(showProgress);
	}

	public void setWakeUpRequested(boolean wakeUpRequested) {
		this.wakeUpRequested = wakeUpRequested;
	}

	public void showActiveName() {
		// Only the name that matches isFav is shown; the other name is left untouched. Nothing
		// happens when no recipe is set.
		if (currentRecipe != null) {
			if (currentRecipe.isFav()) {
				if (favNameText.getVisibility() != View.VISIBLE) {
					favNameText.setVisibility(View.VISIBLE);
				}
			} else {
				if (coffeeNameText.getVisibility() != View.VISIBLE) {
					coffeeNameText.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	public void dismissDialog(boolean wakeUpSuccess) {
		// The dialog is closed only when the wake-up failed; after a successful wake-up it stays
		// open.
		if (null != dialog && dialog.isShowing() && !wakeUpSuccess) {
			dialog.dismiss();
		}
	}

	public void hideActiveName() {
		if (currentRecipe != null) {
			if (currentRecipe.isFav()) {
				if (favNameText.getVisibility() == View.VISIBLE) {
					favNameText.setVisibility(View.INVISIBLE);
				}
			} else {
				if (coffeeNameText.getVisibility() == View.VISIBLE) {
					coffeeNameText.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	@Override
	public void onEvent(MachineEvent me, Object value) {
		switch (me) {
		case BREW_PROGRESS:
			// The value is assumed to be a BrewingState for this event; anything else throws
			// ClassCastException.
			final BrewingState brewingState = (BrewingState) value;
			AppLog.log("", "##SGBBrewingProgress " + brewingState);
			// The progress display updates only for a brew started here (showProgress) while the
			// machine reports brewing. Otherwise the idle name comes back and power
			// state is set to false.
			MachineStatus activeProcess = BrewingSessionState.getInstance().getActiveProcess();
			boolean isBrewing = activeProcess != null && activeProcess.isBrewing();
			if (showProgress && isBrewing) {
				setBrewButtonStatus(ButtonState.CANCEL);
				setBrewStatus(brewingState.getPhase());
				coffeeNameText.setVisibility(View.INVISIBLE);
				favNameText.setVisibility(View.INVISIBLE);
				setProgress(brewingState.getPercentage());
				BrewingSessionState.getInstance().setPowerState(true);
			} else {
				showActiveName();
				// If the machine is brewing but showProgress is false, the buttons are left as
				// they are. Only a finished brew resets the switcher and deactivates the brew
				// button.
				if (!isBrewing) {
					setBrewButtonStatus(ButtonState.BREW);
					setBrewEnable(false);
				}
				BrewingSessionState.getInstance().setPowerState(false);
			}
			break;
		default:
			break;
		}

	}

}
