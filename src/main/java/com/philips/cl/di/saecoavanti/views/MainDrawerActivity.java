/*
 * Hosts the app's screens in a main fragment container, and slides a content panel sideways to
 * reveal either a left menu drawer or a right off-canvas fragment. Whether a drawer is open is
 * read from contentContainer's left and right margins, which the open and close animations set
 * frame by frame, so the open checks, the offset helpers and the animations must agree on those
 * margins. Screens are stacked with add transactions through showFragment, and back presses, menu
 * selections and list clicks all route through it. Closing the right drawer also finishes the
 * setup-cancel flow, which is fed by the CANCEL_SETUP occurrence registered between onResume and
 * onStop.
 */
package com.philips.cl.di.saecoavanti.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.SaecoAvantiApplication;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.appstate.SetupStepState;
import com.philips.cl.di.saecoavanti.dispatch.OccurrenceHandler;
import com.philips.cl.di.saecoavanti.dispatch.OccurrenceRegistry;
import com.philips.cl.di.saecoavanti.machine.data.MenuScreen;
import com.philips.cl.di.saecoavanti.machine.progress.MachineEvent;
import com.philips.cl.di.saecoavanti.simulator.SimulatorFragment;
import com.philips.cl.di.saecoavanti.util.AppLog;
import com.philips.cl.di.saecoavanti.view.custom.XTextView;

import lib.activity.setup.ActivityInitializer;

public class MainDrawerActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, OccurrenceHandler {

    private LinearLayout menuContainer;
    private LinearLayout contentContainer;
    /**
     * Filled lazily by initRightFragment; showFragment and the other fragment helpers call
     * getSupportFragmentManager directly instead.
     */
    private FragmentManager fragmentManager = null;

    private RightOffCanvasHostFragment rightFragment;
    /**
     * Shared session singleton; the right drawer reads and clears the wants-to-connect flag in its
     * setup state.
     */
    private BrewingSessionState session = BrewingSessionState.getInstance();

    /**
     * Set by a CANCEL_SETUP occurrence and consumed when the right drawer finishes closing, which
     * then dispatches OCC_CANCEL_SETUP.
     */
    private boolean setupCancelled = false;

    private boolean leftDrawerPending = false;
    private boolean rightDrawerPending = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.debug("ActivityLifecycle", "onCreate on " + getClass().getSimpleName());

        SaecoAvantiApplication.getInstance().applyOrientation(this);
        // A new right fragment is created on every onCreate, including after recreation, and
        // replace keeps only one in its container.
        initRightFragment();

