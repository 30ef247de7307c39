/*
 * Input for a login: the login type, the social payload, whether this is a new installation, and a
 * network id. The no-argument constructor leaves loginType and socialPayload null,
 * appChatNewInstallation false and networkId 0.
 */
package sk.ixrenex.android.groupin.integration.model;

public class LoginInput {
    private LoginType loginType;
    private SocialPayload socialPayload;
    private boolean appChatNewInstallation;
    /**
     * Held as a primitive int, so it is never null and reads 0 until a value is given.
     */
    private int networkId;

    /**
     * Parameter order matches the field order: type, payload, new-installation flag, network id.
     */
    public LoginInput(LoginType loginType, SocialPayload socialPayload, boolean appChatNewInstallation, int networkId) {
        this.loginType = loginType;
        this.socialPayload = socialPayload;
        this.appChatNewInstallation = appChatNewInstallation;
        this.networkId = networkId;
    }

    public LoginInput() {
    }

    /**
     * Getter for loginType.
     */
    public LoginType getLoginType() {
        return loginType;
    }


    /**
     * Setter for loginType.
     */
    public void setLoginType(LoginType loginType) {
        this.loginType = loginType;
    }


    /**
     * Getter for socialPayload.
     */
    public SocialPayload getSocialPayload() {
        return socialPayload;
    }


    /**
     * Setter for socialPayload.
     */
    public void setSocialPayload(SocialPayload socialPayload) {
        this.socialPayload = socialPayload;
    }


    /**
     * Getter for appChatNewInstallation.
     */
    public boolean isAppChatNewInstallation() {
        return appChatNewInstallation;
    }


    /**
     * Setter for appChatNewInstallation.
     */
    public void setAppChatNewInstallation(boolean appChatNewInstallation) {
        this.appChatNewInstallation = appChatNewInstallation;
    }

    /**
     * Getter for networkId.
     */
    public int getNetworkId() {
        return networkId;
    }

    /**
     * Setter for networkId.
     */
    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

}
