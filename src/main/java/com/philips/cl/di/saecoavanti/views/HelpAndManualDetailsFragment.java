/*
 * Shows the detail screen for one help-and-manual topic and forwards taps on its steps to the
 * parent help fragment. onCreate reads the topic type from the "HELP_AND_MANUAL" argument and
 * looks up its guide list, and onCreateView fills the title, subtitle and required-items views
 * before loading the step list after a delay. Step taps arrive through the StrengthListener
 * callbacks and go to the parent HelpAndManualFragment, which opens a video or an image step
 * guide. The manual button either opens the PDF at once or waits for "STORAGE_PERM_GRANTED" in
 * onOccurrence, and onDestroyView undoes the event registrations and the delayed load.
 */
package com.philips.cl.di.saecoavanti.views;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.SaecoAvantiApplication;
import com.philips.cl.di.saecoavanti.adapters.HMStepAdapter;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.appstate.HelpManualManager;
import com.philips.cl.di.saecoavanti.machine.progress.MachineEvent;
import com.philips.cl.di.saecoavanti.dispatch.OccurrenceHandler;
import com.philips.cl.di.saecoavanti.dispatch.OccurrenceRegistry;
import com.philips.cl.di.saecoavanti.parser.dataobjects.helpandmanual.Guidelist;
import com.philips.cl.di.saecoavanti.parser.dataobjects.helpandmanual.HMStepInfo;
import com.philips.cl.di.saecoavanti.parser.dataobjects.helpandmanual.HelpAndManualType;
import com.philips.cl.di.saecoavanti.util.CoffeeUtility;
import com.philips.cl.di.saecoavanti.util.LocaleUtil;
import com.philips.cl.di.saecoavanti.util.PdfManualOpener;
import com.philips.cl.di.saecoavanti.view.custom.HelpAndManualDetailsView;
import com.philips.cl.di.saecoavanti.view.custom.StrengthListener;

import java.util.List;

public class HelpAndManualDetailsFragment extends CommonBaseFragment implements View.OnClickListener, View.OnTouchListener, OccurrenceHandler, StrengthListener {

	private HelpAndManualType helpType;
	private Guidelist guidelist;
	private CoffeeMainActivity activity;
	private ListView stepList;
	private List<HMStepInfo> stepInfos;
	/**
	 * Created with the no-argument constructor, so it uses the looper of the thread that builds
	 * the fragment. It runs only the delayed step load.
	 */
	private Handler handler = new Handler();
	private HMStepAdapter stepAdapter;
	private BrewingSessionState sessionState;
	
	@Override
	public void onResume() {
		super.onResume();
		// Refreshed on every resume. The delayed step load reads this field when it runs, so it
		// uses the latest value.
		activity = (CoffeeMainActivity) getActivity();
	}
	
	private void showTabletStep(int position, HelpAndManualType helpType) {
		Fragment helpFrag = getParentFragment();
		// A tap opens a step only when the parent is a HelpAndManualFragment; in any other case it
		// is ignored.
		if (helpFrag != null && helpFrag instanceof HelpAndManualFragment) {
			HelpAndManualFragment fragment = (HelpAndManualFragment) helpFrag;
			fragment.showTabletStepDetail(position, helpType, true);
		}
	}

	private void showPhoneStep(int position, HelpAndManualType helpType) {
		Fragment helpFrag = getParentFragment();
		if (helpFrag != null && helpFrag instanceof HelpAndManualFragment) {
			HelpAndManualFragment fragment = (HelpAndManualFragment) helpFrag;
			fragment.showPhoneStepDetail(position, helpType, true);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must be set before onCreate, or getArguments() is null and this throws. A
		// missing key leaves helpType null.
		helpType = (HelpAndManualType) getArguments().getSerializable("HELP_AND_MANUAL");
		// guidelist may be null, and then bindViews skips the title, subtitle and required-items
		// views.
		guidelist = HelpManualManager.getInstance().getGuidelist(helpType);
		activity = (CoffeeMainActivity) getActivity();
		// On API 23 and later the manual opens through a storage permission event, so the brew
		// session state is fetched here. On older versions sessionState stays null and is
		// read only behind the same version check in onClick.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			sessionState= BrewingSessionState.getInstance();
		}
		// This stays registered until onDestroyView, so the step list refreshes whenever the online state
		// changes.
		registerEventListener("IS_ONLINE",this);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_help_manual_details, container, false);
		// Only the tablet layout's custom details view is given the topic type.
		if (SaecoAvantiApplication.getInstance().isTablet()) {
			HelpAndManualDetailsView detailsHelpView = (HelpAndManualDetailsView) view.findViewById(R.id.hm_details_view);
			detailsHelpView.setHelpManualType(helpType);
		}

