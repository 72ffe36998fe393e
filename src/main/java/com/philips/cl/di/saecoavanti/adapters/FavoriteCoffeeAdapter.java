/*
 * Binds Recipe objects to cup items in a RecyclerView for one CoffeeCategory, using the same item
 * layout as the classic list. Titles, the favorite name, drawable lookup and click reporting work
 * as in the classic adapter. Here, though, the cup is sized through LinearLayout weights split
 * between an alignment view and the cup image. A recipe with an offset widens the item root and
 * pulls it left. Dimensions are read from resources on each bind rather than cached.
 */
package com.philips.cl.di.saecoavanti.adapters;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.parser.dataobjects.Recipe;
import com.philips.cl.di.saecoavanti.util.CoffeeUtility;
import com.philips.cl.di.saecoavanti.util.RecipeSelectionListener;
import com.philips.cl.di.saecoavanti.view.custom.XTextView;
import com.philips.cl.di.saecoavanti.views.CoffeeBrowserFragment.CoffeeCategory;

import java.util.List;

public class FavoriteCoffeeAdapter extends RecyclerView.Adapter<FavoriteCoffeeAdapter.FavoriteViewHolder>{
	
	private List<Recipe> recipes;
	private Context context;
	
	private CoffeeCategory viewMode;
	
	private RecipeSelectionListener listener;
	
	public FavoriteCoffeeAdapter(Context context, List<Recipe> recipes, RecipeSelectionListener listener, CoffeeCategory viewMode){
		this.recipes = recipes;
		this.context = context;
		this.listener = listener;
		this.viewMode = viewMode;
	}
	
