/*
 * Home screen that routes to the story creator, the saved-image gallery, rating and a more-apps
 * list. onViewCreated shows the resume button only when the resume folder holds at least one file.
 * The resume and new-story buttons both open CreateStoryFragment and differ only in the "imageid"
 * argument: 1 for resume, 2 for a new story. Each move to another screen goes through
 * activity.changeScreen with the same enter and exit animations.
 */
package com.quarevex;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ixvalio.split.camera.R;
import com.ixvalio.split.camera.StartActivity;
import com.turbo.ad.lib.AdLibrary;
import com.utils.AUtils;
import com.utils.GetDirectoryList;
import com.utils.GetUriPath;
import com.utils.SaveImage;
import com.utils.StaticUtils;

import java.io.File;
import java.util.ArrayList;

public class MainFragment extends Fragment implements View.OnClickListener {
	StartActivity activity;
	ImageButton viewGalleryBtn, createStoryBtn, rateBtn, moreBtn, resumeBtn;
	String TAG = "MainFragment";

	@SuppressLint("NewApi")
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		activity = (StartActivity) getActivity();

		rateBtn = (ImageButton) activity.findViewById(R.id.rate_btn);
		moreBtn = (ImageButton) activity.findViewById(R.id.more_btn);
		viewGalleryBtn = (ImageButton) activity.findViewById(R.id.view_gallery);
		createStoryBtn = (ImageButton) activity.findViewById(R.id.new_story);

		resumeBtn = (ImageButton) activity.findViewById(R.id.resume_btn);

		String path = SaveImage.getDirectoryPath(activity,
				StaticUtils.resumeFolder);
		File file = new File(path);
		// The folder is listed once, when the view is created, so the resume button's visibility
		// does not follow later changes to the folder while this view exists.
		ArrayList<File> fileList = GetUriPath.ListDir(file);

		if (fileList.size() > 0) {
			resumeBtn.setVisibility(View.VISIBLE);
		} else {
			resumeBtn.setVisibility(View.GONE);
		}

		buttonListener();
	}

	private void buttonListener() {
		rateBtn.setOnClickListener(this);
		moreBtn.setOnClickListener(this);
		viewGalleryBtn.setOnClickListener(this);
		createStoryBtn.setOnClickListener(this);
		resumeBtn.setOnClickListener(this);
	}

	public void viewPosition() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.main_fragment_layout, container, false);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {

		case R.id.resume_btn:
			changeToCreateStory(1);
			break;

		case R.id.view_gallery:
			// The gallery opens only when the save folder holds at least one jpg file; a null list
			// and an empty list both show the same toast.
			String uriPath = GetDirectoryList.getDirectory(activity, "/"
					+ StaticUtils.SAVE_IMAGE_FOLDER);
			String[] pathList = GetDirectoryList.getJPGFileList(uriPath, "jpg");

			if (pathList != null) {
				if (pathList.length > 0) {
					ViewGalleryFragment viewGalleryFragment = new ViewGalleryFragment();
					FragmentTransaction transaction = activity
							.getSupportFragmentManager().beginTransaction();
					transaction.setCustomAnimations(R.anim.enter,
							R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
					activity.changeScreen(viewGalleryFragment, transaction,
							"mainFragment");
				} else {
					Toast.makeText(activity, "There is no image in gallery",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(activity, "There is no image in gallery",
						Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.new_story:
			changeToCreateStory(2);
			break;

		case R.id.rate_btn:
			AUtils.rate(activity);
			break;
		case R.id.more_btn:
			// The more-apps list is looked up by the publisher name that the ad library returns.
			AUtils.moreapps(activity, AdLibrary.getPubName());
			break;
		}
	}

	/**
	 * i is stored in the new fragment's arguments under "imageid"; the transaction uses this
	 * fragment's TAG as its name.
	 */
	private void changeToCreateStory(int i) {
		CreateStoryFragment createStoryFragment = new CreateStoryFragment();
		Bundle args= new Bundle();
		args.putInt("imageid", i);
		createStoryFragment.setArguments(args);
		FragmentTransaction transaction = activity
				.getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.enter, R.anim.exit,
				R.anim.pop_enter, R.anim.pop_exit);
		activity.changeScreen(createStoryFragment, transaction, TAG);
	}
}
