/*
 * One-method callback that receives the tapped view and its index.
 */
package com.norbezo;

import android.view.View;

/**
 * Click on a HorizontalGallery item; position is the item's index in the adapter.
 */
public interface OnCustomListener {

	void onItemClick(View v, int position);
}
