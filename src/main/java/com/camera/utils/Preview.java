/*
 * A SurfaceView that owns a legacy android.hardware.Camera and runs it from the surface callbacks.
 * surfaceCreated opens the default camera, surfaceChanged configures it and starts the preview,
 * and surfaceDestroyed stops and releases it. changeCamera and flashLightOnOff release the camera
 * and reopen one by id. They then pick one of four parameter setters by facing and by the static
 * CreateStoryFragment.isFlashOn. The back-camera setters and changeCamera write
 * CreateStoryFragment.cameraFacing, which PicktureTaken reads to decide on mirroring. previewStart
 * and takePicture expect camera to be open.
 */
package com.camera.utils;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.ixvalio.split.camera.R;
import com.quarevex.CreateStoryFragment;

public class Preview extends SurfaceView implements SurfaceHolder.Callback { 
	/**
	 * Null when opening failed or after surfaceDestroyed; the lifecycle and toggle methods return
	 * early on null.
	 */
	public Camera camera ;
	public SurfaceHolder surfaceHolder;
	AlertDialog.Builder alertDialog;
	Context context ;
	/**
	 * Compared with the CameraInfo facing constants and also passed to Camera.open as a camera
	 * index.
	 */
	private int currentCameraId ;
	ImageButton backFrontCamera;
	ImageButton flashLytBtn;

	public Preview(Context context , ImageButton backFrontCamera,ImageButton flashLytBtn) { 
		super(context); 
		this.context = context;
		surfaceHolder = getHolder(); 
		surfaceHolder.addCallback(this); 
		this.backFrontCamera = backFrontCamera;
		this.flashLytBtn = flashLytBtn;
		// Older Android versions need push buffers for a camera preview surface; later versions
		// ignore this setting.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		alertDialog = new AlertDialog.Builder(context);

		alertDialog.setTitle("Camera not available");

		alertDialog.setMessage("Camera used by other application, please restart your phone");

		// Setting positive button
		alertDialog.setPositiveButton("OK", null);
	} 
	public void surfaceCreated(SurfaceHolder holder) { 
		try{
			// Opens the first back-facing camera, and the id follows it. Opening throws
			// RuntimeException when another app holds the camera. In that case only the dialog is
			// shown and camera stays null.
			currentCameraId = CameraInfo.CAMERA_FACING_BACK;
			camera = Camera.open();
		}catch(RuntimeException e){
			alertDialog.show();
		}
	} 
	/**
	 * Releasing frees the camera for other apps, and nulling it makes later callbacks skip their
	 * work.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) { 
		if(camera == null) return;
		camera.stopPreview();
		camera.release();
		camera = null; 
	} 
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) { 
		if(camera == null) return;
		// The flash path releases and reopens the camera before configuring it; the other path
		// configures the camera opened in surfaceCreated.
		if(CreateStoryFragment.isFlashOn){
			flashLightOnResume();
		}else{
			setBackCameraParameters(holder);
		}
		camera.startPreview();
	} 


	public void setBackCameraParameters(SurfaceHolder holder){
		Camera.Parameters parameters = camera.getParameters();
		try{
			// In landscape the camera defaults are kept and cameraFacing is left as it was.
			if(this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE){
				parameters.set("orientation", "portrait"); 
				camera.setDisplayOrientation(90); 
				// setRotation sets the orientation of the captured JPEG; setDisplayOrientation
				// only turns the on-screen preview.
				parameters.setRotation(90);
				// PicktureTaken reads cameraFacing; back means no mirroring. It returns to back only
				// through the back-camera setters, and only in portrait.
				CreateStoryFragment.cameraFacing = CameraInfo.CAMERA_FACING_BACK;
			}

			backFrontCamera.setImageResource(R.drawable.flip);

			// If any step throws, the exception is printed and the rest is skipped, so the preview
			// display may stay unattached.
			camera.setParameters(parameters);
			camera.setPreviewDisplay(holder); 
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void setFrontCameraParameters(SurfaceHolder holder){
		Camera.Parameters parameters = camera.getParameters();
		Matrix matrix = new Matrix();
		matrix.preRotate(90);
		try{
			if(this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE){
				parameters.set("orientation", "portrait"); 
				camera.setDisplayOrientation(90); 
				// The front-facing output is rotated 270 degrees rather than the 90 used for the
				// back camera.
				parameters.setRotation(270);
			}

			backFrontCamera.setImageResource(R.drawable.flip);

			camera.setParameters(parameters);
			camera.setPreviewDisplay(holder); 
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	//************** code for changing FRONT AND BACK CAMERA v ************//

