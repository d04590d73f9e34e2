package com.elririo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import com.ixvalio.split.camera.StartActivity;
import com.quarevex.CreateStoryFragment;
import com.quaderia.sdk.Xplode;
import com.turbo.ad.lib.AdLibrary;

public class ExitAlert {

	/**
	 * Exit Alert while exiting the app
	 * @param activity : Activity (final Activity)
	 * @param infoText : info text you want to display
	 * @param title : title of the alert 
	 * @param titleShow : true of false
	 * @param isIcon : true of false
	 * @param iconDrawableId : icon id for display
	 * 
	 * 
	 */
	public static void exitDialog(final Activity activity,String infoText,String title,boolean titleShow,boolean isIcon,int iconDrawableId){

		// Wraps the activity in the platform dialog theme, so every alert here uses that style
		// whatever the app theme is.
		AlertDialog.Builder	builder = new AlertDialog.Builder(
				new ContextThemeWrapper(activity,android.R.style.Theme_Dialog));

		// Title and icon are set only when their flags are true; otherwise title and
		// iconDrawableId are ignored.
		if( titleShow )
			builder.setTitle(title);

		if( isIcon )
			builder.setIcon(iconDrawableId);

		// Not cancelable, so back or an outside touch cannot close it. The user must choose Yes or
		// No.
		builder.setMessage(infoText)
		.setCancelable(false)

		.setPositiveButton("Yes",new DialogInterface.OnClickListener(){
			public void onClick( DialogInterface dialog,int which){
				// Yes closes the whole activity, not only the dialog.
				activity.finish();
			}

		})
		.setNegativeButton("No", new DialogInterface.OnClickListener(){
			// No does nothing beyond the dismiss that the alert button already performs.
			public void onClick(DialogInterface dialog, int which)
			{

			}
		});

		builder.create().show();
	}

	/**
	 * Exit Alert while exiting to main menu fragment 
	 * from create story fragment
	 * @param activity : StartActivity (final StartActivity)
	 * @param infoText : info text you want to display
	 * @param title : title of the alert 
	 * @param titleShow : true of false
	 * @param isIcon : true of false
	 * @param iconDrawableId : icon id for display
	 * 
	 * 
	 */
	public static void exitToMainMenu(final StartActivity activity,
			String infoText, String title, boolean titleShow, boolean isIcon,
			int iconDrawableId) {

		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(activity, android.R.style.Theme_Dialog));

		if (titleShow)
			builder.setTitle(title);

		if (isIcon)
			builder.setIcon(iconDrawableId);

		builder
				.setMessage(infoText)
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {

								// Xplode is initialized only if it is not already, and always
								// before the main fragment is shown.
								if(!Xplode.isInitialized())
									Xplode.initialize(activity,AdLibrary.getXplodeAppHandle(activity),AdLibrary.getXplodeAppSecret(activity));
								// Returns to the main menu fragment in the host activity.
								activity.setMainFragmentForExitMenu();
							}
						}).setNegativeButton("No",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
					}
				});

		builder.create().show();

	}
	
	/**
	 * Exit Alert while back to main menu fragment from create story fragment
	 * @param activity : StartActivity (final StartActivity)
	 * @param infoText : info text you want to display
	 * @param title : title of the alert 
	 * @param titleShow : true of false
	 * @param isIcon : true of false
	 * @param iconDrawableId : icon id for display
	 * 
	 * 
	 */
	public static void exitCreateStory(final StartActivity activity,
			final CreateStoryFragment createStoryFragment, String infoText,
			String title, boolean titleShow, boolean isIcon, int iconDrawableId) {

		// Themed from the fragment's own activity, which needs the fragment to be attached when
		// this is called.
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(createStoryFragment.getActivity(),
						android.R.style.Theme_Dialog));

		if (titleShow)
			builder.setTitle(title);

		if (isIcon)
			builder.setIcon(iconDrawableId);

		builder
				.setMessage(infoText)
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
								// File cleanup runs before the fragment switch, while
								// createStoryFragment is still current.
								createStoryFragment.resumeFileDel();
								activity.setMainFragmentForExitMenu();
							}
						}).setNegativeButton("No",

				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int which) {
					}
				});

		builder.create().show();

	}

	/**
	 * Exit Alert while back to create story fragment from editor activity
	 * @param activity : StartActivity (final StartActivity)
	 * @param infoText : info text you want to display
	 * @param title : title of the alert 
	 * @param titleShow : true of false
	 * @param isIcon : true of false
	 * @param iconDrawableId : icon id for display
	 * 
	 * 
	 */
	public static void startOver(final StartActivity activity, String infoText,
			String title, boolean titleShow, boolean isIcon, int iconDrawableId) {

		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(activity, android.R.style.Theme_Dialog));

		if (titleShow)
			builder.setTitle(title);

		if (isIcon)
			builder.setIcon(iconDrawableId);

		builder.setMessage(infoText).setCancelable(false)
				.setPositiveButton("Yes",

				new DialogInterface.OnClickListener() {
					public void onClick(
							DialogInterface dialog,
							int which) {

						// Yes replaces the current screen with the create story fragment.
						activity.setCreateStoryFragment();
					}
				})
				.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog,
									int which) {
							}
						});

		builder.create().show();
	}

}
