/*
 * Shows one recipe's details with sliders for its adjustable parameters, a cup image, brew and
 * favourite actions, and keeps them in step with the coffee machine's state. onCreate reads the
 * fragment arguments into the recipe and session fields, and it must run before onCreateView.
 * onCreateView then builds the widgets through initViews and subscribes to machine events. Those
 * events re-run updateBrewState, which enables or disables the brew button and the sliders. Slider
 * values are copied into the recipe only by saveSeekBarValues, before the favourite dialog opens.
 * onDestroyView removes the same subscriptions.
 */
package com.philips.cl.di.saecoavanti.views;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.SaecoAvantiApplication;
import com.philips.cl.di.saecoavanti.machine.progress.MachineEvent;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.machine.brewing.MachineStatus;
import com.philips.cl.di.saecoavanti.dispatch.EventListener;
import com.philips.cl.di.saecoavanti.parser.dataobjects.Information;
import com.philips.cl.di.saecoavanti.parser.dataobjects.MultimediaContent;
import com.philips.cl.di.saecoavanti.parser.dataobjects.Recipe;
import com.philips.cl.di.saecoavanti.util.AppLog;
import com.philips.cl.di.saecoavanti.util.CoffeeUtility;
import com.philips.cl.di.saecoavanti.util.RecipeParameter;
import com.philips.cl.di.saecoavanti.view.custom.AmountListener;
import com.philips.cl.di.saecoavanti.view.custom.AmountSeekBar;
import com.philips.cl.di.saecoavanti.view.custom.DismissListener;
import com.philips.cl.di.saecoavanti.view.custom.MessageDialog;
import com.philips.cl.di.saecoavanti.view.custom.MilkSeekBar;
import com.philips.cl.di.saecoavanti.view.custom.RecipeNameDialog;
import com.philips.cl.di.saecoavanti.view.custom.StrengthSliderView;
import com.philips.cl.di.saecoavanti.view.custom.XCoffeeRecipeActions;
import com.philips.cl.di.saecoavanti.view.custom.XTasteSeekBar;
import com.philips.cl.di.saecoavanti.view.custom.XTemperatureSeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the slider, naming-dialog and touch listener; the root layout's touch listener
 * consumes every touch.
 */
