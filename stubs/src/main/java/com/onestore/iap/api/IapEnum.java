// Stand-in for the ONE store IAP client's IapEnum (not served here): the product type OnestoreIAP uses.
package com.onestore.iap.api;

public class IapEnum {

    public enum ProductType {
        IN_APP("inapp");

        private final String type;

        ProductType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }
}
