/*
 * Maps the device's display density to a label that getIconUrl uses as a suffix in icon file
 * names.
 */
package net.renvodex.almasryalyoum.parser.datahelper;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import net.renvodex.almasryalyoum.utils.UIUtilities;

/**
 * AppInfoDataHelper.java
 * class to obtain device display density
 * 
 */
public class AppInfoDataHelper {

	public final static String DENSITY_XXXHIGH = "xxxhdpi";
	public final static String DENSITY_XXHIGH = "xxhdpi";
	public final static String DENSITY_XHIGH = "xhdpi";
	public final static String DENSITY_HIGH = "hdpi";
	public final static String DENSITY_MEDIUM = "mdpi";
	public final static String DENSITY_LARGE = "large";
	public final static String DENSITY_DEFAULT = "default";

	
	/**
	 * Reads densityDpi from the system Resources rather than from con, and uses con only for the
	 * screen-size check. Only the five listed buckets get their own label; any other density value
	 * gives default.
	 */
	public static String getDeviceDensity(Context con) {

		switch (Resources.getSystem().getDisplayMetrics().densityDpi) {
		case DisplayMetrics.DENSITY_MEDIUM:
			// A medium-density screen over 6.5 inches diagonal is labelled large instead of mdpi.
			if (UIUtilities.getScreenInch(con) > 6.5)
				return DENSITY_LARGE;
			else
				return DENSITY_MEDIUM;
		case DisplayMetrics.DENSITY_HIGH:
			return DENSITY_HIGH;
		case DisplayMetrics.DENSITY_XHIGH:
			return DENSITY_XHIGH;
		case DisplayMetrics.DENSITY_XXHIGH:
			return DENSITY_XXHIGH;
		case DisplayMetrics.DENSITY_XXXHIGH:
			return DENSITY_XXXHIGH;
		default:
			return DENSITY_DEFAULT;
		}
	}

	
}
