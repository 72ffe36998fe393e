/*
 * Shows the scenes of one help-and-manual step as list rows, each with a numbered title bar, a
 * description and the scene's slide images. getView recycles a row through the holder kept in its
 * tag. It styles the row as selected or default, binds the title, and resolves each slide's image
 * name to a drawable id. One resolved image goes to a plain image view; several go to a pager with
 * arrows and a "page/total" indicator. The hasPreparation flag is set while rows are bound and
 * changes the numbering and image handling of later bindings. The selected position and progress
 * are read only when a row is bound.
 */
package com.philips.cl.di.saecoavanti.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.SaecoAvantiApplication;
import com.philips.cl.di.saecoavanti.parser.dataobjects.helpandmanual.HMStepInfo;
import com.philips.cl.di.saecoavanti.parser.dataobjects.helpandmanual.Scene;
import com.philips.cl.di.saecoavanti.parser.dataobjects.helpandmanual.Slide;
import com.philips.cl.di.saecoavanti.util.CoffeeUtility;
import com.philips.cl.di.saecoavanti.view.custom.XCircullarDottedProgress;

import java.util.ArrayList;
import java.util.List;

public class HMImageGuideAdapter extends BaseAdapter {

	/**
	 * Becomes true once any preparation scene has been bound and is never reset, so rows bound
	 * before that are numbered from 1 rather than 0.
	 */
	public boolean hasPreparation;
	private HMStepInfo stepInfo;

	private Context context;
	/**
	 * -1 means no row is selected; any other value gets the orange style.
	 */
	private int selectedPosition = -1;
	/**
	 * Percentage-like value for the selected row's progress ring; only values above 0 show the
	 * ring.
	 */
	private int progress;

	public HMImageGuideAdapter(Context context, HMStepInfo stepInfo) {
		this.context = context;
		this.stepInfo = stepInfo;
	}

