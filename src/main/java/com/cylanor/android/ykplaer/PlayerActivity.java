/*
 * Plays a downloaded video. It finds the entry whose id matches the video_id extra among the
 * download manager's downloaded entries, checks that its saved file still exists, then gives the
 * path to a full-screen VideoView with standard media controls.
 */
package com.cylanor.android.ykplaer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.youku.service.download.DownloadInfo;
import com.youku.service.download.DownloadManager;

import java.io.File;

public class PlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String vid = getIntent().getStringExtra("video_id");
		DownloadInfo info = null;
		// The loop does not stop at the first match, so if several entries share the id, the last
		// one visited is used.
		for (DownloadInfo d : DownloadManager.getInstance().getDownloadedData().values()) {
			if (d.videoid.equals(vid)) {
				info = d;
			}
		}
		// The screen closes at once with a toast when no entry matches or when its file is no
		// longer on storage.
		if (info == null || !new File(info.savePath).exists()) {
			Toast.makeText(this, "视频文件不存在", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		setTitle(info.title);
		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoPath(info.savePath);
		videoView.start();
	}
}
