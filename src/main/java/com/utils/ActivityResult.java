/*
 * Turns a gallery pick or crop result into a bitmap and passes it to the story fragment.
 * activityOnResult ignores other request codes and failed results. It then takes the picture from
 * the result's Uri, through decodeUri, or else from an inline "data" bitmap. With neither it shows
 * a toast instead of adding a slice. decodeUri reads the whole stream into memory and decodes it
 * twice: first only the bounds, then the pixels at a sample size computed for the slot.
 */
package com.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.quarevex.CreateStoryFragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Result of a gallery pick (StaticUtils.GALLERY_INTENT_VALUE) or of the pick-and-crop
 * (StaticUtils.CROP_BUTTON, see CropCaptureImage): the chosen picture becomes the next slice of
 * the story. CreateStoryFragment.addSelectedImageAtTop scales it to the slot itself.
 */
public class ActivityResult {

	public static void activityOnResult(CreateStoryFragment fragment, int requestCode, int resultCode, Intent data,
			String manufacturer, String model, int slotWidth, int slotHeight) {
		// Every activity result may be routed here, so only the two picture request codes are
		// handled.
		if (requestCode != StaticUtils.GALLERY_INTENT_VALUE && requestCode != StaticUtils.CROP_BUTTON) {
			return;
		}
		// Cancelled or failed picks leave the story as it is.
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}

		Bitmap bitmap = null;
		// A Uri is preferred; the inline bitmap is read only when the result has no Uri.
		Uri uri = data.getData();
		if (uri != null) {
			bitmap = decodeUri(fragment, uri, slotWidth, slotHeight);
		} else {
			// A crop activity may hand the cropped picture back inline instead of as a Uri.
			Bundle extras = data.getExtras();
			if (extras != null) {
				Parcelable inline = extras.getParcelable("data");
				if (inline instanceof Bitmap) {
					bitmap = (Bitmap) inline;
				}
			}
		}

		// Covers an unreadable Uri, a non-image file and a result with neither a Uri nor a bitmap.
		if (bitmap == null) {
			fragment.blankImageShowToast("This image can't be used, please choose another one");
			return;
		}
		fragment.addSelectedImageAtTop(bitmap);
	}

	/**
	 * Reads the picked picture through the content resolver and decodes it at about slot size.
	 * Null when it can't be read or isn't an image.
	 */
	private static Bitmap decodeUri(CreateStoryFragment fragment, Uri uri, int slotWidth, int slotHeight) {
		byte[] bytes;
		// Declared outside the try so the finally block can close whatever stream was opened.
		InputStream in = null;
		try {
			in = fragment.getActivity().getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			// The bytes are buffered because a stream can be read only once, and the picture is
			// decoded twice from them.
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			bytes = out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (SecurityException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass fills only outWidth and outHeight, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		// Data that is not a decodable image leaves the sizes unset, so the method gives up before
		// the full decode.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		// The sample size comes from the real picture size and the slot size, so a large photo is
		// decoded at a fraction of its full resolution.
		options.inSampleSize = BitmapUtils.calculateInSampleSize(options, slotWidth, slotHeight);
		options.inJustDecodeBounds = false;
		// The full decode can still return null, and the caller then shows the toast.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
	}
}
