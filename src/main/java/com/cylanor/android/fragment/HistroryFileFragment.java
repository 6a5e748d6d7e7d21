/*
 * Lists previously played videos read from the database and reloads them in onResume. A tap on a
 * history row copies that record into a new HistoryFile and opens the player. A tap on the footer
 * row or the include view asks for an address to play instead. A long press confirms, then deletes
 * the record from the database and from the list. The fragment and its adapter hold the same list
 * object, and thumbnails load in the background, are cached on each item and are redrawn through
 * notifyDataSetChanged.
 */
package com.cylanor.android.fragment;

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
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.cylanor.vrvideo.R;
import com.cylanor.vrvideo.VrPlayerActivity;
import com.cylanor.ykvideo.database.DBAdapter;
import com.cylanor.ykvideo.database.HistoryFile;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 我播放过的视频
 */
public class HistroryFileFragment extends Fragment {

	LinearLayout ll_loading;
	RelativeLayout rl_nodata;
	ListView lv_list;
	/**
	 * ListViewAdapter
	 */
	LocalVideoAdapter adapter;
	DecimalFormat df;
	List<HistoryFile> mList;
	boolean isFrist=true;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	View rootView;
	/**
	 * 添加视频地址的按钮
	 */
	private View view;
	/**
	 * ListView的底部
	 */
	private View myFooterView;

	public HistroryFileFragment() {

	}

	public static final String ARG_PLANET_NUMBER = "planet_number";

