/*
 * Reuses the album grid for the camera's photos and passes each entry to the loader unchanged, so
 * every entry must already be a full URL.
 */
package com.w.album;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Grid of the camera's photos: each entry is a thumbnail URL of the camera, shown as the album's
 * grid shows its files.
 */
public class gridViewAdapter extends AlbumGridViewAdapter {

	public gridViewAdapter(Context context, List<String> dataList, Map<Integer, Boolean> selectMap) {
		super(context, dataList, selectMap);
	}

	@Override
	protected String imageUri(String entry) {
		return entry;
	}
}
