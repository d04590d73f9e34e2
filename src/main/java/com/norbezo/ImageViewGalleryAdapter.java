/*
 * Adapter over an array of drawable resource ids. getItem returns the id boxed as an Integer.
 * getView builds a new square ImageView for it on every call.
 */
package com.norbezo;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Each item shows one drawable of the list, as a square thumbnail of 56 dp with 4 dp margins.
 */
public class ImageViewGalleryAdapter extends BaseAdapter {
	private Context context;
	int[] list;

	public ImageViewGalleryAdapter(Context context, int[] list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.length;
	}

	@Override
	public Object getItem(int position) {
		return list[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Converts dp to pixels. At density 2.0 the thumbnail is 112 px and each margin 8 px; the
		// casts truncate, so density 1.5 gives 84 and 6.
		float density = context.getResources().getDisplayMetrics().density;
		int size = (int) (56 * density);
		int margin = (int) (4 * density);
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(list[position]);
		// FIT_XY stretches the drawable to the square, so its aspect ratio is not kept.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
		lp.setMargins(margin, margin, margin, margin);
		imageView.setLayoutParams(lp);
		return imageView;
	}

}
