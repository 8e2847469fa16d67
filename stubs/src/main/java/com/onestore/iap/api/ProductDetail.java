// Stand-in for the ONE store IAP client's ProductDetail (not served here): queryProductsAsync
// answers an empty list of these.
package com.onestore.iap.api;

/**
 * Holds nothing, unlike ONE store's, which describes a product.
 */
public class ProductDetail {
}
