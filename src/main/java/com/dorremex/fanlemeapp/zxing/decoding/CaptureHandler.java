/*
 * Drives the main-thread side of the scan loop with DecodeThread. Only one frame is requested at a
 * time, aimed straight at the decode thread's handler, so frames never pile up. A success ends the
 * loop by clearing decoding, while a failure requests the next frame. CameraManager must already
 * be initialised and its driver opened, because the constructor starts the preview.
 */
package com.dorremex.fanlemeapp.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorremex.fanlemeapp.activity.CaptureActivity;
import com.dorremex.fanlemeapp.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Vector;

/**
 * 扫码界面的主线程 Handler：开预览，把预览帧交给解码线程，解出结果交给 CaptureActivity，解不出再取下一帧
 */
public final class CaptureHandler extends Handler {

	/** To the decode thread: decode obj (NV21 bytes) of arg1 x arg2. */
	public static final int DECODE = 1;
	/** To the decode thread: stop. */
	public static final int QUIT = 2;
	/** From the decode thread: obj is the Result, data holds the "barcode_bitmap" thumbnail. */
	public static final int DECODE_SUCCEEDED = 3;
	/** From the decode thread: nothing found in the frame. */
	public static final int DECODE_FAILED = 4;

	private final CaptureActivity activity;
	private final DecodeThread decodeThread;
	private boolean decoding;

	public CaptureHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		super(Looper.getMainLooper());
		this.activity = activity;
		// getHandler blocks until the new thread has made its handler, so the first request below
		// always has a target.
		decodeThread = new DecodeThread(this, decodeFormats, characterSet);
		decodeThread.start();
		CameraManager.get().startPreview();
		decoding = true;
		CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
		activity.drawViewfinder();
	}

	@Override
	public void handleMessage(Message message) {
		// After a success or quitSynchronously, any late result is dropped.
		if (!decoding) {
			return;
		}
		if (message.what == DECODE_SUCCEEDED) {
			// Cleared before handing over, so a second result already queued is ignored.
			decoding = false;
			activity.handleDecode((Result) message.obj, (Bitmap) message.getData().getParcelable("barcode_bitmap"));
		} else if (message.what == DECODE_FAILED) {
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), DECODE);
		}
	}

	public void quitSynchronously() {
		decoding = false;
		// Stopping the preview first also cancels a frame request still pending.
		CameraManager.get().stopPreview();
		Message.obtain(decodeThread.getHandler(), QUIT).sendToTarget();
		try {
			// Waits until the decode thread has left its loop, so no decode is running once this
			// returns.
			decodeThread.join();
		} catch (InterruptedException e) {
			// continue
		}
		// Clears results the thread posted before it quit.
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
	}
}
