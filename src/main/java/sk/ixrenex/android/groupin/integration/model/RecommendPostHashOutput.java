/*
 * ApiResponse extended with one hash string, stored and returned unchanged, and null until set.
 */
package sk.ixrenex.android.groupin.integration.model;

public class RecommendPostHashOutput extends ApiResponse {

    String uniqueHash;

    public String getUniqueHash() {
        return uniqueHash;
    }

    public void setUniqueHash(String uniqueHash) {
        this.uniqueHash = uniqueHash;
    }
}
