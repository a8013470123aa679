/*
 * Holds process-wide static strings, null until some code assigns them, plus one boolean flag,
 * shared across classes without passing instances.
 */
package com.w.album.util;

public class EditTextValue {
	public static String editText_lv = null;
	public static String editText_va = null;
	public static String editText_lv2 = null;
	public static String editText_va2 = null;
	public static String rc2_trim = null;
	public static String rc4_trim = null;
	public static String rc3_max = null;
	public static String rc3_min = null;

    public static  boolean Isdelete = false;
}
