/*
 * Holds the display settings for a video marquee and play logo: color, font size, logo path and
 * location, and two show flags. Fields left unset keep Java defaults, so both show flags start
 * false, the numbers start at zero and the strings at null.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;

public class VideoMarqueeAnalysis implements Serializable{
	
	/**
	 * Fixed so Java serialization does not reject instances written before later field changes as
	 * belonging to a different class.
	 */
	private static final long serialVersionUID = 1L;
	private String marqueeColor;//marqueeColor	string	视频跑马灯颜色
	private int playLogoLocation;//playLogoLocation	int	图标显示位置
	private int marqueeFontSize;//marqueeFontSize	int	字体大小
	private String playLogoPath;//playLogoPath	String	图标url地址
	private boolean showMarquee;//showMarquee	boolean	是否显示跑马灯
	private boolean showPlayLogo;//showPlayLogo	boolean	是否显示图标
	
	public String getMarqueeColor() {
		return marqueeColor;
	}
	public void setMarqueeColor(String marqueeColor) {
		this.marqueeColor = marqueeColor;
	}
	public int getPlayLogoLocation() {
		return playLogoLocation;
	}
	public void setPlayLogoLocation(int playLogoLocation) {
		this.playLogoLocation = playLogoLocation;
	}
	public int getMarqueeFontSize() {
		return marqueeFontSize;
	}
	public void setMarqueeFontSize(int marqueeFontSize) {
		this.marqueeFontSize = marqueeFontSize;
	}
	public String getPlayLogoPath() {
		return playLogoPath;
	}
	public void setPlayLogoPath(String playLogoPath) {
		this.playLogoPath = playLogoPath;
	}
	public boolean isShowMarquee() {
		return showMarquee;
	}
	public void setShowMarquee(boolean showMarquee) {
		this.showMarquee = showMarquee;
	}
	public boolean isShowPlayLogo() {
		return showPlayLogo;
	}
	public void setShowPlayLogo(boolean showPlayLogo) {
		this.showPlayLogo = showPlayLogo;
	}
}