	@Override
	public FavoriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bc_classic_coffee_item, parent, false);
	    return new FavoriteViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(final FavoriteViewHolder holder, int position) {
		final Recipe recipe = recipes.get(position);
		
		bindFavoriteState(holder, recipe);
		
		String imageName = recipe.getRecipeImageName();
		int id = context.getResources().getIdentifier(CoffeeUtility.getClassicImageName(imageName), "drawable", context.getPackageName());
		
		holder.cupImage.setId(position);
		holder.cupImage.setImageResource(id);
		holder.cupImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are not debounced here; each tap reports the recipe and the category label.
				listener.onRecipeSelected(recipe, viewMode.getLabel());
			}
		});
		
		// A positive offset widens and shifts the item; otherwise the reset restores the plain
		// width, so a recycled holder does not keep an earlier offset.
		if (recipe.getTitleHorizontalOffset().intValue() > 0){
			offsetCupImage(holder);
		}else{
			resetCupLayout(holder);
		}
		
		applyCupWeights(holder,recipe);
		
		
	}

	@Override
	public int getItemCount() {
		return recipes.size();
	}
	
	public static class FavoriteViewHolder extends RecyclerView.ViewHolder{
		public View root;
		public XTextView title;
		public ImageView cupImage;
		public View alignView;
		public XTextView favoriteName;
		
		public FavoriteViewHolder(View itemView) {
			super(itemView);
			this.root = itemView;
			title = (XTextView)itemView.findViewById(R.id.textview_browsecoffeeitem);
			favoriteName = (XTextView)itemView.findViewById(R.id.tv_favName);
			cupImage = (ImageView)itemView.findViewById(R.id.imageview_browsecoffeeitem);
			// May be null in a layout without view_align, which setWeights tolerates.
			alignView = itemView.findViewById(R.id.view_align);
		}
	}
	
	private void showFavoriteTitle(FavoriteViewHolder holder, Recipe recipe){
		holder.favoriteName.setVisibility(View.VISIBLE);
		holder.favoriteName.setText("\u2661\u00A0" + recipe.getFavTitle());
	}
	
	private void bindTitle(FavoriteViewHolder holder,Recipe recipe){
		
		holder.title.setGravity(Gravity.CENTER_HORIZONTAL);
		holder.favoriteName.setGravity(Gravity.CENTER_HORIZONTAL);
		
		if (recipe.isDoubleRecipe()){
			Spanned formattedText = Html.fromHtml("<Html><font color=\"#f38118\">2x</font></Html>"+recipe.getRecipeName());
			holder.title.setText(formattedText);
		}else{
			holder.title.setText(recipe.getRecipeName());
		}
	}

	private void bindFavoriteState(FavoriteViewHolder holder, Recipe recipe){
		bindTitle(holder, recipe);
		
		switch(viewMode){
		case RECENT:
			if (recipe.isFav()) {				
				showFavoriteTitle(holder, recipe);
			}else{
				// A non-favorite recipe that still carries a favorite title shows that title too;
				// the early return skips the hide step.
				if (recipe.getFavTitle() != null) {
					showFavoriteTitle(holder, recipe);
					return;
				}
				holder.favoriteName.setVisibility(View.INVISIBLE);
			}
			
			break;
		case FAVORITE:
			showFavoriteTitle(holder, recipe);
			break;
		}
	}
	
	private void offsetCupImage(FavoriteViewHolder holder){
		if(holder==null)
			return;
		
		ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) holder.root.getLayoutParams();
		// The item grows by fav_tv_width / 3.604 and moves left by half of that growth, while the
		// cup shifts right by fav_tv_width / 3.7. Example: a 100 px width gives a root width of
		// 100 + 27 = 127 px, a left margin of -13 px and a 27.03 px cup shift.
		params.width =  (int)context.getResources().getDimension(R.dimen.fav_tv_width) +(int)(context.getResources().getDimension(R.dimen.fav_tv_width)/3.604f);
		params.leftMargin = -(int)((context.getResources().getDimension(R.dimen.fav_tv_width)/3.604f)/2);
		holder.root.setLayoutParams(params);
		holder.cupImage.setTranslationX(context.getResources().getDimension(R.dimen.fav_tv_width)/3.7f);
	}
	
	private void resetCupLayout(FavoriteViewHolder holder) {
		if(holder==null)
			return;

		ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) holder.root.getLayoutParams();
		// Restores the width and margin that offsetCupImage changed, then clears the cup shift.
		params.width = (int)context.getResources().getDimension(R.dimen.fav_tv_width);
		params.leftMargin = 0;
		holder.root.setLayoutParams(params);
		holder.cupImage.setTranslationX(0);
	}
	
	private void applyCupWeights(FavoriteViewHolder holder,Recipe recipe){
		
		if(holder==null)
			return;
		
		int cupSize = recipe.getCupSize();
		// Each pair of weights sums to 1, and the cup's share grows with size: 80 or less gives
		// 0.45, up to 300 gives 0.75, a larger water recipe 0.625, id 12 0.94, and any other
		// larger cup the full 1.0.
		if(cupSize<=80){
			setWeights(holder.alignView, 0.55f, holder.cupImage, 0.45f);
		}else if(cupSize<=300){
			setWeights(holder.alignView, 0.25f, holder.cupImage, 0.75f);
		}else if(recipe.getBeverageType().equals("Water")){
			setWeights(holder.alignView, 0.375f, holder.cupImage, 0.625f);
		}else if (recipe.getId().intValue() == 12) {
			setWeights(holder.alignView, 0.06f, holder.cupImage, 0.94f);
		}else{
			setWeights(holder.alignView,0.0f ,holder.cupImage, 1.0f);
		}
	}
	
	private void setWeights(View alignView,float alignViewWeight,View cupImage,float cupViewWeight){
		
		// Without an alignment view no weights change, including the cup's.
		if(alignView==null){
			return;
		}
		
		// Both casts require the two views to sit in a LinearLayout parent.
		LinearLayout.LayoutParams alignViewParams = (LinearLayout.LayoutParams)alignView.getLayoutParams();
		alignViewParams.weight = alignViewWeight;
		alignView.setLayoutParams(alignViewParams);
		
		LinearLayout.LayoutParams imageViewParams = (LinearLayout.LayoutParams)cupImage.getLayoutParams();
		imageViewParams.weight = cupViewWeight;
		cupImage.setLayoutParams(imageViewParams);
	}
}
