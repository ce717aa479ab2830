package com.tencent.bugly.beta;

import android.widget.Toast;

import com.tencent.bugly.Bugly;

/** Stand-in for Bugly's upgrade check: the installed version is always the newest. */
public class Beta {

    /**
     * Nothing is requested in this stub, while Bugly's Beta asks its server and may show an
     * upgrade dialog.
     */
    public static void checkUpgrade(boolean isManual, boolean isSilence) {
        if (isManual && !isSilence) {
            Toast.makeText(Bugly.applicationContext, "当前已是最新版本", Toast.LENGTH_SHORT).show();
        }
    }
}
