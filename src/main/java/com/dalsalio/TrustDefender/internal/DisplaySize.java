/*
 * Reads the default display's width and height through Display methods found by reflection, so any
 * method missing on a platform level is just left null. The static block looks up the methods
 * once; the constructor gets the default display from the window service and asks for its real
 * size, keeping it only when both sides are non-zero. getWidth and getHeight prefer that cached
 * size, then the raw dimension, then getSize, then the plain getWidth or getHeight, returning 0
 * when there is no display.
 */
package com.dalsalio.TrustDefender.internal;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/*
* provides cached display width and height reflection calls
*/

class DisplaySize extends DisplayBase {
	private static final String tag = Log2.getTag(DisplaySize.class);

	//All the classes we need to use reflection for (not available in all API levels)
	@Nullable
	private static final Class<?> pointClass = loadClass(SystemClassId.POINT);
	@Nullable
	private static final Class<?> windowManagerClass = loadClass(SystemClassId.WINDOW_MANAGER);

	//All the methods we need to use reflection for (not available in all API levels)
	@Nullable
	private static final Method getWidthMethod = findMethod(Display.class, "getWidth");
	@Nullable
	private static final Method getHeightMethod = findMethod(Display.class, "getHeight");
	@Nullable
	private static final Method getDefaultDisplayMethod = findMethod(windowManagerClass, "getDefaultDisplay");
	@Nullable
	private static Method getSizeMethod;
	@Nullable
	private static Method getRealSizeMethod;
	@Nullable
	private static Method getRawWidthMethod;
	@Nullable
	private static Method getRawHeightMethod;

	static {
		//On older versions could be null
		if (pointClass != null) {
			// These lookups all take a Point parameter, so they are only tried when the Point
			// class loaded.
			getSizeMethod = findMethod(Display.class, "getSize", Point.class);
			getRealSizeMethod = findMethod(Display.class, "getRealSize", Point.class);
			getRawWidthMethod = findMethod(Display.class, "getRawWidth", Point.class);
			getRawHeightMethod = findMethod(Display.class, "getRawHeight", Point.class);
		} else {
			getSizeMethod = null;
			getRealSizeMethod = null;
			getRawWidthMethod = null;
			getRawHeightMethod = null;
		}
	}

	//The Display we use to query height and width
	private Display display;

	//Real size of the display, only kept when both dimensions are non-zero
	@Nullable
	private Point cachedSize;

	DisplaySize(@Nonnull ContextHolder contextHolder) {
		// The reflected getDefaultDisplay only gates this block; the display itself comes from a
		// direct call, and on any failure it stays null so both getters return 0.
		if (getDefaultDisplayMethod != null) {
			try {
				Object windowManagerObj = contextHolder.context.getSystemService(Context.WINDOW_SERVICE);
				if (windowManagerObj != null) {
					if (windowManagerObj instanceof WindowManager) {
						WindowManager windowManager = (WindowManager) windowManagerObj;
						display = windowManager.getDefaultDisplay();
					}
				}
			} catch (SecurityException ex) {
				//No permission to access the window service
			} catch (Exception ex) {
				Log2.error(tag, ex.toString());
			}
		}

		cachedSize = null;
		if (pointClass != null && getRealSizeMethod != null) {
			Point realSize = new Point();
			invokeMethod(display, getRealSizeMethod, realSize);
			// A size such as 1080 by 0 is discarded, leaving the cache null so each getter repeats
			// its live lookups on every call.
			if (realSize.x != 0 && realSize.y != 0) {
				cachedSize = realSize;
			}
		}
	}

	final int getWidth() {
		if (display == null) {
			return 0;
		}
		if (cachedSize != null) {
			return cachedSize.x;
		}
		int width = 0;
		// A null or 0 raw width falls through to the next source.
		if (getRawWidthMethod != null) {
			Integer result = (Integer) invokeMethod(display, getRawWidthMethod);
			if (result != null) {
				width = result;
			}
		}
		if (width != 0) {
			return width;
		}

		// getSize fills the Point in place and its x is returned even when 0; the older getWidth
		// is tried only when getSize was not found.
		if (getSizeMethod != null) {
			Point size = new Point();
			invokeMethod(display, getSizeMethod, size);
			return size.x;
		} else if (getWidthMethod != null) {
			Integer result = (Integer) invokeMethod(display, getWidthMethod);
			if (result != null) {
				return result;
			}
		}
		return 0;
	}

	final int getHeight() {
		if (display == null) {
			return 0;
		}
		if (cachedSize != null) {
			return cachedSize.y;
		}
		int height = 0;
		// Same order as getWidth, using the y side and the height methods.
		if (getRawHeightMethod != null) {
			Integer result = (Integer) invokeMethod(display, getRawHeightMethod);
			if (result != null) {
				height = result;
			}
		}
		if (height != 0) {
			return height;
		}

		if (getSizeMethod != null) {
			Point size = new Point();
			invokeMethod(display, getSizeMethod, size);
			return size.y;
		} else if (getHeightMethod != null) {
			Integer result = (Integer) invokeMethod(display, getHeightMethod);
			if (result != null) {
				return result;
			}
		}
		return 0;
	}
}
