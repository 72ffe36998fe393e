/*
 * Runs the main screen: it hosts fragments inside the drawer layout, keeps the header controls up
 * to date and reacts to machine events delivered by BrewingSessionState. onCreate picks the tablet
 * or phone layout and, on Android M and later, requests coarse location with request code 1. It
 * then fills the event list, builds the views and can open a recipe passed in the intent. onResume
 * subscribes this activity to every event in subscribedEvents and onDestroy unsubscribes it;
 * onEvent routes each event to a handler that updates the icons, indicator, dialogs or fragments.
 * onStart and onStop restart or stop the BLE service when the status flags are enabled.
 */
package com.philips.cl.di.saecoavanti.views;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.SaecoAvantiApplication;
import com.philips.cl.di.saecoavanti.adapters.LeftMenuAdapter;
import com.philips.cl.di.saecoavanti.machine.progress.MachineEvent;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.appstate.HelpManualManager;
import com.philips.cl.di.saecoavanti.machine.brewing.MachineStatus;
import com.philips.cl.di.saecoavanti.dispatch.EventListener;
import com.philips.cl.di.saecoavanti.dispatch.OccurrenceRegistry;
import com.philips.cl.di.saecoavanti.parser.dataobjects.Recipe;
import com.philips.cl.di.saecoavanti.parser.dataobjects.helpandmanual.HMStepInfo;
import com.philips.cl.di.saecoavanti.parser.dataobjects.helpandmanual.HelpAndManualType;
import com.philips.cl.di.saecoavanti.services.ble.BleConnectionService;
import com.philips.cl.di.saecoavanti.state.OccurrenceRecord;
import com.philips.cl.di.saecoavanti.util.AppLog;
import com.philips.cl.di.saecoavanti.util.CoffeeUtility;
import com.philips.cl.di.saecoavanti.util.LocaleUtil;
import com.philips.cl.di.saecoavanti.util.PdfManualOpener;
import com.philips.cl.di.saecoavanti.util.RecipeLoader;
import com.philips.cl.di.saecoavanti.view.custom.AmountListener;
import com.philips.cl.di.saecoavanti.view.custom.InfoMessageView;
import com.philips.cl.di.saecoavanti.view.custom.MessageDialog;
import com.philips.cl.di.saecoavanti.view.custom.XBrewProgressIndicator;
import com.philips.cl.di.saecoavanti.view.custom.XTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CoffeeMainActivity extends MainDrawerActivity implements View.OnClickListener,
        View.OnTouchListener,EventListener {

	/**
	 * Left opens the left drawer, back calls onBackPressed, and right toggles the right drawer;
	 * updateConnectionIcon also sets the right button's background to show the connection state.
	 */
	private Button btnOpenLeft, btnBack, btnOpenRight;
	/**
	 * Visible while a brew with a current recipe runs; while it is clickable, a tap reaches
	 * openCurrentRecipe through onClick.
	 */
	private XBrewProgressIndicator brewIndicator;
	
	private ImageView maintenanceIcon;
	private TextView titleView;
	private RelativeLayout overlayContainer;
	/**
	 * Filled once by initEventList during onCreate, handed to subscribeAll on every onResume and
	 * to unsubscribeAll in onDestroy.
	 */
	private List<MachineEvent> subscribedEvents = new ArrayList<MachineEvent>();
	
	/**
	 * Icon ids that run parallel to menuTitles by index; recycled at the end of initViews, so they
	 * are only readable inside that method.
	 */
	private TypedArray menuIcons;
	/**
	 * Static, so shared by every instance; selectMenuItem looks up drawer positions by this title
	 * text and does nothing while it is null.
	 */
	private static String[] menuTitles;
	private ImageView descalIcon;
	private ImageView warningIcon;
	private ImageView waterFilterIcon,aquaCleanIcon;
	private InfoMessageView infoView;
	private MessageDialog countryDialog;
	private XTextView phoneVersionInfo;
	/**
	 * Only created on phones in initEventList; it delays showing the ticker after
	 * BROWSE_COFFEE_OPENED.
	 */
	private Handler handler;
	/**
	 * Phone-only ticker view, shown by showTickerRunnable and hidden when the coffee browser
	 * closes.
	 */
	private LinearLayout tickerPhoneView;
	/**
	 * Opens the downloaded file whose path arrives with DOWNLOAD_COMPLETED.
	 */
	private PdfManualOpener pdfOpener;
	/**
	 * Session singleton; assigned in initViews and read again in PHASE_CHANGED.
	 */
	private BrewingSessionState sessionState;
	private ListView drawerList;
	private FrameLayout maintenanceContainer;
	private MessageDialog cancelSetupDialog;
	/**
	 * Static flag that gates the enable-location dialog in onResume. It is set in onCreate on M
	 * and later, on returning from location settings (request 1), and on a permanent denial. It is
	 * cleared when the permission is granted or denied with a rationale still allowed.
	 */
	private static boolean neverAskLocation = false;
	/**
	 * Created only on M and later in onCreate; onResume touches it only under the same SDK check.
	 */
	private MessageDialog locationDialog;
	/**
	 * Requested together under request code 2 by checkStoragePermission; case 2 of
	 * onRequestPermissionsResult handles the answer.
	 */
	private static String[] storagePermissions = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	/**
	* Initialize our Event List
	*/
	private void initEventList() {
		// Events shared by both layouts; each one has a case in onEvent.
		subscribedEvents.add(MachineEvent.DEVICE_STATUS);
		subscribedEvents.add(MachineEvent.CONNECTION_STATUS);
		subscribedEvents.add(MachineEvent.TRIGGER_EVENT_IN_COFFEE_ACTIVITY);
		subscribedEvents.add(MachineEvent.BREW_FINISHED);
		subscribedEvents.add(MachineEvent.PHASE_CHANGED);
		subscribedEvents.add(MachineEvent.MAINTANANCE_DESCALE_PERCENTAGE);
		subscribedEvents.add(MachineEvent.MAINTANANCE_WATER_FILTER_PERCENTAGE);
		subscribedEvents.add(MachineEvent.SHOW_DIALOG);
		subscribedEvents.add(MachineEvent.FILTER_CHANGED);
		subscribedEvents.add(MachineEvent.MAINTANANCE_AQUACLEAN_FILTER_PERCENTAGE);
		subscribedEvents.add(MachineEvent.DOWNLOAD_COMPLETED);
		subscribedEvents.add(MachineEvent.STORAGE_PERMISSION);
		// Phone-only setup. BROWSE_COFFEE_OPENED is subscribed only here, and its handler uses
		// handler and tickerPhoneView, so on tablets that event never reaches onEvent. The ticker
		// lookup needs the content view, which onCreate sets before calling this.
		if (!SaecoAvantiApplication.getInstance().isTablet()) {
			handler = new Handler();
			subscribedEvents.add(MachineEvent.BROWSE_COFFEE_OPENED);
			tickerPhoneView = (LinearLayout) findViewById(R.id.ll_ticker_phone_view);
		}
	}

	/**
	 * Used by showLeftMenuButton so the back button stays in place while a ParentBaseFragment
	 * still has child entries to go back through.
	 */
	private boolean isNavigationAllowed() {
		Fragment fragment = getMainFragment();
		// Navigation is allowed when there is no main fragment or it is not a ParentBaseFragment.
		// Otherwise that fragment's isChildBackStackEmpty decides.
		return (null == fragment || !(fragment instanceof ParentBaseFragment) || ((ParentBaseFragment) fragment).isChildBackStackEmpty());
	}

	/**
	 * Runs on a brew indicator tap. Without a current recipe it does nothing. For a brew started
	 * from the app it brings up the recipe in a CoffeeBrowserFragment under the RECENT category;
	 * for a brew started on the machine it only posts an info message.
	 */
	private void openCurrentRecipe() {
		Recipe recipe = this.sessionState.getCurrentRecipe();
		if (recipe == null) {
			return;
		}

		if (sessionState.getMachineState().isBrewingFromApp()) {
			Fragment fragment = this.getMainFragment();

			// No browser on top, so a new browser fragment opened on the recipe is shown.
			if (null == fragment || !(fragment instanceof CoffeeBrowserFragment)) {
				CoffeeBrowserFragment coffeeBrowserFragment = CoffeeBrowserFragment.newInstanceForRecipe(this.sessionState.getCurrentRecipe(), true, CoffeeBrowserFragment.CoffeeCategory.RECENT.getLabel());
				showFragment(coffeeBrowserFragment, false);
				return;
			}
			final CoffeeBrowserFragment browser = (CoffeeBrowserFragment) fragment;

			// The browser is showing its list, so the existing fragment switches to the recipe
			// instead of being replaced.
			if (browser.isBrowserShown()) {
				browser.showRecipe(recipe, true, CoffeeBrowserFragment.CoffeeCategory.RECENT.getLabel());
				return;
			}
			Recipe recipeInHost = browser.getDetailsRecipe();
			boolean brewStarted = browser.isBrewStarted();
			// Only skips reopening when the same recipe is hosted with the same seekbar values and
			// its brew has started. Otherwise a new browser replaces the current one.
			if (recipe.equals(recipeInHost) && recipe.checkForSeekbarvalues(recipeInHost) && brewStarted) {
				return;
			}

			showFragment(CoffeeBrowserFragment.newInstanceForRecipe(recipe, true,CoffeeBrowserFragment.CoffeeCategory.RECENT.getLabel()), true);

		} else {
			String recipeName = recipe.getRecipeName();
			String messageFormat = getResources()
					.getString(R.string.NOTIFICATION_BREWING_FROM_MACHINE);
			// The recipe name fills the placeholder of NOTIFICATION_BREWING_FROM_MACHINE, and the
			// text is posted to session state as INFO_MESSAGE rather than changing fragments.
			String infoMessage = String.format(messageFormat, recipeName);
			this.sessionState.postValue(MachineEvent.INFO_MESSAGE, infoMessage);
		}

	}

	/**
	* Method to hide maintenance icon
	*/
	private void hideMaintenanceIcon(){
		// The container is disabled as well as hidden; showMaintenanceIcon enables it again.
		maintenanceContainer.setVisibility(View.GONE);
		maintenanceContainer.setEnabled(false);
		maintenanceIcon.setVisibility(View.GONE);
		maintenanceIcon.setEnabled(true);
	}

	/**
	* Method to load menu titles
	*/
	private void loadMenuResources() {
		// Reads the tablet flag from resources. initViews takes icon i for title i, so each icon
		// array is expected to line up with its title array; an entry without a resource yields
		// -1.
		boolean isTablet = getResources().getBoolean(R.bool.isTablet);
		if(isTablet) {
			menuTitles = getResources().getStringArray(R.array.left_menu);
			menuIcons = getResources().obtainTypedArray(R.array.left_menu_icons);
		} else {
			menuTitles = getResources().getStringArray(R.array.left_menu_mobile);
			menuIcons = getResources().obtainTypedArray(R.array.left_menu_icons_mobile);
		}
	}

	/**
	* Init Views
	*/
	private void initViews() {
		// Must be assigned first, because updateConnectionIcon further down reads it.
		this.sessionState = BrewingSessionState.getInstance();

		btnOpenLeft = (Button) findViewById(R.id.btn_open_left);
		btnOpenLeft.setOnClickListener(this);
		
		btnOpenRight = (Button) findViewById(R.id.btn_open_right);
		btnOpenRight.setOnClickListener(this);
		warningIcon=(ImageView)findViewById(R.id.warningimage);
		descalIcon=(ImageView)findViewById(R.id.ic_descal);
		waterFilterIcon=(ImageView)findViewById(R.id.ic_waterfilter);
		aquaCleanIcon=(ImageView)findViewById(R.id.ic_aquacleanfilter);
		maintenanceIcon=(ImageView)findViewById(R.id.iv_maintenance);
		maintenanceIcon.setOnClickListener(this);
		maintenanceContainer=(FrameLayout)findViewById(R.id.fl_maintenance_container);
		maintenanceContainer.setOnClickListener(CoffeeMainActivity.this);
		titleView = (TextView) findViewById(R.id.tv_title);
		infoView = (InfoMessageView) findViewById(R.id.infoView);
		if (SaecoAvantiApplication.getInstance().isTablet()) {
			phoneVersionInfo = (XTextView) findViewById(R.id.phoneversioninfoView);
		}
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		
		overlayContainer = (RelativeLayout) findViewById(R.id.rl_container_overlay);
		overlayContainer.setOnTouchListener(this);
		
		drawerList = (ListView) findViewById(R.id.lv_leftOffDrawer);

		// One drawer row per title, paired with the icon at the same index.
		List<OccurrenceRecord> menuitemsList = new ArrayList<OccurrenceRecord>();
		loadMenuResources();
		for(int i=0;i<menuTitles.length;i++) {
			menuitemsList.add(new OccurrenceRecord(menuTitles[i],menuIcons.getResourceId(i, -1)));
		}	

		drawerList.setAdapter(new LeftMenuAdapter(getApplicationContext(), menuitemsList));
		drawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Runs after the adapter is set, because selectMenuItem compares the position with
		// drawerList.getCount().
		selectMenuItem(R.string.ScreenMenuHome);

		drawerList.setOnItemClickListener(this);
		// Icons are read only in the loop above, so the typed array is released here.
		menuIcons.recycle();
		updateConnectionIcon();
		// The home host becomes the first main fragment; a recipe from the intent may be shown
		// over it in onCreate.
		HomeHostFragment homeFragment = new HomeHostFragment();
		showFragment(homeFragment,false);

		brewIndicator = (XBrewProgressIndicator)findViewById(R.id.brew_indicator);
		brewIndicator.setOnClickListener(this);
		// Starts hidden; onDeviceStatusChanged shows it once a brew with a current recipe is
		// reported.
		brewIndicator.hideIndicator();
		
		findViewById(R.id.rl_header).setOnClickListener(this);
		// Only some layouts contain this back image, hence the null check.
		ImageView backButton = (ImageView) findViewById(R.id.iv_bts_back);
		if(null != backButton) {
			backButton.setOnClickListener(this);
		}
	}

	/**
	* @return if location is enabled
	*/
	private boolean isLocationEnabled() {
		// True when either the GPS or the network provider is on. For example, GPS off and network
		// on gives true. An IllegalArgumentException for an unknown provider leaves the result
		// false.
		LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		boolean enabled = false;

		try {
			enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
					|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch(IllegalArgumentException ex) {
		}

		return enabled;
	}

	/**
	* Method to handle onMaintenanceClicked event
	*/
	private void onMaintenanceClicked() {
		if (!HelpAndManualFragment.hasHelpData()) {
			return;
		}
		HelpAndManualType type = HelpManualManager.getInstance().getHelpType();
		if (type == null) {
			return;
		}
		ArrayList<HMStepInfo> steps = HelpManualManager.getInstance().getStepsFor(type);
		HMStepInfo currentStep = null;
		// The last matching step wins: if steps 2 and 4 both observe a status class other than
		// "none", step 4 is used. An empty list or all "none" leaves currentStep null, and the tap
		// is ignored.
		for (HMStepInfo step : steps) {
			if (!"none".equals(step.getObserveStatusClass())) {
				currentStep = step;
			}
		}
		if (currentStep != null) {
			Fragment fragment = getMainFragment();
			if (null == fragment || !(fragment instanceof HelpAndManualFragment)) {
				AppLog.debug("HelpManual", "Maintenance icon pressed - Help manual not on top: adding");
				showFragment(HelpAndManualFragment.newMaintenanceJump(), false);
				return;
			}
			final HelpAndManualFragment helpAndManualFragment = (HelpAndManualFragment) fragment;
			if (helpAndManualFragment.isIntroShown()) { // Help Manual in overview screen, stay there and update the details
				AppLog.debug("HelpManual", "Maintenance icon pressed - Help manual in overview: adding details and guide");
				helpAndManualFragment.showHelp(type);
				return;
			}
			if (helpAndManualFragment.isDetailsShown()) { // Help Manual in details screen
				if (helpAndManualFragment.isHelpShowing(type)) { // details are shown, start guide
					AppLog.debug("HelpManual", "Maintenance icon pressed - Help manual in correct details: adding guide");
					helpAndManualFragment.showFirstStep(type);
					return;
				}
				else {
					AppLog.debug("HelpManual", "Maintenance icon pressed - Help manual in wrong details: adding new help and manual");
					showFragment(HelpAndManualFragment.newMaintenanceJump(), true);
				}
				return;
			}
			// Details are not shown, see if guide is correct
			if (!helpAndManualFragment.isStepShowing(type, currentStep)) {
				AppLog.debug("HelpManual", "Maintenance icon pressed - Help manual in wrong guide: adding new help and manual");
				showFragment(HelpAndManualFragment.newMaintenanceJump(), true);
				return;
			}
			AppLog.debug("HelpManual", "Maintenance icon pressed - Help manual in correct guide: updating steps");
			OccurrenceRegistry.getInstance().dispatch("MAINTENANCE_TAP");
		}
	}

	/**
	* Method to refresh info view
	*/
	private void refreshInfoView() {
		infoView.refresh();
	}

	/**
	* Method to check to country change
	*/
	private void checkCountryChange() {
		// Skip the popup if it was already shown
		boolean popupShown = LocaleUtil.isCountryPopupShown(getApplicationContext());
		final String selectedCountry = LocaleUtil.getDeviceCountryName();
		countryDialog = new MessageDialog(this);
		if (countryDialog != null && !countryDialog.isShowing() && !popupShown && !isFinishing()) {
			// The device country name fills the ChangeLocation_Dialog_Title format.
			String message = String.format(getString(R.string.ChangeLocation_Dialog_Title), selectedCountry);
			countryDialog.setMessage(message);
			countryDialog.setCancelable(false);
			countryDialog.setListener(new AmountListener() {
				@Override
				public void onAmountConfirmed(int amount) {
					AppLog.info("DashBoard","onDialogClick of OK, countrychange");
					LocaleUtil.markCountryPopupShown(getApplicationContext());
					showFragment(new CountrySelectionFragment(), false);
					showPhoneVersionInfo();
				}

				@Override
				public void onAmountChanged(int amount) {
					AppLog.info("DashBoard","onDialogClick of CANCEL, countrychange");
					LocaleUtil.markCountryPopupShown(getApplicationContext());
					showPhoneVersionInfo();
				}
			});
			countryDialog.setButtonMode(MessageDialog.ButtonMode.TWO);
			countryDialog.show();
		} else {
			showPhoneVersionInfo();
		}
	}

	/**
	* Method to display maintenace icon
	*/
	private void showMaintenanceIcon(){
		// The icon image comes from the current help type; a resource id of -1 keeps whatever
		// image was set before.
		if (HelpManualManager.getInstance().getHelpType() != null) {
			int resourceId = HelpManualManager.getInstance().getHelpType().getResourceId();
			if (resourceId != -1) {
				maintenanceIcon.setImageResource(resourceId);
			}
		}
		maintenanceContainer.setVisibility(View.VISIBLE);
		maintenanceContainer.setEnabled(true);
		maintenanceIcon.setVisibility(View.VISIBLE);
		maintenanceIcon.setEnabled(true);
	}

	/**
	* Method to show phone verison info
	*/
	private void showPhoneVersionInfo() {
		// Tablet only, where phoneVersionInfo is assigned. The banner stays until onTouch marks it
		// shown.
		if (SaecoAvantiApplication.getInstance().isTablet()) {
			if (!CoffeeUtility.isPhoneVersionPopupShown(getApplicationContext())) {
				phoneVersionInfo.setVisibility(View.VISIBLE);
				phoneVersionInfo.setText(R.string.phone_version_available);
				phoneVersionInfo.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			}
		}
	}
	
	/**
	* Method to pause info view
	*/
	private void pauseInfoView() {
		infoView.onPause();
	}
	
	/**
	* Method to update Connection Icon
	*/
	private void updateConnectionIcon() {
		// Shows the connected icon only when Bluetooth is enabled and the machine is connected.
		if(sessionState.isBluetoothEnabled()) {
			if(sessionState.isDeviceConnected()){
				btnOpenRight.setBackground(getResources().getDrawable(R.drawable.ic_connected));
			}
			else{
				btnOpenRight.setBackground(getResources().getDrawable(R.drawable.ic_notconnected));
			}		
		} else {
			btnOpenRight.setBackground(getResources().getDrawable(R.drawable.ic_notconnected));
		}
	}


	/**
	* Handler for Device Status Change
	*/
	private void onDeviceStatusChanged() {
		updateConnectionIcon();
		// The connection icon is refreshed before the status is read, so it updates even when the
		// status is null.
		MachineStatus machStatus = sessionState.getActiveProcess();
		AppLog.debug("MAINACTIVITY","CoffeeMainActivity======" +machStatus+" modelContainer.getCurrentRecipe() " + sessionState.getCurrentRecipe() );

		// Without a machine connection every status icon, the brew indicator and the maintenance icon are hidden.
		// With a connection only a brewing status affects the indicator here, and a null status changes
		// nothing further.
		if (!sessionState.isDeviceConnected()) {
			descalIcon.setVisibility(View.GONE);
			waterFilterIcon.setVisibility(View.GONE);
			warningIcon.setVisibility(View.GONE);
			aquaCleanIcon.setVisibility(View.GONE);
			hideBrewIndicator();
			hideMaintenanceIcon();
			refreshInfoView();
		} else {
		
			if (machStatus == null) {
				return;
			}

			if (machStatus.isBrewing()) {
				if (sessionState.getCurrentRecipe() != null) {
					// Showing also hides the maintenance icon, so it happens only when the
					// indicator is not already visible.
					if (brewIndicator.getVisibility() != View.VISIBLE) {
						showBrewIndicator();
					} 
				} else {
					hideBrewIndicator();
				}
			}
		}
	}
	
	/**
	* @param left
	* @param right
	* Method to Apply Weights for Left and Right View
	*/
	private void applyCanvasWeights(float left, float right) {
		if (SaecoAvantiApplication.getInstance().isTablet()) {
			return;
		}
		LinearLayout leftView = (LinearLayout) findViewById(R.id.ll_left_canvas);
		LinearLayout rightView = (LinearLayout) findViewById(R.id.ll_right_canvas);
		if (leftView != null && rightView != null) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) leftView.getLayoutParams();
			params.weight = left;
			leftView.setLayoutParams(params);
			params = (LinearLayout.LayoutParams) rightView.getLayoutParams();
			params.weight = right;
			rightView.setLayoutParams(params);
		}
	}

	/**
	* Method to select Menu Items
	*/
	public void selectMenuItem(int titleId) {
		if (menuTitles == null) {
			return;
		}
		try {
			String titleString = getApplicationContext().getResources().getString(titleId);
			int position = Arrays.asList(menuTitles).indexOf(titleString);
			if (position >= 0 && position < drawerList.getCount()) {
				drawerList.setItemChecked(position, true);
			}
		} catch (Resources.NotFoundException ex) {
		}
	}

	@Override
	public void onActivityResult(int requestCode,int resultCode, Intent data) {
		Fragment fragment = getMainFragment();
		if (fragment != null) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
		// Returning from the location settings screen
		if (requestCode == 1) {
			AppLog.debug("ActivityLifecycle","onActivityResult from location settings");
			neverAskLocation = true;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_open_left:
			// Gives the left canvas most of the width before the drawer opens; on tablets the
			// weights are left alone.
			applyCanvasWeights(0.8f, 0.2f);
			openLeftDrawer();
			break;
		case R.id.btn_open_right:
			toggleRightDrawer();
			break;
		case R.id.iv_maintenance:
		case R.id.fl_maintenance_container:
			onMaintenanceClicked();
			break;
		case R.id.btn_back:
			onBackPressed();
			break;
		case R.id.iv_bts_back:
		// The header and the drawer's back image both just close any open drawer.
		case R.id.rl_header:
			closeDrawers();
			break;
		case R.id.brew_indicator:
			AppLog.debug("SaecoInfoMessage","onClicked called ");
			openCurrentRecipe();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.debug("ActivityLifecycle","OnCreate");
		if (SaecoAvantiApplication.getInstance().isTablet()) {
			setContentView(R.layout.activity_main_tablet);
		} else {
			setContentView(R.layout.activity_main_phone);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			// Setting neverAskLocation here means the enable-location dialog in onResume can
			// appear on the first resume if the permission is already granted.
			locationDialog = new MessageDialog(this);
			neverAskLocation = true;
			// Check if the location permission has been granted
			if (this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				// Request location permission from the user
				this.requestPermissions(
						new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
						1);

			}
		}
		// Created before events are subscribed in onResume, since DOWNLOAD_COMPLETED uses it.
		pdfOpener = new PdfManualOpener();
		initEventList();
		initViews();
		// A tap on the brew-finished notification brings the brewed recipe in extra DETAILS.
		Recipe detailsRecipe = (Recipe) getIntent().getSerializableExtra("DETAILS");
		if (detailsRecipe != null) {
			showFragment(CoffeeBrowserFragment.newInstanceForRecipe(detailsRecipe, false, CoffeeBrowserFragment.CoffeeCategory.RECENT.getLabel()), false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppLog.debug("ActivityLifecycle","[CMA]onDestroy called ");
		// The list handed to subscribeAll in onResume is handed to unsubscribeAll here, so an event
		// added in initEventList is covered by both calls.
		sessionState.unsubscribeAll(subscribedEvents, this);
		// The info view is paused only here, not in onPause.
		pauseInfoView();
	}
	
	@Override
	protected void onPause() {
		// Drawers are closed so the screen resumes without an open drawer.
		closeDrawers();
		super.onPause();
		// onResume's checkCountryChange builds a new dialog if the popup is still not marked
		// shown.
		if (countryDialog != null && countryDialog.isShowing()) {
			countryDialog.dismiss();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1: // coarse location
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // User has allowed location
					AppLog.debug("ActivityLifecycle", "coarse location permission granted");
					neverAskLocation = false;
					// Granted while location services are off, so the settings screen opens with
					// code 1, which onActivityResult picks up.
					if (!isLocationEnabled()) {
						Intent enableLocation = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivityForResult(enableLocation, 1);
					}
				} else { // User has denied location
					MessageDialog locatinDialog = new MessageDialog(this);
					locatinDialog.setButtonMode(MessageDialog.ButtonMode.ONE);
					// After a denial, a false rationale result means the user chose not to be
					// asked again, so the flag is set and the matching message is shown.
					if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
						// user has also clicked Never ask again
						AppLog.debug("ActivityLifecycle", "Location permission denied with Never ask again");
						neverAskLocation = true;
						locatinDialog.setMessage(getString(R.string.LocationPermissionDeniedWithNeverAskAgain));
					} else { // user has denied location but not clicked Never ask
						AppLog.debug("ActivityLifecycle", "Location permission denied");
						neverAskLocation = false;
						locatinDialog.setMessage(getString(R.string.LocationPermissionDeniedMessage));
					}
					locatinDialog.show();
				}
				break;
			 case 2: // storage
				 if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					 AppLog.debug("ActivityLifecycle", "Storage permission granted");
					 // Same event checkStoragePermission dispatches when the permission was
					 // already held, so listeners see it either way.
					 OccurrenceRegistry.getInstance().dispatch("STORAGE_PERM_GRANTED");
				 } else {
					 AppLog.debug("ActivityLifecycle", "Storage permission denied");
					 MessageDialog storageDialog = new MessageDialog(this);
					 storageDialog.setButtonMode(MessageDialog.ButtonMode.ONE);
					 storageDialog.setMessage(getString(R.string.StoragePermissionsDenied));
					 storageDialog.show();
				 }
				 break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppLog.debug("ActivityLifecycle","onResume "+BrewingSessionState.getInstance().getRecipeContainer().getFavoriteRecipes());
		// Without recipes the splash screen loads them again.
		if(BrewingSessionState.getInstance().getRecipeContainer().getFavoriteRecipes().size()==0)
		{
			startActivity(new Intent(this, SplashActivity.class));
			finish();
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
				locationDialog.setButtonMode(MessageDialog.ButtonMode.ONE);
				locationDialog.setMessage(getString(R.string.LocationEnable));
				locationDialog.setListener(new AmountListener() {
				@Override
				public void onAmountConfirmed( int amount) {
					AppLog.info("ActivityLifecycle", "onDialogClick of OK, location Enable Dialog");
					locationDialog.dismiss();
					Intent enableLocation = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(enableLocation);
				}
				@Override
				public void onAmountChanged( int amount) {
					locationDialog.dismiss();
				}
				});
				AppLog.info("ActivityLifecycle", "Never Show Again: " + neverAskLocation + " isLocationSettingsEnabled(): " + isLocationEnabled());
				if(neverAskLocation && !isLocationEnabled() && !locationDialog.isShowing()){
					locationDialog.show();
				}
			}
		}
		// Subscription happens on every resume; the matching unsubscribe is in onDestroy only.
		sessionState.subscribeAll(subscribedEvents, this);
		refreshInfoView();
		updateConnectionIcon();
		checkCountryChange();
	}
	
	@Override
	protected void onStart() {		
		super.onStart();
		// When the machine is not connected and the status flags are enabled, the BLE service is stopped and
		// started again on the next message-loop pass.
		if (!BrewingSessionState.getInstance().isDeviceConnected()&&SaecoAvantiApplication.getInstance().getStatusFlags().isEnabled()) {
			AppLog.info("SaecoApplication", "not connected retrying to connect");
			// A Handler built here uses the main thread's looper, so the stop and start run after
			// onStart returns.
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					stopService(new Intent(getApplicationContext(), BleConnectionService.class));
					startService(new Intent(getApplicationContext(), BleConnectionService.class));					
				}
			});	
			
		} else {
			AppLog.info("SaecoApplication", "Service not stopped...");
		}
	}

	
	@Override
	protected void onStop() {
		super.onStop();
		// Mirrors onStart: the BLE service is stopped only when the status flags are enabled.
		if (SaecoAvantiApplication.getInstance().getStatusFlags()
				.isEnabled()) {
			stopService(new Intent(getApplicationContext(),
					BleConnectionService.class));
		} else {
			AppLog.info("Bluetooth", "onTrimMemory not disconnecting ");
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (view.getId() == R.id.ll_term_condition) {
			return true;
		}
		
		if(view.getId() == R.id.rl_container_overlay){
			if (isTermsShown()) {
				toggleTermsPanel(false);
			}
			if (isAnyDrawerOpen()) {
				closeDrawers();
				return true;
			}
		}
		
		// On tablets, a touch that falls through hides the phone-version banner and marks it
		// shown, so showPhoneVersionInfo will not bring it back.
		if(SaecoAvantiApplication.getInstance().isTablet()) {
			phoneVersionInfo.setVisibility(View.GONE);
			phoneVersionInfo.setText("");
			CoffeeUtility.markPhoneVersionPopupShown(getApplicationContext());
		}
		
		return false;
	}
	
	/**
	* show left menu button and hide back button
	*/
	public void showLeftMenuButton() {
		// Keeps the back button while the main fragment still has child entries.
		if (!isNavigationAllowed()) {
			return;
		}
		btnBack.setVisibility(View.GONE);
		btnOpenLeft.setVisibility(View.VISIBLE);
	}
	
	/**
	* hide brew associated layout
	*/
	public void hideBrewIndicator() {
		brewIndicator.hideIndicator();
		// Not clickable, so a tap on the hidden indicator cannot reach openCurrentRecipe.
		brewIndicator.setClickable(false);
	}
	
	/**
	* Handle right drawer related event
	*/
	public void toggleRightDrawer() {
		// On phones all width goes to the right canvas; the same button both opens and closes.
		applyCanvasWeights(0.0f, 1.0f);
		if (isAnyDrawerOpen()) {
			closeDrawers();
		} else {
			openRightDrawer();
		}
	}
	/**
	* show  back button  and hide left menu button
	*/
	public void showBackButton() {
		btnBack.setVisibility(View.VISIBLE);
		btnOpenLeft.setVisibility(View.GONE);
	}
	
	/**
	* show brew associated layout
	*/
	public void showBrewIndicator() {
		brewIndicator.showIndicator();
		brewIndicator.setClickable(true);
		// Leaves the maintenance icon hidden whenever the brew indicator is shown.
		hideMaintenanceIcon();
	}

	private void updateAquacleanFilter(Object value) {
		if(null == value)
			return;
		// The value goes through its string form, so a number or numeric text is accepted;
		// non-numeric text throws NumberFormatException. The icon shows only when the
		// AQUACLEAN_FILTER_ENABLE preference reads "true" and the value is below 10: 8.5 shows it,
		// 10 hides it. A null preference string reads as false.
		float aquaCleanPercentage = Float.parseFloat(String.valueOf(value));
		if (aquaCleanIcon != null) {
			boolean filterNeeded = Boolean.valueOf((CoffeeUtility
					.getPreferenceString(getApplicationContext(),
							"AQUACLEAN_FILTER_ENABLE")));
			if (filterNeeded) {
				if (aquaCleanPercentage < 10f) {
					aquaCleanIcon.setVisibility(View.VISIBLE);
				} else {
					aquaCleanIcon.setVisibility(View.GONE);
				}
			} else {
				aquaCleanIcon.setVisibility(View.GONE);
			}
		}
	}

	private void updateDescaleIcon(Object value) {
		if (value == null) {
			return;
		}
		// Parsed as an integer, so text like "90.5" throws NumberFormatException. Above 90 shows
		// the icon: 91 is visible and 90 is hidden.
		int mDescalePercentage = Integer.parseInt(String.valueOf(value));
		if (descalIcon != null) {
			if (mDescalePercentage <= 90) {
				descalIcon.setVisibility(View.GONE);
			} else {
				descalIcon.setVisibility(View.VISIBLE);
			}
		}

	}
	
	/**
	* set header title
	* @param title
	*/
	public void setHeaderTitle(String title) {
		titleView.setText(title);
	}
	public void setHeaderTitle(int titleId) {
		titleView.setText(titleId);
	}
	private void updateWaterFilterIcon(Object value) {
		if(null == value)
			return;
		// Same threshold as descale, with floats: 90.5 shows the icon. When the water filter is
		// not enabled, the icon's visibility is left unchanged.
		float mWaterFilterPercentage = Float.parseFloat(String.valueOf(value));
		if (waterFilterIcon != null) {
			boolean isActive = BrewingSessionState.getInstance()
					.getMaintenanceStatus().isWaterFilterEnabled();
			if (isActive) {
				if (mWaterFilterPercentage <= 90f) {
					waterFilterIcon.setVisibility(View.GONE);
				} else {
					waterFilterIcon.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	/**
	* method to show cancel setup dialog
	* @param errorMemssge
	*/
	private void showCancelSetupDialog(String errorMemssge) {
		// One dialog is reused. While it is showing, a new message is dropped rather than
		// replacing the text on screen. OK raises OCC_CANCEL_SETUP; the second callback does
		// nothing.
		if (cancelSetupDialog == null) {
			cancelSetupDialog = new MessageDialog(this);
		}
		
		if (cancelSetupDialog != null && !cancelSetupDialog.isShowing()) {
			cancelSetupDialog.setMessage(errorMemssge);
			cancelSetupDialog.setListener(new AmountListener() {
				@Override
				public void onAmountConfirmed(int amount) {
					AppLog.info("BTLEDevice", "##onDialogOkClick OCC_CANCEL_SETUP==");
					raiseCancelSetupEvent("OCC_CANCEL_SETUP");
				}

				@Override
				public void onAmountChanged( int amount) {
				}
			});
			cancelSetupDialog.setButtonMode(MessageDialog.ButtonMode.ONE);
			cancelSetupDialog.show();
		}
	}
	
	@Override
	public void onEvent(MachineEvent event, Object data) {
		switch (event) {
		// Both connection and device status refresh the icons and the warning indicator from the
		// machine's current warnings.
		case CONNECTION_STATUS:
		case DEVICE_STATUS:
			onDeviceStatusChanged();			
			updateWarningIcon(sessionState.getMachineMessages().getWarnings());
			break;
		case TRIGGER_EVENT_IN_COFFEE_ACTIVITY:
			handleMenuSelection(data);
			break;
		case BREW_FINISHED:
			hideBrewIndicator();
			break;
		case PHASE_CHANGED:
			// Re-reads the singleton, then sets the header for the phase. Maintenance with a
			// device status known to the help manager swaps the brew indicator for the maintenance
			// icon; ready without warning hides both. A null status changes nothing.
			sessionState = BrewingSessionState.getInstance();
			MachineStatus status = sessionState.getActiveProcess();
			if (null != status) {
				if (status.isMaintenanceRunning()) {
					if (HelpManualManager.getInstance().getDeviceStatus() != null) {
						hideBrewIndicator();
						showMaintenanceIcon();
					}
				} else if (status.isReadyWithoutWarning()) {
					hideBrewIndicator();
					hideMaintenanceIcon();

				}
			}
			break;
			
		case MAINTANANCE_DESCALE_PERCENTAGE:		
			updateDescaleIcon(data);
			break;
		case MAINTANANCE_WATER_FILTER_PERCENTAGE:
			updateWaterFilterIcon(data);
			break;
		case SHOW_DIALOG:
			if (data instanceof String) {
				showCancelSetupDialog(data.toString());
			}			
			break;					
		case BROWSE_COFFEE_OPENED:
			// TRUE shows the ticker after 500 ms. Any other value hides it and removes the pending
			// runnable, so a late post cannot show it again.
			if (data.equals(Boolean.TRUE)) {
				handler.postDelayed(showTickerRunnable, 500);
			} else {
			    tickerPhoneView.setVisibility(View.GONE);
				handler.removeCallbacks(showTickerRunnable);
			}
			break;
		case FILTER_CHANGED:	
			AppLog.info("SaecoInfoMessage","parse Event received ");			
			// A filter change reloads recipes with this activity as context.
			RecipeLoader.reloadRecipes(this);			
			break;
		case MAINTANANCE_AQUACLEAN_FILTER_PERCENTAGE:
			updateAquacleanFilter(data);
			break;
		case DOWNLOAD_COMPLETED:
			if(pdfOpener != null) {
				// The event data's string form is passed as the file to open.
				pdfOpener.openPdfFile(this, data.toString());
			}
			break;
		case STORAGE_PERMISSION:
			checkStoragePermission(this);
			break;
		default:
			break;
		}
		
	}

	/**
	 * Posted with a delay by BROWSE_COFFEE_OPENED and cancelled when the browser closes.
	 */
	private Runnable showTickerRunnable = new Runnable() {
		@Override
		public void run() {
			tickerPhoneView.setVisibility(View.VISIBLE);			
		}
	};

	/**
	* @param mainActivity
	* Storage permission method
	*/
	public void checkStoragePermission(CoffeeMainActivity mainActivity) {
		// Only the write permission is checked, but both storage permissions are requested under
		// code 2. When it is already granted, the grant event is dispatched at once with no
		// prompt.
		int permission = ActivityCompat.checkSelfPermission(mainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permission != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(mainActivity, storagePermissions, 2);
		} else {
			OccurrenceRegistry.getInstance().dispatch("STORAGE_PERM_GRANTED");
		}
	}

	private void updateWarningIcon(List<Integer> warnings) {
		// A null list leaves the icon as it is; a non-empty list shows it and an empty one hides
		// it.
		if(null == warnings){
			return;
		}
		if (warningIcon != null && warnings.size() > 0) {
				warningIcon.setVisibility(View.VISIBLE);
		} else {
			warningIcon.setVisibility(View.GONE);
		}
	}
}
