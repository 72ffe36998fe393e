/*
 * Binds a list of Recipe objects to cup items in a RecyclerView for one CoffeeCategory. Each bind
 * sets the title and the favorite name. It loads a drawable looked up by a name derived from the
 * recipe image name and wires a click that reports the recipe and the category label to the
 * RecipeSelectionListener. It also sizes and shifts the cup image. Pixel heights for each cup size
 * and the screen width are read once in the constructor and reused on every bind.
 */
package com.philips.cl.di.saecoavanti.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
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

public class ClassicCoffeeAdapter extends RecyclerView.Adapter<ClassicCoffeeAdapter.ClassicViewHolder>{

	private List<Recipe> recipes;
	private Context context;
	private RecipeSelectionListener listener;
	
	/**
	 * Read once at construction, so later changes to the display width are not picked up.
	 */
	private int screenWidth;
	
	private int smallCupHeight;
	private int mediumCupHeight;
	private int largeCupHeight;
	private CoffeeCategory viewMode;
	
	private int waterCupHeight;
	
	private int flatWhiteCupHeight;
	
	public ClassicCoffeeAdapter(Context context, List<Recipe> recipes, RecipeSelectionListener listener, CoffeeCategory viewMode){
		this.recipes = recipes;
		this.context = context;
		this.listener = listener;
		this.viewMode = viewMode;
		
		Resources resources = this.context.getResources();
		screenWidth = resources.getDisplayMetrics().widthPixels;
		
		smallCupHeight = (int)resources.getDimension(R.dimen.bc_small_cup_height);
		mediumCupHeight = (int)resources.getDimension(R.dimen.bc_medium_cup_height);
		largeCupHeight = (int)resources.getDimension(R.dimen.bc_large_cup_height);
		waterCupHeight = (int)resources.getDimension(R.dimen.bc_water_cup_height);
		flatWhiteCupHeight = (int)resources.getDimension(R.dimen.bc_flat_white_cup_height);
	}
	
	private void applyCupSizeHeight(ClassicViewHolder holder, Recipe recipe){
		if(holder==null)
			return;
		
		int cupSize = recipe.getCupSize();
		
		// Thresholds are checked in order, so beverage type and id only matter above 300. Example:
		// size 80 gives the small height, 250 the medium height and a 400 water recipe the water
		// height. A size above 300 that is neither water nor id 12 gets the large height.
		if(cupSize<=80){
			setCupHeight(holder.cupImage,smallCupHeight);
		}else if(cupSize<=300){
			setCupHeight(holder.cupImage,mediumCupHeight);
		}else if(recipe.getBeverageType().equals("Water")){
			setCupHeight(holder.cupImage,waterCupHeight);
		}else if (recipe.getId().intValue() == 12) {
			setCupHeight(holder.cupImage,flatWhiteCupHeight);
		}else{
			setCupHeight(holder.cupImage,largeCupHeight);
		}
	}
	
	@Override
	public ClassicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bc_classic_coffee_item, parent, false);
	    return new ClassicViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(final ClassicViewHolder holder, int position) {
		// Each bind sets the title, image, click handler, offset and height again, because a
		// recycled holder keeps what the previous recipe set.
		final Recipe recipe = recipes.get(position);
		
		bindFavoriteState(holder, recipe);
		
		String imageName = recipe.getRecipeImageName();
		// The drawable id is resolved by name at runtime, using the name CoffeeUtility derives
		// from the recipe image name.
		int id = context.getResources().getIdentifier(CoffeeUtility.getClassicImageName(imageName), "drawable", context.getPackageName());
		
		// The image view's id is replaced with the adapter position.
		holder.cupImage.setId(position);
		holder.cupImage.setImageResource(id);
		holder.cupImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After reporting, the image is disabled at once and re-enabled 700 ms later, so
				// repeated taps within that window are ignored. The re-enable is posted before the
				// disable, but it runs later on the handler's looper.
				listener.onRecipeSelected(recipe, viewMode.getLabel());
				enableAfterDelay(holder.cupImage);
				holder.cupImage.setClickable(false);
				holder.cupImage.setEnabled(false);
			}
		});
		
		// A positive title offset shifts the cup; otherwise the shift is cleared and the root gets
		// full width, undoing any offset from an earlier bind of the same holder.
		if (recipe.getTitleHorizontalOffset().intValue() > 0){
			offsetCupImage(holder);
		}else{
			resetCupLayout(holder);
		}
		
		applyCupSizeHeight(holder,recipe);
	}

	@Override
	public int getItemCount() {
		return recipes.size();
	}
	
	public static class ClassicViewHolder extends RecyclerView.ViewHolder{
		public View root;
		public XTextView title;
		public ImageView cupImage;
		public XTextView favoriteName;
		
		public ClassicViewHolder(View itemView) {
			super(itemView);
			this.root = itemView;
			title = (XTextView)itemView.findViewById(R.id.textview_browsecoffeeitem);
			favoriteName = (XTextView)itemView.findViewById(R.id.tv_favName);
			cupImage = (ImageView)itemView.findViewById(R.id.imageview_browsecoffeeitem);
			itemView.findViewById(R.id.view_align);
		}
	}

	public void bindTitle(ClassicViewHolder holder,Recipe recipe){
		
		holder.title.setGravity(Gravity.CENTER_HORIZONTAL);
		holder.favoriteName.setGravity(Gravity.CENTER_HORIZONTAL);
		
		// Double recipes get an orange "2x" prefix, rendered through Html.fromHtml, ahead of the
		// recipe name.
		if (recipe.isDoubleRecipe()){
			Spanned formattedText = Html.fromHtml("<Html><font color=\"#f38118\">2x</font></Html>"+recipe.getRecipeName());
			holder.title.setText(formattedText);
		}else{
			holder.title.setText(recipe.getRecipeName());
		}
	}
	
	private void offsetCupImage(ClassicViewHolder holder){
		if(holder==null)
			return;
		
		// The shift is a fixed fraction of the screen width; for example, a 1080 px wide screen
		// gives 1080 / 12.5 = 86.4 px.
		holder.cupImage.setTranslationX(screenWidth/12.5f);
	}
	
	private void enableAfterDelay(final ImageView imageView){
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				imageView.setClickable(true);
				imageView.setEnabled(true);
			}
		}, 700);
	}
	
	
	public void showFavoriteTitle(ClassicViewHolder holder, Recipe recipe){
		holder.favoriteName.setVisibility(View.VISIBLE);
		// Prefixes a heart symbol and a non-breaking space, so the mark stays attached to the
		// favorite title.
		holder.favoriteName.setText("\u2661\u00A0" + recipe.getFavTitle());
	}
	
	public void bindFavoriteState(ClassicViewHolder holder, Recipe recipe){
		bindTitle(holder, recipe);
		
		// RECENT shows the favorite name for favorites, or when a favorite title exists, and hides
		// it otherwise. FAVORITE always shows it. Other categories leave favoriteName as it was.
		switch(viewMode){
		case RECENT:
			if (recipe.isFav()) {				
				showFavoriteTitle(holder, recipe);
			}else{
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
	
	private void resetCupLayout(ClassicViewHolder holder) {
		if(holder==null)
			return;

		RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.root.getLayoutParams();
		
		holder.cupImage.setTranslationX(0);
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		
		holder.root.setLayoutParams(params);
	}
	
	/**
	 * The cast requires the cup image to sit in a LinearLayout; the float height is truncated to
	 * whole pixels.
	 */
	private void setCupHeight(View view,float height){
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();
		params.height = (int)height;
		view.setLayoutParams(params);
	}
}
