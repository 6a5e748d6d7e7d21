package com.cylanor.android.file.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The TV source: first line the version, then groups "[n]" of "name,url" lines.
 */
public class Util {
	private static final String TXM_FILE = "tv.txt";

	private static File txmFile(Context context) {
		return new File(context.getFilesDir(), TXM_FILE);
	}

	public static boolean isTxmFileExit(Context context) {
		return txmFile(context).exists();
	}

	public static String getTxmVersion(Context context) {
		List<String> lines = readLines(context);
		return lines.isEmpty() ? null : lines.get(0);
	}

	public static void writeToSDcardFile(String txm, Context context) {
		try {
			FileOutputStream out = new FileOutputStream(txmFile(context));
			out.write(txm.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void delteTxmFile(Context context) {
		txmFile(context).delete();
	}

	public static List<String[]> getTvList(Context context, int index) {
		List<String[]> list = new ArrayList<String[]>();
		List<String> lines = readLines(context);
		boolean inGroup = false;
		for (int i = 1; i < lines.size(); i++) {
			String line = lines.get(i);
			if (line.startsWith("[")) {
				inGroup = line.equals("[" + index + "]");
			} else if (inGroup && line.indexOf(',') > 0) {
				int comma = line.indexOf(',');
				list.add(new String[] { line.substring(0, comma).trim(), line.substring(comma + 1).trim() });
			}
		}
		return list;
	}

	private static List<String> readLines(Context context) {
		List<String> lines = new ArrayList<String>();
		try {
			InputStream in = isTxmFileExit(context) ? new FileInputStream(txmFile(context)) : context.getAssets().open(TXM_FILE);
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() > 0) {
					lines.add(line);
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lines;
	}
}
