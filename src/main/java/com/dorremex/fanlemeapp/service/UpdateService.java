/*
 * Runs an update download as a started service. onStartCommand reads the app name and download
 * address from the intent, posts an ongoing progress notification and starts a worker thread. The
 * thread prepares the target file through ImageUtils, streams the download into it while raising
 * the progress bar, then turns the notification into a tap-to-install one and opens the package
 * installer. All three steps share the notification manager, the builder and one notification id,
 * so each state replaces the same entry. The service stops itself for this startId whether the
 * download worked or not.
 */
package com.dorremex.fanlemeapp.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.util.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版安装包（"Key_Down_Url"，存为 "Key_App_Name".apk），通知栏显示进度，下完交给系统安装
 */
public class UpdateService extends Service {

	/**
	 * One id is used for progress, failure and done, so each state replaces the last instead of
	 * stacking.
	 */
	private static final int NOTIFICATION_ID = 1;

	private NotificationManager notificationManager;
	private NotificationCompat.Builder builder;

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final String appName = intent.getStringExtra("Key_App_Name");
		final String downUrl = intent.getStringExtra("Key_Down_Url");
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Channels exist only from API 26 on, and the channel has to exist before a notification
		// posted to it can show.
		if (Build.VERSION.SDK_INT >= 26) {
			notificationManager.createNotificationChannel(new NotificationChannel("update", appName, NotificationManager.IMPORTANCE_LOW));
		}
		builder = new NotificationCompat.Builder(this, "update").setSmallIcon(R.drawable.logo_50)
				.setContentTitle(appName).setContentText("正在下载").setProgress(100, 0, false).setOngoing(true);
		notificationManager.notify(NOTIFICATION_ID, builder.build());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ImageUtils.prepareApkFile(appName);
					// prepareApkFile reports through these statics instead of a return value, so
					// they are read right after the call. With no storage, the failure
					// notification is shown.
					if (!ImageUtils.externalStorageReady) {
						throw new Exception("no storage for " + appName);
					}
					download(downUrl, ImageUtils.apkFile);
					install(ImageUtils.apkFile);
				} catch (Exception e) {
					e.printStackTrace();
					// Progress is cleared and the entry made dismissable, so a failed download
					// does not stay stuck as ongoing.
					notificationManager.notify(NOTIFICATION_ID, builder.setContentText("下载失败")
							.setProgress(0, 0, false).setOngoing(false).build());
				}
				// Stopping by startId leaves the service running if a later start arrived in the
				// meantime.
				stopSelf(startId);
			}
		}).start();
		// The system does not restart the service after killing it, so an interrupted download is
		// not resumed.
		return START_NOT_STICKY;
	}

	/**
	 * The notification shows each whole percent once; a server that sends no length shows none.
	 */
	private void download(String downUrl, File file) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(downUrl).openConnection();
		try {
			if (connection.getResponseCode() >= 300) {
				throw new Exception("HTTP " + connection.getResponseCode());
			}
			// This is -1 when the server sends no length, and the total > 0 test below then skips
			// progress.
			long total = connection.getContentLength();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int shown = 0;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					// Notifies only when the whole percent rises. With total 2,000,000, done
					// 30,000 gives 1, so one update goes out as shown moves from 0 to 1, and
					// chunks up to 40,000 post nothing more. done * 100 is a long, so large files
					// do not overflow.
					if (total > 0 && done * 100 / total > shown) {
						shown = (int) (done * 100 / total);
						notificationManager.notify(NOTIFICATION_ID, builder.setProgress(100, shown, false).build());
					}
				}
			} finally {
				// Both streams are closed even after a failed write; the file may then be left
				// partly written.
				out.close();
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * From Android 7 on the file goes to the installer through the app's FileProvider.
	 */
	private void install(File file) {
		// Below API 24 a plain file Uri is passed. From 24 on, the installer gets a content Uri
		// under the authority "<package name>.fileprovider", which FileProvider resolves only if a
		// provider with that authority is declared.
		Uri uri = Build.VERSION.SDK_INT >= 24
				? FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file) : Uri.fromFile(file);
		Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// The same intent is kept in the notification, so the user can reopen the installer after
		// leaving it.
		notificationManager.notify(NOTIFICATION_ID, builder.setContentText("下载完成，点击安装").setProgress(0, 0, false)
				.setOngoing(false).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE)).build());
		startActivity(intent);
	}
}
