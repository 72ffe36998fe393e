/*
 * Builds a two-tab FragmentTabHost. The first tab hosts ClassicStatisticsFragment and the second
 * hosts StatisticsFragment, and each has its own inflated indicator view. Each tab is tagged with
 * a localized string, and the tab-change listener compares the incoming tag with those same
 * strings to choose indicator 0 or 1, so tags and comparisons must stay in step. On each change
 * every indicator is reset to a white background with the tab color text, then the chosen one gets
 * the tabbg drawable and white text. The tabView and tabLabel fields are reused as scratch by both
 * the setup code and the listener.
 */
package com.philips.cl.di.saecoavanti.views;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import androidx.fragment.app.FragmentTabHost;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.view.custom.XTextView;

public class ChooseCoffeeFragment extends BaseFragment {

	private FragmentTabHost tabHost;
	private TabWidget tabWidget;
	private TabHost.TabSpec tabSpec;
	private View tabView;
	private XTextView tabLabel;
	private View rootView = null;

	/**
	 * A single static LayoutParams instance is assigned to every indicator view this class
	 * inflates; the 0.33 weight sets each tab's share of the widget.
	 */
	private static final LinearLayout.LayoutParams TAB_LAYOUT_PARAMS = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.33f);

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_choose_coffee, container,
				false);
		((ViewGroup) rootView).setClipChildren(false);

		tabHost = (FragmentTabHost) rootView.findViewById(R.id.tabhost);
		tabWidget = (TabWidget) rootView.findViewById(android.R.id.tabs);
		tabView = inflater.inflate(R.layout.browsecoffee_tablayout_tab,
				tabWidget, false);
		// setup has to run before addTab; it binds the host to the child fragment manager and to
		// the standard tab content container.
		tabHost.setup(getActivity(), getChildFragmentManager(),
				android.R.id.tabcontent);

		tabView.setLayoutParams(TAB_LAYOUT_PARAMS);

		tabLabel = (XTextView) tabView.findViewById(R.id.tvTabLabel);

		// The first indicator starts in the selected style (white text on tabbg), which matches
		// TabHost making the first added tab current.
		tabLabel.setText(getResources().getString(
				R.string.ScreenCoffeeCategorySelectionClassicCoffees));

		tabLabel.setTextColor(Color.WHITE);
		tabLabel.setBackground(getResources().getDrawable(R.drawable.tabbg));

		// First one tab
		if (tabHost != null) {
			tabSpec = tabHost.newTabSpec(getResources().getString(
					R.string.ScreenCoffeeCategorySelectionClassicCoffees));
			if (tabSpec != null) {
				tabSpec.setIndicator(tabView);
				
				// The classic tab hosts ClassicStatisticsFragment; the second tab hosts
				// StatisticsFragment.
				tabHost.addTab(tabSpec, ClassicStatisticsFragment.class, null);
			}

			tabView = inflater.inflate(R.layout.browsecoffee_tablayout_tab,
					tabWidget, false);

			tabView.setLayoutParams(TAB_LAYOUT_PARAMS);

			tabLabel = (XTextView) tabView.findViewById(R.id.tvTabLabel);
			tabLabel.setText(getResources().getString(
					R.string.ScreenCoffeeCategorySelectionMyCoffees));
			// The second indicator starts in the unselected style, with the tab color text and no
			// tabbg background.
			tabLabel.setTextColor(getResources().getColor(
					R.color.browsecoffeetabcolor));

			// Second Tab
			tabSpec = tabHost.newTabSpec(getResources().getString(
					R.string.ScreenClassicRecipeDetailButtonFavourite));

			// The tag set above is the Favourite string, not the MyCoffees label that is shown;
			// onTabChanged matches that tag to highlight child 1.
			if (tabSpec != null) {
				tabSpec.setIndicator(tabView);
				tabHost.addTab(tabSpec, StatisticsFragment.class, null);
			}

			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

				// Replaces each label's background with plain white and its text color with the
				// tab color, overwriting the outer tabView and tabLabel fields as it goes.
				private void resetTabStyles() {
					for (int index = 0; index < tabWidget.getChildCount(); index++) {
						tabView = tabWidget.getChildAt(index);
						tabView.findViewById(R.id.tvTabLabel).setBackgroundColor(
								Color.WHITE);
						tabLabel = (XTextView) tabView.findViewById(R.id.tvTabLabel);
						tabLabel.setTextColor(getResources().getColor(
								R.color.browsecoffeetabcolor));
					}

				}

				@SuppressLint("NewApi")
				@Override
				public void onTabChanged(String tabId) {
					resetTabStyles();
					View selectedTabView = null;
					// A null or unmatched tag leaves selectedTabView null, so every tab keeps the
					// reset style.
					if (tabWidget != null && tabId != null) {
						if (tabId
								.equals(getResources()
										.getString(
												R.string.ScreenCoffeeCategorySelectionClassicCoffees))) {
							if (tabWidget != null)
								selectedTabView = tabWidget.getChildAt(0);

						} else if (tabId
								.equals(getResources()
										.getString(
												R.string.ScreenClassicRecipeDetailButtonFavourite))) {
							selectedTabView = tabWidget.getChildAt(1);
						} 
					}
					if (selectedTabView != null) {
		
							selectedTabView.findViewById(R.id.tvTabLabel)
									.setBackground(
											getResources().getDrawable(
													R.drawable.tabbg));
							tabLabel = (XTextView) selectedTabView
									.findViewById(R.id.tvTabLabel);
							tabLabel.setTextColor(Color.WHITE);


					}
				}
			});

		}

	
		return rootView;
	}

	@Override
	protected BaseFragment.AnimationType getDefaultAnimationType() {
		return AnimationType.RIGHT_TO_LEFT_67PERCENT;
	}

	@Override
	public void onResume() {
		// setupViews already sets this title, so it is set twice before super.onResume runs.
		setupViews();
		setScreenTitle(R.string.ScreenMenuStatistic);
		super.onResume();
	}

	@Override
	protected void setupViews() {
		
		setScreenTitle(R.string.ScreenMenuStatistic);
	}

}
