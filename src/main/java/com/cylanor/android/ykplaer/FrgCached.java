/*
 * Shows the finished downloads as a list, lets the user open one in the player, and lets the user
 * tick items and delete them. initData copies the values of the download manager's
 * finished-download map into downloadedList_show, and the adapter, the button handlers and the
 * item listener all read that list by position. Each resume, and each finish broadcast caught by
 * the receiver, rebuilds the list and redraws it. Selection is held in each item's select flag,
 * and deleteCount tracks how many items are flagged so the delete button can show a count.
 * setControlDelete must run after onCreateView, since it uses the layout and adapter built there.
 */
package com.cylanor.android.ykplaer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cylanor.android.file.util.ImageLoaders;
import com.cylanor.vrvideo.R;
import com.youku.service.download.DownloadInfo;
import com.youku.service.download.DownloadManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * 功      能: 已缓存的碎片
 */
public class FrgCached extends Fragment implements View.OnClickListener {
	public static final String FRGCACHED_INTENTFILTER = "com.cylanor.filter.frgcached";
	View mRootView;
	/**
	 * Formats each item's createTime as year, month, day, hour and minute for the second text line
	 * of a row.
	 */
	SimpleDateFormat sf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
	private ListView lv;
	private CachedVideoAdapter adapter;// 已下载列表
	private DownloadManager downloadManager;
	/**
	 * Rows of the list, in the iteration order of the manager's map. initData clears and refills
	 * it, so a position is only valid until the next refill.
	 */
	private ArrayList<DownloadInfo> downloadedList_show = new ArrayList<DownloadInfo>();
	private LinearLayout ll_delete;
	private Button btn_all;// 选择全部
	private Button btn_delete;// 删除
	/**
	 * The checkbox listeners raise and lower it, select-all sets it to the list size, and a
	 * confirmed delete resets it to 0.
	 */
	private int deleteCount = 0;// 记录删除的数量，为0的时候不执行删除
	MyFraCachedReceiver myFraCachedReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is kept when the view is rebuilt, so a second onCreateView reuses it. The
		// child views, listeners and a fresh adapter are still bound again each time.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.cached_activity, null);
		}
		lv = (ListView) mRootView.findViewById(R.id.list);
		ll_delete = (LinearLayout) mRootView.findViewById(R.id.ll_delete);
		btn_all = (Button) mRootView.findViewById(R.id.btn_all);
		btn_delete = (Button) mRootView.findViewById(R.id.btn_delete);
		btn_all.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		adapter = new CachedVideoAdapter(getActivity());
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(listener);
		if (myFraCachedReceiver == null) {// 视图重建时不再重复注册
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
		// Reloading before notifying means the list shows the map's current contents, including
		// downloads that finished while the fragment was away.
		initData();
		adapter.notifyDataSetChanged();
	}

	/**
	 * 控制删除按钮是否显示
	 * 
	 * @param isVisible
	 */
	public void setControlDelete(boolean isVisible) {
		// Must be called after onCreateView, since ll_delete and adapter are set there. getView
		// reads the stored flag during the redraw that follows.
		if (isVisible) {
			ll_delete.setVisibility(View.VISIBLE);
		} else {
			ll_delete.setVisibility(View.GONE);
		}
		adapter.setCheckBoxVisiable(isVisible);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 注册广播接收者
	 */
	private void registerBroadCastReciver() {
		myFraCachedReceiver = new MyFraCachedReceiver();
		// The receiver listens for the download-finish action, so a newly finished file joins this
		// list.
		IntentFilter intentFilter = new IntentFilter("com.youku.service.download.ACTION_DOWNLOAD_FINISH");
		getActivity().registerReceiver(myFraCachedReceiver, intentFilter);
	}

	/**
	 * 注销广播接收者
	 */
	private void unRegisterBroadCastReciver() {
		// The guard skips unregistering when onCreateView never ran and so nothing was registered.
		if (myFraCachedReceiver != null) {
			getActivity().unregisterReceiver(myFraCachedReceiver);
		}
	}

	private class MyFraCachedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reuses the resume path, which re-reads the finished map and redraws. A download that
			// completes while the fragment is on screen then appears without the user leaving it.
			onResume();
		}
	}

	@Override
	public void onDestroy() {
		downloadedList_show.clear();
		super.onDestroy();
		unRegisterBroadCastReciver();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Clearing first keeps repeated calls from duplicating rows. The manager fetched here is
		// kept for the delete handler.
		downloadedList_show.clear();
		downloadManager = DownloadManager.getInstance();
		Iterator<Map.Entry<String, DownloadInfo>> iter = downloadManager.getDownloadedData().entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, DownloadInfo> entry = iter.next();
			DownloadInfo info = entry.getValue();
			downloadedList_show.add(info);
		}
	}

	/** 点击事件 **/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_all:
			// The select flags and the count cover every item, drawn or not. The checkboxes pick
			// the flags up on the next redraw through getView.
			for (int i = 0; i < downloadedList_show.size(); i++) {
				downloadedList_show.get(i).select = 1;
			}
			// Example: with 4 items the count becomes 4 and the button reads 删除(4), even if some
			// items were already ticked.
			deleteCount = downloadedList_show.size();
			btn_delete.setText("删除(" + deleteCount + ")");
			adapter.notifyDataSetChanged();
			break;
		case R.id.btn_delete:

			// Without a positive count and a non-empty list, no dialog is built and only a toast
			// is shown.
			if (deleteCount == 0 || downloadedList_show == null || !(downloadedList_show.size() > 0)) {
				Toast.makeText(getActivity(), "未选中任何视频文件", Toast.LENGTH_SHORT).show();
				break;
			}

			AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle("删除提醒")
					.setMessage("文件删除后无法恢复，是否确定删除?").setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Deleted items are collected here and removed after the loop, so the
							// indices stay valid while the loop runs.
							ArrayList<DownloadInfo> deldownloadedList = new ArrayList<DownloadInfo>();
							for (int i = 0; i < downloadedList_show.size(); i++) {
								DownloadInfo info = downloadedList_show.get(i);
								if (info.select == 1) {
									// Each flagged item is deleted through the download manager,
									// one at a time in list order.
									downloadManager.deleteDownloaded(info);

									deldownloadedList.add(info);
									deleteCount = deleteCount - 1;
								}
							}
							downloadedList_show.removeAll(deldownloadedList);
							// The count and the button text are reset to their empty state however
							// many items were flagged.
							deleteCount = 0;
							btn_delete.setText("删除");
							Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}).setNegativeButton("取消", null).create();
			dialog.show();
			break;
		}
	}

	/**
	 * 条目的点击事件
	 */
	private AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes straight into downloadedList_show. The player is asked to play
			// from local storage by video id.
			DownloadInfo info = downloadedList_show.get(position);
			Intent intent = new Intent(getActivity(), PlayerActivity.class);
			intent.putExtra("isFromLocal", true);
			intent.putExtra("video_id", info.videoid);
			startActivity(intent);
		}
	};

	/**
	 * 已缓存数据填充
	 */
	class CachedVideoAdapter extends BaseAdapter {
		LayoutInflater inflater;
		ImageLoaders imageLoaders;
		boolean isCbVisiable = false;

		public CachedVideoAdapter(Context context) {
			inflater = LayoutInflater.from(context);
			imageLoaders = new ImageLoaders(context, R.drawable.load_image);
		}

		/**
		 * Only stores the flag. The caller must notify the adapter for the rows to change.
		 */
		public void setCheckBoxVisiable(boolean visiable) {
			this.isCbVisiable = visiable;
		}

		@Override
		public int getCount() {
			return downloadedList_show.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the item's title string, not the DownloadInfo.
			return downloadedList_show.get(position).title;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated once and then recycled through the ViewHolder tag, so every field
			// below is bound again for the current position.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.cached_item, null);
				holder.tv_title = (TextView) convertView.findViewById(R.id.video_title);
				holder.tv_showname = (TextView) convertView.findViewById(R.id.tv_showname);
				holder.cb_select = (CheckBox) convertView.findViewById(R.id.cb_select);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final DownloadInfo info = downloadedList_show.get(position);
			final String createTime = sf.format(info.createTime);
			// A visible checkbox is set from info.select, with the listener of the item it showed
			// before removed first. A hidden one is forced to unchecked.
			if (isCbVisiable) {
				holder.cb_select.setVisibility(View.VISIBLE);
				holder.cb_select.setOnCheckedChangeListener(null);
				if (info.select == 1) {
					holder.cb_select.setChecked(true);
				} else {
					holder.cb_select.setChecked(false);
				}
			} else {
				holder.cb_select.setChecked(false);
				holder.cb_select.setVisibility(View.GONE);
				holder.cb_select.setOnCheckedChangeListener(null);
			}
			// Each bind attaches a new listener that captures this row's info, so a tick updates
			// that item's flag and the shared deleteCount.
			holder.cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					info.select = isChecked ? 1 : 0;
					if (isChecked) {
						deleteCount = deleteCount + 1;// 自增
						btn_delete.setText("删除(" + deleteCount + ")");
					} else {
						// An untick at count 0 never drives the count negative; the text goes back
						// to plain 删除. Example: with a count of 2, an untick gives 1 and 删除(1).
						if (deleteCount == 0) {
							btn_delete.setText("删除");
						} else {
							deleteCount = deleteCount - 1;// 自减
							btn_delete.setText("删除(" + deleteCount + ")");
						}
					}
				}
			});
			holder.tv_title.setText(info.title);
			// The second line joins the category and the formatted time with four spaces.
			holder.tv_showname.setText(info.cats + "    " + createTime);
			return convertView;
		}

		public class ViewHolder {
			public TextView tv_title;
			public CheckBox cb_select;
			public TextView tv_showname;
		}

	}

}
