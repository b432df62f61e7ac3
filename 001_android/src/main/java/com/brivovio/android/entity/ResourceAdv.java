/*
 * Describes one resource of an ad task. DownloadModuleInstance fills it from a res element,
 * downloads its files, then stores it linked to its task by taskId; EmbededAdvModuleInstance
 * matches its width and height against a requested size.
 */
package com.brivovio.android.entity;

/**
 * A task's downloaded resource: its folder, size and click URL.
 */
public class ResourceAdv {
	private int id;
	private String taskId;
	/**
	 * Holds the server's base URL while parsing, to which index.html and msg.xml are appended;
	 * before storing it is replaced by the local folder those files went to.
	 */
	private String imagePath;
	private String clickUrl;
	private int resType;
	/**
	 * Compared together with height as the text "width,height" when a view asks for a size number.
	 */
	private int width;
	private int height;
	private int animation;
	private int size;
	private String adtext;
	private int position;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getClickUrl() {
		return clickUrl;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	public int getResType() {
		return resType;
	}

	public void setResType(int resType) {
		this.resType = resType;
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

	public int getAnimation() {
		return animation;
	}

	public void setAnimation(int animation) {
		this.animation = animation;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getAdtext() {
		return adtext;
	}

	public void setAdtext(String adtext) {
		this.adtext = adtext;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
