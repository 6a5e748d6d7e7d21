// Stand-in for Youku's download SDK DownloadInfo: one download task of DownloadManager.
package com.youku.service.download;

public class DownloadInfo {
	public String taskId;
	public String videoid;
	public String title;
	public String cats;
	public String imgUrl;
	public long createTime;
	/** 0 downloading, -1 waiting, 3 paused, 1 finished. */
	public volatile int state;
	public int select;
	public String savePath;
}
