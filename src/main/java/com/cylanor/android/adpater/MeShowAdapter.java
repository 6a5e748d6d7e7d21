package com.cylanor.android.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylanor.android.been.MeShow;
import com.cylanor.android.file.util.ImageLoaders;
import com.cylanor.vrvideo.R;

import java.util.List;

public class MeShowAdapter extends BaseAdapter {
	private Context mContext;
	private List<MeShow> mList;
	private GridView mGridView;
	private ImageLoaders mImageLoader;

	public MeShowAdapter(Context context, List<MeShow> list, GridView gridView) {
		mContext = context;
		mList = list;
		mGridView = gridView;
		mImageLoader = new ImageLoaders(context, R.drawable.empty_photo);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.util_meshow_item, parent, false);
		}
		ImageView poster = (ImageView) convertView.findViewById(R.id.util_meshow_poster);
		if (mGridView.getColumnWidth() > 0) {
			poster.getLayoutParams().height = mGridView.getColumnWidth();
		}
		MeShow item = mList.get(position);
		mImageLoader.DisplayImage(item.getPoster_path_128(), poster);
		((TextView) convertView.findViewById(R.id.util_meshow_nickname)).setText(item.getNickname());
		((TextView) convertView.findViewById(R.id.util_meshow_online)).setText(item.getOnlineCount() + "人在线");
		return convertView;
	}
}