	@Override
	public int getCount() {
		// Returns 0 when stepInfo or its scene list is null, so the list asks for no rows and
		// getView's unchecked scene lookup is never reached.
		if (stepInfo != null && stepInfo.getScenes() != null) {
			return stepInfo.getScenes().size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {

		if (stepInfo != null && stepInfo.getScenes() != null) {
			// Throws IndexOutOfBoundsException for a position outside the scene list, as List.get
			// does.
			return stepInfo.getScenes().get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		final ImageGuideHolder holder;
		// Only a freshly inflated row looks its views up; a recycled row reuses the holder stored
		// in its tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.fragment_hm_image_guide_item,
					null);
			holder = new ImageGuideHolder(rowView);
			rowView.setTag(holder);
		} else {
			holder = (ImageGuideHolder) rowView.getTag();
		}

		// Every branch applies one full style, because a recycled row may still carry the other
		// style.
		if (selectedPosition != -1) {
			if (position == selectedPosition) {
				applySelectedStyle(holder);
			} else {
				applyDefaultStyle(holder);
			}
		} else {
			applyDefaultStyle(holder);
		}

		Scene currentScene = stepInfo.getScenes().get(position);

		if (currentScene != null) {

			// Set before any slide binding, since bindSingleSlide and bindMultiSlides test it for
			// row 0.
			if (currentScene.isIsPreparationScene()) {
				hasPreparation = true;
			}

			if (currentScene.getTitle() != null) {

				if (currentScene.isIsPreparationScene()) {
					bindPreparationScene(context, position, holder,
							currentScene);
				} else {
					bindSceneTitle(position, holder, currentScene);
				}
			}

			// Cleared first: a recycled row may still show another scene's description.
			holder.descText.setText(null);
			// addSlideImage fills pageList with the drawable ids that resolved and sets the
			// description from slide 0; slides that are null or have no resolvable image add
			// nothing.
			List<Slide> slides = currentScene.getSlides();
			if (slides != null && slides.size() > 0) {

				ArrayList<Integer> pageList = new ArrayList<Integer>();

				for (int i = 0; i < slides.size(); i++) {
					addSlideImage(holder, slides, pageList, i);
				}

				// The indicator always starts at page 1: for 3 resolved images it reads "1/3", and
				// the pager path is taken.
				int imageCount = pageList.size();
				if (imageCount > 0) {
					holder.imagesView.setVisibility(View.VISIBLE);
					holder.positionText.setVisibility(View.VISIBLE);
					holder.positionText.setText("1" + "/" + imageCount);

					if (imageCount == 1) {

						bindSingleSlide(position, holder, pageList);
						
					} else {

						bindMultiSlides(position, holder, currentScene,
								pageList, imageCount);
					}

				} else {
					// Slides exist but none resolved to a drawable, so the images area is hidden:
					// INVISIBLE on tablets keeps its space, GONE elsewhere collapses it.
					updateOfflineOverlay(holder);
				}

			}

		}

		return rowView;
	}

	/**
	 * Caches the row's views after one lookup each; getView stores it as the row's tag.
	 */
	static class ImageGuideHolder {
		public TextView titleText;
		public TextView indexText;
		public TextView descText;
		public TextView positionText;
		public TextView numberText;
		public ViewPager pager;
		public ImageView prevArrow;
		public ImageView nextArrow;
		public RelativeLayout titleBar;
		public XCircullarDottedProgress progressRing;
		public LinearLayout requiredContainer;
		public TextView requiredText;
		public ImageView guideImage;
		public RelativeLayout imagesView;

		public ImageGuideHolder(View rowView) {
			titleText = (TextView) rowView.findViewById(R.id.tv_hm_ig_step_title);
			indexText = (TextView) rowView.findViewById(R.id.tv_hm_ig_step_title_index);
			descText = (TextView) rowView.findViewById(R.id.tv_hm_ig_step_desc);
			positionText = (TextView) rowView.findViewById(R.id.tv_hm_ig_current_image_pos);
			numberText = (TextView) rowView.findViewById(R.id.tv_hm_ig_step_number);
			pager = (ViewPager) rowView.findViewById(R.id.view_pager_hm_ig_view);
			prevArrow = (ImageView) rowView.findViewById(R.id.iv_hm_ig_left_arrow);
			nextArrow = (ImageView) rowView.findViewById(R.id.iv_hm_ig_right_arrow);
			titleBar = (RelativeLayout) rowView.findViewById(R.id.rl_title_container);
			progressRing = (XCircullarDottedProgress) rowView.findViewById(R.id.xCircullarDottedProgress);
			requiredContainer = (LinearLayout) rowView.findViewById(R.id.ll_required_items);
			requiredText = (TextView) rowView.findViewById(R.id.tv_required_items);
			guideImage = (ImageView) rowView.findViewById(R.id.iv_ig_guide);
			imagesView = (RelativeLayout) rowView.findViewById(R.id.images_view_hm);
		}
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	private void bindMultiSlides(int position, final ImageGuideHolder holder, Scene currentScene,
			ArrayList<Integer> pageList, int imageCount) {
		// The single image view is hidden here because a recycled row may have shown it for a
		// one-image scene.
		holder.guideImage.setVisibility(View.GONE);
		holder.pager.setVisibility(View.VISIBLE);
		
		ImageGuidePagerAdapter adapter = null;
		

		// The flag is true only for row 0 after a preparation scene was bound, the same case
		// bindSingleSlide treats as image source rather than background.
		if (position == 0 && hasPreparation) {
			adapter = new ImageGuidePagerAdapter(context.getApplicationContext(), pageList, true);
		} else {
			adapter = new ImageGuidePagerAdapter(context.getApplicationContext(), pageList, false);
		}
		
		holder.pager.setAdapter(adapter);

		// The pager is shown from its first page here, so only the next arrow starts visible.
		holder.prevArrow.setVisibility(View.GONE);
		holder.nextArrow.setVisibility(View.VISIBLE);

		attachPageListener(holder, currentScene, pageList, imageCount);

		bindArrowListeners(holder);
		
	}

	private void bindSingleSlide(int position, final ImageGuideHolder holder,
			ArrayList<Integer> pageList) {
		holder.prevArrow.setVisibility(View.GONE);
		holder.nextArrow.setVisibility(View.GONE);

		holder.pager.setVisibility(View.GONE);
		// Dropping the adapter keeps a recycled pager from holding the previous scene's pages
		// while hidden.
		holder.pager.setAdapter(null);

		holder.guideImage.setVisibility(View.VISIBLE);
		// The preparation row sets the image as source and clears the background; other rows do
		// the reverse. Clearing the other slot removes a drawable left by a recycled row.
		if (position == 0 && hasPreparation) {
			holder.guideImage.setImageResource(pageList.get(0));
			holder.guideImage.setBackgroundResource(0);
		} else {
			holder.guideImage.setBackgroundResource(pageList.get(0));
			holder.guideImage.setImageResource(0);
		}
	}

	private void attachPageListener(final ImageGuideHolder holder,
			Scene currentScene, final ArrayList<Integer> imageList,
			final int imageCount) {

		// A recycled row's pager still holds the listener of the scene it showed before.
		holder.pager.clearOnPageChangeListeners();
		holder.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// ViewPager reports a 0-based page index, so it is turned into the 1-based number
				// the indicator shows.
				updatePageIndicator(holder, imageList, imageCount, position + 1);

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			private void updatePageIndicator(ImageGuideHolder holder,
					ArrayList<Integer> imageList, int imageCount, int position) {
				// imageList.size() equals imageCount here. With 3 images, index 2 gives "3/3" with
				// the previous arrow shown and the next arrow hidden; index 0 gives "1/3" with the
				// previous arrow hidden.
				holder.positionText.setText(position + "/" + imageList.size());

				if (position == 1) {
					holder.prevArrow.setVisibility(View.GONE);
				} else {
					if (holder.prevArrow.getVisibility() != View.VISIBLE) {
						holder.prevArrow.setVisibility(View.VISIBLE);
					}
				}

				if (position == imageCount) {
					holder.nextArrow.setVisibility(View.GONE);
				} else {
					if (holder.nextArrow.getVisibility() != View.VISIBLE) {
						holder.nextArrow.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	/**
	 * Each click moves the pager one page with smooth scrolling; setOnClickListener replaces any
	 * listener a recycled row had.
	 */
	private void bindArrowListeners(final ImageGuideHolder holder) {
		holder.prevArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				holder.pager.setCurrentItem(holder.pager.getCurrentItem() - 1,
						true);

			}
		});

		holder.nextArrow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				holder.pager.setCurrentItem(holder.pager.getCurrentItem() + 1,
						true);

			}
		});
	}

