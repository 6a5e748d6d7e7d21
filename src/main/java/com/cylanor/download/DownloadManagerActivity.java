/*
 * Shows the user's video downloads in two swipeable pages: an in-progress list taken from the app
 * object and a completed list read from a local FinalDb database. A Runnable refreshes the
 * in-progress page every 1.5 seconds while an unfinished item remains. A broadcast receiver on
 * LOCATION_RECORD_INTENTFILET lets the download service restart that polling or reload either
 * page. The static headcurrIndex holds the current tab and is read by the edit button, the cursor
 * animation and the page listener, so each tab change must pass through onPageSelected. Requests
 * go to the service as a "servicetype" extra: 10 asks it to fill an empty list and 9 clears all
 * tasks.
 */
package com.cylanor.download;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cylanor.vrvideo.R;
import com.cylanor.vrvideo.VrPlayerActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalDb;

public class DownloadManagerActivity extends BaseActivity {

	private ListView listView;
	private DownloadAdapter adapter;
	private ListView listViewed;
	private DownloadAdapter adaptered;
	private Button btn_edit;
	private LinearLayout ll_bottom;
	private ImageView iv_return;
	private TextView tv_top;
	private ViewPager viewPager;
	public static ImageView imageView;// 动画图片
	private TextView tv_downing, tv_downed;
	private int offset = 0;// 动画图片偏移量
	private int bmpW;// 动画图片宽度
	private List<View> views;
	private static int headcurrIndex = 0;// 头部栏选择的ID
	private View view_downing, view_downed;
	private Button download_manager_clear;
	private List<DownloadMovieItem> movies;
	private List<DownloadMovieItem> moviesed;
	private Handler handler = new Handler();
	private TextView tv_nodata1, tv_nodata2;
	private FinalDb fb;
	private SQLiteDatabase db;
	private Class<DownloadMovieItem> clazz;
	/**
	 * Rebuilds the in-progress page from the app's current download list, then reschedules itself
	 * only while some entry is still unfinished.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			movies = getMyApp().getDownloadItems();
			if (movies != null) {
				if (adapter != null) {
					adapter.setMovies(movies);
					adapter.notifyDataSetChanged();
				} else {
					adapter = new DownloadAdapter(getmContext(), listView, movies);
					if (adapter.getCount() == 0) {
						listView.setVisibility(View.GONE);
						tv_nodata1.setVisibility(View.VISIBLE);
					} else {
						listView.setVisibility(View.VISIBLE);
						tv_nodata1.setVisibility(View.GONE);
					}
				}
				boolean flag = false;// 刷新
				List<DownloadMovieItem> ms = new ArrayList<DownloadMovieItem>();
				// Drops finished entries only until the first unfinished one. For example,
				// ["100%", "40%", "100%"] becomes ["40%", "100%"]: the break stops the scan at
				// "40%", so later finished entries stay.
				for (int i = 0; i < movies.size(); i++) {
					DownloadMovieItem dmi = movies.get(i);
					if (!dmi.getPercentage().equals("100%")) {
						flag = true;
						break;
					} else {
						movies.remove(dmi);
						// The finished entry is also removed from the app-level record by its
						// uuid, not only from this list.
						getMyApp().dDownloadItems(dmi.getUuid());
						i--;// 后一项已前移到i
					}
				}
				// When nothing unfinished is left, no new post is made and polling stops until a
				// broadcast with flag 1 restarts it.
				if (movies.size() > 0 && flag) {
					handler.postDelayed(this, 1500);
					Log.d("********", "刷新时间：" + new Date());
					listView.setVisibility(View.VISIBLE);
					tv_nodata1.setVisibility(View.GONE);
				} else {
					listView.setVisibility(View.GONE);
					tv_nodata1.setVisibility(View.VISIBLE);
				}
			}
		}
	};
	
	public static final String LOCATION_RECORD_INTENTFILET = "android.home.location.record";

	@Override
	public void onDestroy() {
		// Removes any pending refresh so the runnable cannot touch this activity's views after it
		// is destroyed.
		handler.removeCallbacks(runnable); // 停止计时器
		super.onDestroy();
		mUnRegisterReceiver();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_manager);
		setmContext(this);
		iv_return = (ImageView) findViewById(R.id.iv_return);
		iv_return.setVisibility(View.VISIBLE);
		iv_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final Bundle bundle = getIntent().getExtras();
		// A "flag" extra of 0 opens the in-progress tab; any other value opens the completed tab.
		// headcurrIndex is static, so it is reset on every creation rather than carried over from
		// an earlier instance.
		if (bundle != null && bundle.containsKey("flag")) {// 判断是什么页面打开的
			if (bundle.getInt("flag") == 0) {// 正在下载
				headcurrIndex = 0;
			} else {// 已下载
				headcurrIndex = 1;
			}
		} else {
			headcurrIndex = 0;
		}
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		btn_edit = (Button) findViewById(R.id.btn_edit);
		btn_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On the in-progress tab the bottom bar's visibility acts as the edit toggle. On
				// the completed tab the adapter's own edit state is the toggle, and the bottom bar
				// is left alone.
				if (headcurrIndex == 0) {
					if (adapter == null || movies == null || movies.size() == 0) {
						return;
					}
					if (ll_bottom.getVisibility() == View.VISIBLE) {
						ll_bottom.setVisibility(View.GONE);
						adapter.setEditState(false);
						adapter.notifyDataSetChanged();
					} else {
						ll_bottom.setVisibility(View.VISIBLE);
						adapter.setEditState(true);
						adapter.notifyDataSetChanged();
					}
				} else {
					if (adaptered == null || moviesed == null || moviesed.size() == 0 || adaptered == null) {
						return;
					}
					if (adaptered.isEditState()) {
						adaptered.setEditState(false);
						adaptered.notifyDataSetChanged();
					} else {
						adaptered.setEditState(true);
						adaptered.notifyDataSetChanged();
					}
				}
			}
		});
		tv_top = (TextView) findViewById(R.id.tv_top);
		tv_top.setText("下载管理");
		// 注册广播接收
		mRegisterReceiver();
		// Runs after the receiver is registered, so broadcasts from a service started inside
		// initView can reach this activity.
		initView();
	}

	@Override
	public void initView() {
		super.initView();
		tv_downing = (TextView) findViewById(R.id.tv_downing);
		tv_downed = (TextView) findViewById(R.id.tv_downed);
		view_downing = LayoutInflater.from(this).inflate(R.layout.down_list_view, null);
		view_downed = LayoutInflater.from(this).inflate(R.layout.down_list_viewed, null);
		listView = (ListView) view_downing.findViewById(R.id.download_listview);
		listViewed = (ListView) view_downed.findViewById(R.id.download_listview);
		tv_nodata1 = (TextView) view_downing.findViewById(R.id.tv_nodata);
		tv_nodata2 = (TextView) view_downed.findViewById(R.id.tv_nodata);
		viewPager = (ViewPager) findViewById(R.id.vPager);
		views = new ArrayList<View>();
		views.add(view_downing);
		views.add(view_downed);
		// Must run before MyOnPageChangeListener is created, because that listener computes its
		// step width from offset and bmpW once, at construction.
		InitImageView();
		viewPager.setAdapter(new MyViewPagerAdapter(views));
		// The listener comes first, so opening on the completed tab loads that list.
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		viewPager.setCurrentItem(headcurrIndex);
		tv_downing.setOnClickListener(new MyOnClickListener(0));
		tv_downed.setOnClickListener(new MyOnClickListener(1));
		download_manager_clear = (Button) findViewById(R.id.download_manager_clear);
		// 初始化下载列表
		if (getMyApp().getDownloadItems() == null || getMyApp().getDownloadItems().size() == 0) {
			// When the app holds no items, the list is left for the service to supply and the
			// runnable is not posted. Refreshing then starts only on a flag-1 broadcast.
			Intent intent = getServerIntent();
			intent.putExtra("servicetype", 10);
			startService(intent);
		} else {
			listView.setVisibility(View.VISIBLE);
			Log.d("***", "下载列表：" + getMyApp().getDownloadItems().size() + new Date());
			// Starts polling after a short delay because the app already holds items to show.
			handler.postDelayed(runnable, 100);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.download_manager_clear:
			// 清空下载列表
			new AlertDialog.Builder(DownloadManagerActivity.this).setTitle("提示").setMessage("是否清空所有任务？")
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = getServerIntent();
							// Asks the service to clear every task and hides the edit bar. Neither
							// list is changed here; they update through later broadcasts.
							intent.putExtra("servicetype", 9);
							startService(intent);
							ll_bottom.setVisibility(View.GONE);
						}
					}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
			break;
		}
	}

	/**
	 * Only prints the names of selected in-progress items; nothing is removed.
	 */
	private void clearDownlodItem() {
		if (adapter == null) {
			return;
		}
		int size = adapter.getMovies().size();
		if (size == 0) {
			return;
		} else {
			for (int i = 0; i < size; i++) {
				if (adapter.getMovies().get(i).isSelected()) {
					System.out.println(adapter.getMovies().get(i).getMovieName() + "：需要清除");
				}
			}
		}
	}

