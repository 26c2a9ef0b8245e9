/*
 * Contract for reacting to a payment action, either by action and order number alone or with order
 * type, detail text and extra string pairs.
 */
package com.lansanix.hqpayrn.common.contract;

import com.lansanix.hqpayrn.common.model.OrderType;

import java.util.HashMap;

public interface PayActionView {
    void onPayAction(String action, String orderNo);

    void onPayActionDetail(String action, OrderType orderType, String orderNo, String detail, HashMap<String, String> extra);
}
