/*
 * Wraps an XYoutubePlayer with an info panel that covers the video with either a first-step card
 * (title, name and a play or replay icon) or a second-step card offering replay and next. It is
 * also the player's PlayerCallback: initialize hands this container to the player, and each
 * callback method forwards to the listener the caller supplied, so initialize must run before any
 * player event or card click. Other public methods pass straight through to the player.
 * replayReady gates clicks on the first-step card and dims its icon until enableReplay runs.
 */
package com.philips.cl.di.saecoavanti.view.custom;

import android.content.Context;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.views.player.PlayerCallback;

public class YoutubePlayerContainer extends LinearLayout implements View.OnClickListener, PlayerCallback {

    private XYoutubePlayer player;

    /**
     * Receives every PlayerCallback event this container forwards; null until initialize.
     */
    private PlayerCallback listener;

    private FrameLayout infoPanel;
    private LinearLayout firstStepInfo;
    private LinearLayout secondStepInfo;

    private LinearLayout replayLayout;
    private LinearLayout nextLayout;
    private ImageView firstStepPlay;
    private TextView firstStepTitle;
    private TextView firstStepName;

    private TextView replayTitle;
    private TextView replayName;

    private TextView nextTitle;
    private TextView nextName;

    /**
     * Set by enableReplay and cleared by hideReplay, which initViews calls at startup.
     */
    private boolean replayReady = false;

    public YoutubePlayerContainer(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // The listener is added before inflation but only runs at the next layout, once infoPanel
        // is set.
        resizeInfoPanel();
        View view = inflate(getContext(), R.layout.saeco_youtube_view, this);

        //Info Panel
        infoPanel = (FrameLayout) view.findViewById(R.id.fl_info_panel);
        // Starts hidden; showFirstStep, showSecondStep or releasePlayer make it visible.
        infoPanel.setVisibility(View.INVISIBLE);

        //Youtube View
        player = (XYoutubePlayer) view.findViewById(R.id.youtubeview);

        //First step Info
        firstStepInfo = (LinearLayout) view.findViewById(R.id.ll_first_step_info);
        firstStepInfo.setOnClickListener(this);
        // Marked visible, but it only shows once the panel itself is made visible.
        firstStepInfo.setVisibility(View.VISIBLE);
        firstStepTitle = (TextView) view.findViewById(R.id.tv_first_step_title);
        firstStepName = (TextView) view.findViewById(R.id.tv_first_step_name);
        firstStepPlay = (ImageView) view.findViewById(R.id.iv_first_step_play);

        //Second Step
        secondStepInfo = (LinearLayout) view.findViewById(R.id.ll_second_step_info);

        replayLayout = (LinearLayout) view.findViewById(R.id.ll_replay_layout);
        replayLayout.setOnClickListener(this);
        replayTitle = (TextView) view.findViewById(R.id.tv_step_title_replay);
        replayName = (TextView) view.findViewById(R.id.tv_step_name_replay);

        nextLayout = (LinearLayout) view.findViewById(R.id.ll_next_layout);
        nextLayout.setOnClickListener(this);
        nextName = (TextView) view.findViewById(R.id.tv_step_name_next);
        nextTitle = (TextView) view.findViewById(R.id.tv_step_title_next);

        // Starts with replay not ready and the first-step icon at half alpha.
        hideReplay();
    }

