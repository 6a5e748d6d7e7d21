/*
 * Shows one category of VR videos as a paged grid with pull-to-refresh, loading the first page
 * only once the fragment is both prepared and visible. A background task fetches a page of mPsize
 * items for the current page number and the category position. Pulling down resets to page one and
 * replaces the list. Pulling up advances the page and appends to it. The root view is inflated
 * once and reused across onCreateView calls, and tapping a cell builds a history record and opens
 * the player.
 */
package com.cylanor.android.vrfragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.cylanor.android.file.util.ImageLoaders;
import com.cylanor.android.file.util.ObjectList;
import com.cylanor.android.util.VideoListParcelable;
import com.cylanor.vrvideo.App;
import com.cylanor.vrvideo.BaseFragment;
import com.cylanor.vrvideo.R;
import com.cylanor.vrvideo.VrPlayerActivity;
import com.cylanor.ykvideo.database.HistoryFile;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class FrgVrVideoCategroy extends BaseFragment{
	
	/**
	 * Cached so the layout is inflated only once; later onCreateView calls return the same tree
	 * with its grid and loaded items.
	 */
	View rootView;
	private boolean isPrepared;
	private boolean mHasLoadedOnce;
	private final static String ARG_POSITION = "position";
	private final static String ARG_INDEX = "index";	
	/**
	 * Only the first task hides the grid behind the progress panel; later refreshes rely on the
	 * pull indicator instead.
	 */
	private boolean isFirstLoad = true;
	/**
	 * Page number starting at 1; pull-up raises it before fetching and a failed append lowers it
	 * again.
	 */
	private int mCurrentP=1;    
	private final int mPsize=10;	
	private LinearLayout ll_progress;
	private int position;
	private int index;
	private Context mCtx;
	PullToRefreshGridView mPullRefreshGridView;	
	private ArrayList<VideoListParcelable> mList=new ArrayList<VideoListParcelable>();
	private MyGVAdapter mMyGVAdapter;	

	/**
	 * Values go into the arguments bundle rather than fields, so onCreate can read them after the
	 * system recreates the fragment.
	 */
	public static FrgVrVideoCategroy newInstance(int index, int position){
		FrgVrVideoCategroy f = new FrgVrVideoCategroy();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		b.putInt(ARG_INDEX, index);
		f.setArguments(b);				
		return f;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		position = getArguments().getInt(ARG_POSITION);
		index=getArguments().getInt(ARG_INDEX);		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	
		mCtx=getActivity();		
		if(rootView==null){
			rootView=inflater.inflate(R.layout.frg_vrvideo_categroy, null);
			initPTRGrideView();
			// isPrepared is set before lazyLoad so the first load can start right away if the
			// fragment is already visible.
			isPrepared=true;
			lazyLoad();
		}
		// A reused root view may still be attached to the previous container; Android throws if a
		// view with a parent is added again, so it is detached first.
		ViewGroup parent=(ViewGroup)rootView.getParent();
		if(parent!=null){
			parent.removeView(rootView);
		}

		return rootView;
	}

	@Override
	protected void lazyLoad() {
		// Loads only when the view exists, the inherited isVisible flag is set and no load has
		// succeeded yet.
		if(!isPrepared||!isVisible||mHasLoadedOnce){
			return ;
		}
		new GetDataTask(mPullRefreshGridView).execute();  		
	}
	@Override
	public void onResume() {
		super.onResume();
	}

	private void initPTRGrideView() {	
		ll_progress=(LinearLayout)rootView.findViewById(R.id.ll_progress);
		mPullRefreshGridView=(PullToRefreshGridView)rootView.findViewById(R.id.pull_refresh_grid);
		mPullRefreshGridView.setOnRefreshListener(onRefreshListener2);  
		mMyGVAdapter=new MyGVAdapter(getActivity(),mList);
		mPullRefreshGridView.setAdapter(mMyGVAdapter);
		mPullRefreshGridView.setOnItemClickListener(mMyGVAdapter);
	}

	OnRefreshListener2<GridView> onRefreshListener2=new OnRefreshListener2<GridView>(){
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {	
			// Pull-down always refetches page 1, so the result replaces everything shown.
			mCurrentP=1;
			new GetDataTask(mPullRefreshGridView).execute();	
		}
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			// Pull-up advances the page, e.g. from 2 to 3, and requests that page of 10 items.
			mCurrentP+=1;		
			new GetDataTask(mPullRefreshGridView).execute();	
		}
	};


	/**
	 * 1.顶部刷新 则替换内容 失败则提示信息
	 * 2.底部刷新 则追加内容 失败则页码回退并提示信息
	 */
	public class GetDataTask extends AsyncTask<Void,Void,Bundle>{
		private PullToRefreshGridView mPullRefreshGridView;
		
		public GetDataTask(PullToRefreshGridView gridView) {
			this.mPullRefreshGridView=gridView;
		}              

		@Override
		protected void onPreExecute() {
			super.onPreExecute(); 	
			if(isFirstLoad){
				ll_progress.setVisibility(View.VISIBLE);
				mPullRefreshGridView.setVisibility(View.GONE);	
				isFirstLoad=false;				
			}
		}
		@Override
		protected Bundle doInBackground(Void... params) {
			// Runs off the UI thread and reads mCurrentP when it runs, so it uses the page number
			// set just before execute.
			Bundle bundle= ObjectList.GetVrVideoList(mCurrentP, mPsize, position, App.getToken());
			return bundle;
		}	
		@Override
		protected void onPostExecute(Bundle result) {
			super.onPostExecute(result);
			// A fragment left while loading has no activity to show the result in.
			if(getActivity()==null){
				return;
			}
			if(ll_progress.getVisibility()==View.VISIBLE){
				ll_progress.setVisibility(View.GONE);
				mPullRefreshGridView.setVisibility(View.VISIBLE);				
			}
			// The pull mode decides whether the result replaces the list or is appended to it.
			Mode mode=mPullRefreshGridView.getCurrentMode();
			if(mode==Mode.PULL_FROM_START){
				if(result.getString("Result").equals("1")){
					// Set only after a successful start-mode load, so later lazyLoad calls do
					// nothing.
					mHasLoadedOnce=true;
					ArrayList<VideoListParcelable> pageItems=result.getParcelableArrayList("videolist");
					mList=pageItems;
					// A new adapter is needed because the old one still holds a reference to the
					// replaced list.
					mMyGVAdapter=new MyGVAdapter(getActivity(),mList);
					mPullRefreshGridView.setAdapter(mMyGVAdapter);
					mPullRefreshGridView.setOnItemClickListener(mMyGVAdapter);

				}else{
					Toast.makeText(getActivity(), "刷新失败，请重试", Toast.LENGTH_SHORT).show();
				}
			}else{
				if(result.getString("Result").equals("1")){				
					ArrayList<VideoListParcelable> pageItems=result.getParcelableArrayList("videolist");
					// Appends into the same list object the adapter holds, so a change
					// notification is enough.
					mList.addAll(pageItems);
					mMyGVAdapter.notifyDataSetChanged();
				}else{
					// Rolls the page back, e.g. from 3 to 2, so the next pull-up asks for page 3
					// again.
					mCurrentP-=1;
					Toast.makeText(getActivity(),result.getString("Reason"), Toast.LENGTH_SHORT).show();
				}
			}
			// Ends the pull indicator in every branch that reaches here.
			mPullRefreshGridView.onRefreshComplete();
		}	
	}	


	/**
	 * One object serves as both the grid's data source and its click handler, so both always read
	 * the same list.
	 */
	private class MyGVAdapter extends BaseAdapter implements OnItemClickListener{
		Context context;	
		ArrayList<VideoListParcelable> glistdata;		
		ImageLoaders imageLoader; 

		public MyGVAdapter(Context context,ArrayList<VideoListParcelable> glistdata) {
			this.context=context;			
			this.glistdata=glistdata;
			imageLoader=new ImageLoaders(context, R.drawable.empty_photo);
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

		@SuppressLint({ "NewApi", "ResourceAsColor", "InflateParams" })
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Inflates and looks up child views only for a new cell; a recycled cell reuses the
			// holder stored in its tag.
			if(convertView==null){
				holder=new ViewHolder();			
				convertView=LayoutInflater.from(context).inflate(R.layout.gridview_item_vrtj, null);
				holder.iv_video=(ImageView)convertView.findViewById(R.id.iv_video);			
				holder.tv_title=(TextView)convertView.findViewById(R.id.tv_title);	
				holder.tv_pf=(TextView)convertView.findViewById(R.id.tv_pf);				
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder)convertView.getTag();
			}		

			String iamgeurl=glistdata.get(position).poster;
			// Loading goes through an ImageLoaders instance created with the empty_photo drawable.
			imageLoader.DisplayImage(iamgeurl, holder.iv_video);	
			holder.tv_pf.setText(glistdata.get(position).published);
			holder.tv_title.setText(glistdata.get(position).name);
			
			return convertView;
		}



		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {	
			VideoListParcelable item=glistdata.get(position);
			// The record reuses the poster URL as its remark and leaves size and date blank.
			HistoryFile data=new HistoryFile();	
			data.setVideoid(item.id);
			data.setName(item.name);
			data.setUrl(item.link);
			data.setRemark(item.poster);
			data.setSize("");
			data.setDateTaken("");
			VrPlayerActivity.start(getActivity(), item.link, item.name, data);			
		}	
		

		public class ViewHolder{
			public ImageView iv_video;		
			public TextView tv_title;
			public TextView tv_pf;
		
		}
	}

}
