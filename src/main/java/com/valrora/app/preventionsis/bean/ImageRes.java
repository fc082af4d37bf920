/*
 * Serializable description of one image resource: an image path, three string lists for animation
 * frames, layout and durations, and a version. ImageResManager fills these objects with Gson from
 * each category's config JSON.
 */
package com.valrora.app.preventionsis.bean;

import java.io.Serializable;
import java.util.List;

public class ImageRes implements Serializable {
	private String imgPath;
	private List<String> animImgs;
	private List<String> animLayout;
	/**
	 * Durations are kept as strings; converting them to numbers is left to the caller.
	 */
	private List<String> animDuration;
	private String version;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public List<String> getAnimImgs() {
		return animImgs;
	}

	public void setAnimImgs(List<String> animImgs) {
		this.animImgs = animImgs;
	}

	public List<String> getAnimLayout() {
		return animLayout;
	}

	public void setAnimLayout(List<String> animLayout) {
		this.animLayout = animLayout;
	}

	public List<String> getAnimDuration() {
		return animDuration;
	}

	public void setAnimDuration(List<String> animDuration) {
		this.animDuration = animDuration;
	}

	@Override
	public String toString() {
		// Leaves out version.
		return "imgPath: " + imgPath + ", animImgs: " + animImgs
				+ ", animLayout: " + animLayout + ", animDuration: "
				+ animDuration;
	}
}
