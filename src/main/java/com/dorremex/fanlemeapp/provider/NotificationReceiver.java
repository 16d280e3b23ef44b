/*
 * Posts a fixed new-message notification on every broadcast it receives; tapping it opens
 * MainActivity. It always uses id 0, so a new message replaces the notification already shown
 * instead of adding another. The manager is kept in a public static field, which stays null until
 * the first broadcast arrives.
 */
package com.dorremex.fanlemeapp.provider;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.dorremex.fanlemeapp.R;
import com.dorremex.fanlemeapp.activity.MainActivity;

/**
 * 聊天消息到达时在通知栏提醒（id 0）；打开聊天界面或消息页时由它们取消
 */
public class NotificationReceiver extends BroadcastReceiver {

	public static NotificationManager notificationManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Channels exist only from API 26. Creating the "chat" channel again on each broadcast
		// does not change the importance of a channel that already exists.
		if (Build.VERSION.SDK_INT >= 26) {
			notificationManager.createNotificationChannel(new NotificationChannel("chat", "新消息提醒", NotificationManager.IMPORTANCE_DEFAULT));
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "chat");
		builder.setSmallIcon(R.drawable.logo_50);
		builder.setContentTitle("新消息提醒");
		builder.setContentText("您有未读消息哦~");
		// The notification is removed once the user taps it.
		builder.setAutoCancel(true);
		builder.setDefaults(Notification.DEFAULT_ALL);
		// FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0 and stores this
		// one in its place.
		builder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class),
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		notificationManager.notify(0, builder.build());
	}
}
