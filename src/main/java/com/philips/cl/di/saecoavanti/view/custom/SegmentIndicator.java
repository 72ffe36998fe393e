package com.philips.cl.di.saecoavanti.view.custom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Segmented indicator drawn beneath the child views of a {@link LinearLayout},
 * highlighting the selected child.
 */
class SegmentIndicator extends LinearLayout {
	private final float heightRatio;
	private final int baseHeight, highlightHeight;
	private final Paint basePaint, highlightPaint;
	private final Paint dividerPaint;
	
	private final int lineColor;
	private int selected;
	private float offset;
	
	SegmentIndicator(Context context) {
		this(context, null);
	}

	/**
	 * Set the selected position and offset.
	 * @param position Position to highlight
	 * @param positionOffset Fraction of the way from {@code position} towards the next position.
	 */
	void setSelection(int position, float positionOffset) {
		this.selected = position;
		this.offset = positionOffset;
		invalidate();
	}
	
	@Override protected void onDraw(Canvas canvas) {
		final int height = getHeight();
		final int count = getChildCount();
		// heightRatio is clamped to 0..1, and the dividers span that share of the height, centred.
		// Example: height 48 at 0.5 gives a line from 12 to 36.
		final float fractionalHeight = Math.min(Math.max(0.0f, heightRatio), 1.0f);
		final int cellHeight = (int)(fractionalHeight * height);
		
		if (count > 0) {
			// selected must be a valid child index. setSelection does not check it.
			final View selectedView = getChildAt(selected);
			int x1 = selectedView.getLeft();
			int x2 = selectedView.getRight();
			
			if (offset > 0.0f && selected < getChildCount() - 1) {
				final View next = getChildAt(selected + 1);
				// Slides linearly toward the next child. Example: left 100, next left 200, offset
				// 0.25 gives 125.
				x1 = (int)(offset * next.getLeft() + (1f - offset) * x1);
				x2 = (int)(offset * next.getRight() + (1f - offset) * x2);
			}
			
			canvas.drawRect(x1, height - highlightHeight, x2, height, highlightPaint);
		}
		
		// Drawn after the highlight, so the base line paints over the bottom of the highlight.
		canvas.drawRect(0, height - baseHeight, getWidth(), height, basePaint);
		
		final int y1 = (height - cellHeight) / 2;
		final int y2 = y1 + cellHeight;
		
		// One divider at the right edge of every child except the last.
		for (int i = 0; i < count - 1; i++) {
			final View child = getChildAt(i);
			final int x = child.getRight();
			canvas.drawLine(x, y1, x, y2, dividerPaint);
		}
	}
	
	SegmentIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// LinearLayout skips onDraw by default. Without this call, nothing here would be drawn.
		setWillNotDraw(false);
		
		final Resources r = getResources();
		final float density = r.getDisplayMetrics().density;
		
		// Try to determine base color from foreground color from current theme.
		final TypedValue outValue = new TypedValue();
		context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
		// Alpha 0x26 (38 of 255) gives a faint line in the theme foreground colour.
		lineColor = withAlpha(outValue.data, (byte)0x26);
		
		// Sizes are in dp converted to pixels. Example: 2 dp at density 3 gives 6 px.
		baseHeight = (int)(2.0f * density);
		basePaint = new Paint();
		basePaint.setColor(lineColor);
		
		highlightHeight = (int)(8.0f * density);
		// No colour is set, so the highlight and the dividers use Paint's default black.
		highlightPaint = new Paint();
		heightRatio = 0.5f;
		
		dividerPaint = new Paint();
		dividerPaint.setStrokeWidth((int)(1f * density));
	}
	
	/**
	 * @param alpha <em>Signed</em> byte with valid range from [-0x80, 0x7F] (the standard two's complement range).
	 */
	private static int withAlpha(int color, byte alpha) {
		return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
	}
}
