/*
 * Draws and lays out a seek bar turned a quarter turn counter-clockwise, and maps vertical touches
 * to progress so the top is the maximum. Measuring swaps the width and height specs before
 * delegating and swaps the result back, and size changes reach the superclass with swapped
 * arguments, so the superclass works as if it were horizontal. onDraw then rotates the canvas to
 * match.
 */
package com.philips.cl.di.saecoavanti.view.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class XVerticalSeekBar extends XSeekBar {

    /**
     * Starts true; when false, onTouchEvent returns false without handling the event.
     */
    private boolean seekbarEnabled = true;


    public XVerticalSeekBar(Context context) {
        super(context);
    }

    public XVerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isSeekbarEnabled() {
        return seekbarEnabled;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Rotating -90 degrees would draw above the view; shifting by -getHeight() along the
        // rotated x axis brings it back, so the superclass's left end lands at the bottom and its
        // right end at the top.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);

        super.onDraw(canvas);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With the specs swapped, the superclass measures its length against the available height;
        // swapping the result back gives a tall view rather than a wide one.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Swapping the sizes keeps the superclass's track length equal to this view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (seekbarEnabled == true) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (changeListener != null) {
                        changeListener.onStartTrackingTouch(this);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Progress is inverted from the touch Y: with max 100 and height 400, a touch
                    // at y=100 gives 100 - 25 = 75.
                    setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                    // Re-runs the size-change path with the current size after the progress has
                    // changed.
                    onSizeChanged(getWidth(), getHeight(), 0, 0);
                    if (changeListener != null) {
                        changeListener.onProgressChanged(this, getProgress(), true);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if (changeListener != null) {
                        changeListener.onStopTrackingTouch(this);
                    }
                    break;

            }

            // While enabled, every event is consumed, including actions other than down, move and
            // up.
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setSeekbarEnabled(boolean enabled) {
        seekbarEnabled = enabled;
        // Keeps the View's own enabled state in step with the flag that onTouchEvent checks.
        setEnabled(seekbarEnabled);
    }
}
