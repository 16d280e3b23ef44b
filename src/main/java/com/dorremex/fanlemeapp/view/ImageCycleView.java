/*
 * Shows a row of remote images in a ViewPager, with one dot per image laid over the bottom, and
 * turns the pages on a timer. setImageResources builds the image views and the dots together, so
 * dot i always belongs to page i. The page-change listener recolours the dots, and the turn
 * runnable moves to the next page and reposts itself. The interval field and the dots' child count
 * are shared between setImageResources and turn.
 */
package com.dorremex.fanlemeapp.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorremex.fanlemeapp.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动轮播的广告图，底部为圆点指示器
 */
public class ImageCycleView extends FrameLayout {

	public interface ImageClickListener {
		void onImageClick(int position, View imageView);
	}

	private ViewPager pager;
	private LinearLayout dots;
	private int interval;
	/**
	 * Wraps to page 0 after the last: with 3 images, page 2 gives (2 + 1) % 3 = 0. It divides by
	 * the dot count, so it may only run while at least one image is set.
	 */
	private final Runnable turn = new Runnable() {
		@Override
		public void run() {
			pager.setCurrentItem((pager.getCurrentItem() + 1) % dots.getChildCount());
			// Reposts itself, so the turning continues until setImageResources removes it.
			postDelayed(this, interval);
		}
	};

	public ImageCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		addView(pager);
		dots = new LinearLayout(context);
		addView(dots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Assumes each dot's background is a GradientDrawable, as setImageResources makes
				// it.
				for (int i = 0; i < dots.getChildCount(); i++) {
					((GradientDrawable) dots.getChildAt(i).getBackground())
							.setColor(i == position ? Color.WHITE : Color.GRAY);
				}
			}
		});
	}

	/**
	 * Shows the images from the first and turns to the next one every intervalSeconds. A new call
	 * replaces the images and restarts the turning. The titles are not shown.
	 */
	public void setImageResources(ArrayList<String> imageUrls, ArrayList<String> titles,
			final ImageClickListener listener, int intervalSeconds) {
		// Stops the running timer first, so a second call does not leave two chains turning at
		// once.
		removeCallbacks(turn);
		dots.removeAllViews();
		final List<ImageView> images = new ArrayList<ImageView>();
		// This is 8 dp in pixels; at density 3 it is 24 px. That is the dot's width and height,
		// with half of it as side margins and all of it above and below.
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < imageUrls.size(); i++) {
			// Copied into a final local, so each click listener reports its own index.
			final int position = i;
			ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().display(image, imageUrls.get(i));
			image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onImageClick(position, v);
				}
			});
			images.add(image);
			GradientDrawable dot = new GradientDrawable();
			dot.setShape(GradientDrawable.OVAL);
			// The first dot starts white because the pager starts on page 0.
			dot.setColor(i == 0 ? Color.WHITE : Color.GRAY);
			View dotView = new View(getContext());
			dotView.setBackground(dot);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(size / 2, size, size / 2, size);
			dots.addView(dotView, params);
		}
		// The pages are the prebuilt views themselves. instantiateItem adds the stored view and
		// destroyItem only detaches it, so the view is reused when its page returns.
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(images.get(position));
				return images.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// postDelayed takes milliseconds, so 3 seconds becomes 3000.
		interval = intervalSeconds * 1000;
		// With no images, turn is not posted, which also keeps its modulo from dividing by zero.
		if (!imageUrls.isEmpty()) {
			postDelayed(turn, interval);
		}
	}
}
