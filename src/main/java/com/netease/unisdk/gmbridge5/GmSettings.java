/*
 * Holds process-wide settings as public static mutable fields that any code can read or reassign;
 * fields not initialized here keep Java defaults (false, 0 or null) until assigned.
 */
package com.netease.unisdk.gmbridge5;

public class GmSettings {

	public static boolean IS_ENABLE_RTL;

	/**
	 * Starts at 1, unlike every other int field here, which is 0 until assigned.
	 */
	public static int CUTOUT_BLACK_BORDER = 1;
	public static String CUTOUT_BLACK_BORDER_COLOR;
	public static int CUTOUT_MARGIN;
	public static int CUTOUT_MODE_SHORT_EDGES;


	public static boolean IS_HAS_START_UP;
	public static boolean IS_TURN_OFF_SENSOR;

	public static String GM_SCHEME_PFEFIX;
	public static int GM_SHOW_LOADING = 0;
	public static int GM_USE_FONTS = 0;
	public static int GM_WEBVIEW_SINGLE_PROCESS = 0;

	public static int CAMERA_PERMISSION;
	public static int ENABLE_UNISDK_PERMISSION_TIPS;
	public static String UNISDK_PERMISSION_TIPS;
	public static String UNISDK_PERMISSION_TIPS2;
	public static String UNISDK_GM_PERMISSION_RECORD_TIPS;

	public static String USERAGENT_UDID;
	public static String USERAGENT_EXTEND;
	public static String USERAGENT_CHANNEL;
	public static String WEBVIEW_ORBIT_VERSION;
	public static int ORIENTATION;
	public static String WEBVIEW_BACKGROUND_COLOR;
	public static int WEBVIEW_BACKGROUND_IMAGE;
	public static int THEME_TRANSLUCENT;
	public static int DONT_SET_SCREEN_ORIENTATION_SENSOR_WHEN_PLAY_VIDEO;
	public static int DONT_SHOW_LOADING_DIALOG_WHEN_WAIT_TOKEN;

	/**
	 * The only final field; as a compile-time constant, its value is inlined into code compiled
	 * against it.
	 */
	public static final String VERSION = "5.2.4";

}
