/*
 * Ties a scene list to broadcast progress and machine events through the fragment lifecycle.
 * onCreate reads the step, help type and optional starting progress from the arguments, and
 * onCreateView builds the list and applies that progress. onResume registers for IS_ONLINE and,
 * after a delay, a local broadcast receiver plus machine events; all of these feed
 * updateStepSelection or updateFooter. onPause cancels a pending registration and removes every
 * listener, so each resume starts from a clean set. Both views and the footer are rebuilt on each
 * onCreateView.
 */
package com.philips.cl.di.saecoavanti.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.SaecoAvantiApplication;
import com.philips.cl.di.saecoavanti.adapters.HMImageGuideAdapter;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.appstate.HelpManualManager;
import com.philips.cl.di.saecoavanti.machine.progress.MachineEvent;
import com.philips.cl.di.saecoavanti.dispatch.EventListener;
import com.philips.cl.di.saecoavanti.dispatch.OccurrenceHandler;
import com.philips.cl.di.saecoavanti.dispatch.OccurrenceRegistry;
import com.philips.cl.di.saecoavanti.parser.dataobjects.helpandmanual.HMStepInfo;
import com.philips.cl.di.saecoavanti.parser.dataobjects.helpandmanual.HelpAndManualType;
import com.philips.cl.di.saecoavanti.parser.dataobjects.helpandmanual.Scene;
import com.philips.cl.di.saecoavanti.util.CoffeeUtility;
import com.philips.cl.di.saecoavanti.util.HelpManualLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the scenes of one help step as a list, highlights the scene named by progress broadcasts,
 * and clears the highlight when maintenance finishes or the machine connection drops.
 */
