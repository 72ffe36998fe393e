/*
 * Specialises the statistics row binding for this screen: it never changes the spacer and image
 * weights and instead reworks the count container's left margin and the name labels. bindItem sets
 * a margin from the cup size, binds the name, count, bars and image through the base class, and
 * then sets the margin again from the recipe's title offset and shifts both name labels by a fixed
 * dimension. The recipe being bound is kept in a field so that last step can read it.
 */
package com.philips.cl.di.saecoavanti.adapters;

import android.content.Context;
import android.widget.RelativeLayout;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.parser.dataobjects.Recipe;
import com.philips.cl.di.saecoavanti.util.AppLog;

import java.util.List;

public class MilkStatisticsAdapter extends StatisticsAdapter {

    /**
     * Set at the start of each bindItem call and read by applyCountOffsetMedium; it only holds the
     * recipe of the row most recently bound.
     */
    Recipe currentRecipe;

    public MilkStatisticsAdapter(Context mContext, List<RecipeCount> recipesCount, String className) {
        super(mContext, recipesCount, className);
    }

    @Override
    public void bindItem(StatisticsViewHolder holder, int position) {
        currentRecipe = items.get(position).getRecipe();
        AppLog.log("StatiticsPhoneAdaptor","  onBindViewHolder ==position ="+position+"mRecipe =="+currentRecipe);
        applyCupSizeLayout(holder, currentRecipe);
        bindRecipeDetails(holder, position, currentRecipe);
        // Runs last, so the margin it sets replaces the one chosen by applyCupSizeLayout for every
        // row.
        applyCountOffsetMedium(holder);
    }

    /**
     * Cups up to 80 get the general offset doubled; every larger cup, water or not and whatever
     * its id, goes through the base class's applyTitleOffset, whose margin depends on the title
     * offset.
     */
    private void applyCupSizeLayout(StatisticsViewHolder holder, Recipe mRecipe) {

        int cupSize = mRecipe.getCupSize();
        if (cupSize <= 80) {

            applyCountOffsetDefault(holder);

        } else if (cupSize <= 300) {

            applyTitleOffset(holder, mRecipe);
        } else {
            if (mRecipe.getBeverageType().equals("Water")) {
                applyTitleOffset(holder, mRecipe);
            } else if(mRecipe.getId() == 12){
                applyTitleOffset(holder, mRecipe);
            }else{
                applyTitleOffset(holder, mRecipe);
            }

        }
    }

    /**
     * Unlike the base method of the same name, this picks between the coffee-cup offset and the
     * milk-cup offset, each doubled, by the sign of the title offset.
     */
    private void applyCountOffsetMedium(StatisticsViewHolder holder) {

        // Applying alignment based on title length
        if(currentRecipe.getTitleHorizontalOffset() > 0) {
            applyCountOffsetLarge(holder);
        }else{
            applyCountOffsetSmall(holder);
        }
        // Both name labels are shifted by the home_coffee_name_off_set dimension, whatever the
        // title length.
        holder.nameText.setTranslationX(context.getResources().getDimension(R.dimen.home_coffee_name_off_set));
        holder.favNameText.setTranslationX(context.getResources().getDimension(R.dimen.home_coffee_name_off_set));
    }

    private void applyCountOffsetSmall(StatisticsViewHolder holder) {
        RelativeLayout.LayoutParams countCoffeeLayout = (RelativeLayout.LayoutParams) holder.countContainer.getLayoutParams();
        int leftMarginDefault = (int) context.getResources().getDimension(R.dimen.stats_count_milkcup_offset);
        // getDimension returns pixels as a float and the cast truncates: a 12.7px dimension
        // becomes 12, giving a 24px left margin.
        countCoffeeLayout.leftMargin = leftMarginDefault + (leftMarginDefault);
        holder.countContainer.setLayoutParams(countCoffeeLayout);
    }

    private void applyCountOffsetDefault(StatisticsViewHolder holder) {

        RelativeLayout.LayoutParams countCoffeeLayout = (RelativeLayout.LayoutParams) holder.countContainer.getLayoutParams();
        int leftMarginDefault = (int) context.getResources().getDimension(R.dimen.stats_count_gen_offset);
        countCoffeeLayout.leftMargin = leftMarginDefault + (leftMarginDefault);
        holder.countContainer.setLayoutParams(countCoffeeLayout);
    }
    private void applyCountOffsetLarge(StatisticsViewHolder holder) {

        RelativeLayout.LayoutParams countCoffeeLayout = (RelativeLayout.LayoutParams) holder.countContainer.getLayoutParams();
        int leftMarginDefault = (int) context.getResources().getDimension(R.dimen.stats_count_coffeecup_offset);
        countCoffeeLayout.leftMargin = leftMarginDefault + (leftMarginDefault);
        holder.countContainer.setLayoutParams(countCoffeeLayout);
    }

   }
