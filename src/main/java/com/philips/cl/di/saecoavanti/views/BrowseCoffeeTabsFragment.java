/*
 * Shows a ViewPager of coffee pages under a sliding tab strip, with left and right arrow images
 * that move the pager one page back or forward. onCreateView connects the adapter, pager and tab
 * strip and sets the arrows for page 0. Later page changes arrive through the tab strip's
 * listener, which updates the arrows and sets the screen title again. Arrow visibility follows the
 * CoffeeCategory ordinals: the CLASSIC page hides the left arrow and the FAVORITE page hides the
 * right one.
 */
package com.philips.cl.di.saecoavanti.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.adapters.CoffeeTabsPagerAdapter;
import com.philips.cl.di.saecoavanti.view.custom.XSlidingTabLayout;

public class BrowseCoffeeTabsFragment extends CommonBaseFragment implements
									ViewPager.OnPageChangeListener ,View.OnClickListener{

	private CoffeeTabsPagerAdapter pagerAdapter;
	private XSlidingTabLayout tabLayout;
	private ViewPager viewPager;
	private ImageView leftArrow;
	private ImageView rightArrow;

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(
				R.layout.browsecoffee_tab_layout, container,
				false);

		/*
		 * Initialize the Pager Adapter, the viewPager and the Sliding Tab layout
		 */
		pagerAdapter = new CoffeeTabsPagerAdapter(getChildFragmentManager(),getActivity().getApplicationContext());

		viewPager = (ViewPager) view.findViewById(R.id.viewpager);
		viewPager.setAdapter(pagerAdapter);
		pagerAdapter.notifyDataSetChanged();
				
		tabLayout = (XSlidingTabLayout) view.findViewById(R.id.sliding_tabs);
		tabLayout.setViewPager(viewPager);
		// Page-change events are registered on the tab strip, not on the pager itself, and they
		// reach onPageSelected below.
		tabLayout.setOnPageChangeListener(this);

		leftArrow = (ImageView) view.findViewById(R.id.iv_left);

		leftArrow.setOnClickListener(this);

		rightArrow = (ImageView) view.findViewById(R.id.iv_right);

		rightArrow.setOnClickListener(this);

		

		// Arrow symbol
		updateArrowVisibility(0);
		// The arrows were set for page 0 just above, before any page event fires; that call
		// changes them only if a category's ordinal is 0.
		return view;

	}

	@Override
	public void onPageSelected(int position) {
		// setupViews also runs here, so the screen title is set again on every page change.
		updateArrowVisibility(position);
		setupViews();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onResume() {
		super.onResume();
		setupViews();
	}

	@Override
	protected void setupViews() {
		setScreenTitle(R.string.ScreenMenuStatistic);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {

		case R.id.iv_right:
			// ViewPager clamps the index to the adapter's range, so pressing past the last or
			// first page leaves the page unchanged.
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
			break;
		case R.id.iv_left:
			viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
			break;

		default:
			break;
		}

	}

	/**
	 * A position that matches neither ordinal leaves both arrows as they were.
	 */
	private void updateArrowVisibility(int position) {
		if (position == CoffeeBrowserFragment.CoffeeCategory.CLASSIC.ordinal()) {
			leftArrow.setVisibility(View.GONE);
			rightArrow.setVisibility(View.VISIBLE);
		} else if (position == CoffeeBrowserFragment.CoffeeCategory.FAVORITE.ordinal()) {
			leftArrow.setVisibility(View.VISIBLE);
			rightArrow.setVisibility(View.GONE);
		}

	}

}
