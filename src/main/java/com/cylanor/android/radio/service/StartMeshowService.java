package com.cylanor.android.radio.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cylanor.vrvideo.MeShowActivity;
import com.cylanor.vrvideo.R;

/**
 * Extra "play" true shows an ongoing notification with the room title; false removes it and stops.
 */
public class StartMeshowService extends Service {
	public static final String TITLE = "title";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (intent != null && intent.getBooleanExtra("play", false)) {
			Notification notification = new Notification.Builder(this)
					.setSmallIcon(R.drawable.logo_notification)
					.setContentTitle("正在观看美女直播")
					.setContentText(intent.getStringExtra(TITLE))
					.setOngoing(true)
					.setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, MeShowActivity.class), 0))
					.build();
			nm.notify(MeShowActivity.notifyid, notification);
		} else {
			nm.cancel(MeShowActivity.notifyid);
			stopSelf();
		}
		return START_NOT_STICKY;
	}
}
