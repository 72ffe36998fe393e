/*
 * A seek bar that keeps its own change listener and its own enabled flag, so callers can push a
 * progress value through that listener and read back the flag set by setSeekbarEnabled.
 */
package com.philips.cl.di.saecoavanti.view.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

public class XSeekBar extends AppCompatSeekBar {
	private boolean enabled = true;
	protected OnSeekBarChangeListener changeListener;
	public XSeekBar(Context context) {
		super(context);
	}

	public XSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * setSeekBarChangeListener must run first, since changeListener is used directly; the listener
	 * sees the value as user-made before setProgress applies it.
	 */
	public void setProgressAndNotify(int progress) {
		changeListener.onProgressChanged(this, progress, true);
		onSizeChanged(getWidth(), getHeight(), 0, 0);
		setProgress(progress);
	}
	
	public void invalidateThumb() {
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}
	
	public void setSeekBarChangeListener(OnSeekBarChangeListener changeListener) {
		this.changeListener = changeListener;
		setOnSeekBarChangeListener(this.changeListener);
	}
	/**
	 * Returns the flag kept by setSeekbarEnabled, so a plain setEnabled call does not change it.
	 */
	public boolean isSeekbarEnabled() {
		return enabled;
	}
	public void setSeekbarEnabled(boolean enabled) {
		this.enabled = enabled;
		setEnabled(this.enabled);
	}
}
