/*
 * Scrolls sideways a FrameLayout that holds a row of pictures with a caption TextView stacked on
 * top. Taps on a picture or on the caption go to the one OnImageClickListener, which is read at
 * tap time, so it may be set before or after setAdapter. setAdapter sizes the frame to the sum of
 * the pictures' widths and the tallest height. getImage draws that frame into a bitmap, so it
 * needs a layout pass after setAdapter.
 */
package com.image.scrollview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A horizontally scrolling composition: the adapter's pictures side by side, with one caption
 * centred over them. setAdapter rebuilds only the pictures, so the caption keeps its text,
 * typeface, colour and size from call to call.
 */
public class ImageScrollView extends HorizontalScrollView {

	FrameLayout frameLayout;
	LinearLayout imageLayout;
	TextView textView;
	/**
	 * Null until setImageClickListner is called; taps are dropped while it is null.
	 */
	OnImageClickListener listener;

	public ImageScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		frameLayout = new FrameLayout(context);
		imageLayout = new LinearLayout(context);
		// The row is added first, so the caption added after it draws on top.
		frameLayout.addView(imageLayout);
		textView = new TextView(context);
		textView.setText("Enter your text here");
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(15);
		textView.setGravity(Gravity.CENTER);
		textView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onTextViewClick(v);
				}
			}
		});
		// Centred in the frame; setAdapter later replaces these params with the row's total width.
		frameLayout.addView(textView, new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		addView(frameLayout);
	}

	/**
	 * Puts the adapter's pictures in order; a tap on the picture at index i reports i. The
	 * caption is sized to the pictures' total width, so long text wraps within them.
	 */
	public void setAdapter(ImageScrollAdapter adapter) {
		// Pictures from an earlier adapter are dropped. The caption belongs to frameLayout, not to
		// this row, so it stays.
		imageLayout.removeAllViews();
		int width = 0, height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View v = adapter.getView(i, null, imageLayout);
			// A final copy of i for the anonymous listener, so each view reports its own index.
			final int position = i;
			v.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onImageClick(v, position);
					}
				}
			});
			imageLayout.addView(v);
			// Reads the sizes the adapter set. Three pictures of 300 x 400 give a 900 x 400 frame.
			width += v.getLayoutParams().width;
			height = Math.max(height, v.getLayoutParams().height);
		}
		// Exact sizes, so the whole composition is laid out (and captured by getImage) even
		// where it is taller than this view.
		frameLayout.setLayoutParams(new LayoutParams(width, height));
		// Width equals the row, so the text wraps within the pictures. An empty adapter gives
		// width 0.
		textView.setLayoutParams(new FrameLayout.LayoutParams(width,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void setImageClickListner(OnImageClickListener listener) {
		this.listener = listener;
	}

	public void setTextViewTypeFace(Typeface typeface) {
		textView.setTypeface(typeface);
	}

	public void setTextViewTextColor(int color) {
		textView.setTextColor(color);
	}

	/** Size in sp. */
	public void setTextViewTextSize(int size) {
		textView.setTextSize(size);
	}

	public String getTextViewText() {
		return textView.getText().toString();
	}

	public void setTextViewText(String text) {
		textView.setText(text);
	}

	/**
	 * A new bitmap of the whole composition, pictures and caption, also the parts scrolled out
	 * of sight. Drawn straight from the laid-out views rather than through the drawing cache
	 * (TakeShot), whose size limit (the screen's area) a story of 4 or 5 slices exceeds.
	 */
	public Bitmap getImage() {
		// Both sizes are 0 until the frame has been laid out, and createBitmap throws on a zero
		// size, so call this only after layout.
		Bitmap bitmap = Bitmap.createBitmap(frameLayout.getWidth(),
				frameLayout.getHeight(), Bitmap.Config.ARGB_8888);
		// Draws the frame from its own origin, so the current scroll position does not matter.
		frameLayout.draw(new Canvas(bitmap));
		return bitmap;
	}
}
