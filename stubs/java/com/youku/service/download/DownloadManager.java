// Stand-in for Youku's download SDK DownloadManager: keeps the tasks in memory and fetches each
// video's bytes, one task at a time, into <external files dir>/youku/<vid>.mp4.
package com.youku.service.download;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cylanor.android.util.Network;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class DownloadManager {
	public static final String ACTION_DOWNLOAD_FINISH = "com.youku.service.download.ACTION_DOWNLOAD_FINISH";
	private static final String FILE_URL = "https://openapi.youku.com/v2/videos/file?video_id=";
	private static DownloadManager sInstance;

	public interface OnCreateDownloadListener {
		void onFinish(int created);
	}

	private final Context mContext;
	private final File mDir;
	private final LinkedHashMap<String, DownloadInfo> mDownloading = new LinkedHashMap<String, DownloadInfo>();
	private final LinkedHashMap<String, DownloadInfo> mDownloaded = new LinkedHashMap<String, DownloadInfo>();
	private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "youku-download");
			t.setDaemon(true);
			return t;
		}
	});

	private DownloadManager(Context context) {
		mContext = context;
		File root = context.getExternalFilesDir(null);
		mDir = new File(root != null ? root : context.getFilesDir(), "youku");
	}

	public static void init(Context context) {
		sInstance = new DownloadManager(context.getApplicationContext());
	}

	public static DownloadManager getInstance() {
		return sInstance;
	}

	public void createDownload(String vid, String title, OnCreateDownloadListener listener) {
		createDownloads(new String[] { vid }, new String[] { title }, listener);
	}

	/** A video already downloading or downloaded is not queued again; the task id is the video id. */
	public synchronized void createDownloads(String[] vids, String[] titles, OnCreateDownloadListener listener) {
		int created = 0;
		for (int i = 0; i < vids.length; i++) {
			if (mDownloading.containsKey(vids[i]) || mDownloaded.containsKey(vids[i])) {
				continue;
			}
			DownloadInfo info = new DownloadInfo();
			info.taskId = vids[i];
			info.videoid = vids[i];
			info.title = titles[i];
			info.cats = "";
			info.createTime = System.currentTimeMillis();
			info.savePath = new File(mDir, vids[i] + ".mp4").getPath();
			mDownloading.put(info.taskId, info);
			queue(info);
			created++;
		}
		if (listener != null) {
			listener.onFinish(created);
		}
	}

	public synchronized HashMap<String, DownloadInfo> getDownloadingData() {
		return new LinkedHashMap<String, DownloadInfo>(mDownloading);
	}

	public synchronized HashMap<String, DownloadInfo> getDownloadedData() {
		return new LinkedHashMap<String, DownloadInfo>(mDownloaded);
	}

	public synchronized void pauseDownload(String taskId) {
		DownloadInfo info = mDownloading.get(taskId);
		if (info != null) {
			info.state = 3;
		}
	}

	public synchronized void startDownload(String taskId) {
		DownloadInfo info = mDownloading.get(taskId);
		if (info != null && info.state == 3) {
			queue(info);
		}
	}

	public synchronized boolean deleteDownloading(String taskId) {
		DownloadInfo info = mDownloading.remove(taskId);
		if (info == null) {
			return false;
		}
		info.state = 3;
		File file = new File(info.savePath);
		return !file.exists() || file.delete();
	}

	public synchronized void deleteDownloaded(DownloadInfo info) {
		mDownloaded.remove(info.taskId);
		new File(info.savePath).delete();
	}

	private void queue(final DownloadInfo info) {
		info.state = -1;
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				download(info);
			}
		});
	}

	/** Resumes a paused file with a Range request; a server answering 200 sends it again whole. */
	private void download(DownloadInfo info) {
		synchronized (this) {
			if (info.state != -1 || mDownloading.get(info.taskId) != info) {
				return;
			}
			info.state = 0;
		}
		File file = new File(info.savePath);
		file.getParentFile().mkdirs();
		try {
			HttpURLConnection conn = Network.openConnection(FILE_URL + info.videoid);
			if (file.length() > 0) {
				conn.setRequestProperty("Range", "bytes=" + file.length() + "-");
			}
			try (InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file, conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL)) {
				byte[] buf = new byte[8192];
				int n;
				while (info.state == 0 && (n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			Log.e("DownloadManager", info.videoid, e);
			synchronized (this) {
				if (info.state == 0) {
					info.state = 3;
				}
			}
			return;
		}
		synchronized (this) {
			if (info.state != 0 || mDownloading.get(info.taskId) != info) {
				return;
			}
			mDownloading.remove(info.taskId);
			info.state = 1;
			mDownloaded.put(info.taskId, info);
		}
		mContext.sendBroadcast(new Intent(ACTION_DOWNLOAD_FINISH));
	}
}
