/*
 * Backs a settings screen where each row opens another activity, clears the cache after
 * confirmation, opens the store page, shares text or starts a background version check. Worker
 * threads do the network work and report back through mHandler with integer message codes. The
 * version thread stores the fetched version, URL and notes in fields that the handler reads later
 * when it builds the update dialog. The root view is inflated once and reused.
 */
package com.cylanor.android.vrfragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.cylanor.android.file.util.DownloadService;
import com.cylanor.android.file.util.Util;
import com.cylanor.android.util.CustomAlertDialog;
import com.cylanor.android.util.Helper;
import com.cylanor.android.util.Network;
import com.cylanor.android.ykplaer.YKDownManagerActivity;
import com.cylanor.vrvideo.AboutActivity;
import com.cylanor.vrvideo.App;
import com.cylanor.vrvideo.HAndCVideoAct;
import com.cylanor.vrvideo.HistroryVRFileActivity;
import com.cylanor.vrvideo.LocalFileAct;
import com.cylanor.vrvideo.R;

import java.io.File;

/**
 * 设置
 */
public class FrgMyMore extends Fragment implements View.OnClickListener {
	public static final String ARG_PLANET_NUMBER = "planet_number";
	Intent intent;
	String fileName;
	SharedPreferences sp;
	SharedPreferences.Editor editor;
	View rootView;
	/**
	 * Extra key put on hcIntent. The rl_gkls row sets it true and the rl_mdsc row sets it false,
	 * both on the same reused intent.
	 */
	public static final String IS_HISTROY = "ishistory";
	private Intent hcIntent;
	File cacheDir = null;
	double count = 0;
	boolean ifTrue = false;
	private RelativeLayout rl_qqgg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		cacheDir = getActivity().getCacheDir();
		hcIntent = new Intent(getActivity(), HAndCVideoAct.class);

		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frg_mymore, container, false);
			rootView.findViewById(R.id.rl_down).setOnClickListener(this);
			rootView.findViewById(R.id.rl_gkls).setOnClickListener(this);
			rootView.findViewById(R.id.rl_utovrgkls).setOnClickListener(this);

			rootView.findViewById(R.id.rl_mdsc).setOnClickListener(this);
			rootView.findViewById(R.id.rl_local).setOnClickListener(this);
			rootView.findViewById(R.id.rl_share).setOnClickListener(this);
			rootView.findViewById(R.id.rl_pingjia).setOnClickListener(this);
			rootView.findViewById(R.id.rl_qchc).setOnClickListener(this);
			rootView.findViewById(R.id.rl_checknew).setOnClickListener(this);
			rootView.findViewById(R.id.rl_about).setOnClickListener(this);
		}

		// Detaches the reused view from any earlier container, so it can be attached again without
		// Android rejecting a view that already has a parent.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		sp = getActivity().getSharedPreferences("wnbfqjifen",
				Context.MODE_PRIVATE);
		editor = sp.edit();

		return rootView;

	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	/**
	 * Deletes depth first. A directory's children go first because File.delete removes only empty
	 * directories, and the final delete then removes the entry itself. Paths that do not exist are
	 * ignored.
	 */
	public void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			file.delete();
		}
	}

	/**
	 * Nothing is deleted until the user confirms. The whole cache directory, the directory itself
	 * included, is then removed recursively.
	 */
	private void deleteCache() {
		new AlertDialog.Builder(getActivity())
				.setTitle("温馨提示")
				.setMessage("是否清除所有缓存？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								if (cacheDir.exists()) {
									try {
										deleteFile(cacheDir);
										Toast.makeText(getActivity(),
												"缓存清理完成", Toast.LENGTH_SHORT).show();
									} catch (Exception e) {
										e.printStackTrace();
										Toast.makeText(getActivity(),
												"缓存清理失败", Toast.LENGTH_SHORT).show();
									}
								}
							}
						}).setNegativeButton("取消", null).create().show();
	}

	/**
	 * Runs on the looper of the thread that constructs the fragment. Code 1 shows a progress
	 * dialog and 2 dismisses it. Code 4 opens the update dialog. Code 7 dismisses it and reports
	 * that the app is current. Code 11 dismisses it and reports a refreshed source if the bundled
	 * txm is non-empty.
	 */
	private Handler mHandler = new Handler() {
		// Kept between messages so a later code can dismiss the dialog that code 1 opened. It is
		// null-checked because code 7 can arrive without a prior 1.
		ProgressDialog progressDialog;

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				progressDialog = ProgressDialog.show(getActivity(), null,
						"正在更新视频源...", true, true);
				progressDialog.show();
				break;
			case 2:
				if (progressDialog != null)
					progressDialog.dismiss();
				break;
			case 4:
				updateVersion(current_version, version);
				break;

			case 7:
				if (progressDialog != null)
					progressDialog.dismiss();
				Toast.makeText(getActivity(), "您的版本已经是最新版本", Toast.LENGTH_SHORT)
						.show();
				break;
			case 11:
				if (progressDialog != null)
					progressDialog.dismiss();
				Bundle data = msg.getData();
				String txm = data.getString("txm");
				if (txm != null && !txm.equals(""))
					Toast.makeText(getActivity(), "已经更新到最新电视直播源",
							Toast.LENGTH_SHORT).show();
				break;

			}
		}
	};

	private void intoAssetscard(String txm) {
		Util.writeToSDcardFile(txm, getActivity());
	}

	/**
	 * Posts code 1 and then fetches a text source. It stores the text through Util only when the
	 * result is non-empty, then posts code 11 carrying the text.
	 */
	private class GetUpdateTxm extends Thread {
		@Override
		public void run() {

			Looper.prepare();
			mHandler.sendEmptyMessage(1);
			String txm = Network
					.getNewURL("http://updates.example/videoxml/tv.txt");
			Message msg = new Message();
			msg.what = 11;
			Bundle data = new Bundle();
			data.putString("txm", txm);
			msg.setData(data);
			// The old file is removed only after new content has arrived, so an empty result
			// leaves the stored source in place.
			if (txm != null && !txm.equals("")) {
				Util.delteTxmFile(getActivity());
				intoAssetscard(txm);
			}
			mHandler.sendMessage(msg);
			Looper.loop();
		}
	};

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.rl_qchc:
			deleteCache();
			break;
		case R.id.rl_pingjia:
			startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("market://details?id="
							+ getActivity().getApplicationInfo().packageName)));
			break;
		case R.id.rl_about:
			startActivity(new Intent(getActivity(), AboutActivity.class));
			break;
		case R.id.rl_checknew:
			// The version check does network work, so it runs on its own thread and reports back
			// through mHandler.
			new GetSoftVersion().start();
			break;
		case R.id.rl_down:
			startActivity(new Intent(getActivity(),YKDownManagerActivity.class));
			break;

		case R.id.rl_gkls:
			hcIntent.putExtra(IS_HISTROY, true);
			startActivity(hcIntent);
			break;
		case R.id.rl_utovrgkls:
			startActivity(new Intent(getActivity(),HistroryVRFileActivity.class));	
			break;	
		case R.id.rl_mdsc:
			hcIntent.putExtra(IS_HISTROY, false);
			startActivity(hcIntent);

			break;
		case R.id.rl_local:
			startActivity(new Intent(getActivity(), LocalFileAct.class));
			break;
		case R.id.rl_share:
			Helper.shareMsg(getActivity(),
					getString(com.asha.vrlib.R.string.app_name), "分享",
					getString(R.string.share_txt), null);
			break;
		default:
			break;
		}
	}

	/**
	 * Written by GetSoftVersion on its worker thread, then read on the main thread by the handler
	 * and updateVersion.
	 */
	private String current_version = "";
	private String version = "";
	private String URL;
	private String txtcontent;
	private String[] versionInfo;
	private String isOpenCp;

	// 更新版本要用到的一些信息
	private void updateVersion(String currentVersion, String newVersion) {
		// 构造对话框
		CustomAlertDialog update = new CustomAlertDialog(getActivity()) {
			@Override
			public void onRightBtnClick() {
				super.onRightBtnClick();
				// 启动后台服务下载新版本
				Intent intent = new Intent(getActivity(), DownloadService.class);
				// URL and version hold the values set by the latest GetSoftVersion run. The
				// download service receives them as extras.
				intent.putExtra("downloadUrl", URL);
				intent.putExtra("version", version);
				getActivity().startService(intent);
			}
		};
		// 设置setCanceledOnTouchOutside(Boolean)表示当点击空白区域时是否关闭dialog，默认为true
		update.setCanceledOnTouchOutside(false);

		// Release notes arrive as one semicolon-separated string. A line break is added after each
		// semicolon, so "a;b" shows as "a;" and "b" on two lines.
		String content = txtcontent.replace(";", ";\r\n");
		String msg = "当前版本:" + currentVersion + ", " + "有新版本:" + newVersion + ", 是否更新？\r\n"
				+ " " + "\r\n" + "更新内容:\r\n" + content;

		update.setMsg(msg);
		update.show();
	}

	/**
	 * Fetches the remote version record and applies its optional flags. It then compares the
	 * record part by part with the installed versionName and posts code 4 when the remote version
	 * is newer, otherwise code 7.
	 */
	private class GetSoftVersion extends Thread {
		@Override
		public void run() {
			Looper.prepare();
			String address = "http://updates.example/vr/vr.txt";

			Bundle data = Network.getSoftVersion(address);
			// The fragment may have left its activity while the request ran.
			if (data != null && getActivity() != null) {
				data.getString("Result");
				if (data.getString("Result").equals("0")) {// 0==failed
					return;
				} else {
					// versionInfo holds the remote version at 0, the download URL at 1 and the
					// release notes at 2. A fourth entry sets a flag through App: only the string
					// 1 turns it on. A sixth entry is stored as a key only when there are exactly
					// six entries.
					versionInfo = data.getStringArray("versionInfo");
					URL = versionInfo[1];
					version = versionInfo[0];
					txtcontent = versionInfo[2];
					if (versionInfo.length > 3) {
						isOpenCp = versionInfo[3];
						if (isOpenCp.equals("1")) {
							App.setShowJllFrg(getActivity(), true);
						} else {
							App.setShowJllFrg(getActivity(), false);
						}
					}
					if (versionInfo.length == 6) {
						App.setJllKey(getActivity(), versionInfo[5]);
					}
					PackageManager manager = getActivity()
							.getPackageManager();
					PackageInfo info = null;
					try {
						info = manager.getPackageInfo(getActivity()
								.getPackageName(), 0);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					current_version = info.versionName;// 当前版本号

					String[] array_current_version = current_version
							.split("\\.");// 为当前版本号
					String[] array_version = version.split("\\.");// 网络上的版本号
					// Each installed part defaults to 0, so a part that fails to parse counts as 0
					// and the check still runs.
					int current_version1 = 0, current_version2 = 0, current_version3 = 0;
					try {
						current_version1 = Integer.valueOf(array_current_version[0]);
					} catch (NumberFormatException e1) {
						e1.printStackTrace();
					}
					try {
						current_version2 = Integer.valueOf(array_current_version[1]);
					} catch (NumberFormatException e1) {
						e1.printStackTrace();
					}
					try {
						current_version3 = Integer.valueOf(array_current_version[2]);
					} catch (NumberFormatException e1) {
						e1.printStackTrace();
					}
					// Compares major, then minor, then patch, stopping at the first difference.
					// Installed 1.2.3 against remote 1.3.0: the majors tie and 2 < 3, so code 4 is
					// sent. Against remote 1.2.3 all parts tie and the method falls through to
					// code 7.
					if (current_version1 < Integer.valueOf(array_version[0])) {
						mHandler.sendEmptyMessage(4);
						return;
					} else if (current_version1 > Integer.valueOf(array_version[0])) {
						mHandler.sendEmptyMessage(7);
						return;
					}

					if (current_version2 < Integer.valueOf(array_version[1])) {
						mHandler.sendEmptyMessage(4);
						return;
					} else if (current_version2 > Integer.valueOf(array_version[1])) {
						mHandler.sendEmptyMessage(7);
						return;
					}

					// There is no greater-than test at this step. An installed patch above the
					// remote one, such as 1.2.5 against 1.2.3, also ends at code 7.
					if (current_version3 < Integer.valueOf(array_version[2])) {
						mHandler.sendEmptyMessage(4);
						return;
					}

					mHandler.sendEmptyMessage(7);
					return;
				}
			}
			// Reached only when the fetch returned null or the fragment has lost its activity.
			// Quitting before loop makes loop return at once, so the thread ends.
			Looper.myLooper().quit();
			Looper.loop();
		}
	}

}
