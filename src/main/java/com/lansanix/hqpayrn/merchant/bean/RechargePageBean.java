/*
 * Holds one list of RechargeBean records together with a totalNumberOfResults that is stored apart
 * from the list.
 */
package com.lansanix.hqpayrn.merchant.bean;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

public final class RechargePageBean {
    @NotNull
    private final ArrayList<RechargeBean> page;
    private final int totalNumberOfResults;

    /**
     * Total comes first, then the list. Nothing ties the total to page.size(), and the list is
     * kept as given, not copied.
     */
    public RechargePageBean(int totalNumberOfResults, @NotNull ArrayList<RechargeBean> page) {
        this.totalNumberOfResults = totalNumberOfResults;
        this.page = page;
    }

    public final int getTotalNumberOfResults() {
        return this.totalNumberOfResults;
    }

    @NotNull
    public final ArrayList<RechargeBean> getPage() {
        return this.page;
    }
}
