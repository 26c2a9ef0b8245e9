/*
 * Wraps one page of HqytBankBean records; the getter returns the very list passed in, not a copy.
 */
package com.lansanix.hqpayrn.person.bean;

import java.util.ArrayList;

public final class HqytBankPageBean {

    private final ArrayList<HqytBankBean> page;

    public HqytBankPageBean(ArrayList<HqytBankBean> page) {
        this.page = page;
    }

    public final ArrayList<HqytBankBean> getPage() {
        return page;
    }
}
