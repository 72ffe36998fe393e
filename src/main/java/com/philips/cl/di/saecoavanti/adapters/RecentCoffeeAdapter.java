/*
 * Binds recently brewed recipes to a RecyclerView of cup tiles. Each tile shows an upper-cased
 * name: a favourite gets a heart prefix and its favourite title, and a double recipe gets an
 * orange "2x" prefix. A recipe with a positive title offset gets the handle-cup layout; the others
 * get a cup layout sized by cup volume. The cup image is found by name. Tapping it asks the host
 * fragment's activity to open the coffee browser for that recipe under the recent category.
 * setRecipes swaps the list and redraws every row.
 */
package com.philips.cl.di.saecoavanti.adapters;

import android.text.Html;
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
import com.philips.cl.di.saecoavanti.util.CoffeeUtility;
import com.philips.cl.di.saecoavanti.view.custom.XTextView;
import com.philips.cl.di.saecoavanti.views.CoffeeBrowserFragment;
import com.philips.cl.di.saecoavanti.views.RecentlyBrewedFragment;

import java.util.List;
import java.util.Locale;

public class RecentCoffeeAdapter extends RecyclerView.Adapter<RecentCoffeeAdapter.RecentCoffeeViewHolder> {

	private RecentlyBrewedFragment host;

	/**
	 * Must be non-null; getItemCount calls size() on it.
	 */
	private List<Recipe> recipes;

	public RecentCoffeeAdapter(RecentlyBrewedFragment recentlyBrewedFragment, List<Recipe> recipes) {
		
		this.recipes = recipes;
		this.host = recentlyBrewedFragment;

	}

	@Override
	public int getItemCount() {
		return recipes.size();
	}

