/*
 * Shows a side panel with the coffee machine's Bluetooth connection state, its active warnings,
 * and the status of its water filter, descaling and AquaClean filter. Views are looked up once in
 * onCreateView. They are filled from stored preference strings on resume and whenever the panel is
 * about to open, and onEvent updates them live for the machine keys subscribed between onStart and
 * onStop. The aquaFilterFunctioning flag is read from preferences during each refresh and decides
 * whether water-filter events or AquaClean events may change the view, so live updates depend on a
 * refresh having run first. Taps post values to the brewing session or switch the host to its
 * Bluetooth screen.
 */
package com.philips.cl.di.saecoavanti.views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.dispatch.EventListener;
import com.philips.cl.di.saecoavanti.dispatch.OccurrenceHandler;
import com.philips.cl.di.saecoavanti.dispatch.OccurrenceRegistry;
import com.philips.cl.di.saecoavanti.machine.brewing.MachineStatus;
import com.philips.cl.di.saecoavanti.machine.progress.MachineEvent;
import com.philips.cl.di.saecoavanti.util.AppLog;
import com.philips.cl.di.saecoavanti.util.CoffeeUtility;
import com.philips.cl.di.saecoavanti.view.custom.XTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Receives three kinds of callback, all writing to the same view fields: machine events from the
 * brewing session through onEvent, taps on the bound views through onClick, and named panel
 * notifications through onOccurrence.
 */
