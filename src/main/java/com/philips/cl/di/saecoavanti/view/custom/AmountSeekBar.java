/*
 * Seek bar that treats progress as a percentage of a millilitre range and shows the result as text
 * such as "55 ML". setRange stores the bounds and then sets the progress, LevelSeekBar calls
 * onLevelUpdated on each enabled progress change, and getAmountForBrew turns the stored amount
 * back into a percentage of the range.
 */
package com.philips.cl.di.saecoavanti.view.custom;

import android.content.Context;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.util.CoffeeUtility;

public class AmountSeekBar extends LevelSeekBar {
    private int minAmount;
    private int range;
    private int amount;

    public AmountSeekBar(Context context) {
        super(context);
        initView(context, R.layout.amount_layout, R.drawable.cd_sb_amount_unselected, R.drawable.cd_sb_amount_unselected);
    }

    @Override
    protected void onLevelTouched(int progress) {
    }

    @Override
    protected void onLevelUpdated(int progress) {
        // Integer arithmetic truncates before the rounding call: min 20, range 80 and progress 37
        // give 37*80/100 = 29, so 49 is passed to roundDownToMultiple with step 5.
        amount = CoffeeUtility.roundDownToMultiple(minAmount + progress * range / 100, 5);
        setAmountText(String.valueOf(amount) + " ML");
    }

    @Override
    protected void onThumbEnabledChanged(boolean enabled) {
        //Do Nothing
    }

    @Override
    public int getAmountForBrew() {
        // Works from the stored amount rather than the raw progress, so the result can differ from
        // the bar position: amount 55, min 20 and range 100 give 0.35, which is 35 before the
        // step-5 rounding.
        final double progressRatio = (double) (amount - minAmount) / range;
        final double minimumPercent = progressRatio * 100;
        return CoffeeUtility.roundDownToMultiple((int) Math.round(minimumPercent), 5);
    }

    /**
     * min and range must be set first, because setProgressLevel notifies onLevelUpdated, which
     * reads them.
     */
    public void setRange(int progress, int min, int max) {
        minAmount = min;
        range = max - min;
        setProgressLevel(progress);
    }

}
