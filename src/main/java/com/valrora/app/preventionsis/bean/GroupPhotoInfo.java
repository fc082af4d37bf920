/*
 * Plain holder with public fields for one photo entry; toString prints all five fields and quotes
 * the string values.
 */
package com.valrora.app.preventionsis.bean;

public class GroupPhotoInfo {
	public int id;
	public String sid;
	public String sytle;
	public String url;
	public String version;

	@Override
	public String toString() {
		return "GroupPhotoInfo{" +
				"id=" + id +
				", sid='" + sid + '\'' +
				", sytle='" + sytle + '\'' +
				", url='" + url + '\'' +
				", version='" + version + '\'' +
				'}';
	}
}
