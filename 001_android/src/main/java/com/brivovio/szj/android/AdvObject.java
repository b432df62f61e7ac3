/*
 * Immutable value handed to the widget side for one ad. The constructor sets every field, and only
 * getters follow.
 */
package com.brivovio.szj.android;

/**
 * One ad ready to be shown: its index.html, display time, size and texts.
 */
public class AdvObject {
	/**
	 * In the tests this is the ad's index.html inside its resource folder, for example folder +
	 * "/index.html".
	 */
	private String imagePath;
	/**
	 * Display time taken from the task's showtime. The tests store 15000 and read back 15000.
	 */
	private long time;
	private int width;
	private int height;
	private String title;
	private String content;
	private String tid;
	private int showType;

	public AdvObject(String imagePath, long time, int width, int height,
			String title, String content, String tid, int showType) {
		this.imagePath = imagePath;
		this.time = time;
		this.width = width;
		this.height = height;
		this.title = title;
		this.content = content;
		this.tid = tid;
		this.showType = showType;
	}

	public String getImagePath() {
		return imagePath;
	}

	public long getTime() {
		return time;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getTid() {
		return tid;
	}

	public int getShowType() {
		return showType;
	}
}
