/*
 * Lists the entries that Util.getTvList returns for the index extra, each a string array, under
 * the title taken from the title extra. A tap opens VideoViewDemo with the entry's element 1 as
 * url and element 0 as filename.
 */
package com.cylanor.vrvideo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cylanor.android.file.util.Util;

import java.util.ArrayList;
import java.util.List;

public class TVlistActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_list);
		setTitle(getIntent().getStringExtra("title"));
		// Final so the click listener reads the same list the names came from; positions line up
		// because names are added in list order.
		final List<String[]> channels = Util.getTvList(this, getIntent().getIntExtra("index", 0));
		List<String> names = new ArrayList<String>();
		for (String[] channel : channels) {
			// Element 0 is the text shown in the list; every entry must also have element 1, since
			// the tap handler reads it.
			names.add(channel[0]);
		}
		ListView listView = (ListView) findViewById(R.id.app_list_view);
		listView.setEmptyView(findViewById(R.id.app_empty));
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(TVlistActivity.this, VideoViewDemo.class);
				intent.putExtra("url", channels.get(position)[1]);
				intent.putExtra("filename", channels.get(position)[0]);
				startActivity(intent);
			}
		});
	}
}
