/*
 * Lists the maintenance steps of the help manual. Each row shows a title, an interval text with
 * icon, an optional time estimate and a start image. On tablets a row also shows a play icon with
 * the video duration, or an offline overlay, depending on network state when the row is bound.
 * Each row registers click handlers that send its position to the StrengthListener: the guide
 * button calls onStrengthSelected and a tap on the row calls onStrengthPreview.
 */
package com.philips.cl.di.saecoavanti.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.SaecoAvantiApplication;
import com.philips.cl.di.saecoavanti.parser.dataobjects.helpandmanual.HMStepInfo;
import com.philips.cl.di.saecoavanti.util.CoffeeUtility;
import com.philips.cl.di.saecoavanti.util.HelpManualLoader;
import com.philips.cl.di.saecoavanti.view.custom.StrengthListener;
import com.philips.cl.di.saecoavanti.views.CoffeeMainActivity;

import java.util.List;

public class HMStepAdapter extends BaseAdapter {

	private Activity activity;
	/**
	 * Must be non-null, since getCount and getView call it without a check.
	 */
	private List<HMStepInfo> steps;
	/**
	 * May be null; both click handlers then do nothing.
	 */
	private StrengthListener listener;
	
	
	public HMStepAdapter(CoffeeMainActivity activity,
			List<HMStepInfo> steps,
			StrengthListener listener) {
		this.activity = activity;
		this.steps = steps;
		this.listener = listener;
	}
	
	@Override
	public int getCount() {
		return steps.size();
	}

	@Override
	public Object getItem(int position) {
		return steps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView( final int position, View convertView, ViewGroup parent) {
		
		View rowView = convertView;
		final HMStepAdapter.ViewHolder holder;
		// Only a newly inflated row builds a ViewHolder, which also loads the button typeface;
		// recycled rows take it from the tag.
		if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.hm_details_list_item, null);
            holder = new ViewHolder(rowView,activity);
            rowView.setTag(holder);
        } else {
            holder = (HMStepAdapter.ViewHolder) rowView.getTag();
        }
		
		HMStepInfo currentStep = steps.get(position);
		
