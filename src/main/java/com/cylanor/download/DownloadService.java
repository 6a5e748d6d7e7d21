/*
 * Runs movie downloads one at a time on a single background thread and reports on them through a
 * progress notification and broadcasts. onStartCommand reads the int extra "servicetype": 99
 * queues the item from the intent under a fresh uuid, 10 requeues every unfinished database
 * record, and 9 discards every active item. Active items live in the list shared with App, so
 * deletions from the adapter and this service see the same entries. Each download streams to its
 * file, then posts completion to the main thread, where the list, the database record and the
 * broadcast are updated.
 */
package com.cylanor.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.format.Formatter;
import android.util.Log;

import com.cylanor.android.util.Network;
import com.cylanor.vrvideo.App;
import com.cylanor.vrvideo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.FinalDb;

public class DownloadService extends Service {
	static final int STATE_FINISHED = 5;
	static final int STATE_DELETED = -1;
	private static final int NOTIFY_ID = 1233;
	/**
	 * One worker thread, so queued downloads run in order and never in parallel.
	 */
	private ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Created on the main thread when the service is constructed, so posted work runs there;
	 * completion bookkeeping happens on it rather than on the download thread.
	 */
	private Handler mHandler = new Handler();
	private FinalDb mDb;
	private NotificationManager mNm;
	private List<DownloadMovieItem> mItems;
	private long mLastUuid;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mDb = FinalDb.create(this, "coupon.db");
		mNm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mItems = App.getDownloadItems();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent counts as type 0, which matches no branch.
		int type = intent == null ? 0 : intent.getIntExtra("servicetype", 0);
		if (type == 99) {
			DownloadMovieItem d = (DownloadMovieItem) intent.getSerializableExtra("downloadurl");
			String dir = intent.getStringExtra("cacheDir");
			// With no cache dir given, files go to a download subfolder of external app storage,
			// or of internal files when external storage is unavailable.
			if (dir == null || dir.length() == 0) {
				File ext = getExternalFilesDir(null);
				dir = (ext != null ? ext : getFilesDir()) + "/download";
			}
			new File(dir).mkdirs();
			// The uuid is the current time in milliseconds but always above the last one this
			// instance issued, so two requests in the same millisecond still get distinct ids,
			// e.g. 1000 then 1001.
			mLastUuid = Math.max(System.currentTimeMillis(), mLastUuid + 1);
			d.setUuid(mLastUuid);
			d.setPercentage("0%");
			// The file name comes from the uuid, so each download gets its own file.
			d.setFilePath(dir + "/" + mLastUuid + ".mp4");
			mDb.save(d);
			mItems.add(d);
			start(d);
			send(1, 0);
		} else if (type == 10) {
			for (DownloadMovieItem d : mDb.findAll(DownloadMovieItem.class)) {
				// Any record not at "100%" starts over from the beginning, since download opens a
				// new FileOutputStream, which truncates the file.
				if (!"100%".equals(d.getPercentage())) {
					mItems.add(d);
					start(d);
				}
			}
			// Broadcast flag 1 if anything was queued, otherwise 0.
			send(mItems.isEmpty() ? 0 : 1, 0);
		} else if (type == 9) {
			// discard only marks each item; a running download sees the mark after its next read
			// and stops.
			for (DownloadMovieItem d : mItems) {
				discard(mDb, d);
			}
			mItems.clear();
			mNm.cancel(NOTIFY_ID);
			send(0, 0);
		}
		return START_NOT_STICKY;
	}

	/** Stops the item's download and removes its file and its record. */
	static void discard(FinalDb db, DownloadMovieItem d) {
		// The state is set first so that the worker loop stops and, once its streams are closed,
		// deletes the file again.
		d.setDownloadState(STATE_DELETED);
		new File(d.getFilePath()).delete();
		db.deleteById(DownloadMovieItem.class, d.getUuid());
	}

	private void start(final DownloadMovieItem d) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					download(d);
				} catch (IOException e) {
					Log.e("DownloadService", "下载失败：" + d.getDownloadUrl(), e);
					mNm.cancel(NOTIFY_ID);
				}
			}
		});
	}

	private void download(final DownloadMovieItem d) throws IOException {
		// Items discarded while still queued are skipped without connecting.
		if (d.getDownloadState() == STATE_DELETED) {
			return;
		}
		HttpURLConnection conn = Network.openConnection(d.getDownloadUrl());
		InputStream in = conn.getInputStream();
		int total = conn.getContentLength();
		// getContentLength returns -1 when the server sends no length; the size text is then
		// filled in from the byte count at the end.
		d.setFileSize(total > 0 ? Formatter.formatFileSize(this, total) : "");
		OutputStream out = new FileOutputStream(d.getFilePath());
		byte[] buf = new byte[8192];
		long done = 0;
		int n, last = -1;
		try {
			while ((n = in.read(buf)) != -1 && d.getDownloadState() != STATE_DELETED) {
				out.write(buf, 0, n);
				done += n;
				// Capped at 99 so that only the completion step on the main thread writes 100%;
				// e.g. 3000 of 6000 bytes gives 50. With an unknown length it stays 0.
				int p = total > 0 ? (int) Math.min(99, done * 100 / total) : 0;
				// The percentage and the notification change only when the whole percent changes,
				// not on every 8 KB read.
				if (p != last) {
					last = p;
					d.setPercentage(p + "%");
					notifyProgress(d, p);
				}
			}
		} finally {
			in.close();
			out.close();
		}
		mNm.cancel(NOTIFY_ID);
		// Deletes the file again after the streams are closed, so a discard made during writing
		// leaves no partial file.
		if (d.getDownloadState() == STATE_DELETED) {
			new File(d.getFilePath()).delete();
			return;
		}
		if (total <= 0) {
			d.setFileSize(Formatter.formatFileSize(this, done));
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Removal is by object identity; an item no longer in the shared list is not
				// marked finished and no broadcast is sent.
				if (!mItems.remove(d)) {
					return;
				}
				d.setPercentage("100%");
				d.setDownloadState(STATE_FINISHED);
				mDb.update(d);
				// Flag 3 with the uuid reports this item; flag 2 follows once no active items are
				// left.
				send(3, d.getUuid());
				if (mItems.isEmpty()) {
					send(2, 0);
				}
			}
		});
	}

	private void notifyProgress(DownloadMovieItem d, int p) {
		// Tapping the notification opens DownloadManagerActivity with the extra flag set to 0.
		Intent intent = new Intent(this, DownloadManagerActivity.class).putExtra("flag", 0);
		mNm.notify(NOTIFY_ID, new Notification.Builder(this).setSmallIcon(R.drawable.logo_notification)
				.setContentTitle(d.getMovieName()).setContentText("正在下载 " + p + "%").setProgress(100, p, false)
				.setOngoing(true).setContentIntent(PendingIntent.getActivity(this, 0, intent, 0)).build());
	}

	private void send(int flag, long uid) {
		// Receivers registered for this DownloadManagerActivity action get the flag and the uuid,
		// which is 0 when no single item applies.
		sendBroadcast(new Intent(DownloadManagerActivity.LOCATION_RECORD_INTENTFILET).putExtra("flag", flag).putExtra("uid", uid));
	}
}
