package com.cylanor.android.util;

import java.io.File;

public class FileUtil {

	public static boolean deleteFile(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteFile(f);
			}
		}
		return file.delete();
	}
}
