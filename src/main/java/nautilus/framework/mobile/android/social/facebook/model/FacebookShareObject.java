/*
 * Holds one FacebookPage in a package-private field, with no methods.
 */
package nautilus.framework.mobile.android.social.facebook.model;

public class FacebookShareObject {

    FacebookPage facebookPage;
}
