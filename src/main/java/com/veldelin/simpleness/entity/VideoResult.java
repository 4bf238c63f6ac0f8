package com.veldelin.simpleness.entity;

/**
 * Result of looking up a courseware's video (PlayUtils): status, the Video, how it is played and
 * whether it is an audition.
 */
public class VideoResult {

	private int status;
	private Video video;
	private int playerWay;
	private boolean autidition;//试听

	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public Video getVideo() {
		return video;
	}
	public void setVideo(Video video) {
		this.video = video;
	}
	public int getPlayerWay() {
		return playerWay;
	}
	public void setPlayerWay(int playerWay) {
		this.playerWay = playerWay;
	}
	public boolean isAutidition() {
		return autidition;
	}
	public void setAutidition(boolean autidition) {
		this.autidition = autidition;
	}
}
