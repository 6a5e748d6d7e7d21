/*
 * Shows a grid of live rooms fetched as JSON and opens a chosen room in an installed external app.
 * GetAyncData downloads the list on a background thread and reports to handler with what-codes 0
 * (loading), 1 (success, with the JSON under the bundle key "json") and 2 (failure). handler
 * switches between the grid, loading and error layouts and passes the text to jieXi, which fills
 * list and the adapter. A grid tap calls openApp, which either launches the room and starts
 * StartMeshowService, or returns false so showDialog can offer a download. onDestroy sends the
 * service a stop request.
 */
package com.cylanor.vrvideo;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.cylanor.android.adpater.MeShowAdapter;
import com.cylanor.android.been.MeShow;
import com.cylanor.android.radio.service.StartMeshowService;
import com.cylanor.android.util.Network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeShowActivity extends Activity {
	GridView gv_view;
	MeShowAdapter adapter;
	/**
	 * A fresh list replaces this on each successful parse, and grid positions index into it; it
	 * stays null until the first parse.
	 */
	private ArrayList<MeShow> list;
	private LinearLayout ll_loading;
	LinearLayout ll_error;
	private Context mContext;
	public static final int notifyid = 1112;
	public static final String ACTION_MESHOW = "cn.lgy.stop.meshow";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meshow);
		// Views are bound before the loader thread starts, because handler messages change their
		// visibility.
		findViewId();
		mContext = this;
		initActionBar("美女直播");
		// 启动线程加载数据
		new GetAyncData().start();
	}

	private void findViewId() {
		gv_view = (GridView) findViewById(R.id.gv_view);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		ll_error = (LinearLayout) findViewById(R.id.ll_error);
		// Tapping the error layout, which is shown after a failed download or parse, runs the
		// whole load again.
		ll_error.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 启动线程加载数据
				new GetAyncData().start();
			}
		});
		gv_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Ignores any position that the current list does not cover.
				if (list.size() > position) {
					boolean opened = openApp(list.get(position).getRoomId(),
							list.get(position).getNickname());
					// False means no matching launcher app was found, so the user is offered the
					// download instead.
					if (opened == false) {
						showDialog();
					}
				}
			}
		});
	}

	private void showDialog() {
		new AlertDialog.Builder(this)
				.setTitle("温馨提示")
				.setMessage("您还没有安装美女直播软件，是否下载")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						intent.setData(Uri.parse("http://apk.kktv8.com/share/download/kktv.apk"));
						startActivity(intent);
					}
				}).setNegativeButton("取消", null).create().show();
	}

	/**
	 * Both service helpers go through startService; the "play" extra asks the service to start
	 * (true) or stop (false), and the title is passed along with it.
	 */
	private void StartService(String title) {
		Intent sintent = new Intent(this, StartMeshowService.class);
		sintent.putExtra("play", true);
		sintent.putExtra(StartMeshowService.TITLE, title);
		startService(sintent);
	}

	private void StopService() {
		Intent sintent = new Intent(this, StartMeshowService.class);
		sintent.putExtra("play", false);
		sintent.putExtra(StartMeshowService.TITLE, "");
		startService(sintent);
	}

	/***
	 * 打开美秀
	 */
	private boolean openApp(int roomid, String title) {
		// Lists every launcher activity, sorts them by display name and takes the first whose
		// package name contains the checked string. If two apps match, the one whose label sorts
		// first wins. It returns true only after launching the fixed room activity with the roomId
		// extra and starting the service.
		boolean found = false;
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		mPackageManager = mContext.getPackageManager();
		mAllApps = mPackageManager.queryIntentActivities(mainIntent, 0);
		Collections.sort(mAllApps, new ResolveInfo.DisplayNameComparator(
				mPackageManager));

		for (ResolveInfo ri : mAllApps) {
			String pkg = ri.activityInfo.packageName;
			String cls = "com.melot.meshow.room.ChatRoom";
			if (pkg.contains("com.melot.meshow") == true) {
				ComponentName componet = new ComponentName(pkg, cls);
				Intent intent = new Intent();
				intent.putExtra("roomId", roomid);
				intent.setComponent(componet);
				// Starts the room screen in its own task rather than on this activity's stack.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);

				StartService(title);
				found = true;
				break;
			}
		}

		return found;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sends the stop request that pairs with the start sent from openApp.
		StopService();
	}

	/**
	 * 初始化actionbar
	 */
	private void initActionBar(String title) {
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(title);
	}

	/**
	 * Actionbar点击
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Runs the network request off the main thread; every UI change goes through handler instead.
	 */
	private class GetAyncData extends Thread {

		public void run() {
			// 通知加载开始
			handler.sendEmptyMessage(0);
			String jsonData = "";
			String url = "http://www.kktv1.com/CDN/output/M/3/I/10002002/P/start-0_offset-90_platform-2/json.js";
			try {
				jsonData = Network.inputStreamTOString(
						Network.getResponse(url), "UTF-8");
			} catch (Exception e) {
				// Any failure leaves jsonData as the empty string, which is reported below as
				// failure code 2.
				e.printStackTrace();
			}
			Message msg = new Message();
			Bundle bundle = new Bundle();
			if (jsonData.equals("") || jsonData == null) {
				msg.what = 2;
				// 加载失败
				handler.sendMessage(msg);
			} else {
				// 加载成功
				msg.what = 1;
				bundle.putString("json", jsonData);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}

	}

	/**
	 * Created as a field while the activity is constructed, so it handles messages on the main
	 * thread and may touch views.
	 */
	private Handler handler = new Handler() {
		// 接收消息
		@Override
		public void handleMessage(Message msg) {
			// 刷新界面
			switch (msg.what) {
			case 0:// 开始加载
				gv_view.setVisibility(View.GONE);
				ll_loading.setVisibility(View.VISIBLE);
				ll_error.setVisibility(View.GONE);
				break;
			case 1:// 加载成功。刷新gridview
				String result = msg.getData().getString("json");
				gv_view.setVisibility(View.VISIBLE);
				ll_loading.setVisibility(View.GONE);
				ll_error.setVisibility(View.GONE);
				// The grid is already visible at this point; if parsing fails, jieXi posts code 2
				// and the error view replaces the grid.
				jieXi(result);
				break;
			case 2:// 加载失败
				gv_view.setVisibility(View.GONE);
				ll_loading.setVisibility(View.GONE);
				ll_error.setVisibility(View.VISIBLE);
				break;
			}
		}
	};

	/**
	 * The lookup results and manager are overwritten on every openApp call.
	 */
	private List<ResolveInfo> mAllApps;

	private PackageManager mPackageManager;

	/**
	 * Builds one MeShow per element of the top-level "roomList" array; a key missing from an
	 * element leaves that field unset, and a null result does nothing. For example,
	 * {"roomList":[{"roomId":5,"nickname":"a"}]} yields one entry with roomId 5 and nickname "a",
	 * which a tap then passes to openApp.
	 */
	private void jieXi(String result) {
		if (result != null) {

			list = new ArrayList<MeShow>();
			try {
				JSONArray array = new JSONObject(result)
						.getJSONArray("roomList");
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = (JSONObject) array.opt(i);
					MeShow data = new MeShow();
					if (item.has("roomId")) {
						data.setRoomId(item.getInt("roomId"));
					}
					if (item.has("userId")) {
						data.setUserId(item.getInt("userId"));
					}
					if (item.has("nickname")) {
						data.setNickname(item.getString("nickname"));
					}
					if (item.has("poster_path_128")) {
						data.setPoster_path_128(item
								.getString("poster_path_128"));
					}
					if (item.has("onlineCount")) {
						data.setOnlineCount(item.getInt("onlineCount"));
					}
					if (item.has("max")) {
						data.setMax(item.getInt("max"));
					}
					list.add(data);
				}
				// Each load binds a new adapter over the new list to the grid.
				adapter = new MeShowAdapter(this, list, gv_view);
				gv_view.setAdapter(adapter);
			} catch (JSONException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(2);// 解析失败，显示错误页以便重试
			}
		}
	}
}
