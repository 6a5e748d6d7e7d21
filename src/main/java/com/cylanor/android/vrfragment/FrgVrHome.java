/*
 * Builds the VR home screen: a pull-to-refresh scroll view holding a list whose first row is an
 * auto-rotating banner pager and whose other four rows are category grids. A refresh runs
 * GetDataTask, which uses JSON cached in shared preferences earlier the same day, or else fetches
 * fresh JSON and caches it with today's date, then parses it into listdata. onPostExecute builds
 * MyAdapter, which splits listdata by video_type (0 for the banner, 1 to 4 for the grids), and
 * stretches the list and grids to full height so the outer scroll view scrolls everything. The
 * banner advances every 4 seconds from a single-thread scheduled executor that posts to a Handler,
 * and pauses while the pager is touched. onStop shuts the executor down and onStart replaces it
 * once the banner has loaded.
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

/**
 * VR模块首页
 */
public class FrgVrHome extends Fragment {
    /**
     * Filled from five fixed dot views in the banner layout, so only the first five pages have a
     * dot; MyPageChangeListener checks indexes against this size.
     */
    private List<View> dots; // 图片标题正文的那些点
    /**
     * One ImageView per type-0 item, in the same order as topListData and titles, so a single page
     * index addresses all three.
     */
    private List<ImageView> imageViews;// 滑动的图片集合
    private TextView tv_title;// 显示图片标题
    private TextView tv_nodata;// 显示无数据提示
    private DecoratorViewPager viewPager;// 可触摸滚动的Viewpager
    /**
     * Banner item names, indexed by pager position and shown in tv_title when a page is selected.
     */
    private String[] titles;// 图片标题
    private PullToRefreshScrollView mPullScrollView;
    private ScrollView mScrollView;
    private ListView lv_video;
    private LinearLayout mllcontent;
    /**
     * Day-only format used as the cache stamp: cached JSON is reused only while the stored string
     * equals today's; a stamp from any other day forces a network fetch.
     */
    private SimpleDateFormat sdfYMS = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Format of the pull-to-refresh "last updated" label: month-day and hour:minute.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    private MyAdapter myAdapter = null;
    /**
     * listdata holds every item from the latest successful parse and is written on the AsyncTask
     * background thread; topListData is its type-0 subset that feeds the banner.
     */
    ArrayList<VideoListParcelable> listdata = null, topListData = null;

    /**
     * Fetched only when no same-day cache exists.
     */
    private static final String tjvrUrl = "http://api.example/GetVRTjJson";

    /**
     * 处理保存缓存数据
     */
    private static final String TJ_CACHE_TIME = "tjTime";
    /**
     * Shared-preferences keys: the time key stores the yyyy-MM-dd day of the last successful
     * fetch, and this key stores the raw JSON from that fetch.
     */
    private static final String TJ_CACHE_JSON = "tjJSON";

    /**
     * Volatile because ScrollTask writes it on the executor thread while the Handler and page
     * listener use it on the UI thread.
     */
    private volatile int currentItem = 0;// 当前显示的图片的索引
    /**
     * Cleared by the pager's touch listener on down or move and set again on up or any other
     * action; ScrollTask skips its tick while this is false.
     */
    private volatile boolean isContinue = true;// 是否继续轮播
    /**
     * Created when the banner is first built, shut down in onStop, and replaced in onStart once
     * isLoaded is true, because a shut-down executor rejects new tasks.
     */
    private ScheduledExecutorService scheduledExecutorService;

    // 切换当前显示的图片
    private Handler handler = new Handler() {
        // The message content is ignored: this only applies the currentItem that ScrollTask
        // computed. It runs on the Handler's thread, not on the executor thread.
        public void handleMessage(Message msg) {
            viewPager.setCurrentItem(currentItem);
        }

        ;
    };
    /**
     * Set by the first successful startPlayer call; until then onStart does not create an
     * executor.
     */
    private boolean isLoaded = false;

