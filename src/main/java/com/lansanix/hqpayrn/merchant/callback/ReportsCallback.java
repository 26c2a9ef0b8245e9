package com.lansanix.hqpayrn.merchant.callback;

/** Presenter contract for loading business reports (date null = the report list). */
public interface ReportsCallback {
    void getReports(int merchantId, int pageNo, int pageSize, boolean useCache, String date);

    /** Default-argument bridge: bit 16 of mask passes a null date. */
    final class DefaultImpls {
        public static void getReports$default(ReportsCallback callback, int merchantId, int pageNo, int pageSize, boolean useCache, String date, int mask, Object marker) {
            callback.getReports(merchantId, pageNo, pageSize, useCache, (mask & 16) != 0 ? null : date);
        }
    }
}
