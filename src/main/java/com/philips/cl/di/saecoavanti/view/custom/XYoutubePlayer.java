/*
 * Wraps a WebView that plays one video from a bundled HTML page, with play, previous and next
 * buttons, a buffering spinner, a progress bar and a time label. Commands go to the page as
 * javascript: URLs posted to the WebView's thread, and the page answers through the
 * @JavascriptInterface methods, which forward events to a PlayerCallbackHandler and update widgets
 * via post. While playing, a Handler asks the page for its time once a second, and the answer
 * arrives in currentProgress. An error swaps in an error page and marks a seek pending, so the
 * saved position is restored at the next initialization.
 */
package com.philips.cl.di.saecoavanti.view.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.util.AppLog;
import com.philips.cl.di.saecoavanti.views.player.PlayerCallback;
import com.philips.cl.di.saecoavanti.views.player.PlayerCallbackHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Hosts a page in a WebView that calls back into this object as "Android", and drives it with
 * javascript: URLs. initialize must run before any click or page callback, because controller
 * is set only there.
 */
public class XYoutubePlayer extends LinearLayout implements View.OnClickListener {
    private ImageView playButton;
    private ImageView nextButton;
    private ImageView previousButton;
    private WebView webView;
    /**
     * Sent to the page's initializeVideo each time the page reports it is initialized.
     */
    private String videoId;
    private PlayerCallbackHandler controller;

    /**
     * Spinner shown while the page reports buffering.
     */
    private ProgressBar bufferProgress;

    private ProgressBar progressBar;
    private XTextView durationText;

    /**
     * Total length, in the same units the page reports positions in; reports above it are dropped.
     */
    private int duration;
    /**
     * Last accepted position; it is what gets restored after an error or after the page reports 0.
     */
    private int currentProgress;
    /**
     * Set by onError; the next onIntialized clears it and seeks back to currentProgress.
     */
    private boolean seekPending = false;

    public XYoutubePlayer(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // The layout listener is registered before inflation, but it only runs at the next global
        // layout, by which time webView is set.
        resizeWebView();
        View view = inflate(getContext(), R.layout.youtube_view, this);

        webView = (WebView) view.findViewById(R.id.wv_youtube);
        webView.setBackgroundColor(0x00000000);

        playButton = (ImageView) view.findViewById(R.id.btn_play);
        previousButton = (ImageView) view.findViewById(R.id.btn_previous);
        nextButton = (ImageView) view.findViewById(R.id.btn_next);

        bufferProgress = (ProgressBar) view.findViewById(R.id.pb_video_buffer);

        durationText = (XTextView) view.findViewById(R.id.tv_duration);

        progressBar = (ProgressBar) view.findViewById(R.id.pb_video_progressbar);

        playButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        webView.setClickable(false);

        // Buttons start disabled and half transparent; callers turn them on through enableControls
        // or the single enable methods.
        disableControls();
        setupTouchListener();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        // Setting a WebViewClient keeps page loads inside this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        // Exposes this object's @JavascriptInterface methods to the page as "Android"; those calls
        // arrive on a WebView background thread, which is why the callbacks hand widget changes to
        // post.
        webView.addJavascriptInterface(this, "Android");
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowContentAccess(true);
        // Lets the page start playback without a tap inside the WebView, which matters because
        // setupTouchListener consumes every touch on it.
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        final String html = readRawResource(R.raw.youtube);

        // Loading with the youtube.com base URL gives the inline HTML that origin instead of a
        // blank one.
        post(new Runnable() {

            @Override
            public void run() {
                if (webView != null)
                    webView.loadDataWithBaseURL("https://www.youtube.com", html, "text/html", "UTF-8", null);
            }
        });

    }

