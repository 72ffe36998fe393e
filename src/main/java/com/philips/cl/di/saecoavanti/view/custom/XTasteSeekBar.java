/*
 * A three-step taste slider built on LevelSeekBar. Progress is bucketed into three labels from
 * cd_taste_types, snapped to 0, 50 or 100 when the thumb is enabled, and turned into a level of 0,
 * 1 or 2 for brewing.
 */
package com.philips.cl.di.saecoavanti.view.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.philips.cl.di.saecoavanti.R;

public class XTasteSeekBar extends LevelSeekBar{

	private String[] amountLabels;
	
	public XTasteSeekBar(Context context) {
		super(context);
		amountLabels = getResources().getStringArray(R.array.cd_taste_types);
		initView(context, R.layout.taste_layout, R.drawable.taste_unselected, R.drawable.taste_unselected);
	}

	public XTasteSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		amountLabels = getResources().getStringArray(R.array.cd_taste_types);
		initView(context, R.layout.taste_layout, R.drawable.taste_unselected, R.drawable.taste_unselected);
	}
	
	@Override
	protected void onLevelUpdated(int progress) {
		// Below 25 gives the first label, 25 to 75 the second, and above 75 the third; for
		// example, 60 shows the second.
		if (progress < 25) {
			setAmountText(amountLabels[0]);
		} else if (progress <= 75) {
			setAmountText(amountLabels[1]);
		} else {
			setAmountText(amountLabels[2]);
		}
	}

	@Override
	protected void onLevelTouched(int progress) {
		setThumbImage(getResources().getDrawable(R.drawable.taste_unselected));
	}
	
	@Override
	protected void onThumbEnabledChanged(boolean enabled) {
		// Snaps the current progress to the centre of its bucket: for example, 80 becomes 100.
		if(enabled) {
			int progress = getAmountLevel();
			if (progress < 25) {
				setProgressLevel(0);
				setThumbImage(getResources().getDrawable(R.drawable.taste_unselected));
			} else if (progress <= 75) {
				setProgressLevel(50);
				setThumbImage(getResources().getDrawable(R.drawable.taste_unselected));
			} else {
				setProgressLevel(100);
				setThumbImage(getResources().getDrawable(R.drawable.taste_unselected));
			}
		}
	}
	@Override
	public int getAmountForBrew() {
		// Progress 0, 50 and 100 give 0, 1 and 2; the division is on integers, so 99 still gives
		// 1.
		int amountLevel = getAmountLevel();
		if(amountLevel == 0){
			return 0;
		}else{
			return (amountLevel / 50);
		}
	}
	
	/**
	 * The inverse of getAmountForBrew: level 2 sets progress 100.
	 */
	public void setAmountLevel(int amountLevel) {
		setProgressLevel(amountLevel * 50);
	}
}
