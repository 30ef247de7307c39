/*
 * Holds the settings of one network as plain mutable state: identity, timestamps, display texts
 * and image URLs, push and storage settings, the current user's role and four reward amounts.
 * Nothing here computes or validates anything. The full constructor assigns each argument to its
 * field, and every getter returns the stored value unchanged. Callers either pass all eighteen
 * values at once, or start from the empty constructor and fill fields through the setters in any
 * order.
 */
package sk.ixrenex.android.groupin.integration.model;

import java.math.BigDecimal;

public class NetworkEntity {

    /**
     * Primitive int, so it reads 0 until set rather than null, unlike defaultRoleFk.
     */
    private int networkId;
    /**
     * Boxed Integer, so it can hold null; the getter and setter pass null through unchanged, and
     * callers that unbox it must check first.
     */
    private Integer defaultRoleFk;
    /**
     * Kept as raw text and never parsed; the class imposes no date format on created or modified.
     */
    private String created;
    private String modified;
    /**
     * An int rather than a boolean, with no range check anywhere here, so any value a caller sets
     * is kept as is.
     */
    private int active;
    private String name;
    private String description;
    private String avatarUrl;
    private String backgroundImageUrl;
    private String apnsCertificatePath;
    private String gcmApiKey;
    /**
     * One of the Role constants, or null when not supplied.
     */
    private Role userRole;
    private String awsBucket;
    private String urlSlug;

    /**
     * The four reward amounts are BigDecimal, so decimal values such as 0.5 stay exact. They start
     * null with the empty constructor, and since BigDecimal is immutable, handing out the stored
     * instance lets no caller change it.
     */
    private BigDecimal gamificationRewardLogin;
    private BigDecimal gamificationRewardShare;
    private BigDecimal gamificationRewardShareClick;
    private BigDecimal gamificationRewardShareClickNew;

    /**
     * Parameters are assigned positionally with no checks. Several neighbouring String parameters
     * share a type, so swapping two of them, say name and description, still compiles and silently
     * stores each in the wrong field.
     */
    public NetworkEntity(int networkId, Integer defaultRoleFk, String created, String modified, int active, String name,
                         String description, String avatarUrl, String backgroundImageUrl, String apnsCertificatePath,
                         String gcmApiKey, Role userRole, String awsBucket, String urlSlug, BigDecimal gamificationRewardLogin,
                         BigDecimal gamificationRewardShare, BigDecimal gamificationRewardShareClick,
                         BigDecimal gamificationRewardShareClickNew) {
        this.networkId = networkId;
        this.defaultRoleFk = defaultRoleFk;
        this.created = created;
        this.modified = modified;
        this.active = active;
        this.name = name;
        this.description = description;
        this.avatarUrl = avatarUrl;
        this.backgroundImageUrl = backgroundImageUrl;
        this.apnsCertificatePath = apnsCertificatePath;
        this.gcmApiKey = gcmApiKey;
        this.userRole = userRole;
        this.awsBucket = awsBucket;
        this.urlSlug = urlSlug;
        this.gamificationRewardLogin = gamificationRewardLogin;
        this.gamificationRewardShare = gamificationRewardShare;
        this.gamificationRewardShareClick = gamificationRewardShareClick;
        this.gamificationRewardShareClickNew = gamificationRewardShareClickNew;
    }

    /**
     * Leaves every field at its Java default: 0 for networkId and active, and null for everything
     * else, including the Integer and BigDecimal fields.
     */
    public NetworkEntity() {
    }

    public int getNetworkId() {
        return networkId;
    }

    public void setNetworkId(int networkId) {
        this.networkId = networkId;
    }

    public Integer getDefaultRoleFk() {
        return defaultRoleFk;
    }

    public void setDefaultRoleFk(Integer defaultRoleFk) {
        this.defaultRoleFk = defaultRoleFk;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getApnsCertificatePath() {
        return apnsCertificatePath;
    }

    public void setApnsCertificatePath(String apnsCertificatePath) {
        this.apnsCertificatePath = apnsCertificatePath;
    }

    public String getGcmApiKey() {
        return gcmApiKey;
    }

    public void setGcmApiKey(String gcmApiKey) {
        this.gcmApiKey = gcmApiKey;
    }

    public Role getUserRole() {
        return userRole;
    }

    public void setUserRole(Role userRole) {
        this.userRole = userRole;
    }

    public String getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    public void setBackgroundImageUrl(String backgroundImageUrl) {
        this.backgroundImageUrl = backgroundImageUrl;
    }

    public String getAwsBucket() {
        return awsBucket;
    }

    public void setAwsBucket(String awsBucket) {
        this.awsBucket = awsBucket;
    }

    public String getUrlSlug() {
        return urlSlug;
    }

    public void setUrlSlug(String urlSlug) {
        this.urlSlug = urlSlug;
    }

    public BigDecimal getGamificationRewardLogin() {
        return gamificationRewardLogin;
    }

    public void setGamificationRewardLogin(BigDecimal gamificationRewardLogin) {
        this.gamificationRewardLogin = gamificationRewardLogin;
    }

    public BigDecimal getGamificationRewardShare() {
        return gamificationRewardShare;
    }

    public void setGamificationRewardShare(BigDecimal gamificationRewardShare) {
        this.gamificationRewardShare = gamificationRewardShare;
    }

    public BigDecimal getGamificationRewardShareClick() {
        return gamificationRewardShareClick;
    }

    public void setGamificationRewardShareClick(BigDecimal gamificationRewardShareClick) {
        this.gamificationRewardShareClick = gamificationRewardShareClick;
    }

    public BigDecimal getGamificationRewardShareClickNew() {
        return gamificationRewardShareClickNew;
    }

    public void setGamificationRewardShareClickNew(BigDecimal gamificationRewardShareClickNew) {
        this.gamificationRewardShareClickNew = gamificationRewardShareClickNew;
    }
}
