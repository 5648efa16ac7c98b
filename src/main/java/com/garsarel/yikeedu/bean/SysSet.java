/*
 * Holds three user settings as boxed Booleans that read null until a setter runs. The teacher
 * adapters check getNoPicture before loading photos.
 */
package com.garsarel.yikeedu.bean;

public class SysSet {

	// 是否在wifi下播放视频
	private Boolean wifiPlay;
	// 是否自动播放
	private Boolean autoPlay;
	// 是否不显示图片
	private Boolean noPicture;

	public Boolean getNoPicture() {
		return noPicture;
	}

	public void setNoPicture(Boolean noPicture) {
		this.noPicture = noPicture;
	}

	public Boolean getWifiPlay() {
		return wifiPlay;
	}

	public void setWifiPlay(Boolean wifiPlay) {
		this.wifiPlay = wifiPlay;
	}

	public Boolean getAutoPlay() {
		return autoPlay;
	}

	public void setAutoPlay(Boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

}