	public static final Fragment newInstance(String key) {
		Fragment fragment = new HistroryFileFragment();
		Bundle args = new Bundle();
		args.putString("key", key);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView survives view recreation, so the layout is inflated once per fragment instance,
		// while the listeners below are attached again on each call.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frg_historyfile, container,
					false);
		}
		// The footer sits after the last history row at position mList.size(), which is why the
		// item click treats any position past the list as the add action.
		myFooterView = inflater.inflate(R.layout.items_addhistoryfile, null);
		sp = getActivity().getSharedPreferences("Frist", Context.MODE_PRIVATE);
		editor = sp.edit();
		view = rootView.findViewById(R.id.include);
		lv_list = (ListView) rootView.findViewById(R.id.lv_list);
		rl_nodata = (RelativeLayout) rootView.findViewById(R.id.rl_nodata);
		ll_loading = (LinearLayout) rootView.findViewById(R.id.ll_loading);
		// With "#.#" at most one decimal digit is kept, e.g. 12.345 formats as 12.3.
		df = new DecimalFormat("#.#");

		lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows copy videoid, name, url, size, dateTaken, currentSize, creatTime and remark
				// into a new HistoryFile passed to the player along with the url and name.
				if (position < mList.size()) {
					HistoryFile data = new HistoryFile();
					data.setVideoid(mList.get(position).getVideoid());
					data.setName(mList.get(position).name);
					data.setUrl(mList.get(position).url);
					data.setSize(mList.get(position).size);
					data.setDateTaken(mList.get(position).dateTaken);
					data.setCurrentSize(mList.get(position).getCurrentSize());
					data.setCreatTime(mList.get(position).getCreatTime());
					data.setRemark(mList.get(position).getRemark());
					VrPlayerActivity.start(getActivity(),
							mList.get(position).url, mList.get(position).name,data);
				}else{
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
		return rootView;
	}
	/**
	 * Returning true consumes the long press so the item click does not also fire. The position is
	 * checked again inside the confirm handler, so the footer row, whose position is past the
	 * list, deletes nothing.
	 */
	AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				final int position, long id) {
		new AlertDialog.Builder(getActivity()).setTitle("温馨提醒")
        .setMessage("是否删除该条记录？")
        .setPositiveButton("确定", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){
            	//按下确定键后的事件
                if(mList != null && position<mList.size()){
    				DBAdapter.delHistoryLocalBean(getActivity(), mList.get(position).getId());
    				// mList is the same object the adapter holds, so removing here and notifying
    				// drops the row without reading the database again.
    				mList.remove(position);
    				if(adapter != null){
    					adapter.notifyDataSetChanged();
    				}
    				Toast.makeText(getActivity(), "删除成功", Toast.LENGTH_SHORT).show();
                }
            }
        }).setNegativeButton("取消",null).create().show();
			return true;
		}
		
	};

	@Override
	public void onResume() {
		super.onResume();
		// The list is rebuilt from the database each time the fragment resumes, and a new adapter
		// is created whenever rows exist.
		getVideo();
	}

	public boolean isExternalStorageAvailable() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	private void addDialog() {
		final EditText editText = new EditText(getActivity());
		editText.setHint("输入视频地址");
		new AlertDialog.Builder(getActivity()).setTitle("添加视频")
				.setView(editText)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String url = editText.getText().toString();
						// Only an exactly empty string is rejected; any other text, including
						// spaces, is passed to the player.
						if (url.equals("")) {
							Toast.makeText(getActivity(),
									"播放视频不能为空！" + url,
									Toast.LENGTH_LONG).show();
						} else {
							VrPlayerActivity.start(getActivity(), url,
									"添加视频");
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	private void getVideo() {
		mList = DBAdapter.getHistoryFileDatas(getActivity());
		// getHistoryFileDatas must return a non-null list. The footer-count check keeps
		// addFooterView from adding another copy of the footer on every resume.
		if (mList.size() > 0) {
			rl_nodata.setVisibility(View.GONE);
			adapter = new LocalVideoAdapter(getContext(), mList);
			if (lv_list.getFooterViewsCount() == 0) {
				lv_list.addFooterView(myFooterView);
			}
			lv_list.setAdapter(adapter);
		} else {
			rl_nodata.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Converts milliseconds to mm:ss without capping minutes at 59, e.g. 3725000 gives 3725 s,
	 * which is 62 minutes and 5 seconds, shown as "62:05"; zero or negative input gives "00:00".
	 */
	public String getTimeFromInt(int position) {
		String time = "00:00";
		if (position <= 0) {
		} else {
			// 计算分钟
			int minute = position / 1000 / 60;
			// 计算秒
			int second = position / 1000 % 60;
			// 格式化分钟
			String minuteString;
			if (minute >= 10) {
				minuteString = String.valueOf(minute);
			} else {
				minuteString = "0" + String.valueOf(minute);
			}
			// 格式化秒
			String secondString;
			if (second >= 10) {
				secondString = String.valueOf(second);
			} else {
				secondString = "0" + String.valueOf(second);
			}

			time = minuteString + ":" + secondString;
		}
		return time;
	}

	public class LocalVideoAdapter extends BaseAdapter {

		Context mContext;
		List<HistoryFile> mList;
		ImageLoaders img;
		/**
		 * The list is held by reference, so removals made through the fragment or through
		 * removeItem are seen by both.
		 */
		public LocalVideoAdapter(Context mContext, List<HistoryFile> mList) {
			this.mContext = mContext;
			this.mList = mList;
			img = new ImageLoaders(mContext, R.drawable.empty_photo);
		}

		@Override
		public int getCount() {
			// Only history rows are counted; the ListView adds the footer row itself because the
			// footer was added through addFooterView.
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
			if(position<mList.size()){
				mList.remove(position);
			}
			
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// 如果当前条目是myFooterView，则返回该View，否则返回converView
			View view = convertView;

			if (mList == null) {
				if (position > mList.size()) {
					view = myFooterView;
					return view;
				}
			}

			ViewHolder holder;
			/** 节约时间 提升效率 复用控件 viewholder优化 把item里面控件对象存储到这个viewholder 不存差值 */
			if (convertView == null) {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.items_localvideoadapter, null);
				holder = new ViewHolder();
				holder.tv_titile = (TextView) view.findViewById(R.id.tv_titile);
				holder.tv_time = (TextView) view.findViewById(R.id.tv_time);
				holder.iv_video = (ImageView) view.findViewById(R.id.iv_video);
				holder.tv_size = (TextView) view.findViewById(R.id.tv_size);
				holder.tv_path = (TextView) view.findViewById(R.id.tv_path);
				view.setTag(holder);

			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			if (position >= mList.size()) {
				return null;
			}
			HistoryFile item = mList.get(position);
			// Until a thumbnail is cached, a numeric videoid is treated as a MediaStore video id and
			// its thumbnail is fetched. Otherwise remark is shown as an image address, or else the
			// cached bitmap.
			if (item.image == null) {
				// The placeholder goes on first so that a reused row does not show the previous
				// item's thumbnail while the fetch runs.
				holder.iv_video.setBackgroundResource(R.drawable.empty_photo);
				try{
					// Each bind of a row without a cached image starts a fetch. Once one completes
					// and stores item.image, later binds take the else branch.
					long local_id=Long.parseLong(item.videoid);
					loadBitmap(mContext, local_id, holder.iv_video,this,position);
				}catch( NumberFormatException e){
					e.printStackTrace();
					if(item.remark != null){
						img.DisplayImage(item.remark, holder.iv_video);
					}else{
						holder.iv_video
						.setBackgroundDrawable(new BitmapDrawable(item.image));
					}
				}
			} else {
				if(item.remark != null){
					img.DisplayImage(item.remark, holder.iv_video);
				}else{
					holder.iv_video
					.setBackgroundDrawable(new BitmapDrawable(item.image));
				}
			}
			holder.tv_titile.setText(item.name);
			String path = item.url;
			// 去掉文件名，只保留所在目录
			if (path != null && !path.equals("null") && path.lastIndexOf("/") >= 0) {
				path = path.substring(0, path.lastIndexOf("/"));
			}

			if (path != null && path.contains("http://")) {
				holder.tv_path.setText("存储路径:互联网");
			} else {
				holder.tv_path.setText("存储路径:" + path);
			}

			holder.tv_size.setText(item.size);
			
			try {
				holder.tv_time.setText(item.dateTaken);
			} catch (NumberFormatException e) {
				holder.tv_time.setText("");
				e.printStackTrace();
			}
			
			return view;
		}
		
		/**
		 * The MINI_KIND thumbnail for the MediaStore id is fetched off the main thread.
		 * onPostExecute runs on the main thread, stores the bitmap on the item if that position
		 * still exists, and notifies the adapter so getView redraws the row. A null result stores
		 * nothing, so the next bind of that row fetches again.
		 */
		public void loadBitmap(final Context context, long id,ImageView iv,final LocalVideoAdapter adapter,final int position) {      
			new AsyncTask<Long, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(Long... params) {
					Log.d("VideoFileFragment","开始获取图片：第"+position+"个图片");
					Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(),
							  params[0].longValue(), MediaStore.Video.Thumbnails.MINI_KIND, null);
					return bitmap;
				}

				@Override
				protected void onPostExecute(Bitmap result) {
					super.onPostExecute(result);
					Log.d("VideoFileFragment","完成获取图片：第"+position+"个图片");
					if(result!=null){
							if (mList.size() > position) {
								mList.get(position).image = result;
							}
						adapter.notifyDataSetChanged();
					}
					
				}
			}.execute(id);
		}
		/**
		 * Keeps a row's child views in the row's tag so that reused rows skip findViewById.
		 */
		class ViewHolder {
			public TextView tv_path;
			public TextView tv_size;
			public TextView tv_time;
			public TextView tv_titile;
			public ImageView iv_video;
		}
	}
}
