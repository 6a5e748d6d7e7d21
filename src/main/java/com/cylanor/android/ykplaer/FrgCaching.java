/*
 * Shows the downloads still in progress, each with a pause/resume button and a cancel button, and
 * refreshes the list after each action. initData copies the values of the download manager's
 * in-progress map into downloadingList_show, and the adapter reads that list by position. A button
 * click acts through the manager and then posts MSG_STATE_CHANGE to the fragment's handler, which
 * re-reads the map and redraws. Each resume, and each finish broadcast, rebuilds the list and sets
 * a new adapter. onResume depends on onCreateView having set lv first.
 */
package com.cylanor.android.ykplaer;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanor.android.file.util.ImageLoaders;
import com.cylanor.vrvideo.R;
import com.youku.service.download.DownloadInfo;
import com.youku.service.download.DownloadManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * 功      能: 正在缓存的碎片
 */
public class FrgCaching extends Fragment {
	public static final String FRGCACHING_INTENTFILTER = "com.cylanor.filter.frgcaching";
	View mRootView;
	/**
	 * The only message the handler acts on. It is posted with a delay after pause/resume and at
	 * once after a cancel completes.
	 */
	private static final int MSG_STATE_CHANGE = 0;
	private ListView lv;
	private CachingVideoAdapter adapter;// 正在下载列表
	private DownloadManager downloadManager;
	// 正在下载
	private ArrayList<DownloadInfo> downloadingList_show = new ArrayList<DownloadInfo>();
	/**
	 * Reads the adapter field, so it always redraws whichever adapter onResume set last.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_STATE_CHANGE:
					initData();
					adapter.notifyDataSetChanged();
					break;

				default:
					break;
			}
		}
	};
	MyFraCachingReceiver myFraCachingReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.cache_activity, null);
		}
		lv = (ListView) mRootView.findViewById(R.id.list);
		if (myFraCachingReceiver == null) {// 视图重建时不再重复注册
			registerBroadCastReciver();
		}
		return mRootView;
	}

	/**
	 * 生命周期方法
	 */
	@Override
	public void onResume() {
		super.onResume();
		initData();
		// A new adapter is built on every resume and given the shared handler, so its row buttons
		// can trigger refreshes.
		adapter = new CachingVideoAdapter(getActivity(), handler);
		lv.setAdapter(adapter);
	}

	/**
	 * 注册广播接收者
	 */
	private void registerBroadCastReciver() {
		myFraCachingReceiver = new MyFraCachingReceiver();
		IntentFilter intentFilter = new IntentFilter("com.youku.service.download.ACTION_DOWNLOAD_FINISH");
		getActivity().registerReceiver(myFraCachingReceiver, intentFilter);
	}

	/**
	 * 注销广播接收者
	 */
	private void unRegisterBroadCastReciver() {
		if (myFraCachingReceiver != null) {
			getActivity().unregisterReceiver(myFraCachingReceiver);
		}
	}

	private class MyFraCachingReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A finished download leaves the in-progress map, so rerunning the resume path drops
			// it from this list.
			onResume();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegisterBroadCastReciver();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Cleared first so that repeated refreshes do not duplicate entries.
		downloadingList_show.clear();
		downloadManager = DownloadManager.getInstance();
		Iterator<Map.Entry<String, DownloadInfo>> iter = downloadManager.getDownloadingData().entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, DownloadInfo> entry = iter.next();
			DownloadInfo info = entry.getValue();
			downloadingList_show.add(info);
		}
	}

	/**
	 * 正在缓存数据填充
	 */
	class CachingVideoAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private Handler h;
		ImageLoaders imageLoader;

		public CachingVideoAdapter(Context context, Handler handler) {
			inflater = LayoutInflater.from(context);
			h = handler;
			imageLoader = new ImageLoaders(context, R.drawable.load_image);
		}

		@Override
		public int getCount() {
			return downloadingList_show.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the item at that position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final DownloadInfo info = downloadingList_show.get(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.downloading_item, null);
				holder.tv_title = (TextView) convertView.findViewById(com.asha.vrlib.R.id.title);
				holder.btn_pause_continue = (Button) convertView.findViewById(R.id.pause);
				holder.btn_cancel = (Button) convertView.findViewById(R.id.cancel);
				holder.iv_video = (ImageView) convertView.findViewById(R.id.iv_video);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The thumbnail is requested from info.imgUrl into the recycled image view on each
			// bind.
			imageLoader.DisplayImage(info.imgUrl, holder.iv_video);
			holder.tv_title.setText(info.title);
			// 0: 下载中, 3: 已暂停, -1/2/5: 等待中
			if (info.state == 0) {
				holder.btn_pause_continue.setText("正在下载");
			} else if (info.state == 3) {
				holder.btn_pause_continue.setText("暂停中");
			} else if (info.state == -1 || info.state == 2 || info.state == 5) {
				holder.btn_pause_continue.setText("等待中");
			}

			holder.btn_pause_continue.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// States shown as downloading or waiting are paused, a paused item is
					// restarted, and any other state is left alone. The refresh is posted in every
					// case.
					if (info.state == 0 || info.state == 5 || info.state == -1 || info.state == 2) {
						downloadManager.pauseDownload(info.taskId);
					} else if (info.state == 3) {
						downloadManager.startDownload(info.taskId);
					}
					// The handler reloads the map and redraws 200 ms after the call, so the button
					// text follows the item's new state.
					h.sendEmptyMessageDelayed(MSG_STATE_CHANGE, 200);
				}
			});
			holder.btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The delete runs off the main thread and its Boolean result is not read. The
					// list is rebuilt once the delete is done.
					new AsyncTask<Void, Void, Boolean>() {
						@Override
						protected Boolean doInBackground(Void... params) {
							return downloadManager.deleteDownloading(info.taskId);
						}

						@Override
						protected void onPostExecute(Boolean result) {
							h.sendEmptyMessage(MSG_STATE_CHANGE);
						}
					}.execute();
				}
			});
			return convertView;
		}

		public class ViewHolder {
			public TextView tv_title;
			public Button btn_pause_continue;
			public Button btn_cancel;
			public ImageView iv_video;
		}

	}

}
