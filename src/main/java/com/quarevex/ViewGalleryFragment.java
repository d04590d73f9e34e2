/*
 * Fills the gallery layout with one full-width image per saved jpg file, walking the file list
 * from its end. onCreateView inflates the layout, and onViewCreated then finds the gallery
 * container through the activity, decodes each file and adds it with equal side and top margins.
 */
package com.quarevex;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvalio.split.camera.R;
import com.ixvalio.split.camera.StartActivity;
import com.utils.BitmapUtils;
import com.utils.GetDirectoryList;
import com.utils.StaticUtils;

/**
 * Gallery screen: the saved stories (the jpg files of the Split_Story folder), newest first, one
 * under the other at the screen's width. Back is handled by StartActivity.
 */
public class ViewGalleryFragment extends Fragment {
	/**
	 * Cast to StartActivity, so the fragment is meant to live only in that activity.
	 */
	StartActivity activity;
	LinearLayout galleryLayout;

	@SuppressLint("NewApi")
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		activity = (StartActivity) getActivity();

		galleryLayout = (LinearLayout) activity.findViewById(R.id.gallery_layout);

		String path = GetDirectoryList.getDirectory(activity, "/"
				+ StaticUtils.SAVE_IMAGE_FOLDER);
		// When the list is empty the loop below never runs, and the gallery stays empty.
		String[] fileList = GetDirectoryList.getJPGFileList(path, "jpg");

		// The list comes in the order the files were written, so it is walked from its end to
		// put the newest story first. Thumbnails are decoded sampled to about the screen width.
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		// Example: a 1080 px wide screen gives a 27 px margin on the left, top and right of each
		// image.
		int margin = width / 40;
		for (int i = fileList.length - 1; i >= 0; i--) {
			Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFile(path + "/"
					+ fileList[i], width, width / 2);
			ImageView imageView = new ImageView(activity);
			// adjustViewBounds lets the height follow the bitmap's aspect ratio at full width.
			imageView.setAdjustViewBounds(true);
			imageView.setImageBitmap(bitmap);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(margin, margin, margin, 0);
			galleryLayout.addView(imageView, params);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.view_gallery_fragment_layout, container,
				false);
	}
}
