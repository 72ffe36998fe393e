/*
 * Feeds a RecyclerView of recent recipes on the home screen, each item one third of the display's
 * y size wide. Binding a position sets the title (favourite, double or plain) and its horizontal
 * shift, the classic drawable looked up by name and the most-brewed label on the first item. It
 * then shows the brew container only on the item at visiblePosition and notifies the
 * RecipeCallback. The callback also receives taps from each holder's brew button and coffee image,
 * reporting the recipe stored in the holder at its last bind. visiblePosition takes effect only
 * when items are bound again.
 */
package com.philips.cl.di.saecoavanti.adapters;

import android.content.Context;
import android.graphics.Point;
import android.text.Html;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.parser.dataobjects.Recipe;
import com.philips.cl.di.saecoavanti.util.AppLog;
import com.philips.cl.di.saecoavanti.util.CoffeeUtility;
import com.philips.cl.di.saecoavanti.util.RecipeCallback;
import com.philips.cl.di.saecoavanti.view.custom.XTextView;
import com.philips.cl.di.saecoavanti.views.RecentRecipesFragment;

import java.util.List;
import java.util.Locale;

public class RecentBrewAdapter extends RecyclerView.Adapter {

    /**
     * Index of the item whose brew container is shown; public and also settable through
     * setVisiblePosition, and read only during binding.
     */
    public int visiblePosition = 0;
    private List<Recipe> recipes;
    private Context context;
    private RecipeCallback listener;

    public RecentBrewAdapter(RecipeCallback listener, Context mContext, List<Recipe> recents) {
        this.recipes = recents;
        this.context = mContext;
        this.listener = listener;
    }

    // Only acts once after the home screen became active; the flag is cleared afterwards.
    private void updateBrewButton(final RecentBrewViewHolder holder, final int position) {
        if (RecentRecipesFragment.isHomeActive()) {
            if (position == visiblePosition) {
                holder.brewContainer.setVisibility(View.VISIBLE);
                // Reports the holder itself through onStatusChanged, whereas enableBrewButton
                // reports only the index.
                listener.onStatusChanged(holder, true);
            }else {
                holder.brewContainer.setVisibility(View.INVISIBLE);
            }
            // Whichever item binds first consumes the static flag, so if that item is not at
            // visiblePosition, onStatusChanged is not fired for this activation.
            RecentRecipesFragment.setHomeActive(false);
        }
    }

    /**
     * Runs after updateBrewButton on every bind, so onIndexChanged fires each time the visible
     * item is bound, not only once.
     */
    private void enableBrewButton(final RecentBrewViewHolder holder, final int position) {
        if (position == visiblePosition) {
            AppLog.log("DashBoard", "enableBrewButtonOnNotifyData currentVisiblePosition=="+visiblePosition);
            holder.brewContainer.setVisibility(View.VISIBLE);
            listener.onIndexChanged(position,true);
        } else {
            holder.brewContainer.setVisibility(View.INVISIBLE);

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position){

        // The cast relies on onCreateViewHolder creating RecentBrewViewHolder for every view type.
        bindRecipeItem((RecentBrewViewHolder) holder, position);
    }

    public int getVisiblePosition() {
        return visiblePosition;

    }

    @Override
    public int getItemCount() {
        return recipes.size();
    }
    public void bindRecipeItem(RecentBrewViewHolder holder, final int position){
         Recipe mRecipe = recipes.get(position);
        // A null entry leaves the recycled holder showing its previous content, including the old
        // recipe used by its click handlers.
        if (mRecipe == null) return;

        String imgName = mRecipe.getRecipeImageName();
        // bindTitle must run before the length test below, which reads the text it set.
        bindTitle(holder, mRecipe);
        // A positive offset nudges short titles sideways; zero or less centres both labels. The
        // length includes any prefix: a heart, a non-breaking space and ESPRESSO make 10
        // characters, so that title is not shifted.
        if (mRecipe.getTitleHorizontalOffset() > 0) {
            // Titles of 10 or more characters are not shifted; a recycled holder's shift is reset.
            if (holder.nameText.getText().length() < 10) {
                holder.nameText
                        .setTranslationX(context.getResources()
                                .getDimension(R.dimen.home_coffee_name_off_set));
                holder.mostBrewedText
                        .setTranslationX(context.getResources()
                                .getDimension(R.dimen.home_coffee_name_off_set));
            } else {
                holder.nameText.setTranslationX(0);
                holder.mostBrewedText.setTranslationX(0);
            }
        } else {
            // Gravity is set only in this branch; the shifted branch keeps whatever gravity the
            // layout or an earlier bind gave.
            holder.nameText.setGravity(Gravity.CENTER_HORIZONTAL);
            holder.nameText.setTranslationX(0);
            holder.mostBrewedText.setGravity(Gravity.CENTER_HORIZONTAL);
            holder.mostBrewedText.setTranslationX(0);

        }
        bindImage(holder, position, mRecipe, imgName);
        // Only the first recipe in the list carries the most-brewed label; GONE rather than
        // INVISIBLE frees its space on the other items.
        if (position == 0) {
            holder.mostBrewedText.setVisibility(View.VISIBLE);
        } else {
            holder.mostBrewedText.setVisibility(View.GONE);
        }
        // updateBrewButton must run before enableBrewButton; both set the same container's
        // visibility from the same position test.
        updateBrewButton(holder, position);
        enableBrewButton(holder, position);
    }

    public void setVisiblePosition(int mPosition) {
        this.visiblePosition = mPosition;
    }

    @Override
    public RecentBrewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_recent_brew_phone_item, parent, false);
        Display display = parent.getDisplay();
        Point size = new Point();
        display.getSize(size);
        // The item width is derived from size.y, the display's height in the current rotation:
        // 1920 gives 640 + 5 = 645 pixels per item.
        int width = size.y ;
        AppLog.log("BREWING", "Width" + width);
        // A third of the display per item, plus a few pixels so the list can scroll
        int widthOfItem = width / 3;
        int extraSpaceToScroll =  5;
        v.setLayoutParams(new LinearLayout.LayoutParams(widthOfItem + extraSpaceToScroll, LinearLayout.LayoutParams.MATCH_PARENT));

