/*
 * Shows the details of one video whose fields arrive as intent extras. It loads the episode list
 * page by page and the description, each on its own background thread. Those threads post numbered
 * messages to a Handler that updates the views. Tapping an episode, or the play button, resolves
 * that episode's address on another thread; message 5 then either opens VideoViewDemo with the
 * episode list and history bean or, in download mode, hands each address segment to
 * DownloadService. The worker threads and the Handler share adresslists, page, mCurrentPosition,
 * vedioType and isPlay.
 */
package com.cylanor.vrvideo;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cylanor.android.file.util.ImageLoaders;
import com.cylanor.android.file.util.ObjectList;
import com.cylanor.android.util.Helper;
import com.cylanor.android.util.VideoAdressListParcelable;
import com.cylanor.android.ykplaer.PlayerActivity;
import com.cylanor.download.BaseActivity;
import com.cylanor.download.DownloadManagerActivity;
import com.cylanor.download.DownloadMovieItem;
import com.cylanor.download.DownloadService;
import com.cylanor.ykvideo.database.DBAdapter;
import com.cylanor.ykvideo.database.VideoCListBean;
import com.cylanor.ykvideo.database.VideoHListBean;
import com.lidroid.xutils.exception.DbException;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 优酷详情界面
 * 
 */
public class YouKuVideoInfoActivity extends BaseActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	// 是否是优酷的跳转
	public static final String MY_YOUKU = "youku";
	// 跳转播放传值进去的列表
	public static final String MY_VIDEO_LIST = "videoadress";
	/**
	 * Key under which hData is put into the player's bundle in message 5.
	 */
	public static final String MY_HVIDEOBEAN = "videolistbean";
	/**
	 * Notification id passed to notify; every download notification uses it, so a newer one
	 * replaces the one already shown.
	 */
	public static int ID = 1232;
	// 集数的标题headcurrIndex
	private int headcurrIndex = 0;
	/**
	 * GridView
	 */
	private GridView gridview;
	// 简介文字
	private TextView tv_description;
	// 失败的重新加载
	private TextView tv_error;
	// 优酷的视频信息
	private String id, name, poster, score, view_count, released, published,
			episode_count, episode_updated;
	/**
	 * Created by message 0 and dismissed by messages 1, 2, 5 and 6; only the most recently shown
	 * dialog is referenced.
	 */
	ProgressDialog pb;
	// 收藏按钮
	private ImageView iv_collect;
	// 图片
	private ImageView iv_video;
	// 上映时间
	private TextView tv_time;
	// 集数信息
	private TextView tv_episode;
	// 播放次数
	private TextView tv_view_count;
	// 类别
	private TextView tv_yiyuan;
	// 分数
	private TextView tv_scroe;
	// 下载按钮
	private TextView tv_down;
	// 剧集加简介
	private TextView tv_jianjie;
	// 剧集
	private TextView tv_juji;
	// 布局播放或下载
	private LinearLayout ll_bofang;
	//播放标清，高清，超清切换
	private RadioButton rb_play_bq,rb_play_gq,rb_play_cq;
	//radiogroup容器
	private RadioGroup radiogroup;

	/**
	 * 查看更多
	 */
	private Button btn_more;
	// 收藏与历史记录的数据
	VideoCListBean cData;
	/**
	 * Built in setHCData; message 5 stamps the time and the current episode index on it before
	 * passing it to the player.
	 */
	VideoHListBean hData;
	/**
	 * Keeps at most one decimal, e.g. 123456789 / 100000000 = 1.2345… formats as "1.2".
	 */
	DecimalFormat df = new DecimalFormat("#.#");
	// 画质类型
	private String vedioType = "";
	private TextView tv_title;
	/**
	 * True in the episode (play) tab, false in the download tab; it picks the parse call in
	 * AsyncJieXiByYouku and what message 5 does with the result.
	 */
	private boolean isPlay = true;
	// 页数
	int page = 0;

	/**
	 * Every loaded page is appended here; the adapter holds this same list, so
	 * notifyDataSetChanged shows appended episodes.
	 */
	ArrayList<VideoAdressListParcelable> adresslists = new ArrayList<VideoAdressListParcelable>();
	JuJiBaseAdataper adataper;
	/**
	 * Holds the most recently started list loader; it is replaced on each "more" or retry tap.
	 */
	AsyncLoadAdressByYouku asyncLoadAdressByYouku = null;
	/**
	 * Second precision for the replay time; sdf1 gives minute precision for bean creation times.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	// 播放每个集数
	class JuJiBaseAdataper extends BaseAdapter {

		/**
		 * The same list instance as the activity's adresslists, so changes made there appear in
		 * the grid.
		 */
		ArrayList<VideoAdressListParcelable> adresslist;

		public JuJiBaseAdataper(ArrayList<VideoAdressListParcelable> adresslist) {
			super();
			this.adresslist = adresslist;
		}

		@Override
		public int getCount() {
			return adresslist.size();
		}

		@Override
		public Object getItem(int position) {
			return adresslist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycles convertView through ViewHolder and highlights only the cell at
		 * mCurrentPosition.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(YouKuVideoInfoActivity.this).inflate(
						R.layout.gridview_items_youkujuji, null);
				holder = new ViewHolder();
				holder.tv_juji = (TextView) convertView
						.findViewById(R.id.tv_juji);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (position == mCurrentPosition) {
				holder.tv_juji
						.setBackgroundResource(R.drawable.shape_juji_focused);
				holder.tv_juji.setTextColor(Color.WHITE);
			} else {
				holder.tv_juji
						.setBackgroundResource(R.drawable.shape_juji_bg);
				holder.tv_juji.setTextColor(ColorStateList
						.valueOf(getResources().getColor(R.color.jujl_gd_text)));
			}
			// Label is the episode's order value followed by "集".
			holder.tv_juji.setText("" + adresslist.get(position).order + "集");
			holder.tv_juji.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sets the position before the resolve starts, so message 5 writes the replay
					// time into this entry; the refresh below moves the highlight.
					mCurrentPosition = position;
					// Uses the quality chosen in the radio group at tap time.
					new AsyncJieXiByYouku(
							adresslist.get(position).id, vedioType,
							adresslist.get(position).order).start();
					
					adataper.notifyDataSetChanged();
				}
			});

			return convertView;
		}

		class ViewHolder {
			public TextView tv_juji;
		}
	}

	/**
	 * Index into adresslists, first read from play history; callers compare it with the list size
	 * because a saved index can exceed the episodes loaded so far.
	 */
	private int mCurrentPosition = 0;
	
	// 当前节目是否已收藏
	boolean isHasCData = false;
	/**
	 * 处理消息
	 * 
	 */
	private Handler handler = new Handler() {
		// Codes: 0 shows the dialog, 1 adds an episode page, 2 reports a failed list load, 3 and 4
		// set the description, 5 plays or downloads a resolved address, 6 reports a failed
		// resolve.
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			switch (msg.what) {
			case 0:
				// Cancelable with the back key, but setCanceledOnTouchOutside(false) below stops
				// outside touches from closing it.
				pb = ProgressDialog.show(YouKuVideoInfoActivity.this, "",
						"正在获取数据...", true, true);
				pb.setCanceledOnTouchOutside(false);
				break;
			case 1:
				gridview.setVisibility(View.VISIBLE);
				tv_error.setVisibility(View.GONE);
				if (pb != null)
					pb.dismiss();
				ArrayList<VideoAdressListParcelable> adresslist = bundle
						.getParcelableArrayList(MY_VIDEO_LIST);
				// page counts loaded pages and the next request asks for page + 1; e.g. total 250:
				// after page 1, 100 < 250 so "more" shows; after page 3, 300 >= 250 so it hides.
				page++;
				adresslists.addAll(adresslist);
				if (adataper == null) {
					adataper = new JuJiBaseAdataper(adresslists);
					gridview.setAdapter(adataper);
				} else {
					adataper.notifyDataSetChanged();
				}
				// total arrives as a string and is parsed here.
				int total = Integer.parseInt(bundle.getString("total"));
				// 每页100集，未加载完时显示“查看更多”
				if (total > 100) {
					if (page*100 >= total) {
						btn_more.setVisibility(View.GONE);
					} else {
						btn_more.setVisibility(View.VISIBLE);
					}
				}else {
					btn_more.setVisibility(View.GONE);
				}
				break;
			case 2:
				gridview.setVisibility(View.GONE);
				tv_error.setVisibility(View.VISIBLE);
				if (pb != null)
					pb.dismiss();
				Toast.makeText(YouKuVideoInfoActivity.this,
						bundle.getString("Reason"), Toast.LENGTH_SHORT).show();
				break;
			case 3:
				// 根据yiyuan和update_notice拼接类别信息
				String time = bundle.getString("yiyuan");
				String update_notice = bundle.getString("update_notice");

				// Both fields are compared with the literal "null" as well; e.g. yiyuan "null"
				// with a real notice gives genre, a line break, then the notice.
				if (time == null || time.equals("")||time.equals("null")) {
					if (update_notice!=null&&!update_notice.equals("null")) {
						tv_yiyuan.setText(bundle.getString("genre")+"\r\n"+update_notice);
					}else {
						tv_yiyuan.setText(bundle.getString("genre"));
					}
				} else if (update_notice!=null&&!update_notice.equals("null")) {
					tv_yiyuan.setText(bundle.getString("genre")+"\r\n"+time+"\r\n"+update_notice);
				}else {
					tv_yiyuan.setText(bundle.getString("genre")+"\r\n"+time);
				}
				// Leading spaces indent the description text.
				tv_description.setText("   " + bundle.getString("description"));
				break;
			case 4:
				tv_description.setText("未获取到视频详细描述");
				break;
			case 5:// 跳转播放
				if (pb != null)
					pb.dismiss();
				// In download mode this may hold several addresses separated by "|", which
				// downdload splits.
				String url = bundle.getString("url");
				String flag = bundle.getString("flag");
				String videoid = bundle.getString("videoid");
				if (isPlay) {
					Intent intent = new Intent(YouKuVideoInfoActivity.this, VideoViewDemo.class);
					intent.putExtra("videoid", videoid);
					intent.putExtra("url", url.trim());
					intent.putExtra("filename", name + "_" + flag);
					// Guards against a history index beyond the episodes loaded so far.
					if (adresslists != null&&mCurrentPosition<adresslists.size()) {
						Bundle mListBundle = new Bundle();
						// Writes the replay time and URL into the current entry before the list is
						// parceled, so the player receives them.
						adresslists.get(mCurrentPosition).rellayTime = sdf.format(new Date());
						adresslists.get(mCurrentPosition).rellayUrl = url.trim();
						// The list is attached only when there is more than one episode.
						if (adresslists.size() > 1) {
							mListBundle.putParcelableArrayList(MY_VIDEO_LIST, adresslists);
						}
						mListBundle.putBoolean(MY_YOUKU, true);
						mListBundle.putString("vedioType", vedioType);
						mListBundle.putInt("currentflag", mCurrentPosition);
						if (hData != null) {
							// Minute precision, matching the time used when collecting.
							hData.setCreatTime(sdf1.format(new Date()));
							hData.setPlayFlag(mCurrentPosition);
							mListBundle.putSerializable(MY_HVIDEOBEAN, hData);
						}
						
						intent.putExtras(mListBundle);
					}
					startActivity(intent);
				} else {
					// Download title is name, "-", the episode order and "集".
					downdload(YouKuVideoInfoActivity.this, url.trim(), name+"-"+flag+"集", poster,videoid);
				}
				break;
			case 6:
				if (pb != null)
					pb.dismiss();
				Toast.makeText(YouKuVideoInfoActivity.this,
						bundle.getString("Reason"), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	private SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_youkuvideoinfo);
		// Extras are null when the activity is opened with none, in which case only a generic
		// title is set.
		Bundle bundle = getIntent().getExtras();
		tv_title = (TextView) findViewById(R.id.tv_title);
		if (bundle != null) {
			//播放后的数据集合
			hData = new VideoHListBean();
			id = bundle.getString("id");
			name = bundle.getString("name");
			score = bundle.getString("score");
			released = bundle.getString("released");
			published = bundle.getString("published");
			episode_count = bundle.getString("episode_count");
			episode_updated = bundle.getString("episode_updated");
			poster = bundle.getString("poster");
			headcurrIndex = bundle.getInt("headcurrIndex");
			view_count = bundle.getString("view_count");
			tv_title.setText(name);
			// Must run before setHCData, which copies mCurrentPosition into both beans.
			setPlayIndex();
			setHCData(id, name, score, released, published, episode_count,
					episode_updated, poster, headcurrIndex, view_count);
		} else{
			tv_title.setText("视频详情");
		}
		// Runs after the extras are read because it fills the header from poster, episode counts,
		// view count and score.
		findViewId();
		/***
		 * 有数据、有ID且数据库中已有此记录时设置为已收藏，避免重复存取
		 */
		if (cData != null&&id != null&&DBAdapter.isHasCData(this,id)==1) {
			iv_collect.setImageResource(R.drawable.collected_pressed);
			isHasCData = true;
		}else {
			iv_collect.setImageResource(R.drawable.collected_normal);
			isHasCData = false;
		}
		// Sets the shared preferences and the app object on the base activity.
		initView();
		
		tv_juji.setTextColor(Color.WHITE);
		tv_down.setTextColor(Color.BLACK);
		tv_juji.setBackgroundResource(R.drawable.video_select_items);
		tv_down.setBackgroundResource(R.drawable.video_info_items);
		// The screen opens in play mode with the episode tab highlighted.
		isPlay = true;
		setEvent();
		// The list load shows the progress dialog; the description load beside it shows none.
		asyncLoadAdressByYouku = new AsyncLoadAdressByYouku();
		asyncLoadAdressByYouku.start();
		new AsyncLoadJianJieByYouku().start();
	}
	private void setPlayIndex() {
		// Reads the saved episode index for this id from the history table.
		mCurrentPosition = DBAdapter.getHistoryPlayFlag(this, id);
	}

	/**
	 * 设置收藏和历史记录的数据
	 * 
	 * @param id
	 * @param name
	 * @param score
	 * @param released
	 * @param published
	 * @param episode_count
	 * @param episode_updated
	 * @param poster
	 * @param headcurrIndex
	 * @param view_count
	 */
	private void setHCData(String id, String name, String score,
			String released, String published, String episode_count,
			String episode_updated, String poster, int headcurrIndex,
			String view_count) {
		// Both beans get the same fields; each gets its creation time later, when collecting or
		// playing.
		cData = new VideoCListBean();
		cData.setVideoid(id);
		cData.setName(name);
		cData.setScore(score);
		cData.setReleased(released);
		cData.setPublished(published);
		cData.setEpisode_count(episode_count);
		cData.setEpisode_updated(episode_updated);
		cData.setPoster(poster);
		cData.setView_count(view_count);
		cData.setPlayFlag(mCurrentPosition);

		hData = new VideoHListBean();
		hData.setVideoid(id);
		hData.setName(name);
		hData.setScore(score);
		hData.setReleased(released);
		hData.setPublished(published);
		hData.setEpisode_count(episode_count);
		hData.setEpisode_updated(episode_updated);
		hData.setPoster(poster);
		hData.setView_count(view_count);
		hData.setPlayFlag(mCurrentPosition);
	}

	/**
	 * 头部的操作
	 * 
	 * @param view
	 */
	public void ClickBack(View view) {
		finish();
	}

	/**
	 * 收藏
	 * 
	 * @param view
	 */
	public void Collect(View view) {
		// isHasCData stops a second save of the same program.
		if (cData != null&&!isHasCData) {
			try {
				// On DbException, isHasCData stays false, so the user can try again.
				cData.setCreatTime(sdf1.format(new Date()));
				cData.setPlayFlag(mCurrentPosition);
				App.getDataBase(this).saveOrUpdate(cData);
				isHasCData = true;
				iv_collect.setImageResource(R.drawable.collected_pressed);
				Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
			} catch (DbException e) {
				e.printStackTrace();
				iv_collect.setImageResource(R.drawable.collected_normal);
				Toast.makeText(this, "收藏失败", Toast.LENGTH_SHORT).show();
			}
		} else {
		Toast.makeText(this, "该节目已经收藏", Toast.LENGTH_SHORT).show();
	}
	}

	/**
	 * 分享：直接调用系统的分享
	 * 
	 * @param view
	 */
	public void ToShare(View view) {
		Helper.shareMsg(this, getString(R.string.app_name),
				"分享", getString(R.string.share_txt)
					, null);
	}

	/**
	 * 播放按钮
	 * 
	 * @param view
	 */
	public void ToPlay(View view) {
		// With no episodes loaded, this fetches the next page instead of playing; the user has to
		// press again once it arrives.
		if (adresslists == null || adresslists.size() == 0) {
			new AsyncLoadAdressByYouku().start();
		} else {
			if (adresslists.size() > mCurrentPosition) {
				// The app-wide quality setting overrides the radio choice: 1 gives "", 2 "high", 3
				// "super", anything else "high".
				switch (App.getQinXiDu(this)) {
				case 1:// 标清
					vedioType = "";
					break;
				case 2:// 高清
					vedioType = "high";
					break;
				case 3:// 超清
					vedioType = "super";
					break;
				default:
					vedioType = "high";
					break;
				}
				new AsyncJieXiByYouku(
						adresslists.get(mCurrentPosition).id, vedioType,
						adresslists.get(mCurrentPosition).order).start();
			} else {
				Toast.makeText(getApplicationContext(), "您选的剧集错误，请点击剧集播放视频", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * 跳转到下载页面
	 * 
	 * @param view
	 */
	public void ToDown(View view) {
		// Hands the whole loaded list and the title to YouKuDownActivity.
		if (adresslists == null || adresslists.size() == 0) {
			new AsyncLoadAdressByYouku().start();
		} else {
			if (adresslists.size() > mCurrentPosition) {
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList(MY_VIDEO_LIST, adresslists);
				Intent intent = new Intent(YouKuVideoInfoActivity.this,
						YouKuDownActivity.class);
				intent.putExtra("title", name);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				Toast.makeText(getApplicationContext(), "剧集加载失败，请重试", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		// The episode tab shows all three quality buttons and the download tab shows only
		// standard. Both reset to standard, and checking rb_play_bq also runs onCheckedChanged.
		// The synopsis tab leaves isPlay as it was.
		switch (v.getId()) {
		case R.id.tv_juji:
			tv_juji.setTextColor(Color.WHITE);
			tv_down.setTextColor(Color.BLACK);
			tv_jianjie.setTextColor(Color.BLACK);
			tv_juji.setBackgroundResource(R.drawable.video_select_items);
			tv_down.setBackgroundResource(R.drawable.video_info_items);
			tv_jianjie.setBackgroundResource(R.drawable.video_info_items);
			isPlay = true;
			ll_bofang.setVisibility(View.VISIBLE);
			tv_description.setVisibility(View.GONE);
			rb_play_cq.setVisibility(View.VISIBLE);
			rb_play_gq.setVisibility(View.VISIBLE);
			vedioType = "";
			rb_play_bq.setChecked(true);
			break;
		case R.id.tv_down:
			tv_juji.setTextColor(Color.BLACK);
			tv_down.setTextColor(Color.WHITE);
			tv_jianjie.setTextColor(Color.BLACK);
			tv_juji.setBackgroundResource(R.drawable.video_info_items);
			tv_down.setBackgroundResource(R.drawable.video_select_items);
			tv_jianjie.setBackgroundResource(R.drawable.video_info_items);
			isPlay = false;
			ll_bofang.setVisibility(View.VISIBLE);
			tv_description.setVisibility(View.GONE);
			rb_play_cq.setVisibility(View.GONE);
			rb_play_gq.setVisibility(View.GONE);
			vedioType = "";
			rb_play_bq.setChecked(true);
			break;
		case R.id.tv_jianjie:
			tv_juji.setTextColor(Color.BLACK);
			tv_down.setTextColor(Color.BLACK);
			tv_jianjie.setTextColor(Color.WHITE);
			tv_juji.setBackgroundResource(R.drawable.video_info_items);
			tv_down.setBackgroundResource(R.drawable.video_info_items);
			tv_jianjie.setBackgroundResource(R.drawable.video_select_items);
			ll_bofang.setVisibility(View.GONE);
			tv_description.setVisibility(View.VISIBLE);
			break;
		// Both "more" and retry request page + 1.
		case R.id.btn_more:
			asyncLoadAdressByYouku = new AsyncLoadAdressByYouku();
			asyncLoadAdressByYouku.start();
			break;
		case R.id.tv_error:

			asyncLoadAdressByYouku = new AsyncLoadAdressByYouku();
			asyncLoadAdressByYouku.start();

			break;
		default:
			break;
		}
	}

	/**
	 * 解析视频地址
	 * 
	 */
	private class AsyncJieXiByYouku extends Thread {
		// 视频id
		String videoid;
		// 标清，高清，超清
		String hd;

		/**
		 * Episode order, used in the player file name and the download title.
		 */
		String nameFlag;

		public AsyncJieXiByYouku(String videoid, String hd, String nameFlag) {
			super();
			this.videoid = videoid;
			this.hd = hd;
			this.nameFlag = nameFlag;
		}

		@Override
		public void run() {
			// Shows the dialog before the blocking network call.
			handler.sendEmptyMessage(0);
			Bundle bundle;
			// 判断是否是播放跳转
			if (isPlay) {
				// isPlay is read when the thread runs, not when it is created, so switching tabs
				// in between changes which call is made.
				bundle = ObjectList.JiexiJianJie(videoid, hd);
			} else {
				bundle = ObjectList.JiexiAdressForDown(videoid, hd);
			}
			// Added so message 5 can build the file name and pass the video id.
			bundle.putString("flag", nameFlag);
			bundle.putString("videoid", videoid);
			Message msg = new Message();
			// "1" means success (message 5); anything else goes to message 6, which shows the
			// bundle's Reason.
			if (bundle.getString("Result").equals("1")) {
				msg.what = 5;
				msg.setData(bundle);
				handler.sendMessage(msg);
			} else {
				msg.what = 6;
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * 获取地址
	 * 
	 */
	private class AsyncLoadAdressByYouku extends Thread {

		@Override
		public void run() {
			handler.sendEmptyMessage(0);
			// page only advances when message 1 arrives, so the request is for the page after the
			// last one received.
			Bundle bundle = ObjectList.GetVideoAdress(id, page + 1);
			Message msg = new Message();
			if (bundle.getString("Result").equals("1")) {
				msg.what = 1;
				msg.setData(bundle);
				handler.sendMessage(msg);
			} else {
				msg.what = 2;
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * 获取优酷的简介
	 * 
	 */
	private class AsyncLoadJianJieByYouku extends Thread {

		@Override
		public void run() {
			// No dialog here; on failure message 4 carries no data.
			Bundle bundle = ObjectList.GetVideoJianJie(id);
			Message msg = new Message();
			if (bundle.getString("Result").equals("1")) {
				msg.what = 3;
				msg.setData(bundle);
				handler.sendMessage(msg);
			} else {
				msg.what = 4;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * 获取imei号
	 * 
	 * @return
	 */
	@SuppressWarnings("unused")
	private String getImei() {
		// Returns the device id reported by TelephonyManager.
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}

	/**
	 * 获取本机型号名称
	 * 
	 * @return
	 */
	@SuppressWarnings("unused")
	private String getName() {
		return Build.MODEL;
	}

	@Override
	public void initView() {
		App app = (App) getApplication();
		// Opens the private "config" preferences and keeps an editor on the base activity.
		setSp(getSharedPreferences("config", Context.MODE_PRIVATE));
		edit = getSp().edit();
		setMyApp(app);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.down_main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Binds the views, then fills the header from the extra fields.
	 */
	private void findViewId() {
		iv_collect = (ImageView) findViewById(R.id.iv_collect);
		iv_video = (ImageView) findViewById(R.id.iv_video);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_episode = (TextView) findViewById(R.id.tv_episode);
		tv_view_count = (TextView) findViewById(R.id.tv_view_count);
		tv_yiyuan = (TextView) findViewById(R.id.tv_yiyuan);
		tv_scroe = (TextView) findViewById(R.id.tv_scroe);
		ll_bofang = (LinearLayout) findViewById(R.id.ll_bofang);
		tv_juji = (TextView) findViewById(R.id.tv_juji);
		tv_down = (TextView) findViewById(R.id.tv_down);
		tv_jianjie = (TextView) findViewById(R.id.tv_jianjie);
		gridview = (GridView) findViewById(R.id.gridview);
		tv_error = (TextView) findViewById(R.id.tv_error);
		tv_description = (TextView) findViewById(R.id.tv_description);
		tv_description.setMovementMethod(new ScrollingMovementMethod());
		btn_more = (Button) findViewById(R.id.btn_more);
		radiogroup =(RadioGroup) findViewById(R.id.radiogroup);
		rb_play_bq = (RadioButton) findViewById(R.id.rb_play_bq);
		rb_play_gq = (RadioButton) findViewById(R.id.rb_play_gq);
		rb_play_cq = (RadioButton) findViewById(R.id.rb_play_cq);
		//设置图片
		if (headcurrIndex != 6&&poster!=null) {
			// Loads the poster unless headcurrIndex is 6 or no poster was given; otherwise the
			// placeholder is shown.
			ImageLoaders imageLoader = new ImageLoaders(this, R.drawable.load_image);
			imageLoader.DisplayImage(poster, iv_video);
		}else {
			iv_video.setImageResource(R.drawable.load_image);
		}
		//设置集数
		if (episode_count!=null&&!episode_count.equals("0")) {
			// An episode_updated of "0" shows as not yet released; e.g. 5 of 20 gives
			// "已更新5集/共20集".
			if (episode_updated.equals("0")) {
				tv_episode.setText("未上映/共" + episode_count + "集");
			} else {
				tv_episode.setText("已更新" + episode_updated + "集/共"
						+ episode_count + "集");
			}
		}else {
			tv_episode.setText("");
		}
		
		// Stays 0 when view_count is null or not a number.
		float count = 0;
		try {
			if (view_count!=null) {
				count = Float.parseFloat(view_count);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// E.g. 23456 gives "2.3万次" and 250000000 gives "2.5亿次"; values up to 10000 print the raw
		// float, such as "9999.0次".
		if (count > 100000000) {
			tv_view_count.setText("播放:" + df.format(count / 100000000) + "亿次");
		} else if (count > 10000) {
			tv_view_count.setText("播放:" + df.format(count / 10000) + "万次");
		} else {
			tv_view_count.setText("播放:" + count + "次");
		}
		tv_time.setText("上映时间：" + released);
		// Falls back to 0 on null or bad input; e.g. "8.76" formats as "8.8分".
		float scores = 0;
		try {
			if (score != null) {
				scores = Float.parseFloat(score);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		tv_scroe.setText(df.format(scores) + "分");

	}

	/**
	 * Must run after findViewId, since it registers on the bound views.
	 */
	private void setEvent() {
		tv_juji.setOnClickListener(this);
		tv_down.setOnClickListener(this);
		tv_jianjie.setOnClickListener(this);
		btn_more.setOnClickListener(this);
		tv_error.setOnClickListener(this);
		radiogroup.setOnCheckedChangeListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes the screen; the menu item opens the download manager.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.xzgl:
			startActivity(new Intent(this, DownloadManagerActivity.class));
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * @param vid
	 */
	private void go2Player(String vid) {
		// Opens PlayerActivity with the video id under "vid".
		Intent i = new Intent(this, PlayerActivity.class);
		i.putExtra("vid", vid);
		startActivity(i);
	}


	/**
	 * 下载任务————提交某一条视频数据给下载
	 *
	 */
	private void downdload(Context mContext, String url, String titile,
			String imageurl,String youkuid) {
		// 下载缓存位置的key
		String CACHE_DIR = "cacheDir";
		// 初始化下载service
		Intent intent = new Intent(mContext, DownloadService.class);

		/**
		 * 从配置文件中取出来缓存的位置
		 */
			intent.putExtra(CACHE_DIR,
					getStringValueByConfigFile(CACHE_DIR));
			//|取出各个地址
			String[] urls = url.split("\\|");
			//将每个地址都创建成下载的list
			if (urls != null && urls.length > 1) {
				// Each "|" segment becomes its own item with a 1-based flag and the name
				// "title_第n段"; e.g. "u1|u2" gives 第1段 and 第2段. The same intent is reused, with its
				// extras overwritten before each startService.
				for (int i = 0; i < urls.length; i++) {
					DownloadMovieItem d = new DownloadMovieItem();
					d.setYoukuid(youkuid);
					d.setDownloadUrl(urls[i]);
					d.setMyflag(i+1 + "");
					d.setFileSize("");
					d.setMovieHeadImagePath(imageurl);
					d.setMovieName(titile +"_"+"第"+(i + 1) + "段");
					d.setDownloadState(4);
					intent.putExtra("servicetype", 99);
					intent.putExtra("downloadurl", d);	
					startService(intent);
				}
			} else {
				// A single address keeps the plain title and flag "1".
				DownloadMovieItem d = new DownloadMovieItem();
				d.setYoukuid(youkuid);
				d.setMyflag(1+"");
				d.setDownloadUrl(url);
				d.setFileSize("");
				d.setMovieHeadImagePath(imageurl);
				d.setMovieName(titile);
				d.setDownloadState(4);
				intent.putExtra("servicetype", 99);
				intent.putExtra("downloadurl", d);
				startService(intent);
			}
			// One notification per call, however many segments were queued.
			showNotification(titile);

	}

	/**
	 * 显示下载信息
	 * 
	 * @param titile
	 */
	private void showNotification(String titile) {
		// 获取通知管理器
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Tapping the notification opens the download manager with flag 0.
		Intent intent = new Intent(this, DownloadManagerActivity.class);
		intent.putExtra("flag", 0);
		PendingIntent pi = PendingIntent.getActivity(this, 0, intent, 0);
		// 构建一个Notification
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.logo_notification)
				.setTicker(titile + "正在下载")
				.setWhen(System.currentTimeMillis())
				.setContentTitle("正在下载").setContentText(titile + "正在下载")
				.setContentIntent(pi).getNotification();
		// The fixed ID makes this notification replace any earlier download notification.
		notificationManager.notify(ID, notification);
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps standard to "", high to "high" and super to "super"; an episode tap uses this
		// value, while ToPlay replaces it with the app setting.
		switch (checkedId) {
		case R.id.rb_play_bq:
			vedioType = "";
			break;
		case R.id.rb_play_gq:
			vedioType = "high";
			break;
		case R.id.rb_play_cq:
			vedioType = "super";
			break;
		default:
			break;
		}
	}
}
