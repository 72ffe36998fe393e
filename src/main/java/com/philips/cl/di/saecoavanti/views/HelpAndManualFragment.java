/*
 * Hosts the help-and-manual screens as child fragments, with the help overview added first as the
 * base of the stack. Factory methods put a boolean jump flag in the arguments, and onCreateView
 * reads it to open the setup, current or Aqua filter help on top of the overview. Details screens
 * and step guides are pushed through the inherited showFragment, using a video guide when
 * CoffeeUtility reports connected and ready and an image guide otherwise. Arguments are passed
 * under "HELP_AND_MANUAL", "HM_HELP_INFO" and "HM_HELP_STEP_POSITION". While resumed, connectivity
 * broadcasts are sent on as the "IS_ONLINE" occurrence, and the query methods and onBackPressed
 * check the top child fragment.
 */
package com.philips.cl.di.saecoavanti.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.philips.cl.di.saecoavanti.appstate.HelpManualManager;
import com.philips.cl.di.saecoavanti.dispatch.OccurrenceRegistry;
import com.philips.cl.di.saecoavanti.machine.progress.ProgressStep;
import com.philips.cl.di.saecoavanti.parser.dataobjects.helpandmanual.HMStepInfo;
import com.philips.cl.di.saecoavanti.parser.dataobjects.helpandmanual.HelpAndManualType;
import com.philips.cl.di.saecoavanti.util.CoffeeUtility;

import java.util.ArrayList;

public class HelpAndManualFragment extends ParentBaseFragment {

    /**
     * Stores only the animation type's ordinal and sets no jump flag, so onCreateView shows just
     * the overview.
     */
    public static HelpAndManualFragment newWithAnimation(BaseFragment.AnimationType animationType) {
        HelpAndManualFragment helpAndManualFragment = new HelpAndManualFragment();
        Bundle args = new Bundle();
        int animType = animationType.ordinal();
        args.putInt("com.philips.cl.di.saecoavanti.extraanimationtype", animType);
        helpAndManualFragment.setArguments(args);
        return helpAndManualFragment;
    }

    /**
     * The unboxing flag makes onCreateView call showSetupHelp, which puts the setup details and
     * their first step above the overview.
     */
    public static HelpAndManualFragment newUnboxingJump() {
        HelpAndManualFragment helpAndManualFragment = new HelpAndManualFragment();
        Bundle args = new Bundle();
        int animType = BaseFragment.AnimationType.BOTTOM_TO_TOP.ordinal();
        args.putInt("com.philips.cl.di.saecoavanti.extraanimationtype", animType);
        args.putBoolean("extrajumpintounboxing", true);
        helpAndManualFragment.setArguments(args);
        return helpAndManualFragment;
    }

    public static HelpAndManualFragment newMaintenanceJump() {
        HelpAndManualFragment helpAndManualFragment = new HelpAndManualFragment();
        Bundle args = new Bundle();
        int animType = BaseFragment.AnimationType.BOTTOM_TO_TOP.ordinal();
        args.putInt("com.philips.cl.di.saecoavanti.extraanimationtype", animType);
        args.putBoolean("extrajumpintomaintenance", true);
        helpAndManualFragment.setArguments(args);
        return helpAndManualFragment;
    }

    /**
     * No animation key is stored here, only the Aqua filter jump flag.
     */
    public static HelpAndManualFragment newAquaFilterJump() {
        HelpAndManualFragment helpAndManualFragment = new HelpAndManualFragment();
        Bundle args = new Bundle();
        args.putBoolean("extrajumpintoaquafilter", true);
        helpAndManualFragment.setArguments(args);
        return helpAndManualFragment;
    }

    protected void showDetailsFragment(HelpAndManualType helpType, BaseFragment.FragmentTransitionMode tansitionMode) {
        HelpAndManualDetailsFragment helpFrag = new HelpAndManualDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("HELP_AND_MANUAL", helpType);
        helpFrag.setArguments(bundle);
        showFragment(helpFrag, true, tansitionMode);
    }

    protected void showPhoneStepDetail(int position, HelpAndManualType helpType, boolean replace) {
        HelpImageGuideFragment frag = new HelpImageGuideFragment();
        // position must be a valid index into getStepsFor(helpType). The details screen's list is
        // built from the same call, so row positions line up. A null list or an index out of range
        // throws.
        HMStepInfo stepInfo = HelpManualManager.getInstance().getStepsFor(helpType).get(position);
        Bundle args = new Bundle();
        args.putSerializable("HM_HELP_INFO", stepInfo);
        args.putSerializable("HELP_AND_MANUAL", helpType);
        args.putInt("HM_HELP_STEP_POSITION", position);

        frag.setArguments(args);
        showFragment(frag, replace, BaseFragment.FragmentTransitionMode.ENTEREXIT);
    }

