package com.intuit.mobile.png.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class DeviceMetadata {

	/**
	 * Created once on first getInstance; later calls return this instance and ignore their Context
	 * argument.
	 */
	private static DeviceMetadata instance = null;
	private static Context ctx;

	/**
	 * 
	 * @param context
	 * @return DeviceMetaData instance
	 */
	public synchronized static DeviceMetadata getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceMetadata(context);
		}
		return instance;
	}

	/**
	 * Private constructor, use getInstance
	 * 
	 * @param context
	 *            application Context
	 */
	private DeviceMetadata(Context context) {
		// The Context is kept in a static field for the life of the process, so callers should
		// pass the application Context rather than an Activity.
		ctx = context;
	}

	/**
	 * readily available API for Build.Manufacturer
	 * 
	 * @return Manufacturer name
	 */
	private String manufacturerName() {
		return Build.MANUFACTURER;
	}

	/**
	 * 
	 * @return Model name
	 */
	private String modelName() {
		return Build.MODEL;
	}

	/**
	 * Looks up the Build.VERSION_CODES field matching the current SDK level
	 * 
	 * @return OS name, for example, GINGERBREAD
	 */
	private String osName() {
		// Several VERSION_CODES constants can share one SDK level, so the first matching field in
		// getFields() order wins.
		Field[] fields = Build.VERSION_CODES.class.getFields();
		for (int i = 0; i < fields.length; i++) {
			Field field = fields[i];

			try {
				// Only the static constants are SDK levels (the Robolectric host adds an instance field).
				if (!Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				int fieldValue = field.getInt(null);
				if (fieldValue == Build.VERSION.SDK_INT) {
					String fieldName = field.getName();
					// Single-letter constants such as the preview code names are skipped so only a
					// full release name is returned; null if nothing matches.
					if (fieldName.length() > 1) {
						return fieldName;
					}
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 
	 * @return version of OS, for example 4.2.2
	 */
	private String osVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 
	 * @return network operator name
	 */
	private String networkOperatorName() {
		// Assumes the telephony service is available on this device; the result is used without a
		// null check.
		TelephonyManager telephonyManager = ((TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE));
		return telephonyManager.getNetworkOperatorName();
	}

	/**
	 * 
	 * @return locale of the user on the device, for example en_US
	 */
	private String userLocale() {
		return Locale.getDefault().toString();
	}

	/**
	 * 
	 * @return timezone ID of the user on the device, for example America/New_York
	 */
	private String timeZone() {
		return TimeZone.getDefault().getID();
	}

	/**
	 * Android version Code from your AndroidManifest file.
	 * 
	 * 
	 * @return versionCode
	 */
	private int getAppVersionCode() {
		// Stays 0 when the package lookup fails, since every exception is swallowed.
		int version = 0;
		try {
			PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0);
			version = packageInfo.versionCode;
		} catch (Exception e) {
		}
		return version;
	}

	/**
	 * versionName from your AndroidManifest file
	 * 
	 * 
	 * @return versionName
	 */
	private String getAppVersionName() {
		// Stays null when the package lookup fails.
		String versionName = null;
		try {
			PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(
					ctx.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (Exception e) {

		}
		return versionName;
	}

	/**
	 * 
	 * @return map of device and app metadata
	 */
	public Map<String, Object> getDeviceMap() {
		// A new map is built on every call, so values reflect the device state at call time; "os"
		// may be null and "androidVersionCode" is boxed as an Integer.
		Map<String, Object> deviceMap = new HashMap<String, Object>();
		deviceMap.put("carrier", networkOperatorName());
		deviceMap.put("locale", userLocale());
		deviceMap.put("manufacturer", manufacturerName());
		deviceMap.put("model", modelName());
		deviceMap.put("os", osName());
		deviceMap.put("osVersion", osVersion());
		deviceMap.put("timezone", timeZone());
		deviceMap.put("appVersion", getAppVersionName());
		deviceMap.put("androidVersionCode", getAppVersionCode());
		return deviceMap;
	}

}
