package com.utils;

import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * Gallery pick with cropping, used on the one device model whose gallery needs it. The request is
 * started from the fragment so the result comes back to its onActivityResult (as
 * StaticUtils.CROP_BUTTON) and then to ActivityResult.
 */
public class CropCaptureImage {

	public static void cropMotorolaGalleryImage(Fragment fragment) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		// The cropped picture comes back inline in the result's "data" extra.
		intent.putExtra("return-data", true);
		fragment.startActivityForResult(intent, StaticUtils.CROP_BUTTON);
	}
}
