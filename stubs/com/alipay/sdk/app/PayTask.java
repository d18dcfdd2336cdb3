// Stand-in for the Alipay SDK's payment call: no payment service is reached, and every payment
// answers unpaid (result status "6001", the payer left the payment).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Takes the signed order string; the result's "resultStatus" is "9000" only for a paid order. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        return result;
    }
}
