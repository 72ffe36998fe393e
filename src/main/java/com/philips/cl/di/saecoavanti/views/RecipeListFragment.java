/*
 * Shows the recipes returned by getMyCoffeeRecipes from the shared session in a RecyclerView, and
 * refreshes them when a recipe is added to or removed from that list. Layout and adapter depend on
 * device type: tablets get a horizontal list with FavoriteCoffeeAdapter, phones a vertical one
 * with ClassicCoffeeAdapter, both in the FAVORITE category. Row selections go to the parent
 * fragment.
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
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.dispatch.EventListener;
import com.philips.cl.di.saecoavanti.machine.progress.MachineEvent;
import com.philips.cl.di.saecoavanti.parser.dataobjects.Recipe;
import com.philips.cl.di.saecoavanti.util.RecipeSelectionListener;

import java.util.List;

public class RecipeListFragment extends CommonBaseFragment implements EventListener {

    private RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;

    private RecyclerView.Adapter adapter;

    private List<Recipe> recipes;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.layout_classic_recipe_list, container, false);

        // Loaded before the adapter is built, because the adapter is constructed with this list.
        loadCoffees();
        // A parent fragment that does not implement RecipeSelectionListener makes this cast throw
        // ClassCastException.
        RecipeSelectionListener mCallback = (RecipeSelectionListener) getParentFragment();
        recyclerView = (RecyclerView) view.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);
        Context context = getActivity().getApplicationContext();
        layoutManager = new LinearLayoutManager(getActivity());
        if (SaecoAvantiApplication.getInstance().isTablet()) {
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            adapter = new FavoriteCoffeeAdapter(context, recipes, mCallback, CoffeeBrowserFragment.CoffeeCategory.FAVORITE);
        } else {
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            adapter = new ClassicCoffeeAdapter(context, recipes, mCallback, CoffeeBrowserFragment.CoffeeCategory.FAVORITE);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        return view;
    }

    private void loadCoffees() {
        recipes = BrewingSessionState.getInstance().getRecipeContainer().getMyCoffeeRecipes();
    }

    @Override
    public void onEvent(MachineEvent event, Object object) {
        switch (event) {
            case ADD_TO_MY_COFFEE:
            case REMOVE_FROM_MY_COFFEE:
                loadCoffees();
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
                break;
        }
    }

    @Override
    protected void setupViews() {
        // do nothing
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // do nothing
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribed here and removed in onStop; both events must stay in both lists.
        subscribe(MachineEvent.ADD_TO_MY_COFFEE, this);
        subscribe(MachineEvent.REMOVE_FROM_MY_COFFEE, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        unsubscribe(MachineEvent.ADD_TO_MY_COFFEE, this);
        unsubscribe(MachineEvent.REMOVE_FROM_MY_COFFEE, this);
    }

}