	@TargetApi(Build.VERSION_CODES.GINGERBREAD) 
	public void changeCamera(){
		if(camera == null) return;
		camera.stopPreview();
		camera.release();

		int numberOfCameras = Camera.getNumberOfCameras();
		if (numberOfCameras>= 2) {
			if (currentCameraId == CameraInfo.CAMERA_FACING_BACK) {
				currentCameraId = CameraInfo.CAMERA_FACING_FRONT;
				camera = Camera.open(currentCameraId);
				// Set here when switching to front; switching back resets it only through the
				// portrait branch of the back-camera setters.
				CreateStoryFragment.cameraFacing = CameraInfo.CAMERA_FACING_FRONT;

				if(CreateStoryFragment.isFlashOn){
					setFrontCameraFlashParameter(surfaceHolder);
					backFrontCamera.setImageResource(R.drawable.flip);
				}else{
					setFrontCameraParameters(surfaceHolder);
				}
			} else {
				currentCameraId = CameraInfo.CAMERA_FACING_BACK;
				camera = Camera.open(currentCameraId);
				if(CreateStoryFragment.isFlashOn){
					setBackCameraFlashParameters(surfaceHolder);
					backFrontCamera.setImageResource(R.drawable.flip);
				}else{
					setBackCameraParameters(surfaceHolder);
				}

			} 
		}else if (numberOfCameras== 1) {
			currentCameraId = CameraInfo.CAMERA_FACING_BACK;
			camera = Camera.open(currentCameraId);
			if(CreateStoryFragment.isFlashOn){
				setBackCameraFlashParameters(surfaceHolder);
				backFrontCamera.setImageResource(R.drawable.flip);
			}else{
				setBackCameraParameters(surfaceHolder);
			}
			Toast.makeText(context, "your device does not have front camera", Toast.LENGTH_SHORT).show();

			setBackCameraParameters(surfaceHolder);
		}else if (numberOfCameras== 0) {
			Toast.makeText(context, "your device does not have camera", Toast.LENGTH_SHORT).show();
		}

		camera.startPreview();	
	}

	//**************** code for changing FRONT AND BACK CAMERA ^ *****************//

