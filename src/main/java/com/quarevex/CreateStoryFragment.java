/*
 * Collects a short series of images, from the live camera or the gallery, as thumbnails in a top
 * strip, then opens EditorFragment to work on them. onViewCreated finds the views and computes the
 * output image size. It then posts a delayed task that builds the Preview and PicktureTaken
 * objects and may restore a saved resume. A shutter press sets isCameraClick, and the picture
 * bytes come back through onPictureTaken; until the user taps done or retake, the finish, import
 * and later buttons do nothing. Each accepted image passes through addSelectedImageAtTop, which
 * saves a full-size copy, reveals finish and later at two images, and opens the editor by itself
 * at five.
 */
package com.quarevex;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bradavia.CreateResumeFileTask;
import com.bradavia.SaveResume;
import com.ixvalio.split.camera.R;
import com.ixvalio.split.camera.StartActivity;
import com.camera.utils.PicktureTaken;
import com.camera.utils.Preview;
import com.utils.ActivityResult;
import com.utils.CropCaptureImage;
import com.utils.Debug;
import com.utils.GetDirectoryList;
import com.utils.GetUriPath;
import com.utils.LayoutUtils;
import com.utils.SaveImage;
import com.utils.StaticUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Serves as both the click listener for every button and the picture callback, so it passes itself
 * to Preview.takePicture.
 */