    private void resizeInfoPanel() {
        ViewTreeObserver observer = getViewTreeObserver();
        if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // Removing itself makes the sizing run only on the first layout.
                    infoPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int width = infoPanel.getWidth();
                    float aspcectRatio = (float) 9 / 16;
                    // Same 16:9 ratio as the player's WebView, so the panel matches the video:
                    // width 720 gives height 405.
                    int height = (int) (width * aspcectRatio);
                    ViewGroup.LayoutParams layoutParams = infoPanel.getLayoutParams();
                    layoutParams.height = height;
                    infoPanel.setLayoutParams(layoutParams);
                }
            });
        }
    }

    /**
     * Acts only when the panel is not already visible; it then shows the panel with both cards and
     * the play icon hidden, leaving a blank cover. A card already on show is left as it is.
     */
    private void showInfoPanel() {
        if(infoPanel.getVisibility() == View.VISIBLE){
            return;
        }
        infoPanel.setVisibility(View.VISIBLE);
        secondStepInfo.setVisibility(View.GONE);
        firstStepInfo.setVisibility(View.GONE);
        firstStepPlay.setVisibility(View.GONE);
    }
    

    public void disableNextButton() {
        player.disableNextButton();
    }

    public void disablePlayButtonOnPlayer() {
        player.disablePlayButton();
    }

    public void disablePreviousButtonOnPlayer() {
        player.disablePreviousButton();
    }

    public void enableReplay() {
        replayReady = true;
        firstStepPlay.setImageAlpha(255);
    }

    public void enableNextButtonOnPlayer() {
        player.enableNextButton();
    }

    public void enablePlayButtonOnPlayer() {
        player.enablePlayButton();
    }

    public void enableControlsOnPlayer() {
        player.enableControls();
    }

    public void enablePreviousButtonOnPlayer() {
        player.enablePreviousButton();
    }

    public YoutubePlayerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public void setMaxProgress(final int max) {
        player.setMaxProgress(max);
    }

    public void setProgress(final int progress) {
        player.setProgress(progress);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_first_step_info:
                // The first-step card ignores clicks until enableReplay has set replayReady.
                if (replayReady) {
                    singleStep();
                }
                break;
            case R.id.ll_replay_layout:
                replay();
                break;
            case R.id.ll_next_layout:
                next();
                break;
            default:
                break;
        }
    }

    public void hideInfoPanel() {
        infoPanel.setVisibility(View.GONE);
    }

    public boolean isInfoPanelVisible() {
        // Returns false when infoPanel is not yet set rather than throwing.
        return infoPanel != null && infoPanel.getVisibility() == View.VISIBLE;
    }

    public boolean isSecondStepVisible() {
        return secondStepInfo.getVisibility() == View.VISIBLE;
    }

    public boolean isFirstStepVisible() {
        return firstStepInfo.getVisibility() == View.VISIBLE;
    }

    public void pauseVideoOnPlayer() {
        player.pauseVideo();
    }

    public void playVideoOnPlayer() {
        player.playVideo();
    }

    /**
     * The blank panel is shown first so the area stays covered once the player removes its
     * WebView.
     */
    public void releasePlayer() {
        showInfoPanel();
        if (player == null)
            return;
        player.release();
    }

    public void seekTo(int time) {
        player.seekTo(time);
    }

    public void setDurationText(Spanned time) {
        player.setDurationText(time);
    }

    /**
     * replay only chooses the icon; a click on the card still calls singleStep, gated by
     * replayReady.
     */
    public void showFirstStep(String name, String title, boolean replay) {
        firstStepTitle.setText(title);
        firstStepName.setText(name);
        if (replay) {
            firstStepPlay.setImageResource(R.drawable.bts_replay);
        } else {
            firstStepPlay.setImageResource(R.drawable.bts_play);
        }
        infoPanel.setVisibility(View.VISIBLE);
        secondStepInfo.setVisibility(View.GONE);
        firstStepInfo.setVisibility(View.VISIBLE);
    }

    public void showSecondStep(String replyName, String replyTitle, String nxtName, String nxtTitle) {
        this.replayName.setText(replyName);
        this.replayTitle.setText(replyTitle);

        this.nextName.setText(nxtName);
        this.nextTitle.setText(nxtTitle);

        infoPanel.setVisibility(View.VISIBLE);
        secondStepInfo.setVisibility(View.VISIBLE);
        firstStepInfo.setVisibility(View.GONE);
    }

    public void initialize(PlayerCallback callback, String videoId, int duration) {
        this.listener = callback;
        // Passes this container, not the caller's callback, so player events go through the
        // forwarding methods below.
        player.initialize(this, videoId, duration);
    }

    /**
     * Each PlayerCallback method forwards unchanged to listener; replay and next are also reached
     * from clicks on the second-step card.
     */
    @Override
    public void replay() {
        listener.replay();
    }

    @Override
    public void next() {
        listener.next();
    }

    @Override
    public void previous() {
        listener.previous();
    }

    @Override
    public void singleStep() {
        listener.singleStep();
    }

    @Override
    public void progress(int progress) {
        listener.progress(progress);
    }

    @Override
    public void error() {
            listener.error();
    }

    @Override
    public void play() {
        listener.play();
    }

    @Override
    public void stop() {
        listener.stop();
    }

    @Override
    public void start() {
        listener.start();
    }

    @Override
    public void ended() {
        listener.ended();
    }

    @Override
    public void initialized() {
        listener.initialized();
    }

    /**
     * The player's error page and time label take their text from the listener through this method
     * and getSpannedText.
     */
    @Override
    public String getLocalizedErrorMessage() {
        return listener.getLocalizedErrorMessage();
    }

    @Override
    public Spanned getSpannedText(int currentTime, int totalTime) {
        return listener.getSpannedText(currentTime,totalTime);
    }
    

    public YoutubePlayerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public void getCurrentDuration() {
        player.getCurrentDuration();
    }
    
    public void getCurrentState() {
        player.getCurrentState();
    }

    public int getCurrentProgress() {
        return player.getCurrentProgress();
    }

    /**
     * Clears the gate on the first-step card and dims its icon to alpha 128.
     */
    public void hideReplay() {
        replayReady = false;
        firstStepPlay.setImageAlpha(128);
    }
}
