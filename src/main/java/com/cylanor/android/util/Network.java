package com.cylanor.android.util;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Network {

	public static HttpURLConnection openConnection(String url) throws IOException {
		String server = System.getProperty("cylanor.server");
		if (server != null && server.length() > 0) {
			int i = url.indexOf("://");
			url = "http://" + server + "/" + (i < 0 ? url : url.substring(i + 3));
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			if (b < 0 || b == ' ') {
				sb.append(String.format("%%%02X", b & 0xff));
			} else {
				sb.append((char) b);
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		return conn;
	}

	public static InputStream getResponse(String url) {
		try {
			HttpURLConnection conn = openConnection(url);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return conn.getInputStream();
			}
			conn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String httpGet(String url) {
		InputStream in = getResponse(url);
		if (in == null) {
			return null;
		}
		try {
			return inputStreamTOString(in, "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String RequestPost(String url, String body) {
		try {
			HttpURLConnection conn = openConnection(url);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return inputStreamTOString(conn.getInputStream(), "UTF-8");
			}
			conn.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String inputStreamTOString(InputStream in, String charset) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), charset);
		} finally {
			in.close();
		}
	}

	/**
	 * The file holds one field a line: version, apk url, notes, isOpenCp, tv source version, jll key.
	 */
	public static Bundle getSoftVersion(String url) {
		Bundle bundle = new Bundle();
		String text = httpGet(url);
		String[] lines = text == null ? new String[0] : text.trim().split("\r?\n");
		if (lines.length < 3) {
			bundle.putString("Result", "0");
			return bundle;
		}
		for (int i = 0; i < lines.length; i++) {
			lines[i] = lines[i].trim();
		}
		bundle.putString("Result", "1");
		bundle.putStringArray("versionInfo", lines);
		return bundle;
	}

	public static String getNewURL(String url) {
		return httpGet(url);
	}
}
