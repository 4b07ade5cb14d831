package com.lanvonix.helpers.billing;

/**
 * The purchase data the store returns, including the developer payload sent with the purchase.
 */
public class PurchaseInfo {
    private final String developerPayload;

    PurchaseInfo(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public ResponseData parseResponseData() {
        ResponseData responseData = new ResponseData();
        responseData.developerPayload = developerPayload;
        return responseData;
    }

    public static class ResponseData {
        public String developerPayload;
    }
}
