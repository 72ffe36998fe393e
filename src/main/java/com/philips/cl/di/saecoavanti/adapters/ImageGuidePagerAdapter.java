/*
 * Supplies a ViewPager with one page per drawable resource id in the list. Each page inflates the
 * same item layout and puts the id into its ImageView, as image source or as background depending
 * on the constructor flag. The page view itself is added to the container and returned as the page
 * key, which isViewFromObject compares by identity and destroyItem removes.
 */
package com.philips.cl.di.saecoavanti.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.philips.cl.di.saecoavanti.R;

import java.util.ArrayList;

public class ImageGuidePagerAdapter extends PagerAdapter {

	private Context context;
	private ArrayList<Integer> imageIds;
	private boolean useImageResource = false;

	public ImageGuidePagerAdapter(Context context, ArrayList<Integer> imageIds, boolean useImageResource) {
		this.context = context;
		this.imageIds = imageIds;
		this.useImageResource = useImageResource;
	}

	@Override
	public int getCount() {
		// A null list yields zero pages.
		return imageIds != null ? imageIds.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(
				R.layout.imageguide_pager_item, container, false);
		ImageView imageView = (ImageView) itemView
				.findViewById(R.id.iv_pager_item);
		imageView.setAdjustViewBounds(true);
		// With the flag set the drawable is the image source, so adjustViewBounds applies to it;
		// otherwise it is drawn as background and stretched to the view's bounds.
		if (useImageResource) {
		imageView.setImageResource(imageIds.get(position));
		} else {
			imageView.setBackgroundResource(imageIds.get(position));
		}
		container.addView(itemView);
		return itemView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The cast requires the item layout's root to be a RelativeLayout, or this throws
		// ClassCastException.
		container.removeView((RelativeLayout) object);
	
	}

}
