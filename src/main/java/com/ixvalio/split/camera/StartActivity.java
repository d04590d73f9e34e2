/*
 * Hosts every screen as a fragment in one container and sets up the ad SDKs. changeScreen replaces
 * the shown fragment and records it in currentFragment. onBackPressed reads that field to choose
 * between exit dialogs, hiding the share layout or returning to the main screen. Temporary cjpg
 * files are removed when leaving for the main menu, and all files in the temp folder are removed
 * in onDestroy.
 */
package com.ixvalio.split.camera;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.elririo.ExitAlert;
import com.quarevex.CreateStoryFragment;
import com.quarevex.EditorFragment;
import com.quarevex.MainFragment;
import com.quarevex.SaveFragment;
import com.quarevex.ViewGalleryFragment;
import com.quaderia.sdk.Xplode;
import com.ironsource.mobilcore.MobileCore;
import com.ironsource.mobilcore.OnReadyListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.turbo.ad.lib.AdLibrary;
import com.utils.Debug;
import com.utils.GetDirectoryList;
import com.utils.GetUriPath;
import com.utils.SaveImage;
import com.utils.StaticUtils;

import java.io.File;
import java.util.ArrayList;

public class StartActivity extends FragmentActivity {

	/**
	 * Set only in changeScreen, so back handling sees only the last fragment passed there.
	 */
	Fragment currentFragment;

	StartActivity activity;

	boolean isDebug = false;

	StartAppAd startAppAd = new StartAppAd(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// StartApp is set up and its splash requested before the layout is set; showSplash
		// receives savedInstanceState.
		initStartAppAds(savedInstanceState);
		setContentView(R.layout.activity_start);

		activity = this;

		initAds();
		StartAppAd.showSlider(this);


		// Debug logging follows the isDebug field, false here, for the whole app, since
		// Debug.isDebug is static.
		Debug.isDebug = isDebug;

		MainFragment mainFragment = new MainFragment();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		changeScreen(mainFragment, transaction, "mainFragment");

	}

	/*
	 * Intialize ads
	 */
	private void initAds() {
		if (!Xplode.isInitialized()) {
			Xplode.initialize(this, AdLibrary.getXplodeAppHandle(this), AdLibrary.getXplodeAppSecret(this));
		}

		
		/*
		 * Moblie core
		 */

		MobileCore.init(this, AdLibrary.getMobileCoreHashCode(), MobileCore.LOG_TYPE.DEBUG,
				MobileCore.AD_UNITS.ALL_UNITS);

		MobileCore.setOfferwallReadyListener(new OnReadyListener() {
			@Override
			public void onReady(MobileCore.AD_UNITS adUnits) {
			}

		});

	}

	/*
	 * Initialize start app
	 */
	
	private void initStartAppAds(Bundle savedInstanceState) {
		StartAppSDK.init(this, AdLibrary.getStartAppDevId(), AdLibrary.getStartAppId(this), true);
		StartAppAd.showSplash(this, savedInstanceState);
	}

	/**
	 * Every screen switch goes through here. commit is called here, so callers pass an uncommitted
	 * transaction with only its animations set.
	 */
	public void changeScreen(Fragment fragment, FragmentTransaction transaction, String TAG) {
		currentFragment = fragment;
		transaction.replace(R.id.main_activity_container, currentFragment, TAG).commit();

	}

	public void setMainFragmentForExitMenu() {
		MainFragment mainFragment = new MainFragment();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.animation_enter, R.anim.animation_leave);
		changeScreen(mainFragment, transaction, "shareFragment");

		// Only files matching the cjpg filter in the temp folder are deleted; the resume folder is
		// left alone.
		String[] fileForDeletion = GetDirectoryList.getJPGFileList(
				GetDirectoryList.getDirectory(activity, "/" + StaticUtils.tempFolder), "cjpg");

		for (String j : fileForDeletion) {
			File f = new File(GetDirectoryList.getDirectory(activity, "/" + StaticUtils.tempFolder) + "/" + j);
			if (f.exists()) {
				f.delete();
			}

		}
	}

	public void setCreateStoryFragment() {

		CreateStoryFragment createStoryFragment = new CreateStoryFragment();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.animation_enter, R.anim.animation_leave);
		changeScreen(createStoryFragment, transaction, "shareFragment");

	}

	@Override
	public void onBackPressed() {

		// Each screen gets its own back action; for a fragment type not listed here, back does
		// nothing.
		if (currentFragment instanceof MainFragment) {

			ExitAlert.exitDialog(activity, "Do you want to exit.?", "", false, false, 0);
			
			startAppAd.onBackPressed();
			
		}

		else if (currentFragment instanceof CreateStoryFragment) {
			CreateStoryFragment createStoryFragment = (CreateStoryFragment) currentFragment;
			ExitAlert.exitCreateStory(activity, createStoryFragment, "Exit to main menu.?", "", false, false, 0);

			if (!Xplode.isPromotionOpen()) {
				Xplode.showPromotion(this);
			}

		}

		else if (currentFragment instanceof EditorFragment) {
			ExitAlert.startOver(activity, "Realy want to start over.?", "", false, false, 0);

			if (!Xplode.isPromotionOpen()) {
				Xplode.showPromotion(this);
			}

		}

		else if (currentFragment instanceof SaveFragment) {
			SaveFragment saveFragment = (SaveFragment) currentFragment;
			// While the share layout is showing, back only hides it and does not ask to leave.
			if (saveFragment.isShareLayout) {
				saveFragment.hideLayout();
			} else {
				ExitAlert.exitToMainMenu(activity, "Exit to main menu.?", "", false, false, 0);
			
			
			if (!Xplode.isPromotionOpen()) {
				Xplode.showPromotion(this);
			}

			}
		}

		else if (currentFragment instanceof ViewGalleryFragment) {
			// The gallery returns straight to a new main screen with no dialog, then shows the
			// offerwall if MobileCore reports it ready.
			MainFragment mainFragment = new MainFragment();
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.setCustomAnimations(R.anim.animation_enter, R.anim.animation_leave);
			changeScreen(mainFragment, transaction, "shareFragment");
			
			
			if(MobileCore.isOfferwallReady()){
				MobileCore.showOfferWall(this, null);
			}

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		Xplode.onResume(this);
		startAppAd.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Xplode.onPause(this);
		Xplode.cancelShowPromotion();
	}

	@Override
	protected void onDestroy() {

		// Deletes every file ListDir returns for the temp folder, whatever its extension, before
		// super.onDestroy.
		String directoryPath = SaveImage.getDirectoryPath(activity, StaticUtils.tempFolder);

		File directory = new File(directoryPath);

		ArrayList<File> fileList = GetUriPath.ListDir(directory);

		for (File fileItem : fileList) {
			if (fileItem.exists()) {
				fileItem.delete();
			}
		}

		Debug.showLogWithCustomTag(TAG, "Destroy called");
		super.onDestroy();
	}

	/**
	 * Declared last but set when the object is constructed, so it is ready before onDestroy logs
	 * with it.
	 */
	String TAG = "StartActivity";

}
