/*
 * Shows a live camera preview in a surface and can save one preview frame as an image file. The
 * surface callbacks drive the camera: surfaceCreated opens the first camera facing the requested
 * side and binds it to the surface, surfaceChanged sizes the view and the preview and starts it,
 * and surfaceDestroyed stops and releases it. getScreenRotation combines the display rotation with
 * the camera's mounting angle, and the result sets both the display orientation and the preview
 * size. capturePicture autofocuses and, if focus succeeds, asks for one preview frame, which
 * onPreviewFrame converts and writes to external storage.
 */
package com.jaltatra.mobile.amp.wnd;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Environment;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.jaltatra.mobile.amp.runtime.ContainerView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

@SuppressLint("NewApi")
public class CameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback
{
	private String TAG = CameraView.class.getSimpleName();
	/**
	 * Which side's camera to open; it is set at construction and read only when a camera is opened
	 * in surfaceCreated.
	 */
	private boolean bShowFrontCamera = false;
	private SurfaceHolder holder;
	/**
	 * Null until surfaceCreated finds a matching camera, and again after surfaceDestroyed;
	 * surfaceChanged, surfaceDestroyed and capturePicture check it for null first.
	 */
	private Camera hCamera;
	/**
	 * getScreenRotation reads the display rotation through this activity's window manager.
	 */
	private Activity ctx;
	/**
	 * Index of the opened camera; getScreenRotation looks up its facing and mounting angle again
	 * by this index.
	 */
	private int iCameraId;

		
	public CameraView(Context context, boolean bShowFront) {
		super(context);
		// The context must be an Activity, or this cast throws ClassCastException.
		this.ctx = (Activity)context;
		this.bShowFrontCamera = bShowFront;
		holder = getHolder();
		// Registers the view for its own surface lifecycle, so the camera is opened and released
		// by the surface callbacks, not by the caller.
		holder.addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if(hCamera == null){
			int numberOfCameras = Camera.getNumberOfCameras();
			
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			for(int i=0;i<numberOfCameras;i++){
				Camera.getCameraInfo(i, cameraInfo);
				// Takes the first camera whose facing matches the requested side; if none matches,
				// hCamera stays null and the view shows no preview.
				if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK && !bShowFrontCamera){
					//open back camera
					iCameraId = i;
					hCamera = Camera.open(i);
					break;	
				}else if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && bShowFrontCamera){
					//open front camera
					iCameraId = i;
					hCamera = Camera.open(i);
					break;
				}
			}	
			if(hCamera == null)
				return;
			try {
				// The surface must be bound before surfaceChanged starts the preview; if binding
				// throws, the orientation step is skipped as well.
				hCamera.setPreviewDisplay(holder);
				setCameraOrientation();
			} catch (IOException e) {
				e.printStackTrace();
			
			}
		}	
	}

	//it will return the angle which camera screen should rotate
    public int getScreenRotation(){
    	int rotation = ctx.getWindowManager()
				.getDefaultDisplay()
				.getRotation();
    	int degrees = 0;
    	switch (rotation) {
	        case Surface.ROTATION_0: degrees = 0; break;
	        case Surface.ROTATION_90: degrees = 90; break;
	        case Surface.ROTATION_180: degrees = 180; break;
	        case Surface.ROTATION_270: degrees = 270; break;
	    }
    	Camera.CameraInfo info = new Camera.CameraInfo();
    	Camera.getCameraInfo(iCameraId, info);
        int iRotation;

        // Front cameras are mirrored, so their angle is added and then negated: a front camera
        // mounted at 270 with the display at 90 gives (270+90)%360 = 0, then (360-0)%360 = 0. A
        // back camera mounted at 90 with the display at 0 gives (90-0+360)%360 = 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            iRotation = (info.orientation + degrees) % 360;
            iRotation = (360 - iRotation) % 360;  
        } else {  
        	iRotation = (info.orientation - degrees + 360) % 360;
        }
        return iRotation;
    }
    
	@SuppressLint("NewApi") @TargetApi(9)
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		if(hCamera == null)
			return;
		int iRotation = this.getScreenRotation(); 
		Camera.Parameters param = hCamera.getParameters();
		Camera.Size size = param.getPictureSize();
		// The view takes the picture size's aspect ratio and keeps one side of the surface: a
		// 1920x1080 surface with a 4000x3000 picture size gets width 4000*1080/3000 = 1440, and a
		// 1080x1920 surface gets height 4000*1080/3000 = 1440. The layout params must be
		// ContainerView.LayoutParams, or the cast throws.
		if(width > height){
			ContainerView.LayoutParams layoutCamera=(ContainerView.LayoutParams) this.getLayoutParams();	
			if(layoutCamera!=null)
			{
				layoutCamera.width=size.width*height/size.height;
				layoutCamera.height=height;
			}
		}else{
			ContainerView.LayoutParams layoutCamera=(ContainerView.LayoutParams) this.getLayoutParams();	
			if(layoutCamera!=null)
			{
				layoutCamera.width=width;
				layoutCamera.height=size.width*width/size.height;
			}
		}
		// Preview sizes are in sensor orientation, so when the preview is turned by 90 or 270
		// degrees the surface's width and height are swapped first.
		if(iRotation==90||iRotation==270){
			param.setPreviewSize(height, width);
		}else{
			param.setPreviewSize(width, height);
		}		
		// The camera takes only a size it supports: the supported size nearest to the one above is used.
		Camera.Size want = param.getPreviewSize(), best = null;
		// Distance is the sum of the width and height differences: for 1000x600, 800x480 (200+120
		// = 320) beats 1280x720 (280+120 = 400); on a tie the size that comes first in the list is
		// kept.
		for(Camera.Size s : param.getSupportedPreviewSizes())
			if(best == null || Math.abs(s.width-want.width)+Math.abs(s.height-want.height) < Math.abs(best.width-want.width)+Math.abs(best.height-want.height))
				best = s;
		param.setPreviewSize(best.width, best.height);
			
		hCamera.setParameters(param);
		
		// Parameters are applied before the preview starts, and the preview is started again on
		// each surface change.
		hCamera.startPreview();
	}

	/**
	 * Needs an open camera; surfaceCreated calls it only after one was found.
	 */
	public void setCameraOrientation(){
		hCamera.setDisplayOrientation(getScreenRotation());

	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if(hCamera == null)
			return;
		// Setting the field to null lets the next surfaceCreated open a camera again, because a
		// camera is opened only while hCamera is null.
		hCamera.stopPreview();
	    hCamera.release();
	    hCamera = null;
	}

	public void capturePicture(){
		if (hCamera != null) {
			final CameraView view = this;
	        // A frame is taken only when focus succeeds; if it fails, nothing is captured and the
	        // caller gets no signal.
	        hCamera.autoFocus(new Camera.AutoFocusCallback() {
	            @Override
	            public void onAutoFocus(boolean success, Camera camera) {
	                if (success) {	
	                    // One-shot: only the next preview frame reaches onPreviewFrame, and then
	                    // the callback is removed.
	                    hCamera.setOneShotPreviewCallback(view); 	                
	                }
	            }
	        });
	    }
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Log.i(TAG,"*****   onPreviewFrame");
		// The frame is in the camera's preview format and size, which BitmapFactory can't read: it
		// is turned into a JPEG first. Should that fail, the file is still created, empty.
		Camera.Parameters param = camera.getParameters();
		Camera.Size size = param.getPreviewSize();
		YuvImage frame = new YuvImage(data, param.getPreviewFormat(), size.width, size.height, null);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		frame.compressToJpeg(new Rect(0, 0, size.width, size.height), 100, jpeg);
		Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
		
		File file= new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/jaltatra/","test.png");	
		file.getParentFile().mkdirs();
		try {
            // createNewFile returns false when test.png already exists, so a frame is written only
            // when no file is there yet.
            if (file.createNewFile()) {
                OutputStream outstream = new FileOutputStream(file);
                if (bitmap != null) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 80, outstream);
                }
                outstream.close();
            }
        } catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}	
}