public class CreateStoryFragment extends Fragment implements View.OnClickListener,Camera.PictureCallback{
    Fragment fragment;
    String manufacturer,model;
    StartActivity activity;
    String TAG = "CreateStoryFragment";
    ImageButton importGalleryBtn,finishBtn,shutterBtn,flashBtn,flipCameraBtn,laterBtn,cameraClickDoneBtn,reTakeBtn;
    ImageView sideCutImgView;
    LinearLayout topLayout;
    View bottomLayout,cameraClickDoneLayout,cameraBtnLayout,progressLayout;
    CreateStoryFragment createStoryFragment;
    Preview preview;
    /**
     * Measured height of the thumbnail strip, handed to PicktureTaken together with the output
     * size.
     */
    int topLayoutHeight;
    RelativeLayout cameraView;
    /**
     * Static, so all instances of this fragment share one facing value.
     */
    public static int cameraFacing = CameraInfo.CAMERA_FACING_BACK;
    /**
     * Size of each saved story image: half the window width, by the window height minus the top
     * and bottom bars.
     */
    int bitmapWidth,bitmapHeight;
    PicktureTaken picktureTaken;
    public static boolean isFlashOn;
    /**
     * True from a shutter press until done or retake, and keeps the finish, import and later
     * actions blocked during that time.
     */
    boolean isCameraClick = false;
    /**
     * Top and bottom margin, in pixels, of each thumbnail in the strip.
     */
    int margin = 8;
    @SuppressLint("NewApi") @Override
    public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
	super.onViewCreated(view, savedInstanceState);
	// The host must be a StartActivity, or this cast throws.
	activity = (StartActivity) getActivity();
	initXml();
	buttonListener();
	// Runs synchronously after initXml, so bitmapWidth, bitmapHeight and topLayoutHeight are
	// already set when the 450 ms task reads them.
	viewPosition();
    }
    
    private void initXml() {
	createStoryFragment = this;
	LayoutUtils.setContext(activity);
	fragment = this;
	manufacturer = Build.MANUFACTURER;
	model = Build.MODEL;
	finishBtn = (ImageButton) activity.findViewById(R.id.finish_btn);
	// Finish and continue-later stay hidden until the strip holds at least two images.
	finishBtn.setVisibility(View.INVISIBLE);
	importGalleryBtn = (ImageButton) activity.findViewById(R.id.import_btn);
	laterBtn = (ImageButton) activity.findViewById(R.id.continue_later_btn);
	laterBtn.setVisibility(View.INVISIBLE);
	shutterBtn = (ImageButton) activity.findViewById(R.id.shutter);
	flashBtn = (ImageButton) activity.findViewById(R.id.flash_btn);
	flipCameraBtn = (ImageButton) activity.findViewById(R.id.switch_camera);
	sideCutImgView = (ImageView) activity.findViewById(R.id.side_cut_image_view);
	topLayout = (LinearLayout) activity.findViewById(R.id.top_layout);
	bottomLayout = activity.findViewById(R.id.bottom_layout);
	cameraBtnLayout = activity.findViewById(R.id.camera_btn_layout);
	cameraClickDoneLayout = activity.findViewById(R.id.camera_pick_done_layout);
	cameraClickDoneBtn = (ImageButton) activity.findViewById(R.id.camera_pick_done_btn);
	reTakeBtn = (ImageButton) activity.findViewById(R.id.camera_click_cancel_btn);
	cameraView = (RelativeLayout) activity.findViewById(R.id.camera_view);
	progressLayout = activity.findViewById(R.id.progress_start_layout);
	// The overlay covers the screen until the delayed setup ends, and is hidden at the end of that
	// task.
	progressLayout.setVisibility(View.VISIBLE);
	progressLayout.bringToFront();
	isFlashOn = false;
	Handler handler = new Handler();
	handler.postDelayed(new Runnable() {
	    @Override
	    public void run() {
	        Debug.showLogWithCustomTag(TAG,"bitmap height in handler-->" ,bitmapHeight);
	        Debug.showLogWithCustomTag(TAG,"bitmap width in handler-->" ,bitmapWidth);
	        // Preview receives the flip and flash buttons, and the task adds it into the camera
	        // container.
	        preview = new Preview(activity,flipCameraBtn,flashBtn);
		cameraView.addView(preview);
		picktureTaken = new PicktureTaken(createStoryFragment,preview,
			manufacturer, model, bitmapWidth, bitmapHeight,
			topLayoutHeight);
		Bundle bundle = createStoryFragment.getArguments();
		if (bundle != null) {
		    // An "imageid" of 1 asks to restore a story from the "cjpg" files in the resume
		    // folder, and passes the last index; with no such files that index is -1.
		    if (bundle.getInt("imageid", 0) == 1) {
		        String[] jpgFileList = GetDirectoryList.getJPGFileList(GetDirectoryList.getDirectory(activity, "/"+StaticUtils.resumeFolder),"cjpg");
		        Debug.showLogWithCustomTag(TAG,"jpgFileList resume create-->" ,jpgFileList.length);
		        CreateResumeFileTask createResumeFileTask = new CreateResumeFileTask(activity, createStoryFragment, jpgFileList, jpgFileList.length-1);
		        createResumeFileTask.execute(new Void[0]);
		    }
		}progressLayout.setVisibility(View.GONE);
	    }
	}, 450);
    }

    private void buttonListener() {
	finishBtn.setOnClickListener(this);
	importGalleryBtn.setOnClickListener(this);
	laterBtn.setOnClickListener(this);
	shutterBtn.setOnClickListener(this);
	flashBtn.setOnClickListener(this);
	flipCameraBtn.setOnClickListener(this);
	cameraClickDoneBtn.setOnClickListener(this);
	reTakeBtn.setOnClickListener(this);
    }
    
    public void viewPosition(){
	ViewGroup.LayoutParams params = sideCutImgView.getLayoutParams();
	// The side image takes half the window width, the same width as each saved image.
	params.width = LayoutUtils.getWindowWidth()/2;
	sideCutImgView.setLayoutParams(params);
	topLayout.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	bottomLayout.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	// Example: a 1080x1920 window with a 200 px top bar and a 300 px bottom bar gives 540x1420
	// images.
	bitmapHeight = LayoutUtils.getWindowHeight() - (topLayout.getMeasuredHeight()+bottomLayout.getMeasuredHeight());
	bitmapWidth = LayoutUtils.getWindowWidth()/2;
	Debug.showLogWithCustomTag(TAG,"window height-->" ,LayoutUtils.getWindowHeight());
	Debug.showLogWithCustomTag(TAG,"window width-->" ,LayoutUtils.getWindowWidth());
	Debug.showLogWithCustomTag(TAG,"bitmap height-->" ,bitmapHeight);
	Debug.showLogWithCustomTag(TAG,"bitmap width-->" ,bitmapWidth);
	Debug.showLogWithCustomTag(TAG,"toplayout height-->" ,topLayout.getMeasuredHeight());
	Debug.showLogWithCustomTag(TAG,"bottom layout height-->" ,bottomLayout.getMeasuredHeight());
	topLayoutHeight = topLayout.getMeasuredHeight();
    }
    /**
     * Deletes every file that GetUriPath.ListDir returns for the resume folder; the finish action
     * calls it.
     */
    public void resumeFileDel(){
    	String path = SaveImage.getDirectoryPath(activity, StaticUtils.resumeFolder);
    	File file = new File(path);
    	ArrayList<File> list = GetUriPath.ListDir(file);
    	for(File f : list){
    	    if (f.exists()){
    		f.delete();
    	    }
    	}
        }

    @Override
    public void onClick(android.view.View v) {
	switch (v.getId()) {
	case R.id.finish_btn:
	    if (!isCameraClick){
		// This deletion comes before the image-count check, so the resume files go even if fewer
		// than two images exist and the editor never opens.
		resumeFileDel();
		if(topLayout.getChildCount()>=2){
		    Bundle bundle = new Bundle();
		    bundle.putInt("imgWidth", bitmapWidth);
		    bundle.putInt("imgHeight", bitmapHeight);
		    EditorFragment editorFragment = new EditorFragment();
		    editorFragment.setArguments(bundle);
		    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		    transaction.setCustomAnimations(R.anim.enter,R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
		    activity.changeScreen(editorFragment, transaction, TAG);
		}
	    }
	    break;
	    
	case R.id.import_btn:
	    if (!isCameraClick){
		// The Motorola XT910 uses its own crop flow; every other device gets a standard gallery
		// pick, whose result arrives in onActivityResult under GALLERY_INTENT_VALUE.
		if (manufacturer.equals("motorola") && model.equals("XT910")) {
			CropCaptureImage.cropMotorolaGalleryImage(fragment);
		} else {
			Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, StaticUtils.GALLERY_INTENT_VALUE);
		}
	    }
	    break;
	    
	case R.id.continue_later_btn:
	    if (!isCameraClick){
		// A resume is saved only once at least two images exist.
		if (topLayout.getChildCount()>=2){
	        	SaveResume saveResume = new SaveResume();
	        	saveResume.saveResumeImage(activity,TAG);
			    }
	    }
	    	    	    
	    break;
	    
	case R.id.switch_camera:
	    preview.changeCamera();
	    break;

	case R.id.shutter:
	    // With no camera open (held by another app) there is nothing to shoot.
	    if (preview.camera == null)
		break;
	    // The flag is set before the capture starts, so the blocked actions stay blocked until the
	    // result is accepted or discarded.
	    isCameraClick = true;
	    preview.takePicture(this);
	    break;
	    
	case R.id.flash_btn:
	    preview.flashLightOnOff();
	    break;
	    
	case R.id.camera_pick_done_btn:
	    // Done saves the pending shot first, then brings back the shutter buttons and clears the
	    // flag.
	    picktureTaken.saveCameraImage();
	    cameraClickLayout();
	    isCameraClick = false;
	    break;
	    
	case R.id.camera_click_cancel_btn:
	    // Retake discards the shot by restarting the preview, and restores the same button state
	    // as done.
	    preview.previewStart();
	    cameraClickLayout();
	    isCameraClick = false;
	    break;
	default:
	    break;
	}
    }
    
    
    /**
     * These two methods are opposites: they switch between the shutter buttons and the done/retake
     * pair.
     */
    public void cameraClickLayout(){
	cameraBtnLayout.setVisibility(View.VISIBLE);
	cameraClickDoneLayout.setVisibility(View.GONE);
    }
    
    public void cameraImageDone(){
	cameraBtnLayout.setVisibility(View.GONE);
	cameraClickDoneLayout.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	// Passes the computed output size along, so gallery images come out the same size as camera
	// shots.
	ActivityResult.activityOnResult(this, requestCode, resultCode, data,
		manufacturer, model, bitmapWidth, bitmapHeight);
    }
    
    public void addSelectedImageAtTop(Bitmap bitmap) {
	// A null bitmap is ignored, with no thumbnail and no save.
	if (bitmap != null) {
	    ImageView imageView = new ImageView(activity);
	    imageView.setImageBitmap(bitmap);
	    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	    topLayout.addView(imageView);
	    LinearLayout.LayoutParams imgViewPrams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
	    // Thumbnail size scales with the window; a 1080x1920 window gives 108 by 160 pixels, with
	    // a fixed 9 px left margin.
	    imgViewPrams.height = LayoutUtils.getWindowHeight() / 12;
	    imgViewPrams.width = LayoutUtils.getWindowWidth() / 10;
	    imgViewPrams.setMargins(9,margin,0,margin);
	    imageView.setLayoutParams(imgViewPrams);
	    
	    // The strip shows the small view, but the saved copy is scaled to the full story size and
	    // stored as a quality-100 PNG under the "cjpg" type, the same type the resume listing
	    // filters on.
	    Bitmap bmp  = Bitmap.createScaledBitmap(bitmap, bitmapWidth, bitmapHeight, true);
	     try {
		SaveImage.saveTemporaryImage(activity,bmp,"temp",StaticUtils.tempFolder,"cjpg", Bitmap.CompressFormat.PNG,100,false);
	    } catch (IOException e) {
		e.printStackTrace();
		// The image is not in the story, so its thumbnail does not count either.
		topLayout.removeView(imageView);
		blankImageShowToast("Image not saved");
		return;
	    }
	    
	    Debug.showLogWithCustomTag(TAG,"topLayout.getChildCount()-->" ,topLayout.getChildCount());
	    // The buttons depend on the strip's child count, so a removed thumbnail also lowers the
	    // count.
	    if(topLayout.getChildCount()>=2){
		finishBtn.setVisibility(View.VISIBLE);
		laterBtn.setVisibility(View.VISIBLE);
	    }
	    
	    // At exactly five children the editor opens by itself, without a finish press and without
	    // the resume deletion that the finish path runs.
	    if (topLayout.getChildCount() == 5){
		Bundle bundle = new Bundle();
		bundle.putInt("imgWidth", bitmapWidth);
		bundle.putInt("imgHeight", bitmapHeight);
		EditorFragment editorFragment = new EditorFragment();
		editorFragment.setArguments(bundle);
		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.enter,R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
		activity.changeScreen(editorFragment, transaction, "editorFragment");
		// The strip is emptied after the switch, so the count starts from zero for the next story.
		topLayout.removeAllViews();
	    }
	    
	}
    }
    public void blankImageShowToast(String message){
	Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.create_story_fragment_layout, container, false);
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
	// The captured bytes go to PicktureTaken, which was built in the delayed setup task; a capture
	// before that task runs would find it null.
	picktureTaken.takePickture(data);
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
      super.setUserVisibleHint(isVisibleToUser);
      // Visibility changes are only logged here; no camera or layout state changes.
      if (isVisibleToUser) {
        Debug.showLogWithCustomTag(TAG,"this fragment is now visible");
      } else {
        Debug.showLogWithCustomTag(TAG,"this fragment is now invisible");
      }
    }
}
