/*
 * Result of a login. It carries login metadata, the user, app update info, network data, the API
 * status string and a points balance.
 */
package sk.ixrenex.android.groupin.integration.model;

import java.math.BigDecimal;

public class LoginOutput {

    private LoginMetaData metaData;
    private UserEntity userData;
    private AppInfoMetaData appInfoMetaData;
    private NetworkEntity networkData;
    private String apiResponseStatus;
    /**
     * Held as a BigDecimal so the balance keeps its exact decimal value. It is null until
     * setPointsBalance is called.
     */
    private BigDecimal pointsBalance;

    /**
     * Sets five of the six fields. pointsBalance is not a parameter here, so it stays null until
     * setPointsBalance is called.
     */
    public LoginOutput(LoginMetaData pMetaData, UserEntity pUserData, AppInfoMetaData pAppInfoMetaData, NetworkEntity pNetworkData, String pApiResponseStatus) {
        super();
        metaData = pMetaData;
        userData = pUserData;
        appInfoMetaData = pAppInfoMetaData;
        networkData = pNetworkData;
        apiResponseStatus = pApiResponseStatus;
    }

    /**
     * Leaves every field null until the setters run.
     */
    public LoginOutput() {
        super();
    }


    /**
     * Gets metaData.
     */
    public LoginMetaData getMetaData() {
        return metaData;
    }


    /**
     * Sets the value for metaData.
     */
    public void setMetaData(LoginMetaData pMetaData) {
        metaData = pMetaData;
    }


    /**
     * Gets userData.
     */
    public UserEntity getUserData() {
        return userData;
    }


    /**
     * Sets the value for userData.
     */
    public void setUserData(UserEntity pUserData) {
        userData = pUserData;
    }


    /**
     * Gets appInfoMetaData.
     */
    public AppInfoMetaData getAppInfoMetaData() {
        return appInfoMetaData;
    }


    /**
     * Sets the value for appInfoMetaData.
     */
    public void setAppInfoMetaData(AppInfoMetaData pAppInfoMetaData) {
        appInfoMetaData = pAppInfoMetaData;
    }


    /**
     * Gets networkData.
     */
    public NetworkEntity getNetworkData() {
        return networkData;
    }


    /**
     * Sets the value for networkData.
     */
    public void setNetworkData(NetworkEntity pNetworkData) {
        networkData = pNetworkData;
    }

    /**
     * Gets apiResponseStatus.
     */
    public String getApiResponseStatus() {
        return apiResponseStatus;
    }


    /**
     * Sets the value for apiResponseStatus.
     */
    public void setApiResponseStatus(String pApiResponseStatus) {
        apiResponseStatus = pApiResponseStatus;
    }

    public BigDecimal getPointsBalance() {
        return pointsBalance;
    }

    public void setPointsBalance(BigDecimal pointsBalance) {
        this.pointsBalance = pointsBalance;
    }
}
