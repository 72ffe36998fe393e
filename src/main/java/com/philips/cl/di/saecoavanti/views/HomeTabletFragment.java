/*
 * Runs the tablet home dashboard. Before setup it shows welcome and get-connected tiles; after
 * setup it shows the most-brewed recipe, help, and a child list of recent coffees. Machine events
 * reach onEvent, which only posts handler messages (1 refreshes the recipe, 2 rebuilds the tiles,
 * 3 updates the brew button), so view work happens in handleMessage. A brew click sets
 * brewPending, and showBrewConfirmation later opens a two-button dialog whose confirmation reaches
 * onAmountConfirmed. Subscriptions follow the lifecycle: onStart builds the event list and
 * subscribes, onResume subscribes it, and onPause unsubscribes it.
 */
package com.philips.cl.di.saecoavanti.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.machine.brewing.MachineStatus;
import com.philips.cl.di.saecoavanti.machine.progress.MachineEvent;
import com.philips.cl.di.saecoavanti.listener.MachineEventListener;
import com.philips.cl.di.saecoavanti.parser.dataobjects.Recipe;
import com.philips.cl.di.saecoavanti.util.AppLog;
import com.philips.cl.di.saecoavanti.util.CoffeeUtility;
import com.philips.cl.di.saecoavanti.util.RecipeSelectionListener;
import com.philips.cl.di.saecoavanti.util.TypefaceCache;
import com.philips.cl.di.saecoavanti.view.custom.AmountListener;
import com.philips.cl.di.saecoavanti.view.custom.MessageDialog;

import java.util.ArrayList;
import java.util.List;

