/*
 * Gives Build.DISPLAY, the build's display ID, as the system name.
 */
package com.sydevel.simtools.utils;

import android.content.Context;
import android.os.Build;

public class SystemInfo {

    public static String getSystemName(Context context) {
        return Build.DISPLAY;
    }
}