        ActivityInitializer.attach(this);
    }

    /**
     * Places the right off-canvas fragment into its container.
     */
    private void initRightFragment() {
        rightFragment = new RightOffCanvasHostFragment();
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fl_rightofCanvasContainer, rightFragment);
        // commitAllowingStateLoss lets the commit run even after state has been saved, at the cost
        // of the change not being kept on a later restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppLog.debug("ActivityLifecycle", " onStart on " + getClass().getSimpleName());
        setAppActive(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.debug("ActivityLifecycle", "onResume on " + getClass().getSimpleName());

        // Paired with the unregister in onStop; while registered, onOccurrence handles
        // CANCEL_SETUP by closing the right drawer.
        OccurrenceRegistry.getInstance().register("CANCEL_SETUP", this);

        // Looked up here rather than in onCreate, so until the first resume every drawer method
        // sees null containers, reports the drawers closed and computes offset 0.
        menuContainer = (LinearLayout) findViewById(R.id.ll_menu_container);
        contentContainer = (LinearLayout) findViewById(R.id.ll_container);
    }

    /**
     * Home uses the 67-percent animation variant, the same one used for screens picked from the
     * drawer list.
     */
    public void showHome() {
        showFragment(HomeHostFragment.newInstance(
                BaseFragment.AnimationType.RIGHT_TO_LEFT_67PERCENT), false);
    }


    @Override
    protected void onStop() {
        super.onStop();
        AppLog.debug("ActivityLifecycle", " onStop on " + getClass().getSimpleName());
        OccurrenceRegistry.getInstance().unregister("CANCEL_SETUP", this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onDestroy() {
        AppLog.debug("ActivityLifecycle", " onDestroy on " + getClass().getSimpleName());
        super.onDestroy();
    }

    protected boolean isAnyDrawerOpen() {
        return isLeftDrawerOpened() || isRightDrawerOpened();
    }

    /**
     * Closes at most one drawer, checking the left one first, and closeLeftDrawer(0) starts with
     * no delay. Each close does nothing unless that drawer is fully open, so a drawer still
     * animating open stays as it is.
     */
    protected void closeDrawers() {
        if (isLeftDrawerOpened()) {
            closeLeftDrawer(0);
        } else if (isRightDrawerOpened()) {
            closeRightDrawer();
        }
    }

    /**
     * A drawer counts as open as soon as its margin is above zero, from the first opening frame
     * until the last closing frame. The opposite margin is negative while this drawer is out, so
     * the left and right checks never both hold while only these animations set the margins.
     */
    protected boolean isLeftDrawerOpened() {
        if (contentContainer == null) {
            return false;
        }
        boolean opened = ((FrameLayout.LayoutParams) contentContainer.getLayoutParams()).leftMargin > 0;
        AppLog.debug("MAINACTIVITY", "isLeftDrawerOpened: " + opened);
        return opened;
    }

    protected boolean isRightDrawerOpened() {
        if (contentContainer == null) {
            return false;
        }
        boolean opened = ((FrameLayout.LayoutParams) contentContainer.getLayoutParams()).rightMargin > 0;
        AppLog.debug("MAINACTIVITY", "isRightDrawerOpened: " + opened);
        return opened;
    }

    /**
     * Fully open means the margin has reached the whole offset; for example, a 1080-pixel phone
     * needs leftMargin 864. The close methods require this, so a close requested mid-open is
     * ignored.
     */
    private boolean isLeftDrawerFullyOpened() {
        if (contentContainer == null) {
            return false;
        }
        boolean opened = ((FrameLayout.LayoutParams) contentContainer.getLayoutParams()).leftMargin >= getLeftDrawerOffset();
        AppLog.debug("MAINACTIVITY", "isLeftDrawerFullyOpened: " + opened);
        return opened;
    }

    private boolean isRightDrawerFullyOpened() {
        if (contentContainer == null) {
            return false;
        }
        boolean opened = ((FrameLayout.LayoutParams) contentContainer.getLayoutParams()).rightMargin >= getRightDrawerOffset();
        AppLog.debug("MAINACTIVITY", "isRightDrawerFullyOpened: " + opened);
        return opened;
    }

    protected boolean isTermsShown() {
        FrameLayout container = (FrameLayout) findViewById(R.id.fl_term_condition_container);
        return container.getChildCount() > 0;
    }

    public void openLeftDrawer() {
        leftDrawerPending = false;

        if (isLeftDrawerOpened()) {
            return;
        }

        // The offset is computed once when the open starts, and the animation reapplies it on each
        // frame.
        int offset = getLeftDrawerOffset();

        // Each frame moves the content right by interpolatedTime × offset and pulls the right
        // margin negative by the same amount, so the content keeps its width; halfway through an
        // 864 offset, the margins are 432 and -432.
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentContainer.getLayoutParams();
                params.leftMargin = (int) (interpolatedTime * offset);
                params.rightMargin = -(int) (interpolatedTime * offset);
                contentContainer.setLayoutParams(params);
            }
        };

        animation.setDuration(700);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());

        // The menu is shown and the slide started only once onResume has found the menu container;
        // before that, the call has no effect.
        if (menuContainer != null) {
            menuContainer.setVisibility(View.VISIBLE);
            contentContainer.startAnimation(animation);
        }
    }

    /**
     * Tablets reveal a third of the content width and phones eight tenths. The width is divided by
     * 10 first, so a 1085-pixel phone gives 108 × 8 = 864, and a width of 0 before layout gives 0.
     */
    private int getLeftDrawerOffset() {
        if (contentContainer == null) {
            return 0;
        }
        int offset;
        if (SaecoAvantiApplication.getInstance().isTablet()) {
            offset = contentContainer.getWidth() / 3;
        } else {
            offset = (contentContainer.getWidth() / 10) * 8;
        }
        return offset;
    }

    /**
     * Tablets reveal a third, as on the left, while phones slide the content out by all but one
     * pixel, for example 1079 for a width of 1080.
     */
    private int getRightDrawerOffset() {
        if (contentContainer == null) {
            return 0;
        }
        int offset;
        if (SaecoAvantiApplication.getInstance().isTablet()) {
            offset = contentContainer.getWidth() / 3;
        } else {
            offset = contentContainer.getWidth() - 1;
        }
        return offset;
    }

    public void openRightDrawer() {
        rightDrawerPending = false;

        // Cleared on every call, even when the drawer is already open and the method returns just
        // below.
        if (session.getSetupState().isFromWantsToConnect()) {
            session.getSetupState().setFromWantsToConnect(false);
            AppLog.warn("RightOffCanvas", "openRightOffDrawer setFromWantsToConnect(false)");
        }
        if (isRightDrawerOpened()) {
            return;
        }

        int offset = getRightDrawerOffset();

        // Mirrors the left animation: the content moves left, with leftMargin going negative and
        // rightMargin positive by interpolatedTime × offset.
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentContainer.getLayoutParams();
                params.leftMargin = -(int) (interpolatedTime * offset);
                params.rightMargin = (int) (interpolatedTime * offset);
                contentContainer.setLayoutParams(params);
            }
        };
        animation.setDuration(700);
        animation.setInterpolator(new DecelerateInterpolator());

        if (menuContainer != null) {
            menuContainer.setVisibility(View.VISIBLE);
            // RIGHTOFFCANVAS_WILLOPEN is sent just before the slide starts, and only when the
            // animation actually runs.
            OccurrenceRegistry.getInstance().dispatch("RIGHTOFFCANVAS_WILLOPEN");
            contentContainer.startAnimation(animation);
        }

        // On phones the content, once slid out, is made invisible at the end of the animation;
        // closeRightDrawer sets it visible again on every frame.
        if (SaecoAvantiApplication.getInstance().isTablet()) {
            // do nothing - it's not hidden
        } else {
            hideAfterAnimation(animation);
        }
    }

    /**
     * Adds the panel only when asked to open and the container is empty. Any other call while
     * children are present removes them, so toggleTermsPanel(true) on a shown panel closes it. The
     * touch listener is this activity cast to CoffeeMainActivity, so the panel can only be opened
     * from that subclass.
     */
    protected void toggleTermsPanel(boolean open) {
        FrameLayout container = (FrameLayout) findViewById(R.id.fl_term_condition_container);
        int childCount = container.getChildCount();
        if (open && childCount == 0) {
            View termsView = LayoutInflater.from(this).inflate(R.layout.setup_terms_and_conditions, null);
            LinearLayout termsInnerContainer = (LinearLayout) termsView.findViewById(R.id.ll_term_condition);
            termsInnerContainer.setOnTouchListener((CoffeeMainActivity) this);

            WebView descriptionView = (WebView) termsView.findViewById(R.id.wv_terms_description);
            // The asset file name comes from a string resource, so a localized resource can select
            // a different file.
            descriptionView.loadUrl("file:///android_asset/" + getString(R.string.tv_terms_and_conditions));
            // Color 0 is fully transparent, so whatever lies behind the WebView shows through.
            descriptionView.setBackgroundColor(0);
            descriptionView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            container.addView(termsView);
        } else if (childCount > 0) {
            container.removeAllViews();
        }
    }

    /**
     * If the requested screen's class is already on top, the drawers are closed and nothing is
     * added unless force is true, in which case a second instance goes on top. Otherwise the
     * screen is added over the current one rather than replacing it. It receives the previous
     * top's tag through setPendingTag, which is null when the container is empty.
     */
    public void showFragment(BaseFragment screen, boolean force) {
        String lastTag = getMainFragmentTag();

        if (isSameScreen(screen, getMainFragment())) {
            AppLog.debug("MAINACTIVITY", "Closing drawer - fragment already on top (" + lastTag + ")");
            closeDrawers();
            if (!force) {
                return;
            }
            AppLog.debug("MAINACTIVITY", "Adding same fragment on top of existing one (" + lastTag + ")");
        }

        screen.setPendingTag(lastTag);

        String tag = getScreenTag(screen);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fl_mainFragmentContainer, screen, tag);
        transaction.commitAllowingStateLoss();

        AppLog.debug("MAINACTIVITY", "Add fragment " + screen.getClass().getSimpleName() + "   (" + tag + ")");
    }

    private String getMainFragmentTag() {
        Fragment fragment = getMainFragment();
        return fragment == null ? null : fragment.getTag();
    }

    /**
     * The fragment the manager reports for the main container is treated as the top screen by
     * showFragment, onBackPressed and the aqua-filter menu entry.
     */
    protected Fragment getMainFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fl_mainFragmentContainer);
    }

    /**
     * Tags come from getScreenTag; an unknown tag is logged and ignored.
     */
    public void removeFragmentByTag(String tag) {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);

        if (fragment == null) {
            AppLog.warn("MAINACTIVITY", "No fragment found to remove (" + tag + ")");
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(fragment);
        transaction.commitAllowingStateLoss();
        AppLog.debug("MAINACTIVITY", "Fragment removed (" + tag + ")");
    }

    protected void setAppActive(boolean active) {
        ((SaecoAvantiApplication) getApplication()).getStatusFlags().setActive(active);
    }

    /**
     * Back first closes an open drawer. Otherwise a ParentBaseFragment on top gets the first
     * chance to handle it. If it does not, any top screen other than home, including an empty
     * container, leads to a new home screen being shown, and the default back behavior runs only
     * on home.
     */
    @Override
    public void onBackPressed() {
        AppLog.debug("ActivityLifecycle", "onBackPressed");

        if (isAnyDrawerOpen()) {
            closeDrawers();

        } else {
            Fragment fragment = getMainFragment();
            boolean consumed = false;

            if (fragment instanceof ParentBaseFragment) {
                consumed = ((ParentBaseFragment) fragment).onBackPressed();
                // Posted for every ParentBaseFragment, whether or not the fragment handled back.
                session.postValue(MachineEvent.BROWSE_COFFEE_OPENED, false);
            }
            if (consumed) {
                // don't do anything - the fragment handled back
            } else if (!(fragment instanceof HomeHostFragment)) {
                showFragment(HomeHostFragment.newInstance(
                        BaseFragment.AnimationType.RIGHT_TO_LEFT), false);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Joins the class's package, its simple name and the instance's hash code, so two instances of
     * one class normally get different tags; a null fragment gives null.
     */
    public String getScreenTag(BaseFragment fragment) {
        return fragment == null ? null :
                fragment.getClass().getPackage() + "." + fragment.getClass().getSimpleName() + fragment.hashCode();
    }

    /**
     * Matches on exact runtime class only, so a subclass of the top screen's class counts as a
     * different screen; returns false if either argument is null.
     */
    public boolean isSameScreen(BaseFragment fragment, Fragment topFragment) {
        return topFragment != null && fragment != null && fragment.getClass().equals(topFragment.getClass());
    }

    /**
     * Drawers are closed first for every selection, including unknown strings, which then do
     * nothing. The help entries do nothing when there is no help data. HELP_AND_MAINTANANCE forces
     * a new instance even with help already on top, while HELP_AQUA_FILTER reuses a help screen on
     * top by jumping it to target 1.
     */
    protected void handleMenuSelection(Object selection) {
        closeDrawers();

        if (selection.equals("support")) {
            showFragment(SupportFragment.newInstance(BaseFragment.AnimationType.RIGHT_TO_LEFT), false);

        } else if (selection.equals("term")) {
            if (isTermsShown()) {
                toggleTermsPanel(false);
            } else {
                toggleTermsPanel(true);
            }
        } else if (selection.equals("mycoffee")) {
            showFragment(CoffeeBrowserFragment.newInstance(BaseFragment.AnimationType.RIGHT_TO_LEFT), false);

        } else if (selection.equals("HELP_AND_MAINTANANCE")) {
            if (HelpAndManualFragment.hasHelpData()) {
                showFragment(HelpAndManualFragment.newWithAnimation(BaseFragment.AnimationType.RIGHT_TO_LEFT), true);
            }
        } else if (selection.equals("HELP_AQUA_FILTER")) {
            if (HelpAndManualFragment.hasHelpData()) {
                Fragment mainFragment = getMainFragment();
                if (mainFragment instanceof HelpAndManualFragment) {
                    ((HelpAndManualFragment) mainFragment).showJumpTarget(1);
                } else {
                    showFragment(HelpAndManualFragment.newAquaFilterJump(), false);
                }
            }
        }
    }

    /**
     * The clicked row must be an XTextView, and its visible text is mapped back to a MenuScreen,
     * so labels that don't match are ignored. No entry forces a duplicate, so picking the current
     * screen only closes the drawers.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        String label = ((XTextView) view).getText().toString();

        MenuScreen selectedScreen = MenuScreen.fromLabel(getApplicationContext(), label);

        if (selectedScreen == null) {
            return;
        }

        switch (selectedScreen) {
            case HOME:
                showHome();
                break;

            case BROWSE:
                showFragment(CoffeeBrowserFragment.newInstance(BaseFragment.AnimationType.RIGHT_TO_LEFT_67PERCENT), false);
                break;

            case STATISTICS:
                showFragment(new CoffeeStatisticsFragment(), false);
                break;

            case SUPPORT:
                showFragment(SupportFragment.newInstance(BaseFragment.AnimationType.RIGHT_TO_LEFT_67PERCENT), false);
                break;

            case HELPNMANUAL:
                if (HelpAndManualFragment.hasHelpData()) {
                    showFragment(HelpAndManualFragment.newWithAnimation(BaseFragment.AnimationType.RIGHT_TO_LEFT_67PERCENT), false);
                }
                break;

            case LOCATION:
                showFragment(new CountrySelectionFragment(), false);
                break;

            case ABOUT:
                showFragment(new AboutAppFragment(), false);
                break;
            case SIMULATOR:
                showFragment(new SimulatorFragment(), false);
                break;

            default:
                break;
        }

    }

    /**
     * Runs only from the fully open state, so a drawer still opening ignores the call. delay is a
     * start offset in milliseconds before the 700 ms slide back.
     */
    public void closeLeftDrawer(int delay) {
        if (!isLeftDrawerFullyOpened()) {
            return;
        }
        if (!leftDrawerPending) {
            leftDrawerPending = true;
        }

        int offset = getLeftDrawerOffset();

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentContainer.getLayoutParams();
                // Margins shrink from offset to 0 as interpolatedTime goes from 0 to 1; at 0.25
                // with an offset of 864, leftMargin is 648 and rightMargin is -648.
                params.leftMargin = (int) ((1 - interpolatedTime) * offset);
                params.rightMargin = -(int) ((1 - interpolatedTime) * offset);
                contentContainer.setLayoutParams(params);

                // On the final frame the margin is 0, so isLeftDrawerOpened reports false from
                // then on, and the menu is hidden.
                if (interpolatedTime >= 1.0f) {
                    menuContainer.setVisibility(View.GONE);
                }
            }

        };


        animation.setDuration(700);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setStartOffset(delay);
        contentContainer.startAnimation(animation);
    }

    /**
     * Only the end callback acts: it makes the content INVISIBLE, which keeps its layout space,
     * once the right drawer has finished sliding it out.
     */
    private void hideAfterAnimation(Animation anim) {
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                contentContainer.setVisibility(View.INVISIBLE);
            }
        });
    }

    public void closeRightDrawer() {
        // As with the left close, the call is ignored unless the drawer is fully open, so a
        // CANCEL_SETUP received while the drawer is closed or still opening leaves setupCancelled
        // set until a later close completes.
        if (!isRightDrawerFullyOpened()) {
            return;
        }
        if (!rightDrawerPending) {
            rightDrawerPending = true;
        }
        int offset = getRightDrawerOffset();

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation transformation) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentContainer.getLayoutParams();
                params.leftMargin = -(int) ((1 - interpolatedTime) * offset);
                params.rightMargin = (int) ((1 - interpolatedTime) * offset);
                contentContainer.setLayoutParams(params);
                // Restores visibility on every frame, because the phone open path left the content
                // INVISIBLE.
                contentContainer.setVisibility(View.VISIBLE);
                // On the final frame: announce the close, hide the menu, then run the setup-cancel
                // checks.
                if (interpolatedTime >= 1.0f) {
                    OccurrenceRegistry.getInstance().dispatch("RIGHTOFFCANVAS_HASCLOSED");
                    menuContainer.setVisibility(View.GONE);
                    handleRightDrawerClosed();
                }
            }
        };

        animation.setDuration(700);
        animation.setInterpolator(new DecelerateInterpolator());
        contentContainer.startAnimation(animation);
    }

    /**
     * The pending cancel from onOccurrence is sent once and the flag is cleared, so the next close
     * does not send it again.
     */
    private void handleRightDrawerClosed() {
        if (setupCancelled) {
            AppLog.info("Bluetooth", "Occurrance OCC_CANCEL_SETUP");
            raiseCancelSetupEvent("OCC_CANCEL_SETUP");
            setupCancelled = false;
        }

        // Cancels only when the wants-to-connect flag was set while the drawer was open, PIN setup is done and
        // the step is not SetupCompleted. This can dispatch a second cancel after the one above.
        if (session.getSetupState().isFromWantsToConnect()) {
            session.getSetupState().setFromWantsToConnect(false);
            if (session.getSetupState().isPinSetupDone()) {
                boolean completed = SetupStepState.SetupStep.SetupCompleted.equals(session.getSetupState().getSetupStep());
                if (!completed) {
                    raiseCancelSetupEvent("OCC_CANCEL_SETUP");
                    AppLog.warn("RightOffCanvas", "onAnimationEnd isSetup" + session.getSetupState().isPinSetupDone() + "isFromWantsToConnect" + session.getSetupState().isFromWantsToConnect());
                }
            }
        }
    }

    /**
     * Only CANCEL_SETUP is acted on. The cancel is deferred by setting setupCancelled and closing
     * the right drawer, whose final frame dispatches OCC_CANCEL_SETUP.
     */
    @Override
    public void onOccurrence(String occurrenceID) {
        AppLog.info("BluetoothSetup", "onEventReceived= " + occurrenceID);
        if ("CANCEL_SETUP".equals(occurrenceID)) {
            setupCancelled = true;
            closeRightDrawer();
        }
    }

    /**
     * Always dispatches OCC_CANCEL_SETUP; both callers in this class pass that same id as eventId.
     */
    public void raiseCancelSetupEvent(String eventId) {
        OccurrenceRegistry.getInstance().dispatch("OCC_CANCEL_SETUP");
    }

}
