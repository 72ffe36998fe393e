/*
 * Plays a help video split into steps, with a list of the steps beside the player, and shows a
 * machine's maintenance progress on that list. onCreate turns the scenes from the arguments into
 * parallel lists of titles, texts and start seconds, and initViews builds the player and the list
 * from them. showStep is where the player is seeked and the buttons, texts and list selection are
 * set to match a step index. A one-second polling runnable pauses playback where the next step
 * starts and offers replay or next through the player's info panel. Machine progress arrives by
 * local broadcast and machine events and is held until the player reports initialized; it then
 * moves the list selection, unless the user has changed step by hand.
 */
package com.philips.cl.di.saecoavanti.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.adapters.VideoGuideAdapter;
import com.philips.cl.di.saecoavanti.dispatch.EventListener;
import com.philips.cl.di.saecoavanti.dispatch.OccurrenceHandler;
import com.philips.cl.di.saecoavanti.dispatch.OccurrenceRegistry;
import com.philips.cl.di.saecoavanti.machine.progress.MachineEvent;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.appstate.HelpManualManager;
import com.philips.cl.di.saecoavanti.appstate.HelpStepCache;
import com.philips.cl.di.saecoavanti.parser.dataobjects.helpandmanual.HMStepInfo;
import com.philips.cl.di.saecoavanti.parser.dataobjects.helpandmanual.HelpAndManualType;
import com.philips.cl.di.saecoavanti.parser.dataobjects.helpandmanual.Scene;
import com.philips.cl.di.saecoavanti.parser.dataobjects.helpandmanual.Slide;
import com.philips.cl.di.saecoavanti.util.AppLog;
import com.philips.cl.di.saecoavanti.util.CoffeeUtility;
import com.philips.cl.di.saecoavanti.util.HelpManualLoader;
import com.philips.cl.di.saecoavanti.view.custom.YoutubePlayerContainer;
import com.philips.cl.di.saecoavanti.views.player.PlayerCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the player callback, click, list-item, occurrence, machine-event and touch listener at
 * once, so every kind of input ends up changing the shared currentStep and the adapter selection.
 */
