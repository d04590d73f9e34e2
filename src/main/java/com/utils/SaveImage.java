/*
 * Saves bitmaps as image files under a named folder and manages those folders and files. Each path
 * is resolved the same way: under the external storage root when it is mounted writable, otherwise
 * under an app-private directory from getDir. saveInGalleryImage, saveTemporaryImage and
 * saveTemporaryImage1 only build a file name and pass it to SaveImageFile. SaveImageFile
 * compresses and writes the image, records imagePath and, outside "temp", asks the media scanner
 * to index the file. The delete and lookup helpers take folder names resolved by the same rules.
 */
package com.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SaveImage {

	/**
	 * Path of the most recent completed save, shared by all callers; a save that throws before
	 * writing leaves the previous value.
	 */
	public static String imagePath;
	/**
	 * Timestamp of the last gallery save, overwritten on each call.
	 */
	static String timeStamp;
	/**
	 * Name suffix for saveTemporaryImage, shared process-wide and starting at 1 each time the
	 * class is loaded.
	 */
	static int count = 1;
	String dirName, saveFilePath;

	/**
	 * A failed write throws IOException to the caller; other errors are printed and swallowed.
	 * With isRecycle the bitmap is recycled even when writing failed, so it must not be used
	 * afterwards.
	 */
	public static void SaveImageFile(Context context, Bitmap bitmap, String fileName, String imageFolder,
			String format, CompressFormat form, int cmplvl, boolean isRecycle) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// The whole image is compressed into memory first, so the file is opened only once the
			// bytes exist; cmplvl is the quality passed to Bitmap.compress.
			bitmap.compress(form, cmplvl, bytes);
			// getFilePath creates the folder if it is missing, so opening a file in a new folder
			// does not fail for that reason.
			FileOutputStream stream = new FileOutputStream(getFilePath(context, fileName, format, imageFolder));
			try {
				// write the bytes in file
				stream.write(bytes.toByteArray());
			} finally {
				stream.close();
			}
			// images outside the "temp" folder are announced to the media scanner
			if (!imageFolder.equals("temp")) {
				// The path is resolved again by the same rules that chose the file just written.
				imagePath = getFilePath(context, fileName, format, imageFolder);
				File file = new File(imagePath);
				galleryIntent(file, context);
			} else {
				imagePath = getFilePath(context, fileName, format, imageFolder);
			}

		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			// Recycling happens whatever the outcome.
			if (isRecycle) {
				bitmap.recycle();
			}
		}
	}

	public static void saveInGalleryImage(Context ctx, Bitmap bitmap, String fileName, String imageFolder,
			String format, CompressFormat form, int cmplvl, boolean isRecycle) throws IOException {
		// Resolution is one second: two saves of the same name within one second get the same
		// path, and the second overwrites the first.
		timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		String imageName = File.separator + fileName + "_" + timeStamp;
		SaveImageFile(ctx, bitmap, imageName, imageFolder, format, form, cmplvl, isRecycle);
	}

	/**
	 * Sends ACTION_MEDIA_SCANNER_SCAN_FILE with a file URI so the media scanner can index the new
	 * image.
	 */
	private static void galleryIntent(File f, Context context) {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri contentUri = Uri.fromFile(f);
		mediaScanIntent.setData(contentUri);
		context.sendBroadcast(mediaScanIntent);
	}

	public static void saveTemporaryImage(Context context, Bitmap bitmap, String fileName, String imageFolder,
			String format, CompressFormat form, int cmplvl, boolean isRecycle) throws IOException {
		// Incremented after the save returns; a failed write throws first and keeps the number.
		java.lang.String imageName = File.separator + fileName + count;
		SaveImageFile(context, bitmap, imageName, imageFolder, format, form, cmplvl, isRecycle);
		count++;
	}

	public static void saveTemporaryImage1(Context context, Bitmap bitmap, String fileName, String imageFolder,
			String format, CompressFormat form, int cmplvl, boolean isRecycle) throws IOException {
		// There is no suffix, so each call with the same name and folder overwrites the previous
		// file.
		java.lang.String imageName = File.separator + fileName;
		SaveImageFile(context, bitmap, imageName, imageFolder, format, form, cmplvl, isRecycle);
	}

	/**
	 * Only a mounted, writable volume counts; MEDIA_MOUNTED_READ_ONLY and every other state return
	 * false.
	 */
	public static boolean isExternalStorageAvailable() {
		String state = Environment.getExternalStorageState();
		boolean mExternalStorageAvailable, mExternalStorageWriteable;
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
		return mExternalStorageAvailable && mExternalStorageWriteable;
	}

	/**
	 * The file is removed only if its folder exists; the result of the delete is not reported.
	 */
	public static void deleteFile(Context cont, String fileName, String directoryName) {
		File file;
		if (isExternalStorageAvailable()) {
			String filepath = Environment.getExternalStorageDirectory().getPath();
			file = new File(filepath, directoryName);
		} else {
			ContextWrapper contwrap = new ContextWrapper(cont);
			File file2 = contwrap.getFilesDir();
			String filepath = file2.getPath();
			file = contwrap.getDir(directoryName, Context.MODE_PRIVATE);
		}
		if (file.exists()) {
			File file2 = new File(file, fileName);
			file2.delete();
		}
	}

	/**
	 * File.delete removes a directory only when it is empty; deleteDirectory(File) handles a
	 * folder with contents.
	 */
	public static void deleteDirectory(Context cont, String directoryName) {
		File file;
		if (isExternalStorageAvailable()) {
			String filepath = Environment.getExternalStorageDirectory().getPath();
			file = new File(filepath, directoryName);
		} else {
			ContextWrapper contwrap = new ContextWrapper(cont);
			File file2 = contwrap.getFilesDir();
			String filepath = file2.getPath();
			file = contwrap.getDir(directoryName, Context.MODE_PRIVATE);
		}
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Deletes children depth-first so each directory is empty before its own delete; listFiles
	 * returns null when the path is not a readable directory.
	 */
	public static void deleteDirectory(File path) {
		if (path.exists()) {
			File[] files = path.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						deleteDirectory(files[i]);
					} else {
						files[i].delete();
					}
				}
			}
		}
		path.delete();
	}

	public static String getFilePath(Context cont, String filename, String extension, String imageFolder) {
		File file;
		if (isExternalStorageAvailable()) {
			String filepath = Environment.getExternalStorageDirectory().getPath();
			file = new File(filepath, imageFolder);
		} else {
			ContextWrapper contwrap = new ContextWrapper(cont);
			File file2 = contwrap.getFilesDir();
			String filepath = file2.getPath();
			file = contwrap.getDir(imageFolder, Context.MODE_PRIVATE);
		}
		if (!file.exists()) {
			file.mkdirs();
		}
		// Example: filename "/pic", extension "png" and folder "Split_Story" on external storage
		// give "<root>/Split_Story//pic.png"; the doubled slash comes from the separator the save
		// methods put in front of the name.
		return file.getAbsolutePath() + "/" + filename + "." + extension;
	}

	/**
	 * Checks without creating; in the private-storage branch getDir itself creates the folder, so
	 * that branch reports it as present.
	 */
	public static boolean getDirectory(Context cont, String FolderName) {
		File file;
		if (isExternalStorageAvailable()) {
			String filepath = Environment.getExternalStorageDirectory().getPath();
			file = new File(filepath, FolderName);
		} else {
			ContextWrapper contwrap = new ContextWrapper(cont);
			File file2 = contwrap.getFilesDir();
			String filepath = file2.getPath();
			file = contwrap.getDir(FolderName, Context.MODE_PRIVATE);
		}
		if (file.exists()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Uses the same resolution as getFilePath and returns the folder path, creating the folder if
	 * it is missing.
	 */
	public static String getDirectoryPath(Context cont, String FolderName) {

		File file;
		if (isExternalStorageAvailable()) {
			String filepath = Environment.getExternalStorageDirectory().getPath();
			file = new File(filepath, FolderName);
		} else {
			ContextWrapper contwrap = new ContextWrapper(cont);
			File file2 = contwrap.getFilesDir();
			String filepath = file2.getPath();
			file = contwrap.getDir(FolderName, Context.MODE_PRIVATE);
		}
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}

	public static void shareImage(Activity context, String filePath) {
		Intent image = new Intent();
		image.setAction(Intent.ACTION_SEND);
		image.setType("image/jpg");
		image.putExtra(Intent.EXTRA_SUBJECT,
				"I have created this Collage via Collage App [" + context.getPackageName() + "]");
		image.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + filePath));
		context.startActivity(Intent.createChooser(image, "Share image using"));
	}
}
