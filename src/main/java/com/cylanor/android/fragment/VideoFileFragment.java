/*
 * Lists the videos in MediaStore's external video table and lets the user play, rename or delete
 * them. getVideo fills the shared list with one map per video, keyed by id, tilte, url, size and
 * time, and sends handler messages that switch the views between the loading, list and empty
 * states; the adapter wraps that same list. A tap offers the VR player or the plain player. A long
 * press offers rename or delete, and each of those changes the file on disk first and then the
 * matching MediaStore row by its id. Dialogs act on the position captured when they opened, so
 * they read whatever list holds at that index when a button is pressed.
 */
package com.cylanor.android.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cylanor.android.adpater.LocalVideoAdapter;
import com.cylanor.android.file.util.MyUtil;
import com.cylanor.android.file.util.SotreSize;
import com.cylanor.android.util.FileUtil;
import com.cylanor.vrvideo.R;
import com.cylanor.vrvideo.VideoViewDemo;
import com.cylanor.vrvideo.VrPlayerActivity;
import com.cylanor.ykvideo.database.HistoryFile;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class VideoFileFragment extends Fragment {
	public static final String ARG_PLANET_NUMBER = "planet_number";
	TextView tv_first, tv_size;
	ListView lv_list;
	View rootView;
	LinearLayout ll_nodata, ll_loading, ll_progress;

	DecimalFormat df;

	/**
	 * Backs the adapter and every dialog: each entry is one MediaStore video, and a ListView
	 * position is used as an index into it. getVideo clears and refills it in place, so the
	 * reference handed to LocalVideoAdapter stays the one shown.
	 */
	private ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

	/**
	 * Preferences file "Frist" holding the isfirst flag, which decides whether the first-run hint
	 * tv_first is shown.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	LoadVideoLocal loadVideoLocal;
	LocalVideoAdapter adapter;
	/**
	 * Only gates the one-time log in message 1; it belongs to this fragment instance and is not
	 * persisted.
	 */
	boolean isFrist = true;
	/**
	 * Set by getVideo; while it is still null, the delete action returns without touching the
	 * file.
	 */
	ContentResolver mContentResolver;

	/**
	 * Stores key under "key" in the fragment's arguments, which the framework keeps when it
	 * recreates the fragment.
	 */
	public static final Fragment newInstance(String key) {
		Fragment fragment = new VideoFileFragment();
		Bundle bundle = new Bundle();
		bundle.putString("key", key);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Reuses the view this instance already inflated, so the lookups below return the same
		// widgets and the list keeps its adapter.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_localvideofile,
					container, false);
		}
		sp = getActivity().getSharedPreferences("Frist", Context.MODE_PRIVATE);
		editor = sp.edit();
		tv_first = (TextView) rootView.findViewById(R.id.tv_first);
		tv_size = (TextView) rootView.findViewById(R.id.tv_size);
		lv_list = (ListView) rootView.findViewById(R.id.lv_list);

		ll_nodata = (LinearLayout) rootView.findViewById(R.id.ll_nodata);
		ll_loading = (LinearLayout) rootView.findViewById(R.id.ll_loading);
		ll_progress = (LinearLayout) rootView.findViewById(R.id.ll_progress);
		df = new DecimalFormat("#.#");
		// Placeholder value; modifyFileOrDir replaces myView with the rename layout before any
		// dialog uses it.
		myView = LayoutInflater.from(getActivity()).inflate(
				R.layout.new_alert, null);
		// Queued before the loading below, so the loading state is applied ahead of the row
		// messages getVideo sends through the same handler.
		handler.sendEmptyMessage(0);
		// false skips the media rescan and queries MediaStore as it stands.
		loadVideoData(false);

		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {

				selectItemPlay(position);
			}

		});
		lv_list.setOnItemLongClickListener(onItemLongClickListener);

		// The SD card figure is added only below KitKat and only while external storage is
		// mounted; the phone storage figure is always shown.
		String sdStr = "";
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			if (isExternalStorageAvailable()) {
				sdStr = "SD卡：可用" + SotreSize.getSDAvailableSize(getActivity())
						+ "/" + SotreSize.getSDTotalSize(getActivity());
			}
		}
		String phoneStr = "   手机存储：可用"
				+ SotreSize.getRomAvailableSize(getActivity()) + "/"
				+ SotreSize.getRomTotalSize(getActivity());
		tv_size.setText(sdStr + phoneStr);
		return rootView;
	}

	/**
	 * Asks how to play the row at position. Choice 0 copies the row's id, tilte, url, size and
	 * time entries into a HistoryFile and starts VrPlayerActivity with it. Choice 1 starts
	 * VideoViewDemo with the path and title as the "url" and "filename" extras. The entries are
	 * read when the choice is made, not when the dialog opens.
	 */
	private void selectItemPlay(final int position) {
		new AlertDialog.Builder(getActivity())
				.setTitle("选择视频类型")
				.setItems(new String[] { "3D全景视频", "2D视频" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									HistoryFile data = new HistoryFile();
									data.setVideoid(list.get(position).get("id")
											.toString());
									data.setName(list.get(position)
											.get("tilte").toString());
									data.setUrl(list.get(position).get("url")
											.toString());
									data.setSize(list.get(position)
											.get("size").toString());
									data.setDateTaken(list.get(position)
											.get("time").toString());
									VrPlayerActivity.start(getActivity(), list
											.get(position).get("url")
											.toString(),
											list.get(position).get("tilte")
													.toString(), data);
									break;
								case 1:
									Intent intent = new Intent(getActivity(),
											VideoViewDemo.class);
									intent.putExtra("url", list.get(position)
											.get("url").toString());
									intent.putExtra("filename", list
											.get(position).get("tilte")
											.toString());
									startActivity(intent);
									break;
								}
							}
						}).setPositiveButton("取消", null).create().show();
	}

	/**
	 * True only when the state is exactly MEDIA_MOUNTED, so a read-only mount counts as
	 * unavailable.
	 */
	public boolean isExternalStorageAvailable() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Offers rename (0) or delete (1) for the long-pressed row. Returning true consumes the long
	 * press, so the play dialog of the item click does not also open.
	 */
	AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
			String[] caozuo = { "重命名", "删除" };
			// The path is captured when the menu opens, while the MediaStore id is read from list
			// again when the delete runs.
			final String url = list.get(position).get("url").toString();
			new AlertDialog.Builder(getActivity())
					.setTitle("文件提醒")
					.setItems(caozuo,
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

									if (which == 0) {

										File file = new File(url);
										modifyFileOrDir(file, position);
									} else {
										File file = new File(url);
										if (mContentResolver == null) {
											return;
										}

										// The file is removed first, and only after that are the
										// MediaStore row and the list row removed, so a failed
										// delete leaves all three unchanged. If list has shrunk to
										// position or below by then, the file stays deleted but
										// its MediaStore row is kept.
										if (FileUtil.deleteFile(file)) {
											if (list == null
													|| position >= list.size()) {
												return;
											}
											Uri uri = MediaStore.Video.Media
													.EXTERNAL_CONTENT_URI;
											// Appends the row's id to the external video table
											// URI, so the delete hits only that one entry.
											Uri deleteIdUri = ContentUris
													.withAppendedId(uri,
															Integer.parseInt(list
																	.get(position)
																	.get("id")
																	.toString()));
											mContentResolver.delete(
													deleteIdUri, null, null);

											if (adapter != null) {
												// adapter is null while the fragment is stopped; in
												// that case only the MediaStore row goes, and list
												// keeps the row until the next query.
												adapter.removeItem(position);
											}
											if (adapter != null) {
												adapter.notifyDataSetChanged();
											}
											Toast.makeText(getActivity(),
													"删除成功", Toast.LENGTH_SHORT)
													.show();

										} else {
											Toast.makeText(getActivity(),
													"删除失败", Toast.LENGTH_SHORT)
													.show();
										}
									}
								}
							}).setPositiveButton("取消", null).create().show();
			return true;
		}
	};

	/********************** 文件重命名 **********************/
	private EditText myEditText;
	/**
	 * Holds the rename layout of the dialog currently open; it is replaced on each rename.
	 */
	private View myView;

	/**
	 * Shows an edit box prefilled with the current name, and on 确定 builds the new path in the same
	 * parent directory. If the target exists, it stops with one of two toasts: the name is
	 * unchanged, or it clashes with another entry. Otherwise a second dialog confirms, and only
	 * then is the path checked and the file or folder renamed. The row's title and the MediaStore
	 * title and _data are then updated. Example: /sdcard/DCIM/a.mp4 renamed to b.mp4 becomes
	 * /sdcard/DCIM/b.mp4.
	 */
	private void modifyFileOrDir(final File f_old, final int position) {
		myView = LayoutInflater.from(getActivity()).inflate(
				R.layout.rename_alert, null);
		myEditText = (EditText) myView.findViewById(R.id.rename_edit);
		myEditText.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		myEditText.setText(f_old.getName());

		DialogInterface.OnClickListener listenerFileEdit = new DialogInterface.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final String modName = myEditText.getText().toString();
				// The typed text is appended as is, so the MyUtil path checks below are what turn
				// a malformed name into the format toast.
				String pFile = f_old.getParentFile().getPath() + "/";
				final String newPath = pFile + modName;
				final File f_new = new File(newPath);

				// Confirming the unchanged name also lands here, since the old file still exists
				// under that path.
				if (f_new.exists()) {// 文件重名
					if (!modName.equals(f_old.getName())) {
						Toast.makeText(getActivity(),
								"指定文件'" + modName + "'与现有文件重名,请指定另一名称!",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), "名称未修改!",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					new AlertDialog.Builder(getActivity())
							.setTitle("注意")
							.setIcon(R.drawable.alert)
							.setMessage(
									"确定要修改"
											+ (f_old.isDirectory() ? "文件夹'"
													: "文件'")
											+ f_old.getName() + "'名称为'"
											+ modName + "'吗?")
							.setPositiveButton(
									"确定",
									new DialogInterface.OnClickListener() {
										@SuppressLint("NewApi")
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The folder and file branches differ only in which
											// MyUtil check runs and in the file branch's final
											// loadData; both show the same toast when the check
											// fails.
											if (f_old.isDirectory()) {// 文件夹
												if (MyUtil
														.checkDirPath(newPath)) {
													if (f_old
															.renameTo(f_new)) {
														Toast.makeText(
																getActivity(),
																"已修改!",
																Toast.LENGTH_SHORT)
																.show();
														// The list and MediaStore updates follow only a
														// successful renameTo, so a failed rename leaves
														// both as they were.
														if (position < list
																.size()) {
															list.get(position)
																	.put("tilte",
																			modName);
															if (adapter != null) {
																adapter.notifyDataSetChanged();
															}
														}
														if (list != null
																&& position < list
																		.size()) {
															Uri uri = MediaStore.Video.Media
																	.EXTERNAL_CONTENT_URI;
															Uri deleteIdUri = ContentUris
																	.withAppendedId(
																			uri,
																			Integer.parseInt(list
																					.get(position)
																					.get("id")
																					.toString()));
															ContentValues values = new ContentValues();
															// 准备插入新的标题
															values.put(
																	MediaStore.Images.Media.TITLE,
																	modName);
															// The new _data is the old url with its last segment
															// replaced by modName, which is where renameTo moved
															// the file.
															String url = updateUrl(
																	list.get(
																			position)
																			.get("url")
																			.toString(),
																	modName);
															values.put(
																	"_data",
																	url);
															String[] selectionArgs = new String[] { "modName" };
															// The update is keyed only by the id in the URI; no
															// selection is passed.
															mContentResolver
																	.update(deleteIdUri,
																			values,
																			null,
																			null);
														}
													} else {
														Toast.makeText(
																getActivity(),
																"出错!",
																Toast.LENGTH_SHORT)
																.show();
													}
												} else {
													Toast.makeText(
															getActivity(),
															"请输入正确的格式(不包含//)!",
															Toast.LENGTH_SHORT)
															.show();
												}
											} else {
												if (MyUtil
														.checkFilePath(newPath)) {
													if (f_old
															.renameTo(f_new)) {
														Toast.makeText(
																getActivity(),
																"已修改!",
																Toast.LENGTH_SHORT)
																.show();
														if (position < list
																.size()) {
															list.get(position)
																	.put("tilte",
																			modName);
															if (adapter != null) {
																adapter.notifyDataSetChanged();
															}
														}
														if (list != null
																&& position < list
																		.size()) {
															Uri uri = MediaStore.Video.Media
																	.EXTERNAL_CONTENT_URI;
															Uri deleteIdUri = ContentUris
																	.withAppendedId(
																			uri,
																			Integer.parseInt(list
																					.get(position)
																					.get("id")
																					.toString()));
															ContentValues values = new ContentValues();
															// 准备插入新的标题
															values.put(
																	MediaStore.Images.Media.TITLE,
																	modName);
															String url = updateUrl(
																	list.get(
																			position)
																			.get("url")
																			.toString(),
																	modName);
															values.put(
																	"_data",
																	url);
															String[] selectionArgs = new String[] { "modName" };
															mContentResolver
																	.update(deleteIdUri,
																			values,
																			null,
																			null);
														}
														// Requeries MediaStore so the whole list, including
														// this row's url, is rebuilt from the updated table.
														loadData();
													} else {
														Toast.makeText(
																getActivity(),
																"出错!",
																Toast.LENGTH_SHORT)
																.show();
													}
												} else {
													Toast.makeText(
															getActivity(),
															"请输入正确的格式(不包含//)!",
															Toast.LENGTH_SHORT)
															.show();
												}
											}
										}
									})
							.setNegativeButton(
									"取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									}).show();
				}
			}
		};
		// setButton sets the positive button and setButton2 the negative one; the negative button
		// only closes the dialog.
		AlertDialog renameDialog = new AlertDialog.Builder(getActivity())
				.create();
		renameDialog.setView(myView);
		renameDialog.setButton("确定", listenerFileEdit);
		renameDialog.setButton2("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		renameDialog.show();
	}

	/**
	 * Returns url with everything after its last / replaced by name, e.g. ("/sdcard/DCIM/a.mp4",
	 * "b.mp4") gives "/sdcard/DCIM/b.mp4". Returns "" for a null or empty url, or when url ends in
	 * /. A url without any / gives name alone, since index -1 leaves an empty prefix.
	 */
	private String updateUrl(String url, String name) {
		String s = "";
		if (url != null && url.length() > 0) {
			int index = url.lastIndexOf("/");
			if (index + 1 < url.length()) {
				s = url.substring(0, index + 1);
				return s + name;
			}
		}
		return "";
	}

	/**
	 * When isSendBoradCast is true, MediaStore is first asked to index new files: from KitKat on
	 * it scans the public DCIM directory, and before that it sends a media-mounted broadcast for
	 * all of external storage. scanFile returns without waiting, so the query that follows sees
	 * only what is already indexed.
	 */
	public void loadVideoData(boolean isSendBoradCast) {
		if (isSendBoradCast) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				MediaScannerConnection.scanFile(
						getActivity(),
						new String[] { Environment.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_DCIM).getPath() }, null,
						null);

			} else {
				getActivity().sendBroadcast(
						new Intent(
								Intent.ACTION_MEDIA_MOUNTED,
								Uri.parse("file://"
										+ Environment
												.getExternalStorageDirectory())));
			}
			Log.i("RadioItent", "开始获取数据");
			loadData();
		} else {
			Log.i("RadioItent", "开始获取数据");
			loadData();
		}
	}

	/**
	 * Skips the query while the activity is finishing; getVideo also checks this between rows.
	 */
	private void loadData() {
		if (!getActivity().isFinishing()) {
			getVideo();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Takes back the adapter the list still shows, so a delete after a return removes its row.
		adapter = (LocalVideoAdapter) lv_list.getAdapter();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Clearing the adapter makes the next message 1 build a new adapter around the list.
		// getVideo refills that same list on every query, so the rows shown are the rows read.
		adapter = null;
	}

	/**
	 * Runs the same query as loadData on its own thread; getVideo sends its view changes through
	 * handler rather than setting views itself.
	 */
	private class LoadVideoLocal extends Thread {
		@Override
		public void run() {
			if (!getActivity().isFinishing()) {
				getVideo();
			}
		}
	}

	/**
	 * Reads every video in the external MediaStore table, sorted by DISPLAY_NAME, into list. It
	 * sends message 1 after each row so the list grows as it reads, then closes the cursor and
	 * sends message 4 for the final state. A null cursor sends nothing, so the loading view of
	 * message 0 stays up. It stops early between rows when the activity is finishing, and still
	 * sends 4.
	 */
	private void getVideo() {
		// Cleared before the query, so earlier rows are gone even when the query returns null.
		list.clear();
		String url;
		int id, duration;
		long size;
		String tilte = "";
		Log.d("VideoFileFragment", "開始查詢");
		// Kept in the field for the delete and rename actions, which reuse this resolver.
		mContentResolver = getActivity().getContentResolver();
		Cursor cursor = mContentResolver.query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null,
				MediaStore.Video.Media.DISPLAY_NAME);
		if (cursor != null) {
			Log.d("VideoFileFragment", "查詢完成");
			int count = 0;
			while (cursor.moveToNext()) {
				if (getActivity().isFinishing()) {
					break;
				}
				Log.d("VideoFileFragment", "开始遍历第" + count + "个");
				count++;
				int index = cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
				id = cursor.getInt(index);

				index = cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE);
				tilte = cursor.getString(index);

				index = cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
				url = cursor.getString(index);

				index = cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
				duration = cursor.getInt(index);

				index = cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
				size = cursor.getLong(index);

				index = cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED);
				String time = DateFormat.format("yyyy-MM-dd kk:mm:ss",
						cursor.getInt(index)).toString();

				// size / 1024 is long division, so the partial kilobyte is dropped before the
				// float step. For example, 5767168 bytes gives 5632 KB, then 5.5 MB, shown through
				// df as "5.5M".
				float temSize = size / 1024;
				float sizeMb = temSize / 1024;

				HashMap<String, Object> map = new HashMap<String, Object>();
				// The dialogs and the rename read these keys back by the same names, so a key
				// changed here must change there too.
				map.put("id", id);
				map.put("tilte", tilte);
				map.put("url", url);
				map.put("size", df.format(sizeMb) + "M");
				map.put("time", "时长:" + getTimeFromInt(duration));
				map.put("image", null);
				list.add(map);
				// One message per row: with N videos, message 1 runs N times, creating the adapter
				// on the first run and notifying it after that.
				handler.sendEmptyMessage(1);
				if (getActivity().isFinishing()) {
					break;
				}
			}
			cursor.close();
			handler.sendEmptyMessage(4);
		}
	}

	/**
	 * Formats milliseconds as mm:ss with two-digit padding and drops any fraction of a second. For
	 * example, 125000 gives 02:05, and 0 or a negative value gives 00:00. Minutes are not capped,
	 * so 6000000 gives 100:00.
	 */
	public String getTimeFromInt(int time) {
		String s;
		if (time <= 0) {
			s = "00:00";
		} else {
			int minutes = (time / 1000) / 60;
			int seconds = (time / 1000) % 60;
			String minuteText = "";
			String secondText = "";
			if (minutes >= 10) {
				minuteText = String.valueOf(minutes);
			} else {
				minuteText = "0" + String.valueOf(minutes);
			}
			if (seconds >= 10) {
				secondText = String.valueOf(seconds);
			} else {
				secondText = "0" + String.valueOf(seconds);
			}
			s = minuteText + ":" + secondText;
		}
		return s;
	}

	/**
	 * All view changes go through this handler: 0 shows the loading state, 1 shows the rows read
	 * so far, 3 reruns the query, and 4 applies the final state after the cursor closes.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ll_loading.setVisibility(View.VISIBLE);
				ll_nodata.setVisibility(View.GONE);
				lv_list.setVisibility(View.GONE);
				// The flag is saved as soon as the hint is shown, so tv_first appears only until
				// the flag is stored, and later creations hide it.
				if (!sp.getBoolean("isfirst", false)) {
					tv_first.setVisibility(View.VISIBLE);
					editor.putBoolean("isfirst", true);
					editor.commit();
				} else {
					tv_first.setVisibility(View.GONE);
				}
				break;
			case 1:
				// Messages can arrive after the fragment has left its activity, so getActivity is
				// checked before any view changes.
				if (getActivity() != null && !getActivity().isFinishing()) {
					if (isFrist) {
						Log.d("RadioItent", "扫描完成");
						isFrist = false;
					}
					tv_first.setVisibility(View.GONE);
					// ll_progress stays visible until message 4 hides it after the last row.
					ll_progress.setVisibility(View.VISIBLE);
					if (list.size() > 0) {
						ll_nodata.setVisibility(View.GONE);
						ll_loading.setVisibility(View.GONE);
						lv_list.setVisibility(View.VISIBLE);
						// A null adapter (on the first load, or after onStop) gets a new
						// LocalVideoAdapter around list; otherwise the existing adapter is told
						// that list changed.
						if (adapter == null) {
							adapter = new LocalVideoAdapter(getActivity(),
									list);
							lv_list.setAdapter(adapter);
						} else {
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					} else {
						ll_loading.setVisibility(View.GONE);
						tv_first.setVisibility(View.GONE);
						ll_nodata.setVisibility(View.VISIBLE);
						lv_list.setVisibility(View.GONE);
					}
				}
				break;
			case 3:
				if (getActivity() != null && !getActivity().isFinishing()) {
					// getVideo already sends 1 for each row and 4 at the end; the extra 1 here
					// redraws once more after it returns.
					getVideo();
					handler.sendEmptyMessage(1);
				}
				break;
			case 4:
				// Runs once per query after the cursor closes; an empty list shows the no-data
				// view instead of the list.
				ll_progress.setVisibility(View.GONE);
				if (list.size() > 0) {
					ll_nodata.setVisibility(View.GONE);
					ll_loading.setVisibility(View.GONE);
					lv_list.setVisibility(View.VISIBLE);
				} else {
					ll_loading.setVisibility(View.GONE);
					tv_first.setVisibility(View.GONE);
					ll_nodata.setVisibility(View.VISIBLE);
					lv_list.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};
}
