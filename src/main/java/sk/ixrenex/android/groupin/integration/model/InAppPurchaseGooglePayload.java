package sk.ixrenex.android.groupin.integration.model;

/**
 * Carries the package name, skuNic and purchase token of a Google in-app purchase. Every field is
 * null until set.
 */
public class InAppPurchaseGooglePayload {

    private  String packageName;
    private String skuNic;
    private String purchaseToken;

    /**
     * Getter for packageName.
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * Setter for packageName.
     */
    public void setPackageName(final String packageName) {
        this.packageName = packageName;
    }

    /**
     * Getter for skuNic.
     */
    public String getSkuNic() {
        return skuNic;
    }

    /**
     * Setter for skuNic.
     */
    public void setSkuNic(final String skuNic) {
        this.skuNic = skuNic;
    }

    /**
     * Getter for purchaseToken.
     */
    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * Setter for purchaseToken.
     */
    public void setPurchaseToken(final String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }
}