public class HelpImageGuideFragment extends CommonBaseFragment implements View.OnClickListener,
		OccurrenceHandler, EventListener, View.OnTouchListener {
	/**
	 * Read once in onCreate. It supplies the scenes, the title and the adapter's data, and is
	 * published to HelpManualManager as the current step while the fragment is resumed.
	 */
	private HMStepInfo stepInfo;
	private LinearLayout howToLayout;
	/**
	 * Its enum name is the broadcast action the receiver listens for. A null type skips all
	 * delayed registration, and NONE skips the machine events.
	 */
	private HelpAndManualType helpType;
	/**
	 * -1 means no step is known yet; setupViews highlights a scene only when the arguments or a
	 * broadcast have set a real step.
	 */
	private int currentStep = -1;
	private int progressPercentage;
	private HMImageGuideAdapter stepAdapter;
	private List<Scene> scenes;
	private ListView stepListView;
	/**
	 * The application context, fetched again in onResume, serves local broadcasts, font assets,
	 * resources and the network check.
	 */
	private Context context;
	private ViewGroup stepListFooter;
	/**
	 * The same list goes to subscribeAll and later to unsubscribeAll in onPause, so both calls
	 * cover identical keys.
	 */
	private List<MachineEvent> eventKeys = new ArrayList<MachineEvent>();
	/**
	 * A dedicated handler lets onPause drop a pending delayed registration without affecting other
	 * posted work.
	 */
	private final Handler registerHandler = new Handler();

	public void onSaveState(Bundle bundle) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity().getApplicationContext();
		// HM_HELP_INFO must be present, since the next line dereferences the step.
		stepInfo = (HMStepInfo) getArguments().getSerializable(
				"HM_HELP_INFO");
		scenes = stepInfo.getScenes();
		helpType = (HelpAndManualType) getArguments().getSerializable("HELP_AND_MANUAL");
		getArguments().getInt("HM_HELP_STEP_POSITION");
		// showFirstStep passes the machine's progress at the time the guide is opened.
		if (getArguments().containsKey("HM_HELP_STEP")) {
			currentStep = getArguments().getInt("HM_HELP_STEP");
			progressPercentage = getArguments().getInt("HM_HELP_PROGRESS_PERCENTAGE");
		}
	}

	/**
	 * Called from onResume, since onPause drops all of these again.
	 */
	private void registerListeners() {
		registerEventListener("IS_ONLINE", this);
		// Republished on each resume; onPause clears it again unless the how-to video was opened.
		HelpManualManager.getInstance().setCurrentStep(stepInfo);

		// A step whose observe status class is "none" gets only the IS_ONLINE listener, with no
		// receiver and no machine events.
		if(!"none".equals(stepInfo.getObserveStatusClass())){
			// Registration runs 600 ms after resume.
			registerHandler.postDelayed(new Runnable() {

	            @Override
	            public void run() {
	            	if(helpType != null){
						if (context != null && helpReceiver != null) {
							// The filter's action is the type's enum name, so a DESCALING guide
							// only receives broadcasts sent with action "DESCALING".
							LocalBroadcastManager.getInstance(context).registerReceiver(
									helpReceiver, new IntentFilter(helpType.name()));
						}						
						// Machine events are subscribed even when the process starts after this
						// opens, so its end clears the highlight its broadcasts set.
						if (helpType != HelpAndManualType.NONE) {
							subscribeEvents();
						}
	            	}
	            }
	        }, 600);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_hm_image_guide,
				container, false);
		setupViews(view);
		return view;
	}

	private void subscribeEvents() {
		// Clearing first keeps repeated resumes from adding the same two keys again.
		eventKeys.clear();
		eventKeys.add(MachineEvent.MAINTENANCE_FINISHED);
		eventKeys.add(MachineEvent.CONNECTION_STATUS);
		subscribeAll(eventKeys, this);
	}

	private BroadcastReceiver helpReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			// Bundle.getInt yields 0 for an absent key, so a broadcast without progress extras
			// reports step 0 at 0 percent.
			currentStep = bundle.getInt("HM_HELP_STEP");
			progressPercentage = bundle.getInt("HM_HELP_PROGRESS_PERCENTAGE");
			updateStepSelection(currentStep, progressPercentage, false);
		}
	};

	/**
	 * When clearSelection is true, the selection is cleared to -1 and progress to 0, and
	 * currentStep and percentage are ignored.
	 */
	private void updateStepSelection(int currentStep, int percentage, boolean clearSelection) {
		if (clearSelection) { 
			stepAdapter.setSelectedPosition(-1);
			stepAdapter.setProgress(0);
			stepAdapter.notifyDataSetChanged();
			return;
		}
		// Maps the machine step to a row in scenes; -1 means no scene matches it.
		final int position = HelpManualLoader.findSceneIndex(currentStep, scenes);
		if (position != -1) {
			int selPosition = stepAdapter.getSelectedPosition();
			int time = 0;
			// Example: row 1 highlighted and the step maps to row 3 at 40 percent. Row 3 becomes
			// selected with progress 40, and the list scrolls to it.
			if (position != selPosition) {
				stepAdapter.setSelectedPosition(position);
				stepAdapter.setProgress(percentage);
				stepAdapter.notifyDataSetChanged();  
				// The delay is 0 + 140*2 = 280 ms before setSelection scrolls the list to the new
				// row.
				new Handler().postDelayed(new Runnable() {

		            @Override
		            public void run() {
		                stepListView.setSelection(position);
		            }
		        }, time+140*2);
			} else {
				// Same row as before: only a changed percentage triggers a redraw.
				int progress = stepAdapter.getProgress();
				if (progress != percentage) {
					stepAdapter.setProgress(percentage);
					stepAdapter.notifyDataSetChanged();
				}
			}
		} else {
			// Unmatched step: the existing highlight stays and only its progress value follows the
			// broadcast.
			int progress = stepAdapter.getProgress();
			if (progress != percentage) {
				stepAdapter.setProgress(percentage);
				stepAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onPause() {
		// A registration still pending would otherwise run after this; onResume posts it again.
		registerHandler.removeCallbacksAndMessages(null);
		LocalBroadcastManager.getInstance(context).unregisterReceiver(
				helpReceiver);
		// While the how-to video is shown, the step stays published so the video screen still
		// refers to it.
		if(!howToOpened){
			HelpManualManager.getInstance().setCurrentStep(null);
		}
		OccurrenceRegistry.getInstance().unregister("IS_ONLINE", this);
		unsubscribeAll(eventKeys, this);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		context = getActivity().getApplicationContext();
		registerListeners();
		// This calls the no-argument setupViews, which sets the step title as screen title.
		setupViews();
		super.onResume();
	}

	/**
	 * Tablet layouts get the how-to button, its custom font and a list footer. Phones skip these,
	 * so howToLayout and stepListFooter stay null there.
	 */
	private void setupViews(View view) {
		View imageViewRootLayout = view.findViewById(R.id.rl_help_images_root);
		imageViewRootLayout.setOnTouchListener(this);
		if (SaecoAvantiApplication.getInstance().isTablet()) {
			Button btnHow = (Button) view.findViewById(R.id.btn_how_to);
			Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/GillSansStdLight.otf");
			btnHow.setTypeface(tf);
			btnHow.setOnClickListener(this);
			howToLayout = (LinearLayout) view.findViewById(R.id.ll_how_to);
			stepListFooter = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.hm_listview_footer, stepListView, false);
		}
		stepListView = (ListView) view.findViewById(R.id.lv_image_guide_steps);
		// A fresh adapter starts with no highlight, so the stored currentStep is reapplied below
		// after each view rebuild.
		stepAdapter = new HMImageGuideAdapter(getActivity(), stepInfo);
		stepListView.setAdapter(stepAdapter);
		updateFooter();
		if (currentStep != -1) {
			updateStepSelection(currentStep, progressPercentage, false);
		}
	}
	
	/**
	 * Sizes the list footer to match the how-to area. It runs on view creation and on every
	 * IS_ONLINE occurrence, and only on tablets, where the footer views exist.
	 */
	private void updateFooter() {
		if (SaecoAvantiApplication.getInstance().isTablet()) {
			int height = 0;
			if (CoffeeUtility.isNetworkAvailable(context)) {
				howToLayout.setVisibility(View.VISIBLE);
				// Measuring with UNSPECIFIED specs gives the layout's natural height, which
				// becomes the footer height.
				howToLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				height = howToLayout.getMeasuredHeight();
			} else {
				howToLayout.setVisibility(View.GONE);
				// Offline, the how-to area is hidden and the footer falls back to a fixed
				// dimension resource.
				height = (int) context.getResources().getDimension(R.dimen.hm_vg_Listview_footer_height);
			}
			stepListFooter.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
			// Removing before adding keeps repeated calls from stacking several footers; the false
			// flag makes the footer unselectable.
			stepListView.removeFooterView(stepListFooter);
			stepListView.addFooterView(stepListFooter, null, false);
		}
	}

	private boolean howToOpened = false;
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_how_to:
			howToOpened = true;
			// The guide is hidden rather than removed, and the video fragment gets the same
			// arguments, so it sees the same step and help type.
			getView().findViewById(R.id.rl_help_images_root).setVisibility(View.INVISIBLE);
			HelpVideoGuideFragment videoGuideFragment = new HelpVideoGuideFragment();
			videoGuideFragment.setArguments(getArguments());
			showHowToScreen(videoGuideFragment);
			break;

		default:
			break;
		}
	}

	private void showHowToScreen(HelpVideoGuideFragment fragment) {
		Fragment parentFragment = getParentFragment();
		// Only a HelpAndManualFragment parent can show the video; in any other case the click only
		// hides the guide.
		if(parentFragment != null && parentFragment instanceof HelpAndManualFragment){
			((HelpAndManualFragment)parentFragment).showFragment(fragment);
		}
	}

	@Override
	public void onOccurrence(String key) {
		// Only the IS_ONLINE key is registered, so any occurrence means connectivity changed and
		// the footer is refit.
		updateFooter();
	}

	@Override
	public void onEvent(MachineEvent key, Object value) {
		switch (key) {
		case MAINTENANCE_FINISHED:
			// With clearSelection true the step and percentage arguments are ignored, so the zeros
			// are placeholders.
			updateStepSelection(0, 0, true);
			break;
		case CONNECTION_STATUS:
			// A connection status event clears the selection only when the machine is disconnected.
			if(!BrewingSessionState.getInstance().isDeviceConnected()){
				updateStepSelection(0, 0, true);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void setupViews() {
		// Sets the screen title from the step, if it has one.
		if(stepInfo != null && stepInfo.getTitle() != null){
			setTitle(stepInfo.getTitle());
		}
	}

	// Consume touches on the guide's root layout so they don't reach views underneath.
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.rl_help_images_root) {
			return true;
		}
		return false;
	}	
	
	public HMStepInfo getStepInfo() {
		return stepInfo;
	}
	
	public HelpAndManualType getHelpType() {
		return helpType;
	}
}
