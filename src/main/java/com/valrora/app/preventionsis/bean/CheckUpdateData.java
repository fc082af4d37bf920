/*
 * Holds the result of an update check as plain fields with getters and setters: the latest app
 * version with its download URL, description and time, and the same details for the latest picture
 * resource package plus a minimum supported version. It has no logic, so callers fill and read it
 * one field at a time.
 */
package com.valrora.app.preventionsis.bean;

import java.util.Date;

public class CheckUpdateData {

	/**
	 * Versions are stored as strings, and nothing here parses or compares them.
	 */
	private String lastVersion;
	private String lastVersionUrl;
	private String lastVersionDesc;
	/**
	 * The time fields are mutable Date objects, and the getters return the stored reference
	 * itself.
	 */
	private Date lastVersionTime;

	// 以下是图片资源json信息
	private String resLastVersion;
	private String resLastVersionUrl;
	private String resLastVersionDesc;
	private Date resLastVersionTime;
	private String resSupportMinVersion;

	public String getLastVersion() {
		return lastVersion;
	}

	public void setLastVersion(String lastVersion) {
		this.lastVersion = lastVersion;
	}

	public String getLastVersionUrl() {
		return lastVersionUrl;
	}

	public void setLastVersionUrl(String lastVersionUrl) {
		this.lastVersionUrl = lastVersionUrl;
	}

	public String getLastVersionDesc() {
		return lastVersionDesc;
	}

	public void setLastVersionDesc(String lastVersionDesc) {
		this.lastVersionDesc = lastVersionDesc;
	}

	public Date getLastVersionTime() {
		return lastVersionTime;
	}

	public void setLastVersionTime(Date lastVersionTime) {
		this.lastVersionTime = lastVersionTime;
	}

	public String getResLastVersion() {
		return resLastVersion;
	}

	public void setResLastVersion(String resLastVersion) {
		this.resLastVersion = resLastVersion;
	}

	public String getResLastVersionUrl() {
		return resLastVersionUrl;
	}

	public void setResLastVersionUrl(String resLastVersionUrl) {
		this.resLastVersionUrl = resLastVersionUrl;
	}

	public String getResLastVersionDesc() {
		return resLastVersionDesc;
	}

	public void setResLastVersionDesc(String resLastVersionDesc) {
		this.resLastVersionDesc = resLastVersionDesc;
	}

	public Date getResLastVersionTime() {
		return resLastVersionTime;
	}

	public void setResLastVersionTime(Date resLastVersionTime) {
		this.resLastVersionTime = resLastVersionTime;
	}

	public String getResSupportMinVersion() {
		return resSupportMinVersion;
	}

	public void setResSupportMinVersion(String resSupportMinVersion) {
		this.resSupportMinVersion = resSupportMinVersion;
	}

}