	@Override
	public void onBindViewHolder(RecentCoffeeViewHolder holder, final int position) {

		final Recipe recipe = recipes.get(position);
        String imageName = recipe.getRecipeImageName();

		// if the recipe is fav still in recently brewed
		if (recipe.isFav()) {
			
			// The prefix is a heart symbol followed by a non-breaking space, so the heart never
			// wraps away from the title.
			holder.nameText.setText("\u2661\u00a0" + recipe.getFavTitle().toUpperCase(Locale.getDefault()));
			
		} else {
			// a double recipe gets an orange "2x" prefix
			if (recipe.isDoubleRecipe()) {

				holder.nameText.setText(Html
						.fromHtml("<Html><font color=\"#f38118\">2x</font></Html>"
								+ recipe.getCoffeeName().toUpperCase(Locale.getDefault())));

			} else {

				holder.nameText.setText(recipe.getCoffeeName().toUpperCase(Locale.getDefault()));
			}
		}

		// The name is set before this because applyHandleCupLayout decides its shift from the text
		// length.
		if (recipe.getTitleHorizontalOffset() > 0) {
			applyHandleCupLayout(holder);
		} else {

			applyCupLayout(holder, recipe);
			// Gravity and translation are reset because a recycled holder may still carry the
			// handle-cup shift.
			holder.nameText.setGravity(Gravity.CENTER_HORIZONTAL);
			holder.nameText.setTranslationX(0.0f);
		}

		// getIdentifier returns 0 when no drawable has that name; the image is then cleared rather
		// than left from a recycled row.
		int dwId = host.getResources().getIdentifier(
				CoffeeUtility.getClassicImageName(imageName),
				"drawable", host.getCoffeeActivity().getPackageName());

		holder.cupImage.setId(position);

		holder.cupImage.setImageResource(dwId);
		
		holder.cupImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The recipe captured at bind time is the one opened, and false is passed both to
				// newInstanceForRecipe and to showFragment.
				host.getCoffeeActivity().showFragment(CoffeeBrowserFragment.newInstanceForRecipe(recipe, false, CoffeeBrowserFragment.CoffeeCategory.RECENT.getLabel()), false);
				
			}
		});


	}

	@Override
	public RecentCoffeeAdapter.RecentCoffeeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View v = LayoutInflater.from(parent
						.getContext()).inflate(
						R.layout.dashboard_recent_coffee_item, parent, false);

		return new RecentCoffeeViewHolder((RelativeLayout) v);
	}

	public static class RecentCoffeeViewHolder extends RecyclerView.ViewHolder {
		public RelativeLayout container;
		public ImageView cupImage;
		public XTextView nameText;
		public RelativeLayout cupContainer;

		public RecentCoffeeViewHolder(RelativeLayout container) {
			super(container);
			this.container = container;
			this.nameText = (XTextView) container
					.findViewById(R.id.tv_browsecoffee_item);

			this.cupImage = (ImageView) container
					.findViewById(R.id.iv_browsecoffee_item);

			this.cupContainer = (RelativeLayout) container.findViewById(R.id.rl_home_recently_brewed_container);

		}

	}

	/**
	 * Gives the cup container a fixed width and equal side margins, then a top padding chosen from
	 * the recipe.
	 */
	private void applyCupLayout(RecentCoffeeViewHolder holder, Recipe recipe) {
		if (holder == null) {
			return;
		}

		if (recipe == null) {
			return;
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) host.getResources().getDimension(R.dimen.home_other_cups_width),
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.leftMargin = (int) host.getResources().getDimension(
				R.dimen.home_cup_container_margin);
		params.rightMargin = (int) host.getResources().getDimension(
				R.dimen.home_cup_container_margin);
		holder.cupContainer.setLayoutParams(params);

		// Padding is chosen by cup size: 80 or less gets the small-cup top padding. 300 or more
		// gets the cappuccino padding for recipe id 10, otherwise none. Sizes from 81 to 299 get
		// none either.
		if (recipe.getCupSize() <= 80) {
			holder.cupContainer.setPadding(0, (int) host.getResources().getDimension(
					R.dimen.home_small_cup_padding_top), 0, 0);
		} else if (recipe.getCupSize() >= 300) {
			if (recipe.getId() == 10) {

				holder.cupContainer.setPadding(0, (int) host.getResources().getDimension(
						R.dimen.home_cappuccino_cup_padding_top), 0, 0);
			} else {
				holder.cupContainer.setPadding(0, 0, 0, 0);
			}

			// Set after the id check, so in the 300-or-more range a Water beverage gets the water
			// padding even when the id is 10.
			if ("Water".equals(recipe.getBeverageType())) {
				holder.cupContainer.setPadding(0,
						(int) host.getResources().getDimension(
										R.dimen.home_water_cup_padding_top), 0,
						0);

			}
		} else {
			holder.cupContainer.setPadding(0, 0, 0, 0);
		}

	}

	private void applyHandleCupLayout(RecentCoffeeViewHolder holder) {
		if (holder == null) {
			return;
		}

		holder.nameText.setGravity(Gravity.CENTER_HORIZONTAL);

		// Names shorter than 10 characters are shifted by the handle offset. "ESPRESSO" has 8 and
		// is shifted; the "2x" prefix counts, so "2xCAPPUCCINO" has 12 and is not.
		if (holder.nameText.getText().length() < 10) {
			holder.nameText.setTranslationX(host.getResources().getDimension(
					R.dimen.home_handle_cup_off_set));
		} else {
			holder.nameText.setTranslationX(0.0f);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(int) host.getResources().getDimension(R.dimen.home_handle_cup_width),
				ViewGroup.LayoutParams.MATCH_PARENT);
		params.leftMargin = (int) host.getResources().getDimension(
				R.dimen.home_cup_container_margin);
		params.rightMargin = (int) host.getResources().getDimension(
				R.dimen.home_cup_container_margin);
		holder.cupContainer.setPadding(
				0,
				(int) host.getResources().getDimension(
						R.dimen.home_handle_cup_padding_top), 0, 0);
		holder.cupContainer.setLayoutParams(params);
	}

	/**
	 * Keeps the given list itself and redraws all rows; later changes to that list show only after
	 * another notify.
	 */
	public void setRecipes(List<Recipe> recipes) {
		this.recipes = recipes;
		notifyDataSetChanged();
		
	}



}
