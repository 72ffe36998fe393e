/*
 * Slides an expert-settings panel in or out beside a details container and resizes that container
 * by the same distance. Each direction starts a 400 ms TranslateAnimation on the panel. Its start
 * listener launches a 400 ms ValueAnimator that rewrites the container's layout width every frame,
 * so the slide and the resize run together. The listeners lock the open button while the animation
 * runs and set the final visibility of the close icon, close label and settings label at the end.
 * Expand animators are built on the first call from the widths measured then and are reused;
 * collapse animators are rebuilt from the current widths on every call.
 */
package com.philips.cl.di.saecoavanti.views;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.util.AppLog;

public class ExpertSettingsAnimator {

    private LinearLayout detailsContainer;
    private RelativeLayout expertSettingsLayout;
    private LinearLayout openSettingsButton;
    private RelativeLayout closeSettingsLayout;
    private ImageView closeSettingsIcon;
    private TextView expertSettingsLabel;
    private View closeSettingsLabel;
    private TranslateAnimation expandTranslateAnimation;
    private TranslateAnimation collapseTranslateAnimation;
    private ValueAnimator collapseWidthAnimator;
    private ValueAnimator expandWidthAnimator;

    /**
     * Package-private, so only classes in this package can construct it; the views are looked up
     * once here, from the given root.
     */
    ExpertSettingsAnimator(View rootView) {
        bindViews(rootView);
    }

    private void bindViews(View rootView) {
        detailsContainer = rootView.findViewById(R.id.ll_details_container);
        expertSettingsLayout = rootView.findViewById(R.id.rl_expert_settings);
        openSettingsButton = rootView.findViewById(R.id.ll_open_settings);
        closeSettingsLayout = rootView.findViewById(R.id.ll_close_settings);
        closeSettingsIcon = rootView.findViewById(R.id.iv_close_expert_settings);
        expertSettingsLabel = rootView.findViewById(R.id.tv_expert_settings);
        closeSettingsLabel = rootView.findViewById(R.id.tv_close_expert_settings);
    }

    public void expandSettings() {
        // VISIBLE is set before the widths are read. The INVISIBLE state left by a collapse still
        // keeps the panel's measured width, so the distance is not zero after a collapse.
        expertSettingsLayout.setVisibility(View.VISIBLE);
        if (expandWidthAnimator == null) {
            // Shrinks the container by the settings width minus the open button's width. Example:
            // container 1000, settings 400 and button 100 give 1000 → 700. The widths are captured
            // on the first call only and reused by every later expand.
            expandWidthAnimator = ValueAnimator.ofInt(detailsContainer.getWidth(),
                    detailsContainer.getWidth() - (expertSettingsLayout.getWidth() - openSettingsButton.getWidth()));
            expandWidthAnimator.setDuration(400);
            expandWidthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    Integer value = (Integer) valueAnimator.getAnimatedValue();
                    ViewGroup.LayoutParams layoutParams = detailsContainer.getLayoutParams();
                    layoutParams.width = value.intValue();
                    detailsContainer.setLayoutParams(layoutParams);
                }
            });

        }
        if (expandTranslateAnimation == null) {
            // The panel starts shifted right by the same distance (300 in the example above) and
            // slides to its laid-out position. Fill-after is off, so the panel stays at that
            // layout position when done.
            expandTranslateAnimation = new TranslateAnimation(expertSettingsLayout.getWidth() - openSettingsButton.getWidth(),
                    0, 0, 0);
            expandTranslateAnimation.setDuration(400);
            expandTranslateAnimation.setFillAfter(false);
            expandTranslateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            expandTranslateAnimation.setAnimationListener(expandAnimationListener);
        }
        expertSettingsLayout.startAnimation(expandTranslateAnimation);
    }

    /**
     * The field initializer runs before the constructor body; the listener only touches the views
     * when an animation fires, which is after bindViews has run.
     */
    private Animation.AnimationListener expandAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            AppLog.i("CoffeeDetails", "[CDF]Expand settings Animation Start");
            //hiding open settings button
            openSettingsButton.setClickable(false);
            openSettingsButton.setEnabled(false);
            closeSettingsIcon.setVisibility(View.VISIBLE);
            // The open button goes INVISIBLE rather than GONE, so it keeps its space in the
            // layout.
            openSettingsButton.setVisibility(View.INVISIBLE);
            closeSettingsLabel.setVisibility(View.GONE);
            closeSettingsIcon.setVisibility(View.VISIBLE);
            // Non-null here, because this listener is attached only in expandSettings, after the
            // animator is created.
            expandWidthAnimator.start();
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            AppLog.i("CoffeeDetails", "[CDF]Expand settings Animation End");
            expertSettingsLabel.setVisibility(View.INVISIBLE);
            // The open button is enabled again but stays INVISIBLE until a collapse finishes.
            openSettingsButton.setEnabled(true);
            openSettingsButton.setClickable(true);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            //Do Nothing
        }
    };

    public void collapseSettings() {
        // Unlike expand, this is rebuilt on every call from the current widths. The container
        // grows by the settings width minus the open button's width, the amount expand took.
        // Example: 700, 400 and 100 give 700 → 1000.
        collapseWidthAnimator = ValueAnimator.ofInt(detailsContainer.getWidth(),
                detailsContainer.getWidth() + (expertSettingsLayout.getWidth() - openSettingsButton.getWidth()));
        collapseWidthAnimator.setDuration(400);
        collapseWidthAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Integer value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = detailsContainer.getLayoutParams();
                layoutParams.width = value.intValue();
                detailsContainer.setLayoutParams(layoutParams);
            }
        });
        // Mirror of the expand slide: it moves from the laid-out position to the right by the
        // settings width minus the button width.
        collapseTranslateAnimation = new TranslateAnimation(0,
                expertSettingsLayout.getWidth() - openSettingsButton.getWidth(), 0, 0);
        collapseTranslateAnimation.setDuration(400);
        collapseTranslateAnimation.setFillAfter(false);
        collapseTranslateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        collapseTranslateAnimation.setAnimationListener(collapseAnimationListener);
        expertSettingsLayout.startAnimation(collapseTranslateAnimation);
    }

    private Animation.AnimationListener collapseAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            AppLog.i("CoffeeDetails", "[CDF]Collapse Settings Animation Start");
            openSettingsButton.setClickable(false);
            openSettingsButton.setEnabled(false);
            // Unlike expand, collapse also disables the close layout until the animation ends.
            closeSettingsLayout.setClickable(false);
            closeSettingsLayout.setEnabled(false);
            closeSettingsLabel.setVisibility(View.VISIBLE);
            closeSettingsIcon.setVisibility(View.GONE);
            // Assigned in collapseSettings just before the slide starts, so it is the animator
            // built for this call.
            collapseWidthAnimator.start();
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            AppLog.i("CoffeeDetails", "[CDF]Collapse Settings Animation End");
            openSettingsButton.setVisibility(View.VISIBLE);
            openSettingsButton.setEnabled(true);
            openSettingsButton.setClickable(true);
            closeSettingsLayout.setClickable(true);
            closeSettingsLayout.setEnabled(true);
            // The panel is hidden as INVISIBLE, which keeps its width measured for the next
            // expand's calculations.
            expertSettingsLayout.setVisibility(View.INVISIBLE);
            closeSettingsIcon.setVisibility(View.INVISIBLE);
            expertSettingsLabel.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            //Do Nothing
        }
    };

}