public class CoffeeDetailsFragment extends CommonBaseFragment implements
		View.OnClickListener, EventListener, AmountListener, DismissListener, View.OnTouchListener {
	private static final String TAG = "CoffeeDetails";

	/**
	 * Read from the arguments in onCreate; here it is only logged.
	 */
	public String openedFrom = null;
	/**
	 * Built in onCreate from the serialized argument recipe; brewing, slider saves and favourite
	 * changes all change this object.
	 */
	private Recipe recipe = null;
	/**
	 * The aroma, amount and milk bars are created in setupSeekBars only when the beverage type and
	 * recipe parameters call for them, so they may stay null; every user checks for null.
	 */
	private StrengthSliderView aromaSeekBar = null;
	private XTemperatureSeekBar temperatureSeekBar = null;
	private XTasteSeekBar tasteSeekBar = null;
	private AmountSeekBar amountSeekBar = null;
	private MilkSeekBar milkSeekBar = null;
	
	private XCoffeeRecipeActions recipeActions;
	private RelativeLayout expertSettingsLayout;
	private LinearLayout openSettingsLayout;
	private LinearLayout settingsContainer;
	private RelativeLayout closeSettingsLayout;
	private ExpertSettingsAnimator expertSettingsHelper;
	
	/**
	 * Filled in onCreateView and reused in onDestroyView so subscribe and unsubscribe cover the
	 * same events.
	 */
	private List<MachineEvent> observedEvents = new ArrayList<MachineEvent>();
	private String coffeeName;
	/**
	 * True when this recipe is the one the session is already brewing or brew() accepted it;
	 * updateBrewState resets it when the machine is ready with no warnings.
	 */
	private boolean brewStarted;
	/**
	 * The BrewingSessionState singleton, set in onCreate; initViews and every event handler rely
	 * on it being non-null.
	 */
	private BrewingSessionState coffeeMachineManager;
	/**
	 * Application context from onCreate, used for strings and drawables in event handling and when
	 * removing a favourite.
	 */
	private Context context;
	private TextView expertSettingsText;
	private ImageView aboutInfoIcon;
	
	/**
	 * Packs the three values under the keys that onCreate reads back; the recipe goes in as a
	 * Serializable.
	 */
	public static CoffeeDetailsFragment newInstance(Recipe recipe,
			boolean brewFromBrowsePrepare, String openedFromId) {
		CoffeeDetailsFragment fragment = new CoffeeDetailsFragment();
		Bundle args = new Bundle();
		args.putSerializable("RESOURCE_FROM", recipe);
		args.putBoolean("RESOURCE_TAG_EXTRA", brewFromBrowsePrepare);
		args.putString("RESOURCE_COFFEE_DETAIL_OPENED_FROM_EXTRA",
				openedFromId);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_coffee_details,
				container, false);
		// Views must exist before subscribing, because an event arriving at once calls
		// updateBrewState, which uses recipeActions.
		initViews(view);		
		observedEvents.add(MachineEvent.CONNECTION_STATUS);
		observedEvents.add(MachineEvent.DEVICE_STATUS);
		observedEvents.add(MachineEvent.ADD_TO_MY_COFFEE);
		observedEvents.add(MachineEvent.REMOVE_FROM_MY_COFFEE);
		observedEvents.add(MachineEvent.BREW_FINISHED);
		observedEvents.add(MachineEvent.PHASE_CHANGED);
		subscribeAll(observedEvents, this);
		// set RecipeName
		recipe.setCoffeeName(coffeeName);
		// Brew() overwrites the coffee name with the recipe name, so the name captured in onCreate
		// is restored before the action bar gets the recipe.
		recipeActions.setCurrentRecipe(recipe);
		
		// When this recipe is already brewing, the action bar starts in progress mode and the
		// active name is hidden.
		recipeActions.setShowProgress(brewStarted);
		if (brewStarted) {
			recipeActions.hideActiveName();
		}
		return view;
	}
    
	private void initViews(View view){
		((CoffeeMainActivity) getActivity()).closeDrawers();
		// Looked up first because updateBrewState, the mug layout and the favourite setup below
		// all use it.
		recipeActions = (XCoffeeRecipeActions) view
				.findViewById(R.id.cd_brew_actions_layout);
		recipeActions.setContainerObject(this);
		
		expertSettingsLayout = (RelativeLayout) view.findViewById(R.id.rl_expert_settings);
		
		openSettingsLayout = (LinearLayout) view.findViewById(R.id.ll_open_settings);
		openSettingsLayout.setOnClickListener(this);
		
		closeSettingsLayout = (RelativeLayout) view.findViewById(R.id.ll_close_settings);
		closeSettingsLayout.setOnClickListener(this);
		
		settingsContainer = (LinearLayout) view.findViewById(R.id.ll_settings_container);
		
		expertSettingsText = (TextView) view.findViewById(R.id.tv_expert_settings);
		
		aboutInfoIcon = (ImageView) view.findViewById(R.id.iv_about_info);
		aboutInfoIcon.setOnClickListener(this);
		
		// Runs before setupSeekBars, so on first creation the slider fields are still null and
		// only the brew button state is set here; later machine events re-run it once the bars
		// exist.
		updateBrewState();
		
		// Tablets keep the layout's widths and an animated settings panel; phones hide the close
		// control until the settings are opened.
		if(SaecoAvantiApplication.getInstance().isTablet()){
			alignMug(view);
		}else{
			closeSettingsLayout.setVisibility(View.GONE);
			setupMugLayout(view);
		}
		
		setupSeekBars(view);
		expertSettingsHelper = new ExpertSettingsAnimator(view);
		
		// For a favourite, the unfavourite icon and label are shown and the favourite title
		// replaces the coffee name, prefixed with a heart symbol and a non-breaking space.
		if (recipe.isFav()) {
			recipe.setFavIconId(R.drawable.cd_fev_button_unselector);
			recipeActions.setFavourateText(getString(R.string.ScreenClassicRecipeDetailButtonUnfavourite));
			recipeActions.setFavourateNameVisible(true);
			recipeActions.setFavourateNameText("\u2661\u00a0" + recipe.getFavTitle());
			recipeActions.setCoffeeNameVisible(false);
		}else{
			recipeActions.setFavourateText(getString(R.string.ScreenClassicRecipeDetailButtonFavourite));
		}
		
		// -1 means no favourite icon has been chosen, so the layout's default image stays.
		if(recipe.getFavIconId() != -1){
			recipeActions.setFavImageDrawable(getResources().getDrawable(recipe
					.getFavIconId()));
		}
		
		RelativeLayout coffeeDetailsRoot = (RelativeLayout) view.findViewById(R.id.rl_coffee_details_root);
		coffeeDetailsRoot.setOnTouchListener(this);
	}
	
	// Mug proportions depend on the cup size of the recipe
	private void setupMugLayout(View view){
		ImageView ivMug = (ImageView) view.findViewById(R.id.iv_mug);
		View alignView = view.findViewById(R.id.view_align);
		int cupSize = recipe.getCupSize();
		
	    // Three cup bands: up to 80, 81 to 300, and above 300. For example, a cup size of 250 with
	    // no title offset gets weights 0.25 and 0.75, and the mug width set to the screen width.
	    if(cupSize <= 80){
	    	setMugWeights(alignView, 0.4F, ivMug, 0.6F, false);
	    }else if(cupSize <= 300){
	    	if(recipe.getTitleHorizontalOffset() > 0){
	    		setMugWeights(alignView, 0.35F, ivMug, 0.65F, false);
	    		ivMug.setTranslationX(getResources().getDimension(R.dimen.cd_translate_mug));
	    	}else{
	    		setMugWeights(alignView, 0.25F, ivMug, 0.75F, false);
	    	}
	    }else{
	    	// The beverage type must be non-null here; large water cups also hide the info icon.
	    	if(recipe.getBeverageType().equals("Water")){
	    		setMugWeights(alignView, 0.3F, ivMug, 0.7F, false);
	    		aboutInfoIcon.setVisibility(View.INVISIBLE);
	    	}else{
	    		setMugWeights(alignView, 0.5F, ivMug, 0.95F, false);
	    	}
	    }
	    setMugImage(ivMug);
	}
	
	/**
	 * Tablet version of setupMugLayout with its own weights. Most bands keep the layout's mug
	 * width, the offset case also shifts the action bar, and large water cups hide the whole about
	 * section.
	 */
	private void alignMug(View view){
		ImageView ivMug = (ImageView) view.findViewById(R.id.iv_mug);
		View alignView = view.findViewById(R.id.view_align);
		int cupSize = recipe.getCupSize();
		LinearLayout moreInfoLayout = (LinearLayout) view.findViewById(R.id.ll_about);
		if(cupSize <= 80){
		      setMugWeights(alignView, 0.4F, ivMug, 0.6F, true);
		}else if(cupSize <= 300){
			if(recipe.getTitleHorizontalOffset() > 0){
				setMugWeights(alignView, 0.3F, ivMug, 0.7F, true);
				ivMug.setTranslationX(getResources().getDimension(R.dimen.cd_translate_mug));
				recipeActions.setTranslationX(getResources().getDimension(R.dimen.cd_translate_container));
			}else{
				setMugWeights(alignView, 0.25F, ivMug, 0.75F, false);
			}
		}else{
			if(recipe.getBeverageType().equals("Water")){
				setMugWeights(alignView, 0.25F, ivMug, 0.75F, true);
				moreInfoLayout.setVisibility(View.INVISIBLE);
	    	}else{
	    		setMugWeights(alignView, 0.03F, ivMug, 0.97F, true);
	    	}
		}
		setMugImage(ivMug);
	}
	
	/**
	 * Both views must carry LinearLayout.LayoutParams, or the casts throw. When keepWidth is false
	 * the mug's width is set to the full display width in pixels.
	 */
	private void setMugWeights(View alignView, float alignWeight, View ivMug, float mugWeight, boolean keepWidth){
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) alignView.getLayoutParams();
		params.weight = alignWeight;
		alignView.setLayoutParams(params);
		
		params = (LinearLayout.LayoutParams) ivMug.getLayoutParams();
		params.weight = mugWeight;
		if(!keepWidth){
			params.width = getResources().getDisplayMetrics().widthPixels;
		}
		ivMug.setLayoutParams(params);
	}
	
	
	/**
	 * Sliders fill the first, second and third containers in order aroma, amount, milk, and
	 * seekBarCount records how many are used. For example, with no aroma, amount max 120 and milk
	 * max 60, amount takes the first container and milk the second.
	 */
	private void setupSeekBars(View view) {
		if (recipe != null) {
			AppLog.debug(TAG, "Bevevarage type : " + recipe.getBeverageType());
			tasteSeekBar = (XTasteSeekBar) view.findViewById(R.id.xTasteSeekBar);
			temperatureSeekBar = (XTemperatureSeekBar) view.findViewById(R.id.xTemperatureSeekBar);
			// These are Integers because a null value means the recipe does not supply that
			// parameter.
			Integer aromaSeekBarValue = recipe.getAroma();
			Integer amountSeekBarValue = recipe.getAmount();
			Integer milkSeekBarValue = recipe.getMilk();
			Integer temperatureSeekBarValue = recipe.getTemprature();
			Integer tasteSeekBarValue = recipe.getTaste();
			int seekBarCount = 0;
			
			switch (recipe.getBeverageType()) {
			// Hot water: taste is hidden, amount goes in the second container with the water
			// title, and temperature is shown enabled.
			case "Water":
				tasteSeekBar.setVisibility(View.INVISIBLE);
				recipeActions.setBrewText(getString(R.string.SGB_BREWING_PHASE_HOT_WATER));
				LinearLayout amoutSeekBarLayout = (LinearLayout) view.findViewById(R.id.ll_second_seekbar_container);
				amountSeekBar = new AmountSeekBar(getActivity());
				amountSeekBar.setSeekBarChangeListener(this);
				amoutSeekBarLayout.addView(amountSeekBar);
				setAmountLevel(amountSeekBarValue, recipe.getCoffeeMin(), recipe.getCoffeeMax(), getString(R.string.SliderWaterAmountTitle));
				setTemperatureLevel(temperatureSeekBarValue, true);
				break;

			// Milk only: the expert settings opener is hidden and its label greyed, and only the
			// milk slider is added.
			case "Milk": {
				openSettingsLayout.setVisibility(View.GONE);
				expertSettingsText.setTextColor(getResources().getColor(R.color.grayout_text_color));
				recipeActions.setBrewText(getString(R.string.SGB_BREWING_PHASE_MILK));
				LinearLayout milkSeekBarLayout = (LinearLayout) view.findViewById(R.id.ll_second_seekbar_container);
				milkSeekBar = new MilkSeekBar(getActivity());
				milkSeekBar.setSeekBarChangeListener(this);
				milkSeekBarLayout.addView(milkSeekBar);
				setMilkLevel(milkSeekBarValue, recipe.getMilkMin(), recipe.getMilkMax());
				break;
			}
				
			default:
				if (aromaSeekBarValue != null && recipe.checkIfParamPresent(RecipeParameter.AROMA.getIndex())) {
					seekBarCount = 1;
					LinearLayout aromaSeekBarLayout = (LinearLayout) view.findViewById(R.id.ll_first_seekbar_container);
					aromaSeekBar = new StrengthSliderView(getActivity());
					aromaSeekBar.setSeekBarChangeListener(this);
					aromaSeekBarLayout.addView(aromaSeekBar);
					// Only the value "no" leaves aroma adjustable; any other value shows it fixed
					// and disabled.
					if (recipe.getAromaFixed().equals("no")) {
						setAromaLevel(aromaSeekBarValue, true);
					} else {
						setAromaLevel(aromaSeekBarValue, false);
					}
				}
				if (amountSeekBarValue != null && recipe.checkIfParamPresent(RecipeParameter.AMOUNT.getIndex())) {
					// A coffeeMax of 0 means the amount is not adjustable, so no slider is added.
					if (recipe.getCoffeeMax() != 0) {
						if (seekBarCount == 0) {
							seekBarCount = 1;
							LinearLayout amountSeekBarLayout = (LinearLayout) view.findViewById(R.id.ll_first_seekbar_container);
							amountSeekBar = new AmountSeekBar(getActivity());
							amountSeekBar.setSeekBarChangeListener(this);
							amountSeekBarLayout.addView(amountSeekBar);
						} else {
							seekBarCount = 2;
							LinearLayout amountSeekBarLayout = (LinearLayout) view.findViewById(R.id.ll_second_seekbar_container);
							amountSeekBar = new AmountSeekBar(getActivity());
							amountSeekBar.setSeekBarChangeListener(this);
							amountSeekBarLayout.addView(amountSeekBar);
						}
						setAmountLevel(amountSeekBarValue, recipe.getCoffeeMin(), recipe.getCoffeeMax(), null);
					}
				}
				if (milkSeekBarValue != null && recipe.checkIfParamPresent(RecipeParameter.MILK.getIndex())) {
					// The milk branch does not update seekBarCount because no slider follows it.
					if (recipe.getMilkMax() != 0) {
						if (seekBarCount == 0) {
							LinearLayout milkSeekBarLayout = (LinearLayout) view.findViewById(R.id.ll_first_seekbar_container);
							milkSeekBar = new MilkSeekBar(getActivity());
							milkSeekBar.setSeekBarChangeListener(this);
							milkSeekBarLayout.addView(milkSeekBar);
						} else if (seekBarCount == 1) {
							LinearLayout milkSeekBarLayout = (LinearLayout) view.findViewById(R.id.ll_second_seekbar_container);
							milkSeekBar = new MilkSeekBar(getActivity());
							milkSeekBar.setSeekBarChangeListener(this);
							milkSeekBarLayout.addView(milkSeekBar);
						} else {
							LinearLayout milkSeekBarLayout = (LinearLayout) view.findViewById(R.id.ll_third_seekbar_container);
							milkSeekBar = new MilkSeekBar(getActivity());
							milkSeekBar.setSeekBarChangeListener(this);
							milkSeekBarLayout.addView(milkSeekBar);
						}
						setMilkLevel(milkSeekBarValue, recipe.getMilkMin(), recipe.getMilkMax());
					}
				}
				// Temperature and taste are fixed views in the layout, so they are hidden rather
				// than left out.
				if (temperatureSeekBarValue != null && recipe.checkIfParamPresent(RecipeParameter.TEMPERATURE.getIndex())) {
					temperatureSeekBar.setSeekBarChangeListener(this);
					setTemperatureLevel(temperatureSeekBarValue, true);
				} else {
					temperatureSeekBar.setVisibility(View.INVISIBLE);
				}
				if (tasteSeekBarValue != null && recipe.checkIfParamPresent(RecipeParameter.TASTE.getIndex())) {
					tasteSeekBar.setSeekBarChangeListener(this);
					// Only "yes" fixes the taste; null or any other value leaves it adjustable.
					if (recipe.getTasteFixed() != null && recipe.getTasteFixed().equals("yes")) {
						setTasteLevel(tasteSeekBarValue, false);
					} else {
						setTasteLevel(tasteSeekBarValue, true);
					}
				} else {
					tasteSeekBar.setVisibility(View.INVISIBLE);
				}
				break;
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Sends true here and false from onResume, so listeners can tell whether this screen is
		// showing.
		coffeeMachineManager.getEventDispatcher().notifyListeners(MachineEvent.BROWSE_COFFEE_OPENED,
				 true);
		AppLog.debug(TAG, "[CDF]onDestroyView");
		// Removes recipeActions as a BREW_PROGRESS listener and this fragment from every event
		// added in onCreateView.
		unsubscribe(MachineEvent.BREW_PROGRESS, recipeActions);
		unsubscribeAll(observedEvents,this);
	}
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		AppLog.debug(TAG, "[CDF]onActivityCreated");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.debug(TAG, "[CDF]onCreate");
		Bundle bundle = getArguments();
		// A new Recipe is built from the argument copy, so the coffee name read below comes from
		// that new object.
		recipe = new Recipe((Recipe) bundle
				.getSerializable("RESOURCE_FROM"));
		boolean brewFromBrowsePrepare = bundle.getBoolean("RESOURCE_TAG_EXTRA", false);
		openedFrom = bundle
				.getString("RESOURCE_COFFEE_DETAIL_OPENED_FROM_EXTRA");
		AppLog.info(TAG, "COFFEEDETAILS= " + openedFrom);
		
		coffeeName = recipe.getCoffeeName();
		coffeeMachineManager = BrewingSessionState.getInstance();
		Recipe pendingRecipe = coffeeMachineManager.getCurrentRecipe();
		// Uses Recipe.equals against the session's current recipe; a match alone is not enough
		// unless the screen was opened from browse-prepare.
		if(pendingRecipe != null && pendingRecipe.equals(recipe) && brewFromBrowsePrepare){
			brewStarted = true;
		}
		context = getActivity().getApplicationContext();
	}

	@Override
	public void onResume() {
		// Informs listeners the detail screen is visible again, then refreshes the title from the
		// recipe.
		if (coffeeMachineManager != null) {
			coffeeMachineManager.getEventDispatcher().notifyListeners(
					MachineEvent.BROWSE_COFFEE_OPENED, false);
		}
		setupViews();
		AppLog.debug(TAG, "[CDF]onResume");
		super.onResume();
	}
	
	/**
	 * Null-safe for the sliders that setupSeekBars may not have created.
	 */
	public void setSeekBarsEnabled(boolean enabled) {
		if (aromaSeekBar != null) {
			aromaSeekBar.setSeekBarEnabled(enabled);
		}
		if (amountSeekBar != null) {
			amountSeekBar.setSeekBarEnabled(enabled);
		}
		if (milkSeekBar != null) {
			milkSeekBar.setSeekBarEnabled(enabled);
		}
		if (tasteSeekBar != null) {
			tasteSeekBar.setSeekBarEnabled(enabled);
		}
		if (temperatureSeekBar != null) {
			temperatureSeekBar.setSeekBarEnabled(enabled);
		}
	}

	/**
	 * Called when the naming dialog closes. If the recipe is marked favourite, it is turned back
	 * into a plain recipe locally; My Coffee itself is not changed here.
	 */
	@Override
	public void onDismiss() {
		if (recipe.isFav()) {
			recipe.setFavIconId(R.drawable.cd_fev_button_selector);
	    	recipe.setIsFav(false);
	    	recipe.setFavTitle(null);
	    	recipeActions.updateFavourite(false, recipe);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			AppLog.debug(TAG, "[CDF]leftBackButton  clicked");
			getActivity().onBackPressed();
			break;
		case R.id.ll_open_settings:
			// On tablets the panel animates open only when hidden; on phones the container is
			// shown and scrolled into view after layout.
			if(SaecoAvantiApplication.getInstance().isTablet()){
			if(expertSettingsLayout.getVisibility() == View.INVISIBLE){
				expertSettingsHelper.expandSettings();
			}
			}else{
				settingsContainer.setVisibility(View.VISIBLE);
				closeSettingsLayout.setVisibility(View.VISIBLE);
				expertSettingsText.setVisibility(View.GONE);
				scrollToView(settingsContainer);
			}
			break;
		case R.id.ll_close_settings:
			// Mirror of the open case; the tablet collapse runs only if the panel is visible.
			if(SaecoAvantiApplication.getInstance().isTablet()){
			if(expertSettingsLayout.getVisibility() == View.VISIBLE){
				expertSettingsHelper.collapseSettings();
			}
			}else{
				settingsContainer.setVisibility(View.GONE);
				closeSettingsLayout.setVisibility(View.GONE);
				expertSettingsText.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.iv_about_info:
			MessageDialog aboutDialog = new MessageDialog(getActivity());
			aboutDialog.setMessage(getString(R.string.ScreenClassicRecipeExpertSettingsMoreInfoMessage));
			aboutDialog.setButtonMode(MessageDialog.ButtonMode.ONE);
			aboutDialog.show();
		default:
			break;

		}
	}
	
	@Override
	protected void setupViews() {
		if(recipe != null){
			setTitle(recipe.getCoffeeName());
		}
	}
	
	private void scrollToView(final View view) {
		// Posted so the offsets are read after the view, just made visible, has been laid out.
		view.post(new Runnable() {
			@Override
			public void run() {
				int top = 0;
				View child = view;
				// Adds up each ancestor's top offset until reaching the ScrollView's direct child.
				// For example, a container at 200 inside a child at 50 scrolls to 250. If no
				// ScrollView is found, the loop ends at the root without scrolling.
				while (child.getParent() instanceof View) {
					top += child.getTop();
					if (child.getParent() instanceof ScrollView) {
						((ScrollView) child.getParent()).smoothScrollTo(0, top);
						return;
					}
					child = (View) child.getParent();
				}
			}
		});
	}

	/**
	 * Looks up a drawable by the name CoffeeUtility maps from each multimedia content id. Later
	 * entries overwrite earlier ones; getIdentifier returns 0 when no drawable has that name.
	 */
	private void setMugImage(ImageView ivMug) {
		if (recipe != null) {
			List<Information> informations = recipe.getInformation();

			for (Information information : informations) {
				if (information != null) {
					MultimediaContent multimediaContent = information
							.getMultimedia();
					if (multimediaContent != null) {
						String contentid = multimediaContent.getContent();
						String mugName = CoffeeUtility
								.getClassicImageName(contentid);
						Resources res = getResources();
						int mugnum = res.getIdentifier(mugName, "drawable",
								getActivity().getApplication()
								.getPackageName());
						
						if(ivMug != null){
							ivMug.setImageResource(mugnum);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Does nothing unless the session reports ready. Otherwise it locks the button and sliders,
	 * marks the recipe pending under its recipe name, and raises the classic brew event. Slider
	 * values are not copied into the recipe here.
	 */
	public void brew() {
		if (coffeeMachineManager.isReadyToBrew()) {
			recipeActions.setBrewEnable(false);
			brewStarted = true;
			recipe.setCoffeeName(recipe.getRecipeName());
			BrewingSessionState.getInstance().setPendingRecipe(recipe);
			setSeekBarsEnabled(false);
			AppLog.debug(TAG, "mRecipe " + recipe);
			raiseEvent("OCC_BREW_CLASSIC");
		}
	}

	public boolean isBrewStarted() {
		return brewStarted;
	}
	
	public Recipe getRecipe() {
		return recipe;
	}
	
	/**
	 * Adding copies the slider values into the recipe before the naming dialog opens, so the
	 * favourite keeps the user's settings. Removing updates My Coffee, resets the icon and title,
	 * and raises the unfavourite event.
	 */
	public void toggleFavourite() {
		if (!recipe.isFav()) {
			saveSeekBarValues();
			new RecipeNameDialog(getActivity(), recipe, this,2).show();
		} else {
	      	BrewingSessionState.getInstance().removeFromMyCoffee(recipe, context);
	      	recipe.setFavIconId(R.drawable.cd_fev_button_selector);
	    	recipe.setIsFav(false);
	    	recipe.setFavTitle(null);
	    	recipeActions.updateFavourite(false, recipe);
	    	raiseEvent("OCC_UNFAVORITE_RECIPE");
		}
	}
	
	/**
	 * Aroma, taste and temperature are read with getAmountForBrew, amount and milk with
	 * getAmountLevel.
	 */
	public void saveSeekBarValues() {
		if (aromaSeekBar != null) {
			int aromaValue = aromaSeekBar.getAmountForBrew();
			recipe.setAroma(aromaValue);
		}
		if (amountSeekBar != null) {
			int amountValue = amountSeekBar.getAmountLevel();
			recipe.setAmount(amountValue);
		}
		if (milkSeekBar != null) {
			int milkValue = milkSeekBar.getAmountLevel();
			recipe.setMilk(milkValue);
		}
		if (tasteSeekBar != null) {
			int tasteValue = tasteSeekBar.getAmountForBrew();
			recipe.setTaste(tasteValue);
		}
		if (temperatureSeekBar != null) {
			int tempValue = temperatureSeekBar.getAmountForBrew();
			recipe.setTemprature(tempValue);
		}
	}
	
	public void updateBrewState() {
		MachineStatus status = coffeeMachineManager.getActiveProcess();
		AppLog.verbose("BREWING", "deviceStatus " + status
				+ " isconnected " + coffeeMachineManager.isDeviceConnected());
		// Without a machine connection, brewing is disabled but the sliders stay editable. The early return skips
		// the stopping and brewing checks below.
		if (coffeeMachineManager.isDeviceConnected() == false) {
			recipeActions.setBrewButtonStatus(XCoffeeRecipeActions.ButtonState.BREW);
			recipeActions.setBrewEnable(false);
			recipeActions.setWakeUpRequested(false);
			setSeekBarsEnabled(true);
			return;
		} else if (coffeeMachineManager.isReadyToBrew()
				&& coffeeMachineManager.isDeviceConnected()
				&& coffeeMachineManager.getMachineMessages().getWarnings()
						.isEmpty()) {
			// The pending dialog appears only when the status also reports ready without warning;
			// the button, name and sliders are enabled either way.
			if (status != null && status.isReadyWithoutWarning()) {
				recipeActions.showPendingDialog();
			}
			recipeActions.setBrewButtonStatus(XCoffeeRecipeActions.ButtonState.BREW);
			recipeActions.setBrewEnable(true);
			recipeActions.showActiveName();
			setSeekBarsEnabled(true);
			// Because this branch clears brewStarted, the stopping and brewing checks below only
			// take effect in the other branches.
			brewStarted = false;
		} else if (status != null && status.isMaintenanceRunning()) {
			recipeActions.setBrewEnable(false);
			recipeActions.setBrewButtonStatus(XCoffeeRecipeActions.ButtonState.BREW);
		} else {
			recipeActions.setBrewEnable(false);
		}

		if (status != null) {
			// After an abort the action bar shows the stopping text and the sliders stay locked
			// until the machine is ready again.
			if (brewStarted && status.isStoppingAfterAbort()) {
				recipeActions.setBrewStatus(context
						.getString(R.string.ScreenRecipeDetailStopping));
				recipeActions.hideActiveName();
				setSeekBarsEnabled(false);
			} else if (status.isBrewing() && brewStarted) {
				setSeekBarsEnabled(false);
			}
		}
	}

	/**
	 * The flag enables both the bar and its thumb; temperature below only toggles the bar.
	 */
	private void setAromaLevel(int amountLevel, boolean flag) {
		AppLog.debug(TAG, "Aroma Fixed : " + recipe.getAromaFixed());
		AppLog.debug(TAG, "Sterngth Seek Bar Value : " + amountLevel);
		aromaSeekBar.setAmountLevel(amountLevel);
		aromaSeekBar.setSeekBarEnabled(flag);
		aromaSeekBar.setSeekbarThumEnabled(flag);
	}
	
	private void setTemperatureLevel(int amountLevel, boolean flag) {
		AppLog.debug(TAG, "Temperature Seek Bar Value : " + amountLevel);
		temperatureSeekBar.setAmountLevel(amountLevel);
		temperatureSeekBar.setSeekBarEnabled(flag);
	}

	private void setTasteLevel(int amountLevel, boolean flag) {
		AppLog.debug(TAG, "Taste Seek Bar Value : " + amountLevel);
		tasteSeekBar.setAmountLevel(amountLevel);
		tasteSeekBar.setSeekBarEnabled(flag);
		tasteSeekBar.setSeekbarThumEnabled(flag);
	}

	private void setAmountLevel(int amountLevel, int min, int max,
			String descriptionText) {
		AppLog.debug(TAG, "Amount Seek Bar Value : " + amountLevel);
		AppLog.debug(TAG, "Amount Min and Max Values : " + min + " " + max);
		amountSeekBar.setRange(amountLevel, min, max);
		// A null text keeps the slider's default label; only the water case passes a title.
		if (descriptionText != null) {
			amountSeekBar.setAmountIndicatorText(descriptionText);
		}
	}

	private void setMilkLevel(int amountLevel, int min, int max) {
		AppLog.debug(TAG, "Milk Seek Bar Value : " + amountLevel);
		AppLog.debug(TAG, "Milk Min and Max Values : " + min + " " + max);
		milkSeekBar.setRange(amountLevel, min, max);
	}

	@Override
	public void onEvent(MachineEvent event, Object data) {
		switch (event) {
		case ADD_TO_MY_COFFEE:
			// The data for this event must be an ArrayList of Recipe. Contains uses Recipe.equals,
			// and the icon is applied only when one is set.
			ArrayList<Recipe> recipes = (ArrayList<Recipe>) data;
			AppLog.debug(TAG, "### ADD_TO_MY_COFFEE "
							+ recipe.getFavIconId());
			if (recipes.contains(recipe) && recipe.getFavIconId() != -1) {
				recipeActions.setFavImageDrawable(context.getResources().getDrawable(recipe
								.getFavIconId()));
				recipeActions.setCoffeeNameVisible(false);
			}
			break;
		case REMOVE_FROM_MY_COFFEE:
			recipeActions.setCoffeeNameVisible(true);
			break;
		case PHASE_CHANGED:
		// Any connection, device or phase change re-evaluates the brew button and sliders, then
		// lets the action bar close its dialog based on Bluetooth being enabled.
		case DEVICE_STATUS:
		case CONNECTION_STATUS:
			updateBrewState();
			recipeActions.dismissDialog(coffeeMachineManager.isBluetoothEnabled());
			break;
		case BREW_FINISHED:
			// Finishing a brew only disables the button; it is re-enabled when updateBrewState
			// next finds the machine ready.
			recipeActions.setBrewEnable(false);
			break;
		default:
			break;
		}
	}	
	
	/**
	 * Marks the recipe as favourite and adds a copy of it to My Coffee.
	 */
	private void saveFavourite(BrewingSessionState brewingSession,
			Recipe recipe) {
		recipe.setIsFav(true);
		recipe.setFavIconId(R.drawable.cd_fev_button_unselector);
		// My Coffee receives a new Recipe built from this one, while this fragment keeps its own
		// instance.
		brewingSession.updateMyCoffee(new Recipe(recipe), getActivity().getApplicationContext());
		recipeActions.updateFavourite(true, recipe);
	}

	/**
	 * Forwards the id unchanged to raiseEvent.
	 */
	public void navigateTo(final String id) {
		raiseEvent(id);
	}

	public void onRestoreState(Bundle bundle) {
		
	}

	/**
	 * Intermediate slider moves are ignored; the values are read when saveSeekBarValues runs.
	 */
	@Override
	public void onAmountChanged(int amountLevel) {
		
	}

	@Override
	public void onAmountConfirmed(int amountLevel) {
		BrewingSessionState brewingSession = BrewingSessionState.getInstance();
		// Only level 2, the value toggleFavourite passes to the RecipeNameDialog, saves the
		// favourite; any other level is ignored.
		if (amountLevel == 2) {
			saveFavourite(brewingSession, recipe);
			raiseEvent("OCC_SAVE_RECIPE");
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true consumes every touch on the root, so touches on empty areas do not fall
		// through to views beneath it.
		return true;
	}

}
