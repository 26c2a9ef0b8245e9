/*
 * Holds one list of WithDrawBean records next to a totalNumberOfResults stored on its own.
 */
package com.lansanix.hqpayrn.merchant.bean;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

public final class WithDrawPageBean {
    @NotNull
    private final ArrayList<WithDrawBean> page;
    private final int totalNumberOfResults;

    /**
     * Total comes first, then the list. Nothing checks the total against page.size(), and the list
     * is stored as passed, so the caller's later changes to it show through getPage.
     */
    public WithDrawPageBean(int totalNumberOfResults, @NotNull ArrayList<WithDrawBean> page) {
        this.totalNumberOfResults = totalNumberOfResults;
        this.page = page;
    }

    public final int getTotalNumberOfResults() {
        return this.totalNumberOfResults;
    }

    @NotNull
    public final ArrayList<WithDrawBean> getPage() {
        return this.page;
    }
}
