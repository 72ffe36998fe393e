/*
 * Supplies the two onboarding pages for a ViewPager: position 0 inflates the welcome layout and
 * position 1 the unboxing layout, and each page view is also its own page key. On the last page it
 * strips line breaks from the description, sets a font on the button, and makes both the button
 * and the surrounding layout open the help fragment from newUnboxingJump through the owning
 * screen's activity.
 */
package com.philips.cl.di.saecoavanti.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.util.TypefaceCache;
import com.philips.cl.di.saecoavanti.views.HelpAndManualFragment;
import com.philips.cl.di.saecoavanti.views.WelcomeFragment;

public class OnboardingAdapter extends PagerAdapter implements View.OnClickListener {
	private WelcomeFragment screen;

	public OnboardingAdapter(WelcomeFragment screen) {
		this.screen = screen;
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = (LayoutInflater) container.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int resId = 0;
		switch (position) {
		case 0:
			resId = R.layout.welcome_view_phone;
			break;
		case 1:
			resId = R.layout.unboxing_view_phone;
			break;
		}
		// resId stays 0 only for a position outside 0 and 1, which getCount of 2 keeps the pager
		// from asking for.
		View view = inflater.inflate(resId, null);
		container.addView(view, 0);
		
		if (position == getCount() - 1) {
			// Looks these views up in the container, which now holds the page just added at index
			// 0.
			RelativeLayout layout = (RelativeLayout) container
					.findViewById(R.id.rl_unboxing);
			Button button = (Button) container
					.findViewById(R.id.btn_view);
			TextView textView = (TextView) container
					.findViewById(R.id.tv_unboxing_desc);
			
			String s = textView.getText().toString();
			// Removing every newline makes the description wrap as one paragraph.
			s=s.replace("\n", "");
			textView.setText(s);
			TypefaceCache.getInstance().applyTypeface(button,
					"fonts/GillSansStdLight.otf");
			
			layout.setOnClickListener(this);
			button.setOnClickListener(this);
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Matches instantiateItem, which returns the inflated view as the key.
		return view == object;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_view:
		case R.id.rl_unboxing:
			HelpAndManualFragment helpAndManualFragment = HelpAndManualFragment
					.newUnboxingJump();
			screen.getCoffeeActivity().showFragment(helpAndManualFragment,
					false);
			break;
		}
	}
}
