/*
 * Abstract composite seek bar that inflates a layout given by a subclass, wires an XSeekBar to
 * itself and sizes a level container by the progress. Subclasses must call initView before
 * anything else, since every view field is set there. Each enabled progress change reweights the
 * container and calls onLevelUpdated, then onLevelTouched. Touch start and stop swap the pressed
 * and idle thumb drawables, and the DismissListener is told when a drag ends on a different
 * progress. Disabling shows an empty thumb, and a thumb hidden for good blocks any later enable
 * changes.
 */
package com.philips.cl.di.saecoavanti.view.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.SaecoAvantiApplication;

public abstract class LevelSeekBar extends RelativeLayout implements SeekBar.OnSeekBarChangeListener {
	private LinearLayout amountSelectedContainer;
	private TextView amountValueView;
	private TextView amountIndicatorView;
	private XSeekBar seekBar;
	private DismissListener changeListener;
	/**
	 * startProgress is the progress at drag start, compared again at drag end; pressedThumb and
	 * idleThumb are drawable resource ids from initView.
	 */
	private int startProgress, pressedThumb, idleThumb;
	/**
	 * Set once by setSeekbarThumEnabled(false) and never cleared; while it is set,
	 * setSeekBarEnabled does nothing.
	 */
	private boolean thumbHidden;

	public LevelSeekBar(Context context) {
		super(context);
	}

	public LevelSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected abstract void onThumbEnabledChanged(boolean enabled);

	protected abstract void onLevelUpdated(int progress);

	protected abstract void onLevelTouched(int progress);

	protected abstract int getAmountForBrew();

	public final void initView(Context context, int resourceId, int selectedThumbId, int unselectedThumbId){
		pressedThumb = selectedThumbId;
		idleThumb = unselectedThumbId;
		// Inflates into this view, so the lookups below search the inflated layout, which must
		// contain each of these ids.
		LayoutInflater.from(context).inflate(resourceId, this, true);
		amountSelectedContainer = (LinearLayout) findViewById(R.id.ll_level_adjust);
		seekBar = (XSeekBar) findViewById(R.id.sb_level);
		seekBar.setSeekBarChangeListener(this);
		amountValueView = (TextView) findViewById(R.id.tv_level_value);
		amountIndicatorView = (TextView) findViewById(R.id.tv_level);

		// Phones size the bar to the screen width; tablets keep the sizes from the layout.
		if (!SaecoAvantiApplication.getInstance().isTablet()) {
			sizeLayoutsToScreen();
		}
	}

	public void setProgressLevel(int level) {
		seekBar.setProgressAndNotify(level);
	}

	public int getAmountLevel() {
		return seekBar.getProgress();
	}

	public String getIndicatorText() {
		return amountIndicatorView.getText().toString();
	}

	public String getIndicatorValue() {
		return amountValueView.getText().toString();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Changes that arrive while the bar is disabled neither move the level nor reach the
		// subclass hooks.
		if (this.seekBar.isSeekbarEnabled()) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) amountSelectedContainer.getLayoutParams();
			// The level fill follows the progress through the container's layout weight: progress
			// 40 sets weight 40.
			lp.weight = progress;
			amountSelectedContainer.setLayoutParams(lp);
			// onLevelUpdated runs before onLevelTouched, so the new amount is already stored when
			// the touch hook runs.
			onLevelUpdated(progress);
			onLevelTouched(progress);
			this.seekBar.invalidateThumb();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (this.seekBar.isSeekbarEnabled()) {
			this.seekBar.setThumb(getResources().getDrawable(pressedThumb));
			this.seekBar.setThumbOffset(0);
			this.seekBar.invalidateThumb();
			// Saved so onStopTrackingTouch can tell whether the drag changed anything; setting the
			// same progress again refreshes the level and text at drag start.
			startProgress = this.seekBar.getProgress();
			onLevelTouched(startProgress);
			setProgressLevel(startProgress);
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (this.seekBar.isSeekbarEnabled()) {
			this.seekBar.setThumb(getResources().getDrawable(idleThumb));
			onThumbEnabledChanged(true);
			this.seekBar.setThumbOffset(0);
			this.seekBar.invalidateThumb();
			// The listener is told only when the progress changed and a listener is set.
			if (startProgress != this.seekBar.getProgress() && changeListener != null)
				changeListener.onDismiss();
		}
	}

	public void setAmountIndicatorText(String text) {
		amountIndicatorView.setText(text);
	}

	public void setAmountText(String amountText) {
		amountValueView.setText(amountText);
	}

	public void setSeekBarChangeListener(DismissListener changeListener) {
		this.changeListener = changeListener;
	}

	public void setSeekBarEnabled(boolean enabled) {
		// A thumb hidden for good stays hidden, and the bar's enabled flag is left unchanged as
		// well.
		if (!thumbHidden) {
			if (enabled) {
				seekBar.setThumb(getResources().getDrawable(idleThumb));
			} else {
				seekBar.setThumb(getResources().getDrawable(R.drawable.cd_sb_thumb_none));
			}
			onThumbEnabledChanged(enabled);
			seekBar.setThumbOffset(0);
			seekBar.invalidateThumb();
			seekBar.setSeekbarEnabled(enabled);
		}
	}

	/*
	 * This is used to hide the thumb permanently
	 */
	public void setSeekbarThumEnabled(boolean enabled) {
		// Passing true is ignored, so a hidden thumb cannot be shown again through this method.
		if (!enabled) {
			seekBar.setThumb(getResources().getDrawable(R.drawable.cd_sb_thumb_none));
			thumbHidden = true;
		}
	}

	public void setThumbImage(Drawable thumb) {
		seekBar.setThumb(thumb);
		seekBar.setThumbOffset(0);
	}

	private void sizeLayoutsToScreen() {
		this.setGravity(RelativeLayout.CENTER_HORIZONTAL);
		View back = findViewById(R.id.iv_level_bg);
		View level = findViewById(R.id.level);
		View xSeekBar = findViewById(R.id.sb_level);
		View bar = findViewById(R.id.ll_sb_container);
		int width = getResources().getDisplayMetrics().widthPixels;
		// Integer division comes first: a 1080-pixel screen gives 108 * 1.2 = 129.6, cast to 129,
		// so each view gets a width of 951 pixels.
		int adjustment = (int) ((width / 10) * 1.2);
		setViewWidth(back, width, adjustment);
		setViewWidth(level, width, adjustment);
		setViewWidth(xSeekBar, width, adjustment);
		setViewWidth(bar, width, adjustment);
	}

	private void setViewWidth(View v, int width, int adjustment) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		// The view must already have layout params, which the views found in the inflated layout
		// do.
		lp.width = width - adjustment;
		v.setLayoutParams(lp);
	}
}
