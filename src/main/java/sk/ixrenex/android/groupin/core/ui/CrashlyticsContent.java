package sk.ixrenex.android.groupin.core.ui;

/**
 * This class contains static content which can be
 * logged by official Crashlytics API
 */
public class CrashlyticsContent {

    /**
     * Content names for Crashlytics
     */
    public interface ContentType{

        /**
         * These strings are what Answers receives as content types and IDs, so renaming a constant
         * is harmless but changing a value splits the analytics reports.
         */
        String POSTS = "Posts";
        String EVENTS = "Events";
        String USERS = "Users";
        String PREMIUM_PACKAGES = "Premium packages";
    }

    /**
     * Content IDs for Crashlytics
     */
    public interface ContentId {

        /**
         * Post content IDs
         */
        String POSTS_LIST = "POSTS_LIST";
        /**
         * The logged ID is the string value, so reports show POSTS_ADD for this screen, not the
         * constant's name.
         */
        String POST_ADD = "POSTS_ADD";
        String POST_DETAILS = "POSTS_DETAILS";

        /**
         * Event content IDs
         */
        String EVENTS_LIST = "EVENTS_LIST";
        String EVENT_ADD = "EVENT_ADD";
        String EVENT_EDIT = "EVENT_EDIT";
        String EVENT_DETAILS = "EVENT_DETAILS";

        /**
         * Premium package content IDs
         */
        String PREMIUM_PACKAGE_ACCESS = "PREMIUM_PACKAGE_ACCESS";
        String PREMIUM_PACKAGE_CARD_INPUT = "PREMIUM_PACKAGE_CARD_INPUT";
        String PREMIUM_PACKAGES_LIST = "PREMIUM_PACKAGES_LIST";
        String PREMIUM_PACKAGE_DETAILS = "PREMIUM_PACKAGE_DETAILS";
        String PREMIUM_PACKAGE_POST_ADD = "PREMIUM_PACKAGE_POST_ADD";
        String PREMIUM_PACKAGE_ADD = "PREMIUM_PACKAGE_ADD";
        String PREMIUM_PACKAGE_EDIT = "PREMIUM_PACKAGE_EDIT";

        /**
         * User content IDs
         */
        String USERS_LIST = "USERS_LIST";
        String USER_EDIT = "USER_EDIT";
        String USER_DETAILS = "USER_DETAILS";
    }
}
