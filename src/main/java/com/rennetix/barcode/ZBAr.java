/*
 * Opens a full-screen camera, decodes barcodes with ZBar and returns the first decoded text as the
 * activity result. onCreate configures the scanner from the caller's intent and attaches the
 * preview view. onResume opens the camera and onPause releases it, so camera holds a live device
 * only between those two calls. Each preview frame reaches onPreviewFrame, which stops the camera
 * and finishes with RESULT_OK on a hit; a missing or busy camera finishes with RESULT_CANCELED
 * instead.
 */
package com.rennetix.barcode;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rennetix.supercon.R;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class ZBAr extends Activity implements Camera.PreviewCallback , ZBarConstants{
	private Handler mAutoFocusHandler;
	CameraPreview   preview;
	LinearLayout    progressLayout;
	Camera          camera;
	Activity        context;
	ImageView       image ,fotoButton;
	Button 			exitButton;
	/**
	 * Gates the autofocus loop; true from onResume until onPause or a successful decode.
	 */
	private boolean mPreviewing = true;
	private ImageScanner mScanner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final WindowManager.LayoutParams attrs = getWindow()
				.getAttributes();
		// screenBrightness ranges from 0 to 1, so 1 forces this window to full brightness while
		// scanning.
		attrs.screenBrightness = 1;
		getWindow().setAttributes(attrs);
		
		setContentView(R.layout.camera);
	
		// Calling finish inside onCreate makes Android skip onStart, onResume and onPause, so
		// those methods never run against the null preview and scanner left behind by this early
		// return.
		if (!isCameraAvailable()) {
			cancelRequest();
			return;
		}
		
		context         = this;
		fotoButton      = (ImageView) findViewById(R.id.imageView_foto);
		exitButton      = (Button)findViewById(R.id.button_exit);
		image           = (ImageView) findViewById(R.id.imageView_photo);
		progressLayout  = (LinearLayout) findViewById(R.id.progress_layout);
		
		mAutoFocusHandler = new Handler();
		
		setupScanner();
		
		// Create our Preview view and set it as the content of our activity.
		preview = new CameraPreview(this,this,autoFocusCB,(SurfaceView)findViewById(R.id.KutCameraFragment));
		FrameLayout preview1 = (FrameLayout) findViewById(R.id.preview);
		preview1.addView(preview);
		preview.setKeepScreenOn(true);
		
		fotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitButton.setClickable(false);
				fotoButton.setClickable(false);
				progressLayout.setVisibility(0);
			}
		});
		
	}

	private void setupScanner() {
		mScanner = new ImageScanner();
		// A density of 3 makes ZBar scan every third pixel row and column, which speeds up each
		// frame.
		mScanner.setConfig(0, Config.X_DENSITY, 3);
		mScanner.setConfig(0, Config.Y_DENSITY, 3);

		// SCAN_MODES is an optional int array of ZBar symbol types. Without it the scanner keeps
		// its defaults; with it, Symbol.NONE with ENABLE 0 first turns every symbology off, then
		// only the listed types are enabled, e.g. {Symbol.QRCODE} scans QR codes only.
		int[] formats = getIntent().getIntArrayExtra(SCAN_MODES);
		if(formats != null) {
			mScanner.setConfig(Symbol.NONE, Config.ENABLE, 0);
			for(int format : formats) {
				mScanner.setConfig(format, Config.ENABLE, 1);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Open the default i.e. the first rear facing camera.
		try {
			// Camera.open returns null when there is no rear camera and throws RuntimeException
			// when the camera is busy or fails to open; both cases end the activity as cancelled.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			cancelRequest();
			return;
		}
		
		preview.setCamera(camera);
		
		mPreviewing = true;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Because the Camera object is a shared resource, it's very
		// important to release it when the activity is paused.
		if (camera != null) {
			preview.setCamera(null);      // preview is a CameraPreview.
			// The callback is cleared before stopPreview and release so no frame arrives for a
			// released camera; clearing mPreviewing and camera also makes any still-pending
			// doAutoFocus do nothing.
			camera.cancelAutoFocus();
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();			
			preview.hideSurfaceView();
			mPreviewing = false;
			camera = null;
		}
	}
	
	public boolean isCameraAvailable() {
		PackageManager pm = getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	/**
	 * The caller gets RESULT_CANCELED with ERROR_INFO set, both when the camera feature is missing
	 * and when opening the camera fails.
	 */
	public void cancelRequest() {
		Intent dataIntent = new Intent();
		dataIntent.putExtra(ERROR_INFO, "Camera unavailable");
		setResult(Activity.RESULT_CANCELED, dataIntent);
		finish();
	}
	
	/**
	 * Re-arms autofocus only while a camera is open and previewing, which is how onPause or a
	 * decode ends the one-second loop that autoFocusCB keeps posting.
	 */
	private Runnable doAutoFocus = new Runnable() {
		public void run() {
			if (camera != null && mPreviewing)
				camera.autoFocus(autoFocusCB);
		}
	};

	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			// Wait for 1 sec and then do a new autofocus.
			mAutoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};

	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		Camera.Size size = parameters.getPreviewSize();

		// Y800 makes ZBar read width*height 8-bit luminance bytes, the leading plane of the
		// default NV21 preview format; a 640x480 preview uses its first 307200 bytes.
		Image barcode = new Image(size.width, size.height, "Y800");
		barcode.setData(data);
		int result = mScanner.scanImage(barcode);

		// A non-zero result means at least one symbol was decoded. Once a symbol with data is found,
		// preview and callbacks stop so no further frames are scanned.
		if (result != 0) {
			SymbolSet syms = mScanner.getResults();
			for(Symbol sym : syms) {
				String symData = sym.getData();
				// Symbols with empty data are skipped; the first non-empty one is returned and
				// break ends the loop, so the result is set only once.
				if (!TextUtils.isEmpty(symData)) {
					camera.cancelAutoFocus();
					camera.setPreviewCallback(null);
					camera.stopPreview();
					mPreviewing = false;

					Intent dataIntent = new Intent();
					dataIntent.putExtra(SCAN_RESULT, symData);
					dataIntent.putExtra(SCAN_RESULT_TYPE, sym.getType());
					setResult(Activity.RESULT_OK, dataIntent);
					finish();
					break;
				}
			}
		}
}
}
