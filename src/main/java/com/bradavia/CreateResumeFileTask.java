package com.bradavia;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.ixvalio.split.camera.StartActivity;
import com.quarevex.CreateStoryFragment;
import com.utils.BitmapUtils;
import com.utils.Debug;
import com.utils.GetDirectoryList;
import com.utils.StaticUtils;

import java.io.File;

/**
 * Shows resume images one per task, in list order; max counts the tasks still to run down to 0.
 * Each task decodes a file in the background, then starts the next task from onPostExecute.
 */
public class CreateResumeFileTask extends AsyncTask<Void, Void, Bitmap> {
	Bitmap bmp;

	String TAG = "CreateResumeFileTask";

	StartActivity activity;

	CreateStoryFragment createStoryFragment;

	public static int max;

	String[] fileList;

	public CreateResumeFileTask(StartActivity activity, CreateStoryFragment createStoryFragment, String[] fileList,
			int max) {
		super();
		CreateResumeFileTask.max = max;
		this.fileList = fileList;
		this.activity = activity;
		this.createStoryFragment = createStoryFragment;
		// max is static, so every instance reads and writes the same counter, and each constructor
		// call resets it.
		Debug.showLogWithCustomTag(TAG, "Called constructor resume", CreateResumeFileTask.max);
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		// max must be a valid index into fileList here; the countdown reads the list from its
		// start, so slices come back in story order. Files are decoded to a 300x300 target size.
		bmp = BitmapUtils.decodeSampledBitmapFromFile(
				GetDirectoryList.getDirectory(activity, "/" + StaticUtils.resumeFolder) + "/" + fileList[fileList.length - 1 - max], 300, 300);

		return bmp;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		// This runs on the UI thread, so the countdown and the next execute happen in order. For
		// example, max 2 loads indices 0, 1 and 2, then stops.
		max = max - 1;

		// A file that fails to decode is skipped, and the chain still moves on.
		if (result != null) {
			createStoryFragment.addSelectedImageAtTop(result);
		}

		// Once index 0 is shown, every cjpg file in the resume folder is deleted.
		if (max < 0) {
			String[] jpgFileList = GetDirectoryList.getJPGFileList(
					GetDirectoryList.getDirectory(activity, "/" + StaticUtils.resumeFolder), "cjpg");
			for (String i : jpgFileList) {
				File f = new File(GetDirectoryList.getDirectory(activity, "/" + StaticUtils.resumeFolder) + "/" + i);
				if (f.exists()) {
					f.delete();
				}
			}

			Debug.showLogWithCustomTag(TAG, "Create resume task end");
			return;
		}
		Debug.showLogWithCustomTag(TAG, "post execute", max);
		new CreateResumeFileTask(activity, createStoryFragment, fileList, max).execute();
	}

}
