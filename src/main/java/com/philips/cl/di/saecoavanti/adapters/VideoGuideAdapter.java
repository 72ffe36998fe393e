/*
 * Lists the text steps of a video guide in an AdapterView. It numbers each row, highlights one
 * selected row and shows a dotted circular progress on one playing row. Selection, progress
 * position and progress value are plain fields set from outside. No setter notifies the view, so a
 * change shows only after the caller asks the list to redraw, for example with
 * notifyDataSetChanged. Each row caches its child views in a VideoGuideViewHolder stored as the
 * view's tag.
 */
package com.philips.cl.di.saecoavanti.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.view.custom.XCircullarDottedProgress;

import java.util.List;

public class VideoGuideAdapter extends BaseAdapter{

	private final Context context;
	private final List<String> steps;
	/**
	 * -1 means no row is selected; progressPosition follows the same rule.
	 */
	private int selectedPosition=-1;
	private int progressPosition=-1;
	/**
	 * When set, row 0 is an unnumbered intro and the rows after it are numbered from 1.
	 */
	private boolean indexFromZero = false;
	/**
	 * Applied only to the row at progressPosition; 0 or less hides the circle there as well.
	 */
	private int progress;
	public VideoGuideAdapter(Context context, List<String> steps, boolean indexFromZero) {
		this.context = context;
		this.steps = steps;
		this.indexFromZero = indexFromZero;
	}
	
	public void setProgress(int progress){
		this.progress = progress;
	}
	
	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
		return steps != null ? steps.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return steps != null ? steps.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VideoGuideViewHolder holder ;
		if(convertView == null){
      LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			holder = new VideoGuideViewHolder();
			convertView = vi.inflate(R.layout.fragment_hm_video_guide_item, parent, false);
			holder.stepText = (TextView)convertView.findViewById(R.id.tv_step);
			holder.indexText = (TextView) convertView.findViewById(R.id.tv_step_index);
			holder.progressCircle = (XCircullarDottedProgress) convertView.findViewById(R.id.xCircullarDottedProgress);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_video_list_layout);
			// Keeping the holder as the tag lets recycled rows skip the findViewById calls.
			convertView.setTag(holder);
		}else{
			holder = (VideoGuideViewHolder) convertView.getTag();
		}
		// Numbering example: with indexFromZero, positions 0, 1 and 2 show a hidden 1., then 1.
		// and 2.; without it they show 1., 2. and 3.
		if(indexFromZero) {
            if(position == 0) {
                holder.indexText.setText("1. ");
                // INVISIBLE rather than GONE keeps the index's width, so the first step's text
                // lines up with the numbered ones.
                holder.indexText.setVisibility(View.INVISIBLE);
                holder.stepText.setText(steps.get(position));
            }else {
                holder.indexText.setText(position + ". ");
                holder.indexText.setVisibility(View.VISIBLE);
                holder.stepText.setText(steps.get(position));
            }
		}else {
            holder.indexText.setVisibility(View.VISIBLE);
            holder.indexText.setText(position + 1 + ". ");
            holder.stepText.setText(steps.get(position));
        }
		// Every branch sets the background and both text colours, so a recycled row never keeps
		// another row's highlight.
		if (selectedPosition != -1) {
			if (position == selectedPosition) {
				// Color is changed for the selection highlight
				holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.btnOrange));
                holder.stepText.setTextColor(context.getResources().getColor(R.color.hm_ig_title_bg));
                holder.indexText.setTextColor(context.getResources().getColor(R.color.hm_ig_title_bg));
			} else {
				// Non - selected views are set to same color
                holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.hm_ig_title_bg));
				holder.stepText.setTextColor(context.getResources().getColor(R.color.hm_video_item_text_color));
                holder.indexText.setTextColor(context.getResources().getColor(R.color.hm_video_item_text_color));
			}
		} else {
            holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.hm_ig_title_bg));
            holder.stepText.setTextColor(context.getResources().getColor(R.color.hm_video_item_text_color));
            holder.indexText.setTextColor(context.getResources().getColor(R.color.hm_video_item_text_color));
        }
		// Likewise every branch sets the circle's visibility, so only the playing row can show
		// progress after recycling.
		if (progressPosition != -1) {
			if (position == progressPosition) {
				// Progress is shown only on the item currently playing
				if(progress >0) {
					holder.progressCircle.setVisibility(View.VISIBLE);
					holder.progressCircle.setProgress(progress);
				} else {
					holder.progressCircle.setVisibility(View.GONE);
				}
			} else {
				holder.progressCircle.setVisibility(View.GONE);
			}
		} else {
			holder.progressCircle.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	public int getProgress(){
		return progress;
	}
	
	public void setProgressPosition(int position){
		this.progressPosition = position;
	}

	static class VideoGuideViewHolder{
		TextView stepText;
		TextView indexText;
		XCircullarDottedProgress progressCircle;
		RelativeLayout itemLayout;
	}
}
