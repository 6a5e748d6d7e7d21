/*
 * Shows a grid of episodes passed in through the launching intent and lets the user pick several
 * of them to queue as one download batch. Selection state lives on each list item's select field
 * (1 picked, 0 not), in a list that the activity and its inner adapter share. downCount tracks how
 * many items are picked and drives the download button's label. Tapping a cell toggles its flag
 * and redraws the grid, cancel clears every flag, and download gathers the picked items in list
 * order and hands their ids and built names to DownloadManager.
 */
package com.cylanor.vrvideo;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.cylanor.android.util.VideoAdressListParcelable;
import com.cylanor.android.ykplaer.YKDownManagerActivity;
import com.youku.service.download.DownloadManager;

import java.util.ArrayList;

/**
 * 优酷 下载选集 页面
 */
public class YouKuDownActivity extends Activity implements View.OnClickListener {

	private GridView gridview;
	/**
	 * Episode list from the intent; the adapter holds this same list, so select flags written by
	 * either side are seen by both.
	 */
	ArrayList<VideoAdressListParcelable> adresslists;
	private JuJiBaseAdataper adataper;
	private Button btn_cancel;
	private Button btn_down;
	/**
	 * Title from the intent, used both as the action bar title and as the prefix of each queued
	 * download's name.
	 */
	String name = "";
	// 选中待下载的个数
	private int downCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_ykdown);
		gridview = (GridView) findViewById(R.id.gridview);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_down = (Button) findViewById(R.id.btn_down);
		btn_cancel.setOnClickListener(this);
		btn_down.setOnClickListener(this);

		// The list, adapter and title are set only when the intent carries extras; the button
		// handlers below use adresslists and adataper without a null check.
		Bundle bundle = getIntent().getExtras();
		if (null != bundle) {
			adresslists = bundle.getParcelableArrayList("videoadress");
			name = bundle.getString("title");
			initActionBar(name);
			adataper = new JuJiBaseAdataper(adresslists);
			gridview.setAdapter(adataper);

		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.down_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar's up arrow closes this screen; the download-manager menu entry opens
		// YKDownManagerActivity on top of it.
		case android.R.id.home:
			finish();
			break;

		case R.id.xzgl:
			startActivity(new Intent(YouKuDownActivity.this,YKDownManagerActivity.class));
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void initActionBar(String title) {
		ActionBar actionBar = this.getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(title);
	}

	/**
	 * 下载单个文件
	 */
	private void doDownload(String videoId, String name) {
		// Queues one task under the given video id and display name.
		DownloadManager.getInstance().createDownload(videoId, name,null);   ///从DownLoadManager中创建一个任务
	}

	/**
	 * 下载多个文件
	 */
	private void doDownloads(String[] videoId, String[] names) {
		// Queues every id in one call; ids[i] is paired with names[i], so both arrays must have
		// the same length and order.
		DownloadManager.getInstance().createDownloads(videoId, names,null);   ///从DownLoadManager中创建多个任务
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			// Cancel clears every item's flag, then the redraw and the reset of downCount and the
			// label bring the grid and the button back in line with the list.
			for (int i = 0; i < adresslists.size(); i++) {
				adresslists.get(i).select = 0;
			}
			adataper.notifyDataSetChanged();
			downCount = 0;
			btn_down.setText("立即下载");
			break;
		case R.id.btn_down:
			// With nothing picked, a toast is shown and nothing is queued.
			if(downCount==0){
				Toast.makeText(YouKuDownActivity.this, "请选择要下载的视频", Toast.LENGTH_SHORT).show();
			}else{
				// The arrays are sized from downCount, so that count must equal the number of
				// items whose select is 1 for every slot to be filled.
				String ids[] = new String[downCount];
				String names[] = new String[downCount];
				ArrayList<VideoAdressListParcelable> lsAdresslists = new ArrayList<VideoAdressListParcelable>();
				// The first pass keeps picked items in list order, and the second builds the
				// parallel arrays from them. Picking the 2nd and 4th of five items gives downCount
				// 2 and two filled slots, in that order.
				for (int i = 0; i < adresslists.size(); i++) {
					VideoAdressListParcelable adressListParcelable = adresslists
							.get(i);
					if (adressListParcelable.select == 1) {
						lsAdresslists.add(adressListParcelable);
					}
				}

				for (int i = 0; i < lsAdresslists.size(); i++) {
					VideoAdressListParcelable adressListParcelable = lsAdresslists
							.get(i);
					ids[i] = adressListParcelable.id;
					// Download name is the title, a space, the item's order and the episode
					// suffix; with title "A" and order 3 that gives "A 3" followed by the suffix.
					names[i] = name + " " + adressListParcelable.order + "集";
				}
				if (ids.length != 0) {
					doDownloads(ids, names);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Grid adapter over the shared episode list; each cell shows one item's order and reflects and
	 * toggles its select flag.
	 */
	class JuJiBaseAdataper extends BaseAdapter {
		ArrayList<VideoAdressListParcelable> adresslist;

		public JuJiBaseAdataper(
				ArrayList<VideoAdressListParcelable> adresslist) {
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
			// The position doubles as the id; items carry no stable id of their own here.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Rows are recycled through a ViewHolder, so every bind has to reset the background,
			// text color, text and listener, or a reused cell would keep the previous item's look.
			if (convertView == null) {
				convertView = LayoutInflater.from(YouKuDownActivity.this).inflate(
						R.layout.gridview_items_youkujuji, null);
				holder = new ViewHolder();
				holder.tv_juji = (TextView) convertView
						.findViewById(R.id.tv_juji);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The cell's look follows the select flag: the focused shape with white text when
			// picked, the default shape with the jujl_gd_text color otherwise.
			final VideoAdressListParcelable item = adresslist.get(position);
			// 判断是否选中
			if(item.select == 1){
				holder.tv_juji.setBackgroundResource(R.drawable.shape_juji_focused);
				holder.tv_juji.setTextColor(Color.WHITE);
			}else{
				holder.tv_juji.setBackgroundResource(R.drawable.shape_juji_bg);
				holder.tv_juji.setTextColor(ColorStateList.valueOf(
						YouKuDownActivity.this.getResources().getColor(R.color.jujl_gd_text)));
			}
			holder.tv_juji.setText(item.order+"集");
			// The listener is attached again on each bind so that it captures this position's item
			// rather than the item that was bound to the reused view before.
			holder.tv_juji.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(item.select == 1){
						adresslist.get(position).select = 0;
						// The count is lowered only while it is above zero, so it cannot go
						// negative; the label shows the count in parentheses after the change.
						if(downCount!=0)
						{
							downCount = downCount-1;
							btn_down.setText("立即下载("+downCount+")");
						}else{
							btn_down.setText("立即下载");
						}
					}else{
						// Picking raises the count by one and writes it into the button label.
						adresslist.get(position).select = 1;
						downCount =downCount+1;
						btn_down.setText("立即下载("+downCount+")");
					}
					// Redrawing the whole grid makes the tapped cell pick up its new background
					// and text color.
					adataper.notifyDataSetChanged();
				}
			});
			return convertView;
		}

		class ViewHolder {
			public TextView tv_juji;
		}
	}
}
