/*
 * Binds one statistics row per RecipeCount into a RecyclerView. Each bind first lays out the row
 * from the recipe's cup size, splitting LinearLayout weight between a spacer and the cup image and
 * setting the count container's left margin. It then fills in the name, a two-digit cup count, the
 * strength, amount and milk bars of one progress view, and the classic drawable. The class name
 * given at construction decides whether the favourite name replaces the plain name. Subclasses
 * override bindItem and reuse bindRecipeDetails and applyTitleOffset.
 */
package com.philips.cl.di.saecoavanti.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.parser.dataobjects.Recipe;
import com.philips.cl.di.saecoavanti.util.CoffeeUtility;
import com.philips.cl.di.saecoavanti.view.custom.XStatisticsProgressBar;
import com.philips.cl.di.saecoavanti.views.StatisticsFragment;

import java.util.List;

public class StatisticsAdapter extends RecyclerView.Adapter {

    protected Context context;
    /**
     * Each entry supplies both the recipe and its cup count; protected so subclasses bind from the
     * same list.
     */
    protected List<RecipeCount> items;

    /**
     * Compared with StatisticsFragment's class name in bindRecipeDetails to choose which name
     * label to show.
     */
    private String screenClassName;

    public StatisticsAdapter(Context mContext, List<RecipeCount> recipesCount, String className) {
        this.items = recipesCount;
        this.context = mContext;
        this.screenClassName = className;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindItem((StatisticsViewHolder) holder, position);

    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Only the image background is cleared here; the image source is replaced on the next
        // bind.
        resetBackground((StatisticsViewHolder) holder);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public void resetBackground(StatisticsViewHolder holder) {
        holder.coffeeImage.setBackgroundResource(R.color.transparent);
    }

    /**
     * Layout runs before details; an override must call bindRecipeDetails itself, as
     * MilkStatisticsAdapter does.
     */
    public void bindItem(StatisticsViewHolder holder, int position) {
        Recipe mRecipe = items.get(position).getRecipe();
        applyCupSizeLayout(holder, mRecipe);
        bindRecipeDetails(holder, position, mRecipe);
    }

    @Override
    public StatisticsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.mycoffee_coffee_statistics_item, parent, false);
        StatisticsViewHolder vh = new StatisticsViewHolder(v);
        return vh;
    }

    // Splits the row width between the spacer and the cup image depending on the cup size
    private void applyCupSizeLayout(StatisticsViewHolder holder, Recipe mRecipe) {

        int cupSize = mRecipe.getCupSize();
        // Bands: up to 80 gives spacer 0.55 and image 0.45 plus a margin of 1.5 times the offset;
        // 81 to 300 gives 0.25 and 0.75, so the image takes three quarters of the space the
        // weights share. Above 300, water gets 0.375 and 0.625, the recipe with id 12 gets 0.06
        // and 0.94, and any other recipe gives the image all of it.
        if (cupSize <= 80) {
            setWeights(holder.alignView, 0.55f , holder.coffeeImage, 0.45f);
            applyCountOffsetMedium(holder);

        } else if (cupSize <= 300) {

            setWeights(holder.alignView, 0.25f , holder.coffeeImage, 0.75f);
            applyTitleOffset(holder, mRecipe);
        } else {
            // The beverage type must be non-null here, since equals is called on it.
            if (mRecipe.getBeverageType().equals("Water")) {
                setWeights(holder.alignView, 0.375f , holder.coffeeImage, 0.625f);
                applyTitleOffset(holder, mRecipe);
            } else if(mRecipe.getId() == 12){
                setWeights(holder.alignView, 0.06f , holder.coffeeImage, 0.94f);
                applyTitleOffset(holder, mRecipe);
            }else{
                setWeights(holder.alignView, 0f , holder.coffeeImage, 1f);
                applyTitleOffset(holder, mRecipe);
            }
        }
    }

    private void applyCountOffsetMedium(StatisticsViewHolder holder) {
        RelativeLayout.LayoutParams countCoffeeLayout = (RelativeLayout.LayoutParams) holder.countContainer.getLayoutParams();
        int leftMarginDefault = (int) context.getResources().getDimension(R.dimen.stats_count_gen_offset);
        // Adds half the offset: 20px gives 20 + 10 = 30, and integer division drops the half for
        // odd values, so 21 gives 31.
        countCoffeeLayout.leftMargin = leftMarginDefault + (leftMarginDefault / 2);
        holder.countContainer.setLayoutParams(countCoffeeLayout);
    }

    /**
     * Both views must be children of a LinearLayout, as their params are cast; setting the params
     * again makes the view lay out with the new weight.
     */
    private void setWeights(View alignView, float alignViewWeight,final View cupImage, final float cupViewWeight) {
        LinearLayout.LayoutParams alignViewParams = (LinearLayout.LayoutParams) alignView.getLayoutParams();
        alignViewParams.weight = alignViewWeight;
        alignView.setLayoutParams(alignViewParams);

        LinearLayout.LayoutParams imageViewParams = (LinearLayout.LayoutParams) cupImage.getLayoutParams();
        imageViewParams.weight = cupViewWeight;
        cupImage.setLayoutParams(imageViewParams);
    }

    private void applyCountOffsetSmall(StatisticsViewHolder holder) {
        RelativeLayout.LayoutParams countCoffeeLayout = (RelativeLayout.LayoutParams) holder.countContainer.getLayoutParams();
        int leftMarginDefault = (int) context.getResources().getDimension(R.dimen.stats_count_gen_offset);
        // Adds a sixth of the offset: 18px gives 18 + 3 = 21, and below 6px the addition truncates
        // to 0.
        countCoffeeLayout.leftMargin = leftMarginDefault + (leftMarginDefault / 6);
        holder.countContainer.setLayoutParams(countCoffeeLayout);
    }

    private void applyCountOffsetLarge(StatisticsViewHolder holder) {

        RelativeLayout.LayoutParams countCoffeeLayout = (RelativeLayout.LayoutParams) holder.countContainer.getLayoutParams();
        int leftMarginDefault = (int) context.getResources().getDimension(R.dimen.stats_count_gen_offset);
        // Doubles the offset, the widest of the three margins built from it.
        countCoffeeLayout.leftMargin = leftMarginDefault + (leftMarginDefault);
        holder.countContainer.setLayoutParams(countCoffeeLayout);
    }

    protected void bindRecipeDetails(StatisticsViewHolder holder, int position, Recipe recipe) {


        // The recipe's coffee name is overwritten with its recipe name on every bind, a change
        // that stays on the shared Recipe object.
        recipe.setCoffeeName(recipe.getRecipeName());
        holder.nameText.setText(recipe.getCoffeeName());
        // On the statistics screen the favourite label replaces the plain name; on other screens
        // both labels keep the visibility they were inflated with.
        if (StatisticsFragment.class.getName().equals(screenClassName)) {
            holder.favNameText.setVisibility(View.VISIBLE);
            holder.nameText.setVisibility(View.GONE);
            holder.favNameText.setText("\u2661\u00a0" +  recipe.getFavTitle());
        }
        Integer aromaStrength = recipe.getAroma();
        Integer milkLevel = recipe.getMilk();
        Integer coffeeAmount = recipe.getAmount();
        // %02d zero-pads to two digits: 3 becomes 03, while 125 stays 125.
        String cupCount = String.format("%02d", items.get(position).count);
        if (cupCount != null) {
            holder.cupCountText.setText(cupCount);
        }
        bindAromaStrength(holder, aromaStrength);
        bindCoffeeAmount(holder, recipe, coffeeAmount);
        bindMilkProgress(holder, recipe, milkLevel);
        String imgName = recipe.getRecipeImageName();
        int classicImageId = context.getResources().getIdentifier(CoffeeUtility.getClassicImageName(imgName), "drawable", context.getPackageName());
        // The image view's id is replaced with the adapter position, as in the recent-brew list.
        holder.coffeeImage.setId(position);
        holder.coffeeImage.setImageResource(classicImageId);
         }

    /**
     * A positive title offset selects the doubled margin, zero or less the margin with one sixth
     * added; protected so the milk subclass's own cup-size layout can call it.
     */
    protected void applyTitleOffset(StatisticsViewHolder holder, Recipe mRecipe) {
        if (mRecipe.getTitleHorizontalOffset() > 0) {
            applyCountOffsetLarge(holder);
        } else {
            applyCountOffsetSmall(holder);
        }
    }


    private void bindMilkProgress(StatisticsViewHolder holder, Recipe mRecipe, Integer milkLevel) {

        // The milk bar is scaled between the recipe's milk minimum and maximum; a null level hides
        // it.
        if (milkLevel != null) {
                holder.progressBar.setMilkLevel(milkLevel, mRecipe.getMilkMin(), mRecipe.getMilkMax());
        } else {
            holder.progressBar.hideMilk();
        }
    }

    private void bindCoffeeAmount(StatisticsViewHolder holder, Recipe mRecipe, Integer coffeeAmount) {
        if (coffeeAmount != null) {
            // A negative amount hides the bar, as null does. The label depends on whether the
            // beverage is water.
            if (coffeeAmount >= 0) {
                if (mRecipe.getBeverageType().equals("Water")) {
                    // Both labels use the recipe's coffee minimum and maximum as the amount range.
                    holder.progressBar.setAmountIndicator(coffeeAmount, mRecipe.getCoffeeMin(),
                            mRecipe.getCoffeeMax(),context.getResources().getString(R.string.SliderWaterAmountTitle));
                } else {
                    holder.progressBar.setAmountIndicator(coffeeAmount, mRecipe.getCoffeeMin(),
                            mRecipe.getCoffeeMax(),context.getResources().getString(R.string.SliderCoffeeAmountTitle));
                }
            } else {
                holder.progressBar.hideAmount();
            }
        } else {
            holder.progressBar.hideAmount();
        }

    }

    private void bindAromaStrength(StatisticsViewHolder holder, Integer aromaStrength) {
        if (aromaStrength != null) {
            // A strength of 0 shows an empty bar, while null hides it.
            holder.progressBar.setStrengthProgress(aromaStrength);

        } else {
            holder.progressBar.hideStrength();
        }

    }

    /**
     * Static, so holders keep no reference to the adapter; the child views are looked up once per
     * inflated row.
     */
    public static class StatisticsViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText, cupCountText , favNameText;
        public XStatisticsProgressBar progressBar;
        public LinearLayout countContainer;
        public ImageView coffeeImage;
        public View alignView;
        public StatisticsViewHolder(View v) {
            super(v);
            nameText = (TextView) v.findViewById(R.id.textview_browsecoffeeitem);
            cupCountText = (TextView) v.findViewById(R.id.tv_noofCups);
            favNameText = (TextView) v.findViewById(R.id.tv_favName);
            progressBar = (XStatisticsProgressBar) v.findViewById(R.id.statisticsProgress);
            countContainer = (LinearLayout) v.findViewById(R.id.ll_statastics_count);
            LinearLayout statsContainer = (LinearLayout) v.findViewById(R.id.ll_statastics_container);
            LinearLayout containerLayout = (LinearLayout) v.findViewById(R.id.ll_stat_container);
            coffeeImage = (ImageView) v.findViewById(R.id.imageview_browsecoffeeitem);
            alignView = v.findViewById(R.id.view_align);
        }
    }


}
