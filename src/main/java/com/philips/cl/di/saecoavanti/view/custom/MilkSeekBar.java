/*
 * Milk variant of the amount seek bar: it treats progress as a percentage of a millilitre range,
 * shows the amount as text such as "45 ML", and converts the stored amount back to a percentage
 * for brewing.
 */
package com.philips.cl.di.saecoavanti.view.custom;

import android.content.Context;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.util.CoffeeUtility;

public class MilkSeekBar extends LevelSeekBar {
    private int minAmount;
    private int range;
    private int amount;

    public MilkSeekBar(Context context) {
        super(context);
        initView(context, R.layout.milk_layout, R.drawable.milk_unselected, R.drawable.milk_unselected);
    }

    @Override
    protected void onLevelTouched(int progress) {
        //Do Nothing
    }

    @Override
    protected void onLevelUpdated(int progress) {
        // Truncates before rounding: min 0, range 150 and progress 33 give 33*150/100 = 49, which
        // is passed to roundDownToMultiple with step 5.
        amount = CoffeeUtility.roundDownToMultiple(minAmount + progress * range / 100, 5);
        setAmountText(String.valueOf(amount) + " ML");
    }

    @Override
    protected void onThumbEnabledChanged(boolean enabled) {
        //Do Nothing
    }

    @Override
    public int getAmountForBrew() {
        // Works from the stored amount, not the raw progress: amount 45, min 0 and range 150 give
        // 0.3, which is 30 before the step-5 rounding.
        final double progressRatio = (double) (amount - minAmount) / range;
        final double minimumPercent = progressRatio * 100;
        return CoffeeUtility.roundDownToMultiple((int) Math.round(minimumPercent), 5);
    }

    public void setRange(int progress, int min, int max) {
        // The bounds are stored before setProgressLevel so that onLevelUpdated, if the progress
        // change reaches it, reads the new minimum and range.
        minAmount = min;
        range = max - min;
        setProgressLevel(progress);
    }
}
