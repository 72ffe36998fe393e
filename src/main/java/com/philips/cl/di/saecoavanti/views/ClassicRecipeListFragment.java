/*
 * Fills a RecyclerView with the favorite-recipe list from the BrewingSessionState singleton and
 * passes the CLASSIC category to the adapter. The device type picks both the orientation and the
 * adapter class: tablets get a horizontal FavoriteCoffeeAdapter, other devices a vertical
 * ClassicCoffeeAdapter. Both adapters get the same context, list and listener. Recipe taps go to
 * the parent fragment through RecipeSelectionListener.
 */
package com.philips.cl.di.saecoavanti.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.SaecoAvantiApplication;
import com.philips.cl.di.saecoavanti.adapters.ClassicCoffeeAdapter;
import com.philips.cl.di.saecoavanti.adapters.FavoriteCoffeeAdapter;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.parser.dataobjects.Recipe;
import com.philips.cl.di.saecoavanti.util.RecipeSelectionListener;

import java.util.List;

/**
 *   ClassicRecipeListFragment lists the classic coffee recipes, horizontally on tablets and vertically otherwise
 *
 */
public class ClassicRecipeListFragment extends CommonBaseFragment {

	private RecyclerView recyclerView;
	
	private RecyclerView.Adapter adapter;
	
	private LinearLayoutManager layoutManager;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base class's returned view is discarded; this fragment inflates and returns its own
		// layout.
		super.onCreateView(inflater, container, savedInstanceState);
		View rootView = inflater.inflate(R.layout.layout_classic_recipe_list,
				container, false);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
		

		// The object returned by getParentFragment() must implement RecipeSelectionListener, or this cast throws
		// ClassCastException.
		RecipeSelectionListener recipeSelectionListener = (RecipeSelectionListener) getParentFragment();
		// Read once each time the view is created; this list object goes to whichever adapter is
		// built below.
		List<Recipe> recipes = BrewingSessionState.getInstance()
				.getRecipeContainer().getFavoriteRecipes();
		
		// Using a linear layout manager
		layoutManager = new LinearLayoutManager(getActivity());
		 // Use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);
        
        
		// isTablet is checked once per view creation, so the orientation and the adapter class
		// stay fixed until the view is rebuilt.
		if (SaecoAvantiApplication.getInstance().isTablet()) {
			layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			adapter = new FavoriteCoffeeAdapter(getActivity().getApplicationContext(),
					recipes, recipeSelectionListener,
					CoffeeBrowserFragment.CoffeeCategory.CLASSIC);
		} else {
			layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
			adapter =new ClassicCoffeeAdapter(getActivity().getApplicationContext(),
					recipes, recipeSelectionListener,
					CoffeeBrowserFragment.CoffeeCategory.CLASSIC);
		}
		
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
		
		return rootView;
		
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	@Override
	public void onResume() {
		super.onResume();
		// setupViews is empty here, so resuming adds nothing beyond the base class's behaviour.
		setupViews();
	}

	@Override
	protected void setupViews() {
		
	}
	
}
