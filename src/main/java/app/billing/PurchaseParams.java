/*
 * Holds a purchase token and is created only through Builder, since the constructor is private.
 * build throws IllegalArgumentException when the token is null, whether unset or set to null;
 * otherwise it creates an empty instance and fills it through assignToken.
 */
package app.billing;

final public class PurchaseParams {
	private String purchaseToken;

	private PurchaseParams() {
	}

	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Package-private, so only code in this package can set the token after construction.
	 */
	static void assignToken(PurchaseParams params, String newToken) {
		params.purchaseToken = newToken;
	}

	public String getPurchaseToken() {
		return this.purchaseToken;
	}

	public static final class Builder {
		private String purchaseToken;

		private Builder() {
		}

		public PurchaseParams build() {
			String token = purchaseToken;
			if (token == null) {
				throw new IllegalArgumentException("Purchase token must be set");
			}
			PurchaseParams params = new PurchaseParams();
			PurchaseParams.assignToken(params, token);
			return params;
		}

		public Builder setPurchaseToken(String purchaseToken) {
			this.purchaseToken = purchaseToken;
			return this;
		}
	}
}
