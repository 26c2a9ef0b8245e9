/*
 * Models a payment-code query response: a return code and message, plus a list of entries that
 * each describe one payment code, holding its batch, binding state, dates, merchant and
 * registration data. The outer class and its inner entry class hold only fields with getters and
 * setters, so both are filled and read from outside. Dates and status stay as the raw strings they
 * were set with, and nothing here parses or checks them.
 */
package com.lansanix.hqpayrn.presenter;

import java.util.List;

public class Payment_get {
    private String return_code;
    private String return_msg;
    /**
     * Stays null until setContent is called, so callers must handle a missing list as well as an
     * empty one.
     */
    private List<Payment_get_list> content;

    public List<Payment_get_list> getContent() {
        return content;
    }

    public String getReturn_code() {
        return return_code;
    }

    public String getReturn_msg() {
        return return_msg;
    }

    public void setContent(List<Payment_get_list> content) {
        this.content = content;
    }

    public void setReturn_code(String return_code) {
        this.return_code = return_code;
    }

    public void setReturn_msg(String return_msg) {
        this.return_msg = return_msg;
    }

    /**
     * A non-static inner class, so by Java rules each entry needs an enclosing Payment_get
     * instance to be created with new.
     */
    public class Payment_get_list{
        private String batchNo;
        /**
         * Boxed Boolean, so besides true and false it can be null when the binding state was never
         * set.
         */
        private Boolean binding;
        private String bindingDate;
        private String creationDate;
        private String exportStatus;
        private String legalName;
        private String merchantId;
        /**
         * Both the code id and the code number are kept as separate strings, and neither is
         * converted to a number.
         */
        private String paymentCodeId;
        private String paymentCodeNo;
        private String paymentMethod;
        private String registrationName;

        public String getBatchNo() {
            return batchNo;
        }

        public Boolean getBinding() {
            return binding;
        }

        public String getBindingDate() {
            return bindingDate;
        }

        public String getCreationDate() {
            return creationDate;
        }

        public String getExportStatus() {
            return exportStatus;
        }

        public String getLegalName() {
            return legalName;
        }

        public String getMerchantId() {
            return merchantId;
        }

        public String getPaymentCodeId() {
            return paymentCodeId;
        }

        public String getPaymentCodeNo() {
            return paymentCodeNo;
        }

        public String getPaymentMethod() {
            return paymentMethod;
        }

        public String getRegistrationName() {
            return registrationName;
        }

        public void setBatchNo(String batchNo) {
            this.batchNo = batchNo;
        }

        public void setBinding(Boolean binding) {
            this.binding = binding;
        }

        public void setBindingDate(String bindingDate) {
            this.bindingDate = bindingDate;
        }

        public void setCreationDate(String creationDate) {
            this.creationDate = creationDate;
        }

        public void setExportStatus(String exportStatus) {
            this.exportStatus = exportStatus;
        }

        public void setLegalName(String legalName) {
            this.legalName = legalName;
        }

        public void setMerchantId(String merchantId) {
            this.merchantId = merchantId;
        }

        public void setPaymentCodeId(String paymentCodeId) {
            this.paymentCodeId = paymentCodeId;
        }

        public void setPaymentCodeNo(String paymentCodeNo) {
            this.paymentCodeNo = paymentCodeNo;
        }

        public void setPaymentMethod(String paymentMethod) {
            this.paymentMethod = paymentMethod;
        }

        public void setRegistrationName(String registrationName) {
            this.registrationName = registrationName;
        }
    }
}
