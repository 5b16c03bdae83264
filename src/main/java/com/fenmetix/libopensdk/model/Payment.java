/*
 * Wraps the PaymentInfo that AbstractPayInteractor gets from ApiClient.request; the no-argument
 * constructor leaves it null. Gson fills PaymentInfo from the reply, taking each field from the
 * JSON key named in its SerializedName, so "product_amount" goes into amount. A key missing from
 * the reply leaves its field null.
 */
package com.fenmetix.libopensdk.model;

import com.google.gson.annotations.SerializedName;

/** An order of the open SDK server, as it answers order create and verify. */
public class Payment {
    private PaymentInfo paymentInfo;

    public Payment() {
    }

    public Payment(PaymentInfo paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    public PaymentInfo getPaymentInfo() {
        return paymentInfo;
    }

    public static class PaymentInfo {
        /**
         * The server's key is "id"; the field and its getter call it orderId.
         */
        @SerializedName("id")
        private String orderId;
        @SerializedName("product_id")
        private String productId;
        @SerializedName("platform")
        private String platform;
        @SerializedName("product_amount")
        private String amount;
        @SerializedName("currency")
        private String currency;
        /** Given for MyCard orders only. */
        @SerializedName("auth_code")
        private String authCode;

        public String getOrderId() {
            return orderId;
        }

        public String getProductId() {
            return productId;
        }

        public String getPlatform() {
            return platform;
        }

        public String getAmount() {
            return amount;
        }

        public String getCurrency() {
            return currency;
        }

        public String getAuthCode() {
            return authCode;
        }
    }
}
