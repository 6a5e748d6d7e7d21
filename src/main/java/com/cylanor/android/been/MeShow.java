package com.cylanor.android.been;

public class MeShow {
	private int roomId;
	private int userId;
	private String nickname;
	private String poster_path_128;
	private int onlineCount;
	private int max;

	public int getRoomId() {
		return roomId;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPoster_path_128() {
		return poster_path_128;
	}

	public void setPoster_path_128(String poster_path_128) {
		this.poster_path_128 = poster_path_128;
	}

	public int getOnlineCount() {
		return onlineCount;
	}

	public void setOnlineCount(int onlineCount) {
		this.onlineCount = onlineCount;
	}

	public void setMax(int max) {
		this.max = max;
	}
}
