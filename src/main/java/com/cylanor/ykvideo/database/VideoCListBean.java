package com.cylanor.ykvideo.database;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

/**
 * Row of the 收藏 list, stored through the xUtils database in DBAdapter.
 */
public class VideoCListBean implements Serializable {

	@Id
	public int id;
	public String videoid;
	public String name;
	public String link;
	public String play_link;
	public String poster;
	public String thumbnail;
	public String streamtypes;
	public String episode_count;
	public String episode_updated;
	public String view_count;
	public String score;
	public String paid;
	public String released;
	public String published;
	public int video_type;
	public int playFlag;
	public String creatTime;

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

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getPlay_link() {
		return play_link;
	}

	public void setPlay_link(String play_link) {
		this.play_link = play_link;
	}

	public String getPoster() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getStreamtypes() {
		return streamtypes;
	}

	public void setStreamtypes(String streamtypes) {
		this.streamtypes = streamtypes;
	}

	public String getEpisode_count() {
		return episode_count;
	}

	public void setEpisode_count(String episode_count) {
		this.episode_count = episode_count;
	}

	public String getEpisode_updated() {
		return episode_updated;
	}

	public void setEpisode_updated(String episode_updated) {
		this.episode_updated = episode_updated;
	}

	public String getView_count() {
		return view_count;
	}

	public void setView_count(String view_count) {
		this.view_count = view_count;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getPaid() {
		return paid;
	}

	public void setPaid(String paid) {
		this.paid = paid;
	}

	public String getReleased() {
		return released;
	}

	public void setReleased(String released) {
		this.released = released;
	}

	public String getPublished() {
		return published;
	}

	public void setPublished(String published) {
		this.published = published;
	}

	public int getVideo_type() {
		return video_type;
	}

	public void setVideo_type(int video_type) {
		this.video_type = video_type;
	}

	public int getPlayFlag() {
		return playFlag;
	}

	public void setPlayFlag(int playFlag) {
		this.playFlag = playFlag;
	}

	public String getCreatTime() {
		return creatTime;
	}

	public void setCreatTime(String creatTime) {
		this.creatTime = creatTime;
	}
}