public class RightOffCanvasFragment extends CommonBaseFragment implements
		EventListener, View.OnClickListener, OccurrenceHandler {
	
	private ImageView bluetoothIcon, standByIcon, alertIcon, aquaHelpIcon;
	/**
	 * Several of these labels are written both by the preference refresh and by live events, so
	 * whichever runs last decides what is shown.
	 */
	private XTextView bluetoothStatus, standByText, descalingStatus, statusDetail, deviceStatus, learnMoreText, descalingWarning, waterFilterWarning, 
				 aquaFilterCount, lastUpdatedDescaling, lastUpdatedAquaFilter, wantToConnect, reminderStatus, lastUpdatedWaterFilter;
	private ProgressBar waterFilterProgress, warningDaysProgress, aquaFilterProgress;
	private LinearLayout warningList, learnMoreLayout, learnMoreContainer;
	private RelativeLayout waterFilterLayout , aquaFilterLayout;
	private ImageButton learnMoreArrow;
	private Context context;
	private View rootView;
	/**
	 * Indexed directly by warning code, so code n shows entry n of the string array loaded in
	 * bindViews.
	 */
	private String[] warningMessages;
	/**
	 * Both flags start false and change only in refreshFromPreferences. Boolean.valueOf yields
	 * true only for the stored text "true" in any letter case, so a missing preference counts as
	 * false. aquaFilterFunctioning gates which filter events onEvent handles, while
	 * aquaFilterEnabled is read only by showAquaFilterStatus.
	 */
	boolean  aquaFilterEnabled = false ,aquaFilterFunctioning = false;
 
	/**
	 * Kept as a field so that onStop unsubscribes exactly the keys onStart subscribed.
	 */
	private List<MachineEvent> machineKeys = new ArrayList<MachineEvent>();
	
	@Override
	public void onSaveInstanceState(Bundle bundle) {
	}

	// Inflates the layout and binds its views
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		ViewGroup v = (ViewGroup) inflater.inflate(
				R.layout.right_off_canvas_layout, container, false);
		// Lets child views draw past this layout's bounds.
		v.setClipChildren(false);
		// The host activity serves as the context for every preference read and write below.
		context = getActivity();
		rootView = v;
		// bindViews reads rootView, so rootView must be assigned first, and every later handler
		// dereferences the fields that bindViews fills.
		bindViews();
		return v;
	}
	
	// Listens for the open and close notifications and refreshes from the stored values
	@Override
	public void onResume() {
		super.onResume();
		// onOccurrence collapses the learn-more panel on close and re-reads the stored values on open.
		OccurrenceRegistry.getInstance().register("RIGHTOFFCANVAS_HASCLOSED", this);
		OccurrenceRegistry.getInstance().register("RIGHTOFFCANVAS_WILLOPEN", this);
		// Refreshing here picks up any values stored while the fragment was not resumed.
		refreshFromPreferences();
	}

	@Override
	protected void setupViews() {
	}

	/**
	 * Looks up each view once, wires the click targets handled in onClick, loads the warning texts
	 * and starts two progress bars at zero.
	 */
	private void bindViews() {

		waterFilterLayout = (RelativeLayout) rootView	.findViewById(R.id.relativeLayout3_3);
		aquaFilterLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout3_4);
		aquaFilterProgress = (ProgressBar) rootView.findViewById(R.id.v_aqua_filter);
		waterFilterProgress = (ProgressBar) rootView.findViewById(R.id.v_water_filter);
		warningDaysProgress = (ProgressBar) rootView.findViewById(R.id.v_warning_in_days);
		
		bluetoothIcon = (ImageView) rootView.findViewById(R.id.ic_blutooth);
		standByIcon = (ImageView) rootView.findViewById(R.id.ic_standBy);
		standByText = (XTextView) rootView.findViewById(R.id.tv_standBy);
		bluetoothStatus = (XTextView) rootView.findViewById(R.id.bluetooth_status);
		statusDetail = (XTextView) rootView.findViewById(R.id.statusDetailMsg);
		lastUpdatedDescaling = (XTextView) rootView.findViewById(R.id.last_updated_descaling_status);
		lastUpdatedAquaFilter = (XTextView) rootView.findViewById(R.id.last_updated_aqua_filter_status);
		descalingStatus = (XTextView) rootView.findViewById(R.id.descaling_status);
		deviceStatus = (XTextView) rootView.findViewById(R.id.device_status);
		reminderStatus = (XTextView) rootView.findViewById(R.id.reminder_status);
		reminderStatus.setOnClickListener(this);
		descalingWarning = (XTextView) rootView.findViewById(R.id.descaling_warning);
		waterFilterWarning = (XTextView) rootView.findViewById(R.id.water_filter_status_warning);
		aquaFilterCount =(XTextView) rootView.findViewById(R.id.aqua_filter_count);
		lastUpdatedWaterFilter = (XTextView) rootView.findViewById(R.id.last_updated_water_filter_status);
		warningList =  (LinearLayout) rootView.findViewById(R.id.listViewAlert);
		alertIcon = (ImageView) rootView.findViewById(R.id.ic_alert);
		learnMoreLayout = (LinearLayout) rootView.findViewById(R.id.layout_learn_more);
		learnMoreLayout.setOnClickListener(this);
		learnMoreText = (XTextView) rootView.findViewById(R.id.tv_learn_more_connected);
		learnMoreArrow = (ImageButton) rootView.findViewById(R.id.btn_learn_more_up_down_arrow);
		learnMoreContainer = (LinearLayout) rootView.findViewById(R.id.ll_learn_more_txt_container);
		warningMessages =  getResources().getStringArray(R.array.maching_warning_list);
		wantToConnect = (XTextView)rootView.findViewById(R.id.want_to_connect);
		wantToConnect.setVisibility(View.VISIBLE);
		waterFilterProgress.setProgress(0);
		warningDaysProgress.setProgress(0);
		aquaHelpIcon = (ImageView) rootView.findViewById(R.id.ic_aqua_help_icon);
		aquaHelpIcon.setOnClickListener(this);
		wantToConnect.setOnClickListener(this);
		wantToConnect.setOnClickListener(this);
	}

	// Registers for the machine events shown on this screen
	@Override
	public void onStart() {
		// Subscribing happens before the base class start, and the views already exist because
		// onCreateView runs before onStart.
		registerMachineKeys();
		super.onStart();
	}
	
	// Unregisters from the machine events and the open and close notifications
	@Override
	public void onStop() {
		BrewingSessionState session = BrewingSessionState.getInstance();
		// Passing the same list that registerMachineKeys filled keeps subscription and
		// unsubscription matched.
		session.unsubscribeAll(machineKeys, this);
		OccurrenceRegistry.getInstance().unregister("RIGHTOFFCANVAS_HASCLOSED", this );
		OccurrenceRegistry.getInstance().unregister("RIGHTOFFCANVAS_WILLOPEN", this);
		super.onStop();
	}

	private void registerMachineKeys() {
		BrewingSessionState session = BrewingSessionState.getInstance();
		// With no session, no keys are added and nothing is posted. The list is refilled on each
		// start, not appended to.
		if (session != null) {
			machineKeys.clear();
			machineKeys.add(MachineEvent.MAINTANANCE_WATER_FILTER_STATUS);
			machineKeys.add(MachineEvent.MAINTANANCE_WATER_FILTER_PERCENTAGE);
			machineKeys.add(MachineEvent.MAINTANANCE_DESCALE_STATUS);
			machineKeys.add(MachineEvent.MAINTANANCE_DESCALE_PERCENTAGE);
			machineKeys.add(MachineEvent.MAINTANANCE_WATER_FILTER_ENABLE);
			machineKeys.add(MachineEvent.MAINTANANCE_LAST_UPDATED);
			machineKeys.add(MachineEvent.CONNECTION_STATUS);
			machineKeys.add(MachineEvent.MACHINE_WARNING_LIST);
			machineKeys.add(MachineEvent.DEVICE_STATUS);
			machineKeys.add(MachineEvent.LAST_CONNECTION_UPDATE);
			machineKeys.add(MachineEvent.MAINTANANCE_AQUACLEAN_FILTER_ENABLE);
			machineKeys.add(MachineEvent.MAINTANANCE_AQUACLEAN_FILTER_PERCENTAGE);
			machineKeys.add(MachineEvent.MAINTANANCE_AQUACLEAN_FILTER_COUNT);
			// From here on the session calls onEvent for each of these keys.
			session.subscribeAll(machineKeys, this);
		}
	}

	/**
	 * Most cases ignore the value passed in and read current values from the session or from
	 * preferences instead, so an event works as a signal to redraw one part of the panel.
	 */
	@Override
	public void onEvent(MachineEvent event, Object value) {
		AppLog.d("RightOffCanvas", "Key=" + event + " Value=" + value);
		BrewingSessionState session = BrewingSessionState.getInstance();
		switch (event) {
		
		case MACHINE_WARNING_LIST:
			// value must be a Boolean. It decides whether the warning codes are also saved to the
			// WARNING_LIST preference, while the codes themselves come from the session.
			showWarnings(session.getMachineMessages().getWarnings(), ((Boolean)value).booleanValue());
			break;
			
		case MAINTANANCE_WATER_FILTER_STATUS:
			// While the AquaClean filter is in use the water-filter layout is replaced, so
			// water-filter events change nothing. The enable flag comes from the stored
			// preference, not from the event value, and a missing preference reads as disabled.
			if ( ! aquaFilterFunctioning) {
				String waterFilterStatus = CoffeeUtility.getPreferenceString(context, "WATER_FILTER_ENABLE");
				boolean isWaterFilterEnable = Boolean.valueOf(waterFilterStatus);
				AppLog.d("RightOffCanvas", "MAINTANANCE_WATER_FILTER_STATUS= " + isWaterFilterEnable);
				if ( ! isWaterFilterEnable) {
					showWaterFilterDisabled();
				} else {
					waterFilterLayout.setVisibility(View.VISIBLE);
					aquaFilterLayout.setVisibility(View.GONE);
					Integer watrerFilterCupsLeft = session.getMaintenanceStatus().getWaterFilterStatus();
					Float waterFilterPercentage = session.getMaintenanceStatus().getWaterFilterPercentage();
	
					// Both values must be present; if either is missing, the panel keeps whatever
					// it showed before.
					if (watrerFilterCupsLeft != null &&  waterFilterPercentage != null) {
						updateWaterFilterOrClear(waterFilterPercentage);
						updateWaterFilterCupsLeft(watrerFilterCupsLeft);
					}
				}
			}
			break;
			
		// All three AquaClean keys redraw the same part of the panel from the session's current
		// values, and only while the AquaClean filter is in use.
		case MAINTANANCE_AQUACLEAN_FILTER_ENABLE:
		case MAINTANANCE_AQUACLEAN_FILTER_PERCENTAGE:
		case MAINTANANCE_AQUACLEAN_FILTER_COUNT:
			AppLog.d("RightOffCanvas", "MAINTANANCE_AQUACLEAN_FILTER_ENABLE= " + value);
			if (aquaFilterFunctioning)
				updateAquaFilter(session);
			break;
		case DEVICE_STATUS:
		case CONNECTION_STATUS:
			// Collapsing first matters because the learn-more text is chosen from the connection
			// state at the moment the panel expands, and it would otherwise describe the old
			// state.
			collapseLearnMore();
			refreshConnectionState(context);
			break;
		// Handled exactly like MAINTANANCE_WATER_FILTER_STATUS above.
		case MAINTANANCE_WATER_FILTER_ENABLE:
		case MAINTANANCE_WATER_FILTER_PERCENTAGE:
			if( ! aquaFilterFunctioning){
				String waterFilterStatus = CoffeeUtility.getPreferenceString(context, "WATER_FILTER_ENABLE");
				boolean isWaterFilterEnable = Boolean.valueOf(waterFilterStatus);
				AppLog.d("RightOffCanvas", "MAINTANANCE_WATER_FILTER_STATUS= " + isWaterFilterEnable);
				if ( ! isWaterFilterEnable) {
					showWaterFilterDisabled();
				} else {
					waterFilterLayout.setVisibility(View.VISIBLE);
					aquaFilterLayout.setVisibility(View.GONE);
					Integer watrerFilterCupsLeft = session.getMaintenanceStatus().getWaterFilterStatus();
					Float waterFilterPercentage = session.getMaintenanceStatus().getWaterFilterPercentage();
	
					if (watrerFilterCupsLeft != null &&  waterFilterPercentage != null) {
						updateWaterFilterOrClear(waterFilterPercentage);
						updateWaterFilterCupsLeft(watrerFilterCupsLeft);
					}
				}
			}
			break;

		case MAINTANANCE_DESCALE_STATUS:
			AppLog.d("RightOffCanvas", "MAINTANANCE_DESCALE_STATUS= " + value);
			// Descaling events check the stored AquaClean enable preference, not the cached
			// aquaFilterFunctioning flag. value must be non-null here, because toString is called
			// on it.
			if ( ! isAquaFilterEnabled())
				updateDescalingCups(value.toString());
			break;
			
		case MAINTANANCE_DESCALE_PERCENTAGE:
			AppLog.d("RightOffCanvas", "MAINTANANCE_DESCALE_PERCENTAGE= " + value);
			if ( ! isAquaFilterEnabled())
				updateDescalingProgress(value);
			break;

		case MAINTANANCE_LAST_UPDATED:
			showLastUpdated(session);
			break;
			
		case LAST_CONNECTION_UPDATE:
			// The event value is ignored, and the label shows the device's current local time.
			deviceStatus.setText(formatString(R.string.ScreenMachineDetailLastUpdate, formatCurrentTime()));
			break;

		default:
			break;
		}
	}

	
	/**
	 * Falls back to the unknown text and an empty bar when no percentage is given.
	 */
	private void updateWaterFilterOrClear(Object waterFilterPercentage) {
		if (waterFilterPercentage != null) {
			updateWaterFilterPercentage(waterFilterPercentage);
		} else {
			waterFilterWarning.setText(getUnknownStatusText());
			waterFilterProgress.setProgress(0);
		}
	}
	
	private void updateWaterFilterPercentage(Object waterFilterPercentage) {
		// Going through String.valueOf accepts a Float or a numeric String alike. The bar shows
		// the used share, so 70.0 gives 30. A fractional result such as 100 - 30.5 = 69.5 is
		// truncated to 69.
		float waterFilterPercentageFloat = Float.parseFloat(String.valueOf(waterFilterPercentage));
		waterFilterProgress.setProgress((int)(100.0 - waterFilterPercentageFloat));
	}

	private void updateDescalingCups(String descalingCups) {
		if (descalingCups != null) {
			// IN_X_CUPS gets the count as text, for example "12".
			descalingWarning.setText(formatString(R.string.IN_X_CUPS, descalingCups));
		} else {
			descalingWarning.setText(getUnknownStatusText());
		}
	}

	private void updateDescalingProgress(Object descalingProgress) {
		if (descalingProgress != null) {
			// The value must be a whole-number string; text such as "95.5" throws
			// NumberFormatException.
			int descalingProgressInt = Integer.parseInt(String.valueOf(descalingProgress));
			// The bar shows 100 minus the value, so "95" gives 5. Above 90 the warning switches to
			// the descale message and replaces the cups text that callers write just before; 90
			// itself keeps the cups text.
			warningDaysProgress.setProgress(100 - descalingProgressInt);
			if (descalingProgressInt > 90) {
				descalingWarning.setText(getResources().getString(R.string.DESCALE_MACHINE));
			}
		} else {
			warningDaysProgress.setProgress(0);
		}
	}

	private String getUnknownStatusText() {
		return CoffeeUtility.getStringResource(context, R.string.ScreenMachineDetailConnectionUnknown);
	}
	
	private void updateWaterFilterCupsLeft(Object watrerFilterCupsLeft) {
		if (watrerFilterCupsLeft != null) {
			if (waterFilterWarning != null) {
				// ABOUT_X_CUPS_LEFT receives the count through String.valueOf, so either an
				// Integer or a String works.
				waterFilterWarning.setText(formatString(R.string.ABOUT_X_CUPS_LEFT, watrerFilterCupsLeft));
			}
		} else {
			waterFilterWarning.setText(getUnknownStatusText());
			waterFilterProgress.setProgress(0);
		}
	}

	/**
	 * One stored maintenance time is written into all three last-updated labels, whichever filter
	 * layout is visible.
	 */
	private void showLastUpdated(BrewingSessionState session) {
		String lastUpdate = session.getMaintenanceStatus().getLastUpdated();
		lastUpdatedWaterFilter.setText(formatString(R.string.ScreenMachineDetailLastUpdate, lastUpdate));
		lastUpdatedDescaling.setText(formatString(R.string.ScreenMachineDetailLastUpdate, lastUpdate));
		lastUpdatedAquaFilter.setText(formatString(R.string.ScreenMachineDetailLastUpdate, lastUpdate));
	}
	
	private String formatCurrentTime() {
		// A new formatter on each call means no SimpleDateFormat instance is shared, since that
		// class is not thread-safe. The pattern gives a 24-hour time followed by day/month, with
		// no year.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm dd/MM", Locale.getDefault());
		return sdf.format(new Date());
	}

	/**
	 * Shows the connect prompt and the learn-more row. If no connection time was ever stored, the
	 * device status keeps its previous text.
	 */
	private void showBluetoothDisconnected() {
		standByIcon.setVisibility(View.INVISIBLE);
		standByText.setVisibility(View.GONE);
		
		// set last updated status
		String lastUpdated = CoffeeUtility.getPreferenceString(context, "LAST_UPDATED_CONNECTION");
		if (lastUpdated != null) {
			deviceStatus.setText(formatString(R.string.ScreenMachineDetailLastUpdate, lastUpdated));
		}
		learnMoreLayout.setVisibility(View.VISIBLE);
		bluetoothIcon.setImageResource(R.drawable.ic_bluetooth_disconnect);
		bluetoothStatus .setText(R.string.ScreenMachineDetailConnectionNotConnected);
		statusDetail.setText(R.string.ScreenMachineDetailConnectionNotConnectedDetail);
		wantToConnect.setVisibility(View.VISIBLE);
		statusDetail.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Same layout as the disconnected state, except that the connect prompt is hidden.
	 */
	private void showBluetoothDisabled() {
		standByIcon.setVisibility(View.INVISIBLE);
		standByText.setVisibility(View.GONE);
		
		learnMoreLayout.setVisibility(View.VISIBLE);
		bluetoothIcon.setImageResource(R.drawable.ic_bluetooth_disconnect);
		bluetoothStatus .setText(R.string.ScreenMachineDetailConnectionNotEnabled);
		statusDetail.setText(R.string.ScreenMachineDetailConnectionNotEnabledDetail);
		wantToConnect.setVisibility(View.GONE);
		statusDetail.setVisibility(View.VISIBLE);
		// set last updated status
		String lastUpdated = CoffeeUtility.getPreferenceString(context, "LAST_UPDATED_CONNECTION");
		if (lastUpdated != null) {
			deviceStatus.setText(formatString(R.string.ScreenMachineDetailLastUpdate, lastUpdated));
		}

	}

	/**
	 * The context argument is used for saving, while the reads below use the fragment's own
	 * context field.
	 */
	private void showBluetoothConnected(Context context) {
		// Save the last refresh time to show at stand by screen
		CoffeeUtility.saveString(context, "LAST_UPDATED_CONNECTION", formatCurrentTime());
		bluetoothIcon.setImageResource(R.drawable.ic_bluetooth);
		bluetoothStatus .setText(R.string.ScreenMachineDetailConnectionConnected);
		learnMoreLayout.setVisibility(View.GONE);
		wantToConnect.setVisibility(View.GONE);
		statusDetail.setVisibility(View.GONE);
		
		MachineStatus status = BrewingSessionState.getInstance().getActiveProcess();
		if (status != null && status.getStatus() != null) {
			// The ready case writes the ready string into deviceStatus. updateStatusVisibility
			// later compares against that text to hide the last-updated labels.
			switch (status.getStatus()) {
			case SGB_STATUS_READY:
				standByText.setVisibility(View.GONE);
				standByIcon.setVisibility(View.INVISIBLE);
				deviceStatus.setText(R.string.SGB_STATUS_READY);
				break;
				
			case SGB_STATUS_SHUTTING_DOWN:
				// Shutting down shows the standby views only when a connection time is stored.
				String lastRefreshTime = CoffeeUtility.getPreferenceString(this.context, "LAST_UPDATED_CONNECTION");
				if (lastRefreshTime != null) {
					standByText.setVisibility(View.VISIBLE);
					standByIcon.setVisibility(View.VISIBLE);
					deviceStatus.setText(formatString(R.string.ScreenMachineDetailLastUpdate, lastRefreshTime ));
				}
				break;
				
			case SGB_STATUS_BUSY:
				standByText.setVisibility(View.GONE);
				standByIcon.setVisibility(View.INVISIBLE);
				break;
				
			case SGB_STATUS_BREWING:
			case SGB_STATUS_SHUTTING_DOWN_RINSING:
				standByText.setVisibility(View.GONE);
				standByIcon.setVisibility(View.INVISIBLE);
				break;
				
			default:
				break;
			}
		}
		
		// This runs after the status switch, so a machine in standby always ends with the standby
		// views visible, whatever the status case set.
		if (BrewingSessionState.getInstance().getMachineState().isInStandBy()) {
			String updateTime = CoffeeUtility.getPreferenceString(this.context, "LAST_UPDATED_CONNECTION");
			standByIcon.setVisibility(View.VISIBLE);
			standByText.setVisibility(View.VISIBLE);
			if (updateTime != null) {
				deviceStatus.setText(formatString(R.string.ScreenMachineDetailLastUpdate, updateTime));
			}
		}
	}
	
	/**
	 * The ready state is detected from the text currently in deviceStatus, so this must run after
	 * that text is set. Any other text, including a last-update line, shows the three last-updated
	 * labels.
	 */
	public void updateStatusVisibility() {
		String readyText = getResources().getString(R.string.SGB_STATUS_READY);
		if ((deviceStatus.getText()).toString().equals(readyText)) {
			standByIcon.setVisibility(View.INVISIBLE);
			standByText.setVisibility(View.GONE);
			lastUpdatedWaterFilter.setVisibility(View.GONE);
			lastUpdatedDescaling.setVisibility(View.GONE);
			lastUpdatedAquaFilter.setVisibility(View.GONE);
		} else {
			lastUpdatedWaterFilter.setVisibility(View.VISIBLE);
			lastUpdatedDescaling.setVisibility(View.VISIBLE);
			lastUpdatedAquaFilter.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Keeps the water-filter layout visible, but with the disabled text and an empty bar.
	 */
	private void showWaterFilterDisabled() {
		waterFilterLayout.setVisibility(View.VISIBLE);
		aquaFilterLayout.setVisibility(View.GONE);
		waterFilterWarning.setText(getResources().getString(R.string.DISABLED));
		waterFilterProgress.setProgress(0);
	}
	
	private void showAquaFilterDisabled() {
		aquaFilterLayout.setVisibility(View.VISIBLE);
		waterFilterLayout.setVisibility(View.GONE);
		descalingStatus.setText(R.string.AquacleanFilterNotActive);
	}
	
	/**
	 * Only GONE counts as collapsed; a container in any other visibility state is collapsed by
	 * this call.
	 */
	private void toggleLearnMore() {
		BrewingSessionState session = BrewingSessionState.getInstance();
		if (learnMoreContainer.getVisibility() == View.GONE) {
			learnMoreContainer.setVisibility(View.VISIBLE);
			learnMoreArrow.setBackgroundResource(R.drawable.bts_up_arrow);
			// Bluetooth enabled without a machine connection gets the not-connected message. Every other state
			// gets the disabled detail text.
			if (session.isBluetoothEnabled() && !session.isDeviceConnected()) {
				learnMoreText.setText(R.string.ScreenMachineDetailLearnMoreNotConnectedMessage);	
			}else{
				learnMoreText.setText(R.string.BT_SETUP_STATE_DISABLED_DETAIL);		
			}
		} else {
			collapseLearnMore();
		}

	}
	
	private void collapseLearnMore() {
		learnMoreContainer.setVisibility(View.GONE);
		learnMoreArrow.setBackgroundResource(R.drawable.bts_down_arrow);
	}
	
	/**
	 * Nothing is drawn until setup has been completed. The AquaClean flags are cached here for
	 * onEvent and showAquaFilterStatus before any status is drawn.
	 */
	private void refreshFromPreferences() {
		if (!CoffeeUtility.isSetupDone(context))
			return;
		updateWarningList();
		aquaFilterEnabled = isAquaFilterEnabled();
		aquaFilterFunctioning = Boolean.valueOf(CoffeeUtility.getPreferenceString(context,
				"AQUACLEAN_FILTER_FUNCTIONING"));
		String aquaFilterCount = CoffeeUtility.getPreferenceString(context,
				"AQUACLEAN_COUNT");
		String aquaFilterPercentage = CoffeeUtility.getPreferenceString(context,
				"AQUACLEAN_PERCENTAGE");
		String waterFilterCupsLeft = CoffeeUtility.getPreferenceString(context,
				"WATER_FILTER_CUPS_LEFT");
		String waterFilterPercentage = CoffeeUtility.getPreferenceString(
				context, "WATER_FILTER_PERCENTAGE");
		String descalingCups = CoffeeUtility.getPreferenceString(context,
				"DESCALE_CUPS_LEFT");
		String descalingPercentage = CoffeeUtility.getPreferenceString(context,
				"DESCALE_PERCENTAGE");
		String lastUpdatedMaintanance = CoffeeUtility.getPreferenceString(
				context, "LAST_UPDATED_RECEIVED");
		String lastUpdatedConnection = CoffeeUtility.getPreferenceString(
				context, "LAST_UPDATED_CONNECTION");

		// A null connection time gives the template with an empty value. refreshConnectionState
		// may then overwrite this text, for example with the ready string.
		deviceStatus.setText(formatString(R.string.ScreenMachineDetailLastUpdate, lastUpdatedConnection));
		refreshConnectionState(context);
		// If any one of these five preferences is missing (or saved as "null" before the statistics
		// arrived), everything is shown as unknown. The AquaClean values are not part of this check.
		if ((waterFilterCupsLeft == null || waterFilterPercentage == null
				|| descalingCups == null || descalingPercentage == null || lastUpdatedMaintanance == null
				|| "null".equals(waterFilterCupsLeft) || "null".equals(descalingCups) || "null".equals(descalingPercentage))) {
			// Only the descaling and water-filter texts are set to unknown here; the AquaClean
			// views and the label visibility are left as they were.
			descalingWarning.setVisibility(View.VISIBLE);
			lastUpdatedWaterFilter.setText(formatString(R.string.ScreenMachineDetailLastUpdate, ""));
			lastUpdatedDescaling.setText(formatString(R.string.ScreenMachineDetailLastUpdate, ""));
			lastUpdatedAquaFilter.setText(formatString(R.string.ScreenMachineDetailLastUpdate, ""));
			descalingWarning.setText(getUnknownStatusText());
			waterFilterWarning.setText(getUnknownStatusText());
		} else {
			// The functioning flag chooses which filter layout is shown. Descaling values are
			// drawn here only on the water-filter path and are passed on for the AquaClean path.
			if (!aquaFilterFunctioning) {
				updateDescalingCups(descalingCups);
				updateDescalingProgress(descalingPercentage);
				showWaterFilterStatus(waterFilterCupsLeft,
						waterFilterPercentage, lastUpdatedMaintanance);
			} else {
				showAquaFilterStatus(descalingCups, descalingPercentage,
						aquaFilterCount, aquaFilterPercentage,
						lastUpdatedMaintanance);
			}
			// Runs again because the status text may have changed after refreshConnectionState.
			updateStatusVisibility();
		}
	}
	
	
	/**
	 * Rebuilds the warning rows from the comma list saved by showWarnings, such as "3,7,".
	 * String.split drops the trailing empty piece, giving 3 and 7. Blank pieces are skipped, but
	 * the rest are parsed untrimmed, so they must be bare digits. An empty stored string yields an
	 * empty list, which hides the alert icon; a missing preference leaves the view untouched.
	 */
	private void updateWarningList() {
		List<Integer> warningList = null;
		String stringList =  CoffeeUtility.getPreferenceString(context, "WARNING_LIST");
		if ( stringList!=null){
			String[] codes = stringList.split(",");
			warningList = new ArrayList<Integer>();
			for(int i =0;i<codes.length;i++){
				if(codes[i].trim().length()!=0)
					warningList.add(Integer.valueOf(codes[i]));
			}
		}
		if (warningList != null) {
			// Not saved again, since the list was just read from that same preference.
			showWarnings(warningList, false);
		}
	}
	
	/**
	 * Builds the comma list and the row texts in one pass. Each code indexes warningMessages, so a
	 * code outside the array throws. For codes 2 and 5 with save set, "2,5," is stored, the icon
	 * shows and two rows are added. An empty list saves "" and hides the icon; a null list hides
	 * the icon, saves nothing and clears the rows. Nothing happens before bindViews has set the
	 * views.
	 */
	private void showWarnings(List<Integer> warnings, boolean save) {
		if (alertIcon != null) {
			StringBuilder stringBuilder = new StringBuilder();
			List<String> warningsStringList = new ArrayList<String>();
			if (warnings != null) {
				for (int warning : warnings) {
					stringBuilder.append(warning).append(",");
					warningsStringList.add(warningMessages[warning]);
				}
				if (save)
					CoffeeUtility.saveString(context,"WARNING_LIST", stringBuilder.toString() );
				if (warnings.size() > 0) {
					alertIcon.setVisibility(View.VISIBLE);
				} else {
					alertIcon.setVisibility(View.GONE);
				}
			} else {
				alertIcon.setVisibility(View.GONE);
			}

			LayoutInflater inflater = LayoutInflater.from(context);
			// Old rows are removed first, so repeated calls replace the list rather than add to
			// it.
			warningList.removeAllViews();
			for (String text : warningsStringList) {
				XTextView textView = (XTextView) inflater.inflate(R.layout.warning_list_row, null);
				textView.setText(text);
				warningList.addView(textView);
			}
		}

	}
	
	/**
	 * Reads the preference on every call, unlike the aquaFilterEnabled field, which is cached
	 * during a refresh.
	 */
	private boolean isAquaFilterEnabled() {
		return Boolean.valueOf(CoffeeUtility.getPreferenceString(	context, "AQUACLEAN_FILTER_ENABLE"));
	}
	
	/**
	 * The percentage here is a stored string, parsed inside updateWaterFilterPercentage. The
	 * last-updated labels are written whether or not the filter is enabled.
	 */
	private void showWaterFilterStatus(String waterFilterCupsLeft,String waterFilterPercentage, String lastUpdatedMaintanance) {
		aquaFilterLayout.setVisibility(View.GONE);
		waterFilterLayout.setVisibility(View.VISIBLE);
		String waterFilterStatus = CoffeeUtility.getPreferenceString(context, "WATER_FILTER_ENABLE");
		boolean isWaterFilterEnable = Boolean.valueOf(waterFilterStatus);
		if (isWaterFilterEnable) {
			if (waterFilterCupsLeft != null && waterFilterPercentage != null) {
				updateWaterFilterCupsLeft(waterFilterCupsLeft);
				updateWaterFilterPercentage(waterFilterPercentage);
			}
		} else {
			AppLog.i("CoffeeDetails", "Water Filter Disabled");
			waterFilterWarning.setText(getResources().getString(R.string.DISABLED));
			waterFilterProgress.setProgress(0);
		}
		lastUpdatedWaterFilter.setText(formatString(R.string.ScreenMachineDetailLastUpdate, lastUpdatedMaintanance));
		lastUpdatedDescaling.setText(formatString(R.string.ScreenMachineDetailLastUpdate, lastUpdatedMaintanance));
		lastUpdatedAquaFilter.setText(formatString(R.string.ScreenMachineDetailLastUpdate, lastUpdatedMaintanance));
		
	}
	
	/**
	 * Three cases are handled. When enabled, it shows the active text, hides the descaling warning
	 * and draws the count and fill. When not enabled but the filter is functioning, it shows the
	 * not-active text and falls back to the descaling values. Otherwise only the count text is
	 * written and the bar is cleared.
	 */
	private void showAquaFilterStatus(String descalingCups, String descalingProgress, String aquaFilterCount, String aquaFilterPercentage,String lastUpdatedMaintanance) {
		
		AppLog.d("RightOffCanvas", "aquaFilterEnable=" +  aquaFilterEnabled);
		AppLog.d("RightOffCanvas", "aquaFilterCount=" +  aquaFilterCount);
		AppLog.d("RightOffCanvas", "aquaCleanPercentage=" +  aquaFilterPercentage);
		AppLog.d("RightOffCanvas", "lastMaintananceUpdate=" +  lastUpdatedMaintanance);

		aquaFilterLayout.setVisibility(View.VISIBLE);
		waterFilterLayout.setVisibility(View.GONE);
		if (aquaFilterEnabled) {
			descalingStatus.setText(getResources().getString(R.string.AquacleanFilterActive));			 
			descalingWarning.setVisibility(View.INVISIBLE);
			warningDaysProgress.setProgress(0);
			// The count must be an integer string and the percentage a float string; only the
			// count is checked against the text "null".
			if (aquaFilterCount != null && !"null".equals(aquaFilterCount) && aquaFilterPercentage != null) {
				updateAquaFilterCount(Integer.parseInt(aquaFilterCount));
				updateAquaFilterProgress(Float.parseFloat(aquaFilterPercentage));
			}
		} else {
			if (aquaFilterFunctioning) {
				descalingStatus.setText(getResources().getString(R.string.AquacleanFilterNotActive));
				this.aquaFilterCount.setText(getResources().getString(R.string.DISABLED));
				updateDescalingCups(descalingCups);
				updateDescalingProgress(descalingProgress);
			} else {
				AppLog.i("CoffeeDetails", "Aquaclean Filter Disabled");
				this.aquaFilterCount.setText(formatString(R.string.ABOUT_X_8_COUNT, aquaFilterCount));
				aquaFilterProgress.setProgress(0);
			}
		}
		lastUpdatedWaterFilter.setText(formatString(R.string.ScreenMachineDetailLastUpdate, lastUpdatedMaintanance));
		lastUpdatedDescaling.setText(formatString(R.string.ScreenMachineDetailLastUpdate, lastUpdatedMaintanance));
		lastUpdatedAquaFilter.setText(formatString(R.string.ScreenMachineDetailLastUpdate, lastUpdatedMaintanance));
	}
	
	/**
	 * Fills the template with the value as text, or with "" when the value is null; for example, a
	 * count of 12 becomes "12" in the template.
	 */
	private String formatString(int formatStringResId, Object object) {
		String formatString = getResources().getString(formatStringResId);
		if (object != null) {
			return String.format(formatString, String.valueOf(object));
		}
		return String.format(formatString, "");
	}

	@Override
	public void onClick(View v) {
		BrewingSessionState session = BrewingSessionState.getInstance();
		switch (v.getId()) {
		case R.id.layout_learn_more:
			toggleLearnMore();
			break;
		
		case R.id.reminder_status:
			// Both help taps post a request string on TRIGGER_EVENT_IN_COFFEE_ACTIVITY and leave
			// the handling to whatever listens on the session.
			session.postValue(MachineEvent.TRIGGER_EVENT_IN_COFFEE_ACTIVITY,
					"HELP_AND_MAINTANANCE");
			break;
			
		case R.id.ic_aqua_help_icon:
			session.postValue(MachineEvent.TRIGGER_EVENT_IN_COFFEE_ACTIVITY,
					"HELP_AQUA_FILTER");
			break;
		case R.id.want_to_connect:
			// The parent must be a RightOffCanvasHostFragment or the cast throws. After the
			// switch, the setup state records that it came from this prompt.
			OccurrenceRegistry.getInstance().dispatch(
					"occ_btle_device_removed");
			((RightOffCanvasHostFragment) this.getParentFragment()).showBluetoothFragment();
			session.getSetupState().setFromWantsToConnect(true);
			break;
		default:
			break;
		}
	}

	/**
	 * Exactly one of the three Bluetooth layouts is drawn. The visibility check follows so that it
	 * sees the status text just set.
	 */
	public void refreshConnectionState(Context context){
		BrewingSessionState session = BrewingSessionState.getInstance();
		if (session.isBluetoothEnabled()) {
			if (session.isDeviceConnected()) {
				showBluetoothConnected(context);
			} else {
				showBluetoothDisconnected();
			}
		} else {
			showBluetoothDisabled();
		}
		updateStatusVisibility();	
	}
	
	/**
	 * Only the two panel notifications registered in onResume are handled; other names are
	 * ignored.
	 */
	@Override
	public void onOccurrence(String msg) {
		if("RIGHTOFFCANVAS_HASCLOSED".equals(msg)) {
			collapseLearnMore();
		} else if ("RIGHTOFFCANVAS_WILLOPEN".equals(msg)) {
			refreshFromPreferences();
		}
	}
	
	/**
	 * Reads the count and fill from the session and checks the enable preference afresh. When
	 * enabled, nothing changes unless both values exist. When disabled, the not-active layout is
	 * shown: a count above zero is formatted, zero or less reads as disabled, and the fill goes
	 * straight to the bar.
	 */
	private void updateAquaFilter(BrewingSessionState session) {
		AppLog.d("RightOffCanvas", "updateAquacleanFilter aquaFilterEnable= " + isAquaFilterEnabled());
		Integer aquaCleanFilterCount = session.getMaintenanceStatus().getAquacleanFilterCount();
		Float aquaCleanFilterPercentage = session.getMaintenanceStatus().getAquacleanFilterPercentage();
		if (isAquaFilterEnabled()) {
			AppLog.d("RightOffCanvas", "aquaCleanFilterCount= " + aquaCleanFilterCount);
			AppLog.d("RightOffCanvas", "aquaCleanFilterPercentage= " + aquaCleanFilterPercentage);
			if (aquaCleanFilterCount != null && aquaCleanFilterPercentage != null) {
				descalingStatus.setText(getResources().getString(R.string.AquacleanFilterActive));
				descalingWarning.setText(getResources().getString(R.string.DISABLED));
				warningDaysProgress.setProgress(0);
				updateAquaFilterCount(aquaCleanFilterCount);
				updateAquaFilterPercentage(aquaCleanFilterPercentage);
			}
		} else {
			showAquaFilterDisabled();
			if (aquaCleanFilterCount != null && aquaCleanFilterPercentage != null) {
				if (aquaCleanFilterCount > 0) {
					aquaFilterCount.setText(formatString(R.string.ABOUT_X_8_COUNT, aquaCleanFilterCount));
				} else {
					aquaFilterCount.setText(getResources().getString(R.string.DISABLED));
				}
				updateAquaFilterProgress(aquaCleanFilterPercentage);
			}
		}
	}

	/**
	 * A count of zero reads as unknown and clears the bar.
	 */
	private void updateAquaFilterCount(int aquaCleanFilterCount) {
		if (aquaCleanFilterCount != 0) {
			if (aquaFilterCount != null) {
				aquaFilterCount.setText(formatString(R.string.ABOUT_X_8_COUNT, aquaCleanFilterCount));
			}
		} else {
			aquaFilterCount.setText(getUnknownStatusText());
			aquaFilterProgress.setProgress(0);
		}
	}
	
	private void updateAquaFilterPercentage(Float aquaCleanFilterPercentage) {
		if (aquaCleanFilterPercentage != null) {
			AppLog.d("RightOffCanvas", "updateAquaCleanFilterPercentage = " + aquaCleanFilterPercentage);
			updateAquaFilterProgress(aquaCleanFilterPercentage);
		} else {
			aquaFilterCount.setText(getUnknownStatusText());
			aquaFilterProgress.setProgress(0);
		}
	}
	
	/**
	 * The fill goes to the bar as is, truncated, so 42.9 gives 42; the water-filter and descaling
	 * bars instead show 100 minus their value. A null argument throws on unboxing.
	 */
	private void updateAquaFilterProgress(Float aquaCleanFilterPercentage) {
		AppLog.d("RightOffCanvas", "aquaCleanFilterPercentage = " + aquaCleanFilterPercentage);
		aquaFilterProgress.setProgress(aquaCleanFilterPercentage.intValue());
	}
}
