package com.rennetix.barcode;

import java.io.IOException;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

/**
 * The barcode screen's camera preview: shows the camera on the layout's surface, hands every
 * preview frame to the scanner and keeps the camera focusing.
 */
public class CameraPreview extends ViewGroup implements SurfaceHolder.Callback {

	private final SurfaceView mSurfaceView;
	private final Camera.PreviewCallback mPreviewCallback;
	private final Camera.AutoFocusCallback mAutoFocusCallback;
	private Camera mCamera;

	public CameraPreview(Activity context, Camera.PreviewCallback previewCallback,
			Camera.AutoFocusCallback autoFocusCallback, SurfaceView surfaceView) {
		super(context);
		mPreviewCallback = previewCallback;
		mAutoFocusCallback = autoFocusCallback;
		mSurfaceView = surfaceView;
		mSurfaceView.getHolder().addCallback(this);
	}

	/** Starts the preview on camera, or forgets the camera when it is null. */
	public void setCamera(Camera camera) {
		mCamera = camera;
		if (mCamera == null)
			return;
		mSurfaceView.setVisibility(View.VISIBLE);
		try {
			mCamera.setPreviewDisplay(mSurfaceView.getHolder());
		} catch (IOException e) {
			e.printStackTrace();
		}
		mCamera.setPreviewCallback(mPreviewCallback);
		mCamera.startPreview();
		mCamera.autoFocus(mAutoFocusCallback);
	}

	public void hideSurfaceView() {
		mSurfaceView.setVisibility(View.GONE);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mCamera != null)
			setCamera(mCamera);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null)
			mCamera.stopPreview();
	}
}
