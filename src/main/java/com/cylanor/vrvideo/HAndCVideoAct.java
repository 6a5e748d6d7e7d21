/*
 * Lists either watch history or collected videos from DBAdapter, chosen by a boolean extra that
 * defaults to history. Each row shows a name and a poster. A tap opens YouKuVideoInfoActivity with
 * the item's nine fields as extras keyed by KEYS, a long press asks before deleting one record,
 * and the menu deletes them all. mList is the adapter's only data, so each change to it is
 * followed by notifyDataSetChanged, and it is reloaded when the activity restarts.
 */
package com.cylanor.vrvideo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanor.android.file.util.ImageLoaders;
import com.cylanor.android.vrfragment.FrgMyMore;
import com.cylanor.ykvideo.database.DBAdapter;
import com.cylanor.ykvideo.database.VideoCListBean;
import com.cylanor.ykvideo.database.VideoHListBean;

import java.util.List;

public class HAndCVideoAct extends Activity {
	/**
	 * Extra names for the array from fields(): element i is sent under KEYS[i], so both must stay
	 * in the same order; index 1 is the name and index 7 the poster.
	 */
	private static final String[] KEYS = { "id", "name", "score", "released", "published",
			"episode_count", "episode_updated", "poster", "view_count" };
	private boolean mHistory;
	/**
	 * Holds VideoHListBean items when mHistory is true and VideoCListBean items otherwise,
	 * matching the casts in the delete handler.
	 */
	private List<?> mList;
	private BaseAdapter mAdapter;
	private ImageLoaders mImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_list);
		mHistory = getIntent().getBooleanExtra(FrgMyMore.IS_HISTROY, true);
		setTitle(mHistory ? "观看历史" : "我的收藏");
		mImageLoader = new ImageLoaders(this, R.drawable.load_image);
		mList = load();
		ListView listView = (ListView) findViewById(R.id.app_list_view);
		// The empty view appears on its own whenever the adapter reports zero items.
		listView.setEmptyView(findViewById(R.id.app_empty));
		mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mList.size();
			}

			@Override
			public Object getItem(int position) {
				return mList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.app_hc_item, parent, false);
				}
				String[] f = fields(mList.get(position));
				((TextView) convertView.findViewById(R.id.app_hc_name)).setText(f[1]);
				mImageLoader.DisplayImage(f[7], (ImageView) convertView.findViewById(R.id.app_hc_poster));
				return convertView;
			}
		};
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String[] f = fields(mList.get(position));
				Intent intent = new Intent(HAndCVideoAct.this, YouKuVideoInfoActivity.class);
				for (int i = 0; i < KEYS.length; i++) {
					intent.putExtra(KEYS[i], f[i]);
				}
				intent.putExtra("headcurrIndex", 0);
				startActivity(intent);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				new AlertDialog.Builder(HAndCVideoAct.this).setMessage("删除该记录？")
						.setNegativeButton("取消", null)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The position is the one from the long press that opened the
								// dialog; the database record is deleted before the row leaves the
								// in-memory list.
								Object item = mList.get(position);
								if (mHistory) {
									DBAdapter.delVideoHListBean(HAndCVideoAct.this, (VideoHListBean) item);
								} else {
									DBAdapter.delVideoCListBean(HAndCVideoAct.this, (VideoCListBean) item);
								}
								mList.remove(position);
								mAdapter.notifyDataSetChanged();
							}
						}).show();
				// Returning true consumes the long press, so the normal click does not also fire.
				return true;
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloading picks up records changed on other screens; the adapter reads mList through the
		// field, so the new list replaces the old one for it.
		mList = load();
		mAdapter.notifyDataSetChanged();
	}

	private List<?> load() {
		return mHistory ? DBAdapter.getVideoHListDatas(this) : DBAdapter.getVideoCListDatas(this);
	}

	private static String[] fields(Object o) {
		VideoHListBean b = (VideoHListBean) o;
		return new String[] { b.getVideoid(), b.getName(), b.getScore(), b.getReleased(),
				b.getPublished(), b.getEpisode_count(), b.getEpisode_updated(), b.getPoster(),
				b.getView_count() };
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, "清空").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		// Returning true shows the menu; the superclass is not asked to add items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			if (mHistory) {
				DBAdapter.delAllHistory(this);
			} else {
				DBAdapter.delAllCollect(this);
			}
			// The in-memory list is cleared without a reload, matching the bulk delete just done.
			mList.clear();
			mAdapter.notifyDataSetChanged();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
