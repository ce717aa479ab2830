package com.tencent.bugly;

import android.content.Context;

/** Stand-in for Bugly, whose servers no machine here reaches: keeps the context and reports nothing. */
public class Bugly {
    public static Context applicationContext;

    /**
     * appId and isDebug are ignored in this stub, while Bugly uses them to identify the app and to
     * turn on debug logging.
     */
    public static void init(Context context, String appId, boolean isDebug) {
        applicationContext = context;
    }
}
