/*
 * Six-step strength slider on top of LevelSeekBar, using levels 0 to 100 split at 10, 20, 40, 60
 * and 80. All three level methods use the same band limits, so the thumb image, the label from
 * cd_aroma_types and the snapped level agree. getAmountForBrew and setAmountLevel convert between
 * a level and a strength from 1 to 6.
 */
package com.philips.cl.di.saecoavanti.view.custom;

import android.content.Context;

import com.philips.cl.di.saecoavanti.R;

public class StrengthSliderView extends LevelSeekBar {

    /**
     * One label for each of the six bands in onLevelUpdated, so the array needs at least six
     * entries.
     */
    private String[] amountTexts = getResources().getStringArray(R.array.cd_aroma_types);

    public StrengthSliderView(Context context) {
        super(context);
        initView(context, R.layout.strength_layout, R.drawable.strength_unselected_mild, R.drawable.strength_unselected_mild);
    }

    @Override
    protected void onThumbEnabledChanged(final boolean isSelected) {
        // The level is snapped only on selection, and each band rounds up to its upper limit: 15
        // becomes 20 and 35 becomes 40, while 0 to 10 drop to 0.
        if (isSelected) {
            int amountLevel = getAmountLevel();
            if (amountLevel <= 10) {
                setProgressLevel(0);
                setThumbImage(getResources().getDrawable(R.drawable.strength_unselected_mild));
            } else if (amountLevel <= 20) {
                setProgressLevel(20);
                setThumbImage(getResources().getDrawable(R.drawable.strength_unselected_mild));
            } else if (amountLevel <= 40) {
                setProgressLevel(40);
                setThumbImage(getResources().getDrawable(R.drawable.strength_unselected_regular));
            } else if (amountLevel <= 60) {
                setProgressLevel(60);
                setThumbImage(getResources().getDrawable(R.drawable.strength_unselected_strong));
            } else if (amountLevel <= 80) {
                setProgressLevel(80);
                setThumbImage(getResources().getDrawable(R.drawable.strength_unselected_very_strong));
            } else {
                setProgressLevel(100);
                setThumbImage(getResources().getDrawable(R.drawable.strength_unselected_extra_strong));
            }
        }
    }

    @Override
    protected void onLevelTouched(final int level) {
        // Same bands as the snapping above, but the level is left unchanged; levels 0 to 20 share
        // the mild image.
        if (level <= 10) {
            setThumbImage(getResources().getDrawable(R.drawable.strength_unselected_mild));
        } else if (level <= 20) {
            setThumbImage(getResources().getDrawable(R.drawable.strength_unselected_mild));
        } else if (level <= 40) {
            setThumbImage(getResources().getDrawable(R.drawable.strength_unselected_regular));
        } else if (level <= 60) {
            setThumbImage(getResources().getDrawable(R.drawable.strength_unselected_strong));
        } else if (level <= 80) {
            setThumbImage(getResources().getDrawable(R.drawable.strength_unselected_very_strong));
        } else {
            setThumbImage(getResources().getDrawable(R.drawable.strength_unselected_extra_strong));
        }
    }

    @Override
    public int getAmountForBrew() {
        // Integer division maps snapped levels to 1 to 6: 0 gives 1, 40 gives 3 and 100 gives 6,
        // while an unsnapped 35 gives 2.
        return getAmountLevel() / 20 + 1;
    }

    public void setAmountLevel(int level) {
        // Inverse of getAmountForBrew for values 1 to 6: strength 3 sets level 40, and values
        // outside that range give levels outside 0 to 100.
        setProgressLevel((level - 1) * 20);
    }

    @Override
    protected void onLevelUpdated(final int level) {
        // Level 50 falls in the 41 to 60 band and shows amountTexts[3].
        if (level <= 10) {
            setAmountText(amountTexts[0]);
        } else if (level <= 20) {
            setAmountText(amountTexts[1]);
        } else if (level <= 40) {
            setAmountText(amountTexts[2]);
        } else if (level <= 60) {
            setAmountText(amountTexts[3]);
        } else if (level <= 80) {
            setAmountText(amountTexts[4]);
        } else {
            setAmountText(amountTexts[5]);
        }
    }
}