public class HomeTabletFragment extends BaseFragment implements View.OnClickListener, MachineEventListener,
		AmountListener, RecipeSelectionListener {

	private Button exploreButton;
	private RelativeLayout exploreLayout;
	private RelativeLayout mostBrewedLayout;
	private RelativeLayout helpManualLayout;
	private RelativeLayout bottomLeftLayout;
	private RelativeLayout welcomeLayout;
	private LinearLayout getConnectedLayout;
	private TextView mostBrewedName;
	private ImageView mostBrewedImage;
	private ImageView brewActiveButton;

	private BrewingSessionState deviceManager;
	private View rootView;

	/**
	 * Stays null until showMostBrewedRecipe finds a recipe for the stored product key; the
	 * most-brewed click and the ready path of updateBrewButton check it.
	 */
	private Recipe mostBrewedRecipe;
	private Activity activity;
	/**
	 * Holds the last confirmation dialog so updateBrewButton and dismissDialog can test whether it
	 * is still showing.
	 */
	private MessageDialog brewDialog;
	/**
	 * Set by a brew click and cleared by showBrewConfirmation once the dialog opens, or by
	 * updateBrewButton when the connection is gone; while it is set, updateBrewButton ends with
	 * the button off.
	 */
	private boolean brewPending;
	/**
	 * Rebuilt on each onStart; onPause unsubscribes exactly this list and onResume subscribes it
	 * again.
	 */
	private List<MachineEvent> subscribedEvents;

	/**
	 * A finished setup selects the home menu subtitle; otherwise the welcome title is used.
	 */
	public void updateTitleForSetup(boolean setupCompleted) {
		if(setupCompleted){
			setSubtitle(R.string.ScreenMenuHome);
		}else{
			setSubtitle(R.string.Homescreen_welcome_title);
		}
	}

	@Override
	public void onPause() {
		// Unsubscribing first stops events from feeding the handler before its queued messages are
		// removed.
		unsubscribeAll(subscribedEvents, this);
		cancelPendingMessages();
		super.onPause();
	}

	@Override
	public void onResume() {
		// activity is refreshed before setupViews, because updateTitleForSetup reads the setup
		// flag through it.
		activity = getActivity();
		setupViews();
		subscribeAll(subscribedEvents, this);
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		// A new list on each start keeps the later unsubscribeAll and subscribeAll calls working
		// on exactly these five events.
		subscribedEvents = new ArrayList<MachineEvent>();
		subscribedEvents.add(MachineEvent.ADD_TO_RECENT_COFFEES);
		subscribedEvents.add(MachineEvent.PIN_SETUP_DONE);
		subscribedEvents.add(MachineEvent.USER_STATS_RETRIEVED);
		subscribedEvents.add(MachineEvent.DEVICE_STATUS);
		subscribedEvents.add(MachineEvent.CONNECTION_STATUS);
		subscribeAll(subscribedEvents, this);
	}

	@Override
	public void onClick(View v) {
		AppLog.debug("DashBoard","onClick called");
		switch(v.getId()){
		case R.id.rl_top_right:
		case R.id.btn_explore:
			getCoffeeActivity().showFragment(CoffeeBrowserFragment.newInstance(AnimationType.RIGHT_TO_LEFT), false);
			break;
		case R.id.ll_welcome_getConnected:
			getCoffeeActivity().openRightDrawer();
			break;
		// Until a recipe has been loaded, a click on this tile does nothing.
		case R.id.rl_most_brewed:
			if (mostBrewedRecipe != null) {
				getCoffeeActivity().showFragment(
						CoffeeBrowserFragment.newInstanceForRecipe(mostBrewedRecipe, false,
								CoffeeBrowserFragment.CoffeeCategory.CLASSIC.getLabel()), false);
			}
			break;
		case R.id.rl_helpNManual:
			if(HelpAndManualFragment.hasHelpData()){
				getCoffeeActivity().showFragment(HelpAndManualFragment.newWithAnimation(AnimationType.RIGHT_TO_LEFT), false);
			}
			break;
			case R.id.rl_bottom_left:
				if(HelpAndManualFragment.hasHelpData()){
					getCoffeeActivity().showFragment(HelpAndManualFragment.newUnboxingJump(), false);
				}
				break;
			case R.id.iv_home_brew_active:
				// Without a machine connection an info message is posted and brewPending is left untouched.
				if(!deviceManager.isDeviceConnected()) {
					deviceManager.postValue(MachineEvent.INFO_MESSAGE,
							getResources().getString(R.string.Device_Not_Connected));
					return;
				}
				// If the machine is connected but not ready, the click is dropped and the button
				// is left as it is.
				if(!deviceManager.isReadyToBrew()) return;
				AppLog.debug("DashBoard","[HOME]Brew button clicked");
				BrewingSessionState deviceManager = BrewingSessionState.getInstance();
				MachineStatus deviceStatus = deviceManager.getActiveProcess();

				// A machine that is shutting down or in standby is woken first. brewPending then
				// defers the confirmation dialog until updateBrewButton sees the machine ready and
				// calls showBrewConfirmation.
				if((deviceStatus != null && deviceStatus.isShuttingDown()) || deviceManager.getMachineState().isInStandBy()) {
					raiseEvent("occ_btle_device_wakeup");
					brewPending = true;
				}else{
					brewPending = true;
					showBrewConfirmation();
				}
				// The button is switched off after every accepted click; only updateBrewButton
				// turns it on again.
				brewActiveButton.setActivated(false);
				break;
			default:
		}
	}

	@Override
	protected void setupViews() {
		setScreenTitle(R.string.ScreenMenuHome);
		updateTitleForSetup(CoffeeUtility.isSetupDone(activity));
	}

	@Override
	protected AnimationType getDefaultAnimationType() {
		return AnimationType.NONE;
	}

	/**
	 * Acts only while brewPending is set and clears it afterwards. Repeated calls from
	 * updateBrewButton on each status event therefore open at most one dialog per click. This
	 * fragment is the dialog's listener, so a confirmation lands in onAmountConfirmed.
	 */
	public void showBrewConfirmation() {
		if(brewPending){
			brewDialog = new MessageDialog(getActivity());
			brewDialog.setPosition(1);
			brewDialog.setListener(HomeTabletFragment.this);
			brewDialog.setMessage(CoffeeUtility.buildRecipeConfirmation(getActivity(), mostBrewedRecipe));
			brewDialog.setButtonMode(MessageDialog.ButtonMode.TWO);
			brewDialog.show();
			brewActiveButton.setActivated(false);
			brewPending = false;
		}
	}

	@Override
	public void onAmountConfirmed(int qty) {
		if (BrewingSessionState.getInstance().isReadyToBrew()) {
			deviceManager.setPendingRecipe(mostBrewedRecipe);
			raiseEvent("OCC_BREW_CLASSIC");
		}
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without a container the fragment has no view, and rootView stays null.
		if (container == null) {
			return null;
		}
		rootView = inflater.inflate(R.layout.fragment_home_tablet, container, false);
		
		activity = getActivity();

		deviceManager = BrewingSessionState.getInstance();

		boolean isSetupCompleted = CoffeeUtility.isSetupDone(activity);

		AppLog.info("DashBoard", "onCreateView ## "+"isSetupCompleted=" + isSetupCompleted);

		// initViews must run first: refreshMostBrewed uses brewActiveButton and
		// mostBrewedImage.
		initViews(rootView,isSetupCompleted);
		refreshMostBrewed();
		return rootView;
	}

	/**
	 * Built when the fragment is constructed, so the handler runs its messages on that thread's
	 * looper. A message with any other what value reaches the default case and is ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 1:
				refreshMostBrewed();
				break;
			case 2:
				// msg.obj must be a Boolean setup flag, as posted by onEvent for PIN_SETUP_DONE.
				initViews(rootView,((Boolean) msg.obj).booleanValue());

				break;
				
			case 3:
				final Boolean readytoBrew = (Boolean) msg.obj;
				updateBrewButton(brewActiveButton, readytoBrew);
				BrewingSessionState deviceManager = BrewingSessionState.getInstance();
				boolean bluetoothEnabled = deviceManager.isBluetoothEnabled();
				// An open brew dialog is closed only when Bluetooth is not enabled.
				dismissDialog(bluetoothEnabled);
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Looks up every tile, shows either the post-setup set or the welcome set, and wires all
	 * clickable views to onClick. It also sets mostBrewedImage and brewActiveButton, which
	 * refreshMostBrewed and updateBrewButton depend on.
	 */
	private void initViews(View rootView,boolean isSetupCompleted) {
		
		AppLog.debug("DashBoard", "initializeViewControls called");
		setupViews();

        exploreButton = (Button) rootView.findViewById(R.id.btn_explore);

		TypefaceCache.getInstance().applyTypeface(exploreButton, "fonts/GillSansStdLight.otf");

		exploreLayout = (RelativeLayout) rootView.findViewById(R.id.rl_top_right);
		mostBrewedLayout = (RelativeLayout) rootView.findViewById(R.id.rl_most_brewed);
        helpManualLayout = (RelativeLayout) rootView.findViewById(R.id.rl_helpNManual);
		getConnectedLayout = (LinearLayout) rootView.findViewById(R.id.ll_welcome_getConnected);
		bottomLeftLayout = (RelativeLayout) rootView.findViewById(R.id.rl_bottom_left);
		welcomeLayout = (RelativeLayout) rootView.findViewById(R.id.welcome_view);

		if(isSetupCompleted){
			mostBrewedLayout.setVisibility(View.VISIBLE);
			helpManualLayout.setVisibility(View.VISIBLE);
			bottomLeftLayout.setVisibility(View.GONE);
			getConnectedLayout.setVisibility(View.GONE);
			welcomeLayout.setVisibility(View.GONE);
			// replace rather than add, so a second initViews call swaps the recent list instead of
			// stacking a copy.
			showRecentFragment();
			// After setup, PIN_SETUP_DONE is dropped until the next subscribeAll in onResume adds
			// it back.
			deviceManager.unsubscribe(MachineEvent.PIN_SETUP_DONE,this);
		}else{
			getConnectedLayout.setVisibility(View.VISIBLE);
			bottomLeftLayout.setVisibility(View.VISIBLE);
			welcomeLayout.setVisibility(View.VISIBLE);
			mostBrewedLayout.setVisibility(View.GONE);
            helpManualLayout.setVisibility(View.GONE);
		}
		mostBrewedImage = (ImageView) rootView.findViewById(R.id.iv_home_latte_macchiato);
		brewActiveButton = (ImageView) rootView.findViewById(R.id.iv_home_brew_active);

	    exploreLayout.setOnClickListener(this);
		exploreButton.setOnClickListener(this);
		mostBrewedLayout.setOnClickListener(this);
		bottomLeftLayout.setOnClickListener(this);
		helpManualLayout.setOnClickListener(this);
		getConnectedLayout.setOnClickListener(this);
		brewActiveButton.setOnClickListener(this);
	}

	/**
	 * The parameter decides whether an open dialog stays: a true value keeps it, and a false value
	 * dismisses it.
	 */
	private void dismissDialog(boolean isConnected) {
		if ((brewDialog != null) && brewDialog.isShowing()) {
			if (!isConnected) {
				brewDialog.dismiss();
			}
		}
	}

	private void refreshMostBrewed(){

		int mProductKey = CoffeeUtility.getPreferenceInt(getActivity().getApplicationContext(), "MOST_BREWED_RECIPE_PRODUCT_KEY");
		
		// Only keys 1 to 14 are looked up. For example, 7 is shown, while 0 or 15 leaves the tile
		// and mostBrewedRecipe as they were.
		if (mProductKey > 0 && mProductKey < 15) {
			showMostBrewedRecipe(mProductKey);
		}

		MachineStatus deviceStatus = deviceManager.getActiveProcess();

		if (deviceStatus != null) {
			// The button can light only with a connected machine that is ready or shutting down.
			boolean prepDone = (deviceManager.isDeviceConnected()&& deviceStatus.isReadyOrShuttingDown());
			updateBrewButton(brewActiveButton, prepDone);
		} else {
			// With no active process the button is forced off.
			brewActiveButton.setActivated(false);
		}
	}
	
	private void showMostBrewedRecipe(int mostBrewedProductKey) {

		// If no recipe matches, mostBrewedRecipe becomes null while the image and name keep their
		// earlier content.
		mostBrewedRecipe = deviceManager.getRecipeContainer().getRecipeByProduct(mostBrewedProductKey);
		AppLog.debug("DashBoard", "Recipe " + mostBrewedRecipe);
		if (mostBrewedRecipe != null) {

			String mostBrewedImageName = mostBrewedRecipe.getRecipeImageName();

			String trimmedImageName = CoffeeUtility.getClassicImageName(mostBrewedImageName);
			// getIdentifier resolves the image name to a drawable id at runtime and returns 0 when
			// no drawable has that name.
			int resId = activity.getResources().getIdentifier(trimmedImageName, "drawable", activity.getPackageName());

			mostBrewedImage.setImageResource(resId);

			mostBrewedName = (TextView) rootView.findViewById(R.id.tv_mostbrewed_name);

			mostBrewedName.setText(mostBrewedRecipe.getRecipeName());
			
			AppLog.debug("DashBoard", "Most Brewed Name " + mostBrewedRecipe.getRecipeName());

			// A positive title offset shifts the cup image right by a dimension resource;
			// otherwise the padding is reset so an earlier shift does not remain.
			if ((mostBrewedRecipe.getTitleHorizontalOffset()).intValue() > 0) {
				mostBrewedImage.setPadding(
						(int) getResources().getDimension(R.dimen.home_most_brewed_handle_cup_offset), 0, 0, 0);
			} else {
				mostBrewedImage.setPadding(0, 0, 0, 0);
			}
		}
	}



	private void showRecentFragment(){
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.replace(R.id.rl_bottom_leftd, RecentlyBrewedFragment.newInstance(), RecentlyBrewedFragment.class.getSimpleName());
		ft.commit();
	}

	/**
	 * Clears message codes 0 to 3 so no queued refresh touches the views after pause.
	 */
	private void cancelPendingMessages() {

		if (handler.hasMessages(0)) {
			handler.removeMessages(0);
		}
		if (handler.hasMessages(1)) {
			handler.removeMessages(1);
		}
		if (handler.hasMessages(2)) {
			handler.removeMessages(2);
		}
		if (handler.hasMessages(3)) {
			handler.removeMessages(3);
		}
	}

	/**
	 * Trace: the machine is ready and connected, there are no warnings, its status is ready
	 * without warning, and brewPending is true. showBrewConfirmation opens the dialog and clears
	 * the flag, prepDone becomes true if a recipe is loaded, and the return below leaves the
	 * button off while the dialog shows. A machine that is not ready skips to the final check and
	 * uses the caller's prepDone.
	 */
	private void updateBrewButton(ImageView brewActiveButton, boolean prepDone) {

		boolean isReadyToBrew = deviceManager.isReadyToBrew();
		MachineStatus deviceStatus = deviceManager.getActiveProcess();

		// Losing the machine connection cancels a deferred brew, so no confirmation dialog appears later.
		if(!deviceManager.isDeviceConnected()){
			brewPending = false;
		}

		if(isReadyToBrew){
			// The button is turned on only with a machine connection and an empty machine message queue.
			if(deviceManager.isDeviceConnected()&& deviceManager.getMachineMessages().getWarnings().isEmpty()){
				if ((deviceStatus != null && deviceStatus.isReadyWithoutWarning()) || BrewingSessionState.getInstance().getMachineState().isInStandBy()) {
					showBrewConfirmation();
				}

				// The caller's prepDone is replaced here, so on the ready path only a loaded
				// recipe and no deferred brew keep the button lit.
				prepDone = (mostBrewedRecipe != null && !brewPending);

				// While the dialog is open the button is not lit, which keeps it off as
				// showBrewConfirmation left it.
				if(brewDialog != null && brewDialog.isShowing())
					return;

				brewActiveButton.setActivated(true);
			}
		}


		if (!prepDone) {
			brewActiveButton.setActivated(false);
		}
	}

	@Override
	public void onEvent(final MachineEvent key, final Object values) {
		AppLog.debug("DashBoard", "Key" + key + "and " + values);
		// Each case only posts a message; the views are touched later in handleMessage.
		Message message = null;
		switch (key) {
		case USER_STATS_RETRIEVED:
			List<Recipe> mostBrewedRecipes = deviceManager.getRecipeContainer().getFavoriteRecipes();
			message = new Message();
			message.what = 0;
			message.obj = mostBrewedRecipes;
			handler.sendMessage(message);
			// Message 1 makes the handler call refreshMostBrewed, which rereads the stored product
			// key.
			handler.sendEmptyMessage(1);
			break;
		case PIN_SETUP_DONE:
			message = new Message();
			message.what = 2;
			message.obj = values;
			handler.sendMessage(message);
			// The value is saved under the event's name, and values must be non-null for toString.
			CoffeeUtility.saveString(activity, key.toString(), values.toString());
			break;
		case DEVICE_STATUS:
		case CONNECTION_STATUS:
			message = new Message();
			message.what = 3;
			// Always false, so updateBrewButton can turn the button on only through its ready
			// path. For example, a ready connected machine, an empty queue and a loaded recipe
			// ends with the button on.
			message.obj = false;
			handler.sendMessage(message);
			break;
		}
	}

	@Override
	public void onAmountChanged(int amount) {
		// false means only the ready path in updateBrewButton can light the button.
		updateBrewButton(brewActiveButton, false);
	}

	@Override
	public void onRecipeSelected(Recipe r, String categoryName) {
		FragmentActivity activity = getActivity();
		if(activity != null && activity instanceof CoffeeMainActivity){
			getCoffeeActivity().showFragment( CoffeeBrowserFragment.newInstanceForRecipe(r, false,
							CoffeeBrowserFragment.CoffeeCategory.RECENT.getLabel()), false);
		}
	}
}
