/*
 * Shows a pull-to-refresh grid of videos in one category, 40 per page, and opens a detail screen
 * on tap. The two arguments pick the filter: index chooses which CategroyActivity title array
 * supplies the value and whether it becomes genre or area, and position indexes into that array.
 * onCreateView inflates once, fixes genre and area, then lets lazyLoad fetch page 1. Pulls reload
 * page 1 or append the next page through GetDataTask, which shares the page counter, filter and
 * list with the fragment. Index also shapes the episode label in each cell.
 */
package com.cylanor.android.vrfragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.cylanor.android.file.util.ImageLoaders;
import com.cylanor.android.file.util.ObjectList;
import com.cylanor.android.util.VideoListParcelable;
import com.cylanor.vrvideo.BaseFragment;
import com.cylanor.vrvideo.CategroyActivity;
import com.cylanor.vrvideo.R;
import com.cylanor.vrvideo.YouKuVideoInfoActivity;

import java.util.ArrayList;

public class FrgVideoCategroy extends BaseFragment {
	private static final String ARG_INDEX = "index";
	private static final String ARG_POSITION = "position";
	private Context mCtx;
	private boolean isPrepared;
	/**
	 * Set only after a successful first page; once true, lazyLoad does nothing and further loads
	 * come only from pulls.
	 */
	private boolean mHasLoadedOnce;// 判断数据是否已经加载

	PullToRefreshGridView mPullRefreshGridView;
	private LinearLayout ll_progress;
	View rootView;
	/**
	 * Cleared by the first task's onPreExecute, so the full-screen progress view shows for that
	 * load only.
	 */
	private boolean isFirstLoad = true;
	/**
	 * 1-based page number shared by the listener and every task; pull-down resets it, pull-up
	 * raises it, and a failed append lowers it again.
	 */
	private int mCurrentP = 1;
	private final int mPsize = 40;

	/**
	 * Replaced by each successful page 1 and appended to by each successful later page.
	 */
	private ArrayList<VideoListParcelable> mList = new ArrayList<VideoListParcelable>();
	private MyGVAdapter mMyGVAdapter;
	private int position;
	/**
	 * Besides choosing the title array, index is passed to the request and decides the episode
	 * label in getView.
	 */
	private int index;
	
	/**
	 * 类型
     * 地区
	 */
	private String genre="";
	private String area="";