    /**
     * Kept across view re-creation, so the view tree and the first refresh are built only once per
     * fragment instance.
     */
    View rootView;
    /**
     * Banner layout built once by initTopViewPager and returned for list row 0 on every bind.
     */
    View viewpage;
    ImageLoaders imageLoaders;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call builds the tree; later calls reuse rootView, so the content and the
        // refresh listener are set up only once.
        if (rootView == null) {
            mPullScrollView = new PullToRefreshScrollView(getActivity());
            mPullScrollView.setBackgroundColor(Color.parseColor("#50bfbfbf"));
            rootView = mPullScrollView;
            mPullScrollView
                    .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
                        @Override
                        public void onPullDownToRefresh(
                                PullToRefreshBase<ScrollView> refreshView) {
                            // Each pull-down starts a new task; the result is applied in
                            // onPostExecute on the UI thread.
                            new GetDataTask().execute();
                        }

                        @Override
                        public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {

                        }
                    });

            // The scroll view wrapped by the pull-to-refresh widget; it receives the content built
            // by CreatView as its child.
            mScrollView = mPullScrollView.getRefreshableView();

            mScrollView.addView(CreatView(inflater));
            setLastUpdateTime();
            mPullScrollView.doPullRefreshing(true, 500);
        }
        // On re-creation the cached rootView may still be attached to the old container, and
        // Android throws if a view with a parent is added again, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Builds the banner only on its first call. Titles, images and dots come from the type-0 items
     * in listdata. If listdata is null at that point, the inflated layout is returned
     * unconfigured, and later calls return that same view.
     */
    private View initTopViewPager() {
        if (viewpage == null) {
            // 使用ViewPager
            viewpage = LayoutInflater.from(getActivity()).inflate(R.layout.tj_viewpager, null);
            if (listdata != null) {
                topListData = getVideoListByType(listdata, 0);
                // Titles and images are built from the same list, so index i refers to the same
                // video in both arrays.
                titles = new String[topListData.size()];
                for (int i = 0; i < topListData.size(); i++) {
                    titles[i] = topListData.get(i).name;
                }

                imageViews = new ArrayList<>();
                for (int i = 0; i < topListData.size(); i++) {
                    ImageView imageView = new ImageView(getActivity());
                    // Placeholder shown until loadImage replaces it with the downloaded poster.
                    imageView.setImageResource(R.drawable.no_image_bg);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageViews.add(imageView);
                    loadImage(imageView, topListData.get(i).poster);
                }

                // 小圆点
                dots = new ArrayList<View>();
                // The layout provides exactly five dots; banners beyond the fifth get no
                // indicator.
                dots.add(viewpage.findViewById(R.id.v_dot0));
                dots.add(viewpage.findViewById(R.id.v_dot1));
                dots.add(viewpage.findViewById(R.id.v_dot2));
                dots.add(viewpage.findViewById(R.id.v_dot3));
                dots.add(viewpage.findViewById(R.id.v_dot4));
                tv_title = (TextView) viewpage.findViewById(R.id.tv_title);
                // With no type-0 items the title is left blank instead of reading past the end of
                // the empty array.
                if (titles.length > 0) {
                    tv_title.setText(titles[0]);// 设置第一条标题
                }
                viewPager = (DecoratorViewPager) viewpage
                        .findViewById(R.id.vp);
                viewPager.setNestedpParent((ViewGroup) viewPager.getParent());
                viewPager.setAdapter(new MyPagerAdapter());// 设置Adapter
                viewPager.setOnPageChangeListener(new MyPageChangeListener());// 设置监听
                // Pauses rotation while a finger is down or moving; returning false lets the
                // ViewPager still handle the swipe itself.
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
                // Reuses an existing executor; one is created only on the first banner build.
                if (scheduledExecutorService == null) {
                    scheduledExecutorService = Executors
                            .newSingleThreadScheduledExecutor();
                }
                // First rotation starts 4 seconds after the banner is built and repeats every 4
                // seconds.
                startPlayer();
            }
        }
        return viewpage;
    }

    /**
     * 通过URL来加载图片
     *
     * @param imageView 显示图片的控件
     * @param imageurl  网络图片的路径
     */
    private void loadImage(ImageView imageView, String imageurl) {
        // 加载图片
        if (imageLoaders == null) {
            // Created on first use and shared by all banner images, with no_image_bg as the
            // placeholder.
            imageLoaders = new ImageLoaders(getActivity(), R.drawable.no_image_bg);
        }
        imageLoaders.DisplayImage(imageurl, imageView);
    }

    // 开始轮播图切换
    private void startPlayer() {
        // Does nothing until an executor exists, so onStart before the banner loads schedules
        // nothing; otherwise marks the banner as loaded so later onStart calls rebuild the
        // executor.
        if (scheduledExecutorService != null) {
            isLoaded = true;
            // Fixed rate: ticks aim for 4-second intervals measured from the first run, not from
            // the end of each run.
            scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 4,
                    4, TimeUnit.SECONDS);
        }
    }

    @Override
    public void onStart() {
        // After onStop the old executor is shut down and cannot take tasks, so a fresh one is made
        // before rescheduling; before the first load it stays null.
        if (isLoaded) {
            scheduledExecutorService = Executors
                    .newSingleThreadScheduledExecutor();
        }
        startPlayer();
        super.onStart();
    }

    @Override
    public void onStop() {
        // 停止轮播图切换
        if (scheduledExecutorService != null) {
            // shutdown ends the periodic ScrollTask; rotation resumes only through onStart.
            scheduledExecutorService.shutdown();
        }
        super.onStop();
    }


    /**
     * Inflates the scroll content and keeps the list, the content wrapper and the no-data text for
     * GetDataTask to toggle.
     */
    private View CreatView(LayoutInflater inflater) {
        View myScrollViewContainer = inflater.inflate(
                R.layout.frg_tjscrollview_container, null);
        lv_video = (ListView) myScrollViewContainer.findViewById(R.id.lv_video);
        mllcontent = (LinearLayout) myScrollViewContainer.findViewById(R.id.ll_content);
        tv_nodata = (TextView) myScrollViewContainer.findViewById(R.id.tv_nodata);
        return myScrollViewContainer;
    }

    /*
     * 更新时间
     * */
    private void setLastUpdateTime() {
        // Called when the view is built and again after each refresh completes.
        String text = formatDateTime(System.currentTimeMillis());
        mPullScrollView.setLastUpdatedLabel(text);
    }

    private String formatDateTime(long time) {
        // A zero timestamp gives an empty label; the callers here always pass the current time.
        if (0 == time) {
            return "";
        }

        return mDateFormat.format((new Date(time)));
    }

    // 下拉刷新
    private class GetDataTask extends
            AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Clears any earlier failure message before a new load starts.
            tv_nodata.setText("");
        }

        @Override
        protected String doInBackground(Void... params) {
            // 1.先判断本地是否有保存
            String saveTime = App.getSharedPrefs(rootView.getContext()).getString(TJ_CACHE_TIME, null);
            // The cache counts only when the stamp and the JSON are both present and the stamp
            // equals today's date string.
            String saveJSON = App.getSharedPrefs(rootView.getContext()).getString(TJ_CACHE_JSON, null);
            String cDate = sdfYMS.format(new Date());
            String json = null;
            if (saveTime != null && saveTime.equals(cDate) && saveJSON != null) {
                try {
                    // Pauses 200 ms before using the cached JSON; an interrupt just ends the pause
                    // early.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
                json = saveJSON;
                if (json != null) {
                    // The parsed bundle carries the items under the "videolist" key.
                    listdata = ObjectList.GetVRTJVideoList(json).getParcelableArrayList("videolist");
                }
            } else {
                // When the fetch returns null, listdata is left as it was, so a failed refresh
                // after a successful one still shows the earlier data.
                json = ObjectList.GetTjVideoList(tjvrUrl);
                if (json != null) {
                    listdata = ObjectList.GetVRTJVideoList(json).getParcelableArrayList("videolist");
                    // The cache is written only after a non-null fetch; commit writes
                    // synchronously, which here runs on the background thread.
                    App.getSharedPrefs(rootView.getContext()).edit()
                            .putString(TJ_CACHE_TIME, cDate)
                            .putString(TJ_CACHE_JSON, json).commit();
                }
            }
            // onPostExecute uses listdata, not this return value, to decide what to show.
            return json;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A fragment left while loading has no activity to show the result in.
            if (getActivity() == null) {
                return;
            }

            // Stops the refresh indicator whether or not data arrived.
            mPullScrollView.onPullDownRefreshComplete();

            setLastUpdateTime();
            if (listdata != null) {
                mllcontent.setVisibility(View.VISIBLE);
                tv_nodata.setVisibility(View.GONE);
                // A new adapter on each successful refresh re-splits listdata into the four
                // category lists.
                myAdapter = new MyAdapter(getActivity(), listdata);
                lv_video.setAdapter(myAdapter);
                // A ListView inside a ScrollView does not scroll on its own, so it is given the
                // full height of all its rows.
                setListViewHeightBasedOnChildren(lv_video);
            } else {
                // Reached only when no refresh has ever produced data.
                mllcontent.setVisibility(View.GONE);
                tv_nodata.setVisibility(View.VISIBLE);
                tv_nodata.setText("加载失败，请重试");
            }
        }
    }


    /**
     * @Description 动态设置ListVIew的高度
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // With no adapter there is nothing to measure, and the height stays as laid out.
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        // Each row is built fresh with no recycled view and measured with unspecified width and
        // height. Row 0 measures the shared banner view from initTopViewPager.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {// listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);// 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight();// 统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider per gap: rows of 300, 200, 200, 200 and 200 px with 2 px dividers give
        // 1100 + 2 × 4 = 1108 px.
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * @Description 动态设置GridView的高度
     */
    public static void setListViewHeightBasedOnChildren(GridView gridView) {
        // 获取GridView对应的Adapter
        ListAdapter listAdapter = gridView.getAdapter();
        // Returns without change when the grid has no adapter.
        if (listAdapter == null) {
            return;
        }
        // Assumes two columns and measures only the first cell of each row: 5 cells give indexes
        // 0, 2 and 4, so three row heights are summed.
        int col = 2;
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i += col) {// 每行只计算一个子项
            View listItem = listAdapter.getView(i, null, gridView);
            listItem.measure(0, 0);// 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight();// 统计所有行的总高度
        }
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // Vertical spacing between rows is not added; the cast requires the grid's layout params
        // to be MarginLayoutParams.
        params.height = totalHeight;
        ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
        gridView.setLayoutParams(params);
    }


    /**
     * Drives the outer list with five fixed rows: row 0 is the banner, and rows 1 to 4 show the
     * grids for video types 1 to 4.
     */
    private class MyAdapter extends BaseAdapter {
        Context context;
        ArrayList<VideoListParcelable> mlistdata, mllistdata, jxlistdata, khlistdata, mvlistdata;
        /**
         * One Intent is reused for every header click; each click overwrites the two extras before
         * starting the category screen.
         */
        Intent intent = new Intent();

        public class ViewHolder {
            public LinearLayout ll_titile;
            public TextView tv_titile;
            public GridView gv_center;
        }

        public MyAdapter(Context context, ArrayList<VideoListParcelable> listdata) {
            this.context = context;
            this.mlistdata = listdata;
            intent.setClass(context, VrCategroyActivity.class);
            // Category lists are filtered once, when the adapter is built for a refresh.
            mllistdata = getVideoListByType(mlistdata, 1);
            jxlistdata = getVideoListByType(mlistdata, 2);
            khlistdata = getVideoListByType(mlistdata, 3);
            mvlistdata = getVideoListByType(mlistdata, 4);
        }

        @Override
        public int getCount() {
            // Always five rows, whatever the data; a category with no items still shows its header
            // with an empty grid.
            return 5;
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
            // Row 0 ignores convertView and always returns the single banner view.
            if (position == 0) {
                convertView = initTopViewPager();
            } else {
                // Rows 1 to 4 share the list_item_tj layout and are bound through a ViewHolder
                // stored as the tag.
                ViewHolder h = null;
                if (convertView == null) {
                    h = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.list_item_tj, null);
                    h.ll_titile = (LinearLayout) convertView.findViewById(R.id.ll_titile);
                    h.tv_titile = (TextView) convertView.findViewById(R.id.tv_titile);
                    h.gv_center = (GridView) convertView.findViewById(R.id.gv_center);
                    convertView.setTag(h);
                } else {
                    h = (ViewHolder) convertView.getTag();
                }

                // Shifting by one maps rows 1 to 4 onto cases 2 to 5: row 1 becomes case 2 and
                // shows the type-1 list under "美女".
                switch (position + 1) {
                    case 2:
                        h.tv_titile.setText("美女");
                        // Each bind makes a new grid adapter, which also serves as the grid's
                        // item-click listener.
                        MyGVAdapter mlGVAdapter = new MyGVAdapter(context, mllistdata);
                        h.gv_center.setAdapter(mlGVAdapter);
                        h.gv_center.setOnItemClickListener(mlGVAdapter);
                        break;
                    case 3:
                        h.tv_titile.setText("极限");
                        MyGVAdapter jxGVAdapter = new MyGVAdapter(context, jxlistdata);
                        h.gv_center.setAdapter(jxGVAdapter);
                        h.gv_center.setOnItemClickListener(jxGVAdapter);
                        break;
                    case 4:
                        h.tv_titile.setText("科幻");
                        MyGVAdapter khGVAdapter = new MyGVAdapter(context, khlistdata);
                        h.gv_center.setAdapter(khGVAdapter);
                        h.gv_center.setOnItemClickListener(khGVAdapter);
                        break;
                    case 5:
                        h.tv_titile.setText("MV");
                        MyGVAdapter mvGVAdapter = new MyGVAdapter(context, mvlistdata);
                        h.gv_center.setAdapter(mvGVAdapter);
                        h.gv_center.setOnItemClickListener(mvGVAdapter);
                        break;
                    default:
                        break;
                }
                // The grid sits inside a non-scrolling list row, so it is stretched to show all
                // its rows.
                setListViewHeightBasedOnChildren(h.gv_center);
                // The captured row position picks VIDEOTYPE 1 to 4, matching the type used to fill
                // that row's grid, along with the category name from string resources.
                h.ll_titile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (position) {
                            case 1:
                                intent.putExtra("VIDEOTYPE", 1);
                                intent.putExtra("CATEGROYNAME", getString(R.string.frg_class_vrml));
                                break;
                            case 2:
                                intent.putExtra("VIDEOTYPE", 2);
                                intent.putExtra("CATEGROYNAME", getString(R.string.frg_class_vrjx));
                                break;
                            case 3:
                                intent.putExtra("VIDEOTYPE", 3);
                                intent.putExtra("CATEGROYNAME", getString(R.string.frg_class_vrkh));
                                break;
                            case 4:
                                intent.putExtra("VIDEOTYPE", 4);
                                intent.putExtra("CATEGROYNAME", getString(R.string.frg_class_vrmv));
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
    }

    /**
     * Linear filter that keeps the input order and always returns a new list, empty when nothing
     * matches: types [0, 1, 0, 2] filtered by 0 give items 0 and 2.
     */
    public ArrayList<VideoListParcelable> getVideoListByType(ArrayList<VideoListParcelable> alistdata, int type) {
        ArrayList<VideoListParcelable> data = new ArrayList<>();
        for (int i = 0; i < alistdata.size(); i++) {
            VideoListParcelable videoitem = alistdata.get(i);
            if (videoitem.video_type == type) {
                data.add(videoitem);
            }
        }
        return data;
    }

    /**
     * Fills one category grid with poster, published text and title per item, and opens the player
     * for the tapped item.
     */
    private class MyGVAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        Context context;
        ArrayList<VideoListParcelable> glistdata;

        public class ViewHolder {
            public ImageView iv_video;
            public TextView tv_pf;
            public TextView tv_title;
        }

        ImageLoaders imageLoader;

        public MyGVAdapter(Context context, ArrayList<VideoListParcelable> listdata) {
            this.context = context;
            this.glistdata = listdata;
            // Each grid adapter gets its own loader, with empty_photo as the placeholder.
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
            ViewHolder h = null;
            if (convertView == null) {
                h = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item_vrtj, null);
                h.iv_video = (ImageView) convertView.findViewById(R.id.iv_video);
                h.tv_pf = (TextView) convertView.findViewById(R.id.tv_pf);
                h.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                convertView.setTag(h);
            } else {
                h = (ViewHolder) convertView.getTag();
            }
            // Poster, published text and name all come from the same item at this position.
            String iamgeurl = glistdata.get(position).poster;
            imageLoader.DisplayImage(iamgeurl, h.iv_video);
            h.tv_pf.setText(glistdata.get(position).published);
            h.tv_title.setText(glistdata.get(position).name);
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Builds a HistoryFile from the tapped item, with the poster stored as the remark and
            // size and date left blank, then starts the player with the item's link and name.
            VideoListParcelable item = glistdata.get(position);
            HistoryFile data = new HistoryFile();
            data.setVideoid(item.id);
            data.setName(item.name);
            data.setUrl(item.link);
            data.setRemark(item.poster);
            data.setSize("");
            data.setDateTaken("");
            VrPlayerActivity.start(getActivity(), item.link, item.name, data);
        }
    }


    // 轮播图页面切换监听
    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Page selected before this one, so its dot can be reset; starts at 0 to match the first
         * page.
         */
        private int oldPosition = 0;

        // 当新页面被选中时调用
        @Override
        public void onPageSelected(int position) {
            // Syncing currentItem makes automatic rotation continue from a page the user swiped
            // to.
            currentItem = position;
            tv_title.setText(titles[position]);// 设置标题
            // 把之前的点恢复为普通背景，把当前点设为选中背景
            if (oldPosition < dots.size()) {
                // Only pages with a dot change indicators; past the fifth page only the title
                // updates.
                dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
            }
            if (position < dots.size()) {
                dots.get(position).setBackgroundResource(R.drawable.dot_focused);
            }
            oldPosition = position;
        }

        // 当滑动状态改变时调用
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        // 当前页面被滑动时调用
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    }

    /**
     * 填充ViewPager的页面适配器
     */
    private class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // One page per banner image.
            return imageViews.size();
        }

        @Override
        public Object instantiateItem(View container, final int position) {
            // Pages are the prebuilt ImageViews themselves, added straight into the pager.
            View view = imageViews.get(position);
            ((ViewPager) container).addView(view);
            // Sets a fresh listener each time the page is instantiated; the captured position
            // indexes topListData, which matches imageViews.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoListParcelable item = topListData.get(position);
                    HistoryFile data = new HistoryFile();
                    data.setVideoid(item.id);
                    data.setName(item.name);
                    data.setUrl(item.link);
                    data.setRemark(item.poster);
                    data.setSize("");
                    data.setDateTaken("");
                    VrPlayerActivity.start(getActivity(), item.link, item.name, data);
                }
            });
            // Returns the view itself as the page key, which isViewFromObject matches by identity.
            return imageViews.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity check matches the key returned by instantiateItem.
            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No adapter state is saved, and restoreState ignores what it receives.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }
    }


    // 执行轮播图切换任务
    private class ScrollTask implements Runnable {

        @Override
        public void run() {
            synchronized (viewPager) {
                // While the pager is touched the tick is skipped entirely, and the next attempt
                // comes one period later.
                if (isContinue) {
                    System.out.println("currentItem: " + currentItem);
                    // Wraps to the start: with 3 images, item 2 becomes (2 + 1) % 3 = 0.
                    currentItem = (currentItem + 1) % imageViews.size();
                    // Sends an empty message so the page change runs in the Handler, not on the
                    // executor thread.
                    handler.obtainMessage().sendToTarget();
                }
            }
        }

    }


}
