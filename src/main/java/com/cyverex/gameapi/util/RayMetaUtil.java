package com.cyverex.gameapi.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class RayMetaUtil {
	/**
	 * The application meta-data value for key as a String, whatever type aapt gave it
	 * (valuetype names the type the caller expects), or null when there is none.
	 */
	public static String getMetaValue(Context context, String key, String valuetype) {
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Object value = appInfo.metaData.get(key);
			return value == null ? null : String.valueOf(value);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
