/*
 * Scans a QR code with the camera and routes the decoded text. onResume opens the camera at once
 * if the preview surface already exists, or else waits for surfaceCreated. The first successful
 * open creates the CaptureHandler, and onPause stops the handler and closes the camera.
 * handleDecode vibrates and then checks the text. An offline-shop-order link opens LinePayActivity
 * with an order number taken from the decoded key. An invitation link passes its raw key to
 * RegisterFromInvitaterActivity. Anything else gets a toast, and the activity finishes after every
 * decode.
 */
package com.dorremex.fanlemeapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.Result;
import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.util.AppContext;
import com.dorremex.fanlemeapp.util.CryptoUtil;
import com.dorremex.fanlemeapp.view.LoadingDialog;
import com.dorremex.fanlemeapp.zxing.camera.CameraManager;
import com.dorremex.fanlemeapp.zxing.decoding.CaptureHandler;
import com.dorremex.fanlemeapp.zxing.decoding.InactivityTimer;
import com.dorremex.fanlemeapp.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

/**
 * 二维码扫描界面
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {
	private CaptureHandler handler;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; onResume uses it to choose between
	 * opening the camera now and registering for the surface callback.
	 */
	private boolean hasSurface;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	/**
	 * onResume sets this to false on every path, so initBeepSound creates no player and
	 * playBeepSoundAndVibrate only vibrates.
	 */
	private boolean playBeep;
	private boolean vibrate;
	private ViewfinderView viewfinderView;
	private String characterSet;
	private Vector<com.google.zxing.BarcodeFormat> decodeFormats;

	/**
	 * Builds the player once, only when beeping is on and none exists, from the raw beep resource
	 * at 0.10 volume. If loading throws IOException, the player is dropped, so no sound is
	 * attempted.
	 */
	private void initBeepSound() {
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(0.10f, 0.10f);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	/**
	 * If opening the driver throws, the method returns with handler left null, so no decoding
	 * starts. If a handler already exists, it is kept rather than replaced.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (handler == null) {
			handler = new CaptureHandler(this, decodeFormats,
					characterSet);
		}
	}

	/**
	 * Plays beep sound and vibrates the device (for barcode scan)
	 */
	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(CaptureActivity.VIBRATOR_SERVICE);
			// Vibrates for 200 milliseconds.
			vibrator.vibrate(200);
		}
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	/**
	 * 处理扫描结果
	 * 
	 * @param result
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		try {
			String pageUrl = result.getText();
			// Example: for text ending "offline_shop_order.html?key=ABC", the key is "ABC",
			// everything after the first "key=". If it decodes to "x;123", the order number is
			// "123". Without a ";", indexOf gives -1 and the whole decoded string is used.
			if (pageUrl.contains("offline_shop_order.html?key=")) {
				String key = pageUrl.substring(
						pageUrl.indexOf("key=") + 4, pageUrl.length());
				String originalCode = new String(CryptoUtil.decode(key));
				String orderNo = originalCode.substring(originalCode.indexOf(";") + 1, originalCode.length());
				Intent intent = new Intent(CaptureActivity.this, LinePayActivity.class);
				intent.putExtra("orderNo", orderNo);
				startActivity(intent);
			} else if (pageUrl.contains("invitation.html?key=")) {
				String key = pageUrl.substring(
						pageUrl.indexOf("key=") + 4, pageUrl.length());
				Intent intent = new Intent(CaptureActivity.this, RegisterFromInvitaterActivity.class);
				intent.putExtra("inviterKey", key);
				startActivity(intent);
			} else {
				Toast.makeText(AppContext.getContext(), "该内容暂不提供服务！", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each opening handles exactly one scan; a new scan needs a new start of this activity.
		finish();
	}

	public Handler getHandler() {
		return handler;
	}

	public void back(View v) {
		finish();
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twodimcode);
		// CameraManager must be initialised here, before onResume and onPause call
		// CameraManager.get().
		CameraManager.init(getApplication());
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The handler is stopped and cleared before the camera is closed, so the next resume
		// builds a new one.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Closes any loading dialog still showing from the screen that opened this one.
		LoadingDialog.dismissCurrent();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// With hasSurface false, the camera opens later in surfaceCreated.
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists.
			// Therefore surfaceCreated() won't be called, so init the camera
			// here.
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder
					.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		// Both are always null, so the handler gets null for formats and character set.
		decodeFormats = null;
		characterSet = null;

		playBeep = false;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;

	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		// Rewinds the player so it can start again from the beginning on the next call.
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

}
