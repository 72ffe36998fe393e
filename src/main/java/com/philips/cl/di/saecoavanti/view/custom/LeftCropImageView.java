/*
 * Scales its drawable to fill the view's height and aligns the scaled image's right edge with the
 * view's right edge, so any excess width is cut off on the left.
 */
package com.philips.cl.di.saecoavanti.view.custom;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class LeftCropImageView extends AppCompatImageView {

	public LeftCropImageView(Context context) {
		super(context);
		initScaleType();
	}

	public LeftCropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScaleType();
	}

	public LeftCropImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initScaleType();
	}

	private void initScaleType() {
		this.setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Runs after the new bounds are stored, since setFrame reads the size before
		// super.setFrame updates it.
		setFrame(left, top, right, bottom);
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		// Without an image there is nothing to place yet.
		if (getDrawable() == null)
			return super.setFrame(l, t, r, b);
		// setScale replaces the whole matrix, so nothing from the previous matrix survives; e.g. a
		// 300x600 view with a 400x400 image gives scale 1.5, scaled width 600 and a shift of 300 -
		// 600 = -300, hiding the left 300 px.
		Matrix m = getImageMatrix();
		float scale = (float) getHeight()
				/ (float) getDrawable().getIntrinsicHeight();
		m.setScale(scale, scale, 0, 0);
		m.postTranslate(getWidth() - getDrawable().getIntrinsicWidth() * scale,
				0);
		this.setImageMatrix(m);

		return super.setFrame(l, t, r, b);
	}

}
