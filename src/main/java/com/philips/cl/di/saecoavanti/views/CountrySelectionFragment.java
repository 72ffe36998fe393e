/*
 * Shows the saved country and lets the user pick another one from the supported_location_list
 * string array. The change button reveals the list panel and the cancel button hides it. Tapping
 * an entry shows its name and hides the panel, then posts a task that saves the country through
 * LocaleUtil and notifies every ListenerHub listener. The application context captured in onCreate
 * serves both initViews and the posted task.
 */
package com.philips.cl.di.saecoavanti.views;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.util.FontUtil;
import com.philips.cl.di.saecoavanti.util.ListenerHub;
import com.philips.cl.di.saecoavanti.util.LocaleUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class CountrySelectionFragment extends BaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	
	private TextView currentLocationText;
	private RelativeLayout locationListLayout;
	/**
	 * This list also backs the list adapter, so a ListView position indexes straight into it.
	 */
	private ArrayList<String> locationNames = null;
	private Context context;

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	}

	/**
	 * notifyListeners takes no argument, so the new country is not passed along here; it is saved
	 * through LocaleUtil just before this call.
	 */
	private void notifyCountryChanged() {
		ListenerHub.getInstance().notifyListeners();
	}
	
	
	@Override
	public void onDestroyView() {
		
		super.onDestroyView();
	}
	

	@Override
	public void onResume() {
		setupViews();
		// setupViews sets the same title, so it is applied twice.
		setScreenTitle(R.string.ScreenMenuCountry);
		super.onResume();
	}
	
	

	@Override
	public void onClick(View view) {
		// Other view ids fall through the switch and are ignored.
		switch (view.getId()) {
		case R.id.btn_change_location:
			locationListLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_cancel_location:
			locationListLayout.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View view, final int position,
			long id) {
		String currentLocation = locationNames.get(position);
		currentLocationText.setText(currentLocation);
		locationListLayout.setVisibility(View.GONE);

		// The no-argument Handler uses the current thread's looper. From this click callback that
		// is the main thread, so the save and the notification run after this click handling
		// returns, and the text and panel changes come first.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				// position is read again when the task runs, from the same list that supplied the
				// label text.
				LocaleUtil.saveCountry(context, locationNames.get(position));
				notifyCountryChanged();
			}
		});

	}

	@Override
	protected void setupViews() {
		setScreenTitle(R.string.ScreenMenuCountry);
	}
	
	@Override
	protected BaseFragment.AnimationType getDefaultAnimationType() {
		return AnimationType.RIGHT_TO_LEFT_67PERCENT;
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.countryselection_fragment, container,
				false);
		initViews(view);
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews reads context for fonts, the saved country and the list adapter, so this
		// assignment has to happen before onCreateView calls initViews.
		context = getActivity().getApplicationContext();
	}

	private void initViews(View view) {
		currentLocationText = (TextView) view.findViewById(R.id.current_location_text);
		Button actionButton = (Button) view.findViewById(R.id.btn_change_location);
		actionButton.setTypeface(FontUtil.getTypeface(context));
		actionButton.setOnClickListener(this);
		locationListLayout = (RelativeLayout) view.findViewById(R.id.listView_layout);
		Button cancelLocationButton  = (Button) view.findViewById(R.id.btn_cancel_location);
		cancelLocationButton.setTypeface(FontUtil.getTypeface(context));
		cancelLocationButton.setOnClickListener(this);
		String currentCountry = LocaleUtil.getSavedCountry(context);
		currentLocationText.setText(currentCountry);
		String[] supportedLocations = getResources().getStringArray(
				R.array.supported_location_list);
		locationNames = new ArrayList<String>(Arrays.asList(supportedLocations));
		ArrayAdapter<String> countryListAdapter = null;
		ListView listview = (ListView) view.findViewById(R.id.locationListView);
		countryListAdapter = new ArrayAdapter<String>(context, R.layout.country_list_item,
				locationNames);
		listview.setAdapter(countryListAdapter);
		// Scrolls the list to the first entry; the saved country is not preselected.
		listview.setSelection(0);
		listview.setOnItemClickListener(this);
	}



}
