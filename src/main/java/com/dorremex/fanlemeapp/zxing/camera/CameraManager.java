/*
 * Keeps the single camera used for scanning in a process-wide instance; get returns null until
 * init has run. Calls go openDriver, startPreview, any number of requestPreviewFrame, then
 * stopPreview and closeDriver, and each checks the current state so a repeat does nothing. The
 * preview size read when the camera opens is sent with every frame so the decoder knows its shape.
 * getFramingRect is static and shared by DecodeThread and ViewfinderView.
 */
package com.dorremex.fanlemeapp.zxing.camera;

import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;

/**
 * 扫码用的后置摄像头：打开、预览、按需取一帧
 */
public final class CameraManager {

	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	private int previewWidth, previewHeight;
	private boolean previewing;

	private CameraManager(Context context) {
		this.context = context;
	}

	/**
	 * Only the first call builds the instance; later calls are ignored.
	 */
	public static void init(Application application) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(application);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	/**
	 * The part of a frame of this size that is decoded: a centred square of three fifths of the
	 * shorter side, as ViewfinderView frames it on screen.
	 */
	public static Rect getFramingRect(int width, int height) {
		// A 1280x720 frame gives side 432 and the rect (424, 144, 856, 576).
		int side = Math.min(width, height) * 3 / 5;
		return new Rect((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);
	}

	/**
	 * Opens camera 0 onto the surface, turned to the display's rotation, with continuous focus
	 * where the camera has it.
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open(0);
			if (camera == null) {
				throw new IOException();
			}
			camera.setPreviewDisplay(holder);
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(0, info);
			// getRotation returns 0 to 3, so degrees is 0, 90, 180 or 270.
			int degrees = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation() * 90;
			// A camera mounted at 90 on a display at rotation 0 gives 90, and at rotation 1 gives
			// 0. Adding 360 keeps the remainder from going negative.
			camera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
			Camera.Parameters parameters = camera.getParameters();
			// Parameters are written back only when the focus mode changes; otherwise the camera
			// keeps its own settings.
			if (parameters.getSupportedFocusModes() != null
					&& parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			// The preview size is never set here, so these are the camera's own values.
			previewWidth = parameters.getPreviewSize().width;
			previewHeight = parameters.getPreviewSize().height;
		}
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			// previewing is cleared so startPreview works again after a later open.
			previewing = false;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			// Drops any pending one-shot request so no frame is delivered after the stop.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * The next preview frame goes to the handler as message what, with the NV21 bytes as obj and
	 * the frame's width and height as arg1 and arg2.
	 */
	public void requestPreviewFrame(final Handler handler, final int what) {
		if (camera != null && previewing) {
			// A one-shot callback serves a single frame, so every decode attempt must ask again.
			// CaptureHandler asks again after each failure.
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					handler.obtainMessage(what, previewWidth, previewHeight, data).sendToTarget();
				}
			});
		}
	}
}
