// Stand-in for the ONE store IAP client's IapResult (not served here): the results this stand-in answers.
package com.onestore.iap.api;

public enum IapResult {
    RESULT_OK("Success"),
    RESULT_USER_CANCELED("The user canceled"),
    RESULT_NEED_LOGIN("The store's user is not signed in"),
    RESULT_ITEM_NOT_OWNED("The item is not owned");

    private final String description;

    IapResult(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
