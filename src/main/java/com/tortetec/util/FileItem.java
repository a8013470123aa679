/*
 * Plain holder whose constructor stores the five text fields of one listed file as given, with no
 * parsing or checks.
 */
package com.tortetec.util;

/**
 * One file entry of the camera's file list.
 */
public class FileItem {
	public String name;
	public String fpath;
	public String size;
	public String timecode;
	public String time;

	public FileItem(String name, String fpath, String size, String timecode, String time) {
		this.name = name;
		this.fpath = fpath;
		this.size = size;
		this.timecode = timecode;
		this.time = time;
	}
}
