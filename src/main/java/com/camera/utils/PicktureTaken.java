/*
 * Turns the bytes of a captured photo into an upright, cropped bitmap for the story screen.
 * takePickture shows a progress dialog, decodes the bytes and starts BackGroundTask. That task
 * orients the image with imageManipulation, scales it to the window size and crops a width by
 * height region starting topLayoutHeight pixels down. onPostExecute stores the result in
 * cameraImage, closes the dialog and calls cameraImageDone on the fragment. saveCameraImage reads
 * cameraImage, so it gives a useful bitmap only after that has run.
 */
package com.camera.utils;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.hardware.Camera.CameraInfo;
import android.graphics.Matrix;
import android.os.AsyncTask;

import com.quarevex.CreateStoryFragment;
import com.utils.BitmapUtils;
import com.utils.Debug;
import com.utils.LayoutUtils;

public class PicktureTaken {
	/**
	 * Kept as a field so onPostExecute can dismiss the dialog that takePickture opened.
	 */
	ProgressDialog progressDialog;
	Bitmap cameraImage;
	CreateStoryFragment createStoryFragment ;
	String TAG = "PictureTaken";
	Preview cameraPreview;
	String model;
	String manufacturer;
	int width;
	int height;
	int topLayoutHeight;

	public PicktureTaken(CreateStoryFragment createStoryFragment , Preview cameraPreview,String manufacturer , String model, int width , int height, int topLayoutHeight){
		this.createStoryFragment = createStoryFragment;
		this.cameraPreview = cameraPreview;
		this.model = model;
		this.manufacturer = manufacturer;
		this.width = width;
		this.height = height;
		this.topLayoutHeight = topLayoutHeight;
		
		Debug.showLogWithCustomTag(TAG, "model-->",model);
		Debug.showLogWithCustomTag(TAG, "manufacture-->",manufacturer);

	}


	public void takePickture(byte[] data) {
		progressDialog = ProgressDialog.show(createStoryFragment.getActivity(), "Loading", "please wait..", true);
		Bitmap cameraBitmap;
		// Decoding runs on the caller's thread before the task starts; only orienting, scaling and
		// cropping run in the background.
		cameraBitmap = BitmapUtils.decodeSampledBitmapFromBytes(data);
		BackGroundTask task = new BackGroundTask();
		task.execute(cameraBitmap);
	}

	public void saveCameraImage(){
		createStoryFragment.addSelectedImageAtTop(cameraImage);
		// Camera.takePicture stops the preview, so it has to be restarted here before another shot
		// can be framed.
		cameraPreview.previewStart();
	}

	private class BackGroundTask extends AsyncTask<Bitmap, Integer, Bitmap> {
		@Override
		protected Bitmap doInBackground(Bitmap... params) {
			Bitmap bmp =  params[0];
			bmp = imageManipulation(bmp);
			// The scale ignores the source aspect ratio and stretches the image to the full
			// window, so the crop below works in window pixels.
			bmp = Bitmap.createScaledBitmap(bmp, LayoutUtils.getWindowWidth(), LayoutUtils.getWindowHeight(), true);
			
			Debug.showLogWithCustomTag(TAG, "bitmap width in back-->",bmp.getWidth());
			Debug.showLogWithCustomTag(TAG, "bitmap height in back-->",bmp.getHeight());
			Debug.showLogWithCustomTag(TAG, "WIDTH-->",width);
			Debug.showLogWithCustomTag(TAG, "hEIGHT-->",height);
			// crop the area below the top layout
			// Needs width <= window width and topLayoutHeight + height <= window height, or
			// createBitmap throws. Example: on a 1080x1920 window with topLayoutHeight 200, height
			// can be at most 1720.
			return Bitmap.createBitmap(bmp, 0, topLayoutHeight, width, height);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			progressDialog.dismiss();
			// onPostExecute runs on the UI thread, so this write is seen by saveCameraImage when
			// that is called from the UI.
			cameraImage = result;

			createStoryFragment.cameraImageDone();

			super.onPostExecute(result);
		}
	}

	/**
	 * Front images are mirrored; on the listed devices images are also turned 90 degrees. On an
	 * Exception the last bitmap built so far is returned.
	 */
	private Bitmap imageManipulation(Bitmap bmp){
		Matrix mtx = new Matrix();
		Debug.showLogWithCustomTag(TAG, "in image Manipulation");
		try {
			
			if(CreateStoryFragment.cameraFacing==CameraInfo.CAMERA_FACING_FRONT){
				Matrix mirrorY = new Matrix();
				// Row-major 3x3 values: x becomes -x and y stays the same, a left-right flip.
				float[] mirrorValues = {-1, 0, 0, 0, 1, 0, 0, 0, 1};
				mirrorY.setValues(mirrorValues);

				mtx.postConcat(mirrorY);
				if(manufacturer.equals("samsung") || (manufacturer.equals("LGE") && model.equals("LG-D802"))){
					bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
							bmp.getHeight(), mtx, true);
					// setRotate replaces the mirror in mtx, so the second pass only rotates the
					// already mirrored bitmap.
					mtx.setRotate(90);
					bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
							bmp.getHeight(), mtx, true);
					Debug.showLogWithCustomTag(TAG, "in samsung back");
				}else{
					bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
							bmp.getHeight(), mtx, true);
					Debug.showLogWithCustomTag(TAG, "else back");
				}
			}else{//back
				// Back-camera images from other devices are returned unchanged.
				if(manufacturer.equals("samsung") || (manufacturer.equals("LGE") && model.equals("LG-D802"))){
					mtx.setRotate(90);
					bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
							bmp.getHeight(), mtx, true);
					Debug.showLogWithCustomTag(TAG, "in samsung front");
				}

			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return bmp;
	}


}
