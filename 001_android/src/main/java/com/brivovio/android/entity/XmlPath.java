package com.brivovio.android.entity;

/**
 * A saved server reply waiting for the download.
 */
public class XmlPath {
	private int id;
	private String xmlPath;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getXmlPath() {
		return xmlPath;
	}

	public void setXmlPath(String xmlPath) {
		this.xmlPath = xmlPath;
	}
}
