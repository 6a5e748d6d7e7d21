/*
 * Hosts a fixed web page in a WebView and lets that page start VR playback. init enables
 * JavaScript, loads the page and registers JavaScriptObj under the name "myObj". When the page
 * calls playToVr, a HistoryFile record is built and handed, with the URL and name, to
 * VrPlayerActivity.start. Both clients drive the same progress bar and text, which are shown when
 * a load starts and hidden when it completes.
 */
package com.cylanor.vrvideo;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cylanor.ykvideo.database.HistoryFile;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SetJavaScriptEnabled")
public class VrWebAvtivity extends Activity {
	private WebView webview;
	private static final String url = "http://www.vrsite.example/vr.html";
	private ProgressBar pb;
	private TextView cprogressbar;
	/**
	 * Shared by every playToVr call to stamp the record id.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_vrweb);
		findViewId();
		initActionBar("VR视频");
		init(url);
	}

	private void findViewId() {
		webview = (WebView) findViewById(R.id.webview);
		pb = (ProgressBar) findViewById(R.id.progressbar);
		cprogressbar = (TextView) findViewById(R.id.cprogressbar);
	}

	/**
	 * 初始化actionbar
	 */
	private void initActionBar(String title) {
		ActionBar actionBar = getActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(title);
	}

	/**
	 * Actionbar点击
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		}
		return super.onOptionsItemSelected(item);
	}

	private void init(String url) {
		WebSettings set = webview.getSettings();
		// JavaScript must be on for the page to reach the bridge object.
		set.setJavaScriptEnabled(true);
		set.setPluginState(WebSettings.PluginState.ON);
		// 设置progressbar
		pb.setVisibility(View.VISIBLE);
		cprogressbar.setVisibility(View.VISIBLE);
		pb.setMax(100);
		webview.loadUrl(url);
		webview.addJavascriptInterface(new JavaScriptObj(this), "myObj");
		webview.setWebViewClient(new myWebViewClient());
		webview.setWebChromeClient(new myWebChromeClient());
	}

	private class myWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Hides the indicators when the page finishes, even if progress never reported 100.
			if (pb.getVisibility() == View.VISIBLE) {
				pb.setVisibility(View.GONE);
			}
			if (cprogressbar.getVisibility() == View.VISIBLE) {
				cprogressbar.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning the default lets the WebView load the link itself; the indicators are
			// shown again for that load.
			pb.setVisibility(View.VISIBLE);
			cprogressbar.setVisibility(View.VISIBLE);
			pb.setMax(100);
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	private class myWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Progress runs from 0 to 100, which matches setMax(100) in init; at 100 the
			// indicators are hidden.
			pb.setProgress(newProgress);
			if (newProgress == 100) {
				pb.setVisibility(View.GONE);
				cprogressbar.setVisibility(View.GONE);
			}
			pb.postInvalidate();
			super.onProgressChanged(view, newProgress);
		}
	}

	private class JavaScriptObj {
		Context mCtx;

		public JavaScriptObj(Context ctx) {
			mCtx = ctx;
		}

		/**
		 * This annotation exposes the method to page script, which calls it as myObj.playToVr(img,
		 * url, name).
		 */
		@JavascriptInterface
		public void playToVr(String img, String url, String name) {
			HistoryFile data = new HistoryFile();
			// The id is the current local time formatted down to the second.
			data.setVideoid(sdf.format(new Date()));
			data.setName(name);
			data.setUrl(url);
			// The image argument is stored in the remark field.
			data.setRemark(img);
			VrPlayerActivity.start(VrWebAvtivity.this, url, name, data);
		}
	}
}
