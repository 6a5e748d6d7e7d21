/*
 * Shows a pull-to-refresh grid of VR videos of one type, fetched 20 per page off the main thread
 * and opened in the VR player on tap. onCreateView inflates the layout once, wires the grid and
 * adapter, then asks lazyLoad for the first page. After that, pulling down reloads page 1 and
 * pulling up asks for the next page. Each GetDataTask reads the shared page counter and type in
 * the background. Back on the main thread it either swaps in a new list and adapter or appends to
 * the current list.
 */
package com.cylanor.android.vrfragment;

import android.content.Context;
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
import com.cylanor.android.util.UtoVrVideoListPl;
import com.cylanor.vrvideo.BaseFragment;
import com.cylanor.vrvideo.R;
import com.cylanor.vrvideo.VrPlayerActivity;
import com.cylanor.ykvideo.database.HistoryFile;

import java.util.ArrayList;

public class FrgUtoVrVideoCategroy extends BaseFragment {
	private static final String ARG_INDEX = "index";
	private static final String ARG_TYPE = "type";
	private Context mCtx;
	private boolean isPrepared;
	/**
	 * Set only after a successful first page; once true, lazyLoad does nothing and later loads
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
	 * 1-based page number shared by the listener and every task; pull-down resets it to 1, pull-up
	 * adds one before the request, and a failed append takes it back.
	 */
	private int mCurrentP = 1;
	private final int mPsize = 20;

	private ArrayList<UtoVrVideoListPl> mList = new ArrayList<UtoVrVideoListPl>();
	private MyGVAdapter mMyGVAdapter;
	
	private int type;

	/**
	 * One record reused for every tap; each onItemClick overwrites its fields before handing it to
	 * the player.
	 */
	HistoryFile data = new HistoryFile();

	/**
	 * The type is stored under "type", the same key ARG_TYPE holds, and onCreate reads it back
	 * from there.
	 */
	public static FrgUtoVrVideoCategroy newInstance(int type) {
		FrgUtoVrVideoCategroy f = new FrgUtoVrVideoCategroy();
		Bundle b = new Bundle();
		b.putInt("type", type);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = getArguments().getInt("type");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mCtx = getActivity();
		// rootView is kept between view creations, so inflating, wiring the grid and the first
		// lazyLoad happen only the first time; isPrepared must be set before lazyLoad or its guard
		// returns at once.
		if (null == rootView) {
			rootView = inflater.inflate(R.layout.frg_vrvideo_categroy, null);
			initPTRGrideView();
			isPrepared = true;
			lazyLoad();
		}
		// 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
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
			// Pull-down always restarts from page 1, and its result replaces the list instead of
			// appending.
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
			// Runs off the main thread; the returned Bundle is read for "Result" ("1" means
			// success), "videolist" for the items and "Reason" for the failure message.
			return ObjectList.GetUtoVrVideoList(mCurrentP, mPsize,
					type);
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
					ArrayList<UtoVrVideoListPl> pageItems = result
							.getParcelableArrayList("videolist");
					// 刷新组合列表
					mList = pageItems;
					// A fresh adapter is needed because the old one still holds the previous list
					// object; reassigning mList alone would leave the grid showing old items.
					mMyGVAdapter = new MyGVAdapter(getActivity(), mList);
					mPullRefreshGridView.setAdapter(mMyGVAdapter);
					mPullRefreshGridView.setOnItemClickListener(mMyGVAdapter);
				} else {
					Toast.makeText(getActivity(), "刷新失败，请重试", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				if (result.getString("Result").equals("1")) {
					ArrayList<UtoVrVideoListPl> pageItems = result
							.getParcelableArrayList("videolist");
					// mList and mMyGVAdapter, made in initPTRGrideView, are replaced by each good
					// first page. notifyDataSetChanged redraws the grid with the added items.
					mList.addAll(pageItems);
					mMyGVAdapter.notifyDataSetChanged();
				} else {
					// Undoes the pull-up increment so the next pull-up asks for the same page;
					// page 3 fails, the counter returns to 2, and the next pull requests 3 again.
					mCurrentP--;
					Toast.makeText(getActivity(), result.getString("Reason"),
							Toast.LENGTH_SHORT).show();
				}
			}
			// Ends the pull indicator whatever the outcome, including failures.
			mPullRefreshGridView.onRefreshComplete();

		}
	}

	/**
	 * Feeds the grid from the list it is given and also handles taps, so it is replaced together
	 * with the list.
	 */
	private class MyGVAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener {
		Context context;
		ArrayList<UtoVrVideoListPl> glistdata;
		ImageLoaders imageLoader;

		public MyGVAdapter(Context context,
				ArrayList<UtoVrVideoListPl> glistdata) {
			this.context = context;
			this.glistdata = glistdata;
			imageLoader = new ImageLoaders(context, R.drawable.empty_photo);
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
			// The holder is cached in the row's tag so recycled rows skip the findViewById
			// lookups.
			ViewHolder h = null;
			if (convertView == null) {
				h = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.gridview_item_vrtj, null);

				h.iv_video = (ImageView) convertView
						.findViewById(R.id.iv_video);
				h.tv_pf = (TextView) convertView.findViewById(R.id.tv_pf);
				h.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				h.tv_sectitle = (TextView) convertView.findViewById(R.id.tv_sectitle);
				convertView.setTag(h);
			} else {
				h = (ViewHolder) convertView.getTag();
			}
			// Every bind sets the image and all three texts, since a recycled row still shows the
			// previous item's content.
			String iamgeurl = glistdata.get(position).img;
			imageLoader.DisplayImage(iamgeurl, h.iv_video);
			h.tv_pf.setText(glistdata.get(position).remark);
			h.tv_title.setText(glistdata.get(position).title);
			h.tv_sectitle.setText(glistdata.get(position).sectitle);
			return convertView;
		}

		public class ViewHolder {
			public ImageView iv_video; // 视频封面
			public TextView tv_pf;
			public TextView tv_title; // 标题
			public TextView tv_sectitle; // 副标题
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Copies the tapped item into the shared record, with vid as id, title as name, the
			// image URL as remark, and empty size and date, then starts the player with the title
			// as name.
			UtoVrVideoListPl item=glistdata.get(position);		
			data.setVideoid(item.vid);
			data.setName(item.title);
			data.setRemark(item.img);
			data.setSize("");
			data.setDateTaken("");
			VrPlayerActivity.start(getActivity(), data.getName(), data, true);
		}

	}

}