	public static FrgVideoCategroy newInstance(int index, int position) {
		FrgVideoCategroy f = new FrgVideoCategroy();
		Bundle b = new Bundle();
		b.putInt("position", position);
		b.putInt("index", index);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		position = getArguments().getInt("position");
		index = getArguments().getInt("index");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mCtx = getActivity();
		// rootView is kept between view creations, so setup runs once; genre and area must be set
		// before lazyLoad because doInBackground reads them.
		if (null == rootView) {
			rootView = inflater.inflate(R.layout.frg_video_categroy, null);
			initPTRGrideView();
			// Index 0 and any unknown value use position as a genre; 1, 2 and 3 use it as an area
			// with genre empty. For example, index 1 with position 2 gives area DSJTITLES_E[2].
			// position must lie within the chosen array.
			switch (index) {
			case 0:
				genre=CategroyActivity.DYTITLES_E[position];
				area="";
				break;
			case 1:
				genre="";
				area=CategroyActivity.DSJTITLES_E[position];
				break;
			case 2:
				genre="";
				area=CategroyActivity.ZYTITLES_E[position];
				break;
			case 3:
				genre="";
				area=CategroyActivity.DMTITLES_E[position];
				break;
			default:
				genre=CategroyActivity.DYTITLES_E[position];
				area="";
				break;
			}
			isPrepared = true;
			lazyLoad();
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	protected void lazyLoad() {
		// The request runs only when the view exists, the inherited isVisible flag is set and no
		// first page has loaded yet.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		new GetDataTask(mPullRefreshGridView).execute();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 初始化PTR及GrideView
	 */
	private void initPTRGrideView() {
		ll_progress = (LinearLayout) rootView.findViewById(R.id.ll_progress);
		mPullRefreshGridView = (PullToRefreshGridView) rootView
				.findViewById(R.id.pull_refresh_grid);
		mPullRefreshGridView.setOnRefreshListener(onRefreshListener2);
		mMyGVAdapter = new MyGVAdapter(getActivity(), mList);
		mPullRefreshGridView.setAdapter(mMyGVAdapter);
		mPullRefreshGridView.setOnItemClickListener(mMyGVAdapter);
	}

	PullToRefreshBase.OnRefreshListener2 onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<GridView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			// Pull-down always restarts from page 1, and its result replaces the list.
			mCurrentP = 1;
			new GetDataTask(mPullRefreshGridView).execute();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			// The counter is raised before the task runs, so doInBackground reads the new page;
			// from 2 it requests page 3.
			mCurrentP++;
			new GetDataTask(mPullRefreshGridView).execute();
		}
	};

	public class GetDataTask extends AsyncTask<Void, Void, Bundle> {

		private PullToRefreshGridView mPullRefreshGridView;

		public GetDataTask(PullToRefreshGridView gridView) {
			this.mPullRefreshGridView = gridView;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isFirstLoad) {
				ll_progress.setVisibility(View.VISIBLE);
				mPullRefreshGridView.setVisibility(View.GONE);
				isFirstLoad = false;
			}
		}

		@Override
		protected Bundle doInBackground(Void... params) {
			// Runs off the main thread with page, size 40, the filter and index; the Bundle is
			// read for "Result", "videolist" and "Reason".
			return ObjectList
					.GetVideoList(mCurrentP, mPsize, genre,area,index);
		}

		@Override
		protected void onPostExecute(Bundle result) {
			super.onPostExecute(result);
			// A fragment left while loading has no activity to show the result in.
			if (getActivity() == null) {
				return;
			}
			if(ll_progress.getVisibility()==View.VISIBLE){
				ll_progress.setVisibility(View.GONE);
				mPullRefreshGridView.setVisibility(View.VISIBLE);
			}
			PullToRefreshBase.Mode mode = mPullRefreshGridView
					.getCurrentMode();
			// The grid's current mode picks replace or append: PULL_FROM_START is treated as a
			// fresh page 1.
			if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
				if (result.getString("Result").equals("1")) {
					mHasLoadedOnce = true;
					ArrayList<VideoListParcelable> pageItems = result
							.getParcelableArrayList("videolist");
					// 刷新组合列表
					mList = pageItems;
					
					// A new adapter is needed because the old one still holds the previous list
					// object; reassigning mList alone would leave the grid showing stale items.
					mMyGVAdapter = new MyGVAdapter(getActivity(), mList);
					mPullRefreshGridView.setAdapter(mMyGVAdapter);
					mPullRefreshGridView.setOnItemClickListener(mMyGVAdapter);
				} else {
					Toast.makeText(getActivity(), "刷新失败，请重试", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				if (result.getString("Result").equals("1")) {
					ArrayList<VideoListParcelable> pageItems = result
							.getParcelableArrayList("videolist");
					// mList and mMyGVAdapter are made in initPTRGrideView and replaced by each
					// successful first page.
					mList.addAll(pageItems);
					mMyGVAdapter.notifyDataSetChanged();
				} else {
					// Undoes the pull-up increment so the next pull-up retries the same page; page
					// 3 fails, the counter returns to 2, and the next pull requests 3.
					mCurrentP--;
					Toast.makeText(getActivity(), result.getString("Reason"),
							Toast.LENGTH_SHORT).show();
				}
			}
			// Ends the pull indicator whatever the outcome.
			mPullRefreshGridView.onRefreshComplete();

		}
	}

	private class MyGVAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener {
		Context context;
		ArrayList<VideoListParcelable> glistdata;
		ImageLoaders imageLoader;

		public MyGVAdapter(Context context,
				ArrayList<VideoListParcelable> glistdata) {
			this.context = context;
			this.glistdata = glistdata;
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
			ViewHolder h = null;
			// The holder is cached in the row's tag so recycled rows skip the findViewById
			// lookups.
			if (convertView == null) {
				h = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.gridview_item_categroy, null);
				
				h.iv_video = (ImageView) convertView
						.findViewById(R.id.iv_video);
				h.tv_update = (TextView) convertView
						.findViewById(R.id.tv_update);
				h.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				h.tv_srcoe = (TextView) convertView.findViewById(R.id.tv_srcoe);
				convertView.setTag(h);
			} else {
				h = (ViewHolder) convertView.getTag();
			}
			String episode_updated = glistdata.get(position).episode_updated;
			String episode_count = glistdata.get(position).episode_count;
			// Index 0 hides the label; other indices show episode progress, and the visibility is
			// set both ways because rows are recycled.
			if (index==0) {
				h.tv_update.setVisibility(View.GONE);
			}else{
				h.tv_update.setVisibility(View.VISIBLE);
				if(index==2){
					
					// For index 2 the total is never shown: updated "12" with count "12" gives
					// "12集全", while "5" with "20" gives "更新至5集".
					if(episode_updated.equals(episode_count)){
						h.tv_update.setText(episode_updated+"集全");
					}
					else {
						h.tv_update.setText("更新至"+episode_updated+"集");
					}
				}
				else {
					// Other indices add the total when it is known: "5" with "20" gives
					// "更新至5集/20集", while a null or "0" count falls through to "更新至5集".
					if(episode_updated.equals(episode_count)){
						h.tv_update.setText(episode_updated+"集全");
					}
					else if(episode_count!=null
							&&!(episode_count.equals("0"))){
						h.tv_update.setText("更新至"+episode_updated+"集/"+episode_count+"集");
					}
					else {
						h.tv_update.setText("更新至"+episode_updated+"集");
					}
				}
			}
			String iamgeurl = glistdata.get(position).poster;
			imageLoader.DisplayImage(iamgeurl, h.iv_video);
			String srore = glistdata.get(position).score;
			// The score is cut or padded to three characters: "8.567" becomes "8.5" and "8"
			// becomes "8.0", while "7.5", "10" or null pass unchanged.
			if(srore!=null&&srore.length()>3){
				h.tv_srcoe.setText(srore.substring(0,3));
			}
			else if(srore!=null&&srore.length()==1){
				h.tv_srcoe.setText(srore+".0");
			}
			else {
				h.tv_srcoe.setText(srore);
			}
			h.tv_title.setText(glistdata.get(position).name);
			return convertView;
		}

		public class ViewHolder {
			public ImageView iv_video; // 视频封面

			public TextView tv_update; // 视频更新
			public TextView tv_title; // 视频标题
			public TextView tv_srcoe;// 视频评分
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// A tap opens the detail screen with the item's fields as extras, plus headcurrIndex
			// fixed at 0.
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

	
}
