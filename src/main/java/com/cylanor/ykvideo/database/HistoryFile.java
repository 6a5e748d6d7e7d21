/*
 * Serializable record of a local video file, with public fields plus getters and setters.
 * DBAdapter fills it from the video_local_collect table and also uses it as an xUtils entity keyed
 * by its @Id field. getContentValues copies the persisted fields into a ContentValues under the
 * F_* keys.
 */
package com.cylanor.ykvideo.database;

import android.content.ContentValues;
import android.graphics.Bitmap;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

public class HistoryFile implements Serializable{
	
	public String creatTime;
	
	public String getCreatTime() {
		return creatTime;
	}

	public void setCreatTime(String creatTime) {
		this.creatTime = creatTime;
	}
	
	/**
	 * Key field for xUtils, which is why DBAdapter deletes by the "id" column; the raw table names
	 * this value _id instead.
	 */
	@Id
	public int id;
	public String videoid;
	public String name;
	public String url;
	public String duration;
	public String size;
	public String dateTaken;
	public String currentSize;
	
	public String remark;
	
	/**
	 * Held in memory only: no column exists for it and getContentValues does not copy it.
	 */
	public Bitmap image;

	

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getVideoid() {
		return videoid;
	}

	public void setVideoid(String videoid) {
		this.videoid = videoid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getDateTaken() {
		return dateTaken;
	}

	public void setDateTaken(String dateTaken) {
		this.dateTaken = dateTaken;
	}

	public String getCurrentSize() {
		return currentSize;
	}

	public void setCurrentSize(String currentSize) {
		this.currentSize = currentSize;
	}


	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
	
	/**
	 * Keys used by getContentValues. Each matches a column of the raw local table except F_ID,
	 * which is "id" where that table has _id.
	 */
	public static final String F_ID = "id";
	public static final String F_VIDEOID = "videoid";
	public static final String F_NAME = "name";
	public static final String F_URL = "url";
	public static final String F_DURATION = "duration";
	public static final String F_SIZE = "size";
	public static final String F_DATATAKEN = "dateTaken";
	public static final String F_CURRENTSIZE = "currentSize";
	public static final String F_CREATTIME = "creatTime";
	public static final String F_REMARK = "remark";
	
	/**
	 * Copies all ten stored fields, including id, into a new ContentValues. Null strings are put
	 * as null values rather than skipped.
	 */
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();
		cv.put(F_ID, getId());
		cv.put(F_VIDEOID, getVideoid());
		cv.put(F_NAME, getName());
		cv.put(F_URL, getUrl());
		cv.put(F_DURATION, getDuration());
		cv.put(F_SIZE, getSize());
		cv.put(F_DATATAKEN, getDateTaken());
		cv.put(F_CURRENTSIZE, getCurrentSize());
		cv.put(F_CREATTIME, getCreatTime());
		cv.put(F_REMARK, getRemark());
		
		return cv;
	}
	
}
