/*
 * Takes a photo for one student, crops it to the on-screen guide frame, saves a small image named
 * after the student number and returns its path to the caller. onCreate marks the result cancelled
 * and opens the camera; onPause releases it and onResume reopens it. A tap on the layout asks for
 * autofocus; the capture button takes the picture, and onPictureTaken scales, crops, writes the
 * file, sets an OK result and finishes. The camera field is shared by the lifecycle methods and
 * the capture path.
 */
package com.sysalio.platon.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.sysalio.platon.R;
import com.sysalio.platon.camera.CameraPreview;
import com.sysalio.platon.util.CameraHelper;

import java.io.File;
import java.io.FileOutputStream;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CameraActivity extends Activity implements Camera.PictureCallback {
	private Camera camera;
	private CameraPreview cameraPreview;
	ImageView guideView;
	String studentNumber;
	private void bindViews(){
		cameraPreview = (CameraPreview) findViewById(R.id.camera_preview);
		guideView = (ImageView) findViewById(R.id.kilavuz);
		cameraPreview.setCamera(camera);
	}

	/**
	 * Sends back the saved path and the same student number that came in, so the caller can tell
	 * which student the photo belongs to.
	 */
	private void returnResult(String imagePath){
		Intent result = new Intent();
		result.putExtra("com.example.tut.cameraoverlay.ui.CameraActivity.EXTRA_IMAGE_PATH", imagePath);
		result.putExtra("okulno", studentNumber);
		setResult(RESULT_OK, result);
	}

	private void releaseCamera(){
		if (camera != null){
			camera.release();
			camera = null;
		}
	}

	public void onCaptureClick(View button){
		// The activity itself is the JPEG callback, so the work continues in onPictureTaken.
		camera.takePicture(null, null, this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
		// The default result is cancelled, so leaving without a saved photo reports no image.
		setResult(RESULT_CANCELED);
		camera = CameraHelper.open();
		studentNumber = getIntent().getStringExtra("okulno");
		if (CameraHelper.isAvailable(camera)){
			bindViews();
		} else{
			finish();
		}
		// The callback ignores the focus result; tapping the frame only starts a focus run.
		final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {

			@Override
			public void onAutoFocus(boolean success, Camera camera) {

			}
		};
		FrameLayout layout = (FrameLayout) findViewById(R.id.layout);
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				camera.autoFocus(autoFocusCallback);
			}
		});
	}

	@Override
	protected void onPause(){
		super.onPause();
		// The camera is released here and opened again in onResume.
		releaseCamera();
	}

	@Override
	protected void onResume(){
		super.onResume();
		// onCreate opened the camera for the first start; after a pause it was released.
		if (camera == null){
			camera = CameraHelper.open();
			if (CameraHelper.isAvailable(camera)){
				bindViews();
			} else{
				finish();
			}
		}
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera){
		// An identity matrix, so the later createBitmap copies the crop without rotating or
		// scaling it.
		Matrix matrix = new Matrix();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;

		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,options);
		// Scaling to the preview size first makes guide view sizes match pixel offsets in the
		// photo.
		bitmap = Bitmap.createScaledBitmap(bitmap, cameraPreview.getWidth(), cameraPreview.getHeight(), true);
		// Crops the guide area from the centre: with a 1000x800 preview and a 600x400 guide the
		// crop starts at (200, 200).
		bitmap = Bitmap.createBitmap(bitmap, Math.round((cameraPreview.getWidth()-guideView.getWidth())/2), Math.round((cameraPreview.getHeight()-guideView.getHeight())/2), guideView.getWidth(), guideView.getHeight());
		bitmap = Bitmap.createBitmap(bitmap, 0, 0,
				guideView.getWidth(), guideView.getHeight(), matrix, true); 

		String path = Environment.getExternalStorageDirectory().toString();
		FileOutputStream fOutputStream = null;
		File folder = new File(path+"/Platon/Foto");
		folder.mkdirs();

		// Each student number maps to one file, so a new photo replaces the old one.
		String fname = studentNumber+".jpg";

		File file = new File(folder, fname);
		try {
			fOutputStream = new FileOutputStream(file);
			bitmap = Bitmap.createScaledBitmap(bitmap, 133, 171, true);
			// PNG is lossless, so the quality value 100 has no effect here.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOutputStream);

			fOutputStream.flush();
			fOutputStream.close();
			// Only a written photo is reported as saved; on a failure the result stays cancelled.
			Toast.makeText(this, "Fotoğraf Kaydedildi\n "+file.getPath(), Toast.LENGTH_LONG).show();
			returnResult(file.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Finishes whether or not the file was written; the result set earlier decides what the
		// caller sees.
		finish();
	}
}
