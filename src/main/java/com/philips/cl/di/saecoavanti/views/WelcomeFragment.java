/*
 * Shows an onboarding pager built in code, sized so its height follows its width, that moves to
 * page 1 after 4000 ms unless the application's in-foreground flag is already set. The flag acts
 * as the marker that the welcome pages have moved on: the delayed task sets it after advancing,
 * and any pager scroll state change sets it too. onResume either jumps straight to page 1 or
 * schedules the task, and onPause cancels any pending run. onCreateView must run before onResume
 * and onPause, because it creates the pager and the handler both use.
 */
package com.philips.cl.di.saecoavanti.views;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.viewpager.widget.ViewPager;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.SaecoAvantiApplication;
import com.philips.cl.di.saecoavanti.adapters.OnboardingAdapter;
import com.philips.cl.di.saecoavanti.util.AppLog;

/**
 * This class displays welcome screen.
 */
public class WelcomeFragment extends BaseFragment {

	private ViewPager viewPager;
	private OnboardingAdapter pagerAdapter;

	private Handler handler;

	private Runnable autoScrollTask = new Runnable() {
		// Rechecks the flag when it fires, so a user scroll during the delay leaves the page as
		// the user chose.
		public void run() {
			if (!SaecoAvantiApplication.getInstance().isInForeground()) {
				viewPager.setCurrentItem(1);
				SaecoAvantiApplication.getInstance().setInForeground(true);
			} 
		}
	};

	private void addScrollListener() {
		// Any scroll state change, including the start of a drag, sets the flag, so later resumes
		// go straight to page 1.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				SaecoAvantiApplication.getInstance().setInForeground(true);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
			}
		});
	}

	private void fitHeightToWidth() {
		// The height is set on the first global layout, because the pager has no width before it
		// is laid out.
		ViewTreeObserver observer = viewPager.getViewTreeObserver();
		if (observer.isAlive()) {
			observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				public void onGlobalLayout() {
					if (viewPager == null) {
						return;
					}
					// The listener removes itself so the height is set only once; for example a
					// width of 1080 gives a height of 783.
					viewPager.getViewTreeObserver()
							.removeOnGlobalLayoutListener(this);

					int width = viewPager.getWidth();
					int height = (int) (width * 0.725f);

					ViewGroup.LayoutParams params = viewPager.getLayoutParams();
					params.height = height;
					viewPager.setLayoutParams(params);

					AppLog.log(
							"Youtube",
							"Updated YoutubeView size: " + width + "x"
									+ height);
				}
			});
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancels a pending auto-advance so it cannot fire while the fragment is paused.
		handler.removeCallbacks(autoScrollTask);
	}

	@Override
	public void onResume() {
		super.onResume();
		// If already flagged, jump straight to page 1. Otherwise auto-advance after 4000 ms.
		// handler is created in onCreateView, which must run first.
		if (viewPager != null && SaecoAvantiApplication.getInstance().isInForeground() ) {
			viewPager.setCurrentItem(1);
			handler.removeCallbacks(autoScrollTask);
		} else {
			handler.postDelayed(autoScrollTask, 4000);
		}
	}

	@Override
	protected void setupViews() {
		setScreenTitle(R.string.Homescreen_welcome_title);
	}

	@Override
	protected AnimationType getDefaultAnimationType() {
		return AnimationType.NONE;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		viewPager = new ViewPager(requireContext());
		// A pager built in code has no view id, so it is given one here from the class hash.
		viewPager.setId(WelcomeFragment.class.hashCode());
		fitHeightToWidth();

		// Created here so onResume and onPause always find a handler once the view exists.
		handler = new Handler();
		// The adapter is given this fragment rather than a context.
		pagerAdapter = new OnboardingAdapter(this);
		viewPager.setAdapter(pagerAdapter);
		addScrollListener();
		return viewPager;
	}
}