		if (currentStep != null) {
			
			if (currentStep.getTitle()!=null){
				holder.titleView.setText(currentStep.getTitle());
			}
			
			if (currentStep.getInterval() != null) {
				// "none" means "when required". "Daily", "Weekly" and "Monthly" get their own text
				// and icon. Any other value, or a null interval, leaves the text and icon a
				// recycled row already had.
				if (!currentStep.getInterval().equals("none")){
					switch (currentStep.getInterval()) {
					case "Daily":
						holder.intervalText.setText(activity.getString(R.string.ScreenHelpAndManualWhenDaily));
						holder.intervalImage.setImageResource(R.drawable.hm_daily);
						break;
					case "Weekly":
						holder.intervalText.setText(activity.getString(R.string.ScreenHelpAndManualWhenWeekly));
						holder.intervalImage.setImageResource(R.drawable.hm_weekly);
						break;
					case "Monthly":
						holder.intervalText.setText(activity.getString(R.string.ScreenHelpAndManualWhenMonthly));
						holder.intervalImage.setImageResource(R.drawable.hm_monthly);
						break;
					}
				} else {
					holder.intervalText.setText(R.string.ScreenHelpAndManualWhenRequired);
					holder.intervalImage.setImageResource(R.drawable.hm_when_required);
				}
			}
			if (currentStep.getMinutesRequired() != null && !currentStep.getMinutesRequired().equals("none")) {
				Resources res = activity.getResources();
				// Cuts the value at its first dot, so "5.0" becomes "5" and "12" stays "12",
				// before formatting it into the localized time string.
				String timeString = currentStep.getMinutesRequired().contains(".")  ? currentStep.getMinutesRequired().substring(0,currentStep.getMinutesRequired().indexOf(".")) : currentStep.getMinutesRequired();	
				String text = String.format(res.getString(R.string.ScreenHelpAndManualTimeRequired), timeString);
				holder.timeText.setText(text);
				holder.timeText.setVisibility(View.VISIBLE);
			} else {
				// Hidden for a missing or "none" value so a recycled row does not keep another
				// step's time.
				holder.timeText.setVisibility(View.GONE);
			}
			
			// Tries the locale-prefixed name first and then the "en_" prefix. If both give 0,
			// setBackgroundResource(0) removes the background.
			int imageId = CoffeeUtility
					.getDrawableResourceId(
							activity,
							activity.getString(R.string.help_manual_locale)
									+ currentStep.getStartImage());
			if (imageId == 0) {
				imageId = CoffeeUtility
						.getDrawableResourceId(activity,
								"en_" + currentStep.getStartImage());

			}
			
			holder.stepImage.setBackgroundResource(imageId);
			
			// Only tablet holders have the media views, so phones skip this.
			if(SaecoAvantiApplication.getInstance().isTablet()) {
				updateMediaVisibility(holder, currentStep);
			}
		}

        
        // Both listeners are set on every bind so a recycled row reports its current position, not
        // the one it was created for.
        holder.guideButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (listener != null) {
					listener.onStrengthSelected(position);
				}
			}
		});
        
        
        rowView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onStrengthPreview(position);
				}
				
			}
		});
		
		return rowView;
	}
	
	private void updateMediaVisibility(HMStepAdapter.ViewHolder holder, HMStepInfo currentStep) {
		// The media views are null on phones, so each is also checked before use.
		if (holder == null || currentStep == null) {
			return;
		}

		// Network state is checked only when the row is bound; a later change shows after the row
		// is bound again.
		if (CoffeeUtility.isNetworkAvailable(activity)) {

			if (holder.playImage != null) {
				holder.playImage.setVisibility(View.VISIBLE);
			}

			if (holder.offlineOverlay != null) {
				holder.offlineOverlay.setVisibility(View.GONE);
			}

			if (holder.offlineMessage != null) {
				holder.offlineMessage.setVisibility(View.GONE);
			}

			if (holder.durationText != null) {
				holder.durationText.setVisibility(View.VISIBLE);
				// The duration text comes from HelpManualLoader.formatTime applied to the step's
				// video duration.
				holder.durationText.setText((HelpManualLoader
						.formatTime(currentStep.getVideoDuration())));
			}


		} else {

			if (holder.playImage != null) {
				holder.playImage.setVisibility(View.GONE);
			}

			if (holder.offlineMessage != null) {
				holder.offlineMessage.setVisibility(View.VISIBLE);
			}

			if (holder.durationText != null) {
				holder.durationText.setVisibility(View.GONE);
			}

			if (holder.offlineOverlay != null) {
				holder.offlineOverlay.setVisibility(View.VISIBLE);
			}



		}
	}

	/**
	 * Views found once per inflated row; the four media fields stay null unless the app runs on a
	 * tablet.
	 */
	static class ViewHolder {
		public TextView intervalText;
		public TextView timeText;
		public ImageView intervalImage;
		public TextView titleView;
		public Button guideButton;
		public ImageView stepImage;
		public ImageView playImage;
		public View  offlineOverlay;
		public TextView durationText;
		public TextView offlineMessage;
		public ViewHolder(View rowView, Context activity) {
			titleView = (TextView) rowView.findViewById(R.id.tv_hm_details_step_title);
			intervalText = (TextView) rowView.findViewById(R.id.tv_hm_details_interval_text);
			timeText = (TextView) rowView.findViewById(R.id.tv_hm_details_time_required);
			guideButton = (Button) rowView.findViewById(R.id.btn_hm_details_read_guide);
			stepImage = (ImageView) rowView.findViewById(R.id.iv_hm_details_step);
			// Loaded from the app's assets each time a holder is built and applied only to the
			// guide button.
			Typeface typeface = Typeface.createFromAsset(activity.getAssets(),
					"fonts/GillSansStdLight.otf");
			guideButton.setTypeface(typeface);
			intervalImage = (ImageView) rowView.findViewById(R.id.iv_hm_details_interval);
			if(SaecoAvantiApplication.getInstance().isTablet()){
				playImage = (ImageView) rowView.findViewById(R.id.iv_hm_details_play);
				offlineOverlay =  rowView.findViewById(R.id.fl_off_line_overlay);
				durationText = (TextView) rowView.findViewById(R.id.tv_hm_details_list_item_time);
				offlineMessage = (TextView)  rowView.findViewById(R.id.tv_hm_details_off_line_message);
				offlineMessage = (TextView) rowView.findViewById(R.id.tv_hm_details_off_line_message);
			}

		}
		
	}
	
}
