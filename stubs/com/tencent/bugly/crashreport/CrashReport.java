// Stand-in for the Bugly crash report SDK: no crash service; the user id is only logged.
package com.tencent.bugly.crashreport;

import android.util.Log;

public class CrashReport {

    public static void setUserId(String userId) {
        Log.i("CrashReport", "user id " + userId);
    }
}