		bindViews(view);
		return view;
	}

	private void bindViews(View view) {
		if(guidelist!=null) {
			TextView tvTitle=(TextView) view.findViewById(R.id.tv_hm_detail_title);
			if(guidelist.getTitle()!=null) {
				tvTitle.setText(guidelist.getTitle());
			}
			
			TextView tvSubTitle=(TextView) view.findViewById(R.id.tv_hm_detail_sub_title);
			// A subtitle that is null or the literal text "null" hides the view instead of showing
			// it.
			if(guidelist.getSubtitle()!=null && !"null".equals(guidelist.getSubtitle())) {
				tvSubTitle.setText(guidelist.getSubtitle());
			} else {
				tvSubTitle.setVisibility(View.GONE);
			}
			
			// The required-items block is hidden when the value is "none" or null, and shown with
			// that text otherwise.
			if("none".equals(guidelist.getRequiredItems())||guidelist.getRequiredItems()==null) {
				View additionalRequirementsView=view.findViewById(R.id.rl_hm_addition_requirments);
				additionalRequirementsView.setVisibility(View.GONE);
			} else {
				TextView tvDesc=(TextView) view.findViewById(R.id.tv_hm_detail_desc);
				if(guidelist.getRequiredItems()!=null) {
					tvDesc.setText(guidelist.getRequiredItems());
				}
			}
		}
		
		TextView tvEurSymbol=(TextView) view.findViewById(R.id.tv_hm_details_euro);
		// The currency symbol is set even when guidelist is null.
		tvEurSymbol.setText(LocaleUtil.getCurrencySymbol(getActivity().getApplicationContext()));
		
		view.findViewById(R.id.fl_support).setOnClickListener(this);
		view.findViewById(R.id.fl_manual).setOnClickListener(this);
		// onTouch always returns true, so touches on this root are consumed here and do not reach
		// views behind the fragment.
		view.findViewById(R.id.ll_hm_details_root).setOnTouchListener(this);
		stepList = (ListView) view.findViewById(R.id.lv_hm_details_steps);
		// Steps are loaded and bound 620 ms later. Until then stepAdapter is null, which
		// onOccurrence checks. onDestroyView removes the callback, so it never runs after that.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				// When getStepsFor returns null, no adapter is set and the list stays empty.
				stepInfos = HelpManualManager.getInstance().getStepsFor(helpType);
				if (stepInfos != null) {
					stepAdapter = new HMStepAdapter(activity, stepInfos, HelpAndManualDetailsFragment.this);
					stepList.setAdapter(stepAdapter);
				}
				
			}
		}, 620);
	
	}

	@Override
	public void onStrengthPreview(int position) {
		if (CoffeeUtility.isConnectedAndReady(getContext())) {
			showTabletStep(position, helpType);
		} else {
			showPhoneStep(position, helpType);
		}
	}

	@Override
	public void onStrengthSelected(int position) {
		// A selection always opens the image guide, whatever the connection state.
		showPhoneStep(position, helpType);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fl_support:
			activity.showFragment(SupportFragment.newInstance(BaseFragment.AnimationType.RIGHT_TO_LEFT), false);
			break;
		
		case R.id.fl_manual:
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// The listener is registered before the event is sent, so a grant that is
				// dispatched while notifyListeners runs still reaches onOccurrence.
				registerEventListener("STORAGE_PERM_GRANTED", this);
				sessionState.getEventDispatcher().notifyListeners(MachineEvent.STORAGE_PERMISSION,0);
			} else {
				PdfManualOpener pmo = new PdfManualOpener();
				pmo.openManual(getCoffeeActivity());
			}
			break;
		
		default:
			break;
		}
	}

	@Override
	protected void setupViews() {
		setScreenTitle(R.string.ScreenMenuGuidance);
	}

	public HelpAndManualType getHelpType() {
		return helpType;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true; //consume the event here
	}

	@Override
	public void onOccurrence(String occurrence) {
		// For "IS_ONLINE" the adapter is told to redraw its rows. The comparison ignores case.
		if(occurrence.equalsIgnoreCase("IS_ONLINE")) {
			if (stepAdapter != null) {
				stepAdapter.notifyDataSetChanged();
			}
		} else if(occurrence.equalsIgnoreCase("STORAGE_PERM_GRANTED")){
			PdfManualOpener pmo = new PdfManualOpener();
			pmo.openManual(getCoffeeActivity());
			// The registration is one-shot: the manual is opened once per grant, and the next
			// click registers again.
			OccurrenceRegistry.getInstance().unregister("STORAGE_PERM_GRANTED", this);
		}
	}

	@Override
	public void onDestroyView() {
		// Both registrations and the pending step-loading callback are dropped before super.onDestroyView(),
		// so no callback reaches this fragment afterwards.
		OccurrenceRegistry.getInstance().unregister("IS_ONLINE", this);
		OccurrenceRegistry.getInstance().unregister("STORAGE_PERM_GRANTED", this);
		handler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}
}
