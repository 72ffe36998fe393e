/*
 * Displays its drawable scaled uniformly to fit inside the view and centred along the axis that
 * has room left, through an image matrix rebuilt whenever the frame is set. The scale is the
 * smaller of the height and width ratios, and the same factor yields the scaled size and the
 * centring offsets that other views read to place overlays on the picture.
 */
package com.philips.cl.di.saecoavanti.view.custom;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CenterFitImageView extends AppCompatImageView {

	public CenterFitImageView(Context context) {
		super(context);
		initScaleType();
	}

	public CenterFitImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScaleType();
	}

	public CenterFitImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initScaleType();
	}

	private boolean isHeightFit() {
		float imageHeight = getDrawable().getIntrinsicHeight();
		float imageWidth = getDrawable().getIntrinsicWidth();
		float height = getHeight();
		float width = getWidth();
		// True when the width ratio is smaller, so the image spans the full width and is centred
		// vertically; e.g. a 1000x500 view with a 200x200 image gives 2.5 against 5, so false and
		// a 250 px left offset.
		return (height / imageHeight) > (width / imageWidth);
	}

	private void initScaleType() {
		this.setScaleType(ScaleType.MATRIX);
	}
	
	private float getScaleFactor() {
		return Math.min((float) getHeight() / (float) getDrawable().getIntrinsicHeight(), 
				(float) getWidth() / (float) getDrawable().getIntrinsicWidth());
	}
	
	public int getImageHeight() {
		return (int) (getDrawable().getIntrinsicHeight() * getScaleFactor());
	}
	
	public int getImageWidth() {
		return (int) (getDrawable().getIntrinsicWidth() * getScaleFactor());
	}
	
	public int getImagePaddingLeft() {
		return (getWidth() - getImageWidth()) / 2;
	}
	
	public int getImagePaddingTop() {
		return (getHeight() - getImageHeight()) / 2;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Runs after the new bounds are stored, so the matrix is rebuilt from the current size
		// rather than the size setFrame read before super.setFrame.
		setFrame(left, top, right, bottom);
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		Matrix m = new Matrix();
		float scale = getScaleFactor();
		m.setScale(scale, scale, 0, 0);

		if (isHeightFit()) {
			m.postTranslate(0,
					getImagePaddingTop());
		} else {
			m.postTranslate(getImagePaddingLeft(), 0);
		}
		this.setImageMatrix(m);

		return super.setFrame(l, t, r, b);
	}

}
