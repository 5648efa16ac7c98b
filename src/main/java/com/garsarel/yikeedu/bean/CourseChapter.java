/*
 * Holds one chapter entry of a course as plain fields with getters and setters and no logic of its
 * own. Besides names, paths and IDs it stores a flag for parent entries, a playing flag, a saved
 * playback position and a free-to-watch flag.
 */
package com.garsarel.yikeedu.bean;

public class CourseChapter {
	/**
	 * isParent and isPlay are boxed, so they read null until set; unboxing them before a setter
	 * runs throws a NullPointerException.
	 */
	private Boolean isParent;
	private String name;
	private String id;
	private String videoPath;
	private String videoPlaytime;
	private String coursewarePath;
	private String videoID;
	private Boolean isPlay;

	// 0->非免费 1->免费
	private int isFREELOOK;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public String getVideoPlaytime() {
		return videoPlaytime;
	}

	public void setVideoPlaytime(String videoPlaytime) {
		this.videoPlaytime = videoPlaytime;
	}

	public String getCoursewarePath() {
		return coursewarePath;
	}

	public void setCoursewarePath(String coursewarePath) {
		this.coursewarePath = coursewarePath;
	}

	public Boolean getIsParent() {
		return isParent;
	}

	public void setIsParent(Boolean isParent) {
		this.isParent = isParent;
	}

	public Boolean getIsPlay() {
		return isPlay;
	}

	public void setIsPlay(Boolean isPlay) {
		this.isPlay = isPlay;
	}

	/**
	 * Starts at 0.0 until set, and is kept as a number apart from the string play time.
	 */
	private double videoCurtime;

	public double getVideoCurtime() {
		return videoCurtime;
	}

	public void setVideoCurtime(double videoCurtime) {
		this.videoCurtime = videoCurtime;
	}

	public String getVideoID() {
		return videoID;
	}

	public void setVideoID(String videoID) {
		this.videoID = videoID;
	}

	public int getIsFREELOOK() {
		return isFREELOOK;
	}

	public void setIsFREELOOK(int isFREELOOK) {
		this.isFREELOOK = isFREELOOK;
	}

}
