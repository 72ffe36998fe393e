/*
 * Dialog for naming a recipe as a favourite. It prefills an input with a generated description of
 * the recipe and enables OK only for a non-empty title that no recipe returned by
 * getMyCoffeeRecipes already uses. On OK it writes the title into the recipe and reports the
 * position to the listener. The recipe, listener and position come through the constructor, while
 * titles and stored favourites are read from BrewingSessionState in onCreate. An equal favourite
 * whose non-null settings all match starts with OK disabled.
 */
package com.philips.cl.di.saecoavanti.view.custom;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.parser.dataobjects.Recipe;
import com.philips.cl.di.saecoavanti.util.RecipeDescriber;
import com.philips.cl.di.saecoavanti.util.TypefaceCache;

import java.util.ArrayList;

public class RecipeNameDialog extends Dialog implements android.view.View.OnClickListener {
	
	private AmountListener listener;
	private int position;
	
	private Button okButton;

	private Button cancelButton;
	
	private EditText titleInput;
	
	private BrewingSessionState machine;
	
	private ArrayList<String> favTitles ;

	private ArrayList<Recipe> recipes;
	
	/**
	 * existingRecipe stays null unless the favourites list already contains an equal recipe.
	 */
	private Recipe recipe = null, existingRecipe;

	
	public RecipeNameDialog(Activity activity, Recipe recipe, AmountListener attachedFragment, int position) {
		super(activity);
		this.recipe=recipe;
		this.listener=attachedFragment;
		this.position=position;
		machine = BrewingSessionState.getInstance();
		favTitles = new ArrayList<String>();
		
	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_yes:
			
			// The title is written into the passed recipe object before the listener runs, so the
			// listener already sees the new name.
			recipe.setFavTitle(titleInput.getText().toString());
			if (null != listener) {
				listener.onAmountConfirmed(position);
			}
			dismiss();
			
			break;
		case R.id.btn_no:
			
			dismiss();

			break;

		}
	}
	@Override
	public void onCreate( Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setCanceledOnTouchOutside(false);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.popup_dialog);
		okButton = ((Button) findViewById(R.id.btn_yes));
		cancelButton = ((Button) findViewById(R.id.btn_no));
		okButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		titleInput = (EditText) findViewById(R.id.edit_fav);
		TypefaceCache.getInstance().applyTypeface(titleInput, "fonts/GillSansStdLight.otf");
		TypefaceCache.getInstance().applyTypeface(okButton, "fonts/GillSansStdLight.otf");
		TypefaceCache.getInstance().applyTypeface(cancelButton, "fonts/GillSansStdLight.otf");
		String title;
		
		// Trims the description and capitalises its first letter, so "espresso strong" becomes
		// "Espresso strong".
		title = new RecipeDescriber(getContext().getApplicationContext()).describe(recipe).trim();
		title = Character.toUpperCase(title.charAt(0)) + title.substring(1);
		// Stored titles can include null for recipes without one; validateTitle never receives
		// null, so such entries do not match.
		for (Recipe recipe : machine.getRecipeContainer().getMyCoffeeRecipes()) {

			String titleString = recipe.getFavTitle();

			favTitles.add(titleString);
		}
		
		titleInput.setText(title);
		
		String prefilledTitle = titleInput.getText().toString();
		
		// setText ran before the watcher was attached and triggered no check, so the prefill is
		// validated here directly.
		validateTitle(prefilledTitle);
		
		// Places the cursor at the end of the prefilled text.
		titleInput.setSelection(prefilledTitle.length());

		// Both callbacks validate, but beforeTextChanged sees the old text, so onTextChanged with
		// the new text sets the final button state.
		titleInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				validateTitle(String.valueOf(s));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				validateTitle(String.valueOf(s));
			}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		Integer aroma= recipe.getAroma();
		Integer amount= recipe.getAmount();
		Integer milk= recipe.getMilk();
		Integer temprature= recipe.getTemprature();
		Integer taste= recipe.getTaste();
		
		recipes = (ArrayList<Recipe>) machine.getRecipeContainer().getFavoriteRecipes();
		
		// This runs after the first validateTitle, so a known favourite disables OK even for an
		// unused title; the watcher recomputes the state from the title alone on the next edit.
		if(recipes.contains(recipe)){
			okButton.setEnabled(false);
			existingRecipe =recipes.get(recipes.indexOf(recipe));
		}
		if (null != existingRecipe){
			// Re-enables OK when any setting present on this recipe differs from the stored
			// favourite; settings that are null here are not compared.
			if((aroma != null && existingRecipe.getAroma().intValue() != aroma.intValue()) || (amount != null && existingRecipe.getAmount().intValue() != amount.intValue()) || 
					(milk != null && existingRecipe.getMilk().intValue() != milk.intValue()) || (temprature != null && existingRecipe.getTemprature().intValue() != temprature.intValue()) ||
					(taste != null && existingRecipe.getTaste().intValue() != taste.intValue())){
				okButton.setEnabled(true);
			}
		}
		
	}
	private void validateTitle(String s) {
		// Matching is exact and case-sensitive, so "Latte" is accepted when only "latte" exists.
		if(favTitles.contains(s) || s.isEmpty()){
			okButton.setEnabled(false);
		}else{
			okButton.setEnabled(true);
		}
	}
}
