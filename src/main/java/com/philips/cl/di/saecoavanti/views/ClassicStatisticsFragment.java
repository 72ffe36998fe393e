/*
 * Builds a list of RecipeCount items from the favourite recipes and the product counts held by the
 * session state, and shows it in a RecyclerView whose adapter and orientation depend on whether
 * the app runs on a tablet. onCreateView wires the view, context and layout manager; onResume
 * builds the list and adapter, then subscribes; onEvent refills that same list on the UI thread.
 * Both loadStatistics and onEvent go through fillStatisticsItems, which does the filtering and
 * count lookup.
 */
package com.philips.cl.di.saecoavanti.views;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.SaecoAvantiApplication;
import com.philips.cl.di.saecoavanti.adapters.MilkStatisticsAdapter;
import com.philips.cl.di.saecoavanti.adapters.RecipeCount;
import com.philips.cl.di.saecoavanti.adapters.StatisticsAdapter;
import com.philips.cl.di.saecoavanti.dispatch.EventListener;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.machine.progress.MachineEvent;
import com.philips.cl.di.saecoavanti.parser.dataobjects.Recipe;
import com.philips.cl.di.saecoavanti.util.AppLog;
import com.philips.cl.di.saecoavanti.util.RecipeParameter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shows brew counts per recipe and refreshes them whenever a BREW_COUNT_UPDATED event arrives
 * while subscribed.
 */
public class ClassicStatisticsFragment extends CommonBaseFragment  implements EventListener{
	
	private RecyclerView recyclerView;
	
	/**
	 * Either a StatisticsAdapter or a MilkStatisticsAdapter, chosen by device type in
	 * loadStatistics.
	 */
	private RecyclerView.Adapter adapter;

	private LinearLayoutManager layoutManager;
	
	/**
	 * Handed to the adapter: replaced by a new list in each loadStatistics and refilled in place
	 * on each event, so only the adapter built last sees later updates.
	 */
	private List<RecipeCount> statisticsItems;
	/**
	 * Product number to brew count, as read from the recipe container.
	 */
	private Map<Integer, Integer> brewCounts;
	
	
	private Context context;

	/**
	 * Saves nothing and skips super, so nothing is restored on recreation; the list is rebuilt in
	 * onResume in any case.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	}

	/**
	 * Building a new adapter on every resume replaces the previous one on the RecyclerView, so the
	 * rows show the latest counts each time the screen returns.
	 */
	private void loadStatistics() {
		List<Recipe> recipes = BrewingSessionState.getInstance()
				.getRecipeContainer().getFavoriteRecipes();
		statisticsItems = new ArrayList<RecipeCount>();
		fillStatisticsItems(recipes);
		
		// Both adapters get the same list and this class name; tablets use StatisticsAdapter and
		// phones MilkStatisticsAdapter.
		if (SaecoAvantiApplication.getInstance().isTablet()) {
			adapter = new StatisticsAdapter(context, statisticsItems,
					ClassicStatisticsFragment.class.getName());
		} else {
			adapter = new MilkStatisticsAdapter(context, statisticsItems,
					ClassicStatisticsFragment.class.getName());
		}
		recyclerView.setAdapter(adapter);

	}

	@Override
	public void onResume() {

		super.onResume();
		
		// The subscription made here is paired with the unsubscribe in onStop. Each call to
		// loadStatistics builds a fresh item list and adapter, before subscribing, so the list
		// exists when the first event arrives.
		loadStatistics();

		subscribe(MachineEvent.BREW_COUNT_UPDATED, this);

	}

	@Override
	public void onStop() {
		super.onStop();
		// Unsubscribing in onStop instead of onPause means events still arrive while the fragment
		// is paused but not yet stopped.
		unsubscribe(MachineEvent.BREW_COUNT_UPDATED, this);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.classic_statistics_fragment,
				container, false);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);
		 // Use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        recyclerView.setHasFixedSize(true);
        
       // loadStatistics reads context and recyclerView, so both must be set here before it runs.
       context = getActivity().getApplicationContext();
       
		// Using a linear layout manager
		layoutManager = new LinearLayoutManager(getActivity());
        
        
		if (SaecoAvantiApplication.getInstance().isTablet()) {
			// Tablets lay the recipe items out side by side, phones stack them.
			layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		} else {
			layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		}
		
		recyclerView.setLayoutManager(layoutManager);
		brewCounts = BrewingSessionState.getInstance().getRecipeContainer().getProductCounts();

		return rootView;

	}



	@Override
	public void onEvent(MachineEvent event, Object data) {
		// The brewCounts logged here is the map from the previous fill, since it is reread only
		// later inside fillStatisticsItems.
		AppLog.d("Statistics", "onDataChanged " + brewCounts);
		// The favourites are read on the calling thread and captured by the runnable; the event's
		// data argument is not used.
		List<Recipe> recipes = BrewingSessionState.getInstance()
				.getRecipeContainer().getFavoriteRecipes();
		// statisticsItems must already exist, so loadStatistics has to have run. The list is
		// refilled in place so the adapter keeps the same list, on the UI thread together with the
		// adapter's notifyDataSetChanged call.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				statisticsItems.clear();
				fillStatisticsItems(recipes);
				
				adapter.notifyDataSetChanged();
				
			}
		});

	}

	private void fillStatisticsItems(List<Recipe> recipes) {

		// Counts are reread on every fill, which replaces the brewCounts value set in onCreateView.
		brewCounts = BrewingSessionState.getInstance()
				.getRecipeContainer().getProductCounts();
		for (Recipe recipe : recipes) {
			// Only recipes whose isDouble is exactly "no" are listed; null or any other value is
			// skipped. A product number absent from brewCounts counts as 0. For example, {5→3}
			// gives 3 for product 5 and 0 for product 7.
			if ("no".equals(recipe.getIsDouble())) {
				Integer productNumber = recipe
						.getValueForParam(RecipeParameter.PRODUCT_NUMBER
								.getDescription());
				int count = 0;
				if (brewCounts.get(productNumber) != null) {
					count = brewCounts.get(productNumber);
				}

				// Items keep the order of the favourite list, with skipped recipes simply absent.
				statisticsItems.add(new RecipeCount(count, recipe));
			}
		}

	}
	/**
	 * Empty: this screen sets no title of its own.
	 */
	@Override
	protected void setupViews() {

	}
	
	
}