    private void resizeWebView() {
        ViewTreeObserver observer = getViewTreeObserver();
        if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    if (webView == null)
                        return;
                    // Removing itself makes the sizing happen only on the first layout.
                    webView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int width = webView.getWidth();
                    float aspcectRatio = (float) 9 / 16;
                    // Height is width times 9/16: a 1080-pixel wide WebView becomes 607 pixels
                    // high (607.5 truncated).
                    int height = (int) (width * aspcectRatio);
                    ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
                    layoutParams.height = height;
                    webView.setLayoutParams(layoutParams);
                    AppLog.debug("Youtube", "Updated YoutubeView size: " + width + "x" + height);
                }
            });
        }
    }

    /**
     * Handles a page that reports position 0 after a later position was reached: it seeks back to
     * currentProgress and returns true so the 0 is dropped. Any other value, or 0 with nothing
     * saved, returns false.
     */
    private boolean restoreSavedPosition(int progress) {
        if (progress == 0) {
            if (currentProgress > 0) {
                seekTo(currentProgress);
                return true;
            }
        }
        return false;
    }

    /**
     * Tied to the looper of the thread that constructs the view.
     */
    private Handler progressHandler = new Handler();

    /**
     * Removing pending copies before rescheduling means that if startProgressUpdates posts again
     * while a chain is queued, the two collapse back into a single one-second chain.
     */
    private Runnable progressTicker = new Runnable() {

        @Override
        public void run() {
            getCurrentDuration();
            progressHandler.removeCallbacks(progressTicker);
            progressHandler.postDelayed(progressTicker, 1000);
        }
    };

    private void startProgressUpdates() {
        progressHandler.post(progressTicker);
    }

    private void stopProgressUpdates() {
        progressHandler.removeCallbacks(progressTicker);
    }

    /**
     * Reached from page callbacks on the bridge thread, so the icon change is posted while the
     * Handler polling is started directly.
     */
    private synchronized void showPlayingState() {
        startProgressUpdates();
        post(new Runnable() {

            @Override
            public void run() {
                playButton.setImageResource(R.drawable.bts_pause);
            }
        });
    }

    private synchronized void showPausedState() {
        stopProgressUpdates();
        post(new Runnable() {

            @Override
            public void run() {
                playButton.setImageResource(R.drawable.bts_play);
            }
        });
    }

    /**
     * Only sends the request; the time comes back later through currentProgress.
     */
    public void getCurrentDuration(){
        loadUrlOnUiThread("javascript:getCurrentTime()");
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    @JavascriptInterface
    public void currentProgress(final int progress) {
        AppLog.debug("Youtube", " : Current Progress : " + progress);
        // Reports beyond the known duration are ignored, e.g. 125 with duration 120; a report
        // equal to it is accepted.
        if (progress > duration) return;
        // A seek may just have been issued, so this 0 is neither stored nor forwarded.
        if (restoreSavedPosition(progress)) return;
        currentProgress = progress;
        controller.progress(progress);
        post(new Runnable() {

            @Override
            public void run() {
                progressBar.setProgress(progress);
                durationText.setText(controller.getSpannedText(progress, duration));
            }
        });
    }

    @JavascriptInterface
    public void onBuffering(final boolean buffering) {
        AppLog.debug("Youtube", " : Buffering : " + buffering);
        post(new Runnable() {

            @Override
            public void run() {
                if(buffering){
                    bufferProgress.setVisibility(View.VISIBLE);
                }
                else {
                    // INVISIBLE rather than GONE keeps the spinner's space in the layout.
                    int visibility = buffering ? View.VISIBLE : View.INVISIBLE;
                    bufferProgress.setVisibility(visibility);
                }

            }
        });
    }

    @JavascriptInterface
    public void onCued() {
        AppLog.debug("Youtube", " : Cued");
    }

    @JavascriptInterface
    public void unstarted() {
        AppLog.debug("Youtube", " : unstarted");
    }

    @JavascriptInterface
    public void onEnded() {
        AppLog.debug("Youtube", " : Ended");
        controller.ended();
        post(new Runnable() {
            @Override
            public void run() {
                playButton.setImageResource(R.drawable.bts_play);
            }
        });
    }

    @JavascriptInterface
    public synchronized void onError(int error) {
        AppLog.debug("Youtube", " : On Error : " + error);
        // currentProgress is kept as it is, so the pending seek returns to the last accepted
        // position.
        showPausedState();
        seekPending = true;
        // Every "@" in the error page is replaced with the localized message from the callback.
        final String errorHtml = readRawResource(R.raw.youtube_error).
                replace("@", controller.getLocalizedErrorMessage());
        // load asset, replace error placeholder with error message and seek = true;
        if (webView == null)
            return;
        // WebView calls are posted to its own thread; webView is checked again because release may
        // null it before the runnable runs.
        webView.post(new Runnable() {

            @Override
            public void run() {
                if (webView == null)
                    return;
                webView.stopLoading();
                webView.loadDataWithBaseURL(null, errorHtml, "text/html", "utf-8", null);
            }
        });
        controller.error();
    }

    @JavascriptInterface
    public synchronized void onIntialized() {
        if (webView == null)
            return;
        AppLog.debug("Youtube", " : Initialized");
        controller.initialized();
        webView.post(new Runnable() {

            @Override
            public void run() {
                loadUrl("javascript:initializeVideo('" + videoId + "')");
                if (seekPending) {
                    seekPending = false;
                    // seekTo posts its own runnable, so the seek script is queued after
                    // initializeVideo.
                    seekTo(currentProgress);
                }
            }
        });
    }

    @JavascriptInterface
    public void onPaused() {

        AppLog.debug("Youtube", " : Paused");
        // Stops the position polling and shows the play icon before telling the callback.
        showPausedState();
        controller.stop();
    }

    @JavascriptInterface
    public void onPlaying() {

        AppLog.debug("Youtube", " : Playing");
        showPlayingState();
        controller.start();
    }


    @JavascriptInterface
    public void currentPlayerState(final int state) {
        AppLog.debug("Youtube", " : Current State : " + state);
    }

    public void setMaxProgress(final int max) {
        progressBar.setMax(max);
    }

    public void setProgress(final int progress) {
        progressBar.setProgress(progress);
    }

    public XYoutubePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupTouchListener() {
        webView.setOverScrollMode(OVER_SCROLL_NEVER);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches never reach the page; a press asks the callback to play instead.
                // controller is null until initialize, hence the check.
                if (event.getAction() == MotionEvent.ACTION_DOWN && controller != null) {
                    controller.play();
                }
                return true;
            }
        });
    }

    /**
     * currentProgress is set only when the posted runnable runs, right after the seek script is
     * sent, so it holds the target before the page reports back.
     */
    public synchronized void seekTo(final int progress) {
        AppLog.debug("Youtube", " : seek to: " + progress);
        if (webView == null)
            return;
        webView.post(new Runnable() {

            @Override
            public void run() {
                loadUrl("javascript:seekTo(" + progress + ")");
                currentProgress = progress;
            }
        });
    }

    public XYoutubePlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public void disableControls() {
        disablePlayButton();
        disableNextButton();
        disablePreviousButton();
    }

    public void disableNextButton() {
        nextButton.setEnabled(false);
        // Alpha 128 of 255 draws the icon half transparent to show it is disabled.
        nextButton.setImageAlpha(128);
    }

    public void disablePlayButton() {
        playButton.setEnabled(false);
        playButton.setImageAlpha(128);
    }

    public void disablePreviousButton() {
        previousButton.setEnabled(false);
        previousButton.setImageAlpha(128);
    }

    public void enableControls() {
        enableNextButton();
        enablePlayButton();
        enablePreviousButton();
    }

    public void enableNextButton() {
        nextButton.setEnabled(true);
        nextButton.setImageAlpha(255);
    }

    public void enablePlayButton() {
        playButton.setEnabled(true);
        playButton.setImageAlpha(255);
    }

    public void enablePreviousButton() {
        previousButton.setEnabled(true);
        previousButton.setImageAlpha(255);
    }

    /**
     * The answer arrives through currentPlayerState, which only logs it.
     */
    public void getCurrentState() {
        loadUrlOnUiThread("javascript:getPlayerState()");
    }

    @Override
    public void onClick(View view) {
        // Buttons only notify the callback; nothing here plays or seeks directly.
        switch (view.getId()) {
            case R.id.btn_next:
                controller.next();
                break;
            case R.id.btn_play:
                controller.play();
                break;
            case R.id.btn_previous:
                controller.previous();
                break;
            default:
                break;
        }
    }

    public void pauseVideo() {
        loadUrlOnUiThread("javascript:pause()");
    }

    public void playVideo() {
        loadUrlOnUiThread("javascript:play()");
    }

    public synchronized void release() {
        // After release, webView is null, so loadUrl, loadUrlOnUiThread, seekTo and the page
        // callbacks that check it do nothing. The position polling stops and the page is destroyed.
        stopProgressUpdates();
        if (controller != null)
            controller.clear();
        if (webView == null)
            return;
        webView.setLayerType(LAYER_TYPE_SOFTWARE, null);
        removeView(webView);
        webView.destroy();
        webView = null;
    }

    /**
     * Calls the WebView directly, so it is used only from runnables already posted to the WebView;
     * other callers go through loadUrlOnUiThread.
     */
    private synchronized void loadUrl(String url) {
        if (webView == null)
            return;
        webView.loadUrl(url);
    }

    private synchronized void loadUrlOnUiThread(final String url) {
        if (webView == null)
            return;
        webView.post(new Runnable() {

            @Override
            public void run() {
                loadUrl(url);
            }
        });
    }

    /**
     * Reads the resource as UTF-8 line by line and joins the lines with no separator between them.
     * Returns null if the resource is missing or reading fails.
     */
    private String readRawResource(int res) {
        try {
            long start = System.currentTimeMillis();
            InputStream inputStream = getResources().openRawResource(res);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String readerLine;
            StringBuilder stringBuilder = new StringBuilder();
            while ((readerLine = reader.readLine()) != null) {
                stringBuilder.append(readerLine);
            }
            inputStream.close();
            reader.close();
            AppLog.debug("Youtube", "Javascript loaded took [ms]: " + (System.currentTimeMillis() - start));
            return stringBuilder.toString();
        } catch (Resources.NotFoundException e) {
            AppLog.error("Youtube", "Failed to load JavaScript file - couldn't find resouce");
        } catch (IOException e) {
            AppLog.error("Youtube", "Failed to load JavaScript file");
        }
        return null;
    }

    public void initialize(PlayerCallback callback, String videoID, int duration) {
        // Each call wraps the callback in a new handler; the label shows 0 of duration before the
        // page loads.
        this.controller = new PlayerCallbackHandler(callback);
        this.videoId = videoID;
        this.duration = duration;
        durationText.setText(controller.getSpannedText(0,this.duration));
        // Loading the page last means the page's callbacks find controller, videoId and duration
        // already set.
        setupWebView();
    }

    public void setDurationText(Spanned time) {
        durationText.setText(time);
    }
}
