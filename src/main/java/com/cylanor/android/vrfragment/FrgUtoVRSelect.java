/*
 * Shows a page of recommended VR videos: a background task loads a JSON video list from a remote
 * endpoint, caches it in shared preferences for the calendar day, and parses it into listdata.
 * Items of type 0 feed an auto-advancing image carousel that becomes the list header, and types 1
 * to 7 each fill one titled grid row below it. A single-thread scheduled executor advances the
 * carousel every four seconds through a Handler; it is shut down in onStop and rebuilt in onStart
 * once it has been started. Tapping a carousel page or a grid cell copies that item into the
 * shared HistoryFile and opens the player, while tapping a row title opens a category screen.
 */
package com.cylanor.android.vrfragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.cylanor.android.file.util.ImageLoaders;
import com.cylanor.android.file.util.MyListView;
import com.cylanor.android.file.util.ObjectList;
import com.cylanor.android.util.Network;
import com.cylanor.android.util.UtoVrAdressParcelable;
import com.cylanor.android.util.UtoVrVideoListPl;
import com.cylanor.android.viewpager.DecoratorViewPager;
import com.cylanor.vrvideo.App;
import com.cylanor.vrvideo.R;
import com.cylanor.vrvideo.VrCategroyActivity;
import com.cylanor.vrvideo.VrPlayerActivity;
import com.cylanor.ykvideo.database.HistoryFile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class FrgUtoVRSelect extends Fragment implements View.OnClickListener{
	/**
	 * Endpoint that AnalysisAdress posts to, with a JSON body holding the video id.
	 */
	public static final String AnalysisUrl = "http://www.utovr.com/Ajax/GetVideoPageInfo";
	/**
	 * These two preference keys store the cached JSON body and the day it was fetched;
	 * doInBackground reads both to decide whether to fetch again.
	 */
	private static final String TJ_CACHE_JSON = "utovrtjJSON";
	private static final String TJ_CACHE_TIME = "utovrtjTime";
	private static final String tjUtoVrUrl = "http://backend.example/UVRGetVRTjJson";
	 
	private DecoratorViewPager viewPager;//图片轮播 
	private List<ImageView> imageViews;// 滑动的图片集合
	private List<View> dots; // 图片标题正文的那些点
	private TextView tv_title; 
	private        String[] titles;

	View rootView;
	View viewpage;
	private MyListView lv_video; 
	private TextView tv_nodata;    
	/**
	 * Day-only format, so the cache counts as stale as soon as today's formatted date differs from
	 * the stored string, not after a fixed 24 hours.
	 */
	private SimpleDateFormat sdfYMS= new SimpleDateFormat("yyyy-MM-dd");
	private LinearLayout ll_progress;
	private MyAdapter myAdapter=null;
	/**
	 * listdata holds every parsed item; topListData holds only the type 0 items, in the same order
	 * as imageViews and titles, so one page index selects the image, the title and the item to
	 * play.
	 */
	ArrayList<UtoVrVideoListPl> listdata=null;
	ArrayList<UtoVrVideoListPl> topListData=null;
	private ScheduledExecutorService scheduledExecutorService;// 定时任务服务
	
	/**
	 * Volatile because ScrollTask writes these on the executor thread while the UI thread reads
	 * and writes them.
	 */
	private volatile int currentItem = 0; // 当前图片的索引号
	private volatile boolean isContinue = true;// 控制自动轮播是否需要继续
	/**
	 * One HistoryFile is reused for every playback start, and each tap overwrites its fields
	 * before handing it to VrPlayerActivity.start.
	 */
	HistoryFile data=new HistoryFile(); 
	private ProgressDialog pb;
	
	
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
			// rootView is kept after the view is destroyed, so the first load, the header and the
			// adapter are built only once per fragment instance.
			if(rootView == null){
				rootView = inflater.inflate(R.layout.frg_utovr_select, null);
				ll_progress=(LinearLayout) rootView.findViewById(R.id.ll_progress);
				tv_nodata=(TextView) rootView.findViewById(R.id.tv_nodata);
				tv_nodata.setOnClickListener(this);
				lv_video=(MyListView) rootView.findViewById(R.id.pullToRefresh); 
				init();
       			ll_progress.setVisibility(View.VISIBLE); 
       			tv_nodata.setVisibility(View.GONE);
       			lv_video.setVisibility(View.GONE);
       			new GetDataTask().execute();
			}
			// A view that still has a parent cannot be added to a new container, so the cached
			// root is detached before it is returned.
			ViewGroup parent = (ViewGroup) rootView.getParent();      
			if (parent != null) {     
				parent.removeView(rootView);     
			}     
			return rootView;
	};
	   
	/**
	 * Pull-to-refresh runs a new GetDataTask. The touch listener returns canscoll, so while it is
	 * true the listener consumes the event and the list does not scroll; ACTION_UP resets it so
	 * the next gesture reaches the list normally.
	 */
	private void init(){
		lv_video.setonRefreshListener(new MyListView.OnRefreshListener() {     
			@Override     
			public void onRefresh() {   
				new GetDataTask().execute();  
			}       
		});   
		lv_video.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 
				 if(event.getAction() == MotionEvent.ACTION_UP){
					 canscoll=false;
				 } 
				return canscoll;
			}
		});
	}
	
	/**
	 * Set to true by the header's touch listener only when the header receives ACTION_CANCEL, and
	 * to false on any other header event.
	 */
	boolean canscoll=false;//配合解决viewPager 与ListView 同时滑动问题
	/**
	 * ScrollTask runs on the executor thread, so it only changes currentItem and posts a message
	 * here; the page change itself happens on the Handler's looper thread.
	 */
	private Handler handler = new Handler() {
		/**
		 * 覆写父类的方法 处理即将发生的事件
		 */
		public void handleMessage(Message msg) { 
			viewPager.setCurrentItem(currentItem);
		};
	};
	/**
	 * ViewPager适配器
	 */
	private class MyPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() { 
			return imageViews.size(); 
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		} 
		/**
		 * Adds the prebuilt ImageView for this position and makes a tap play topListData at the
		 * same index, which depends on imageViews and topListData having been filled in the same
		 * loop order.
		 */
		@Override
		public Object instantiateItem(View container, final int position) {
			View view=imageViews.get(position);
			((ViewPager) container).addView(view);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UtoVrVideoListPl  item=topListData.get(position);  
		 			data.setVideoid(item.vid);
		 			data.setName(item.title);
					data.setRemark(item.img);
					data.setSize("");
					data.setDateTaken("");
					VrPlayerActivity.start(getActivity(),data.getName(), data,true);
		        }
			});
			return imageViews.get(position);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * Returning null here, with an empty restoreState, means the pager keeps no adapter state
		 * across recreation.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void finishUpdate(View container) {
		}

		/**
		 * The removed view stays in imageViews, so instantiateItem can add the same instance again
		 * later.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
	}  
	/**
	 * 头部viewpage标题监听
	 */
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Starts at 0 because the first page is shown, with its title set in initTopViewPager,
		 * before any selection event arrives.
		 */
		private int oldPosition = 0;
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			currentItem = position;
			// titles and dots are indexed by page position; pages past the fifth have no dot.
			// oldPosition remembers the dot focused last so only that one is reset.
			tv_title.setText(titles[position]);
			if (oldPosition < dots.size()) dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
			if (position < dots.size()) dots.get(position).setBackgroundResource(R.drawable.dot_focused);
			oldPosition = position;
		}
	}
	/**
	 * 轮播设置
	 */
	private class ScrollTask implements Runnable {

		/**
		 * Skipped while isContinue is false, that is while a finger is down or moving on the
		 * pager.
		 */
		public void run() {
			synchronized (viewPager) {
				if (isContinue) {
					System.out.println("currentItem: " + currentItem);
					// Wraps around the page count: with 3 images, item 2 advances to (2 + 1) % 3 =
					// 0.
					currentItem = (currentItem + 1) % imageViews.size();
					handler.obtainMessage().sendToTarget();
				}
			}
		}
	}
	/**
	 * Builds the carousel header once and caches it in viewpage. If listdata is still null it
	 * returns the bare layout, but onPostExecute only calls this after listdata is set.
	 */
	private View initTopViewPager(){
		if(viewpage==null){
			viewpage=LayoutInflater.from(getActivity()).inflate(R.layout.tj_viewpager, null);
			if(listdata==null)return viewpage;
			topListData=getVideoListByType(listdata,0);
			titles=new String[topListData.size()]; 
			for(int i=0;i<topListData.size();i++) titles[i]=topListData.get(i).title;
 			imageViews = new ArrayList<ImageView>();  
			ImageView imageView;
			for(int i=0;i<topListData.size();i++){
				imageView=new ImageView(getActivity());
				imageView.setImageResource(R.drawable.no_image_bg);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageViews.add(imageView);
				loadImage(imageView, topListData.get(i).img);
			}
			// Exactly five dot views exist in the layout, so a carousel with more than five pages
			// shows no dot for the extra pages.
			dots   = new ArrayList<View>(); 
			dots.add(viewpage.findViewById(R.id.v_dot0));
			dots.add(viewpage.findViewById(R.id.v_dot1));
			dots.add(viewpage.findViewById(R.id.v_dot2));
			dots.add(viewpage.findViewById(R.id.v_dot3));
			dots.add(viewpage.findViewById(R.id.v_dot4));
			tv_title = (TextView) viewpage.findViewById(R.id.tv_title);       
			// The title of the first page is set here, guarded for an empty list, because
			// selecting a page has not happened yet.
			if (titles.length > 0) tv_title.setText(titles[0]);
			viewPager =(DecoratorViewPager)viewpage.findViewById(R.id.vp);
			viewPager.setNestedpParent((ViewGroup) viewPager.getParent()); 
			viewPager.setAdapter(new MyPagerAdapter());
			viewPager.setOnPageChangeListener(new MyPageChangeListener());
			// Pauses auto-advance while the user presses or drags and resumes it on any other
			// action; it returns false so the pager still handles the gesture itself.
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
			// The executor is first created here, once data exists, so the startPlayer call in the
			// first onStart finds it null and schedules nothing.
			if (scheduledExecutorService == null) { 
				scheduledExecutorService = Executors.newSingleThreadScheduledExecutor(); 
			} 
			startPlayer();
			// Feeds canscoll: only ACTION_CANCEL on the header sets it, and returning false leaves
			// event handling to the header's children.
			viewpage.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					System.out.println("event.getAction()===="+event.getAction()); 
					 if(event.getAction() ==MotionEvent.ACTION_CANCEL){
						 canscoll=true;
					 }else{
						 canscoll=false; 
					 }
					return false;
				}
			});
        }
		return viewpage;
	}
	
 	ImageLoaders imageLoaders; 
 	/**
 	 * One ImageLoaders is created lazily and shared by all carousel images, with no_image_bg as
 	 * its placeholder.
 	 */
 	private void loadImage(ImageView imageView,String imageurl){
		if(imageLoaders==null){
			imageLoaders=new ImageLoaders(getActivity(), R.drawable.no_image_bg);
		}
		imageLoaders.DisplayImage(imageurl, imageView);
	} 

	/**
	 * 开始轮播
	 */
	private void startPlayer(){
		// Does nothing until the executor exists. It sets isLoaded so that onStart knows a
		// carousel was running, and schedules a page advance four seconds after this call and then
		// every four seconds.
		if(scheduledExecutorService!=null){
			isLoaded=true;
			scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 4, 4, TimeUnit.SECONDS);
		}
	}
	/**
	 * 图片的生命周期开始
	 */
	@Override
	public void onStart() { 
		// An executor that onStop shut down cannot take new tasks, so after any earlier start a
		// fresh one is created before rescheduling.
		if(isLoaded){
			scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		} 
		startPlayer();
		super.onStart();
	};

	private boolean isLoaded = false;
	/**
	 * 图片的生命周期终止
	 */
	@Override
	public void onStop() {
		// shutdown cancels the periodic ScrollTask, so the carousel stops advancing while the
		// fragment is stopped.
		if(scheduledExecutorService!=null){
			scheduledExecutorService.shutdown();
		}
		super.onStop();
	}
	

	
	 
	/**
	 * Returns a new list of the items whose type equals the argument, in their original order, or
	 * an empty list when none match; the input list is not changed.
	 */
	public ArrayList<UtoVrVideoListPl> getVideoListByType(ArrayList<UtoVrVideoListPl> alistdata,int type){
		ArrayList<UtoVrVideoListPl> data=new ArrayList<UtoVrVideoListPl>();
		for(int i=0;i<alistdata.size();i++){
			if(alistdata.get(i).type==type){
				data.add(alistdata.get(i));
			}
		}
		return data;
	};
	 
	private class GetDataTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute(); 
		}
		@Override
		protected String doInBackground(Void... params) {
			// Uses the cached JSON only when a cache time, today's date and a cached body are all
			// present and the dates match; otherwise it fetches from tjUtoVrUrl.
			String json=null;
			String savetime=App.getSharedPrefs(rootView.getContext()).getString(TJ_CACHE_TIME, null);
			String savejson=App.getSharedPrefs(rootView.getContext()).getString(TJ_CACHE_JSON, null);
			String cDate = sdfYMS.format(new Date());
 			if(savetime==null||!savetime.equals(cDate)||savejson==null){
 				json = ObjectList.GetTjVideoList(tjUtoVrUrl);
 				if(json!=null){
 					listdata=ObjectList.GetUtoVRTJVList(json).getParcelableArrayList("videolist");  
 					// The cache is written only after a non-null fetch, so a failed fetch leaves
 					// the previous day's body and date in place.
 					App.getSharedPrefs(rootView.getContext()).edit().putString(TJ_CACHE_TIME, cDate).putString(TJ_CACHE_JSON, json).commit();
 				}
			}else{
				try { Thread.sleep(200); } catch (InterruptedException e) { }
				json=savejson;
				if(json!=null)
				listdata=ObjectList.GetUtoVRTJVList(json).getParcelableArrayList("videolist");  
			}
			// onPostExecute decides success by listdata, not by this string, so a failed refresh
			// still shows the previously loaded list.
			return json;
		}
		@SuppressWarnings("deprecation")
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result); 
			// A fragment left while loading has no activity to show the result in.
			if(getActivity()==null)return;
			lv_video.onRefreshComplete();
			ll_progress.setVisibility(View.GONE);
			if(listdata!=null){
				lv_video.setVisibility(View.VISIBLE);
       		    tv_nodata.setVisibility(View.GONE);
				// The header and adapter are attached only on the first successful load; the
				// header is added before setAdapter because older ListView versions reject headers
				// added after an adapter.
				if(myAdapter==null){
					myAdapter=new MyAdapter(getActivity(),listdata);
					lv_video.addHeaderView(initTopViewPager());
					lv_video.setAdapter(myAdapter);
				}else{
					 myAdapter.notifyDataSetChanged();
				}
			}else{
				lv_video.setVisibility(View.GONE);
        		tv_nodata.setVisibility(View.VISIBLE);
        		tv_nodata.setText("加载失败，点击请重试");
			}
		}
	} 
	/**
	 * Tapping the failure text shows the progress view again and reruns the load.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_nodata:
			{
				ll_progress.setVisibility(View.VISIBLE); 
       			tv_nodata.setVisibility(View.GONE);
       			lv_video.setVisibility(View.GONE);
       			new GetDataTask().execute();
			}
		}
	}
 
	  
	/**
	 * Shows one row per category. Each row holds a title bar and a grid whose items come from the
	 * category lists built in the constructor.
	 */
	private class MyAdapter extends BaseAdapter{
		Context context;
		ArrayList<UtoVrVideoListPl> mlistdata;
		ArrayList<UtoVrVideoListPl> zxlistdata;
		ArrayList<UtoVrVideoListPl> tjlistdata;
		ArrayList<UtoVrVideoListPl> jxlistdata;
		ArrayList<UtoVrVideoListPl> mllistdata;
		ArrayList<UtoVrVideoListPl> vrlistdata;
		ArrayList<UtoVrVideoListPl> lylistdata;
		ArrayList<UtoVrVideoListPl> yylistdata;
		/**
		 * One Intent is shared by all row title clicks; each click overwrites its extras before
		 * the activity is started.
		 */
		Intent intent=new Intent();
		public MyAdapter(Context context,ArrayList<UtoVrVideoListPl> mlistdata){
			this.context=context; 
			this.mlistdata=mlistdata;
			intent.setClass(context, VrCategroyActivity.class);  
			
			// Types 1 to 7 map to the seven rows; type 0 items are left to the carousel header.
			zxlistdata=getVideoListByType(mlistdata,1);
			tjlistdata=getVideoListByType(mlistdata,2);
			jxlistdata=getVideoListByType(mlistdata,3);
			mllistdata=getVideoListByType(mlistdata,4);
			vrlistdata=getVideoListByType(mlistdata,5);
			lylistdata=getVideoListByType(mlistdata,6);
			yylistdata=getVideoListByType(mlistdata,7);
		}  
	
		@Override
		public int getCount() {
			// The row count is fixed at seven, so a category with no items still gets a row with
			// an empty grid.
			return 7;
		}
	
		@Override
		public Object getItem(int position) {
			// This indexes the full unfiltered list, not the category list shown in the row.
			return mlistdata.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
		
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder h = null;
			if (convertView == null) {
				h = new ViewHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.list_item_utovr_tj, null);
				h.ll_titile = (LinearLayout) convertView.findViewById(R.id.ll_titile); 
				h.tv_titile = (TextView) convertView.findViewById(R.id.tv_titile); 
				h.gv_center = (GridView) convertView.findViewById(R.id.gv_center); 
				convertView.setTag(h);
			}else{
				h = (ViewHolder) convertView.getTag();
			} 
			// The row position plus one is the category type, e.g. position 2 gives case 3, the 极限
			// row backed by jxlistdata.
			switch (position+1) {
				case 1:
				{
					h.tv_titile.setText("最新");
					MyGVAdapter  zxGVAdapter =new MyGVAdapter(context,zxlistdata);
					h.gv_center.setAdapter(zxGVAdapter);
					h.gv_center.setOnItemClickListener(zxGVAdapter);
				}break;
				case 2:
				{
					h.tv_titile.setText("推荐");
					MyGVAdapter tjGVAdapter =new MyGVAdapter(context,tjlistdata);
					h.gv_center.setAdapter(tjGVAdapter);
					h.gv_center.setOnItemClickListener(tjGVAdapter);
				}break;
				case 3:
				{
					h.tv_titile.setText("极限"); 
					MyGVAdapter jxGVAdapter =new MyGVAdapter(context,jxlistdata);
					h.gv_center.setAdapter(jxGVAdapter);
					h.gv_center.setOnItemClickListener(jxGVAdapter);
					
				}break;
				case 4:
				{
					h.tv_titile.setText("美女");
					MyGVAdapter mlGVAdapter =new MyGVAdapter(context,mllistdata);
					h.gv_center.setAdapter(mlGVAdapter);
					h.gv_center.setOnItemClickListener(mlGVAdapter);
					
				}break;
				case 5:
				{
					h.tv_titile.setText("VR"); 
					MyGVAdapter vrGVAdapter =new MyGVAdapter(context,vrlistdata);
					h.gv_center.setAdapter(vrGVAdapter);
					h.gv_center.setOnItemClickListener(vrGVAdapter);
					
				}break;
				case 6:
				{
					h.tv_titile.setText("旅游");
					MyGVAdapter lyGVAdapter =new MyGVAdapter(context,lylistdata);
					h.gv_center.setAdapter(lyGVAdapter);
					h.gv_center.setOnItemClickListener(lyGVAdapter);
					
				}break;
				case 7:
				{
					h.tv_titile.setText("音乐");
					MyGVAdapter yyGVAdapter =new MyGVAdapter(context,yylistdata);
					h.gv_center.setAdapter(yyGVAdapter);
					h.gv_center.setOnItemClickListener(yyGVAdapter); 
				}break;
			}
			// The grid is resized by FrgVrHome.setListViewHeightBasedOnChildren after its adapter
			// is set, so it is measured with this row's items.
			FrgVrHome.setListViewHeightBasedOnChildren(h.gv_center);
			final int type = position + 1;
			// The category name sent to the next screen is read back from the title text just set
			// by the switch above.
			final String name = h.tv_titile.getText().toString();
			h.ll_titile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					intent.putExtra("VIDEOTYPE", type);
					intent.putExtra("CATEGROYNAME", name);
					intent.putExtra(VrPlayerActivity.ISUTOVR, true);
					context.startActivity(intent);
				}
			});
			return convertView;
		}
		
		  
		
	 	public class ViewHolder {
        	public LinearLayout ll_titile;
        	public TextView tv_titile; 
        	public GridView gv_center; 
        		
		}
	 	 
	
	}
	/**
	 * Backs one category grid and also handles its item clicks. A new instance, with its own
	 * ImageLoaders using empty_photo as the placeholder, is made each time a row is bound.
	 */
	private class MyGVAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
		Context context;
		ImageLoaders imageLoader;
		ArrayList<UtoVrVideoListPl> glistdata;
		public MyGVAdapter(Context context,ArrayList<UtoVrVideoListPl> glistdata){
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
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder h = null;
			if (convertView == null) {
				h = new ViewHolder();
				convertView=LayoutInflater.from(context).inflate(R.layout.gridview_item_vrtj, null);
				h.iv_video = (ImageView) convertView.findViewById(R.id.iv_video); 
				h.tv_pf = (TextView) convertView.findViewById(R.id.tv_pf); 
				h.tv_title =(TextView) convertView.findViewById(R.id.tv_title); 
				h.tv_sectitle =(TextView) convertView.findViewById(R.id.tv_sectitle); 
				convertView.setTag(h);
			}else{
				h = (ViewHolder) convertView.getTag();
			}  
			// Each cell shows the item's image, remark, title and subtitle; a recycled cell gets
			// all four fields set again.
			String iamgeurl=glistdata.get(position).img;
			imageLoader.DisplayImage(iamgeurl, h.iv_video);
			h.tv_pf.setText(glistdata.get(position).remark);
			h.tv_title.setText(glistdata.get(position).title); 
			h.tv_sectitle.setText(glistdata.get(position).sectitle); 
			return convertView;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Fills the shared HistoryFile the same way as a carousel tap, clearing size and date,
			// and starts the player with the item's title.
			UtoVrVideoListPl  item=glistdata.get(position);  
 			data.setVideoid(item.vid);
 			data.setName(item.title);
			data.setRemark(item.img);
			data.setSize("");
			data.setDateTaken("");
			VrPlayerActivity.start(getActivity(),data.getName(), data,true);
		}
		
		 	public class ViewHolder {
	        	public ImageView iv_video;
	        	public TextView tv_pf;
	        	public TextView tv_title;
	        	public TextView tv_sectitle; 
	        		
			} 
		
	}
	
	/**
	 * 解析视频播放地址
	 */
	private class AnalysisAdress extends AsyncTask<String, Void, String>{
		/**
		 * The progress dialog can be dismissed with Back but not by touching outside it;
		 * onPostExecute dismisses it once the request returns.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pb = ProgressDialog.show(getActivity(),null, "正在获取视频...",true, true);
			pb.setCanceledOnTouchOutside(false);
		}
		@Override
		protected String doInBackground(String... params) {
			// The id is placed in the JSON body as-is, without quotes, so it is sent as a bare
			// value.
			return Network.RequestPost(AnalysisUrl, "param={\"id\":" + params[0] + "}");
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			pb.dismiss(); 
			if (result != null) {
				Bundle bundle = ObjectList.GetUtoVRVidAdress(result);
				// Result "1" signals success. Only then is the address list read; any other value,
				// or a null response, shows the retry toast.
				if (bundle.getString("Result").equals("1")) {
					ArrayList<UtoVrAdressParcelable> mAdressList = bundle.getParcelableArrayList("adresslist");
					// With one address its mp4 is used; with more, the second entry is used, e.g.
					// three addresses give index 1. An empty list leaves the URL unchanged.
					if(mAdressList.size()==1){ 
						data.setUrl( mAdressList.get(0).mp4);
					}else if(mAdressList.size()>1){ 
						data.setUrl( mAdressList.get(1).mp4);
					}
				} else {
					Toast.makeText(getActivity(), "视频获取失败,请重试",Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getActivity(), "视频获取失败,请重试",Toast.LENGTH_SHORT).show();
			}
		}
	}
	
}
