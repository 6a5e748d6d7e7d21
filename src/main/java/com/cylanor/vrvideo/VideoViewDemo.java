/*
 * Plays one video URL in a VideoView with a media controller and, for a Youku episode list, moves
 * on to another episode when playback ends. onCreate reads the list, the history row, the source
 * flag, the video type and the current index from the Intent, then calls play with the url and
 * filename. play stamps the history row with the index and the current time, stores it when
 * DBAdapter.isHasHData returns 0, and starts the video. onCompletion looks up the next entry's
 * address on a worker thread with ObjectList.JiexiJianJie and posts the result back to the UI
 * thread. From there it either calls play again or shows the reason and closes. mCurrent is the
 * state these steps share.
 */
package com.cylanor.vrvideo;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.cylanor.android.file.util.ObjectList;
import com.cylanor.android.util.VideoAdressListParcelable;
import com.cylanor.ykvideo.database.DBAdapter;
import com.cylanor.ykvideo.database.VideoHListBean;
import com.lidroid.xutils.exception.DbException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class VideoViewDemo extends Activity implements MediaPlayer.OnCompletionListener {
	private VideoView mVideoView;
	/**
	 * Episode addresses, indexed by mCurrent; when the Intent carries none this is null and
	 * completion simply closes the screen.
	 */
	private ArrayList<VideoAdressListParcelable> mList;
	/**
	 * History row to stamp and store; when null nothing is written to the database, and the next
	 * episode's title falls back to the window title.
	 */
	private VideoHListBean mHData;
	/**
	 * Only when this is true does completion try another episode; it defaults to false when the
	 * extra is absent.
	 */
	private boolean mYouku;
	private String mVedioType;
	/**
	 * Index into mList of the episode now playing, written into the history row as playFlag;
	 * defaults to 0, where completion ends playback.
	 */
	private int mCurrent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_videoview);
		mVideoView = (VideoView) findViewById(R.id.app_video);
		mVideoView.setMediaController(new MediaController(this));
		// Registered before the first start, so the end of the very first video already reaches
		// onCompletion.
		mVideoView.setOnCompletionListener(this);
		Intent intent = getIntent();
		mList = intent.getParcelableArrayListExtra(YouKuVideoInfoActivity.MY_VIDEO_LIST);
		mHData = (VideoHListBean) intent.getSerializableExtra(YouKuVideoInfoActivity.MY_HVIDEOBEAN);
		mYouku = intent.getBooleanExtra(YouKuVideoInfoActivity.MY_YOUKU, false);
		mVedioType = intent.getStringExtra("vedioType");
		mCurrent = intent.getIntExtra("currentflag", 0);
		play(intent.getStringExtra("url"), intent.getStringExtra("filename"));
	}

	private void play(String url, String title) {
		// The window title doubles as the fallback show name when the next episode is titled in
		// onCompletion.
		setTitle(title);
		if (mHData != null) {
			mHData.setPlayFlag(mCurrent);
			// Minute precision in the default time zone; written on every play, so the row records
			// the latest episode start.
			mHData.setCreatTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			try {
				// saveOrUpdate runs only when isHasHData returns 0; any other result leaves the
				// stored row as it was, so its older playFlag and time are not written.
				if (DBAdapter.isHasHData(this, mHData) == 0) {
					App.getDataBase(this).saveOrUpdate(mHData);
				}
			} catch (DbException e) {
				// A database failure is only logged; playback below still starts.
				Log.e("DB", e.toString());
			}
		}
		mVideoView.setVideoURI(Uri.parse(url));
		mVideoView.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// The list comes newest first (videoseq-desc): the next episode is the one before.
		if (!mYouku || mList == null || mCurrent < 1) {
			finish();
			return;
		}
		// With mCurrent 3 this is mList.get(2). mCurrent itself is not lowered until the lookup
		// succeeds, so a failure leaves it on the episode that just ended.
		final VideoAdressListParcelable next = mList.get(mCurrent - 1);
		Toast.makeText(this, "正在加载下一集", Toast.LENGTH_SHORT).show();
		new Thread() {
			@Override
			public void run() {
				// Network lookup, kept off the main thread; the bundle it returns is read only on
				// the UI thread below.
				final Bundle bundle = ObjectList.JiexiJianJie(next.id, mVedioType);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The user may have left during the lookup; a finishing activity neither
						// plays nor toasts.
						if (isFinishing()) {
							return;
						}
						if ("1".equals(bundle.getString("Result"))) {
							// Lowered before play so that play stamps the history row with the new
							// episode's index.
							mCurrent--;
							String name = mHData != null ? mHData.getName() : getTitle().toString();
							// With a show name of "Show" and an order of 2 the title becomes
							// "Show_2"; the url is trimmed because it may carry surrounding
							// whitespace.
							play(bundle.getString("url").trim(), name + "_" + next.order);
						} else {
							Toast.makeText(VideoViewDemo.this, bundle.getString("Reason"),
									Toast.LENGTH_SHORT).show();
							finish();
						}
					}
				});
			}
		}.start();
	}
}
