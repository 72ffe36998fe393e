/*
 * Shows recently brewed recipes in a horizontal RecyclerView inside the tablet home. onCreateView
 * sets up the list, loads recipes from the session state's recipe container, and subscribes to two
 * machine events. Each of those events posts message 0 to a handler, which reloads the list.
 * onDestroyView unsubscribes and drops the adapter so the next view builds a fresh one.
 */
package com.philips.cl.di.saecoavanti.views;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.adapters.RecentCoffeeAdapter;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.machine.progress.MachineEvent;
import com.philips.cl.di.saecoavanti.listener.MachineEventListener;
import com.philips.cl.di.saecoavanti.parser.dataobjects.Recipe;
import com.philips.cl.di.saecoavanti.util.AppLog;

import java.util.List;

public class RecentlyBrewedFragment extends CommonBaseFragment implements MachineEventListener {

	private RecentCoffeeAdapter adapter;
	private BrewingSessionState deviceManager;
	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	
	public static RecentlyBrewedFragment newInstance() {
		RecentlyBrewedFragment f = new RecentlyBrewedFragment();
		Bundle extras = new Bundle();
		// The animation type is fixed to NONE because this fragment is placed as a child.
		extras.putInt("com.philips.cl.di.saecoavanti.extraanimationtype", BaseFragment.AnimationType.NONE.ordinal());
		f.setArguments(extras);
		return f;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	protected void setupViews() {
	}
	
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unsubscribe(MachineEvent.ADD_TO_RECENT_COFFEES, this);
        unsubscribe(MachineEvent.USER_STATS_RETRIEVED, this);
        // The adapter belongs to the list of this view; a new view gets a new one.
        adapter = null;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view =  inflater.inflate(R.layout.reccently_brewed_view_tablet, container, false);
		recyclerView =  (RecyclerView) view.findViewById(R.id.home_recyclerview);

		// Fixed size lets the list skip a layout pass when adapter content changes.
		recyclerView.setHasFixedSize(true);

		layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(RecyclerView.HORIZONTAL);
		recyclerView.setLayoutManager(layoutManager);
		
		loadRecipes();
		// Listeners are registered after the first load, so a later event reloads into the adapter
		// created here.
		registerListeners();
		return view;
	}

	public void loadRecipes(){
		deviceManager = BrewingSessionState.getInstance();

		if (deviceManager == null)return;

		List<Recipe> recipes = deviceManager.getRecipeContainer().getRecentRecipes();

		// A null or empty list returns early and does not clear the adapter. For example, earlier
		// items stay visible if the recent list becomes empty.
		if (recipes == null)return;
		if(recipes.size()==0) return;

		// The adapter is created once per view; later loads pass the new list to the same adapter.
		if (adapter == null) {
			adapter = new RecentCoffeeAdapter(this, recipes);
			recyclerView.setAdapter(adapter);
		} else {
			adapter.setRecipes(recipes);
		}
	}

	public void registerListeners(){
		subscribe(MachineEvent.ADD_TO_RECENT_COFFEES, this);
		subscribe(MachineEvent.USER_STATS_RETRIEVED, this);
	}

	@Override
	public void onEvent(MachineEvent key, final Object values) {
		AppLog.debug(RecentlyBrewedFragment.class.getName(), "Key " + key+ "and " + values);

		switch (key) {
		case USER_STATS_RETRIEVED:
		case ADD_TO_RECENT_COFFEES:
			Message message = new Message();
			message.what = 0;
			message.obj = values;
			handler.sendMessage(message);
			break;
		}
	}

	/**
	 * Created with the fragment, so loadRecipes runs on that thread's looper; message codes other
	 * than 0 are ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 0){
				loadRecipes();
			}
		};
	};
}
