/*
 * Shows the support contact screen using the SupportInfo read from SupportInfoHolder when the view
 * is created. bindSupportViews hides the email, FAQ and phone sections whose values are null and
 * fills in phone number, working hours and additional cost text. Tapping the email or FAQ row
 * opens that value with CoffeeUtility.openUrl. On resume it sets the screen title and marks the
 * support entry in the drawer.
 */
package com.philips.cl.di.saecoavanti.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.appstate.SupportInfoHolder;
import com.philips.cl.di.saecoavanti.parser.dataobjects.SupportInfo;
import com.philips.cl.di.saecoavanti.util.CoffeeUtility;

/**
 * The Class SupportFragment is used to display support text for application.
 */
public class SupportFragment extends BaseFragment implements View.OnClickListener {

	private SupportInfo supportInfo;

	public static SupportFragment newInstance(AnimationType animationType) {
		SupportFragment fragment = new SupportFragment();
		Bundle args = new Bundle();
		// The animation type is stored as its ordinal, the same way
		// CoffeeBrowserFragment.newInstance stores it.
		args.putInt("com.philips.cl.di.saecoavanti.extraanimationtype", animationType.ordinal());
		fragment.setArguments(args);
		return fragment;
	}

	private void bindSupportViews(View view) {
		// With no SupportInfo the inflated layout is returned as it is, with no click listeners
		// and no text filled in.
		if (supportInfo == null) {
			return;
		}
		LinearLayout emailSection = (LinearLayout) view
				.findViewById(R.id.ll_email);
		emailSection.setOnClickListener(this);

		LinearLayout faqSection = (LinearLayout) view.findViewById(R.id.ll_faq);
		faqSection.setOnClickListener(this);

		LinearLayout phoneNumberSection = (LinearLayout) view
				.findViewById(R.id.ll_phonesection);
		String emailString = supportInfo.getScreenSupportEmailUrl();
		// Each section is shown or hidden only by whether its value is null; an empty string still
		// leaves the section visible.
		if (emailString == null) {
			emailSection.setVisibility(View.GONE);
		}
		String faqString = supportInfo.getScreenSupportFAQUrl();
		if (faqString == null) {
			faqSection.setVisibility(View.GONE);
		}
		TextView phoneNumber = (TextView) view.findViewById(R.id.tv_phone_number);
		TextView additionalCost = (TextView) view.findViewById(R.id.tv_additional);
		// The additional cost text is set whether or not a phone number exists.
		additionalCost.setText(supportInfo.getScreenSupportAdditionalCost());

		String phoneNumberString = supportInfo.getScreenSupportPhoneNo();
		if (phoneNumberString == null) {
			phoneNumberSection.setVisibility(View.GONE);
		} else {
			// Working hours are filled in only inside the phone section, so they appear only when
			// a phone number is present.
			phoneNumberSection.setVisibility(View.VISIBLE);
			phoneNumber.setText(phoneNumberString);
			TextView operatingHours = (TextView) view.findViewById(R.id.tv_week);
			String weekString = supportInfo.getScreenSupportWorkingHours();
			operatingHours.setText(weekString);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
	}

	@Override
	public void onResume() {
		setupViews();
		openDrawerAt(R.string.ScreenMenuSupport);
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		// Only the email and FAQ rows get this listener, and only when bindSupportViews got past
		// its null check.
		int id = view.getId();
		switch (id) {
		case R.id.ll_faq:
			String faqString = supportInfo.getScreenSupportFAQUrl();
			CoffeeUtility.openUrl(getActivity(), faqString);
			break;
		case R.id.ll_email:
			String emailString = supportInfo.getScreenSupportEmailUrl();
			CoffeeUtility.openUrl(getActivity(), emailString);
			break;
		default:
			break;
		}
	}

	@Override
	protected void setupViews() {
		setScreenTitle(R.string.ScreenMenuSupport);
	}

	@Override
	protected AnimationType getDefaultAnimationType() {
		// Used when no animation type is supplied, presumably by the base class.
		return AnimationType.RIGHT_TO_LEFT_67PERCENT;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		// Without a container no view is inflated and SupportInfo is not read.
		if (container == null) {
			return view;
		}
		supportInfo = SupportInfoHolder.getInstance().getSupportInfo();
		view = inflater.inflate(R.layout.fragment_support, container, false);
		bindSupportViews(view);
		return view;
	}

}