    protected void showTabletStepDetail(int position, HelpAndManualType helpType, boolean replace) {
        // Receives the same three arguments as the phone variant, but opens the video guide
        // instead of the image guide.
        HelpVideoGuideFragment frag = new HelpVideoGuideFragment();
        HMStepInfo stepInfo = HelpManualManager.getInstance().getStepsFor(helpType).get(position);

        Bundle args = new Bundle();
        args.putSerializable("HM_HELP_INFO", stepInfo);
        args.putSerializable("HELP_AND_MANUAL", helpType);
        args.putInt("HM_HELP_STEP_POSITION", position);
        frag.setArguments(args);

        showFragment(frag, replace, BaseFragment.FragmentTransitionMode.ENTEREXIT);
    }

    public void showHelp(HelpAndManualType helpType) {
        // The details screen is pushed first and the first active step goes on top of it, so going
        // back from the step returns to the details.
        showDetailsFragment(helpType, BaseFragment.FragmentTransitionMode.EXIT);
        showFirstStep(helpType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The overview is added before any jump, so jump targets stack on top of it.
        showFragment(new HelpOverviewFragment(), false, BaseFragment.FragmentTransitionMode.NONE); // Add the over view fragment as a
                                                                                      // base
        if(hasUnboxingExtra()) {
            showSetupHelp();
        } else if(hasMaintenanceExtra()) {
            showCurrentHelp();
        } else if(hasAquaFilterExtra()) {
            showAquaFilterHelp();
        }
        return view;
    }

    private boolean hasAquaFilterExtra() {
        Bundle extras = getArguments();
        // Without arguments there is no jump, and each of the three checks returns false.
        if(extras == null) return false;

        return extras.containsKey("extrajumpintoaquafilter") &&
                extras.getBoolean("extrajumpintoaquafilter", false);
    }

    private boolean hasMaintenanceExtra() {
        Bundle extras = getArguments();
        if(extras == null) return false;

        return extras.containsKey("extrajumpintomaintenance") &&
               extras.getBoolean("extrajumpintomaintenance", false);
    }

    private boolean hasUnboxingExtra() {
        Bundle extras = getArguments();
        if(extras == null) return false;

        return extras.containsKey("extrajumpintounboxing") &&
               extras.getBoolean("extrajumpintounboxing", false);
    }

    /**
     * A fragment is added only when none exists under its tag from getFragmentTag. popBackStack is called
     * in both branches.
     */
    private void addFragmentIfAbsent(Fragment fragToAdd) {
        FragmentManager supportFragmentManager = getChildFragmentManager();
        if (supportFragmentManager == null)
            return;
        String fragmentTag = getFragmentTag(fragToAdd);
        Fragment fragmentByTag = supportFragmentManager.findFragmentByTag(fragmentTag);
        if (fragmentByTag == null) {
            // With nothing under the tag, the top entry is popped and the new fragment is shown in
            // its place. When the tag already exists, only the pop runs, so the call goes back one
            // screen instead of adding.
            supportFragmentManager.popBackStack();
            showFragment(fragToAdd, true, BaseFragment.FragmentTransitionMode.ENTEREXIT);
        } else {
            supportFragmentManager.popBackStack();
        }
    }

    /**
     * Unlike the inherited three-argument overload, this goes through addFragmentIfAbsent.
     */
    public void showFragment(Fragment fragmentToAdd) {
        addFragmentIfAbsent(fragmentToAdd);
    }

    /**
     * Picks the first step whose observe-status class is not "none". For classes ["none", "none",
     * "rinse"], position becomes 2. Returns without showing anything when no step qualifies or
     * when the manager's current step has the same text. Otherwise it passes the device's progress
     * step and percentage along with the step.
     */
    public void showFirstStep(HelpAndManualType helpType) {

        Bundle b = new Bundle();
        ArrayList<HMStepInfo> stepsFor = HelpManualManager.getInstance().getStepsFor(helpType);
        int position = 0;
        HMStepInfo firstActiveStepInfo = null;
        if (stepsFor != null) {
            for (HMStepInfo hmStepInfo : stepsFor) {
                if ("none".equals(hmStepInfo.getObserveStatusClass())) {
                    // Skip steps without an observed status
                } else {
                    firstActiveStepInfo = hmStepInfo;
                    position = stepsFor.indexOf(firstActiveStepInfo);
                    break;
                }
            }
        }
        if (firstActiveStepInfo != null) {
            // getDeviceStatus().getStatus() must not be null, because its step and percentage are
            // read below without a check.
            ProgressStep progressStep = HelpManualManager.getInstance().getDeviceStatus().getStatus();
            HMStepInfo currentStep = HelpManualManager.getInstance().getCurrentStep();
            // Steps are matched by their text, so a current step whose getText() is null makes
            // this throw.
            if (currentStep != null && currentStep.getText().equals(firstActiveStepInfo.getText())) {
                return;
            }
            b.putSerializable("HM_HELP_INFO", firstActiveStepInfo);
            b.putInt("HM_HELP_STEP", progressStep.getStep());
            b.putInt("HM_HELP_PROGRESS_PERCENTAGE", progressStep.getProgressPercent());
            b.putInt("HM_HELP_STEP_POSITION", position);
            b.putSerializable("HELP_AND_MANUAL", helpType);
            if (CoffeeUtility.isConnectedAndReady(getContext())) {
                Fragment hff = new HelpVideoGuideFragment();
                hff.setArguments(b);
                showFragment(hff, true, BaseFragment.FragmentTransitionMode.EXIT);
            } else {
                Fragment ivf = new HelpImageGuideFragment();
                ivf.setArguments(b);
                showFragment(ivf, true, BaseFragment.FragmentTransitionMode.EXIT);
            }

        }
    }

    /**
     * Tells the help screens registered for "IS_ONLINE" that connectivity changed.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // HelpAndManualDetailsFragment listens for this occurrence and redraws its step rows.
            OccurrenceRegistry.getInstance().dispatch("IS_ONLINE");
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and unregistered in onPause, so the receiver is active only while
        // the fragment is resumed and each unregister has a matching register.
        getActivity().registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(connectivityReceiver);
        super.onPause();
    }

    private void showAquaFilterHelp() {
        // Opens only the Aqua filter details screen with no transition, and no step guide is put
        // on top.
        showDetailsFragment(HelpAndManualType.AQUACLEAN_FILTER, BaseFragment.FragmentTransitionMode.NONE);
    }

    private void showCurrentHelp() {
        // With no current help type in the manager, nothing opens beyond the overview.
        HelpAndManualType helpType = HelpManualManager.getInstance().getHelpType();
        if (helpType == null)
            return;
        showHelp(helpType);
    }

    private void showSetupHelp() {
        HelpAndManualDetailsFragment helf = new HelpAndManualDetailsFragment();
        Bundle b = new Bundle();
        b.putSerializable("HELP_AND_MANUAL", HelpAndManualType.SETTING_UP_SEACO);
        helf.setArguments(b);
        showFragment(helf, true, BaseFragment.FragmentTransitionMode.EXIT);

        // Unlike showFirstStep, this takes index 0 whatever its observe-status class, and passes
        // no position or progress values.
        ArrayList<HMStepInfo> stepInfos = HelpManualManager.getInstance().getStepsFor(HelpAndManualType.SETTING_UP_SEACO);

        if (stepInfos != null && stepInfos.size() > 0) {
            HMStepInfo stepInfo = stepInfos.get(0);
            Fragment f = null;
            if (stepInfo != null) {
                b = new Bundle();
                b.putSerializable("HM_HELP_INFO", stepInfo);
                b.putSerializable("HELP_AND_MANUAL", HelpAndManualType.SETTING_UP_SEACO);
                if (CoffeeUtility.isConnectedAndReady(getContext())) {
                    f = new HelpVideoGuideFragment();
                    f.setArguments(b);
                    showFragment(f, true, BaseFragment.FragmentTransitionMode.EXIT);
                } else {
                    f = new HelpImageGuideFragment();
                    f.setArguments(b);
                    showFragment(f, true, BaseFragment.FragmentTransitionMode.EXIT);
                }
            }
        }
    }

    /**
     * The values 1, 2 and 3 open the Aqua filter, current and setup help. Any other value does
     * nothing.
     */
    public void showJumpTarget(int jumpTarget) {
        switch (jumpTarget) {
        case 1:
            showAquaFilterHelp();
            break;
        case 2:
            showCurrentHelp();
            break;
        case 3:
            showSetupHelp();
            break;
        }
    }

    /**
     * Compares only the top child. The guide's help type and step info must not be null, and
     * HMStepInfo equality decides a match.
     */
    public boolean isStepShowing(HelpAndManualType helpManualType, HMStepInfo stepInfo) {
        boolean showing = false;

        Fragment baseFragment = getChildFragment();
        if (baseFragment == null) {
            return showing;
        }
        if (baseFragment instanceof HelpVideoGuideFragment) {
            HelpVideoGuideFragment frag = (HelpVideoGuideFragment) baseFragment;
            HelpAndManualType helpType = frag.getHelpType();
            HMStepInfo helpInfo = frag.getStepInfo();
            showing = helpType.equals(helpManualType) && helpInfo.equals(stepInfo);
        } else if (baseFragment instanceof HelpImageGuideFragment) {
            HelpImageGuideFragment frag = (HelpImageGuideFragment) baseFragment;
            HelpAndManualType helpType = frag.getHelpType();
            HMStepInfo helpInfo = frag.getStepInfo();
            showing = helpType.equals(helpManualType) && helpInfo.equals(stepInfo);
        }
        return showing;
    }

    /**
     * Checks whether the help manual details fragment is showing
     *
     * @return true if present
     */
    public boolean isDetailsShown() {
        boolean fragPresent = false;


        Fragment baseFragment = getChildFragment();
        if (baseFragment != null) {
            if (baseFragment instanceof HelpAndManualDetailsFragment) {
                fragPresent = true;
            }
        }

        return fragPresent;
    }

    /**
     * Checks whether the details of the given help type are showing
     *
     * @param inDetailHelpType
     *            - Help type to check
     * @return true if inDetailHelpType is matched
     */
    public boolean isHelpShowing(HelpAndManualType inDetailHelpType) {
        
        boolean fragPresent = isDetailsShown();

        if (!fragPresent) {
            return fragPresent;
        }
        // The cast relies on isDetailsShown having just found a HelpAndManualDetailsFragment as
        // the top child.
        HelpAndManualDetailsFragment hmDetailsFrag = (HelpAndManualDetailsFragment) getChildFragment();
        HelpAndManualType helpType = hmDetailsFrag.getHelpType();
        fragPresent = helpType.equals(inDetailHelpType);

        return fragPresent;
    }

    /**
     * Checks whether the help overview fragment is showing
     * 
     * @return true if present
     */
    public boolean isIntroShown() {
        boolean present = false;
        Fragment frag = getChildFragment();
        if (frag != null) {
            if (frag instanceof HelpOverviewFragment) {
                present = true;
            }
        }
        return present;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public boolean onBackPressed() {
        boolean consumed = true;

        FragmentManager supportFragmentManager = getChildFragmentManager();
        if (supportFragmentManager == null) {
            return false;
        }

        // Returns true when the back stack has entries, after releasing a showing video and calling
        // popBackStack once, or twice when both step guide tags are found. Returns false with no entries or
        // no manager.
        int backStackEntryCount = supportFragmentManager.getBackStackEntryCount();

        if (backStackEntryCount > 0) {
            Fragment baseFragment = getChildFragment();

            
            if (baseFragment instanceof HelpVideoGuideFragment) {
                HelpVideoGuideFragment frag = (HelpVideoGuideFragment) baseFragment;
                // The video is released before leaving so playback does not continue behind the next
                // screen.
                frag.releaseVideo();
            }

            if (hasStepFragments()) {
                supportFragmentManager.popBackStack();
            }

            supportFragmentManager.popBackStack();
        } else {
            consumed = false;
        }

        return consumed;
    }

    private boolean hasStepFragments() {
        FragmentManager supportFragmentManager = getChildFragmentManager();
        if (supportFragmentManager == null) {
            return false;
        }

        Fragment stepVideoFrag = supportFragmentManager.findFragmentByTag(HelpVideoGuideFragment.class.getSimpleName());
        Fragment stepImageFrag = supportFragmentManager.findFragmentByTag(HelpImageGuideFragment.class.getSimpleName());

        // True only when both a video and an image guide exist under their simple class names.
        // Either one alone gives false.
        return (stepVideoFrag != null && stepImageFrag != null);
    }

    /**
     * Static, so callers can check whether HelpManualManager has loaded its data without an
     * instance of this fragment.
     */
    public static boolean hasHelpData() {
        return HelpManualManager.getInstance().isInitialized();
    }
}
