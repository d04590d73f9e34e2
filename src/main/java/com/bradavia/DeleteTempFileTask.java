/*
 * Deletes files one per task, from the given index down to 0, then shows a new MainFragment. Each
 * task deletes fileList[max] in the background, then onPostExecute lowers the shared static max
 * and starts the next task with it. The starting max must be below fileList.length.
 */
package com.bradavia;

import android.os.AsyncTask;
import android.support.v4.app.FragmentTransaction;

import com.ixvalio.split.camera.R;
import com.ixvalio.split.camera.StartActivity;
import com.quarevex.MainFragment;
import com.utils.Debug;

import java.io.File;

public class DeleteTempFileTask extends AsyncTask<Void, Void, Void> {

	String TAG = "SaveResume";

	StartActivity activity;

	public static int max;

	File[] fileList;

	public DeleteTempFileTask(StartActivity activity, File[] fileList, int max) {
		super();
		DeleteTempFileTask.max = max;
		this.fileList = fileList;
		this.activity = activity;
		Debug.showLogWithCustomTag(TAG, "Called constructor resume", DeleteTempFileTask.max);
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (fileList[max].exists()) {
			fileList[max].delete();

		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);

		max = max - 1;
		// For example, max 2 deletes indices 2, 1 and 0, then changes screens.
		if (max >= 0) {
			new DeleteTempFileTask(activity, fileList, max).execute();
		} else {
			MainFragment mainFragment = new MainFragment();
			FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
			transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
			activity.changeScreen(mainFragment, transaction, "mainFragment");

		}

	}

}
