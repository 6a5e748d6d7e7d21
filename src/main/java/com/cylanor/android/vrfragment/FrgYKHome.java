/*
 * Shows a pull-to-refresh home screen: a list whose first row is an auto-advancing image carousel
 * and whose next four rows each show a grid of videos for one category. GetDataTask loads the
 * video list in the background, from a cache in shared preferences if it was saved today and from
 * the network otherwise, and stores it in listdata. The adapters then split listdata by video_type
 * with getVideoListByType. A single-thread scheduler runs ScrollTask every four seconds, and
 * ScrollTask advances currentItem and posts to handler so the page changes on the UI thread.
 * onStop shuts the scheduler down and onStart replaces it. Because the list and grids sit inside a
 * ScrollView, their heights are set by hand through the setListViewHeightBasedOnChildren
 * overloads.
 */
package com.cylanor.android.vrfragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cylanor.android.file.util.ImageLoaders;
import com.cylanor.android.file.util.ObjectList;
import com.cylanor.android.util.VideoListParcelable;
import com.cylanor.android.viewpager.DecoratorViewPager;
import com.cylanor.android.widgt.pullrefresh.PullToRefreshBase;
import com.cylanor.android.widgt.pullrefresh.PullToRefreshScrollView;
import com.cylanor.vrvideo.App;
import com.cylanor.vrvideo.CategroyActivity;
import com.cylanor.vrvideo.R;
import com.cylanor.vrvideo.YouKuVideoInfoActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class FrgYKHome extends Fragment {

	/**
	 * Kept across onCreateView calls, so the view tree and the loaded rows survive the fragment
	 * being re-attached; it is built only while still null.
	 */
	View rootView;
	/**
	 * Carousel layout, inflated once; list row 0 returns this same instance every time.
	 */
	View viewpage;
	private PullToRefreshScrollView mPullScrollView;
	private ScrollView mScrollView;
	private ListView lv_video;
	private TextView tv_title;
	private LinearLayout mllcontent;
	private TextView tv_nodata;
	/**
	 * Date-only format used as the cache's day key: the cached JSON is reused only while this
	 * string matches the one saved with it.
	 */
	private SimpleDateFormat sdfYMS = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Format for the "last updated" label of the pull-to-refresh header.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	private MyAdapter myAdapter = null;

	/**
	 * Written by GetDataTask on its background thread and read on the UI thread in onPostExecute;
	 * stays null until a load first succeeds.
	 */
	ArrayList<VideoListParcelable> listdata = null;
	/**
	 * Entries with video_type 0; page index, titles index and index into this list are the same
	 * number.
	 */
	ArrayList<VideoListParcelable> topListData = null; // 上面推荐数据

	/**
	 * Shared-preference keys: one holds the raw JSON, the other the sdfYMS day string it was saved
	 * on.
	 */
	private static final String TJ_CACHE_JSON = "tjykJSON";
	private static final String TJ_CACHE_TIME = "tjykTime";

	ImageLoaders imageLoaders; // 图片加载

	/**
	 * Replaced in onStart after onStop shut it down, since a shut-down executor accepts no new
	 * tasks.
	 */
	private ScheduledExecutorService scheduledExecutorService; // 轮播管理

	private DecoratorViewPager viewPager;
	private List<ImageView> imageViews;//滑动的图片集合
	
	private String[] titles; //图片标题
	private List<View> dots; //图片标题正文的那些点
	
	/**
	 * Written by ScrollTask on the scheduler thread and by the page listener on the UI thread;
	 * volatile so each thread reads the latest value.
	 */
	private volatile int currentItem  = 0; //当前图片的索引号

	/**
	 * False while a finger is down or moving on the pager, so the timed advance skips those ticks
	 * instead of fighting the swipe.
	 */
	private volatile boolean isContinue = true;
	
	/**
	 * Created on the thread that builds the fragment, so handleMessage runs on the UI thread,
	 * where ViewPager may be changed; the message carries nothing and the page comes from
	 * currentItem.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(currentItem);
		};
	};
	
	private static final String tjUrl = "http://videolist.example/GetYKVideoList";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			mPullScrollView = new PullToRefreshScrollView(getActivity());
			mPullScrollView.setBackgroundColor(Color.parseColor("#50bfbfbf"));
			rootView = mPullScrollView;

			mPullScrollView
					.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

						@Override
						public void onPullDownToRefresh(
								PullToRefreshBase<ScrollView> refreshView) {
							// Each pull-down starts a new GetDataTask; the pull-up callback does
							// nothing.
							new GetDataTask().execute();
						}

						@Override
						public void onPullUpToRefresh(
								PullToRefreshBase<ScrollView> refreshView) {

						}
					});

			// Content goes into the inner ScrollView, not into the pull-to-refresh wrapper itself.
			mScrollView = mPullScrollView.getRefreshableView();
			mScrollView.addView(CreatView(inflater));

			setLastUpdateTime();
			// GetDataTask is started only from the refresh listener above; this call requests a
			// refresh when the view is first built.
			mPullScrollView.doPullRefreshing(true, 500);
		}
		// A cached rootView may still be attached to the previous container, and returning a view
		// that already has a parent would throw when it is added again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	/**
	 * Called for list row 0, which exists only after onPostExecute has set an adapter over a
	 * non-null listdata; later calls return the same view untouched.
	 */
	private View initTopViewPager() {
		if (viewpage == null) {
			viewpage = LayoutInflater.from(getActivity()).inflate(
					R.layout.tj_viewpager, null);
			if (listdata != null) {
				topListData = getVideoListByType(listdata, 0);
				// titles runs parallel to topListData so the page listener can look up a caption
				// by page index.
				titles = new String[topListData.size()];
				for (int i = 0; i < topListData.size(); i++) {
					titles[i] = topListData.get(i).name;
				}

				imageViews = new ArrayList<ImageView>();
				for (int i = 0; i < topListData.size(); i++) {
					ImageView imageView = new ImageView(getActivity());
					
					// Placeholder shown until loadImage fills in the thumbnail.
					imageView.setImageResource(R.drawable.no_image_bg);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageViews.add(imageView);
					loadImage(imageView, topListData.get(i).thumbnail);
				}

				// The layout has exactly five dot views. The page listener picks a dot by page
				// index; pages past the fifth have none.
				dots = new ArrayList<View>();
				dots.add(viewpage.findViewById(R.id.v_dot0));
				dots.add(viewpage.findViewById(R.id.v_dot1));
				dots.add(viewpage.findViewById(R.id.v_dot2));
				dots.add(viewpage.findViewById(R.id.v_dot3));
				dots.add(viewpage.findViewById(R.id.v_dot4));

				tv_title = (TextView) viewpage.findViewById(R.id.tv_title);
				// With no type-0 entries the caption is left as the layout has it.
				if (titles.length > 0) {
					tv_title.setText(titles[0]);
				}

				viewPager = (DecoratorViewPager) viewpage.findViewById(R.id.vp);
				viewPager.setNestedpParent((ViewGroup)viewPager.getParent());
				viewPager.setAdapter(new MyPagerAdapter());
				viewPager.setOnPageChangeListener(new MyPageChangeListener());
				// Returns false so the pager still gets every touch and can swipe; the listener
				// only toggles isContinue.
				viewPager.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
						case MotionEvent.ACTION_MOVE:
							isContinue = false;
							break;
						case MotionEvent.ACTION_UP:
							isContinue = true;
							break;
						default:
							isContinue = true;
							break;
						}
						
						return false;
					}
				});

				// Reuses an existing scheduler, so building the carousel never leaves a second
				// executor running.
				if (scheduledExecutorService == null) {
					scheduledExecutorService = Executors
							.newSingleThreadScheduledExecutor();
				}
				startPlayer();
			}
		}
		return viewpage;
	}

	/**
	 * Set once startPlayer has scheduled the carousel; tells onStart that a fresh executor and
	 * schedule are needed after onStop.
	 */
	private boolean isLoaded = false;

	/**
	 * Creates one shared loader on first use, with no_image_bg as its placeholder, for all
	 * carousel images.
	 */
	private void loadImage(ImageView imageView, String imageurl) {
		if (imageLoaders == null) {
			imageLoaders = new ImageLoaders(getActivity(), R.drawable.no_image_bg);
		}
		imageLoaders.DisplayImage(imageurl, imageView);
	}

	/**
	 * First tick comes four seconds after the call, then one every four seconds; before the
	 * scheduler exists this does nothing.
	 */
	private void startPlayer() {
		if (scheduledExecutorService != null) {
			isLoaded = true;
			scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 4,
					4, TimeUnit.SECONDS);
		}
	}

	/**
	 * On the first start isLoaded is false and the scheduler is null, so nothing is scheduled;
	 * after a stop with the carousel built, a new executor replaces the shut-down one and the task
	 * is scheduled again.
	 */
	@Override
	public void onStart() {
		if (isLoaded)
			scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		startPlayer();
		super.onStart();
	}

	@Override
	public void onStop() {
		// Shutdown stops further periodic runs of ScrollTask while the fragment is not visible.
		if (scheduledExecutorService != null) {
			scheduledExecutorService.shutdown();
		}
		super.onStop();
	}

	/**
	 * Inflates the container for the list, the content block and the no-data text, and keeps
	 * references that onPostExecute switches between.
	 */
	private View CreatView(LayoutInflater inflater) {
		View myScrollViewContainer = inflater.inflate(
				R.layout.frg_tjscrollview_container, null);

		lv_video = (ListView) myScrollViewContainer
				.findViewById(R.id.lv_video);
		mllcontent = (LinearLayout) myScrollViewContainer
				.findViewById(R.id.ll_content);
		tv_nodata = (TextView) myScrollViewContainer
				.findViewById(R.id.tv_nodata);
		return myScrollViewContainer;
	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		mPullScrollView.setLastUpdatedLabel(text);
	}

	private String formatDateTime(long time) {
		// A zero time yields an empty label rather than a date.
		if (0 == time) {
			return "";
		}

		return mDateFormat.format(new Date(time));
	}

	/**
	 * onPostExecute decides by listdata, not by the returned JSON string, so a failed fetch after
	 * an earlier success still shows the earlier rows.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Clears any earlier failure message before the new load.
			tv_nodata.setText("");
		}

		@Override
		protected String doInBackground(Void... params) {
			String saveTime = App.getSharedPrefs(rootView.getContext()).getString(
					TJ_CACHE_TIME, null);
			String saveJSON = App.getSharedPrefs(rootView.getContext()).getString(
					TJ_CACHE_JSON, null);
			String cDate = sdfYMS.format(new Date()); // 获取系统当前日期

			/*
			 * 判断保存的数据若不是今天的则重新获取否则获取本地数据
			 */
			String json;
			// Fetches again when nothing was saved, the saved day differs from today, or no JSON
			// was saved; only a same-day string with saved JSON takes the cache branch.
			if (saveTime == null || !saveTime.equals(cDate) || saveJSON == null) {
				// 获取网络数据
				json = ObjectList.GetTjVideoList(tjUrl);
				// On a failed fetch json is null: listdata keeps its previous value and the cache
				// is left as it was.
				if (json != null) {
					listdata = ObjectList.GetTJVideoList(json)
							.getParcelableArrayList("videolist");
					// commit writes synchronously, which is acceptable here because this runs off
					// the UI thread.
					App.getSharedPrefs(rootView.getContext()).edit()
							.putString(TJ_CACHE_TIME, cDate)
							.putString(TJ_CACHE_JSON, json).commit();
				}
			} else {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
				json = saveJSON;
				if (json != null) {
					listdata = ObjectList.GetTJVideoList(json)
							.getParcelableArrayList("videolist");
				}
				
			}

			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A fragment left while loading has no activity to show the result in.
			if (getActivity() == null) {
				return;
			}
			// The refresh header is closed and the time updated whether the load succeeded or not.
			mPullScrollView.onPullDownRefreshComplete();
			setLastUpdateTime();

			if (listdata != null) {
				mllcontent.setVisibility(View.VISIBLE);
				tv_nodata.setVisibility(View.GONE);

				// A new adapter each refresh re-splits listdata by type, so the category rows
				// reflect the latest data.
				myAdapter = new MyAdapter(getActivity(), listdata);
				lv_video.setAdapter(myAdapter);

				// A ListView inside a ScrollView gets no useful height on its own, so it is set to
				// the sum of its rows.
				setListViewHeightBasedOnChildren(lv_video);

			} else {
				mllcontent.setVisibility(View.GONE);
				tv_nodata.setVisibility(View.VISIBLE);
				tv_nodata.setText("加载失败，请重试");
			}

		}
	}

	/**
	 * ListView适配器
	 * 
	 */
	private class MyAdapter extends BaseAdapter {

		Context context;
		/**
		 * Full list; each category list below is taken from it by video_type 1 to 5.
		 */
		ArrayList<VideoListParcelable> mlistdata;
		ArrayList<VideoListParcelable> dslistdata;
		ArrayList<VideoListParcelable> dylistdata;
		ArrayList<VideoListParcelable> zylistdata;
		ArrayList<VideoListParcelable> dmlistdata;
		ArrayList<VideoListParcelable> qtlistdata;

		/**
		 * One Intent is reused for every header click; each click overwrites the two extras before
		 * starting the activity.
		 */
		Intent intent = new Intent();
		
		public MyAdapter(Context context, ArrayList<VideoListParcelable> mlistdata) {
			super();
			this.context = context;
			this.mlistdata = mlistdata;
			intent.setClass(context, CategroyActivity.class);
			
			dslistdata = getVideoListByType(mlistdata, 1);
			dylistdata = getVideoListByType(mlistdata, 2);
			zylistdata = getVideoListByType(mlistdata, 3);
			dmlistdata = getVideoListByType(mlistdata, 4);
			qtlistdata = getVideoListByType(mlistdata, 5);
		}

		/**
		 * Always five rows regardless of data size: row 0 is the carousel, rows 1 to 4 are
		 * categories.
		 */
		@Override
		public int getCount() {
			// 顶部轮播一项加四个分类
			return 1 + 4;
		}

		@Override
		public Object getItem(int position) {
			return mlistdata.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Row 0 ignores convertView and returns the single carousel view.
			if (position == 0) {
				convertView = initTopViewPager();
			} else {
				ViewHolder h;
				if (convertView == null) {
					h = new ViewHolder();
					convertView = LayoutInflater.from(context).inflate(
							R.layout.list_item_yktj, null);
					h.ll_titile = (LinearLayout) convertView
							.findViewById(R.id.ll_titile);
					h.tv_titile = (TextView) convertView
							.findViewById(R.id.tv_titile);
					h.gv_center = (GridView) convertView
							.findViewById(R.id.gv_center);
					convertView.setTag(h);
				} else {
					h = (ViewHolder) convertView.getTag();
				}
				MyGVAdapter gvAdapter = null;
				// Rows 1 to 4 become cases 2 to 5, so row 1 shows type 1 and row 4 shows type 4.
				switch (position + 1) {
				case 2: // dianshiju
					h.tv_titile.setText("电视剧");
					gvAdapter = new MyGVAdapter(
							context, dslistdata);
					h.gv_center.setAdapter(gvAdapter);
					h.gv_center.setOnItemClickListener(gvAdapter);
					break;
				case 3: // dianying
					h.tv_titile.setText("电影");

					gvAdapter = new MyGVAdapter(
							context, dylistdata);
					h.gv_center.setAdapter(gvAdapter);
					h.gv_center.setOnItemClickListener(gvAdapter);
					break;
				case 4: // zongyi
					h.tv_titile.setText("综艺");

					gvAdapter = new MyGVAdapter(
							context, zylistdata);
					h.gv_center.setAdapter(gvAdapter);
					h.gv_center.setOnItemClickListener(gvAdapter);
					break;
				case 5: // dongman
					h.tv_titile.setText("动漫");

					gvAdapter = new MyGVAdapter(
							context, dmlistdata);
					h.gv_center.setAdapter(gvAdapter);
					h.gv_center.setOnItemClickListener(gvAdapter);
					break;
				default: // qita
					h.tv_titile.setText("其他");
					h.gv_center.setAdapter(new MyGVAdapter(context,
							qtlistdata));

					gvAdapter = new MyGVAdapter(
							context, qtlistdata);
					h.gv_center.setAdapter(gvAdapter);
					h.gv_center.setOnItemClickListener(gvAdapter);
					break;
				}
				// Each grid needs an explicit height inside the scrolling list.
				setListViewHeightBasedOnChildren(h.gv_center);
				
				// The VIDEOTYPE extra has its own numbering, not the video_type used to fill the
				// row: row 2 shows type 2 but sends 0.
				h.ll_titile.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						switch (position) {
						case 1:
							intent.putExtra("VIDEOTYPE", 1);
							intent.putExtra("CATEGROYNAME", getString(R.string.frg_class_dsj));
							break;
						case 2:
							intent.putExtra("VIDEOTYPE", 0);
							intent.putExtra("CATEGROYNAME", getString(R.string.frg_class_dy));
							break;
						case 3:
							intent.putExtra("VIDEOTYPE", 2);
							intent.putExtra("CATEGROYNAME", getString(R.string.frg_class_zy));
							break;
						case 4:
							intent.putExtra("VIDEOTYPE", 3);
							intent.putExtra("CATEGROYNAME", getString(R.string.frg_class_dm));
							break;

						default:
							break;
						}
						
						context.startActivity(intent);
					}
				});
			}
			return convertView;
		}

		public class ViewHolder {
			public LinearLayout ll_titile;
			public TextView tv_titile;
			public GridView gv_center;
		}
	}

	private class MyGVAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener {

		/**
		 * Grid of one category's videos; the adapter is also the grid's click listener, so a tap
		 * reads the same list it shows.
		 */
		Context context;
		ArrayList<VideoListParcelable> glistdata;
		ImageLoaders imageLoader;

		public MyGVAdapter(Context context,
				ArrayList<VideoListParcelable> glistdata) {
			super();
			this.context = context;
			this.glistdata = glistdata;

			// Each grid adapter gets its own loader with load_image as its placeholder.
			imageLoader = new ImageLoaders(context, R.drawable.load_image);
		}

		@Override
		public int getCount() {
			return glistdata.size();
		}

		@Override
		public Object getItem(int position) {
			return glistdata.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder h;
			if (convertView == null) {
				h = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.gridview_item_yktj, null);
				h.iv_video = (ImageView) convertView
						.findViewById(R.id.iv_video);
				h.tv_pf = (TextView) convertView.findViewById(R.id.tv_pf);
				h.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				convertView.setTag(h);
			} else {
				h = (ViewHolder) convertView.getTag();
			}
			
			/*** 显示图片 ***/
			String iamgeurl = glistdata.get(position).poster;
			imageLoader.DisplayImage(iamgeurl, h.iv_video);

			/*** 显示评分 ***/
			String srore = glistdata.get(position).score;
			// Trims or pads the score to three characters: "8.75" shows as "8.7", "8" as "8.0",
			// and "8.5" or null is passed on as is.
			if (srore != null && srore.length() > 3) {
				h.tv_pf.setText(srore.substring(0, 3));
			} else if (srore != null && srore.length() == 1) {
				h.tv_pf.setText(srore + ".0");
			} else {
				h.tv_pf.setText(srore);
			}
			/*** 显示标题 ***/
			h.tv_title.setText(glistdata.get(position).name);

			return convertView;
		}

		public class ViewHolder {
			public ImageView iv_video;
			public TextView tv_pf;
			public TextView tv_title;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Opens the detail screen with the tapped item's fields as extras, the same set the
			// carousel click sends.
			Intent intent = new Intent(getActivity(),
					YouKuVideoInfoActivity.class);
			VideoListParcelable item = glistdata.get(position);
			intent.putExtra("id", item.id);
			intent.putExtra("name", item.name);
			intent.putExtra("score", item.score);
			intent.putExtra("released", item.released);
			intent.putExtra("published", item.published);
			intent.putExtra("episode_count", item.episode_count);
			intent.putExtra("episode_updated", item.episode_updated);
			intent.putExtra("poster", item.poster);
			intent.putExtra("headcurrIndex", 0);
			intent.putExtra("view_count", item.view_count);
			startActivity(intent);
		}
	}

	/**
	 * 根据所有子项的高度设置ListView的高度
	 * 
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// Without an adapter the height is left unchanged.
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int listAdapterCount = listAdapter.getCount(); // 获取ListView的适配器中行数
		// Example: five rows of 200 px with a 2 px divider give 1000 + 2 × 4 = 1008 px.
		for (int i = 0; i < listAdapterCount; i++) {
			View listViewItem = listAdapter.getView(i, null, listView);
			// A measure spec of 0 is UNSPECIFIED with size 0, so each row reports its natural
			// height.
			listViewItem.measure(0, 0); // 计算子项View 的宽高

			totalHeight += listViewItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * 按每行3列计算GridView的高度
	 * 
	 * @param gridView
	 */
	public void setListViewHeightBasedOnChildren(GridView gridView) {
		ListAdapter listAdapter = gridView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		// Measures only the first item of each row of three, treating items in a row as equally
		// tall: seven items measure indices 0, 3 and 6, giving three rows. No spacing is added,
		// and an empty grid gets height 0.
		int col = 3;
		int totalHeight = 0;
		int listAdapterCount = listAdapter.getCount(); // 获取适配器中的项数
		for (int i = 0; i < listAdapterCount; i = i + col) {
			View listViewItem = listAdapter.getView(i, null, gridView);
			listViewItem.measure(0, 0); // 计算子项View 的宽高

			totalHeight += listViewItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.height = totalHeight;
		((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
		gridView.setLayoutParams(params);
	}
	
	/**
	 * Returns a new list of matching entries in their original order, empty when none match.
	 */
	public ArrayList<VideoListParcelable> getVideoListByType(ArrayList<VideoListParcelable> alistdata, int type) {
		ArrayList<VideoListParcelable> data = new ArrayList<VideoListParcelable>();
		for (int i = 0; i < alistdata.size(); i++) {
			if (alistdata.get(i).video_type == type) {
				data.add(alistdata.get(i));
			}
		}
		
		return data;
	}
	
	
	/**
	 * 当ViewPager中页面的状态发生改变时调用
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Page whose dot was last highlighted, so only that dot is reset on the next change.
		 */
		private int oldPosition = 0;
		
		@Override
		public void onPageSelected(int position) {
			// Keeps the timed advance going from the page the user swiped to.
			currentItem = position;
			tv_title.setText(titles[position]);
			if (oldPosition < dots.size()) {
				dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			}
			if (position < dots.size()) {
				dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			}
			oldPosition = position;
		}


		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

	}
	
	/**
	 * 填充ViewPager页面的适配器
	 *
	 */
	private class MyPagerAdapter extends PagerAdapter {

		/**
		 * Pages are the fixed ImageViews in imageViews, so removing one here lets instantiateItem
		 * add the same view back later.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView((View)object);
		}

		@Override
		public void finishUpdate(View container) {	}

		@Override
		public int getCount() {
			// One page per type-0 entry.
			return imageViews.size();
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			
			// The view comes from imageViews rather than being inflated, and its click listener is
			// set again each time it is instantiated.
			View view = imageViews.get(position);
			((ViewPager)container).addView(view);
			view.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                Intent intent = new Intent(getActivity(), YouKuVideoInfoActivity.class);
					VideoListParcelable item = topListData.get(position);
					intent.putExtra("id", item.id);
					intent.putExtra("name", item.name);
					intent.putExtra("score", item.score);
					intent.putExtra("released", item.released);
					intent.putExtra("published", item.published);
					intent.putExtra("episode_count", item.episode_count);
					intent.putExtra("episode_updated", item.episode_updated);
					intent.putExtra("poster", item.poster);
					intent.putExtra("headcurrIndex", 0);
					intent.putExtra("view_count", item.view_count);
					startActivity(intent);
	            }
	        });
			return imageViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are returned as their own keys, so identity comparison is enough.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Nothing is saved; the pages are rebuilt from imageViews.
			return null;
		}

		@Override
		public void startUpdate(View container) {	}

	}
	
	/**
	 * 执行图片切换任务的
	 *
	 */
	private class ScrollTask implements Runnable{

		/**
		 * Runs on the scheduler thread: it only computes the next index and posts to handler,
		 * never touching the pager itself.
		 */
		@Override
		public void run() {
			synchronized (viewPager) {
				if (isContinue) {
					System.out.println("currentItem: "+ currentItem);
					// Wraps to the first page after the last: with three images, index 2 becomes
					// 0.
					currentItem = (currentItem + 1) % imageViews.size();
					handler.obtainMessage().sendToTarget();
				}
			}
		}
	}

}
