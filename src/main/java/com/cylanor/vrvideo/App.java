/*
 * Application holding process-wide state: an xUtils DbUtils instance, the list of active
 * DownloadMovieItem objects shared by DownloadService and DownloadAdapter, and a few settings in
 * the default SharedPreferences. onCreate also initialises the download manager library and calls
 * DBAdapter.convertDbToDbUtils, before any activity or service starts.
 */
package com.cylanor.vrvideo;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cylanor.download.DownloadMovieItem;
import com.cylanor.ykvideo.database.DBAdapter;
import com.lidroid.xutils.DbUtils;
import com.youku.service.download.DownloadManager;

import java.util.ArrayList;
import java.util.List;

public class App extends Application {
	private static final String QINXIDU = "qinxidu";
	private static final String SHOW_JLL = "showJll";
	private static final String JLL_KEY = "jllKey";
	public static boolean isShowTv = true;
	private static DbUtils sDb;
	/**
	 * getDownloadItems hands out this same list object, so removals through dDownloadItems are
	 * seen by DownloadService, which keeps the reference it got in its own onCreate.
	 */
	private static List<DownloadMovieItem> sDownloadItems = new ArrayList<DownloadMovieItem>();

	@Override
	public void onCreate() {
		super.onCreate();
		sDb = DbUtils.create(this);
		// Replaced at startup; any reference taken before this point keeps pointing to the old
		// list.
		sDownloadItems = new ArrayList<DownloadMovieItem>();
		DownloadManager.init(this);
		DBAdapter.convertDbToDbUtils(this);
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance; the application
	 * context is used so that no activity is kept alive by the instance.
	 */
	public static synchronized DbUtils getDataBase(Context context) {
		if (sDb == null) {
			sDb = DbUtils.create(context.getApplicationContext());
		}
		return sDb;
	}

	public static SharedPreferences getSharedPrefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static int getUtoVrQinXiDu(Context context) {
		// Returns 2 when nothing has been stored yet.
		return getSharedPrefs(context).getInt(QINXIDU, 2);
	}

	public static void setUtoVrQinXiDu(Context context, int qinxidu) {
		// commit writes synchronously and waits until the preference file is saved.
		getSharedPrefs(context).edit().putInt(QINXIDU, qinxidu).commit();
	}

	public static int getQinXiDu(Context context) {
		// Reads the same stored value as getUtoVrQinXiDu.
		return getUtoVrQinXiDu(context);
	}

	public static void setShowJllFrg(Context context, boolean show) {
		getSharedPrefs(context).edit().putBoolean(SHOW_JLL, show).commit();
	}

	public static void setJllKey(Context context, String key) {
		getSharedPrefs(context).edit().putString(JLL_KEY, key).commit();
	}

	public static String getToken() {
		return "cylanor-vr";
	}

	public static List<DownloadMovieItem> getDownloadItems() {
		return sDownloadItems;
	}

	public static void dDownloadItems(long uuid) {
		// Walks backwards so that removing an entry does not shift the entries still to be
		// checked; every entry with the uuid is removed.
		for (int i = sDownloadItems.size() - 1; i >= 0; i--) {
			if (sDownloadItems.get(i).getUuid() == uuid) {
				sDownloadItems.remove(i);
			}
		}
	}
}
