/*
 * Passes a delete request to NvtKitApi.sendPath4003 and turns its null reply into "fail".
 */
package com.tortetec.nvtkit;

public class NVTKitModel {
	/**
	 * Deletes a file on the camera; path is its URL-encoded "A:\..." path. Returns "success",
	 * or "fail" when the camera does not confirm.
	 */
	public static String delFileFromUrl(String path) {
		String result = NvtKitApi.sendPath4003(path);
		// A non-null reply is returned unchanged.
		return result != null ? result : "fail";
	}
}
