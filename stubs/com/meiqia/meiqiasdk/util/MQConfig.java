// Stand-in for the Meiqia customer chat SDK's MQConfig: there is no chat service, so init fails.
package com.meiqia.meiqiasdk.util;

import android.content.Context;

import com.meiqia.core.callback.OnInitCallback;

public class MQConfig {

    public static void init(Context context, String appKey, OnInitCallback callback) {
        callback.onFailure(-1, "no customer chat service");
    }
}
