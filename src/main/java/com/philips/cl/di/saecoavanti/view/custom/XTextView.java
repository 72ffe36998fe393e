package com.philips.cl.di.saecoavanti.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.util.TypefaceCache;

/**
 *  This class is used to style the Text of Different components used in the Application
 *
 *  The font Style is applied from the XML attributes
 */
public class XTextView extends AppCompatTextView {

    private void applyFont(TextView text, Context context, AttributeSet attrs) {
        // With no XML attributes, such as from the single-argument constructor, the default
        // typeface is kept.
        if (attrs == null)
            return;
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.FontTextView);

        /*
         * We get the name of the font from the attributes.
         * We want to get the resource at index 0, since our font name
         * is the first attribute.
         */
        String fontName = a.getString(0);

        // Cleaning up the typed array
        a.recycle();

        // Applying font to the text view
        TypefaceCache.getInstance().applyTypeface(text, fontName);
    }

    public XTextView(Context context) {
        super(context);
    }

    public XTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(this, context, attrs);
    }

    public XTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(this, context, attrs);
    }

    /**
     * Always reports focus so that marquee text keeps scrolling.
     */
    @Override
    public boolean isFocused() {
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect) {
        // Only a gain of focus is forwarded, so losing focus never stops the marquee.
        if (focused)
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        // Window focus loss is swallowed for the same reason, so the marquee keeps running behind
        // dialogs.
        if (focused)
            super.onWindowFocusChanged(focused);
    }

    public void setTypeface(String name) {
        TypefaceCache.getInstance().applyTypeface(this, name);
    }
}
