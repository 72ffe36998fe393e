/*
 * Shows text turned a quarter turn counter-clockwise so it reads bottom to top, with an optional
 * font read from the FontTextView attributes. Measuring swaps the specs and then the result, so
 * the text is laid out against the view's height. onDraw then rotates the canvas and draws that
 * layout directly instead of calling the superclass draw.
 */
package com.philips.cl.di.saecoavanti.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.util.TypefaceCache;

public class XVerticalTextView extends AppCompatTextView {

    public XVerticalTextView(final Context context, AttributeSet set) {

        super(context, set);

        applyFont(this, context, set);
    }

    /**
     * Reads index 0 of the FontTextView attributes as the font name and hands it to the shared
     * TypefaceCache; the TypedArray is recycled once the string is read. With no attribute set,
     * nothing is applied.
     */
    private static void applyFont(TextView widget, final Context context, AttributeSet set) {
        if (set != null) {
            TypedArray typedArray = context.obtainStyledAttributes(
                    set, R.styleable.FontTextView);
            String face = typedArray.getString(0);
            typedArray.recycle();
            TypefaceCache.getInstance().applyTypeface(widget, face);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint textPaint = getPaint();
        // Color and drawable state are copied onto the paint by hand because the layout is drawn
        // here directly, skipping TextView's own drawing.
        textPaint.setColor(getCurrentTextColor());
        textPaint.drawableState = getDrawableState();

        canvas.save();

        // Moving the origin to the bottom and rotating -90 degrees makes the text's x axis run
        // upward from the bottom-left corner; the padding offset is then applied in the rotated
        // frame.
        canvas.translate(0, getHeight());
        canvas.rotate(-90);

        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        getLayout().draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    public void setTypeface(String customfont) {
        TypefaceCache.getInstance().applyTypeface(this, customfont);
    }
}