	/**
	 * Sets the same five properties as applySelectedStyle, so switching a recycled row between
	 * styles leaves nothing behind.
	 */
	private void applyDefaultStyle(ImageGuideHolder holder) {
		holder.titleBar
				.setBackgroundColor(context.getResources().getColor(
						R.color.hm_ig_title_bg));
		holder.progressRing.setVisibility(View.GONE);
		holder.numberText.setBackgroundColor(context.getResources().getColor(
				R.color.hm_ig_step_count_bg));
		holder.titleText.setTextColor(context.getResources().getColor(
				R.color.hm_video_item_text_color));
		holder.indexText.setTextColor(context.getResources().getColor(
				R.color.hm_video_item_text_color));
	}

	private void applySelectedStyle(ImageGuideHolder holder) {
		holder.titleBar.setBackgroundColor(context.getResources().getColor(
				R.color.btnOrange));

		// The progress ring appears only on the selected row and only for progress above 0.
		// Otherwise it is hidden, as applyDefaultStyle does.
		if (progress > 0) {
			holder.progressRing.setVisibility(View.VISIBLE);
			holder.progressRing.setProgress(progress);
		} else {
			holder.progressRing.setVisibility(View.GONE);
		}

		holder.numberText.setBackgroundColor(context.getResources().getColor(
				R.color.btnOrange));
		holder.titleText.setTextColor(context.getResources().getColor(
				R.color.white));
		holder.indexText.setTextColor(context.getResources().getColor(
				R.color.white));
	}

	private void bindSceneTitle(int position, final ImageGuideHolder holder,
			Scene currentScene) {
		// Undoes the INVISIBLE index and the visible required-items box that a preparation binding
		// may have left on a recycled row.
		holder.indexText.setVisibility(View.VISIBLE);

		holder.requiredContainer.setVisibility(View.GONE);

		if (hasPreparation) {
			// With a preparation scene taking the "P" slot, the next scene's position already
			// gives the right number. Position 2 shows "2. " and "2" with a preparation scene, and
			// "3. " and "3" without one.
			holder.indexText.setText(position + ". ");
			holder.titleText.setText(currentScene.getTitle());
			holder.numberText.setText(position + "");
		} else {
			holder.indexText.setText((position + 1) + ". ");
			holder.titleText.setText(currentScene.getTitle());
			holder.numberText.setText((position + 1) + "");
		}
	}

	private void bindPreparationScene(Context context, int position,
			final ImageGuideHolder holder, Scene currentScene) {
		holder.indexText.setText(position + ". ");
		// INVISIBLE keeps the index's space so the title lines up with numbered rows, while the
		// number box shows "P".
		holder.indexText.setVisibility(View.INVISIBLE);

		holder.titleText.setText(currentScene.getTitle());
		holder.numberText.setText("P");

		if (stepInfo.getProductNeeded() != null) {

			holder.requiredContainer.setVisibility(View.VISIBLE);
			holder.requiredText.setText(stepInfo.getProductNeeded());

		}

	}

	private void addSlideImage(final ImageGuideHolder holder,
			List<Slide> slides, ArrayList<Integer> pageList, int i) {

		if (slides.get(i) != null) {

			// Only the first slide's text becomes the row description; text on later slides is not
			// shown.
			if (i == 0 && slides.get(i).getText() != null) {
				holder.descText.setText(slides.get(i).getText());
			}

			if (slides.get(i).getFilename() != null) {

				// Looks the image up under the locale prefix from resources plus the slide's file
				// name. An id of 0 means nothing was found, and the "en_" prefix is tried next. A
				// name found under neither adds no page.
				int id = CoffeeUtility.getDrawableResourceId(context, context.getString(R.string.help_manual_locale)+ slides.get(i).getFilename());
				if (id == 0) {
					id = CoffeeUtility.getDrawableResourceId(context, "en_"+ slides.get(i).getFilename());
				}
				if (id != 0) {
					pageList.add(id);
				}
			}
		}
	}
	
	private void updateOfflineOverlay(final ImageGuideHolder holder) {
		
		if(SaecoAvantiApplication.getInstance().isTablet()) {
			holder.imagesView.setVisibility(View.INVISIBLE);
		} else {
			holder.imagesView.setVisibility(View.GONE);
		}
	}

	public int getProgress() {
		return progress;
	}

	/**
	 * Takes effect only when the selected row is bound again, since applySelectedStyle reads it
	 * during getView.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
	}

}
