/*
 * Shows the about screen: the app and firmware versions, a root list of six titles and six
 * containers that each repeat those titles. The texts load into six webviews from bundled HTML
 * assets. onCreateView inflates the layout and calls initViews, which first works out the two
 * region flags from the country code and then binds every section, so the flags must be set before
 * any bind method runs. The fourth title appears only for DE or AT, and the fifth and sixth titles
 * plus two consent checkboxes only for KR. Every title click goes through onClick to one show
 * method, which switches to that container or back to the root, while firmware events from the
 * shared dispatcher refresh the version label.
 */
package com.philips.cl.di.saecoavanti.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.dispatch.EventListener;
import com.philips.cl.di.saecoavanti.machine.progress.MachineEvent;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.parser.dataobjects.AcceptanceDataHandler;
import com.philips.cl.di.saecoavanti.util.AppLog;
import com.philips.cl.di.saecoavanti.util.CoffeeUtility;
import com.philips.cl.di.saecoavanti.util.LocaleUtil;
import com.philips.cl.di.saecoavanti.util.TagJsBridge;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

public class AboutAppFragment extends BaseFragment implements
		 EventListener, OnClickListener, OnCheckedChangeListener {
	
	/**
	 * Set in initViews; true for any country code other than DE or AT, and then title four, its
	 * divider and the fourth webview's content are left out.
	 */
	boolean isOutsideDach;
	
	/**
	 * Application context taken in onCreateView; preferences, assets, the JS bridge and the
	 * acceptance handler are all reached through it.
	 */
	private Context context;
	private TextView firmwareVersionView;;
	/**
	 * rootLayout holds the main title list and the six containers are the alternatives the show
	 * methods switch between; once bound, each show call leaves exactly one of these seven
	 * visible.
	 */
	private RelativeLayout rootLayout,containerOne,containerTwo,containerThree,containerFour,containerFive,containerSix;
	/**
	 * In the same order as the titles; one to three always get content, four to six only when
	 * their region allows.
	 */
	private WebView termsOneWebView,termsTwoWebView,termsThreeWebView,termsFourWebView,termsFiveWebView,termsSixWebView;
	private CheckBox dataCollectionCheckBox, overseasCheckBox;
	/**
	 * Reads and stores the two consent flags; stays null when onCreateView returned without a
	 * container.
	 */
	private AcceptanceDataHandler acceptanceDataHandler;
	/**
	 * Boxed and null until initViews assigns it; the bind methods and bindWebViews unbox it, so
	 * calling them earlier throws NullPointerException.
	 */
	private Boolean isKoreaRegion;
	
	
	/**
	 * Android recreates fragments through a public no-argument constructor, so this one has to
	 * stay.
	 */
	public AboutAppFragment() {
	       
	 }
		

	/**
	 * Returns to the main list by hiding all six containers; does nothing when the views were
	 * never bound.
	 */
	private void showRootOnly() {
		if (rootLayout != null) {
			rootLayout.setVisibility(View.VISIBLE);
			containerOne.setVisibility(View.INVISIBLE);
			containerTwo.setVisibility(View.INVISIBLE);
			containerThree.setVisibility(View.INVISIBLE);
			containerFour.setVisibility(View.INVISIBLE);
			containerFive.setVisibility(View.INVISIBLE);
			containerSix.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Builds the label from the stored FW_VERSION and MACHINE_TYPE preferences; if either is
	 * missing the label keeps its old text. The machine type goes into the format as an Integer,
	 * so it must parse as a whole number or Integer.valueOf throws NumberFormatException. A space
	 * is appended to the format string before formatting.
	 */
	private void updateFirmwareVersion() {
		String versionString = getString(R.string.ScreenFirmwareVersion);
		String firmwareVersion = CoffeeUtility.getPreferenceString(context, "FW_VERSION");
		String machineVersion = CoffeeUtility.getPreferenceString(context, "MACHINE_TYPE");
		if (firmwareVersion != null && machineVersion !=null) {
			String text = String.format(versionString + " ", firmwareVersion, Integer.valueOf(machineVersion));

			if (text != null) {
				firmwareVersionView.setText(text);
			}
		}
	}
	
	/**
	 * Binds container five and sends all six of its titles to onClick. Titles four to six start
	 * VISIBLE and are then hidden by region; each hidden one also gets height 0, because an
	 * INVISIBLE view still takes its space in the layout and would leave a gap.
	 */
	private void bindContainerFive(View root) {
		containerFive = (RelativeLayout) root.findViewById(R.id.rl_container_five);
		TextView termsOneTitle=(TextView) root.findViewById(R.id.tv_five_title_one);
		termsOneTitle.setOnClickListener(this);
		TextView termsTwoTitle=(TextView) root.findViewById(R.id.tv_five_title_two);
		termsTwoTitle.setOnClickListener(this);
		TextView termsThreeTitle=(TextView) root.findViewById(R.id.tv_five_title_three);
		termsThreeTitle.setOnClickListener(this);
		TextView termsFourTitle=(TextView) root.findViewById(R.id.tv_five_title_four);
		termsFourTitle.setVisibility(View.VISIBLE);
		termsFourTitle.setOnClickListener(this);
		
		TextView termsFiveTitle=(TextView) root.findViewById(R.id.tv_five_title_five);
		termsFiveTitle.setOnClickListener(this);
		TextView termsSixTitle=(TextView) root.findViewById(R.id.tv_five_title_six);
		termsSixTitle.setOnClickListener(this);
		
		if(isOutsideDach) {
			termsFourTitle.setVisibility(View.INVISIBLE);
			termsFourTitle.setHeight(0);
		} 
		if(!isKoreaRegion) {
			termsFiveTitle.setVisibility(View.INVISIBLE);
			termsSixTitle.setVisibility(View.INVISIBLE);
			termsFiveTitle.setHeight(0);
			termsSixTitle.setHeight(0);
		}
		
	}
	
	/**
	 * Container one gets the same binding and region hiding as container five; its titles reach
	 * the same six show methods as the root list.
	 */
	private void bindContainerOne(View root) {
		containerOne = (RelativeLayout) root.findViewById(R.id.rl_container_one);
		TextView termsOneTitle=(TextView) root.findViewById(R.id.tv_one_title_one);
		termsOneTitle.setOnClickListener(this);
		TextView termsTwoTitle=(TextView) root.findViewById(R.id.tv_one_title_two);
		termsTwoTitle.setOnClickListener(this);
		TextView termsThreeTitle=(TextView) root.findViewById(R.id.tv_one_title_three);
		termsThreeTitle.setOnClickListener(this);
		TextView termsFourTitle=(TextView) root.findViewById(R.id.tv_one_title_four);
		termsFourTitle.setVisibility(View.VISIBLE);
		termsFourTitle.setOnClickListener(this);
		
		TextView termsFiveTitle=(TextView) root.findViewById(R.id.tv_one_title_five);
		termsFiveTitle.setOnClickListener(this);
		TextView termsSixTitle=(TextView) root.findViewById(R.id.tv_one_title_six);
		termsSixTitle.setOnClickListener(this);
		
		if(isOutsideDach) {
			termsFourTitle.setVisibility(View.INVISIBLE);
			termsFourTitle.setHeight(0);
		} 
		if(!isKoreaRegion) {
			termsFiveTitle.setVisibility(View.INVISIBLE);
			termsSixTitle.setVisibility(View.INVISIBLE);
			termsFiveTitle.setHeight(0);
			termsSixTitle.setHeight(0);
		}
		
	}

	
	
	/**
	 * Container four follows the same pattern, with title four removed outside DE and AT and
	 * titles five and six removed outside KR.
	 */
	private void bindContainerFour(View root) {
		containerFour = (RelativeLayout) root.findViewById(R.id.rl_container_four);
		TextView termsOneTitle=(TextView) root.findViewById(R.id.tv_four_title_one);
		termsOneTitle.setOnClickListener(this);
		TextView termsTwoTitle=(TextView) root.findViewById(R.id.tv_four_title_two);
		termsTwoTitle.setOnClickListener(this);
		TextView termsThreeTitle=(TextView) root.findViewById(R.id.tv_four_title_three);
		termsThreeTitle.setOnClickListener(this);
		TextView termsFourTitle=(TextView) root.findViewById(R.id.tv_four_title_four);
		termsFourTitle.setVisibility(View.VISIBLE);
		termsFourTitle.setOnClickListener(this);
		
		TextView termsFiveTitle=(TextView) root.findViewById(R.id.tv_four_title_five);
		termsFiveTitle.setOnClickListener(this);
		TextView termsSixTitle=(TextView) root.findViewById(R.id.tv_four_title_six);
		termsSixTitle.setOnClickListener(this);
		
		if(isOutsideDach) {
			termsFourTitle.setVisibility(View.INVISIBLE);
			termsFourTitle.setHeight(0);
		} 
		if(!isKoreaRegion) {
			termsFiveTitle.setVisibility(View.INVISIBLE);
			termsSixTitle.setVisibility(View.INVISIBLE);
			termsFiveTitle.setHeight(0);
			termsSixTitle.setHeight(0);
		}
		
	}
		
	
	
	/**
	 * Binds the root list. Unlike the containers it also handles the divider under title four,
	 * hiding it with that title outside DE and AT so no stray line is left. Titles four to six are
	 * forced VISIBLE first, so the region checks below decide their final state whatever the
	 * layout declares.
	 */
	private void bindRootLayout(View root) {
		rootLayout = (RelativeLayout) root.findViewById(R.id.rl_root);
		TextView tvOne=(TextView) root.findViewById(R.id.tv_terms_title_one);
		tvOne.setOnClickListener(this);
		TextView tvTwo=(TextView) root.findViewById(R.id.tv_terms_title_two);
		tvTwo.setOnClickListener(this);
		TextView tvThree=(TextView) root.findViewById(R.id.tv_terms_title_three);
		tvThree.setOnClickListener(this);
		TextView tvFour=(TextView) root.findViewById(R.id.tv_terms_title_four);
		View view_divider_four=root.findViewById(R.id.view_divider_four);
		TextView tvFive=(TextView) root.findViewById(R.id.tv_terms_title_five);
		tvFive.setOnClickListener(this);
		TextView tvSix=(TextView) root.findViewById(R.id.tv_terms_title_six);
		tvSix.setOnClickListener(this);
		
		tvFour.setVisibility(View.VISIBLE);
		tvFive.setVisibility(View.VISIBLE);
		tvSix.setVisibility(View.VISIBLE);
		
		tvFour.setOnClickListener(this);
		view_divider_four.setVisibility(View.VISIBLE);
		
		
		if(isOutsideDach) {
			tvFour.setVisibility(View.INVISIBLE);
			tvFour.setHeight(0);
			view_divider_four.setVisibility(View.INVISIBLE);
		} 
		
		if(!isKoreaRegion) {
			tvFive.setVisibility(View.INVISIBLE);
			tvSix.setVisibility(View.INVISIBLE);
			tvFive.setHeight(0);
			tvSix.setHeight(0);
		}
		
	}

	/**
	 * Container two, bound the same way as the others.
	 */
	private void bindContainerTwo(View root) {
		containerTwo = (RelativeLayout) root.findViewById(R.id.rl_container_two);
		TextView termsOneTitle=(TextView) root.findViewById(R.id.tv_two_title_one);
		termsOneTitle.setOnClickListener(this);
		TextView termsTwoTitle=(TextView) root.findViewById(R.id.tv_two_title_two);
		termsTwoTitle.setOnClickListener(this);
		TextView termsThreeTitle=(TextView) root.findViewById(R.id.tv_two_title_three);
		termsThreeTitle.setOnClickListener(this);
		
		
		TextView termsFourTitle=(TextView) root.findViewById(R.id.tv_two_title_four);
		termsFourTitle.setVisibility(View.VISIBLE);
		termsFourTitle.setOnClickListener(this);
		
		TextView termsFiveTitle=(TextView) root.findViewById(R.id.tv_two_title_five);
		termsFiveTitle.setOnClickListener(this);
		TextView termsSixTitle=(TextView) root.findViewById(R.id.tv_two_title_six);
		termsSixTitle.setOnClickListener(this);
		
		if(isOutsideDach) {
			termsFourTitle.setVisibility(View.INVISIBLE);
			termsFourTitle.setHeight(0);
		} 
		if(!isKoreaRegion) {
			termsFiveTitle.setVisibility(View.INVISIBLE);
			termsSixTitle.setVisibility(View.INVISIBLE);
			termsFiveTitle.setHeight(0);
			termsSixTitle.setHeight(0);
		}
		
		
	}
	
	
	/**
	 * Container six, bound the same way as the others.
	 */
	private void bindContainerSix(View root) {
		containerSix = (RelativeLayout) root.findViewById(R.id.rl_container_six);
		TextView termsOneTitle=(TextView) root.findViewById(R.id.tv_six_title_one);
		termsOneTitle.setOnClickListener(this);
		TextView termsTwoTitle=(TextView) root.findViewById(R.id.tv_six_title_two);
		termsTwoTitle.setOnClickListener(this);
		TextView termsThreeTitle=(TextView) root.findViewById(R.id.tv_six_title_three);
		termsThreeTitle.setOnClickListener(this);
		
		
		TextView termsFourTitle=(TextView) root.findViewById(R.id.tv_six_title_four);
		termsFourTitle.setVisibility(View.VISIBLE);
		termsFourTitle.setOnClickListener(this);
		
		TextView termsFiveTitle=(TextView) root.findViewById(R.id.tv_six_title_five);
		termsFiveTitle.setOnClickListener(this);
		TextView termsSixTitle=(TextView) root.findViewById(R.id.tv_six_title_six);
		termsSixTitle.setOnClickListener(this);
		
		if(isOutsideDach) {
			termsFourTitle.setVisibility(View.INVISIBLE);
			termsFourTitle.setHeight(0);
		} 
		if(!isKoreaRegion) {
			termsFiveTitle.setVisibility(View.INVISIBLE);
			termsSixTitle.setVisibility(View.INVISIBLE);
			termsFiveTitle.setHeight(0);
			termsSixTitle.setHeight(0);
		}
		
		
	}

	
	/**
	 * Container three, bound the same way as the others.
	 */
	private void bindContainerThree(View root) {
		containerThree = (RelativeLayout) root.findViewById(R.id.rl_container_three);
		TextView termsOneTitle=(TextView) root.findViewById(R.id.tv_three_title_one);
		termsOneTitle.setOnClickListener(this);
		TextView termsTwoTitle=(TextView) root.findViewById(R.id.tv_three_title_two);
		termsTwoTitle.setOnClickListener(this);
		TextView termsThreeTitle=(TextView) root.findViewById(R.id.tv_three_title_three);
		termsThreeTitle.setOnClickListener(this);
		
		
		TextView termsFourTitle=(TextView) root.findViewById(R.id.tv_three_title_four);
		termsFourTitle.setVisibility(View.VISIBLE);
		termsFourTitle.setOnClickListener(this);
		
		TextView termsFiveTitle=(TextView) root.findViewById(R.id.tv_three_title_five);
		termsFiveTitle.setOnClickListener(this);
		TextView termsSixTitle=(TextView) root.findViewById(R.id.tv_three_title_six);
		termsSixTitle.setOnClickListener(this);
		
		if(isOutsideDach) {
			termsFourTitle.setVisibility(View.INVISIBLE);
			termsFourTitle.setHeight(0);
		} 
		if(!isKoreaRegion) {
			termsFiveTitle.setVisibility(View.INVISIBLE);
			termsSixTitle.setVisibility(View.INVISIBLE);
			termsFiveTitle.setHeight(0);
			termsSixTitle.setHeight(0);
		}
		
		
	}
		
	
	/**
	 * Webviews four to six are always looked up, even when their region hides them, so onDestroyView can
	 * destroy all six without null checks.
	 */
	private void bindWebViews(View root) {
		
		termsOneWebView = (WebView) root.findViewById(R.id.wv_terms_one);
		configureWebView(termsOneWebView);
		loadHtml(termsOneWebView, getString(R.string.tv_terms_and_conditions));
		// Colour 0 is fully transparent ARGB, so the background behind each loaded page shows
		// through.
		termsOneWebView.setBackgroundColor(0);
		
		
		termsTwoWebView = (WebView) root.findViewById(R.id.wv_terms_two);
		configureWebView(termsTwoWebView);
		loadHtml(termsTwoWebView, getString(R.string.tv_privacy_policy));
		termsTwoWebView.setBackgroundColor(0);
		
		
		termsThreeWebView = (WebView) root.findViewById(R.id.wv_terms_three);
		configureWebView(termsThreeWebView);
		loadHtml(termsThreeWebView, getString(R.string.tv_setup_terms));
		termsThreeWebView.setBackgroundColor(0);
		
		
		termsFourWebView = (WebView) root.findViewById(R.id.wv_terms_four);
		termsFiveWebView = (WebView) root.findViewById(R.id.wv_terms_five);
		termsSixWebView = (WebView) root.findViewById(R.id.wv_terms_six);
		
		// Only DE and AT load the fourth page; elsewhere webview four stays bound but empty.
		if(!isOutsideDach) {
			configureWebView(termsFourWebView);
			loadHtml(termsFourWebView, getString(R.string.tv_imprint));
			termsFourWebView.setBackgroundColor(0);
		} 
		
		// Only KR loads the fifth and sixth pages, matching the titles and checkboxes shown there.
		if(isKoreaRegion) {
			configureWebView(termsFiveWebView);
			configureWebView(termsSixWebView);
			loadHtml(termsFiveWebView, getString(R.string.ko_membership));
			loadHtml(termsSixWebView, getString(R.string.ko_overseas));
			termsFiveWebView.setBackgroundColor(0);
			termsSixWebView.setBackgroundColor(0);
		}
		
	}
  	
	/**
	 * Order matters here: the country code and both flags are set before any bind call, and
	 * firmwareVersionView is assigned before updateFirmwareVersion writes to it.
	 */
	private void initViews(View root) {
		String versionName = CoffeeUtility.getAppVersionName(context);
		TextView versionTextView =  (TextView) root.findViewById(R.id.tv_version);
		versionTextView.setText(String.format(getString(R.string.ScreenAboutVersion), versionName));
		
		String countryCode = LocaleUtil.getCountryCode(context);
		isOutsideDach = isOutsideDach(countryCode);
		// countryCode must not be null here, since equalsIgnoreCase is called on it, even though
		// isOutsideDach alone would accept null.
		isKoreaRegion = countryCode.equalsIgnoreCase("KR");
		dataCollectionCheckBox = (CheckBox)root.findViewById(R.id.checkbox_data_collection);
		dataCollectionCheckBox.setOnCheckedChangeListener(this);
		// The checkboxes use GONE, which already removes them from layout, rather than the
		// INVISIBLE plus zero height used for titles.
		dataCollectionCheckBox.setVisibility(isKoreaRegion ? View.VISIBLE: View.GONE);
		overseasCheckBox = (CheckBox)root.findViewById(R.id.checkbox_overseas);
		overseasCheckBox.setOnCheckedChangeListener(this);
		overseasCheckBox.setVisibility(isKoreaRegion ? View.VISIBLE: View.GONE);
		
		bindRootLayout(root);
		bindContainerOne(root);
		bindContainerTwo(root);
		bindContainerThree(root);
		bindContainerFour(root);
		bindContainerFive(root);
		bindContainerSix(root);
		bindWebViews(root);
		firmwareVersionView = (TextView) root.findViewById(R.id.tv_firmware_version);
		updateFirmwareVersion();
		
	}
	
	
	/**
	 * Writes nothing into the saved state bundle.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedIstanceState) {

		// Raised before the container check, so it fires even when no view is created.
		raiseEvent("OCC_FW_VERSION");
		
		// Without a parent nothing is inflated or bound and the view fields stay null; onResume,
		// onDestroyView and the show methods all check for that.
		if (container == null) {
			return null;
		}
		// Stored before initViews, which reads preferences and assets through it.
		this.context = getActivity().getApplicationContext();
		acceptanceDataHandler = new AcceptanceDataHandler(context);
		// Firmware updates refresh the label through onEvent; onDestroyView removes this subscription.
		BrewingSessionState.getInstance().getEventDispatcher().addListener(MachineEvent.FIRMWARE_VERSION, this);
		View rootView = inflater.inflate(R.layout.fragment_about_app, container, false);
		((ViewGroup) rootView).setClipChildren(false);
		initViews(rootView);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		BrewingSessionState.getInstance().getEventDispatcher().removeListener(MachineEvent.FIRMWARE_VERSION, this);
		// Without a container onCreateView bound no webviews.
		if (termsOneWebView == null) {
			return;
		}
		// Destroying frees each webview; the fields still point at the destroyed views until the
		// next onCreateView binds new ones.
		termsOneWebView.destroy();
		termsTwoWebView.destroy();
		termsThreeWebView.destroy();
		termsFourWebView.destroy();
		termsFiveWebView.destroy();
		termsSixWebView.destroy();
	 }
	
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Each time the screen returns, the checkboxes are reloaded from the stored consent.
	 * setChecked calls onCheckedChanged only when the state actually changes, and that then saves
	 * back the same value just read. The checkbox null checks also cover acceptanceDataHandler,
	 * since both are set only when a view was created.
	 */
	@Override
	public void onResume() {
	    setupViews();
		setScreenTitle(R.string.ScreenMenuAbout);
		if(dataCollectionCheckBox != null) {
			dataCollectionCheckBox.setChecked(acceptanceDataHandler.isDataCollectionAccepted());
		}
		if(overseasCheckBox != null) {
			overseasCheckBox.setChecked(acceptanceDataHandler.isOverseasAccepted());
		}
		super.onResume();
	}
	
	/**
	 * Each consent is stored as soon as it is toggled; any other id is ignored.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.checkbox_data_collection:
			acceptanceDataHandler.saveDataCollection(isChecked);
			break;
		case R.id.checkbox_overseas:
			acceptanceDataHandler.saveOverseas(isChecked);
			break;
		default:
			break;
		}
	}

	/**
	 * Each title id, in the root list or any container, maps by its position to one show method:
	 * title one anywhere calls showOneSection, title two calls showTwoSection, and so on up to
	 * six.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_terms_title_one:
		case R.id.tv_one_title_one:
		case R.id.tv_two_title_one:
		case R.id.tv_three_title_one:
		case R.id.tv_four_title_one:
		case R.id.tv_five_title_one:
		case R.id.tv_six_title_one:showOneSection();
			break;
		case R.id.tv_terms_title_two:
		case R.id.tv_one_title_two:
		case R.id.tv_two_title_two:
		case R.id.tv_three_title_two:
		case R.id.tv_four_title_two:
		case R.id.tv_five_title_two:
		case R.id.tv_six_title_two:showTwoSection();
			break;
		case R.id.tv_terms_title_three:
		case R.id.tv_one_title_three:
		case R.id.tv_two_title_three:
		case R.id.tv_three_title_three:
		case R.id.tv_four_title_three:
		case R.id.tv_five_title_three:
		case R.id.tv_six_title_three:showThreeSection();
			break;
		case R.id.tv_terms_title_four:
		case R.id.tv_one_title_four:
		case R.id.tv_two_title_four:
		case R.id.tv_three_title_four:
		case R.id.tv_four_title_four:
		case R.id.tv_five_title_four:
		case R.id.tv_six_title_four:showFourSection();
			break;
		case R.id.tv_terms_title_five:
		case R.id.tv_one_title_five:
		case R.id.tv_two_title_five:
		case R.id.tv_three_title_five:
		case R.id.tv_four_title_five:
		case R.id.tv_five_title_five:
		case R.id.tv_six_title_five:showFiveSection();
			break;
		case R.id.tv_terms_title_six:
		case R.id.tv_one_title_six:
		case R.id.tv_two_title_six:
		case R.id.tv_three_title_six:
		case R.id.tv_four_title_six:
		case R.id.tv_five_title_six:
		case R.id.tv_six_title_six:showSixSection();
			break;
		
		default:
			break;
		}
		
		
	}
	
	@Override
	protected void setupViews() {
		setScreenTitle(R.string.ScreenMenuAbout);
	}

	@Override
	protected AnimationType getDefaultAnimationType() {
		return AnimationType.RIGHT_TO_LEFT_67PERCENT;
	}
	
	
	
	/**
	 * Toggles container five: if it is bound and not showing, it becomes the only visible section
	 * and the root hides; otherwise the root list comes back. Example: from container one, tapping
	 * its fifth title shows container five; tapping container five's own fifth title then returns
	 * to the root.
	 */
	public void showFiveSection() {
		if (containerFive != null && containerFive.getVisibility() != View.VISIBLE) {
			rootLayout.setVisibility(View.INVISIBLE);
			containerOne.setVisibility(View.INVISIBLE);
			containerTwo.setVisibility(View.INVISIBLE);
			containerThree.setVisibility(View.INVISIBLE);
			containerFour.setVisibility(View.INVISIBLE);
			containerFive.setVisibility(View.VISIBLE);
			containerSix.setVisibility(View.INVISIBLE);
		} else {
			showRootOnly();
		}
	}

	/**
	 * Same toggle for container one: shows it alone if hidden, else returns to the root.
	 */
	public void showOneSection() {
		if (containerOne != null && containerOne.getVisibility() != View.VISIBLE) {
			rootLayout.setVisibility(View.INVISIBLE);
			containerOne.setVisibility(View.VISIBLE);
			containerTwo.setVisibility(View.INVISIBLE);
			containerThree.setVisibility(View.INVISIBLE);
			containerFour.setVisibility(View.INVISIBLE);
			containerFive.setVisibility(View.INVISIBLE);
			containerSix.setVisibility(View.INVISIBLE);
		} else {
			showRootOnly();
		}
	}

	/**
	 * Same toggle for container four.
	 */
	public void showFourSection() {
		if (containerFour != null && containerFour.getVisibility() != View.VISIBLE) {
			rootLayout.setVisibility(View.INVISIBLE);
			containerOne.setVisibility(View.INVISIBLE);
			containerTwo.setVisibility(View.INVISIBLE);
			containerThree.setVisibility(View.INVISIBLE);
			containerFour.setVisibility(View.VISIBLE);
			containerFive.setVisibility(View.INVISIBLE);
			containerSix.setVisibility(View.INVISIBLE);
		} else {
			showRootOnly();
		}
	}

	/**
	 * Same toggle for container two.
	 */
	public void showTwoSection() {
		if (containerTwo != null && containerTwo.getVisibility() != View.VISIBLE) {
			rootLayout.setVisibility(View.INVISIBLE);
			containerOne.setVisibility(View.INVISIBLE);
			containerTwo.setVisibility(View.VISIBLE);
			containerThree.setVisibility(View.INVISIBLE);
			containerFour.setVisibility(View.INVISIBLE);
			containerFive.setVisibility(View.INVISIBLE);
			containerSix.setVisibility(View.INVISIBLE);
		} else {
			showRootOnly();
		}
	}
	
	/**
	 * Same toggle for container six.
	 */
	public void showSixSection() {
		if (containerSix != null && containerSix.getVisibility() != View.VISIBLE) {
			rootLayout.setVisibility(View.INVISIBLE);
			containerOne.setVisibility(View.INVISIBLE);
			containerTwo.setVisibility(View.INVISIBLE);
			containerThree.setVisibility(View.INVISIBLE);
			containerFour.setVisibility(View.INVISIBLE);
			containerFive.setVisibility(View.INVISIBLE);
			containerSix.setVisibility(View.VISIBLE);
		} else {
			showRootOnly();
		}
	}

	/**
	 * Same toggle for container three.
	 */
	public void showThreeSection() {
		if (containerThree != null && containerThree.getVisibility() != View.VISIBLE) {
			rootLayout.setVisibility(View.INVISIBLE);
			containerOne.setVisibility(View.INVISIBLE);
			containerTwo.setVisibility(View.INVISIBLE);
			containerThree.setVisibility(View.VISIBLE);
			containerFour.setVisibility(View.INVISIBLE);
			containerFive.setVisibility(View.INVISIBLE);
			containerSix.setVisibility(View.INVISIBLE);
		} else {
			showRootOnly();
		}
	}

	
	/**
	 * Reads the named asset and gives its text to the webview. For a Russian default locale the
	 * page goes through loadData with the charset inside the MIME type. Every other language uses
	 * loadDataWithBaseURL with a base under the assets html folder, so relative links, images and
	 * scripts in the page resolve against bundled assets. A null webview or name is skipped.
	 */
	private void loadHtml(WebView wv, String fileName) {
		if(wv == null){
			return;
		}
		
		if (fileName == null){
			return;
		}
		
		String language = Locale.getDefault().getLanguage();
		String html = readAsset(fileName);
		if ("ru".equalsIgnoreCase(language)) {
			wv.loadData(html,
					"text/html;charset=UTF-8", null);
		} else {
			wv.loadDataWithBaseURL("file:///android_asset/html",
					html, "text/html", "charset=UTF-8", "");
		}
	}
    
	/**
	 * Only firmware version events are handled; the label is rebuilt from preferences, and data is
	 * not read.
	 */
	@Override
	public void onEvent(MachineEvent event, Object data) {
		switch (event) {
		case FIRMWARE_VERSION:
			updateFirmwareVersion();		
			break;
		default:
			break;
		}	
	}

	/**
	 * Every configured page gets a software layer and no cache, has JavaScript on, and can reach a
	 * TagJsBridge from its scripts under the name Android. A null webview is skipped.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void configureWebView(WebView wv) {
		if(wv == null){
			return;
		}
		
		wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.addJavascriptInterface(new TagJsBridge(context), "Android");
	}
	
	
	/**
	 * Reads a UTF-8 asset line by line. readLine drops line endings and none are added back, so
	 * the lines "Hello" and "world" become "Helloworld". On an IOException the error is logged and
	 * whatever was read so far is returned, an empty string if opening failed; the reader is
	 * closed in finally either way.
	 */
	private String readAsset(String fileName) {
		StringBuilder buf = new StringBuilder();
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(context
					.getAssets().open(fileName), "UTF-8"));
			String str;
			while ((str = in.readLine()) != null) {
				buf.append(str);
			}
		} catch (IOException e) {
			AppLog.info("AppInfoMessage", "IOException " + e.getMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					AppLog.info("AppInfoMessage", "IOException " + e.getMessage());
				}
			}
		}
		return buf.toString();
	}
	
	/**
	 * True for any code but DE and AT, compared case-insensitively: "de" gives false, "CH" gives
	 * true, and null gives true because equalsIgnoreCase(null) is false.
	 */
	public boolean isOutsideDach(String countryCode) {
		return !"DE".equalsIgnoreCase(countryCode) && !"AT".equalsIgnoreCase(countryCode);
	}

	
}
