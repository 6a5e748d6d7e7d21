package com.cylanor.android.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cylanor.vrvideo.R;

import java.util.HashMap;
import java.util.List;

public class LocalVideoAdapter extends BaseAdapter {
	private Context mContext;
	private List<HashMap<String, Object>> mList;

	public LocalVideoAdapter(Context context, List<HashMap<String, Object>> list) {
		mContext = context;
		mList = list;
	}

	public void removeItem(int position) {
		mList.remove(position);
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.util_localvideo_item, parent, false);
		}
		HashMap<String, Object> item = mList.get(position);
		((TextView) convertView.findViewById(R.id.util_localvideo_title)).setText(String.valueOf(item.get("tilte")));
		((TextView) convertView.findViewById(R.id.util_localvideo_size)).setText(String.valueOf(item.get("size")));
		((TextView) convertView.findViewById(R.id.util_localvideo_time)).setText(String.valueOf(item.get("time")));
		return convertView;
	}
}
