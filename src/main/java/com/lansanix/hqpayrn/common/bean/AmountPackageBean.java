/*
 * One page of AmountBean entries plus a separate total result count, kept apart from the page's
 * own size.
 */
package com.lansanix.hqpayrn.common.bean;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class AmountPackageBean {
    private final ArrayList<AmountBean> page;
    private final int totalNumberOfResults;

    /**
     * The list is stored as passed, not copied, so changes by the caller or through getPage show
     * up here; a null list is rejected.
     */
    public AmountPackageBean(int totalNumberOfResults,ArrayList<AmountBean> page) {
        Intrinsics.checkNotNullParameter(page, "page");
        this.page = page;
        this.totalNumberOfResults = totalNumberOfResults;
    }

    public final ArrayList<AmountBean> getPage() {
        return page;
    }

    public final int getTotalNumberOfResults() {
        return totalNumberOfResults;
    }

}
