/*
 * Builds the "more" settings screen: it inflates and caches one view, wires its rows to a single
 * click listener, and from there clears the cache directory, opens other screens or starts
 * background fetches. GetSoftVersion runs on its own thread and downloads a version record into
 * the fields URL, version, txtcontent and current_version. It then posts to mhanlder to start
 * GetUpdateTxm, and posts what 4 to mHandler so the update dialog is built on the handler's thread
 * from those same fields. GetUpdateTxm replaces the stored list text through Util and reports back
 * to mHandler with what 11.
 */
package com.cylanor.android.fragment;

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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylanor.android.file.util.DownloadService;
import com.cylanor.android.file.util.Util;
import com.cylanor.android.util.CustomAlertDialog;
import com.cylanor.android.util.Network;
import com.cylanor.vrvideo.AboutActivity;
import com.cylanor.vrvideo.App;
import com.cylanor.vrvideo.R;
import com.cylanor.vrvideo.VrWebAvtivity;

import java.io.File;

public class MoreFragment extends Fragment {
	public static final String ARG_PLANET_NUMBER = "planet_number";
	View rootView;
	Intent intent;
	File cacheDir = null;
	private TextView tv_myjifen;
	private String displayPointsText;
	private LinearLayout rl_pingjia, ll_vr, ll_qqgg;
	private LinearLayout rl_qqgg;
	String fileName;
	private String[] versionInfo;
	private String isOpenCp;
	private String URL;
	private String txtcontent;
	SharedPreferences sp;
	SharedPreferences.Editor editor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Refreshed on every view creation; the cache-clearing dialog deletes whatever directory
		// this holds when the user confirms.
		cacheDir = getActivity().getCacheDir();
		// Inflate the xml file for the fragment
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_more, container,
					false);
			rootView.findViewById(R.id.rl_qchc).setOnClickListener(
					onClickListener);
			rl_pingjia = (LinearLayout) rootView.findViewById(R.id.rl_pingjia);
			rootView.findViewById(R.id.rl_about).setOnClickListener(
					onClickListener);
			rootView.findViewById(R.id.rl_update).setOnClickListener(
					onClickListener);
			rootView.findViewById(R.id.rl_checknew).setOnClickListener(
					onClickListener);
			rootView.findViewById(R.id.ll_vrc).setOnClickListener(
					onClickListener);
			ll_vr = (LinearLayout) rootView.findViewById(R.id.ll_vr);
			ll_qqgg = (LinearLayout) rootView.findViewById(R.id.ll_qqgg);
			rl_qqgg = (LinearLayout) rootView.findViewById(R.id.rl_qqgg);
			tv_myjifen = (TextView) rootView.findViewById(R.id.tv_myjifen);
			rl_qqgg.setOnClickListener(onClickListener);
			rl_pingjia.setOnClickListener(onClickListener);

			if (App.isShowTv) {
				ll_vr.setVisibility(View.VISIBLE);
				rl_pingjia.setVisibility(View.VISIBLE);
			} else {
				ll_vr.setVisibility(View.GONE);
				rl_pingjia.setVisibility(View.GONE);
			}
		}
		// Detach the cached view from its previous parent before reuse
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		sp = getActivity().getSharedPreferences("wnbfqjifen",
				Context.MODE_PRIVATE);
		editor = sp.edit();
		return rootView;
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_qchc:
				deleteCache();
				break;
			case R.id.rl_pingjia:
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=" + "com.cylanor.vrvideo")));
				break;
			case R.id.rl_about:
				Intent intent = new Intent(getActivity(), AboutActivity.class);
				startActivity(intent);
				break;
			// Each tap starts a new thread, so repeated taps run overlapping fetches.
			case R.id.rl_update:
				GetUpdateTxm updateTxm = new GetUpdateTxm();
				updateTxm.start();
				break;
			case R.id.rl_checknew:
				GetSoftVersion softversion = new GetSoftVersion();
				softversion.start();
				break;
			case R.id.ll_vrc:
				startActivity(new Intent(getActivity(), VrWebAvtivity.class));
				break;
			default:
				break;
			}
		}
	};

	private String version = "", current_version = "";

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * A Handler built with no looper argument binds to the thread that creates the fragment; any
	 * message sent here, whatever its what, starts a fresh list refresh from that thread.
	 */
	private Handler mhanlder = new Handler() {
		public void handleMessage(android.os.Message msg) {
			GetUpdateTxm updateTxm = new GetUpdateTxm();
			updateTxm.start();
		}
	};

	/**
	 * Worker thread that reads the server record as an array: [0] version, [1] download URL, [2]
	 * change text; optionally [3] a "1"/other flag, [4] an integer list version and [5] a key.
	 */
	private class GetSoftVersion extends Thread {
		@Override
		public void run() {
			Looper.prepare();
			Bundle data = Network.getSoftVersion("http://videoplayer.example/vr/vr.txt");
			// The fragment may have left its activity while the request ran.
			if (data != null && getActivity() != null) {
				data.getString("Result");
				// A Result of "0" ends the thread here, before the looper calls at the end.
				if (data.getString("Result").equals("0"))
					return;
				versionInfo = data.getStringArray("versionInfo");
				URL = versionInfo[1];
				version = versionInfo[0];
				txtcontent = versionInfo[2];
				// With exactly three entries, the flag, key and list-version steps are skipped and
				// only the app version comparison runs.
				if (versionInfo.length > 3) {
					isOpenCp = versionInfo[3];

					// 开启积乐乐
					if (isOpenCp.equals("1")) {
						App.setShowJllFrg(getActivity(), true);
					} else {
						App.setShowJllFrg(getActivity(), false);
					}
					// The key is stored only when there are exactly six entries; five entries
					// leave it unchanged.
					if (versionInfo.length == 6) {
						App.setJllKey(getActivity(), versionInfo[5]);
					}

					// 获取到新版本号
					try {
						// Example: server list version 5 against a local 3 triggers a refresh,
						// while 3 against 3 does not. A missing local file, a non-numeric value or
						// an absent entry [4] also triggers a refresh.
						int txmvewrsion = Integer.parseInt(versionInfo[4]);
						if (Util.isTxmFileExit(getActivity())) {
							int sdTxmversion = Integer.parseInt(Util
									.getTxmVersion(getActivity()));
							if (txmvewrsion > sdTxmversion) {
								mhanlder.sendEmptyMessage(0);
							}
						} else {
							mhanlder.sendEmptyMessage(0);
						}
					} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
						e.printStackTrace();
						mhanlder.sendEmptyMessage(0);
					}
				}

				PackageManager packageManager = getActivity()
						.getPackageManager();
				PackageInfo packInfo = null;
				try {
					packInfo = packageManager.getPackageInfo(getActivity()
							.getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// 当前应用的版本名称
				current_version = packInfo.versionName;
				// Versions are compared as dot-separated integers, part by part. If a part of the
				// current version does not parse, it stays 0.
				String[] array_current_version = current_version.split("\\.");
				String[] array_version = version.split("\\.");

				int version1, version2, version3;
				version1 = version2 = version3 = 0;
				try {
					version1 = Integer.valueOf(array_current_version[0]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				try {
					version2 = Integer.valueOf(array_current_version[1]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				try {
					version3 = Integer.valueOf(array_current_version[2]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

				// Example: current 1.2.3 against server 1.3.0 gives equal first parts, then 2 < 3,
				// so what 4 is sent. Any current part that is larger returns at once, so a newer
				// local build never prompts.
				if (version1 < Integer.valueOf(array_version[0])) {
					mHandler.sendEmptyMessage(4);
					return;
				} else if (version1 > Integer.valueOf(array_version[0])) {
					return;
				}
				if (version2 < Integer.valueOf(array_version[1])) {
					mHandler.sendEmptyMessage(4);
					return;
				} else if (version2 > Integer.valueOf(array_version[1])) {
					return;
				}
				// Equal third parts return too: 1.3.0 against 1.3.0 shows no dialog.
				if (version3 < Integer.valueOf(array_version[2])) {
					mHandler.sendEmptyMessage(4);
				} else {
					return;
				}
			}
			// Nothing is left for this thread's looper, so loop() returns at once.
			Looper.myLooper().quit();
			Looper.loop();
		}
	}

	/**
	 * Message codes: 2 dismisses the progress dialog, 5 shows it, 10 puts the "size" percentage
	 * into its text, 4 opens the update prompt and 11 logs after a list refresh. The dialog field
	 * lives in the handler so that codes 2 and 10 act on the dialog created by code 5.
	 */
	private Handler mHandler = new Handler() {
		ProgressDialog progressDialog;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				break;
			case 4:
				// Reads the fields that GetSoftVersion set before it sent this message.
				updateVersion(current_version, version);
				break;
			case 5:
				progressDialog = ProgressDialog.show(getActivity(), "提示",
						"正在下载新版本...", true, true);
				progressDialog.setCanceledOnTouchOutside(false);
				break;
			case 10:
				String loadFileSize = msg.getData().getString("size");
				if (progressDialog != null) {
					progressDialog.setMessage("正在下载新版本...(" + loadFileSize
							+ "%)");
				}
				break;
			case 11:
				String newTXM = msg.getData().getString("txm");
				if (newTXM != null && !newTXM.equals("")) {
					Log.i("MainTabAct", "已经更新到最新电视直播源");
				}
			}
		}
	};

	/**
	 * Deletion runs only on the positive button. A toast reports success, or failure if deletion
	 * throws; if the directory is already gone, nothing happens.
	 */
	private void deleteCache() {
		new AlertDialog.Builder(getActivity())
				.setTitle("温馨提示")
				.setMessage("是否清除所有缓存？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (cacheDir.exists()) {
							try {
								deleteFile(cacheDir);
								Toast.makeText(getActivity(), "缓存清理完成",
										Toast.LENGTH_SHORT).show();
							} catch (Exception e) {
								e.printStackTrace();
								Toast.makeText(getActivity(), "缓存清理失败",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				}).setNegativeButton("取消", null).create().show();
	}

	/**
	 * Deletes depth-first, with children before their directory, and also removes the directory
	 * passed in, not just its contents. For a plain file the second delete call finds nothing left
	 * to remove.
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

	double count = 0;
	boolean ifTrue = false;

	private void intoAssetscard(final String txm) {
		Util.writeToSDcardFile(txm, getActivity());

	}

	/**
	 * Fetches new list text on its own thread. The reply message is built before the write and is
	 * sent even when the fetch returns null or empty text.
	 */
	private class GetUpdateTxm extends Thread {
		@Override
		public void run() {
			Looper.prepare();
			String newTxm = Network.getNewURL("http://videoplayer.example/videoxml/tv.txt");
			Message message = new Message();
			message.what = 11;
			Bundle bundle = new Bundle();
			bundle.putString("txm", newTxm);
			message.setData(bundle);

			if (newTxm != null && !newTxm.equals("") && getActivity() != null) {
				// The old file is removed only when new text arrived, so a failed fetch keeps the
				// previous list.
				Util.delteTxmFile(getActivity());
				intoAssetscard(newTxm);
			}
			mHandler.sendMessage(message);
			Looper.myLooper().quit();
			Looper.loop();
		}
	}

	/**
	 * The right button starts DownloadService, passing the URL and version that GetSoftVersion
	 * stored.
	 */
	private void updateVersion(String oldVersion, String newVersion) {
		CustomAlertDialog customAlertDialog = new CustomAlertDialog(
				getActivity()) {
			@Override
			public void onRightBtnClick() {
				super.onRightBtnClick();
				Intent intent = new Intent(getActivity(),
						DownloadService.class);
				intent.putExtra("downloadUrl", URL);
				intent.putExtra("version", version);
				getActivity().startService(intent);
			}
		};
		// Semicolons in the change text become line breaks, so "a;b" shows as "a;" and "b" on
		// separate lines.
		String content = txtcontent.replace(";", ";\r\n");
		String msg = "当前版本:" + oldVersion + ", 有新版本:" + newVersion
				+ ", 是否更新？\r\n \r\n更新内容:" + "\r\n" + content + "";
		customAlertDialog.setMsg(msg);
		customAlertDialog.show();
	}
}
