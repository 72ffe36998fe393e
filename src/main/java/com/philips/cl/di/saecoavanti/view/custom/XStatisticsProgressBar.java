/*
 * A compound view that inflates a layout with strength, amount and milk rows and shows each level
 * as a bar whose width is set through a LinearLayout weight. Each setter posts its work to a
 * Handler on the calling thread's looper, so the views are looked up and resized after the current
 * message finishes. The hide methods and the setters share the row fields found by inflateLayout.
 */
package com.philips.cl.di.saecoavanti.view.custom;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.philips.cl.di.saecoavanti.R;

public class XStatisticsProgressBar extends RelativeLayout {

	LinearLayout strengthLayout;
	LinearLayout amountLayout;
	LinearLayout milkLayout;
	private TextView amountText;

	public XStatisticsProgressBar(Context context) {
		super(context);
		inflateLayout(context, R.layout.progressbar);
	}

	/**
	 * Inflates the resource into this view and then stores the rows; an id missing from that
	 * layout leaves its field null.
	 */
	public final void inflateLayout(Context context, int resource) {
		LayoutInflater.from(context).inflate(resource, this, true);
		strengthLayout = (LinearLayout) this.findViewById(R.id.ll_strength);
		amountLayout = (LinearLayout) this.findViewById(R.id.ll_amount);
		milkLayout = (LinearLayout) this.findViewById(R.id.ll_milk);
		amountText = (TextView) findViewById(R.id.tv_amount);
	}

	public void hideAmount() {
		// Does nothing when the layout has no such row.
		if (amountLayout == null) {
			return;
		}
		amountLayout.setVisibility(View.GONE);
	}

	public void hideMilk() {
		if (milkLayout == null) {
			return;
		}
		milkLayout.setVisibility(View.GONE);
	}

	public void hideStrength() {
		if (strengthLayout == null) {
			return;
		}
		strengthLayout.setVisibility(View.GONE);
	}

	/**
	 * Reads the amount label, so the inflated layout must contain tv_amount.
	 */
	public String getIndicatorText() {
		return amountText.getText().toString();
	}

	public void setIndicatorText(String text) {
		amountText.setText(text);
	}

	public XStatisticsProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout(context, R.layout.progressbar);
	}

	public void setStrengthProgress(final int value) {
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				LinearLayout llStrengthLevel = (LinearLayout) findViewById(R.id.ll_strength_level_adjust);
				LinearLayout.LayoutParams levelParams = (LinearLayout.LayoutParams) llStrengthLevel
						.getLayoutParams();
				if(strengthLayout == null) {
					return;
				}
				strengthLayout.setVisibility(View.VISIBLE);
				// Strength is scaled against a maximum of 6
				levelParams.weight = ((100 * value) / 6);
				// With value 3 the weight becomes 100*3/6 = 50; the division is on integers, so
				// value 4 gives 66.
				llStrengthLevel.setLayoutParams(levelParams);
				llStrengthLevel.setVisibility(View.VISIBLE);
			}
		});
	}

	public void setAmountIndicator(final int value, final int minAmount,
			final int maxAmount, final String amountText) {
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				LinearLayout llAmountIndicator = (LinearLayout) findViewById(R.id.ll_amount_level_adjust);
				LinearLayout.LayoutParams levelParams = (LinearLayout.LayoutParams) llAmountIndicator
						.getLayoutParams();

				if(amountLayout == null) {
					return;
				}
				amountLayout.setVisibility(View.VISIBLE);
				
				// When maxAmount is 0 or less the weight stays as it was, but the text is still
				// updated.
				if(maxAmount > 0) {
					// Integer arithmetic throughout. For example, min 20, max 220 and value 50
					// give 20 + 200*50/100 = 120, then a weight of 100*120/220 = 54.
					int percent = minAmount + (maxAmount - minAmount) * value / 100;
					levelParams.weight =  ((100 * percent) / maxAmount);
					
				}
				setIndicatorText(amountText);
				
				llAmountIndicator.setLayoutParams(levelParams);
				llAmountIndicator.setVisibility(View.VISIBLE);
			}
		});

	}

	public void setMilkLevel(final int value, final int minMilk, final int maxMilk) {
		new Handler().post(new Runnable() {

			@Override
			public void run() {
				LinearLayout llMilkLevel = (LinearLayout) findViewById(R.id.ll_milk_level_adjust);
				LinearLayout.LayoutParams levelParams = (LinearLayout.LayoutParams) llMilkLevel
						.getLayoutParams();
				if(milkLayout == null) {
					return;
				}
				// The milk row is only made visible when maxMilk is positive. With min 0, max 100
				// and value 30, the percent is 30 and the weight is 30.
				if(maxMilk > 0) {
					int percent = minMilk + (maxMilk - minMilk) * value / 100;
					levelParams.weight = ((100 * percent) / maxMilk);
					milkLayout.setVisibility(View.VISIBLE);
				}
				llMilkLevel.setLayoutParams(levelParams);
				llMilkLevel.setVisibility(View.VISIBLE);
			}
		});

	}
}
