/*
 * A serializable record of one movie download. It is passed to DownloadService as an intent extra
 * and saved as a FinalDb row. uuid is the row key, set by the service from the clock; percentage
 * is text such as "37%", and "100%" marks a finished download. downloadState is compared with the
 * service's STATE_DELETED and STATE_FINISHED, and filePath is where the bytes are written.
 */
package com.cylanor.download;

import java.io.Serializable;

public class DownloadMovieItem implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Set by DownloadService before the first save; DownloadAdapter and App also use it to find
	 * this item.
	 */
	private long uuid;
	private String youkuid;
	private String myflag;
	private String movieName;
	private String downloadUrl;
	private String fileSize;
	private String movieHeadImagePath;
	private int downloadState;
	/**
	 * Text such as "37%". DownloadAdapter parses it by dropping the last character, so it must end
	 * in exactly one percent sign.
	 */
	private String percentage;
	private String filePath;
	private boolean selected;

	public long getUuid() {
		return uuid;
	}

	public void setUuid(long uuid) {
		this.uuid = uuid;
	}

	public String getYoukuid() {
		return youkuid;
	}

	public void setYoukuid(String youkuid) {
		this.youkuid = youkuid;
	}

	public String getMyflag() {
		return myflag;
	}

	public void setMyflag(String myflag) {
		this.myflag = myflag;
	}

	public String getMovieName() {
		return movieName;
	}

	public void setMovieName(String movieName) {
		this.movieName = movieName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public void setMovieHeadImagePath(String movieHeadImagePath) {
		this.movieHeadImagePath = movieHeadImagePath;
	}

	public int getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}

	public String getPercentage() {
		return percentage;
	}

	public void setPercentage(String percentage) {
		this.percentage = percentage;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public boolean isSelected() {
		return selected;
	}
}
