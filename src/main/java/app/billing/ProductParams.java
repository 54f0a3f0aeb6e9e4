/*
 * Holds one product type string and is created only through the nested Builder: newBuilder,
 * setProductType, then build. build rejects a null type with IllegalArgumentException, so every
 * instance has a non-null type; an empty string is accepted.
 */
package app.billing;

final public class ProductParams {
	private final String productType;

	private ProductParams(ProductParams.Builder builder) {
		this.productType = ProductParams.Builder.getType(builder);
	}

	public static ProductParams.Builder newBuilder() {
		return new ProductParams.Builder();
	}

	public final String getProductType() {
		return this.productType;
	}

	public static class Builder {
		private String productType;

		private Builder() {
		}

		static String getType(ProductParams.Builder builder) {
			return builder.productType;
		}

		public ProductParams build() {
			if (productType == null) {
				throw new IllegalArgumentException("Product type must be set");
			} else {
				return new ProductParams(this);
			}
		}

		public ProductParams.Builder setProductType(String productType) {
			this.productType = productType;
			return this;
		}
	}
}
