package com.cylanor.android.file.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import java.io.File;

public class SotreSize {

	public static String getSDAvailableSize(Context context) {
		return size(context, Environment.getExternalStorageDirectory(), true);
	}

	public static String getSDTotalSize(Context context) {
		return size(context, Environment.getExternalStorageDirectory(), false);
	}

	public static String getRomAvailableSize(Context context) {
		return size(context, Environment.getDataDirectory(), true);
	}

	public static String getRomTotalSize(Context context) {
		return size(context, Environment.getDataDirectory(), false);
	}

	private static String size(Context context, File path, boolean available) {
		StatFs stat = new StatFs(path.getPath());
		long blocks = available ? stat.getAvailableBlocksLong() : stat.getBlockCountLong();
		return Formatter.formatFileSize(context, blocks * stat.getBlockSizeLong());
	}
}
