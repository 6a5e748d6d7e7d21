/*
 * Shows a grid of channel buttons and turns each tap into an activity launch. Seven category
 * buttons open TVlistActivity with an index from 0 to 6 and a title. Two other buttons replace
 * that intent, one to open a web page and one to open MeShowActivity. The inflated view is cached
 * and reused across view creations.
 */
package com.cylanor.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylanor.vrvideo.MeShowActivity;
import com.cylanor.vrvideo.R;
import com.cylanor.vrvideo.TVlistActivity;
import com.cylanor.vrvideo.WebViewActivity;

public class TvFragment extends Fragment {
	public static final String ARG_PLANET_NUMBER = "planet_number";

	View rootView;
	Intent intent;

	/**
	 * Returns a new instance of this fragment with the given key.
	 */
	public static final Fragment newInstance(String key) {
		// The key is stored in the arguments bundle under "key".
		Fragment fragment = new TvFragment();
		Bundle bundle = new Bundle();
		bundle.putString("key", key);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the xml file for the fragment
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_planet, container,
					false);
			rootView.findViewById(R.id.btn_tuijian).setOnClickListener(
					onClickListener);
			rootView.findViewById(R.id.btn_yangshi).setOnClickListener(
					onClickListener);
			rootView.findViewById(R.id.btn_weishi).setOnClickListener(
					onClickListener);
			rootView.findViewById(R.id.btn_palce).setOnClickListener(
					onClickListener);
			rootView.findViewById(R.id.btn_daohang).setOnClickListener(
					onClickListener);
			rootView.findViewById(R.id.btn_sport).setOnClickListener(
					onClickListener);
			rootView.findViewById(R.id.btn_game).setOnClickListener(
					onClickListener);
			rootView.findViewById(R.id.btn_gangao).setOnClickListener(
					onClickListener);
			rootView.findViewById(R.id.btn_meshow).setOnClickListener(
					onClickListener);
		}
		// Detach the cached view from its previous parent before reuse
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The list intent is the default, so an id that no case matches still opens the list
			// screen, only without index or title extras.
			intent = new Intent(getActivity(), TVlistActivity.class);
			switch (v.getId()) {
			case R.id.btn_tuijian:
				intent.putExtra("index", 0);
				intent.putExtra("title", "推荐");
				break;
			case R.id.btn_yangshi:
				intent.putExtra("index", 1);
				intent.putExtra("title", "央视");
				break;
			case R.id.btn_weishi:
				intent.putExtra("index", 2);
				intent.putExtra("title", "卫视");
				break;
			case R.id.btn_palce:
				intent.putExtra("index", 3);
				intent.putExtra("title", "地方频道");
				break;
			case R.id.btn_sport:
				intent.putExtra("index", 4);
				intent.putExtra("title", "体育频道");
				break;
			case R.id.btn_game:
				intent.putExtra("index", 5);
				intent.putExtra("title", "游戏频道");
				break;
			case R.id.btn_gangao:
				intent.putExtra("index", 6);
				intent.putExtra("title", "港澳台");
				break;
			case R.id.btn_daohang:
				// This case replaces the list intent; its extras use the keys "url" and "titile",
				// not the "title" key the category cases use.
				intent = new Intent(getActivity(), WebViewActivity.class);
				intent.putExtra("url",
						"http://m.v.qq.com/?bd_source_light=234487");
				intent.putExtra("titile", "视频点播");
				break;
			case R.id.btn_meshow:
				intent = new Intent(getActivity(), MeShowActivity.class);
				break;
			default:
				break;
			}
			getActivity().startActivity(intent);
		}
	};

}
