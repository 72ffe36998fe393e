/*
 * Lists how often each of the user's coffee recipes has been brewed. onResume builds a fresh
 * RecipeCount list from the my-coffee recipes and the favourite counts, wraps it in a tablet or
 * phone adapter, and subscribes to BREW_COUNT_UPDATED; onStop unsubscribes. onEvent rebuilds the
 * same list on the UI thread and notifies the adapter, so counts update while the screen is shown.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StatisticsFragment extends BaseFragment implements EventListener {

    private RecyclerView.Adapter< ? > adapter;

    private LinearLayoutManager layoutManager;

    private List<RecipeCount> statItems;
    private Context context;

    private RecyclerView recyclerView;
    /**
     * Reloaded from the recipe container on every fill, so it holds the counts from the latest
     * refresh.
     */
    private Map<String, Integer> brewCounts;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recyclerView.removeAllViews();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle aSavedInstanceState) {
        super.onCreateView(inflater, container, aSavedInstanceState);
        View root = null;
        root = inflater.inflate(R.layout.classic_statistics_fragment, container, false);

        recyclerView = (RecyclerView) root.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        // Stored as the application context and passed to both adapters in setupAdapter.
        context = getActivity().getApplicationContext();
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Tablets scroll the statistics sideways and phones vertically; the adapter type in
        // setupAdapter follows the same check.
        if (SaecoAvantiApplication.getInstance().isTablet()) {
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        } else {
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        }
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    protected void setupViews() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Builds a new list and adapter on every resume, so counts that changed while the fragment
        // was stopped are shown on return.
        setupAdapter();
        // Subscribed after setupAdapter, so statItems is already set when the first event arrives.
        subscribe(MachineEvent.BREW_COUNT_UPDATED, this);
    }

    private void setupAdapter() {
        List<Recipe> lRecipes = BrewingSessionState.getInstance().getRecipeContainer().getMyCoffeeRecipes();
        statItems = new ArrayList<RecipeCount>();
        fillStatItems(lRecipes);
        if (SaecoAvantiApplication.getInstance().isTablet()) {

            adapter = new StatisticsAdapter(context, statItems, StatisticsFragment.class.getName());
        } else {
            adapter = new MilkStatisticsAdapter(context, statItems, StatisticsFragment.class.getName());
        }
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the subscribe in onResume.
        unsubscribe(MachineEvent.BREW_COUNT_UPDATED, this);
    }

    @Override
    protected AnimationType getDefaultAnimationType() {
        return AnimationType.NONE;
    }

    @Override
    public void onEvent(MachineEvent aKey, Object aValue) {
        // Any event refreshes the list; events before setupAdapter are ignored. The list the
        // adapter shows is refilled on the UI thread, together with the adapter call.
        if (statItems != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    statItems.clear();
                    fillStatItems(BrewingSessionState.getInstance().getRecipeContainer().getMyCoffeeRecipes());
                    if (adapter != null) {
                        // Notified in the same runnable after the refill finishes, so the adapter
                        // is not told to redraw between the clear and the refill.
                        adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    private void fillStatItems(List<Recipe> recipes) {
        brewCounts = BrewingSessionState.getInstance().getRecipeContainer().getFavCounts();
        // Items keep the order of the recipes. Example: counts {Latte=3} with recipes Latte and
        // Espresso give items (3, Latte) and (0, Espresso); recipes that share a favourite title
        // get the same count.
        for (Recipe lRecipe : recipes) {
            String id = lRecipe.getFavTitle();
            // A favourite title with no entry in brewCounts counts as 0.
            Integer lCount = brewCounts.get(id);
            statItems.add(new RecipeCount(lCount == null ? 0 : lCount, lRecipe));
        }
    }
}
