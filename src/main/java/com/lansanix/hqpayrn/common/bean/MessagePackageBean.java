/*
 * One page of MessageBean entries plus a separate total result count, kept apart from the page's
 * own size.
 */
package com.lansanix.hqpayrn.common.bean;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class MessagePackageBean {
    private final ArrayList<MessageBean> page;
    private final int totalNumberOfResults;

    /**
     * The list is stored as passed, not copied, so changes by the caller or through getPage show
     * up here; a null list is rejected.
     */
    public MessagePackageBean(int totalNumberOfResults, ArrayList<MessageBean> page) {
        Intrinsics.checkNotNullParameter(page, "page");
        this.page = page;
        this.totalNumberOfResults = totalNumberOfResults;
    }

    public final ArrayList<MessageBean> getPage() {
        return page;
    }

    public final int getTotalNumberOfResults() {
        return totalNumberOfResults;
    }

}
