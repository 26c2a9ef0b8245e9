/*
 * Reads a payment result map into status, result and memo strings, then reports success or
 * cancellation by comparing the status string to fixed codes.
 */
package com.lansanix.hqpayrn.common.payment;

import android.text.TextUtils;

import java.util.Map;

public class PayResult {
    private String resultStatus;

    // 判断resultStatus 为9000则代表支付成功
    public String getResultStatus() {
        return resultStatus;
    }

    private String result;

    private String memo;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves all three fields null, so isSuccess and isCanceled both return false
        // and toString prints null for each.
        if (rawResult == null) {
            return;
        }
        // Keys other than the three known ones are ignored, and a missing key leaves its field
        // null.
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult.get(key);
            }
        }
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo
                + "};result={" + result + "}";
    }

    public boolean isCanceled() {
        // Calling equals on the literal keeps a null status from throwing; it simply gives false,
        // and true only for "6001".
        return "6001".equals(getResultStatus());
    }

    public boolean isSuccess(){
        return "9000".equals(getResultStatus());
    }

}
