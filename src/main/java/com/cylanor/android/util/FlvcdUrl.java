package com.cylanor.android.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FlvcdUrl {
	private static final Pattern HTTP = Pattern.compile("https?://[^\\s\"'<>]+");

	public static String getMiwenUrl(String videoid, String hd) {
		try {
			String page = URLEncoder.encode("http://v.youku.com/v_show/id_" + videoid + ".html", "UTF-8");
			String text = Network.httpGet(String.format("http://data.966tv.com/cj_flv.php?url=%s&hd=%s", page, hd));
			if (text != null) {
				Matcher m = HTTP.matcher(text);
				if (m.find()) {
					return m.group();
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
}
