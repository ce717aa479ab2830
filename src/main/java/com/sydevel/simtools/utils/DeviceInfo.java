/*
 * Returns the model, Android release and manufacturer straight from the static Build fields, with
 * no caching or fallback of its own.
 */
package com.sydevel.simtools.utils;

import android.content.Context;
import android.os.Build;

public class DeviceInfo {

    public static String getModel(Context context) {
        return Build.MODEL;
    }

    public static String getAndroidVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String getManufacturer(Context context) {
        return Build.MANUFACTURER;
    }
}
