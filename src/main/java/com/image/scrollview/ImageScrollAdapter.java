/*
 * Supplies one ImageView per bitmap to ImageScrollView.setAdapter. setAdapter calls getView for
 * each index in turn and sums the fixed sizes set here. selectedPosition is read only while a view
 * is built, so a later setSelectedPosition shows only once the views are built again.
 */
package com.image.scrollview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Pictures of an ImageScrollView, each stretched to width x height. The picture at the selected
 * position gets a yellow frame; -1 selects none.
 */
public class ImageScrollAdapter extends BaseAdapter {
	private Context context;
	ArrayList<Bitmap> list;
	int selectedPosition, width, height;
	/**
	 * Padding in pixels on each side. The picture shrinks by 12 pixels in each direction, and the
	 * yellow background shows around it as the frame.
	 */
	int frame = 6;

	public ImageScrollAdapter(Context context, ArrayList<Bitmap> list,
			int selectedPosition, int width, int height) {
		this.context = context;
		this.list = list;
		this.selectedPosition = selectedPosition;
		this.width = width;
		this.height = height;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view on every call; convertView is not used.
		ImageView imageView = new ImageView(context);
		imageView.setImageBitmap(list.get(position));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		if (position == selectedPosition) {
			imageView.setBackgroundColor(Color.YELLOW);
			imageView.setPadding(frame, frame, frame, frame);
		}
		// Exact pixel sizes. ImageScrollView sums these widths and takes the largest height to
		// size its composition, so they must stay real sizes, not MATCH_PARENT or WRAP_CONTENT.
		imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		return imageView;
	}
}
