/*
 * Single callback reporting a payment's order number, its OrderType and extra string pairs.
 */
package com.lansanix.hqpayrn.common.contract;

import com.lansanix.hqpayrn.common.model.OrderType;

import java.util.HashMap;

public interface PayListener {
    void onPayResult(String orderNo, OrderType orderType, HashMap<String, String> hashMap);
}
