/*
 * Runs decoding on a background thread with its own Looper. The constructor fixes the reader's
 * hints. run makes the handler and opens a latch so that getHandler, called from the main thread,
 * can wait for it. Each DECODE message is fully decoded before the next is taken, and the outcome
 * goes back to resultHandler. QUIT ends the loop and with it the thread.
 */
package com.dorremex.fanlemeapp.zxing.decoding;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorremex.fanlemeapp.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * 解码线程：收到 CaptureHandler.DECODE 的预览帧就解码，结果发回 resultHandler
 */
public final class DecodeThread extends Thread {

	private final Handler resultHandler;
	private final MultiFormatReader reader = new MultiFormatReader();
	/**
	 * Count 1, opened once by run after handler is set. Returning from await also makes that write
	 * visible to the waiting thread.
	 */
	private final CountDownLatch handlerReady = new CountDownLatch(1);
	private Handler handler;

	/**
	 * Null or empty formats try every format the reader knows.
	 */
	public DecodeThread(Handler resultHandler, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.resultHandler = resultHandler;
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);
	}

	/**
	 * Waits until the thread has made its handler.
	 */
	public Handler getHandler() {
		try {
			// After the latch has opened, this returns at once.
			handlerReady.await();
		} catch (InterruptedException e) {
			// continue
		}
		return handler;
	}

	@Override
	public void run() {
		// Looper.prepare has to come before a Handler is made on this thread.
		Looper.prepare();
		handler = new Handler(Looper.myLooper()) {
			@Override
			public void handleMessage(Message message) {
				if (message.what == CaptureHandler.DECODE) {
					decode((byte[]) message.obj, message.arg1, message.arg2);
				} else if (message.what == CaptureHandler.QUIT) {
					Looper.myLooper().quit();
				}
			}
		};
		// Counted down only after handler is assigned, so callers that return from await never see
		// it unset.
		handlerReady.countDown();
		Looper.loop();
	}

	/**
	 * Decodes the framing square of one NV21 frame; the luminance plane is all it reads.
	 */
	private void decode(byte[] data, int width, int height) {
		Rect rect = CameraManager.getFramingRect(width, height);
		// Crops to the framing square so only the framed part is scanned. The final false means
		// the image is not mirrored.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
				rect.left, rect.top, rect.width(), rect.height(), false);
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			Message message = Message.obtain(resultHandler, CaptureHandler.DECODE_SUCCEEDED, result);
			// The thumbnail is rendered from the cropped source, so it shows only the framed
			// square.
			message.getData().putParcelable("barcode_bitmap", Bitmap.createBitmap(source.renderThumbnail(),
					source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888));
			message.sendToTarget();
		} catch (ReaderException e) {
			// ReaderException covers no code found as well as checksum and format failures. Each
			// one simply leads to another frame.
			Message.obtain(resultHandler, CaptureHandler.DECODE_FAILED).sendToTarget();
		} finally {
			// reset clears what decodeWithState kept, after a success and after a failure alike.
			reader.reset();
		}
	}
}
