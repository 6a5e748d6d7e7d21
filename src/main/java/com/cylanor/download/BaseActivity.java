/*
 * Base activity that gives subclasses a private "config" SharedPreferences with a shared editor,
 * the App instance, and an intent that targets DownloadService. initView must run before getSp,
 * edit or getStringValueByConfigFile are used, because those fields stay null until it does.
 */
package com.cylanor.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.cylanor.vrvideo.App;

public class BaseActivity extends Activity {
	private App myApp;
	private SharedPreferences sp;
	protected SharedPreferences.Editor edit;
	private Context mContext;

	public void initView() {
		sp = getSharedPreferences("config", MODE_PRIVATE);
		// The editor is protected so subclasses can write settings; writes are kept only once a
		// subclass calls commit or apply on it.
		edit = sp.edit();
		myApp = (App) getApplication();
	}

	public void onClick(View v) {
	}

	public App getMyApp() {
		return myApp;
	}

	public void setMyApp(App myApp) {
		this.myApp = myApp;
	}

	public SharedPreferences getSp() {
		return sp;
	}

	public void setSp(SharedPreferences sp) {
		this.sp = sp;
	}

	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

	public Intent getServerIntent() {
		return new Intent(this, DownloadService.class);
	}

	public String getStringValueByConfigFile(String key) {
		// Returns null when the key has never been stored.
		return sp.getString(key, null);
	}
}
