/*
 * Tablet layout for browsing recipe categories: a FragmentTabHost with three tabs for classic,
 * favourite and recent recipes, each with an inflated custom indicator. setupTabs builds the tabs
 * and registers a listener, and on each tab change selectTab resets every indicator's style,
 * highlights the chosen one by matching its tag string, and sets the header title through
 * updateCategory. setupViews sets the header from the current tab index on resume. When
 * onRecipeSelected is called, the recipe is passed up to the parent CoffeeBrowserFragment.
 */
package com.philips.cl.di.saecoavanti.views;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.parser.dataobjects.Recipe;
import com.philips.cl.di.saecoavanti.util.CoffeeUtility;
import com.philips.cl.di.saecoavanti.util.RecipeSelectionListener;
import com.philips.cl.di.saecoavanti.view.custom.XTextView;

/**
 * This class displays list of recipe based and their categories in tab form.
 * 
 * 
 */
public class CoffeeTabsFragment extends CommonBaseFragment implements RecipeSelectionListener {

	private FragmentTabHost tabHost;
	/**
	 * tabLabel and tabView are reused as working variables by setupTabs, selectTab and
	 * updateTabStyles rather than holding one fixed view.
	 */
	private XTextView tabLabel;
	private TabHost.TabSpec tabSpec;
	private TabWidget tabWidget;
	private View tabView;
	private View leftSplitter,rightSplitter;
	/**
	 * Shared by all three indicators; the 0.33 weight gives each tab about a third of the widget's
	 * width.
	 */
	private final LinearLayout.LayoutParams tabLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.33f);

	@Override
	public void onSaveInstanceState(Bundle bundle) {
	}

	private void selectTab(String tabName) {
		// Every indicator is first reset to the unselected style, so only the tab matched below
		// ends up highlighted.
		updateTabStyles();

		View selectedTab = null;

		if (tabWidget != null) {
			// Tab tags are the strings passed to newTabSpec in setupTabs, so each comparison here
			// must use the same string resource as its tab; the second tab's tag comes from
			// ScreenClassicRecipeDetailButtonFavourite, while its header uses
			// ScreenCoffeeCategorySelectionMyCoffees.
			if (tabName.equals(getResources().getString(R.string.ScreenCoffeeCategorySelectionClassicCoffees))) {
				if (tabWidget != null) {
					selectedTab = tabWidget.getChildAt(0);
					updateCategory(0);
				}
			} else if (tabName.equals(getResources().getString(R.string.ScreenClassicRecipeDetailButtonFavourite))) {
				selectedTab = tabWidget.getChildAt(1);
				updateCategory(1);
			} else if (tabName.equals(getResources().getString(R.string.ScreenCoffeeCategorySelectionRecentCoffees))) {
				selectedTab = tabWidget.getChildAt(2);
				updateCategory(2);
			}
		}

		// An unmatched tag leaves every tab unselected and the header unchanged.
		if (selectedTab != null) {
			View tabOutline = selectedTab.findViewById(R.id.tvTabLabel);
			// This is the same highlight style setupTabs gives the first tab when it is created.
			tabOutline.setBackground(getResources().getDrawable(R.drawable.tabbg));

			tabLabel = ((XTextView) selectedTab.findViewById(R.id.tvTabLabel));
			tabLabel.setTextColor(Color.WHITE);
		}
	}

	private void updateCategory(int Index) {
		// Indexes outside 0 to 2 leave the header as it is.
		switch (Index) {
		case 0:
			getCoffeeActivity().setHeaderTitle(CoffeeUtility.toTitleCase(getLocalizedString(R.string.ScreenCoffeeCategorySelectionClassicCoffees)));
			break;
		case 1:
			getCoffeeActivity().setHeaderTitle(CoffeeUtility.toTitleCase(getLocalizedString(R.string.ScreenCoffeeCategorySelectionMyCoffees)));
			break;
		case 2:
			getCoffeeActivity().setHeaderTitle(CoffeeUtility.toTitleCase(getLocalizedString(R.string.ScreenCoffeeCategorySelectionRecentCoffees)));
			break;

		default:
			break;
		}
	}

	/**
	 * To update style of tab
	 */
	private void updateTabStyles() {
		// Gives every indicator, selected or not, a white background and the standard tab text
		// colour.
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			tabView = tabWidget.getChildAt(i);
			View tabOutline = tabView.findViewById(R.id.tvTabLabel);
			tabOutline.setBackgroundColor(Color.WHITE);

			tabLabel = (XTextView) tabView.findViewById(R.id.tvTabLabel);
			tabLabel.setTextColor(getResources().getColor(R.color.browsecoffeetabcolor));
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// Marks the recipe browser entry in the drawer and sets the header for the current tab
		// before the superclass resume runs.
		openDrawerAt(R.string.ScreenMenuRecipeBrowser);
		setupViews();
		super.onResume();
	}

	public String getLocalizedString(int key) {
		return requireContext().getString(key);
	}

	@Override
	protected void setupViews() {
		if (tabHost == null) {
			return;
		}
		int currentTab = tabHost.getCurrentTab();

		// Sets the header title for whichever tab is current. Does nothing before setupTabs has run.
		updateCategory(currentTab);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The superclass view is discarded and this fragment's own layout is returned instead.
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_choose_coffee,
				container, false);
		((ViewGroup) view).setClipChildren(false);
		setupTabs(inflater, view);
		return view;
	}

	/**
	 * To setup tabs of fragment
	 * 
	 * @param view
	 *            ,inflater
	 */
	private void setupTabs(LayoutInflater inflater, View view) {
		// This must run before setupViews can do anything, because setupViews returns early while
		// tabHost is null.
		tabHost = (FragmentTabHost) view.findViewById(R.id.tabhost);
		tabWidget = (TabWidget) view.findViewById(android.R.id.tabs);
		tabView = inflater.inflate(R.layout.browsecoffee_tablayout_tab,
				tabWidget, false);
		// FragmentTabHost requires setup before addTab; tab content fragments are created by the
		// child fragment manager in the tabcontent container.
		tabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);
		tabView.setLayoutParams(tabLayoutParams);
		leftSplitter = tabView.findViewById(R.id.left_tabSplitter);
		rightSplitter = tabView.findViewById(R.id.right_tabSplitter);
		// The splitters are hidden on the first and third indicators, while the second keeps them
		// as its layout defines them.
		leftSplitter.setVisibility(android.view.View.GONE);
		rightSplitter.setVisibility(android.view.View.GONE);
		
		tabLabel = ((XTextView) tabView.findViewById(R.id.tvTabLabel));
		tabLabel.setText(getResources().getString(
				R.string.ScreenCoffeeCategorySelectionClassicCoffees));

		// The first tab is styled as selected from the start, matching the tab the host shows
		// first.
		tabLabel.setTextColor(Color.WHITE);
		tabLabel.setBackground(getResources().getDrawable(R.drawable.tabbg));

		if (tabHost != null) {
			tabSpec = tabHost
					.newTabSpec(getResources().getString(R.string.ScreenCoffeeCategorySelectionClassicCoffees));
			if (tabSpec != null) {
				tabSpec.setIndicator(tabView);
				// Tab order fixes the indexes used by selectTab and updateCategory: 0 classic, 1
				// favourite, 2 recent.
				tabHost.addTab(tabSpec, ClassicRecipeListFragment.class,
						null);
			}

			// Tab 2
			tabView = inflater.inflate(R.layout.browsecoffee_tablayout_tab,
					tabWidget, false);
			tabView.setLayoutParams(tabLayoutParams);
			tabLabel = ((XTextView) tabView.findViewById(R.id.tvTabLabel));
			tabLabel.setText(getResources().getString(
					R.string.ScreenCoffeeCategorySelectionMyCoffees));
			tabLabel.setTextColor(getResources()
					.getColor(R.color.browsecoffeetabcolor));

			tabSpec = tabHost
					.newTabSpec(getResources().getString(
							R.string.ScreenClassicRecipeDetailButtonFavourite));
			if (tabSpec != null) {
				tabSpec.setIndicator(tabView);

				tabHost.addTab(tabSpec, RecipeListFragment.class,
						null);
			}
			// Tab 3

			tabView = inflater.inflate(R.layout.browsecoffee_tablayout_tab,
					tabWidget, false);
			tabView.setLayoutParams(tabLayoutParams);
			
			leftSplitter = tabView.findViewById(R.id.left_tabSplitter);
			rightSplitter = tabView.findViewById(R.id.right_tabSplitter);
			leftSplitter.setVisibility(android.view.View.GONE);
			rightSplitter.setVisibility(android.view.View.GONE);
			
			tabLabel = ((XTextView) tabView.findViewById(R.id.tvTabLabel));
			tabLabel.setText(getResources().getString(
					R.string.ScreenCoffeeCategorySelectionRecentCoffees));
			tabLabel.setTextColor(getResources()
					.getColor(R.color.browsecoffeetabcolor));
			tabSpec = tabHost
					.newTabSpec(getResources().getString(
							R.string.ScreenCoffeeCategorySelectionRecentCoffees));

			if (tabSpec != null) {
				tabSpec.setIndicator(tabView);
				tabHost.addTab(tabSpec,
						RecentRecipeListFragment.class, null);
			}
			
			// The listener is registered only after all tabs are added, so adding tabs does not
			// call selectTab.
			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				@Override
				public void onTabChanged(String tabName) {
					selectTab(tabName);
				}
			});
		}
	}

	@Override
	public void onRecipeSelected(Recipe recipe, String openedFrom) {
		// Opens the recipe with auto-brew off, and only when the parent is a
		// CoffeeBrowserFragment.
		Fragment parentFragment = getParentFragment();
		if (parentFragment != null
				&& parentFragment instanceof CoffeeBrowserFragment) {
			CoffeeBrowserFragment fragment = (CoffeeBrowserFragment) parentFragment;
			fragment.showRecipe(recipe, false,openedFrom);
		}
	}
}
