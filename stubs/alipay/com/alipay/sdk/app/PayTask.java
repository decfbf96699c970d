// Stand-in for Alipay's payment task (billing). No payment can be made here: payV2 answers at once
// that the payment was not made, as when the user leaves the Alipay checkout: resultStatus "6001"
// (用户中途取消), an empty result and the memo text.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    public PayTask(Activity activity) {
        // No checkout page is opened over the activity: there is no Alipay here.
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}