	//************** code for turning on/off Flash light v *****************************************
	@TargetApi(Build.VERSION_CODES.GINGERBREAD) 
	public void flashLightOnOff(){
		if (context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH)) {
			// device supports flash
			if(camera == null) return;
			camera.stopPreview();
			camera.release();

			int numberOfCameras = Camera.getNumberOfCameras();
			if (numberOfCameras>= 2) {
				if (currentCameraId == CameraInfo.CAMERA_FACING_BACK) {
					currentCameraId = CameraInfo.CAMERA_FACING_BACK;
					camera = Camera.open(currentCameraId);


					if(!CreateStoryFragment.isFlashOn){
						setBackCameraFlashParameters(surfaceHolder);
						CreateStoryFragment.isFlashOn = true;
						flashLytBtn.setImageResource(R.drawable.flash_on);
					}else{
						setBackCameraParameters(surfaceHolder);
						CreateStoryFragment.isFlashOn = false;
						flashLytBtn.setImageResource(R.drawable.flash_off);
					}
				} else {
					currentCameraId = CameraInfo.CAMERA_FACING_FRONT;
					camera = Camera.open(currentCameraId);

					if(!CreateStoryFragment.isFlashOn){
						setFrontCameraFlashParameter(surfaceHolder);
						CreateStoryFragment.isFlashOn = true;
						flashLytBtn.setImageResource(R.drawable.flash_on);
					}else{
						setFrontCameraParameters(surfaceHolder);
						CreateStoryFragment.isFlashOn = false;
						flashLytBtn.setImageResource(R.drawable.flash_off);
					}

				} 
			}else if (numberOfCameras== 1) {
				currentCameraId = CameraInfo.CAMERA_FACING_BACK;
				camera = Camera.open(currentCameraId);

				if(!CreateStoryFragment.isFlashOn){
					setBackCameraFlashParameters(surfaceHolder);
					CreateStoryFragment.isFlashOn = true;
					flashLytBtn.setImageResource(R.drawable.flash_on);
				}else{
					setBackCameraParameters(surfaceHolder);
					CreateStoryFragment.isFlashOn = false;
					flashLytBtn.setImageResource(R.drawable.flash_off);
				}

			}

			camera.startPreview();	
		} else {
			// device doesn't support flash

			Toast.makeText(context, "your device is not flash enabled", Toast.LENGTH_SHORT).show();
		}
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD) 
	public void flashLightOnResume(){
		int numberOfCameras = Camera.getNumberOfCameras();
		if (context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH)) {
			// device supports flash

			camera.stopPreview();
			camera.release();

			if (numberOfCameras>= 2) {
				if (currentCameraId == CameraInfo.CAMERA_FACING_BACK) {
					currentCameraId = CameraInfo.CAMERA_FACING_BACK;
					camera = Camera.open(currentCameraId);
					if(CreateStoryFragment.isFlashOn){
						setBackCameraFlashParameters(surfaceHolder);
						CreateStoryFragment.isFlashOn = true;
						flashLytBtn.setImageResource(R.drawable.flash_on);
					}
				} else {
					currentCameraId = CameraInfo.CAMERA_FACING_FRONT;
					camera = Camera.open(currentCameraId);
					if(CreateStoryFragment.isFlashOn){
						setFrontCameraFlashParameter(surfaceHolder);
						CreateStoryFragment.isFlashOn = true;
					}
				}
			}else if (numberOfCameras== 1) {
				currentCameraId = CameraInfo.CAMERA_FACING_BACK;
				camera = Camera.open(currentCameraId);
				if(CreateStoryFragment.isFlashOn){
					setBackCameraFlashParameters(surfaceHolder);
				}else{
					setBackCameraParameters(surfaceHolder);
				}

				setBackCameraParameters(surfaceHolder);
			}

			camera.startPreview();	
		} else {
			// device doesn't support flash

			Toast.makeText(context, "your device is not flash enabled", Toast.LENGTH_SHORT).show();
		}
	}

	//**************** code for turning on/off Flash light ^ ****************************************

	public void setBackCameraFlashParameters(SurfaceHolder holder){
		Camera.Parameters parameters = camera.getParameters();
		try{
			if(this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE){
				parameters.set("orientation", "portrait"); 
				camera.setDisplayOrientation(90); 
				parameters.setRotation(90);
				CreateStoryFragment.cameraFacing = CameraInfo.CAMERA_FACING_BACK;
			}
			// FLASH_MODE_ON fires the flash during each snapshot; it does not keep the light on
			// during preview.
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
			camera.setParameters(parameters);
			try {
				// Blocks the calling thread for 500 ms between applying parameters and attaching
				// the display; the front variant waits 200 ms.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}


			camera.setPreviewDisplay(holder); 
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public void setFrontCameraFlashParameter(SurfaceHolder holder){
		Camera.Parameters parameters = camera.getParameters();
		Matrix matrix = new Matrix();
		matrix.preRotate(90);
		try{
			if(this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE){
				parameters.set("orientation", "portrait"); 
				camera.setDisplayOrientation(90); 
				parameters.setRotation(270);
			}
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
			camera.setParameters(parameters);
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			camera.setPreviewDisplay(holder); 
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * PicktureTaken.saveCameraImage uses this to resume the preview after a capture.
	 */
	public void previewStart(){
		camera.startPreview();
	}

	public void takePicture(Camera.PictureCallback imageCallback){
		// Shutter and raw callbacks are null, so only imageCallback runs, and it receives the
		// compressed JPEG bytes.
		camera.takePicture(null, null, imageCallback);
	}
}
