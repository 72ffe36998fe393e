/*
 * Shows the help-and-manual start screen: a set of topic entries that report the chosen topic to a
 * registered listener. On tablets the entries become labels over a fitted machine picture, placed
 * after the first global layout from fixed hotspot fractions and the picture's scaled size and
 * offsets, and their currency labels get the locale's symbol; on phones only the entries and click
 * handling are used. A filter-changed flag from CoffeeUtility picks both the picture and whether
 * the aqua clean entry or the water filter and coffee bean entries are shown. Entry titles come
 * from the guide list held by HelpManualManager.
 */
package com.philips.cl.di.saecoavanti.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.SaecoAvantiApplication;
import com.philips.cl.di.saecoavanti.appstate.HelpManualManager;
import com.philips.cl.di.saecoavanti.parser.dataobjects.helpandmanual.Guidelist;
import com.philips.cl.di.saecoavanti.parser.dataobjects.helpandmanual.HelpAndManualType;
import com.philips.cl.di.saecoavanti.util.CoffeeUtility;
import com.philips.cl.di.saecoavanti.util.LocaleUtil;

import java.util.HashMap;

public class HelpAndManualOverviewView extends FrameLayout implements
		View.OnClickListener {

	private CenterFitImageView overviewImageView;
	/**
	 * Optional; clicks are ignored while it is null.
	 */
	private OverviewListener overviewListener;

	private View aquaCleanFilterView, waterFilterView, descalingView,
			milkCarafeView, coffeeBeanView, brewGroupView, setupView;

	public HelpAndManualOverviewView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public HelpAndManualOverviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public HelpAndManualOverviewView(Context context) {
		super(context);
		initViews();
	}
	
	/**
	 * The aqua clean entry replaces the water filter entry, and the coffee bean entry is hidden
	 * along with it.
	 */
	private void showAquaCleanLayout() {
		aquaCleanFilterView.setVisibility(VISIBLE);
		waterFilterView.setVisibility(GONE);
		coffeeBeanView.setVisibility(GONE);
	}
	
	private void showWaterFilterLayout() {
		aquaCleanFilterView.setVisibility(GONE);
		waterFilterView.setVisibility(VISIBLE);
		coffeeBeanView.setVisibility(VISIBLE);
	}

	private void initViews() {
		// Registered before inflation; the callback only runs after a layout pass, when the fields
		// bound below are set.
		addLayoutListener();
		View view = inflate(getContext(), R.layout.hm_overview_view, this);
		// overviewImageView is bound only on tablets and stays null on phones, which is why the
		// layout callback positions views only on tablets.
		if (SaecoAvantiApplication.getInstance().isTablet()) {
			overviewImageView = (CenterFitImageView) view
					.findViewById(R.id.iv_helpmanual_overview);
			if(CoffeeUtility.isFilterChanged(getContext()) == true) {
				overviewImageView.setImageResource(R.drawable.help_manual_overview_longevity);
			} else {
				overviewImageView.setImageResource(R.drawable.help_manual_overview);
			}
		} else {
			// For Mobile
			view.findViewById(R.id.rl_setting_up).setOnClickListener(this);
			// On phones the setting-up row and its arrow are made clickable as well; onClick maps
			// both, like the setup title, to SETTING_UP_SEACO.
			view.findViewById(R.id.iv_settingup_machine_arrow)
					.setOnClickListener(this);
		}
		bindViews(view);
	}

	/**
	 * Can be called again after the filter flag changes to switch which filter entry is visible;
	 * it changes only visibility, not positions.
	 */
	public void updateLayout() {
		if(CoffeeUtility.isFilterChanged(getContext()) == true) {
			showAquaCleanLayout();
		} else {
			showWaterFilterLayout();
		}
	}
	
	@Override
	public void onClick(View view) {
		// Without a listener every click is dropped; ids not listed below also do nothing.
		if (overviewListener == null) {
			return;
		}
		switch (view.getId()) {
		case R.id.rl_hm_aquaclean_filter:
			overviewListener
					.onTypeSelected(HelpAndManualType.AQUACLEAN_FILTER);
			break;
		case R.id.rl_hm_water_filter:
			overviewListener.onTypeSelected(HelpAndManualType.WATER_FILTER);
			break;
		case R.id.rl_hm_descaling:
			overviewListener.onTypeSelected(HelpAndManualType.DESCALING);
			break;
		case R.id.rl_hm_milk_carafe:
			overviewListener.onTypeSelected(HelpAndManualType.MILK_CARAFE);
			break;
		case R.id.rl_hm_coffee_bean_switcher:
			overviewListener
					.onTypeSelected(HelpAndManualType.COFFEE_BEAN_SWITCHER);
			break;
		case R.id.rl_hm_brew_group:
			overviewListener.onTypeSelected(HelpAndManualType.BREW_GROUP);
			break;
		case R.id.iv_settingup_machine_arrow:
		case R.id.rl_setting_up:
		case R.id.tv_setting_up:
			overviewListener.onTypeSelected(HelpAndManualType.SETTING_UP_SEACO);
			break;
		}
	}

	public void setOverviewListener(OverviewListener overviewListener) {
		this.overviewListener = overviewListener;
	}

	public interface OverviewListener {
		public void onTypeSelected(HelpAndManualType helpManualType);
	}

	/**
	 * Must run after inflation; it also wires every entry to onClick and ends with updateLayout so
	 * the initial visibility matches the filter flag.
	 */
	private void bindViews(View view) {
		aquaCleanFilterView = view.findViewById(R.id.rl_hm_aquaclean_filter);
		waterFilterView = view.findViewById(R.id.rl_hm_water_filter);
		descalingView = view.findViewById(R.id.rl_hm_descaling);
		milkCarafeView = view.findViewById(R.id.rl_hm_milk_carafe);
		coffeeBeanView = view.findViewById(R.id.rl_hm_coffee_bean_switcher);
		brewGroupView = view.findViewById(R.id.rl_hm_brew_group);
		setupView = view.findViewById(R.id.tv_setting_up);

		((TextView) view.findViewById(R.id.tv_aquaclean_filter)).setText(getGuideTitle(HelpAndManualType.AQUACLEAN_FILTER));
		((TextView) view.findViewById(R.id.tv_water_filter)).setText(getGuideTitle(HelpAndManualType.WATER_FILTER));
		((TextView) view.findViewById(R.id.tv_descaling)).setText(getGuideTitle(HelpAndManualType.DESCALING));
		((TextView) view.findViewById(R.id.tv_milk_carafe)).setText(getGuideTitle(HelpAndManualType.MILK_CARAFE));
		((TextView) view.findViewById(R.id.tv_coffee_bean_switcher)).setText(getGuideTitle(HelpAndManualType.COFFEE_BEAN_SWITCHER));
		((TextView) view.findViewById(R.id.tv_brew_group)).setText(getGuideTitle(HelpAndManualType.BREW_GROUP));

		// Currency labels are filled only on tablets.
		if (SaecoAvantiApplication.getInstance().isTablet()) {
			TextView aquaCleanTxtFilter = (TextView) view
					.findViewById(R.id.tv_aquaclean_filter_currency);
			TextView waterFilter = (TextView) view
					.findViewById(R.id.tv_water_filter_currency);
			TextView descaling = (TextView) view
					.findViewById(R.id.tv_descaling_currency);
			TextView milkCarafe = (TextView) view
					.findViewById(R.id.tv_milk_carafe_currency);
			TextView coffeeBeanSwitch = (TextView) view
					.findViewById(R.id.tv_coffee_bean_currency);
			TextView brewGroup = (TextView) view
					.findViewById(R.id.tv_brew_group_currency);
			aquaCleanTxtFilter.setText(LocaleUtil.getCurrencySymbol(getContext()));
			waterFilter.setText(LocaleUtil.getCurrencySymbol(getContext()));
			descaling.setText(LocaleUtil.getCurrencySymbol(getContext()));
			milkCarafe.setText(LocaleUtil.getCurrencySymbol(getContext()));
			coffeeBeanSwitch.setText(LocaleUtil.getCurrencySymbol(getContext()));
			brewGroup.setText(LocaleUtil.getCurrencySymbol(getContext()));
		
		}

		aquaCleanFilterView.setOnClickListener(this);
		waterFilterView.setOnClickListener(this);
		descalingView.setOnClickListener(this);
		milkCarafeView.setOnClickListener(this);
		coffeeBeanView.setOnClickListener(this);
		brewGroupView.setOnClickListener(this);
		setupView.setOnClickListener(this);
		updateLayout();
	}

	enum OverviewHotspot {

		/**
		 * Points on the full picture, divided by 2100 and 1279 to give fractions; the two filter
		 * entries share one point because updateLayout shows only one of them at a time.
		 */
		AQUACLEANFILTER(243, 194), WATERFILTER(243, 194), DESCALING(321, 444), MILKCARAFE(
				75, 886), COFFEEBEANS(2019, 209), BREWGROUP(1895, 730), SETUP(1499, 1197);

		private int xPos, yPos;

		private OverviewHotspot(int x, int y) {
			this.xPos = x;
			this.yPos = y;
		}

		public float getXFraction() {
			return xPos / 2100.0f;
		}

		public float getYFraction() {
			return yPos / 1279.0f;
		}
	}

	public void addLayoutListener() {
		ViewTreeObserver observer = getViewTreeObserver();
		if (observer.isAlive()) {
			observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// The listener is removed only inside positionViews, so on phones it stays
					// registered and each global layout does nothing, while on tablets it runs
					// once.
					if (SaecoAvantiApplication.getInstance().isTablet()) {
						positionViews(this);
					}
				}
			});
		}
	}

	private void positionViews(ViewTreeObserver.OnGlobalLayoutListener listener) {
		
		// Removing first makes positioning run only once; the margin changes below trigger further
		// layouts that would otherwise call back here.
		overviewImageView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
		
		FrameLayout.LayoutParams overviewImageViewParams = (LayoutParams) overviewImageView
				.getLayoutParams();
		int imageHeight = overviewImageView.getImageHeight();
		int imageWidth = overviewImageView.getImageWidth();

		// Offsets of the scaled picture within this layout: its centring offsets plus the picture
		// view's own margins.
		int imagePadTop = overviewImageView.getImagePaddingTop()
				+ overviewImageViewParams.topMargin;
		int imagePadLeft = overviewImageView.getImagePaddingLeft()
				+ overviewImageViewParams.leftMargin;

		int titleMarginLeft = (int) getResources().getDimension(R.dimen.hm_home_tv_title_margin_left);
		int viewContainerTopLeftPadding = (int) getResources().getDimension(R.dimen.hm_home_container_padding);
		// The aqua clean entry is shown and positioned first; when the filter flag is not set, the
		// branch below swaps to the water filter and coffee bean entries and places the water
		// filter entry at the same point.
		waterFilterView.setVisibility(View.GONE);
		aquaCleanFilterView.setVisibility(View.VISIBLE);
		coffeeBeanView.setVisibility(View.GONE);
		//AquaClean Filter
		LayoutParams aquaCleanFilterParams = (LayoutParams) aquaCleanFilterView
				.getLayoutParams();
		// Every entry's top margin is the hotspot's y on the scaled picture minus the container
		// padding, so the entry's content inside that padding starts at the point.
		aquaCleanFilterParams.topMargin = imagePadTop
				+ (int) (OverviewHotspot.AQUACLEANFILTER.getYFraction() * imageHeight) 
								- viewContainerTopLeftPadding;
		// Left-anchored entries put their title text at the hotspot by subtracting the title's
		// left margin and the container padding; e.g. descaling's x 321/2100 on a 1050 px wide
		// picture gives 160, so with a 30 px left offset, 20 px title margin and 10 px padding the
		// margin is 30 + 160 - 20 - 10 = 160.
		aquaCleanFilterParams.leftMargin = imagePadLeft
				+ (int) (OverviewHotspot.AQUACLEANFILTER.getXFraction() * imageWidth) 
								- titleMarginLeft
								- viewContainerTopLeftPadding;
		aquaCleanFilterView.setLayoutParams(aquaCleanFilterParams);

		if(CoffeeUtility.isFilterChanged(getContext()) == false) {
			showWaterFilterLayout();
			// Water Filter View
			LayoutParams waterFilterParams = (LayoutParams) waterFilterView
					.getLayoutParams();
			waterFilterParams.topMargin = imagePadTop
					+ (int) (OverviewHotspot.WATERFILTER.getYFraction() * imageHeight) 
										- viewContainerTopLeftPadding;
			waterFilterParams.leftMargin = imagePadLeft
					+ (int) (OverviewHotspot.WATERFILTER.getXFraction() * imageWidth) 
										- titleMarginLeft
										- viewContainerTopLeftPadding;
			waterFilterView.setLayoutParams(waterFilterParams);
		}

		// Descaling View
		LayoutParams descalingParams = (LayoutParams) descalingView
				.getLayoutParams();
		descalingParams.topMargin = imagePadTop
				+ (int) (OverviewHotspot.DESCALING.getYFraction() * imageHeight) 
								- viewContainerTopLeftPadding;
		descalingParams.leftMargin = imagePadLeft
				+ (int) (OverviewHotspot.DESCALING.getXFraction() * imageWidth) 
							- titleMarginLeft
							- viewContainerTopLeftPadding;
		descalingView.setLayoutParams(descalingParams);

		// Milk Carafe View
		LayoutParams milkCarafeParams = (LayoutParams) milkCarafeView
				.getLayoutParams();
		milkCarafeParams.topMargin = imagePadTop
				+ (int) (OverviewHotspot.MILKCARAFE.getYFraction() * imageHeight)
							- viewContainerTopLeftPadding;
		milkCarafeParams.leftMargin = imagePadLeft
				+ (int) (OverviewHotspot.MILKCARAFE.getXFraction() * imageWidth) 
							- titleMarginLeft
							- viewContainerTopLeftPadding;
		milkCarafeView.setLayoutParams(milkCarafeParams);

		// Coffee Beans View
		LayoutParams coffeeBeanParams = (LayoutParams) coffeeBeanView
				.getLayoutParams();
		coffeeBeanParams.topMargin = imagePadTop
				+ (int) (OverviewHotspot.COFFEEBEANS.getYFraction() * imageHeight) 
							- viewContainerTopLeftPadding;
		// Right-anchored entries subtract their own current width so they end at the hotspot, then
		// add back the padding; e.g. coffee beans' x 2019/2100 on a 1050 px picture gives 1009, so
		// a 200 px wide entry with a 30 px offset and 10 px padding gets 30 + 1009 - 200 + 10 =
		// 849.
		coffeeBeanParams.leftMargin = imagePadLeft
				+ (int) (OverviewHotspot.COFFEEBEANS.getXFraction() * imageWidth)
							- coffeeBeanView.getWidth()
							+ viewContainerTopLeftPadding;
		coffeeBeanView.setLayoutParams(coffeeBeanParams);

		// Brew Group View
		LayoutParams brewGroupParams = (LayoutParams) brewGroupView
				.getLayoutParams();
		brewGroupParams.topMargin = imagePadTop
				+ (int) (OverviewHotspot.BREWGROUP.getYFraction() * imageHeight)
							- viewContainerTopLeftPadding;
		brewGroupParams.leftMargin = imagePadLeft
				+ (int) (OverviewHotspot.BREWGROUP.getXFraction() * imageWidth) 
						- brewGroupView.getWidth()
						+ viewContainerTopLeftPadding;
		brewGroupView.setLayoutParams(brewGroupParams);

		// Setting up View
		LayoutParams setupParams = (LayoutParams) setupView.getLayoutParams();
		setupParams.topMargin = imagePadTop
				+ (int) (OverviewHotspot.SETUP.getYFraction() * imageHeight)
						- viewContainerTopLeftPadding;
		setupParams.leftMargin = imagePadLeft
				+ (int) (OverviewHotspot.SETUP.getXFraction() * imageWidth) 
							- setupView.getWidth()
							+ viewContainerTopLeftPadding;
		setupView.setLayoutParams(setupParams);

	}
	
	/**
	 * Returns an empty string when the guide map is null or empty; otherwise the entry for the
	 * type's key is dereferenced directly, so the map must contain it.
	 */
	private String getGuideTitle(HelpAndManualType serialType) {
		String title = "";
		HashMap<String, Guidelist> mGuideListMap = HelpManualManager.getInstance().getGuidelistMap();
		String key = serialType.getKey();
		if(mGuideListMap != null && mGuideListMap.size() > 0) {
			Guidelist mGuidelist = mGuideListMap.get(key);
			title = mGuidelist.getTitle();
		}
		return title;
	}
}
