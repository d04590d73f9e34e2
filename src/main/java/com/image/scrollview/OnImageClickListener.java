/*
 * Callback interface that ImageScrollView calls from its click listeners.
 */
package com.image.scrollview;

import android.view.View;

/**
 * Taps in an ImageScrollView: on a picture (its index in the adapter) or on the caption.
 */
public interface OnImageClickListener {

	void onImageClick(View view, int position);

	void onTextViewClick(View view);
}
