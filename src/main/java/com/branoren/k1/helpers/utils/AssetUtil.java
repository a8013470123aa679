/*
 * Checks whether a file name appears, by exact match, among the entries AssetManager lists for one
 * asset folder.
 */
package com.branoren.k1.helpers.utils;

import android.content.res.AssetManager;

import java.io.IOException;

public class AssetUtil {
	public static boolean exists(AssetManager am, String path, String fileName) throws IOException {
		String[] items = am.list(path);
		boolean found = false;
		for( String item : items ) {
			if( item.equals(fileName)) {
				found = true;
				break;
			}
		}
		return found;
	}
}
