/*
 * Holds the two strings read from the Alipay payV2 result map; a key missing from the map leaves
 * its field null.
 */
package com.wt.here.t.alipay;

import java.util.Map;

/**
 * 支付宝 payV2 的返回：resultStatus（9000为支付成功）和 result（同步返回需要验证的信息）
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
