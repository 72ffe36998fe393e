/*
 * Overlays a marker on a fitted picture at the spot for the selected help topic. After the first
 * global layout, and again on each type change, the marker's margins are recomputed from the
 * picture's scaled size, its centring offsets and its own margins, so the marker follows the
 * picture on any screen size. Each topic maps to a fixed point given as fractions of the picture.
 */
package com.philips.cl.di.saecoavanti.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.parser.dataobjects.helpandmanual.HelpAndManualType;

public class HelpAndManualDetailsView extends FrameLayout {

	private CenterFitImageView detailsImageView;
	private View indicatorView;
	/**
	 * Starts on the setup topic, so the first layout pass places the marker there.
	 */
	private HelpAndManualType helpManualType = HelpAndManualType.SETTING_UP_SEACO;

	public HelpAndManualDetailsView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public HelpAndManualDetailsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	public HelpAndManualDetailsView(Context context) {
		super(context);
		initViews();
	}
	
	/**
	 * The callback removes itself before positioning, so it runs only once, after layout has given
	 * the picture and marker their sizes.
	 */
	private void registerLayoutListener() {
		ViewTreeObserver observer = getViewTreeObserver();
		if (observer.isAlive()) {
			observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					detailsImageView.getViewTreeObserver()
							.removeOnGlobalLayoutListener(this);
					positionIndicator();
				}
			});
		}
	}

	public synchronized void setHelpManualType(HelpAndManualType helpManualType) {
		this.helpManualType = helpManualType;
		positionIndicator();
	}

	private void initViews() {
		// Registering before inflation works because the callback only fires after a layout pass,
		// when the child fields below are set.
		registerLayoutListener();
		View view = inflate(getContext(), R.layout.hm_details_view, this);
		detailsImageView = (CenterFitImageView) view
				.findViewById(R.id.iv_helpmanual_details);
		indicatorView = view.findViewById(R.id.iv_helpmanual_indicator);
	}

	private synchronized void positionIndicator() {
		
		FrameLayout.LayoutParams detailsImageViewParams = (LayoutParams) detailsImageView.getLayoutParams();
		int imageHeight = detailsImageView.getImageHeight();
		int imageWidth = detailsImageView.getImageWidth();
		
		int indicatorViewWidth = indicatorView.getWidth();
		int indicatorViewHeight = indicatorView.getHeight();
		
		int imagePadTop = detailsImageView.getImagePaddingTop() + detailsImageViewParams.topMargin;
		int imagePadLeft = detailsImageView.getImagePaddingLeft() + detailsImageViewParams.leftMargin;
		
		IndicatorPosition indicatorPosition = getIndicatorPosition(helpManualType);
		LayoutParams indicatorViewParams = (LayoutParams) indicatorView.getLayoutParams();
		// Subtracting half the marker size centres it on the point; e.g. setup's y fraction
		// 1020/1093 on a 546 px tall picture gives 509, so with a 20 px top offset and a 40 px
		// marker the margin is 20 + 509 - 20 = 509.
		indicatorViewParams.topMargin = imagePadTop + (int)(indicatorPosition.getYFraction() * imageHeight) - (indicatorViewHeight / 2);
		indicatorViewParams.leftMargin = imagePadLeft + (int)(indicatorPosition.getXFraction() * imageWidth) - (indicatorViewWidth / 2);
		indicatorView.setLayoutParams(indicatorViewParams);
	}
	
	private IndicatorPosition getIndicatorPosition(HelpAndManualType type) {
		// The type must not be null, since switching on a null enum throws; types with no case
		// here, such as AQUACLEAN_FILTER, fall back to the setup point.
		switch (type) {
		case SETTING_UP_SEACO:
			return IndicatorPosition.SETUP;
		case BREW_GROUP:
			return IndicatorPosition.BREWGROUP;
		case COFFEE_BEAN_SWITCHER:
			return IndicatorPosition.COFFEEBEANS;
		case MILK_CARAFE:
			return IndicatorPosition.MILKCARAFE;
		case DESCALING:
			return IndicatorPosition.DESCALING;
		case WATER_FILTER:
			return IndicatorPosition.WATERFILTER;
		default:
			return IndicatorPosition.SETUP;
		}
	}

	enum IndicatorPosition {
		
		WATERFILTER(380, 220), DESCALING(352, 371), MILKCARAFE(64, 749), 
		COFFEEBEANS(578, 152), BREWGROUP(570, 585), SETUP(354, 1020);
		
		private int xPos, yPos;

		/**
		 * The first argument is divided by 690 for the x fraction and the second by 1093 for the y
		 * fraction.
		 */
		private IndicatorPosition(int x, int y) {
			this.xPos = x;
			this.yPos = y;
		}
		
		public float getXFraction() {
			return xPos / 690.0f;
		}
		
		public float getYFraction() {
			return yPos / 1093.0f;
		}
		
	}
}
