/*
 * Browses web video sites in a WebView with back, forward, refresh and go-to-first buttons. The
 * start URL and the title arrive in the launching intent's extras under the keys "url" and
 * "titile", and menu items switch to other sites by calling init again. After every page finishes,
 * myWebViewClient syncs the back and forward buttons with the WebView history, while
 * myWebChromeClient feeds the progress bar. The hardware back key walks back through page history
 * before it leaves the screen.
 */
package com.cylanor.vrvideo;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends Activity implements View.OnClickListener {
	private WebView webview;
	/**
	 * onCreate replaces this default with the "url" extra before any load.
	 */
	private String url = "http://ossweb-img.qq.com/images/bns/act/a20121023intro/video.swf?autoplay=false&flv=http://down.qq.com/bns/video/plot.f4v&src=http://";
	private ProgressBar pb;
	private TextView cprogressbar;
	private PopupWindow pop;
	private ImageView btn_back;
	private ImageView btn_foward;
	private ImageView btn_stop;
	private ImageView btn_first;
	private View popview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_webview);
		Bundle bundle = getIntent().getExtras();
		// The extras bundle is used directly, so the launching intent must carry extras.
		url = bundle.getString("url");
		initActionBar(bundle.getString("titile"));
		// Views are bound before init and setEvents use them.
		findViewId();
		init(url);
		setEvents();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.web_video, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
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
		// Each site item replaces url and runs init again, which loads the new address into the
		// same WebView, so its history is kept.
		case R.id.tenxun:
			url = "http://m.v.qq.com";
			init(url);
			break;
		case R.id.youku:
			url = "http://m.youku.com";
			init(url);
			break;
		case R.id.mangguo:
			url = "http://m.hunantv.com/#/index";
			init(url);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void findViewId() {
		webview = (WebView) findViewById(R.id.webview);
		pb = (ProgressBar) findViewById(R.id.progressbar);
		cprogressbar = (TextView) findViewById(R.id.cprogressbar);
		btn_back = (ImageView) findViewById(R.id.btn_back);
		btn_foward = (ImageView) findViewById(R.id.btn_foward);
		btn_first = (ImageView) findViewById(R.id.btn_first);
		btn_stop = (ImageView) findViewById(R.id.btn_stop);

		// The stop button acts only as a reload and shows the refresh icon.
		btn_stop.setEnabled(true);
		btn_stop.setImageResource(R.drawable.webviewtab_refresh);
	}

	/**
	 * Reapplies the settings and installs fresh client objects on each call, so it can be called
	 * again for each new address.
	 */
	private void init(String url) {
		WebSettings set = webview.getSettings();
		set.setJavaScriptEnabled(true);
		set.setPluginState(WebSettings.PluginState.ON);
		// 设置progressbar
		pb.setVisibility(View.VISIBLE);
		cprogressbar.setVisibility(View.VISIBLE);
		pb.setMax(100);
		webview.loadUrl(url);
		webview.setWebViewClient(new myWebViewClient());
		webview.setWebChromeClient(new myWebChromeClient());
	}

	private void setEvents() {
		btn_back.setOnClickListener(this);
		btn_foward.setOnClickListener(this);
		// Both history buttons start out disabled; onPageFinished enables them once the history
		// allows.
		btn_back.setEnabled(false);
		btn_back.setImageResource(R.drawable.webviewtab_backl);
		btn_foward.setImageResource(R.drawable.webviewtab_forward);
		btn_foward.setEnabled(false);
		btn_first.setOnClickListener(this);
		btn_stop.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key while there is page history; otherwise the default handling closes
		// the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			if (webview.canGoBack()) {
				webview.goBack();
			}
			// After a step back, the forward button is updated from the WebView's current history
			// state.
			if (!webview.canGoForward()) {
				btn_foward.setEnabled(false);
				btn_foward.setImageResource(R.drawable.webviewtab_forward_disable);
			} else {
				btn_foward.setEnabled(true);
				btn_foward.setImageResource(R.drawable.webviewtab_forward);
			}
			break;
		case R.id.btn_foward:
			if (webview.canGoForward()) {
				webview.goForward();
			}
			if (!webview.canGoBack()) {
				btn_back.setEnabled(false);
				btn_back.setImageResource(R.drawable.webviewtab_back_disable);
			} else {
				btn_back.setEnabled(true);
				btn_back.setImageResource(R.drawable.webviewtab_backl);
			}
			break;
		case R.id.btn_stop:
			webview.reload();
			break;
		case R.id.btn_first:
			// Index of the current history entry; stepping by its negative lands on entry 0, so
			// index 3 gives goBackOrForward(-3). At index 0 the step is 0.
			int steps = webview.copyBackForwardList().getCurrentIndex();
			webview.goBackOrForward(-steps);
			break;

		}

	}

	private class myWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (pb.getVisibility() == View.VISIBLE) {
				pb.setVisibility(View.GONE);
			}
			if (cprogressbar.getVisibility() == View.VISIBLE) {
				cprogressbar.setVisibility(View.GONE);
			}
			// Runs after every page load, including back, forward and reload, so the buttons match
			// the history once the load ends.
			if (webview.canGoForward()) {
				btn_foward.setEnabled(true);
				btn_foward.setImageResource(R.drawable.webviewtab_forward);
			} else {
				btn_foward.setEnabled(false);
				btn_foward.setImageResource(R.drawable.webviewtab_forward_disable);
			}
			if (webview.canGoBack()) {
				btn_back.setEnabled(true);
				btn_back.setImageResource(R.drawable.webviewtab_backl);
			} else {
				btn_back.setEnabled(false);
				btn_back.setImageResource(R.drawable.webviewtab_back_disable);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Shows the indicators for the new load; returning the default lets the WebView load
			// the link itself.
			pb.setVisibility(View.VISIBLE);
			cprogressbar.setVisibility(View.VISIBLE);
			pb.setMax(100);

			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	private class myWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Progress runs from 0 to 100, which matches setMax(100) in init; at 100 both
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

}
