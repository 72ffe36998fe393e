/*
 * Home screen for phones: three rows lead to the coffee browser, the right drawer and the help
 * manual, and a child container shows WelcomeFragment until setup is done and
 * RecentRecipesFragment after. The child is chosen in refreshChildFragment, called once while the
 * view is built and again whenever PIN_SETUP_DONE arrives, which onEvent turns into a handler
 * message. The listener is added in onStart and onResume and removed in onPause, where any queued
 * refresh is dropped too. onEvent also saves the event's value through CoffeeUtility.
 */
package com.philips.cl.di.saecoavanti.views;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.machine.progress.MachineEvent;
import com.philips.cl.di.saecoavanti.listener.MachineEventListener;
import com.philips.cl.di.saecoavanti.util.AppLog;
import com.philips.cl.di.saecoavanti.util.CoffeeUtility;

public class HomePhoneFragment extends BaseFragment implements View.OnClickListener, MachineEventListener {

    private FrameLayout welcomeContainer;
    
    private LinearLayout helpManualLayout;
    
    /**
     * Kept as a field because refreshChildFragment shows or hides it and attaches its listener.
     */
    private LinearLayout getConnectedLayout;
    
    /**
     * With no Looper argument the handler binds to the thread that constructs the fragment, so
     * events from other threads run refreshChildFragment there.
     */
    private Handler handler = new Handler() {
        // Only the what code is read; the obj set in onEvent is not used here.
        public void handleMessage(Message msg) {
            // Only what == 0 triggers a refresh; onEvent posts that code for PIN_SETUP_DONE.
            if (msg.what == 0) {
                refreshChildFragment();
            }
        };
    };

    private void initViews(View view) {
        // This container is the target that refreshChildFragment passes to addFragment.
        welcomeContainer = (FrameLayout) view.findViewById(R.id.welcome_home_fragment);
        
        // The only row held locally, since nothing after creation changes it.
        LinearLayout discoverPerfectCoffeeLayout = (LinearLayout) view.findViewById(R.id.ll_discover_perfect_coffee);
        getConnectedLayout = (LinearLayout) view.findViewById(R.id.ll_get_connected);
        helpManualLayout = (LinearLayout) view.findViewById(R.id.ll_help_manual);

        TextView discoverCoffees = (TextView) view.findViewById(R.id.tv_discover_coffees);
        TextView getConnected = (TextView) view.findViewById(R.id.tv_getconnected);
        TextView helpManual = (TextView) view.findViewById(R.id.tv_help_manual);
        
        discoverCoffees.setText(getTextForResource(R.string.Homescreen_classic_title));
        getConnected.setText(getTextForResource(R.string.Homescreen_bluetooth));
        helpManual.setText(getTextForResource(R.string.Homescreen_help_manual));
        // All three rows share this fragment as listener; onClick tells them apart by view id.
        discoverPerfectCoffeeLayout.setOnClickListener(this);
        // getConnectedLayout gets its click listener in refreshChildFragment, and only while
        // setup is not done.
        helpManualLayout.setOnClickListener(this);

        // Runs before onCreateView returns, so welcomeContainer and getConnectedLayout must
        // already be assigned above.
        refreshChildFragment();
    }
    
    private String getTextForResource(int fromResID){
        // Line breaks become spaces, so "Help\nManual" shows as "Help Manual" on one line.
        return getString(fromResID).replace("\n", " ");
    }

    /**
     * Drops a queued refresh so refreshChildFragment does not run once the fragment is paused.
     */
    private void cancelPendingRefresh() {
        // Only code 0 is purged, the only code this fragment sends.
        if (handler.hasMessages(0)){
            handler.removeMessages(0);
        }
    }

    /**
     * The setup flag picks the child: the welcome screen before setup, recent recipes after. The
     * get-connected row is shown and clickable only before setup.
     */
    private void refreshChildFragment() {
        // Every call replaces the child through addFragment, so a refresh after setup swaps in a
        // fresh RecentRecipesFragment instead of keeping the old one.
        if (!CoffeeUtility.isSetupDone(getCoffeeActivity())) {
            addFragment(new WelcomeFragment(), welcomeContainer.getId());
            // The listener stays attached after setup completes; hiding the row with GONE is what
            // stops it from being clicked.
            getConnectedLayout.setOnClickListener(this);
            getConnectedLayout.setVisibility(View.VISIBLE);
        } else {
            addFragment(new RecentRecipesFragment(), welcomeContainer.getId());
            getConnectedLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        // Unsubscribing first means no new message can be queued after the purge below.
        BrewingSessionState.getInstance().getEventDispatcher().removeListener(MachineEvent.PIN_SETUP_DONE,this);
        cancelPendingRefresh();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The subtitle is rebuilt on every resume because the setup flag can change while the
        // fragment is away.
        setupViews();
        // Subscribes again after a pause that did not stop the fragment.
        BrewingSessionState.getInstance().getEventDispatcher().addListener(MachineEvent.PIN_SETUP_DONE,this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unsubscribe in onPause, which onResume undoes, so events are received
        // from onStart or onResume until onPause.
        BrewingSessionState.getInstance().getEventDispatcher().addListener(MachineEvent.PIN_SETUP_DONE,this);
    }

     @Override
    public void onClick(View v) {
         // Ids not listed here fall through without any action.
         switch (v.getId()) {
            case R.id.ll_discover_perfect_coffee:
            	getCoffeeActivity().showFragment(CoffeeBrowserFragment.newInstance(AnimationType.RIGHT_TO_LEFT), false);                
                break;
            case R.id.ll_get_connected:
                getCoffeeActivity().toggleRightDrawer();
                break;
            case R.id.ll_help_manual:
            	getCoffeeActivity().showFragment(HelpAndManualFragment.newWithAnimation(AnimationType.RIGHT_TO_LEFT), false);
                break;
        }
    }

    @Override
    protected AnimationType getDefaultAnimationType() {
        // The home screen enters with no animation.
        return AnimationType.NONE;
    }
    
    @Override
    protected void setupViews() {
    	setScreenTitle(R.string.ScreenMenuHome);
    	// Before setup the subtitle is the welcome title; after it, the home title, the same as
    	// the screen title.
    	if(CoffeeUtility.isSetupDone(getActivity())){
    		setSubtitle(R.string.ScreenMenuHome);
    	}else{
    		setSubtitle(R.string.Homescreen_welcome_title);
    	}
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // initViews runs before this returns, so the first child fragment is requested before the
        // view is attached to its container.
        View view = inflater.inflate(R.layout.fragment_welcome, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onEvent(final MachineEvent key, final Object values) {
        AppLog.debug("DashBoard", "Key" + key + "and " + values);
        switch (key) {
            case PIN_SETUP_DONE:
                // A fresh Message with what 0 is built each time, the code both the handler and
                // cancelPendingRefresh look for.
                Message message = new Message();
                message.what = 0;
                message.obj = values;
                // Posted to the handler so the view update runs on the handler's thread and not
                // the dispatcher's.
                handler.sendMessage(message);
                // The value is stored under the event name. values must be non-null here because
                // toString is called on it.
                CoffeeUtility.saveString(getCoffeeActivity(), key.toString(), values.toString());
                break;
            // Other events are ignored, though only PIN_SETUP_DONE is registered by this fragment.
            default:
                break;
        }
    }
}
