/*
 * A cup image whose cover view is resized to show brew progress. setProgress sets the cover's
 * layout weight to the percentage and picks left and right margins in dp from one table for phones
 * and another for tablets. showIndicator subscribes to BREW_PROGRESS on BrewingSessionState,
 * hideIndicator unsubscribes, and each event's BrewingState percentage is fed to setProgress.
 * Progress only moves forward: values below the last one are ignored until showIndicator resets it
 * to zero.
 */
package com.philips.cl.di.saecoavanti.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.SaecoAvantiApplication;
import com.philips.cl.di.saecoavanti.dispatch.EventListener;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.machine.progress.BrewingState;
import com.philips.cl.di.saecoavanti.machine.progress.MachineEvent;

public class XBrewProgressIndicator extends LinearLayout implements EventListener{
	
	ImageView cupCover;
	private Context context;
	
	private int currentProgress;

	public XBrewProgressIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater li = LayoutInflater.from(context);
		li.inflate(R.layout.brew_progress_indicator, this,true);
		cupCover = (ImageView) findViewById(R.id.iv_cup_cover);
	}
	
	public XBrewProgressIndicator(Context context) {
		super(context);
		this.context = context;
		LayoutInflater li = LayoutInflater.from(this.context);
		li.inflate(R.layout.brew_progress_indicator, this,true);
		cupCover = (ImageView) findViewById(R.id.iv_cup_cover);
	}
	
	// Cup cover margins (in dp) shrink as the brew progresses
	private void computeMargins(int percentage)
	{
		// These defaults of 4 and 8 dp hold unless a case overrides them; e.g. 45% gives case 4,
		// so left stays 4 and right becomes 4, and 70% or more, including 100, falls to the
		// default with 3 and 1.
		int left = 4;
		int right = 8;
		
		switch (percentage/10) {
		case 0:
			left=8;
			right=9;
			break;
		case 1:
			left=7;
			break;
		case 2:
			left=6;
			right=6;
			break;
		case 3:
			left=5;
			right=5;
			break;
		case 4:
			right=4;
			break;
		case 5:
		case 6:
			right=3;
			break;
		default:
			left=3;
			right=1;
			break;
		}
		applyLayoutParams(percentage,left,right);

	}
	private void computeReverseMargins(int percentage)
	{
		// Tablet margins are equal on both sides and fall by one dp per 10%, e.g. 45% gives 6 dp
		// each; outside 2..8 one is added, so 5% gives 11 dp, 95% gives 2 dp and 100% gives 1 dp.
		int value=10-percentage/10;
		if(value >= 2 && value <= 8)
		{
			applyLayoutParams(percentage,value,value);
		}else
		{
			applyLayoutParams(percentage,value+1,value+1);
		}

	}
	
	public void setProgress(int percentage) {

		// Lower percentages are dropped, so late or out-of-order events cannot move the cover
		// backwards.
		if(currentProgress > percentage)
			return;

		currentProgress = percentage;

		if(SaecoAvantiApplication.getInstance().isTablet())
		{
			computeReverseMargins(percentage);
		}

		else
		{
			computeMargins(percentage);
		}
	}
	
	/**
	 * Margins are converted from dp to pixels for the current display and truncated to int, and
	 * the percentage becomes the cover's layout weight.
	 */
	private void applyLayoutParams(int weight,int left,int right)
	{
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cupCover.getLayoutParams();
		
		params.leftMargin=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, left, getResources().getDisplayMetrics());
		params.rightMargin=(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, right, getResources().getDisplayMetrics());
		params.weight=weight;
		
		cupCover.setLayoutParams(params);
		
	}
	
	public void showIndicator()
	{
		// Subscribes only when the view is not already visible, so calling showIndicator twice in
		// a row does not call subscribe again.
		if(getVisibility() != VISIBLE)
			BrewingSessionState.getInstance().subscribe(MachineEvent.BREW_PROGRESS, this);
		currentProgress = 0;
		setProgress(currentProgress);
		this.setVisibility(View.VISIBLE);
	}
	
	public void hideIndicator()
	{
		this.setVisibility(View.GONE);
		BrewingSessionState.getInstance().unsubscribe(MachineEvent.BREW_PROGRESS, this);
		setProgress(0);
	}

	@Override
	public void onEvent(MachineEvent event, Object data) {
		switch (event) {
		case BREW_PROGRESS:
			BrewingState state = (BrewingState) data;
			setProgress(state.getPercentage());
			break;

		default:
			break;
		}
		
	}
}
