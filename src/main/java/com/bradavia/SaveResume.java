/*
 * Moves each cjpg image from the temp folder into the resume folder, then shows a new MainFragment
 * after the last file. Each image is decoded at a 300x300 target size and saved again as JPEG at
 * quality 100. The files are handled in order on the calling thread, with a 100 ms pause after
 * each one.
 */
package com.bradavia;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentTransaction;

import com.ixvalio.split.camera.R;
import com.ixvalio.split.camera.StartActivity;
import com.quarevex.MainFragment;
import com.utils.BitmapUtils;
import com.utils.Debug;
import com.utils.GetDirectoryList;
import com.utils.SaveImage;
import com.utils.StaticUtils;

import java.io.File;
import java.io.IOException;

public class SaveResume {

	public void saveResumeImage(StartActivity activity, String TAG) {
		String[] jpgFileList = GetDirectoryList.getJPGFileList(
				GetDirectoryList.getDirectory(activity, "/" + StaticUtils.tempFolder), "cjpg");
		Debug.showLogWithCustomTag(TAG, "jpgFileList", jpgFileList.length);

		for (int i = 0; i < jpgFileList.length; i++) {

			Bitmap bmp = BitmapUtils.decodeSampledBitmapFromFile(
					GetDirectoryList.getDirectory(activity, "/" + StaticUtils.tempFolder) + "/" + jpgFileList[i], 300,
					300);

			boolean saved = false;
			try {
				SaveImage.saveTemporaryImage(activity, bmp, "Split", StaticUtils.resumeFolder, "cjpg",
						Bitmap.CompressFormat.JPEG, 100, false);
				saved = true;
				Debug.showLogWithCustomTag(TAG, "zsave", i);
			} catch (IOException e) {
				e.printStackTrace();

			}

			// The temp file is deleted only once its copy is saved; a failed save keeps it.
			File f = new File(GetDirectoryList.getDirectory(activity, "/" + StaticUtils.tempFolder) + "/"
					+ jpgFileList[i]);

			if (saved && f.exists()) {
				f.delete();
			}

			// Blocks the calling thread for 100 ms after every file, so n files add at least n
			// tenths of a second.
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			// True only on the last pass; with an empty folder the loop never runs and the screen
			// does not change.
			if (i >= jpgFileList.length - 1) {

				MainFragment mainFragment = new MainFragment();
				FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
				transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
				activity.changeScreen(mainFragment, transaction, "mainFragment");

			}
		}

	}
}
