/*
 * Final screen that shows the image the editor has just rendered and offers save, share, rate and
 * return actions. onViewCreated decodes the first file in the temp folder into bitmap and then
 * deletes that file. isShareLayout records whether the loved/share panel is open; while it is
 * open, save, new and loved clicks do nothing until hideLayout closes the panel. Saving and
 * sharing both use the bitmap decoded here.
 */
package com.quarevex;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.elririo.ExitAlert;
import com.ixvalio.split.camera.R;
import com.ixvalio.split.camera.StartActivity;
import com.quaderia.sdk.Xplode;
import com.ironsource.mobilcore.MobileCore;
import com.utils.AUtils;
import com.utils.AnimationClass;
import com.utils.BitmapUtils;
import com.utils.Debug;
import com.utils.GetUriPath;
import com.utils.SaveImage;
import com.utils.StaticUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class SaveFragment extends Fragment implements View.OnClickListener 
{
	StartActivity activity;
	ImageButton saveBtn,newBtn,lovedBtn,shareBtn,starBtn,shareAppBtn,likeBtn;
	ImageView saveImageView;
	View shareLovedLayout;
	String TAG="SaveFragment";
	/**
	 * True while the share panel is open; the loved button sets it, and only hideLayout clears it.
	 */
	public boolean isShareLayout=false;
	Bitmap bitmap;
	ArrayList<File> fileList;
	@SuppressLint("NewApi")
	public void onViewCreated(View view,Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		
		activity=(StartActivity) getActivity();
		saveBtn=(ImageButton) activity.findViewById(R.id.save_btn);
		newBtn=(ImageButton) activity.findViewById(R.id.new_btn);
		lovedBtn=(ImageButton) activity.findViewById(R.id.loved_btn);
		starBtn=(ImageButton) activity.findViewById(R.id.give_star_btn);
		shareBtn=(ImageButton) activity.findViewById(R.id.share_pic_btn);
		shareAppBtn=(ImageButton) activity.findViewById(R.id.share_app_btn);
		likeBtn=(ImageButton) activity.findViewById(R.id.like_btn);
		shareLovedLayout=activity.findViewById(R.id.loved_share_layout);
		saveImageView=(ImageView)activity.findViewById(R.id.image_view);
		shareLovedLayout.setVisibility(View.GONE);
		
		buttonListener();
		
		
		String path=SaveImage.getDirectoryPath(activity, StaticUtils.tempFolder);
		File file=new File(path);
		fileList=GetUriPath.ListDir(file);
		
		// A view made again later (the activity recreated) finds the file gone and keeps the
		// bitmap, if any, that this fragment decoded before.
		if(!fileList.isEmpty()){
			Debug.showLogWithCustomTag(TAG, "fileList.get(0).getAbsolutePath()", fileList.get(0).getAbsolutePath());
			
			int w=400;
			int h=400;
			// Decoding is sampled against a 400x400 bound, and the resulting bitmap is the one
			// later saved and shared.
			bitmap=BitmapUtils.decodeSampledBitmapFromFile(fileList.get(0).getAbsolutePath(),w,h);
			
			File file2=new File(fileList.get(0).getAbsolutePath());
			if(file2.exists())
				file2.delete();
		}
		// If the folder is empty when the fragment is first created, bitmap is still null and the
		// image view shows nothing.
		saveImageView.setImageBitmap(bitmap);
		
		// An offer wall is shown on entry, but only when its SDK reports that it is ready.
		if( MobileCore.isOfferwallReady() ){
			MobileCore.showOfferWall(activity,null);
		}
		
		
		
	}
	
	
	private void buttonListener() {
		saveBtn.setOnClickListener(this);
		newBtn.setOnClickListener(this);
		lovedBtn.setOnClickListener(this);
		starBtn.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		shareAppBtn.setOnClickListener(this);
		likeBtn.setOnClickListener(this);
	}
	
	public void viewPosition(){
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.save_fragment_layout, container, false);
	}

	@Override
	public void onClick(View v) {
		int id=v.getId();
		
		
		
		switch (id) {
		
		case R.id.save_btn:
			if(!isShareLayout){
				try {
					// The "jpg" extension and the save folder match what MainFragment scans when
					// it checks whether the gallery has any images.
					SaveImage.saveInGalleryImage(activity, bitmap, StaticUtils.SAVE_IMAGE_FOLDER, StaticUtils.SAVE_IMAGE_FOLDER, "jpg", Bitmap.CompressFormat.JPEG, 100, false);
					Toast.makeText(activity, "Image save in gallery",Toast.LENGTH_SHORT).show();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(activity, "Image not saved",Toast.LENGTH_SHORT).show();
				}
			}
			
			break;
		
		case R.id.new_btn:
			if(!isShareLayout){
				// Asks for confirmation before leaving, and also shows a promotion unless one is
				// already open.
				ExitAlert.exitToMainMenu(activity, "Exit to main menu.?", "", false, false, 0);
				if(!Xplode.isPromotionOpen()){
					 Xplode.showPromotion(activity);
				 }
			}
			
		   break;
		
		case R.id.loved_btn:
			
			if(!isShareLayout){
				// The panel appears with a 400 ms scale animation; hideLayout reverses it with the
				// same duration.
				AnimationClass.scaleAnimationVisible(shareLovedLayout, 400);
				isShareLayout=true;
			}
			
			break;
		
		case R.id.give_star_btn:
			AUtils.rate(activity);
			break;
        
		case R.id.share_pic_btn:
			try {
				
					// Writes a temporary copy; shareImage then reads the path that this call
					// leaves in SaveImage.imagePath.
					SaveImage.saveTemporaryImage(activity, bitmap, "Split_Story", "temp", "jpg", Bitmap.CompressFormat.JPEG, 100,false);
			} catch (IOException e) {
				e.printStackTrace();
				// imagePath still names an earlier file, which must not be shared as this one.
				Toast.makeText(activity, "Image not saved",Toast.LENGTH_SHORT).show();
				break;
			}
			
			SaveImage.shareImage(activity, SaveImage.imagePath);
			break;
		
		case R.id.share_app_btn:
			AUtils.share(activity);
			break;
			

		default:
			break;
		}
	}

	
	/**
	 * Closes the panel and clears the flag, which lets save, new and loved respond to clicks
	 * again.
	 */
	public void hideLayout() {
			AnimationClass.scaleAnimationHide(shareLovedLayout, 400);
			isShareLayout=false;
	
		}

	
}
