package com.cylanor.android.file.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.cylanor.android.util.Network;
import com.cylanor.vrvideo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads the new apk (extras downloadUrl, version) with a progress notification, then opens the installer.
 */
public class DownloadService extends Service {
	private static final int NOTIFY_ID = 0x7e01;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null || intent.getStringExtra("downloadUrl") == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		final String url = intent.getStringExtra("downloadUrl");
		File dir = getExternalFilesDir(null);
		final File file = new File(dir != null ? dir : getFilesDir(), "vrvideo_" + intent.getStringExtra("version") + ".apk");
		final NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		final Notification.Builder builder = new Notification.Builder(this)
				.setSmallIcon(R.drawable.logo_notification)
				.setContentTitle(getString(R.string.app_name))
				.setContentText("正在下载新版本").setOngoing(true)
				.setProgress(100, 0, false);
		nm.notify(NOTIFY_ID, builder.build());
		new Thread() {
			@Override
			public void run() {
				if (download(url, file, nm, builder)) {
					nm.cancel(NOTIFY_ID);
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
				} else {
					nm.notify(NOTIFY_ID, builder.setContentText("下载失败").setOngoing(false)
							.setProgress(0, 0, false).setAutoCancel(true).build());
				}
				stopSelf();
			}
		}.start();
		return START_NOT_STICKY;
	}

	private boolean download(String url, File file, NotificationManager nm, Notification.Builder builder) {
		try {
			HttpURLConnection conn = Network.openConnection(url);
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			long done = 0;
			int n, percent = 0;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				done += n;
				if (total > 0 && done * 100 / total > percent) {
					percent = (int) (done * 100 / total);
					nm.notify(NOTIFY_ID, builder.setProgress(100, percent, false)
							.setContentText("正在下载新版本 " + percent + "%").build());
				}
			}
			out.close();
			in.close();
			conn.disconnect();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
			return false;
		}
	}
}
