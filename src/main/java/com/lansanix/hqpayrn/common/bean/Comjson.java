package com.lansanix.hqpayrn.common.bean;

/**
 * Reply of the H5 gateway password payment (h5Hqpay): return code, message and the paid order.
 */
public class Comjson {
    private String return_code;
    private String return_msg;
    private Content content;

    public String getReturn_code() {
        return return_code;
    }

    public String getReturn_msg() {
        return return_msg;
    }

    public Content getContent() {
        return content;
    }

    /** The paid order as the gateway returns it. */
    public static class Content {
        private String sellerName;

        public String getSellerName() {
            return sellerName;
        }
    }
}