	/**
	 * Only moves the pager. The cursor animation and the edit state are handled by onPageSelected.
	 */
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int tabIndex) {
			index = tabIndex;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	}

	/**
	 * Centres the cursor under the first of two equal header halves. For example, screen width
	 * 1080 and bitmap width 200 give offset (540 - 200) / 2 = 170.
	 */
	private void InitImageView() {
		imageView = (ImageView) findViewById(R.id.cursor);
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.index_bg1).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		offset = (screenW / 2 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		imageView.setImageMatrix(matrix);// 设置动画初始位置
	}

	/**
	 * Serves the two prebuilt page views. instantiateItem returns the view itself, so
	 * isViewFromObject can compare by identity.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		private List<View> mListViews;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;// 构造方法，参数是页卡
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mListViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) { // 这个方法用来实例化页卡
			container.addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public int getCount() {
			return mListViews.size(); // 返回页卡的数量
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * The distance between the two cursor positions. With the example above, 170 * 2 + 200 =
		 * 540, which is half the screen.
		 */
		int one = offset * 2 + bmpW;// 移动一页的偏移量,通过页数计算

		int two = one * 2;

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// The start point uses the old headcurrIndex, so it must be read before headcurrIndex
			// is overwritten.
			Animation animation = new TranslateAnimation(one * headcurrIndex, one * position, 0, 0);
			headcurrIndex = position;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			imageView.startAnimation(animation);
			// The first visit to the completed tab loads it from the database. Later visits only
			// clear its edit state.
			if (headcurrIndex == 1) {
				if (adaptered == null) {
					ll_bottom.setVisibility(View.GONE);
					getMove();
				} else {
					ll_bottom.setVisibility(View.GONE);
					adaptered.setEditState(false);
					adaptered.notifyDataSetChanged();
				}
			} else {
				// The bottom bar is shown again if the in-progress adapter was in edit mode, but
				// that edit state is then cleared either way.
				if (adapter != null) {
					if (adapter.isEditState()) {
						ll_bottom.setVisibility(View.VISIBLE);
					} else {
						ll_bottom.setVisibility(View.GONE);
					}
					adapter.setEditState(false);
					adapter.notifyDataSetChanged();
				} else {
					ll_bottom.setVisibility(View.GONE);
				}
			}
		}

	}

	// 查找下载完成视频
	private void getMove() {
		// Queries every row whose percentage is '100%', merges the rows into one entry per video,
		// and replaces the adapter while keeping its previous edit state.
		fb = FinalDb.create(getBaseContext(), "coupon.db");
		clazz = DownloadMovieItem.class;
		moviesed = fb.findAllByWhere(clazz, "percentage = '" + "100%" + "'");
		boolean isEdit = false;
		if (adaptered != null) {
			isEdit = adaptered.isEditState();
		}
		moviesed = HebingMoveId(moviesed);
		adaptered = new DownloadAdapter(getmContext(), listViewed, moviesed);
		adaptered.setEditState(isEdit);
		if (adaptered.getCount() == 0) {
			listViewed.setVisibility(View.GONE);
			tv_nodata2.setVisibility(View.VISIBLE);
		} else {
			listViewed.setVisibility(View.VISIBLE);
			tv_nodata2.setVisibility(View.GONE);
		}
		listViewed.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// After merging, the file path may hold several paths joined by "&&&", and it is
				// passed to the player as it is.
				DownloadMovieItem dmi = moviesed.get(position);
				VrPlayerActivity.start(DownloadManagerActivity.this, dmi.getFilePath(), dmi.getMovieName());
			}
		});
	}

	// 合并文件ID
	private List<DownloadMovieItem> HebingMoveId(List<DownloadMovieItem> moviesed) {
		// Merges adjacent rows that share a youkuid into one entry. This relies on the query
		// returning such rows next to each other. The merged entry is the last object of the
		// group; its path joins the group's paths with "&&&", and its name is cut at the first
		// "_". For example, [A(y1,p1), B(y1,p2), C(y2,p3)] yields [B with "p1&&&p2", C].
		List<DownloadMovieItem> nmovies = new ArrayList<DownloadMovieItem>();
		String path = "";
		// A null or empty input yields an empty list. A single row is returned with its name not
		// trimmed.
		if (moviesed == null || moviesed.size() <= 1) {
			if (moviesed != null && moviesed.size() == 1) {
				nmovies.add(moviesed.get(0));
			}
			return nmovies;
		}
		for (int i = 0; i < moviesed.size() - 1; i++) {
			DownloadMovieItem oitem = moviesed.get(i);
			DownloadMovieItem sitem = moviesed.get(i + 1);
			String youkuid = oitem.getYoukuid();
			if (youkuid.equals(sitem.getYoukuid())) {
				// Adjacent rows with the same youkuid and an equal myflag add nothing to the path.
				if (!oitem.getMyflag().equals(sitem.getMyflag())) {
					path = path + oitem.getFilePath() + "&&&";
					// When the group runs to the end of the list, the current row takes every path
					// including the last row's. For example, [A(y1,p1), B(y1,p2)] yields A with
					// "p1&&&p2", and B is skipped after the loop.
					if (i + 1 == moviesed.size() - 1) {
						path = path + sitem.getFilePath() + "&&&";
						if (!path.equals("")) {
							String[] name = oitem.getMovieName().split("_");
							if (name != null && name.length > 0) {
								oitem.setMovieName(name[0]);
							}
							// Strips the trailing three-character "&&&" separator.
							oitem.setFilePath(path.substring(0, path.length() - 3));
						}
						nmovies.add(oitem);
					}
				}
			} else {
				path = path + oitem.getFilePath() + "&&&";
				if (!path.equals("")) {
					String[] name = oitem.getMovieName().split("_");
					if (name != null && name.length > 0) {
						oitem.setMovieName(name[0]);
					}
					oitem.setFilePath(path.substring(0, path.length() - 3));
				}
				nmovies.add(oitem);
				path = "";
			}
		}
		// 最后一个视频与前一个不同时，单独加入
		DownloadMovieItem litem = moviesed.get(moviesed.size() - 1);
		// The last row is added on its own only when its youkuid differs from the row before it;
		// otherwise it was already merged.
		if (!litem.getYoukuid().equals(moviesed.get(moviesed.size() - 2).getYoukuid())) {
			String[] name = litem.getMovieName().split("_");
			if (name != null && name.length > 0) {
				litem.setMovieName(name[0]);
			}
			nmovies.add(litem);
		}
		return nmovies;
	}

	// BroadcastReceiver手机本地广播接收相应的Intent
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			// Flag 1 restarts polling, 3 reloads both lists and drops the finished item by "uid",
			// 0 shows the empty in-progress page, and 2 reloads the completed list.
			if (intent.getExtras().getInt("flag") == 1) {// 启动刷新
				Log.d("********", "开始刷新：" + new Date());
				handler.postDelayed(runnable, 1500);
			} else if (intent.getExtras().getInt("flag") == 3) {// 下载完成
				movies = getMyApp().getDownloadItems();
				if (adapter != null) {
					adapter.setMovies(movies);
					adapter.notifyDataSetChanged();
				}
				getMove();
				// The finished item is removed from the app record only after the adapter has been
				// given the current list.
				getMyApp().dDownloadItems(intent.getExtras().getLong("uid"));
			} else if (intent.getExtras().getInt("flag") == 0) {
				listView.setVisibility(View.GONE);
				tv_nodata1.setVisibility(View.VISIBLE);
			} else if (intent.getExtras().getInt("flag") == 2) {
				getMove();
			}
		}
	};

	// 注册广播
	private void mRegisterReceiver() {
		Intent intent = new Intent(LOCATION_RECORD_INTENTFILET);
		IntentFilter intentFilter = new IntentFilter(LOCATION_RECORD_INTENTFILET);
		// The receiver matches only the LOCATION_RECORD_INTENTFILET action.
		registerReceiver(mReceiver, intentFilter);
		Log.d("HomeFragment", "广播已注册");
	}

	// 取消广播注册
	private void mUnRegisterReceiver() {
		// mReceiver is assigned at construction, so this check passes whenever onDestroy runs.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			Log.d("HomeFragment", "广播已注销");
		}
	}

}
