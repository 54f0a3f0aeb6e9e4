/*
 * Holds a BillingResult and a raw list in final fields, both set once by the constructor, which
 * takes the result first and the list second.
 */
package app.billing;

import java.util.List;

final public class ProductDetailsResult {
	private final List productList;
	private final com.android.billingclient.api.BillingResult productDetails;

	public ProductDetailsResult(com.android.billingclient.api.BillingResult productDetails, List productList) {
		this.productList = productList;
		this.productDetails = productDetails;
	}

	public final com.android.billingclient.api.BillingResult getProductDetails() {
		return this.productDetails;
	}

	public final List getProductList() {
		return this.productList;
	}
}
