/*
 * Plain holder for one bottle: an int id plus date, time and content strings, each with a getter
 * and setter. The four-argument constructor sets all of them; the empty one leaves the strings
 * null and the id 0.
 */
package org.lorlerio.model;

/**
 * 一个漂流瓶: 编号、日期、时间和内容
 */
public class DriftingBottle {
	private int id;
	private String date;
	private String time;
	private String content;

	public DriftingBottle() {
	}

	public DriftingBottle(int id, String date, String time, String content) {
		this.id = id;
		this.date = date;
		this.time = time;
		this.content = content;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
