// Stand-in for the Meiqia customer chat SDK's MQConfig: no chat service is reached; init succeeds for a
// configured app key (the client id is made from it) and fails without one.
package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.meiqia.core.callback.OnInitCallback;

public class MQConfig {

    public static void init(Context context, String appKey, OnInitCallback callback) {
        if (TextUtils.isEmpty(appKey)) {
            callback.onFailure(-1, "appKey is empty");
        } else {
            callback.onSuccess(context.getPackageName() + "-" + Integer.toHexString(appKey.hashCode()));
        }
    }
}
