/*
 * Shows the panoramic video history records stored through DBAdapter in a list, and reloads them
 * every time the screen resumes. Tapping a record opens VrPlayerActivity with a copy of that
 * record. The footer row and the include view both open a dialog for typing a video address. A
 * long press deletes the record from the database and from the shared list. LocalVideoAdapter
 * holds the same list object as the activity, loads MediaStore thumbnails in the background,
 * stores them in each item's image field, then refreshes the rows.
 */
package com.cylanor.vrvideo;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylanor.android.file.util.ImageLoaders;
import com.cylanor.ykvideo.database.DBAdapter;
import com.cylanor.ykvideo.database.HistoryFile;

import java.text.DecimalFormat;
import java.util.List;

public class HistroryVRFileActivity extends Activity {
	public static final String ARG_PLANET_NUMBER = "planet_number";
	ListView lv_list;
	private View view;
	List<HistoryFile> mList;
	LocalVideoAdapter adapter;
	RelativeLayout rl_nodata;
	LinearLayout ll_loading;

	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	boolean isFrist = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frg_historyfile);
		// Inflated once here so that getVideo can add the same footer on any resume without
		// creating duplicates.
		myFooterView = LayoutInflater.from(this).inflate(R.layout.items_addhistoryfile, null);
		sp = getSharedPreferences("Frist", MODE_PRIVATE);
		editor = sp.edit();

		view = findViewById(R.id.include);
		lv_list = (ListView) findViewById(R.id.lv_list);
		rl_nodata = (RelativeLayout) findViewById(R.id.rl_nodata);
		ll_loading = (LinearLayout) findViewById(R.id.ll_loading);
		df = new DecimalFormat("#.#");
		// 跳转页面
		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// The footer sits right after the records, so its position equals mList.size().
				// With three records, positions 0 to 2 open the player and position 3 opens the
				// add dialog.
				if (position < mList.size()) {
					// Copies the record's fields into a new HistoryFile, without the cached
					// thumbnail in image, and passes it to the player along with url and name.
					HistoryFile data = new HistoryFile();
					data.setVideoid(mList.get(position).getVideoid());
					data.setName(mList.get(position).name);
					data.setUrl(mList.get(position).url);
					data.setSize(mList.get(position).size);
					data.setDateTaken(mList.get(position).dateTaken);
					data.setCurrentSize(mList.get(position).getCurrentSize());
					
					data.setCreatTime(mList.get(position).getCreatTime());
					data.setRemark(mList.get(position).getRemark());
					VrPlayerActivity.start(HistroryVRFileActivity.this, mList.get(position).url, mList.get(position).name,data);

				} else {
					addDialog();
				}

			}
		});

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addDialog();
			}
		});

		lv_list.setOnItemLongClickListener(onItemLongClickListener);
		initActionBar("全景视频历史记录");

	}

	private void initActionBar(String title) {
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(title);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading here instead of in onCreate picks up database changes made while another
		// screen was in front.
		getVideo();

	}

	public boolean isExternalStorageAvailable() {
		String state = Environment.getExternalStorageState();
		// A read-only mount reports a different state, so it returns false here.
		return state.equals(Environment.MEDIA_MOUNTED);
	}

	AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
			new AlertDialog.Builder(HistroryVRFileActivity.this).setTitle("温馨提醒").setMessage("是否删除该条记录？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Checks the bounds again at confirm time, because a resume may have replaced
					// mList after the dialog opened. A long press on the footer row also fails
					// this check.
					if (mList != null && position < mList.size()) {
						// The database id has to be read before the in-memory removal shifts later
						// rows down by one.
						DBAdapter.delHistoryLocalBean(HistroryVRFileActivity.this, mList.get(position).getId());
						mList.remove(position);
						if (adapter != null)
							adapter.notifyDataSetChanged();
						Toast.makeText(HistroryVRFileActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
					}
				}
			}).setNegativeButton("取消", null).create().show();
			// Returning true consumes the long press, so the item click listener does not also
			// fire.
			return true;
		}
	};

	@Override
	public void onStop() {
		super.onStop();
	}

	private void getVideo() {
		// Each call replaces mList with a new list, and the new adapter below wraps that same
		// object.
		mList = DBAdapter.getHistoryFileDatas(this);

		if (mList.size() > 0) {
			rl_nodata.setVisibility(View.GONE);
			adapter = new LocalVideoAdapter(this, mList);
			// The footer is added before setAdapter, and only when none is present, so repeated
			// resumes keep a single add row.
			if (lv_list.getFooterViewsCount() == 0) {
				lv_list.addFooterView(myFooterView);// 把添加视频的条目作为FooterView加入
			}
			lv_list.setAdapter(adapter);
		} else {
			rl_nodata.setVisibility(View.VISIBLE);
		}
	}

	public class LocalVideoAdapter extends BaseAdapter {
		Context mContext;
		List<HistoryFile> mList;
		ImageLoaders img;

		public LocalVideoAdapter(Context mContext, List<HistoryFile> mList) {
			this.mContext = mContext;
			this.mList = mList;
			img = new ImageLoaders(mContext, R.drawable.empty_photo);
		}

		@Override
		public int getCount() {
			// Only records are counted. ListView wraps this adapter to serve the footer itself, so
			// getView is asked only for record positions.
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void removeItem(int position) {
			// Ignores an index that is out of range.
			if (position < mList.size()) {
				mList.remove(position);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (mList == null && position > mList.size()) {
				return myFooterView;
			}
			ViewHolder h;
			// A recycled row already carries its ViewHolder in its tag, so the findViewById
			// lookups run only for new rows.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.items_localvideoadapter, null);
				h = new ViewHolder();
				h.tv_titile = (TextView) convertView.findViewById(R.id.tv_titile);
				h.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				h.iv_video = (ImageView) convertView.findViewById(R.id.iv_video);
				h.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
				h.tv_path = (TextView) convertView.findViewById(R.id.tv_path);
				convertView.setTag(h);
			} else {
				h = (ViewHolder) convertView.getTag();
			}
			if (position >= mList.size()) {
				return null;
			}

			HistoryFile item = mList.get(position);
			if (item.image == null) {
				h.iv_video.setBackgroundResource(R.drawable.empty_photo);
				try {
					// Until a bitmap is cached in image, a numeric videoid is taken as a MediaStore
					// video id and its thumbnail is loaded in the background. Otherwise remark is
					// shown as an image source, falling back to the bitmap cached in image.
					long id = Long.parseLong(item.videoid);
					loadBitmap(mContext, id, h.iv_video, this, position);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					if (item.remark != null) {
						this.img.DisplayImage(item.remark, h.iv_video);
					} else {
						h.iv_video.setBackgroundDrawable(new BitmapDrawable(item.image));
					}
				}
			} else {
				// Once a thumbnail is cached, a non-null remark is still preferred as the image
				// source.
				if (item.remark != null) {
					this.img.DisplayImage(item.remark, h.iv_video);
				} else {
					h.iv_video.setBackgroundDrawable(new BitmapDrawable(item.image));
				}
			}
			h.tv_titile.setText(item.name);
			String path = item.url;
			// Trims the file name to show the folder, so "/sdcard/VR/a.mp4" becomes "/sdcard/VR".
			// The literal text "null" and paths without a slash are left unchanged.
			if (path != null && !path.equals("null") && path.lastIndexOf("/") >= 0) {
				path = path.substring(0, path.lastIndexOf("/"));
			}
			if (path != null && path.contains("http://")) {
				h.tv_path.setText("存储路径:" + "互联网");
			} else {
				h.tv_path.setText("存储路径:" + path);
			}
			h.tv_size.setText(item.size);
			try {
				h.tv_time.setText(item.dateTaken);
			} catch (NumberFormatException e) {
				h.tv_time.setText("");
				e.printStackTrace();
			}
			return convertView;
		}

		/**
		 * The thumbnail query runs on a background thread, and the result is applied on the UI
		 * thread. Each call starts its own task for one row.
		 */
		public void loadBitmap(final Context context, final long id, final ImageView iv, final LocalVideoAdapter adapter, final int position) {
			new AsyncTask<Long, Void, Bitmap>() {

				@Override
				protected Bitmap doInBackground(Long... params) {
					Log.d("VideoFileFragment", "开始获取图片：第" + position + "个图片");
					return MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), params[0], MediaStore.Video.Thumbnails.MINI_KIND, null);
				}

				@Override
				protected void onPostExecute(Bitmap result) {
					super.onPostExecute(result);
					Log.d("VideoFileFragment", "完成获取图片：第" + position + "个图片");
					// A null thumbnail leaves the placeholder in place and triggers no refresh.
					if (result != null) {
						// A deletion may shrink the list before the task finishes, so the position
						// is checked before the bitmap is stored.
						if (mList.size() > position) {
							mList.get(position).image = result;
						}
						// Because image is now set, the next getView for this row does not start
						// another load.
						adapter.notifyDataSetChanged();
					}

				}

			}.execute(id);
		}

		class ViewHolder {
			public ImageView iv_video;
			public TextView tv_titile;
			public TextView tv_size;
			public TextView tv_path;
			public TextView tv_time;
		}

	}

	/**
	 * 添加弹框
	 */
	private void addDialog() {
		// An empty text field gets a toast. Any other text, including only spaces, is passed to
		// the player as the address under a fixed title.
		final EditText et = new EditText(this);
		et.setHint("输入视频地址");
		new AlertDialog.Builder(this).setTitle("添加视频").setView(et).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String input = et.getText().toString();
				if (input.equals("")) {
					Toast.makeText(HistroryVRFileActivity.this, "播放视频不能为空！" + input, Toast.LENGTH_LONG).show();
				} else {
					VrPlayerActivity.start(HistroryVRFileActivity.this, input, "添加视频");
				}
			}
		}).setNegativeButton("取消", null).show();
	}

	DecimalFormat df;

	/**
	 * Zero or negative input returns "00:00".
	 */
	public String getTimeFromInt(int time) {
		String s = "00:00";

		if (time <= 0) {
			s = "00:00";
		} else {

			// minutes holds whole minutes and seconds holds the remaining seconds, both from a
			// millisecond input. For example, 125000 gives "02:05". Minutes are not wrapped at 60,
			// so 3725000 gives "62:05".
			int minutes = time / 1000 / 60;
			int seconds = time / 1 / 1000 % 60;
			String minuteText;
			// Values below ten get a leading zero, so 7 becomes "07".
			if (minutes >= 10) {
				minuteText = String.valueOf(minutes);
			} else {
				minuteText = "0" + String.valueOf(minutes);
			}
			String secondText;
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
	 * The same footer view instance is used both by onCreate and by getVideo.
	 */
	private View myFooterView;

}
