/*
 * Maps a size number to a width and height. DownloadModuleInstance saves a number only the first
 * time it sees it, whether it was already stored or came earlier in the same reply.
 */
package com.brivovio.android.entity;

/**
 * A size number and the ad size it stands for.
 */
public class SizeNO {
	private int id;
	private int sizeno;
	private int width;
	private int height;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSizeno() {
		return sizeno;
	}

	public void setSizeno(int sizeno) {
		this.sizeno = sizeno;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}
}
