/*
 * Mutable holder that a reply parser fills through its setters and callers read through its
 * getters. Every field stays null until its setter runs, and each getter returns the stored object
 * itself.
 */
package com.tortetec.util;

import java.util.ArrayList;
import java.util.Map;

/**
 * Fields read from one XML reply of the camera.
 */
public class ParseResult {
	private String cmd;
	private String status;
	private String value;
	private String string;
	private String ssid;
	private String passphrase;
	/**
	 * Raw Map, so keys and values come back untyped and callers must cast them.
	 */
	private Map deviceStatusMap;
	private ArrayList<FileItem> fileItemList;
	private ArrayList<String> recInfoList;
	private ArrayList<String> recIndexList;

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	/**
	 * The status is kept as the reply's text; nothing here checks its value.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getString() {
		return string;
	}

	public void setString(String string) {
		this.string = string;
	}

	public String getSSID() {
		return ssid;
	}

	public void setSSID(String ssid) {
		this.ssid = ssid;
	}

	public String getPASSPHRASE() {
		return passphrase;
	}

	public void setPASSPHRASE(String passphrase) {
		this.passphrase = passphrase;
	}

	/**
	 * Returns the same map that was set, so a change made through it is seen by every holder of
	 * the result.
	 */
	public Map getDeviceStatusMap() {
		return deviceStatusMap;
	}

	public void setDeviceStatusMap(Map deviceStatusMap) {
		this.deviceStatusMap = deviceStatusMap;
	}

	public void setFileItemList(ArrayList<FileItem> fileItemList) {
		this.fileItemList = fileItemList;
	}

	public void setRecInfoList(ArrayList<String> recInfoList) {
		this.recInfoList = recInfoList;
	}

	public void setRecIndexList(ArrayList<String> recIndexList) {
		this.recIndexList = recIndexList;
	}
}
