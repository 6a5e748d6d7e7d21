package com.cylanor.android.file.util;

public class MyUtil {

	public static boolean checkDirPath(String path) {
		return path != null && path.length() > 0 && !path.contains("//");
	}

	public static boolean checkFilePath(String path) {
		return checkDirPath(path);
	}
}
