/*
 * Shows the recent recipes held in BrewingSessionState in a RecyclerView and keeps that list
 * current while the fragment is visible. onCreateView builds the list view and reads the recipes.
 * onResume subscribes to two MachineEvents and builds a fresh adapter, and onStop unsubscribes
 * from the same two events. Each handled event only re-reads the recipes field and asks whichever
 * adapter is current to redraw on the UI thread. A new adapter is built only by updateAdapter.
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
import com.philips.cl.di.saecoavanti.adapters.ClassicCoffeeAdapter;
import com.philips.cl.di.saecoavanti.adapters.FavoriteCoffeeAdapter;
import com.philips.cl.di.saecoavanti.dispatch.EventListener;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.machine.progress.MachineEvent;
import com.philips.cl.di.saecoavanti.parser.dataobjects.Recipe;
import com.philips.cl.di.saecoavanti.util.RecipeSelectionListener;

import java.util.List;

/**
 * Lists the recently used recipes and rebuilds or refreshes that list while subscribed to the
 * recent-coffee and my-coffee events.
 */
public class RecentRecipeListFragment extends CommonBaseFragment implements EventListener {
    /**
     * Assigned once in onCreateView. updateAdapter returns early while this is still null.
     */
    private RecyclerView recyclerView;
    /**
     * Kept as a field so that updateAdapter can switch its orientation each time it builds an
     * adapter.
     */
    private LinearLayoutManager layoutManager;
    /**
     * Replaced on every updateAdapter call. onEvent notifies whichever instance is current at that
     * moment.
     */
    private RecyclerView.Adapter adapter;

    /**
     * The reference that loadRecipes read last. Each new adapter in updateAdapter is handed this
     * value.
     */
    private List<Recipe> recipes;
   Context context ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.layout_classic_recipe_list, container, false);
        recyclerView = (RecyclerView) view .findViewById(R.id.my_recycler_view);
        // The manager is created with the Activity, while the adapters later receive the
        // application context.
        layoutManager=new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Filling recipes here means the first adapter, built in onResume after onCreateView, has
        // a list to show.
        loadRecipes();
         // updateAdapter hands this context to both adapters, and the field stays null until this
         // line has run.
         context = getActivity().getApplicationContext();
        return view;
    }

    /**
     * A new adapter is built on every call. recyclerView is only assigned in onCreateView, so
     * before that this returns without doing anything.
     */
    private void updateAdapter() {
        if (recyclerView == null) {
            return;
        }

        // The parent fragment receives the recipe selections.
        final RecipeSelectionListener recipeSelectionListener = ((RecipeSelectionListener) getParentFragment());

        // Tablets get a horizontal FavoriteCoffeeAdapter and other devices a vertical
        // ClassicCoffeeAdapter. Both are tagged with the RECENT category.
        if (SaecoAvantiApplication.getInstance().isTablet()) {

            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            adapter = new FavoriteCoffeeAdapter(context, recipes,
                    recipeSelectionListener, CoffeeBrowserFragment.CoffeeCategory.RECENT);

        } else {
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            adapter = new ClassicCoffeeAdapter(context, recipes,
                     recipeSelectionListener,
                    CoffeeBrowserFragment.CoffeeCategory.RECENT);
        }
        recyclerView.setAdapter(adapter);
    }

    /**
     * Reads the recent list from the shared session state. Runs when the view is created and on
     * every handled event.
     */
    private void loadRecipes() {
        BrewingSessionState state = BrewingSessionState.getInstance();
        // Only the field is reassigned and the view is not touched here. onEvent refreshes through
        // notifyDataSetChanged, and onResume builds a new adapter.
        recipes = state.getRecipeContainer().getRecentRecipes();

    }

    @Override
    protected void setupViews() {

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

    }
    @Override
    public void onResume() {
        super.onResume();
        // setupViews is empty in this class, so this call does nothing here.
        setupViews();
        // Each subscribe here has a matching unsubscribe in onStop. Keep the two lists identical, or
        // events keep arriving after onStop.
        this.subscribe(MachineEvent.ADD_TO_RECENT_COFFEES, this);
        this.subscribe(MachineEvent.REMOVE_FROM_MY_COFFEE,this);
        // The adapter is rebuilt after subscribing, so every resume shows the recipes as they are
        // at that point.
        updateAdapter();
    }
    @Override
    public void onStop() {

        super.onStop();
        this.unsubscribe(MachineEvent.ADD_TO_RECENT_COFFEES, this);
        this.unsubscribe(MachineEvent.REMOVE_FROM_MY_COFFEE,this);
    }
    @Override
    public void onEvent(MachineEvent event, Object item) {
        // Both handled events take the same path: re-read the list, then redraw.
        switch(event) {

            case ADD_TO_RECENT_COFFEES:
            case REMOVE_FROM_MY_COFFEE:
                loadRecipes();
                // Android lets view work run only on the UI thread, so the redraw is posted
                // through runOnUiThread. loadRecipes has already run on the calling thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // adapter stays null until updateAdapter has run at least once.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
                break;
            // Any other MachineEvent delivered to this listener is ignored.
            default:
                break;
        }
    }
}
