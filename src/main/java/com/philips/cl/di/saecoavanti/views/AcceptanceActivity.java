/*
 * Consent screen that shows terms, privacy, membership and overseas-transfer documents from HTML
 * assets and stores the user's choices through AcceptanceDataHandler. onCreate builds every view
 * in initViews, which sets isKorea and compactMode from the country code. Outside KR, the
 * membership and overseas sections and the two extra check boxes are hidden. Tapping a section
 * title swaps the main view for one of four full containers, or returns to the main view if that
 * container is already showing. Only the terms box enables OK, which saves all four flags, opens
 * CoffeeMainActivity and finishes; onResume loads the stored choices back into the boxes.
 */
package com.philips.cl.di.saecoavanti.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.SaecoAvantiApplication;
import com.philips.cl.di.saecoavanti.parser.dataobjects.AcceptanceDataHandler;
import com.philips.cl.di.saecoavanti.util.AppLog;
import com.philips.cl.di.saecoavanti.util.LocaleUtil;
import com.philips.cl.di.saecoavanti.util.TagJsBridge;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

public class AcceptanceActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private Context context;
    /**
     * Reads and writes the stored consent flags; it is created in onCreate before initViews, and
     * onResume and onClick depend on it.
     */
    private AcceptanceDataHandler dataHandler;
    private WebView termsWebView;
    private WebView privacyWebView;
    private WebView membershipWebView;
    private WebView overseasWebView;
    private CheckBox termsCheckBox;
    private CheckBox dataCollectionCheckBox;
    private CheckBox overseasCheckBox;
    /**
     * True only when the country code is KR; it decides whether the data-collection and overseas
     * boxes are visible.
     */
    private boolean isKorea;
    /**
     * The four full-screen document containers; each show method leaves at most one of them
     * visible.
     */
    private RelativeLayout containerOne;
    private RelativeLayout containerTwo;
    private RelativeLayout containerThree;
    private RelativeLayout containerFour;
    private ViewGroup privacyUpdateContainer;
    private RelativeLayout rootLayout;
    private Button okButton;
    /**
     * Always the inverse of isKorea, as set in initViews.
     */
    boolean compactMode; // when set, the membership and overseas transfer sections are hidden

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SaecoAvantiApplication.getInstance().isTablet()) {
            setContentView(R.layout.activity_acceptance);
        } else {
            setContentView(R.layout.activity_acceptance);
        }
        // readAssetText and configureWebView use this context, so it must be set before initViews
        // runs.
        context = getApplicationContext();
        dataHandler = new AcceptanceDataHandler(getApplicationContext());
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All four WebViews are assigned in setupWebViews, including the overseas one that compact
        // mode leaves unloaded, and each is released here.
        termsWebView.destroy();
        privacyWebView.destroy();
        membershipWebView.destroy();
        overseasWebView.destroy();
    }

    /**
     * content is an asset path taken from a string resource, not the HTML itself; a null view or a
     * null path leaves the view empty.
     */
    private void loadContent(WebView webView, String content) {

        if (webView == null) {
            return;
        }

        if (content == null) {
            return;
        }

        String currentLang = Locale.getDefault().getLanguage();

        String html = readAssetText(content);
        if ("ru".equalsIgnoreCase(currentLang)) {
            webView.loadData(html, "text/html;charset=UTF-8", null);
        } else {
            webView.loadDataWithBaseURL("file:///android_asset/html", html, "text/html", "charset=UTF-8", "");
        }
    }

    /**
     * Reads a UTF-8 asset line by line and joins the lines with no separator, so line breaks are
     * lost. On IOException it logs and returns whatever was read so far, which may be empty,
     * instead of throwing.
     */
    private String readAssetText(final String asset) {
        BufferedReader br = null;
        StringBuilder out = new StringBuilder();
        try {
            AssetManager assets = this.context.getAssets();
            br = new BufferedReader(new InputStreamReader(assets.open(asset), "UTF-8"));
            String str;
            while ((str = br.readLine()) != null) {
                out.append(str);
            }
        } catch (IOException e) {
            AppLog.log("AppInfoMessage", "IOException " + e.getMessage());
        } finally {
            // br stays null when assets.open fails, and then there is nothing to close.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    AppLog.log("AppInfoMessage", "IOException " + e.getMessage());
                }
            }
        }
        return out.toString();
    }

    /**
     * Toggle: if container one is not visible, hide the main view, the privacy-update area and the
     * other containers and show it; if it is already visible, or was never found, return to the
     * main view.
     */
    public void showContainerOne() {
        if (containerOne != null && containerOne.getVisibility() != View.VISIBLE) {
            rootLayout.setVisibility(View.INVISIBLE);
            privacyUpdateContainer.setVisibility(View.INVISIBLE);
            containerOne.setVisibility(View.VISIBLE);
            containerTwo.setVisibility(View.INVISIBLE);
            containerThree.setVisibility(View.INVISIBLE);
            containerFour.setVisibility(View.INVISIBLE);
        } else {
            showMainContainer();
        }
    }

    /**
     * Same toggle, for container two.
     */
    public void showContainerTwo() {
        if (containerTwo != null && containerTwo.getVisibility() != View.VISIBLE) {
            rootLayout.setVisibility(View.INVISIBLE);
            privacyUpdateContainer.setVisibility(View.INVISIBLE);
            containerOne.setVisibility(View.INVISIBLE);
            containerTwo.setVisibility(View.VISIBLE);
            containerThree.setVisibility(View.INVISIBLE);
            containerFour.setVisibility(View.INVISIBLE);
        } else {
            showMainContainer();
        }
    }

    /**
     * Same toggle, for container three.
     */
    public void showContainerThree() {
        if (containerThree != null && containerThree.getVisibility() != View.VISIBLE) {
            rootLayout.setVisibility(View.INVISIBLE);
            privacyUpdateContainer.setVisibility(View.INVISIBLE);
            containerOne.setVisibility(View.INVISIBLE);
            containerTwo.setVisibility(View.INVISIBLE);
            containerThree.setVisibility(View.VISIBLE);
            containerFour.setVisibility(View.INVISIBLE);
        } else {
            showMainContainer();
        }
    }

    /**
     * Same toggle, for container four.
     */
    public void showContainerFour() {
        if (containerFour != null && containerFour.getVisibility() != View.VISIBLE) {
            rootLayout.setVisibility(View.INVISIBLE);
            privacyUpdateContainer.setVisibility(View.INVISIBLE);
            containerOne.setVisibility(View.INVISIBLE);
            containerTwo.setVisibility(View.INVISIBLE);
            containerThree.setVisibility(View.INVISIBLE);
            containerFour.setVisibility(View.VISIBLE);
        } else {
            showMainContainer();
        }
    }

    /**
     * Shows the main view and the privacy-update area and hides all four containers; it does
     * nothing before setupTermsSection has found rootLayout.
     */
    private void showMainContainer() {
        if (rootLayout != null) {
            rootLayout.setVisibility(View.VISIBLE);
            privacyUpdateContainer.setVisibility(View.VISIBLE);
            containerOne.setVisibility(View.INVISIBLE);
            containerTwo.setVisibility(View.INVISIBLE);
            containerThree.setVisibility(View.INVISIBLE);
            containerFour.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Alpha follows the enabled state: 1.0 when OK can be pressed, 0.5 when it cannot.
     */
    private void setOkEnabled(boolean enabled) {
        okButton.setEnabled(enabled);
        okButton.setAlpha(enabled ? 1.0f : 0.5f);
    }

    /**
     * Wires the main view's four section titles to onClick; rootLayout and privacyUpdateContainer,
     * found here, are used by every show method.
     */
    private void setupTermsSection() {
        privacyUpdateContainer = findViewById(R.id.vg_privacy_update_notification);
        rootLayout = findViewById(R.id.rl_root);
        TextView terms = findViewById(R.id.tv_terms_title_one);
        terms.setOnClickListener(this);
        TextView privacy = findViewById(R.id.tv_terms_title_two);
        privacy.setOnClickListener(this);
        TextView membership = findViewById(R.id.tv_terms_title_three);
        membership.setOnClickListener(this);
        TextView overseas = findViewById(R.id.tv_terms_title_four);
        View overseasDivider = findViewById(R.id.view_divider_four);
        // The overseas title and divider are set visible here whatever the layout XML says; in
        // compact mode, INVISIBLE hides them and the membership title but keeps their space.
        overseas.setVisibility(View.VISIBLE);
        overseas.setOnClickListener(this);
        overseasDivider.setVisibility(View.VISIBLE);
        if (compactMode) {
            membership.setVisibility(View.INVISIBLE);
            overseas.setVisibility(View.INVISIBLE);
            overseasDivider.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each container repeats the row of four titles and wires it to onClick, so one document can
     * be switched to another from inside a container.
     */
    private void setupContainerOne() {
        containerOne = findViewById(R.id.rl_container_one);
        TextView terms = findViewById(R.id.tv_one_title_one);
        terms.setOnClickListener(this);
        TextView privacy = findViewById(R.id.tv_one_title_two);
        privacy.setOnClickListener(this);
        TextView membership = findViewById(R.id.tv_one_title_three);
        membership.setOnClickListener(this);
        TextView overseas = findViewById(R.id.tv_one_title_four);
        overseas.setVisibility(View.VISIBLE);
        overseas.setOnClickListener(this);
        // Besides being made INVISIBLE, the overseas title gets height 0 so it takes no vertical
        // room.
        if (compactMode) {
            membership.setVisibility(View.INVISIBLE);
            overseas.setVisibility(View.INVISIBLE);
            overseas.setHeight(0);
        }
    }

    private void setupContainerTwo() {
        containerTwo = findViewById(R.id.rl_container_two);
        TextView terms = findViewById(R.id.tv_two_title_one);
        terms.setOnClickListener(this);
        TextView privacy = findViewById(R.id.tv_two_title_two);
        privacy.setOnClickListener(this);
        TextView membership = findViewById(R.id.tv_two_title_three);
        membership.setOnClickListener(this);
        TextView overseas = findViewById(R.id.tv_two_title_four);
        overseas.setVisibility(View.VISIBLE);
        overseas.setOnClickListener(this);
        if (compactMode) {
            membership.setVisibility(View.INVISIBLE);
            overseas.setVisibility(View.INVISIBLE);
            overseas.setHeight(0);
        }
    }

    private void setupContainerThree() {
        containerThree = findViewById(R.id.rl_container_three);
        TextView terms = findViewById(R.id.tv_three_title_one);
        terms.setOnClickListener(this);
        TextView privacy = findViewById(R.id.tv_three_title_two);
        privacy.setOnClickListener(this);
        TextView membership = findViewById(R.id.tv_three_title_three);
        membership.setOnClickListener(this);
        TextView overseas = findViewById(R.id.tv_three_title_four);
        overseas.setVisibility(View.VISIBLE);
        overseas.setOnClickListener(this);
        // Here GONE removes both titles from the layout, unlike the INVISIBLE used in the other
        // containers.
        if (compactMode) {
            membership.setVisibility(View.GONE);
            overseas.setVisibility(View.GONE);
        }
    }

    private void setupContainerFour() {
        containerFour = findViewById(R.id.rl_container_four);
        TextView terms = findViewById(R.id.tv_four_title_one);
        terms.setOnClickListener(this);
        TextView privacy = findViewById(R.id.tv_four_title_two);
        privacy.setOnClickListener(this);
        TextView membership = findViewById(R.id.tv_four_title_three);
        membership.setOnClickListener(this);
        TextView overseas = findViewById(R.id.tv_four_title_four);
        overseas.setVisibility(View.VISIBLE);
        overseas.setOnClickListener(this);
        // In container four only the overseas title is hidden; the membership title stays visible
        // in compact mode.
        if (compactMode) {
            overseas.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each WebView is configured before its content loads and then given a transparent background
     * (colour 0); the string resources hold the asset paths passed to loadContent.
     */
    private void setupWebViews() {
        termsWebView = findViewById(R.id.wv_terms_one);
        configureWebView(termsWebView);
        String text = getString(R.string.tv_terms_and_conditions);
        loadContent(termsWebView, text);
        termsWebView.setBackgroundColor(0);

        privacyWebView = findViewById(R.id.wv_terms_two);
        configureWebView(privacyWebView);
        text = getString(R.string.tv_privacy_policy);
        loadContent(privacyWebView, text);
        privacyWebView.setBackgroundColor(0);

        membershipWebView = findViewById(R.id.wv_terms_three);
        configureWebView(membershipWebView);
        text = getString(R.string.ko_membership);
        loadContent(membershipWebView, text);
        membershipWebView.setBackgroundColor(0);

        // The overseas view is always looked up, which onDestroy needs, but it is configured and
        // loaded only outside compact mode.
        overseasWebView = findViewById(R.id.wv_terms_four);
        if (!compactMode) {
            configureWebView(overseasWebView);
            text = getString(R.string.ko_overseas);
            loadContent(overseasWebView, text);
            overseasWebView.setBackgroundColor(0);
        }
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void configureWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new TagJsBridge(context), "Android");
    }

    private void initViews() {
        // A code of "KR" in any case sets isKorea and clears compactMode; any other code does the
        // opposite.
        final String countryCode = LocaleUtil.getCountryCode(context);
        isKorea = countryCode.equalsIgnoreCase("KR");
        compactMode = isNotKoreaRegion(countryCode);

        // The check boxes are found here, before onResume sets them from the stored values.
        okButton = findViewById(R.id.button_ok);
        okButton.setOnClickListener(this);

        termsCheckBox = findViewById(R.id.checkbox_tc);
        termsCheckBox.setOnCheckedChangeListener(this);

        dataCollectionCheckBox = findViewById(R.id.checkbox_data_collection);
        dataCollectionCheckBox.setOnCheckedChangeListener(this);
        // The data-collection and overseas boxes show only for KR; elsewhere they are GONE, but
        // their checked states are still saved when OK is pressed.
        dataCollectionCheckBox.setVisibility(isKorea ? View.VISIBLE : View.GONE);


        overseasCheckBox = findViewById(R.id.checkbox_overseas);
        overseasCheckBox.setOnCheckedChangeListener(this);
        overseasCheckBox.setVisibility(!isKorea ? View.GONE : View.VISIBLE);

        // The setup methods below read compactMode, so it has to be set first, as it is above.
        setupTermsSection();
        setupContainerOne();
        setupContainerTwo();
        setupContainerThree();
        setupContainerFour();
        setupWebViews();

        final TextView firmwareVersionTextView = findViewById(R.id.tv_firmware_version);
    }

    /**
     * Because the literal is the receiver, a null code counts as not KR instead of throwing.
     */
    public boolean isNotKoreaRegion(String countryCode) {
        return !"KR".equalsIgnoreCase(countryCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Saves the terms state twice, as acceptance and as the privacy-update-shown flag that
            // SplashActivity checks. It then saves the two optional boxes even when they are
            // hidden, and replaces this screen with CoffeeMainActivity.
            case R.id.button_ok: {
                dataHandler.saveTermsAndConditions(termsCheckBox.isChecked());
                dataHandler.savePPUpdate2019Shown(termsCheckBox.isChecked());
                dataHandler.saveOverseas(overseasCheckBox.isChecked());
                dataHandler.saveDataCollection(dataCollectionCheckBox.isChecked());

                final Intent i = new Intent(AcceptanceActivity.this, CoffeeMainActivity.class);
                startActivity(i);
                finish();
            }
            break;
            // Each section has a title in the main view and in each of the four containers, and
            // all five lead to the same toggle.
            case R.id.tv_terms_title_one:
            case R.id.tv_one_title_one:
            case R.id.tv_two_title_one:
            case R.id.tv_three_title_one:
            case R.id.tv_four_title_one:
                showContainerOne();
                break;
            case R.id.tv_terms_title_two:
            case R.id.tv_one_title_two:
            case R.id.tv_two_title_two:
            case R.id.tv_three_title_two:
            case R.id.tv_four_title_two:
                showContainerTwo();
                break;
            case R.id.tv_terms_title_three:
            case R.id.tv_one_title_three:
            case R.id.tv_two_title_three:
            case R.id.tv_three_title_three:
            case R.id.tv_four_title_three:
                showContainerThree();
                break;
            case R.id.tv_terms_title_four:
            case R.id.tv_one_title_four:
            case R.id.tv_two_title_four:
            case R.id.tv_three_title_four:
            case R.id.tv_four_title_four:
                showContainerFour();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the terms box controls OK; the other boxes are read only when OK is pressed.
        int id = buttonView.getId();
        switch (id) {
            case R.id.checkbox_tc:
                setOkEnabled(isChecked);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // setChecked calls onCheckedChanged only when the state changes, so the OK button is also
        // set from the box here.
        termsCheckBox.setChecked(dataHandler.isTermsAndConditionsAccepted());
        setOkEnabled(termsCheckBox.isChecked());
        // Every resume overwrites the boxes with stored values, so changes not saved with OK are
        // lost when the user leaves and returns.
        if (dataCollectionCheckBox != null) {
            dataCollectionCheckBox.setChecked(dataHandler.isDataCollectionAccepted());
        }
        if (overseasCheckBox != null) {
            overseasCheckBox.setChecked(dataHandler.isOverseasAccepted());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
