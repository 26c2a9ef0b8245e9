package com.lansanix.hqpayrn.merchant.contract;

/** Presenter contract for loading the merchant's contacts (info/contact). */
public interface ContactLoader {
    void loadContact(boolean cache);
}
