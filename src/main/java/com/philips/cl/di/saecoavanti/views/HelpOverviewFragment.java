/*
 * Forwards a tapped help topic to the parent screen and refreshes the overview when the water
 * filter state changes. The overview view reports selections through onTypeSelected, which hands
 * each concrete type to the parent HelpAndManualFragment's detail view. Filter events from the
 * brewing session's dispatcher trigger a relayout. Listeners are added while the view exists or is
 * resumed and removed in onPause.
 */
package com.philips.cl.di.saecoavanti.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.SaecoAvantiApplication;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.machine.progress.MachineEvent;
import com.philips.cl.di.saecoavanti.dispatch.EventListener;
import com.philips.cl.di.saecoavanti.parser.dataobjects.helpandmanual.HelpAndManualType;
import com.philips.cl.di.saecoavanti.util.AppLog;
import com.philips.cl.di.saecoavanti.view.custom.HelpAndManualOverviewView;

public class HelpOverviewFragment extends CommonBaseFragment implements
		HelpAndManualOverviewView.OverviewListener, EventListener {

	HelpAndManualOverviewView overviewView;

	/**
	 * Shows the detail screen with an enter/exit transition, and only when nested in a
	 * HelpAndManualFragment; otherwise a selection does nothing.
	 */
	private void showHelp(HelpAndManualType type) {
		Fragment parentFragment = getParentFragment();
		if(parentFragment != null && parentFragment instanceof HelpAndManualFragment){
			((HelpAndManualFragment)parentFragment).showDetailsFragment(type, BaseFragment.FragmentTransitionMode.ENTEREXIT);
		}
	}

	public void onSaveState(Bundle bundle) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_hm_overview, container,
				false);
		// The custom view calls back into this fragment when the user picks a topic.
		overviewView = (HelpAndManualOverviewView) view
				.findViewById(R.id.hm_overview_view);
		overviewView.setOverviewListener(this);
		// onPause removes these subscriptions and onResume adds them again. The functioning flag's
		// event comes before the new filter is saved; FILTER_CHANGED comes after.
		BrewingSessionState.getInstance()
				.getEventDispatcher()
				.addListener(
						MachineEvent.MAINTANANCE_AQUACLEAN_FILTER_FUNCTIONING,
						this);
		BrewingSessionState.getInstance().getEventDispatcher().addListener(MachineEvent.FILTER_CHANGED, this);
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		BrewingSessionState.getInstance()
				.getEventDispatcher()
				.removeListener(
						MachineEvent.MAINTANANCE_AQUACLEAN_FILTER_FUNCTIONING,
						this);
		BrewingSessionState.getInstance().getEventDispatcher().removeListener(MachineEvent.FILTER_CHANGED, this);
	}

	@Override
	public void onResume() {
		super.onResume();
		BrewingSessionState.getInstance().getEventDispatcher().addListener(MachineEvent.MAINTANANCE_AQUACLEAN_FILTER_FUNCTIONING, this);
		BrewingSessionState.getInstance().getEventDispatcher().addListener(MachineEvent.FILTER_CHANGED, this);
		// The guidance drawer entry is opened here, and setupViews then calls closeDrawerAt for
		// the same entry.
		openDrawerAt(R.string.ScreenMenuGuidance);
		setupViews();
	}

	@Override
	protected void setupViews() {
		closeDrawerAt(R.string.ScreenMenuGuidance);
	}

	@Override
	public void onTypeSelected(HelpAndManualType type) {
		// Every concrete type is passed through unchanged; NONE, or any type not listed, opens
		// nothing.
		switch (type) {
		case AQUACLEAN_FILTER:
			showHelp(HelpAndManualType.AQUACLEAN_FILTER);
			break;
		case WATER_FILTER:
			showHelp(HelpAndManualType.WATER_FILTER);
			break;
		case DESCALING:
			showHelp(HelpAndManualType.DESCALING);
			break;
		case MILK_CARAFE:
			showHelp(HelpAndManualType.MILK_CARAFE);
			break;
		case COFFEE_BEAN_SWITCHER:
			showHelp(HelpAndManualType.COFFEE_BEAN_SWITCHER);
			break;
		case BREW_GROUP:
			showHelp(HelpAndManualType.BREW_GROUP);
			break;
		case SETTING_UP_SEACO:
			showHelp(HelpAndManualType.SETTING_UP_SEACO);
			break;
		case NONE:
			break;
		default:
			break;
		}
	}

	@Override
	public void onEvent(MachineEvent key, Object value) {
		// Every event is logged before dispatch.
		AppLog.debug("RightOffCanvas", "Key=" + key + " Value=" + value);
		switch (key) {
		case FILTER_CHANGED:
		case MAINTANANCE_AQUACLEAN_FILTER_FUNCTIONING:
			// Both filter events lead to the same refresh. Tablets defer it to a layout listener,
			// while phones relayout immediately.
			if (SaecoAvantiApplication.getInstance().isTablet()) {
				overviewView.addLayoutListener();
			} else {
				overviewView.updateLayout();
			}
			break;
		// CONNECTION_STATUS is not subscribed here, so it is ignored if it ever arrives.
		case CONNECTION_STATUS:
			break;
		default:
			break;
		}
	}
}