public class HelpVideoGuideFragment extends CommonBaseFragment implements PlayerCallback, View.OnClickListener, AdapterView.OnItemClickListener, OccurrenceHandler, EventListener,
        View.OnTouchListener {

    /**
     * Read from the arguments in onCreate; it supplies the scenes, the video url and duration, the
     * title and the product name.
     */
    private HMStepInfo stepInfo;
    private String logTag = HelpVideoGuideFragment.class.getSimpleName();
    private ListView stepsList;
    private VideoGuideAdapter stepsAdapter;
    private Context appContext;
    private YoutubePlayerContainer youtubePlayer;
    /**
     * Start second of the shown step. progressChecker acts only once playback is past it, and
     * replayCurrentStep sets it to 0.
     */
    private int stepStartProgress;
    private TextView descriptionView;
    private TextView stepIndexView;
    /**
     * Parallel lists indexed by step. collectScenes adds one entry to each list for every non-null
     * scene, so an index means the same step here, in stepTitles, in stepTexts and in the adapter
     * rows.
     */
    private List<Integer> stepTimestamps = new ArrayList<Integer>();
    private List<String> stepTitles = new ArrayList<String>();
    private List<String> catalogStepTitles = new ArrayList<String>();
    private List<String> stepTexts = new ArrayList<String>();
    /**
     * Index of the shown step in those lists. The number shown to the user is one higher when
     * there is no preparation scene.
     */
    private int currentStep = 0;
    /**
     * Stays -1 until a machine step arrives from the arguments or the broadcast; initialized
     * applies it only when it is not -1.
     */
    private int receivedStep = -1;
    /**
     * Set by collectScenes when either scenes or catalogScenes holds a preparation scene. Index 0
     * is then handled as the preparation step, and visible numbering starts at index 1.
     */
    private boolean hasPreparationScene;
    private RelativeLayout purchaseItemLayout;
    /**
     * True after any manual step change. While it is true, machine progress only marks the
     * progress row and leaves the selection alone; queueNextStep and MAINTENANCE_TAP set it back
     * to false.
     */
    private boolean userNavigated = false;
    private List<Scene> catalogScenes;
    private List<Scene> scenes;
    private List<MachineEvent> maintenanceEvents = new ArrayList<MachineEvent>();
    /**
     * Set when the images view is opened, so that onDestroyView keeps the current step in
     * HelpManualManager.
     */
    private boolean imagesOpened = false;
    private boolean playerInitialized = false;
    private int progressPercent;
    /**
     * Registered in registerProgressReceiver for the action named helpType.name().
     */
    private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            receivedStep = bundle.getInt("HM_HELP_STEP");
            progressPercent = bundle.getInt("HM_HELP_PROGRESS_PERCENTAGE");
            AppLog.log("TaskSwitcher", "descalingStatus ## step " + receivedStep + " descalingStatus ## progressPercent " + progressPercent);
            // The values are always stored, but the list changes only after initialized has set
            // playerInitialized. Missing keys read as 0.
            if (playerInitialized)
                updateProgress(receivedStep, progressPercent, false);
        }
    };
    private int stepPosition;
    /**
     * Set by error() and never reset; with it set, a later IS_ONLINE occurrence may reload the
     * video.
     */
    private boolean hasError = false;
    /**
     * Follows the player's start, stop, ended and error callbacks; togglePlayPause and
     * progressChecker depend on it.
     */
    private boolean isPlaying = false;
    private HelpAndManualType helpType;
    /**
     * Covers the steps list until the player calls initialized.
     */
    private View listOverlay;
    // Pauses playback once the video reaches the start of the next step
    private Runnable progressChecker = new Runnable() {
        @Override
        public void run() {
            if (youtubePlayer != null) {
                if (isPlaying) {
                    int currentProgress = youtubePlayer.getCurrentProgress();
                    if (currentProgress > stepStartProgress) {
                        int currentStepTime = stepTimestamps.get(currentStep);
                        // For timestamps [0, 12, 30] and currentStep 1, a progress of 30 or 31
                        // pauses playback and offers step 2. At the last step there is no next
                        // start, so the video plays to its end and ended() takes over.
                        if ((currentStep + 1) < stepTimestamps.size()) {
                            int nextStepTime = stepTimestamps.get(currentStep + 1);
                            // Reaching or passing the next step's start pauses playback, as the
                            // polled progress may skip that whole value between one-second ticks.
                            if (currentProgress > currentStepTime && currentProgress >= nextStepTime) {
                                youtubePlayer.pauseVideoOnPlayer();
                                queueNextStep();
                            }
                        }
                    }
                }
            }
            // Removing before reposting keeps a single pending check even when onResume also posts this
            // runnable.
            handler.removeCallbacks(this);
            handler.postDelayed(this, 1000);
        }
    };
    /**
     * Created in onCreate on the main thread; it runs progressChecker.
     */
    private Handler handler;
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getActivity().getApplicationContext();
        Bundle arguments = getArguments();
        stepInfo = (HMStepInfo) arguments.getSerializable("HM_HELP_INFO");
        scenes = stepInfo.getScenes();
        stepPosition = arguments.getInt("HM_HELP_STEP_POSITION");
        helpType = (HelpAndManualType) arguments.getSerializable("HELP_AND_MANUAL");
        // showFirstStep passes the machine's progress at opening; initialized shows it.
        if (arguments.containsKey("HM_HELP_STEP")) {
            receivedStep = arguments.getInt("HM_HELP_STEP");
            progressPercent = arguments.getInt("HM_HELP_PROGRESS_PERCENTAGE");
        }
        // The catalog scenes come from the cached step at stepPosition. Collecting them fills only
        // catalogStepTitles and throwaway lists, but it can still set hasPreparationScene.
        catalogScenes = HelpStepCache.getInstance().getSteps(helpType).get(stepPosition).getScenes();
        collectScenes(scenes, stepTitles, stepTexts, stepTimestamps);
        collectScenes(catalogScenes, catalogStepTitles, new ArrayList<String>(), new ArrayList<Integer>());

        registerEventListener("IS_ONLINE", this);
        HelpManualManager.getInstance().setCurrentStep(stepInfo);
        // An observe status class of "none" registers neither the broadcast receiver nor the
        // machine events. Otherwise both are registered 600 ms later.
        if (!"none".equals(stepInfo.getObserveStatusClass())) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    registerProgressReceiver();
                }
            }, 600);
        }
        handler = new Handler();
        registerEventListener("ERROR_NOT_DISPLAYED", this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_hm_video_guide, container, false);
        initViews(rootView);
        return rootView;
    }

    /**
     * Reflects machine progress in the steps list. isReset clears the progress row and value;
     * otherwise pStep is mapped to a scene index and either moves the selection or updates only
     * the progress value.
     */
    private void updateProgress(int pStep, int pProgress, boolean isReset) {
        AppLog.log("TaskSwitcher", "pStep=" + pStep + " pProgress= " + pProgress + " isReset= " + isReset);
        if (isReset) {
            stepsAdapter.setProgressPosition(-1);
            stepsAdapter.setProgress(0);
            stepsAdapter.notifyDataSetChanged();
        } else {
            // This local shadows the currentStep field. findSceneIndex returns -1 when pStep
            // matches no scene.
            final int currentStep = HelpManualLoader.findSceneIndex(pStep, scenes);
            AppLog.log("TaskSwitcher", "currentStep= " + currentStep + "pStep=" + pStep + " pProgress= " + pProgress + " isReset= " + isReset);
            if (currentStep != -1) {
                if (currentStep != stepsAdapter.getSelectedPosition()) {
                    if (youtubePlayer != null) {
                        // After manual navigation only the progress row moves to the machine's
                        // step; the selected step and the video stay where the user put them.
                        if (userNavigated) {
                            updateStepAdapter(pProgress, currentStep);
                        } else {
                            stepsAdapter.setSelectedPosition(currentStep);
                            updateStepAdapter(pProgress, currentStep);
                            // After 280 ms the list is focused, scrolled to the machine's step and
                            // that step is shown. The stepsList check skips this if the view is
                            // gone.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    if (stepsList != null) {
                                        stepsList.requestFocusFromTouch();
                                        stepsList.setSelection(currentStep);
                                        showStep(currentStep);
                                    }
                                }
                            }, 280);
                        }
                    }
                } else {
                    // Same step as selected: only a changed percentage is pushed to the adapter.
                    if (stepsAdapter.getProgress() != pProgress) {
                        stepsAdapter.setProgress(pProgress);
                        stepsAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                // Unknown step: only the percentage is updated and the progress row is left where
                // it is.
                if (stepsAdapter.getProgress() != pProgress) {
                    stepsAdapter.setProgress(pProgress);
                    stepsAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Returns the step's start second, or 0 for a null list or a null entry. An index outside the
     * list still throws from get.
     */
    private int getStepTimestamp(final int step) {
        if (stepTimestamps == null) return 0;
        final Integer stepTimeInteger = stepTimestamps.get(step);
        if (stepTimeInteger == null) return 0;
        return stepTimeInteger.intValue();
    }

    /**
     * Makes step the current one: it seeks the player, resets the info panel, sets the purchase
     * panel, the description and the step number, sets the button ends and moves the list
     * selection.
     */
    private void showStep(final int step) {
        youtubePlayer.setProgress(getStepTimestamp(step));
        currentStep = step;
        youtubePlayer.enablePlayButtonOnPlayer();
        youtubePlayer.hideInfoPanel();
        int actualStep = step;
        // With a preparation scene, step 0 pauses on a panel that previews step 1 and shows the
        // purchase item; other steps hide the purchase item.
        if (hasPreparationScene) {
            if (step == 0) {
                youtubePlayer.showFirstStep(stepTitles.get(currentStep + 1), String.format(appContext.getString(R.string.ScreenHelpAndManualPlayStep), 1),
                        false);
                purchaseItemLayout.setVisibility(View.VISIBLE);
            } else {
                purchaseItemLayout.setVisibility(View.GONE);
            }
        } else {
            actualStep++;
        }
        if (youtubePlayer != null) {
            // Moves the player to the start of the step
            youtubePlayer.seekTo(getStepTimestamp(step));
            stepStartProgress = getStepTimestamp(step);
            if (hasPreparationScene && step == 0)
                youtubePlayer.pauseVideoOnPlayer();
        }
        // Visible numbering: with a preparation scene, step 2 shows "2. " and step 0 shows no
        // number; without one, step 2 shows "3. ".
        if (actualStep > 0) {
            stepIndexView.setText(actualStep + ". ");
            descriptionView.setText(stepTexts.get(step));
        } else {
            stepIndexView.setText("");
            descriptionView.setText(stepTexts.get(step));
        }
        // The time text shows the step's start against the whole video's duration.
        youtubePlayer.setDurationText(Html.fromHtml(HelpManualLoader.formatProgressHtml(HelpManualLoader.formatTime(getStepTimestamp(step)), HelpManualLoader.formatTime(stepInfo.getVideoDuration()))));
        youtubePlayer.enableNextButtonOnPlayer();
        youtubePlayer.enablePreviousButtonOnPlayer();
        // Previous is disabled on the first index and Next on the last; a one-step video disables
        // both.
        if (step == 0) {
            youtubePlayer.disablePreviousButtonOnPlayer();
        }
        if (step == stepTimestamps.size() - 1) {
            youtubePlayer.disableNextButton();
        }
        stepsAdapter.setSelectedPosition(step);
        stepsAdapter.notifyDataSetChanged();
    }

    /**
     * Re-shows a step the user has already moved to. Otherwise it starts at index 1 with a
     * preparation scene, which skips the preparation step, or at index 0 without one.
     */
    private void showFirstStep() {
        if (currentStep > 0) {
            showStep(currentStep);
        } else {
            if (hasPreparationScene) {
                currentStep = 1;
            } else {
                currentStep = 0;
            }
            showStep(currentStep);
        }
    }

    /**
     * Initializes the player only when there is a url and a positive duration; otherwise the
     * player stays uninitialized and initialized is never reached from here.
     */
    private void loadVideo() {
        if (youtubePlayer != null && stepInfo != null) {
            if (stepInfo.getUrl() != null && stepInfo.getVideoDuration() > 0.0f)
                youtubePlayer.initialize(this, stepInfo.getUrl(), (int) stepInfo.getVideoDuration());
        }
    }

    /**
     * Subscribes to progress broadcasts, and to maintenance events only when HelpManualManager
     * reports the same help type as this fragment.
     */
    private void registerProgressReceiver() {
        if (appContext != null && progressReceiver != null && helpType != null) {
            LocalBroadcastManager.getInstance(appContext).registerReceiver(progressReceiver, new IntentFilter(helpType.name()));
        }
        if (helpType != HelpAndManualType.NONE) {
            if (HelpManualManager.getInstance().getHelpType() == helpType) {
                // These events are kept in a list so that onDestroyView can unsubscribe the same
                // ones.
                maintenanceEvents.add(MachineEvent.MAINTENANCE_FINISHED);
                maintenanceEvents.add(MachineEvent.CONNECTION_STATUS);
                subscribeAll(maintenanceEvents, this);
                registerEventListener("MAINTENANCE_TAP", this);
            }
        }

    }

    @Override
    public void onDestroyView() {
        // Removes every receiver and listener that onCreate or registerProgressReceiver may have
        // added.
        LocalBroadcastManager.getInstance(appContext).unregisterReceiver(progressReceiver);
        OccurrenceRegistry.getInstance().unregister("IS_ONLINE", this);
        OccurrenceRegistry.getInstance().unregister("MAINTENANCE_TAP", this);
        OccurrenceRegistry.getInstance().unregister("ERROR_NOT_DISPLAYED", this);
        unsubscribeAll(maintenanceEvents, this);
        // While the images view is open, the step stays current in HelpManualManager for that
        // view.
        if (!imagesOpened) {
            HelpManualManager.getInstance().setCurrentStep(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        if (youtubePlayer != null) {
            youtubePlayer.pauseVideoOnPlayer();
        }
        // Polling stops here and starts again 100 ms after onResume runs.
        handler.removeCallbacks(progressChecker);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Refreshes the context and help type from the activity and the arguments, then sets the
        // title.
        appContext = getActivity().getApplicationContext();
        // handler is created in onCreate, so polling restarts only once onCreate has run.
        if (handler != null)
            handler.postDelayed(progressChecker, 100);
        Bundle arguments = getArguments();
        helpType = (HelpAndManualType) arguments.getSerializable("HELP_AND_MANUAL");
        setupViews();
        super.onResume();
    }

    @Override
    public String getLocalizedErrorMessage() {
        // Error text shown when the video cannot load while offline.
        return appContext.getString(R.string.ScreenHelpAndManualYouTubeOfflineError);
    }

    @Override
    public void initialized() {
        playerInitialized = true;
        if (youtubePlayer != null) {
            youtubePlayer.enableControlsOnPlayer();
            youtubePlayer.enableReplay();
        }
        listOverlay.setVisibility(View.GONE);
        if (receivedStep != -1)
            updateProgress(receivedStep, progressPercent, false);
    }

    @Override
    public void start() {
        // Player callbacks that only track play state for progressChecker and togglePlayPause.
        Log.d(logTag, "OnPlaybackStarted");
        isPlaying = true;
    }

    @Override
    public void ended() {
        AppLog.log(logTag, "YT-onVideoEnded");
        isPlaying = false;
        replayCurrentStep();
    }

    @Override
    public void play() {
        togglePlayPause();
    }

    @Override
    public void stop() {
        Log.d(logTag, "OnPlaybackStopped");
        isPlaying = false;
    }

    @Override
    public void previous() {
        Log.d(logTag, "OnPreviousPressed");
        userNavigated = true;
        if ((currentStep - 1) >= 0) {
            currentStep -= 1;
            showStep(currentStep);
        }
    }

    @Override
    public void singleStep() {
        showFirstStep();
    }

    @Override
    public void error() {
        Log.d(logTag, "OnError");
        hasError = true;
        isPlaying = false;
    }

    @Override
    public void next() {
        Log.d(logTag, "OnNextPressed");
        userNavigated = true;
        if ((currentStep + 1) < stepTimestamps.size()) {
            currentStep += 1;
            showStep(currentStep);
        }
    }

    @Override
    public void replay() {
        showStep(currentStep);
    }

    @Override
    public void progress(int progress) {
        Log.d(logTag, "OnProgressUpdated: " + progress);
    }

    @Override
    public Spanned getSpannedText(int currentProgress, int totalProgress) {
        String playedprogressString = HelpManualLoader.formatTime(currentProgress);
        String totalProgressString = HelpManualLoader.formatTime(totalProgress);
        return Html.fromHtml(HelpManualLoader.formatProgressHtml(playedprogressString, totalProgressString));
    }

    /**
     * With the info panel showing, a tap acts on the panel's offer; without it, the tap toggles
     * playback.
     */
    private void togglePlayPause() {
        if (youtubePlayer.isInfoPanelVisible()) {
            if (youtubePlayer.isFirstStepVisible()) {
                // As a tap on the panel: with a preparation scene it plays the step 1 it previews.
                if (hasPreparationScene) {
                    showFirstStep();
                } else {
                    showStep(currentStep);
                }
            } else if (youtubePlayer.isSecondStepVisible()) {
                // The panel offers the next step.
                if ((currentStep + 1) < stepTimestamps.size()) {
                    currentStep++;
                    showStep(currentStep);
                }
            }
        } else {
            if (youtubePlayer != null) {
                if (isPlaying) {
                    youtubePlayer.pauseVideoOnPlayer();
                } else {
                    // The panel is hidden before resuming so that it does not cover the playing
                    // video.
                    youtubePlayer.hideInfoPanel();
                    youtubePlayer.playVideoOnPlayer();
                }
            }
        }
    }

    @Override
    protected void setupViews() {
        if (stepInfo != null) {
            setTitle(stepInfo.getTitle());
        }
    }

    @Override
    public void onOccurrence(String occurrence) {
        if ("IS_ONLINE".equals(occurrence)) {
            if (CoffeeUtility.isNetworkAvailable(appContext)) {
                if (hasError) {
                    // Reloads only after error(), with the network back, nothing playing and no
                    // info panel showing.
                    if (youtubePlayer != null && !isPlaying && !youtubePlayer.isInfoPanelVisible()) {
                        AppLog.log(logTag, "Re initalize Youtube player");
                        loadVideo();
                    }
                }
            }
        } else if ("MAINTENANCE_TAP".equals(occurrence)) {
            userNavigated = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onClick(View view) {
        // Next and Previous follow the same bounds as next() and previous(), and both mark the
        // change as manual.
        switch (view.getId()) {
            case R.id.btn_next:
            case R.id.ll_next_layout:
                userNavigated = true;
                if ((currentStep + 1) < stepTimestamps.size()) {
                    currentStep += 1;
                    showStep(currentStep);
                }
                break;
            case R.id.btn_previous:
                userNavigated = true;
                if ((currentStep - 1) >= 0) {
                    currentStep -= 1;
                    showStep(currentStep);
                }
                break;
            case R.id.btn_play:
                play();
                break;
            case R.id.btn_images:
                // The video view is hidden rather than removed, and the images fragment gets the
                // same arguments, so it opens on the same help step.
                imagesOpened = true;
                getView().findViewById(R.id.ll_help_videos_root).setVisibility(View.INVISIBLE);
                HelpImageGuideFragment helpImageGuideFragment = new HelpImageGuideFragment();
                helpImageGuideFragment.setArguments(getArguments());
                showImagesFragment(helpImageGuideFragment);
                break;
            case R.id.ll_replay_layout:
                replay();
                break;
            case R.id.ll_first_step_info:
                singleStep();
                break;
            default:
                break;
        }
    }

    private void initViews(View rootView) {
        // The root and the overlay consume touches through onTouch.
        rootView.findViewById(R.id.ll_help_videos_root).setOnTouchListener(this);
        youtubePlayer = ((YoutubePlayerContainer) rootView.findViewById(R.id.saeco_youtubeview));
        // loadVideo runs as soon as the player view is found, before the list exists. Progress
        // that arrives before initialized is only stored.
        loadVideo();
        youtubePlayer.setMaxProgress((int) stepInfo.getVideoDuration());
        descriptionView = (TextView) rootView.findViewById(R.id.tv_discription);
        stepIndexView = (TextView) rootView.findViewById(R.id.tv_discription_index);
        stepsList = (ListView) rootView.findViewById(R.id.lv_steps_container);
        // The adapter uses the same title list that collectScenes filled.
        stepsAdapter = new VideoGuideAdapter(appContext, stepTitles, hasPreparationScene);
        stepsAdapter.setSelectedPosition(0);
        stepsList.setAdapter(stepsAdapter);
        stepsList.setOnItemClickListener(this);
        Button imagesButton = (Button) rootView.findViewById(R.id.btn_images);
        Typeface faceAv = Typeface.createFromAsset(appContext.getAssets(),
                "fonts/GillSansStdLight.otf");
        imagesButton.setTypeface(faceAv);
        imagesButton.setOnClickListener(this);
        purchaseItemLayout = (RelativeLayout) rootView.findViewById(R.id.rl_purchase_item);
        // With a preparation scene, the panel previews index 1 as step 1 while the description
        // shows the preparation text with no number. Without one, index 0 is labelled step 1 and
        // numbered "1. ".
        if (hasPreparationScene) {
            initPurchaseItem(rootView);
            youtubePlayer.showFirstStep(stepTitles.get(currentStep + 1), String.format(appContext.getString(R.string.ScreenHelpAndManualPlayStep), 1), false);
            descriptionView.setText(stepTexts.get(currentStep));
            stepIndexView.setText("");
        } else {
            purchaseItemLayout.setVisibility(View.GONE);
            youtubePlayer.showFirstStep(stepTitles.get(currentStep), String.format(appContext.getString(R.string.ScreenHelpAndManualPlayStep), 1), false);
            stepIndexView.setText((currentStep + 1) + ". ");
            descriptionView.setText(stepTexts.get(currentStep));
        }
        listOverlay = rootView.findViewById(R.id.fl_yt_list_overlay);
        listOverlay.setOnTouchListener(this);
    }

    private void replayCurrentStep() {
        // Play is disabled while the replay panel shows.
        youtubePlayer.disablePlayButtonOnPlayer();
        if (hasPreparationScene) {
            // The replay label uses the visible number: currentStep with a preparation scene,
            // currentStep + 1 without.
            youtubePlayer.showFirstStep(stepTitles.get(currentStep), String.format(appContext.getString(R.string.ScreenHelpAndManualReplayStep), (currentStep)),
                    true);
        } else {
            youtubePlayer.showFirstStep(stepTitles.get(currentStep), String.format(appContext.getString(R.string.ScreenHelpAndManualReplayStep), (currentStep + 1)),
                    true);
        }
        // Setting this to 0 lets progressChecker act again from any position after a replay.
        stepStartProgress = 0;
    }

    /**
     * Fills the purchase panel with the product name and the image of the first slide of scene 0.
     */
    private void initPurchaseItem(View rootView) {
        purchaseItemLayout.setVisibility(View.VISIBLE);
        TextView equipmentNameText = (TextView) rootView.findViewById(R.id.tv_equipment_name);
        equipmentNameText.setText(stepInfo.getProductNeeded());
        List<Slide> slides = scenes.get(0).getSlides();
        if (slides != null && slides.size() > 0) {
            if (slides.get(0) != null) {
                // The drawable is found by name, with "en_" put before the slide's file name.
                int drawableId = CoffeeUtility.getDrawableResourceId(getActivity(), "en_" + slides.get(0).getFilename());
                ImageView purchaseImage = (ImageView) rootView.findViewById(R.id.iv_purchase_item);
                purchaseImage.setImageResource(drawableId);
            }
        }
    }

    /**
     * Appends one title, text and start second per non-null scene. A preparation scene gets second
     * 0 and sets hasPreparationScene.
     */
    private void collectScenes(List<Scene> scenes, List<String> stepTitles, List<String> steTexts, List<Integer> stepTimestamps) {
        for (int index = 0; index < scenes.size(); index++) {
            Scene scene = scenes.get(index);
            if (null != scene) {
                if (scene.isIsPreparationScene()) {
                    hasPreparationScene = true;
                    stepTimestamps.add(0);
                } else {
                    // The seconds are the text before the first '.', so "42.5" gives 42; a
                    // timestamp without '.' makes substring throw.
                    stepTimestamps.add(Integer.valueOf(scene.getTimestamp().substring(0, scene.getTimestamp().indexOf("."))));
                }
                stepTitles.add(scene.getTitle());
                steTexts.add(scene.getText());
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        userNavigated = true;
        showStep(position);
    }

    public HMStepInfo getStepInfo() {
        return stepInfo;
    }

    public HelpAndManualType getHelpType() {
        return helpType;
    }

    /**
     * Frees the player; the fragment does not call this itself.
     */
    public void releaseVideo() {
        youtubePlayer.releasePlayer();
    }

    /**
     * Called by progressChecker after it pauses. It clears userNavigated and shows a panel
     * offering to replay the current step or play the next one.
     */
    public void queueNextStep() {
        userNavigated = false;
        // Returns when there is no next step, or when currentStep is -1 or lower.
        if (currentStep + 1 <= 0 || currentStep + 1 >= stepTimestamps.size())
            return;
        if (youtubePlayer != null) {
            // Labels use visible numbers. Without a preparation scene, currentStep 0 offers
            // "replay 1" and "play 2"; with one, currentStep 1 offers "replay 1" and "play 2".
            if (hasPreparationScene) {
                youtubePlayer.showSecondStep(stepTitles.get(currentStep), String.format(appContext.getString(R.string.ScreenHelpAndManualReplayStep), currentStep),
                        stepTitles.get(currentStep + 1), String.format(appContext.getString(R.string.ScreenHelpAndManualPlayStep), currentStep + 1));
            } else {
                youtubePlayer.showSecondStep(stepTitles.get(currentStep), String.format(appContext.getString(R.string.ScreenHelpAndManualReplayStep), currentStep + 1),
                        stepTitles.get(currentStep + 1), String.format(appContext.getString(R.string.ScreenHelpAndManualPlayStep), currentStep + 1 + 1));
            }
        }
    }

    @Override
    public void onEvent(MachineEvent event, Object object) {
        switch (event) {
            case MAINTENANCE_FINISHED:
                // Finished maintenance, or a lost machine connection, clears both the progress row and the
                // progress value.
                updateProgress(0, 0, true);
                break;
            case CONNECTION_STATUS:
                // Resets only when the connection status reports no device; a connected status
                // leaves the progress as it is.
                if (!BrewingSessionState.getInstance().isDeviceConnected())
                    updateProgress(0, 0, true);
                break;
            default:
                break;
        }
    }

    /**
     * Moves the progress marker to the row at currentStep with pProgress and redraws; the selected
     * row is not changed.
     */
    private void updateStepAdapter(int pProgress, final int currentStep) {
        if (stepsAdapter != null) {
            stepsAdapter.setProgress(pProgress);
            stepsAdapter.setProgressPosition(currentStep);
            stepsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the images view only when the parent is a HelpAndManualFragment, and then pauses the
     * video.
     */
    private void showImagesFragment(final HelpImageGuideFragment fragment) {
        Fragment currentFragment = getParentFragment();
        if (currentFragment != null) {
            if (currentFragment instanceof HelpAndManualFragment) {
                ((HelpAndManualFragment) currentFragment).showFragment(fragment);
                if (youtubePlayer != null) {
                    youtubePlayer.pauseVideoOnPlayer();
                }
            }
        }
    }

    /**
     * Consuming touches on the overlay and on the root keeps them from reaching views underneath.
     * The overlay blocks the steps list until initialized hides it.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (view.getId()) {
            case R.id.fl_yt_list_overlay:
                return true;
            case R.id.ll_help_videos_root:
                return true;
        }
        // Touches on other views return false, so normal handling continues.
        return false;
    }


}