        // The cast requires the item layout's root to be a RelativeLayout.
        RecentBrewViewHolder vh = new RecentBrewViewHolder((RelativeLayout) v);
        return vh;
    }
    /**
     * An inner class so the click handlers reach the adapter's listener; recipe is refreshed by
     * bindImage on each bind and read when tapped.
     */
    public class RecentBrewViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout root;
        public XTextView nameText, mostBrewedText;
        public ImageView coffeeImage;
        public ImageView brewButton;
        public Recipe recipe;
        public RelativeLayout brewContainer;

        public RecentBrewViewHolder(RelativeLayout v) {
            super(v);
            root = v;
            nameText = (XTextView) root.findViewById(R.id.tv_coffeename);
            coffeeImage = (ImageView) root.findViewById(R.id.iv_recentlybrewedcoffeeitem);
            brewContainer = (RelativeLayout) root.findViewById(R.id.ll_brewcontainer);
            RelativeLayout recentContainer = (RelativeLayout) root.findViewById(R.id.rl_recentcontainer);
            mostBrewedText = (XTextView) root.findViewById(R.id.tv_mostBrewed);
            brewButton = (ImageView) root.findViewById(R.id.iv_brewcoffee);
            brewButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    listener.onRecipeSelected(recipe);
                    // The button is deactivated after the selection is reported.
                    brewButton.setActivated(false);
                }
            });
            coffeeImage.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    listener.onRecipeStarted(recipe);
                }
            });
        }
    }

    private void bindImage(RecentBrewViewHolder holder, int position, Recipe currentRecipe, String imgName) {
        // getIdentifier returns 0 when no drawable has that name, and setImageResource(0) leaves
        // the view without an image.
        int classicImageId = context.getResources().getIdentifier(CoffeeUtility.getClassicImageName(imgName), "drawable", context.getPackageName());
        // The view's id is replaced with the adapter position, so looking it up by its layout id
        // no longer finds it after binding.
        holder.coffeeImage.setId(position);
        holder.coffeeImage.setImageResource(classicImageId);
        holder.recipe = currentRecipe;

    }

    private void bindTitle(RecentBrewViewHolder holder, final Recipe recipe) {
        if(recipe.isFav()){
            // Favourites show a heart and a non-breaking space before the favourite title; the
            // double-recipe check is skipped for them. Text is upper-cased with the default
            // locale.
            holder.nameText.setText("\u2661\u00a0" + recipe.getFavTitle().toUpperCase(Locale.getDefault()));
                   }
            else if (recipe.isDoubleRecipe()){
            // The whole string goes through Html.fromHtml, so markup characters in the coffee name
            // are interpreted as well as the coloured 2x prefix.
            holder.nameText.setText(Html.fromHtml("<Html><font color=\"#f38118\">2x</font></Html>" + recipe.getCoffeeName().toUpperCase(Locale.getDefault())));
        }
              else
        {
            holder.nameText.setText(recipe.getCoffeeName().toUpperCase(Locale.getDefault()));
        }
        }

    public void setRecipes(List<Recipe> recipeList) {
        // visiblePosition is not reset, so it keeps pointing at the same index in the new list.
        this.recipes = recipeList;
        notifyDataSetChanged();
    }
}
