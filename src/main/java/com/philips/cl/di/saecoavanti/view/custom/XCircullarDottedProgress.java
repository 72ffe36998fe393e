/*
 * A ring of dots that fills in as progress grows. The constructor reads the dot layout, dot
 * diameter, ring diameter and dot count from XML attributes, and buildDots adds that many dot
 * views around the centre, all hidden. setProgress turns a percentage into a dot index and shows
 * or hides children so that the indices up to it are visible, keeping the last index in
 * currentDot.
 */
package com.philips.cl.di.saecoavanti.view.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.philips.cl.di.saecoavanti.R;

public class XCircullarDottedProgress extends FrameLayout {

	private int dotCount;
	private float dotSize;
	private float ringDiameter;
	private int dotSizePx;
	private int ringDiameterPx;
	private int dotLayoutRes;
	private Context context;


	int currentDot;

	public XCircullarDottedProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.XCircullarDottedProgress, 0, 0);
		try {
			// Each missing attribute reads as 0, so without dotsCount no dots are built; the
			// TypedArray is recycled in finally even if a read throws.
			dotLayoutRes = a.getResourceId(R.styleable.XCircullarDottedProgress_dotLayout, 0);
			dotSize = a.getDimension(R.styleable.XCircullarDottedProgress_dotDiameter, 0);
			ringDiameter = a.getDimension(R.styleable.XCircullarDottedProgress_circleDiameter, 0);
			dotCount = a.getInteger(R.styleable.XCircullarDottedProgress_dotsCount, 0);
		} finally {
			a.recycle();
		}
		dotSizePx = (int) dotSize;
		ringDiameterPx = (int) ringDiameter;
		buildDots();
	}

	// Places the dots evenly on a ring, starting at the top, all initially hidden
	public void buildDots() {
		for (int i = 0; i < dotCount; i++) {
			final ImageView dotView = (ImageView) LayoutInflater.from(this.context)
					.inflate(dotLayoutRes, null);
			final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(dotSizePx, dotSizePx);
			params.gravity = Gravity.CENTER;
			dotView.setLayoutParams(params);
			dotView.setTag("cpb"+i);

			// Dot 0 sits at -90 degrees, which with y growing downward is the top, e.g. with 16
			// dots dot 4 is at 0 degrees on the right. Integer halving of both sizes sets the
			// radius so each dot lies inside the ring, and rotating by 90 plus the angle leaves
			// dot 0 upright.
			final float angle = (360.0F * i) / dotCount - 90.0F;
			final float xRadius = ringDiameterPx / 2 - dotSizePx / 2;
			final float yRadius = ringDiameterPx / 2 - dotSizePx / 2;

			float itemRotation = (float) ((angle * Math.PI) / 180F);

			dotView.setTranslationX(xRadius * (float) Math.cos(itemRotation));
			dotView.setTranslationY(yRadius * (float) Math.sin(itemRotation));
			dotView.setRotation(90 + angle);

			addView(dotView);

		}

		for(int index = 0;index < this.getChildCount();index++)
		{
			View childView = this.getChildAt(index);

			childView.setVisibility(View.INVISIBLE);
		}
	}

	// Each dot stands for 22 degrees of the ring
	public void setProgress(int progress)
	{
		if(progress > 0)
		{
			// For example, 50 gives 180 degrees and dot 8; 1 to 6 give dot 0, and 100 gives dot
			// 16, where getChildAt returns null past the last child and the null check skips it.
			int angle = 360 * progress/100;
			int dot = angle/22;
			if(dot >= currentDot)
			{
				for(int index = currentDot;index <= dot;index++)
				{
					View childView = this.getChildAt(index);

					if(childView !=null)
					{
						childView.setVisibility(View.VISIBLE);
					}
				}

			}

			if(dot < currentDot)
			{
				// This reduces to dot + 1, so going from dot 8 back to dot 3 hides indices 4 to 8.
				int startIndex = currentDot - (currentDot-dot-1);

				for(int index = startIndex;index <= currentDot;index++)
				{
					View childView = this.getChildAt(index);

					if(childView !=null)
					{
						childView.setVisibility(View.INVISIBLE);
					}
				}
			}

			currentDot = dot;
		}

		else
		{
			for(int index = 0;index < this.getChildCount();index++)
			{
				View childView = this.getChildAt(index);
				childView.setVisibility(View.INVISIBLE);
			}

			currentDot = 0;
		}
	}

}
