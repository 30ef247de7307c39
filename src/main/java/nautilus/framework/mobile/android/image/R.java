package nautilus.framework.mobile.android.image;

public final class R {
    public static final class array {
        public static final int android_core_available_themes = 2130837504;
        public static final int android_core_supported_language_display_names = 2130837505;
        public static final int android_core_supported_language_values = 2130837506;
    }
    public static final class attr {
        public static final int chatConversationListStyle = 2130903126;
        public static final int chatConversationReceivedItemContainerStyle = 2130903127;
        public static final int chatConversationReceivedItemStyle = 2130903128;
        public static final int chatConversationReceivedItemTextContainerStyle = 2130903129;
        public static final int chatConversationReceivedItemTextMessageTextStyle = 2130903130;
        public static final int chatConversationReceivedItemTextMessageTimeStyle = 2130903131;
        public static final int chatConversationSendMessageEditTextStyle = 2130903132;
        public static final int chatConversationSendMessageLayoutStyle = 2130903133;
        public static final int chatConversationSentItemContainerStyle = 2130903134;
        public static final int chatConversationSentItemTextContainerStyle = 2130903135;
        public static final int chatConversationSentItemTextMessageTextStyle = 2130903136;
        public static final int chatConversationSentItemTextMessageTimeStyle = 2130903137;
        public static final int chatFriendListItemImageStyle = 2130903138;
        public static final int chatFriendListItemLastActivityStyle = 2130903139;
        public static final int chatFriendListItemNameStyle = 2130903140;
        public static final int chatFriendListItemStyle = 2130903141;
        public static final int chatFriendListStyle = 2130903142;
        public static final int chatScreenConversationImageStyle = 2130903143;
        public static final int chatScreenFriendListImageStyle = 2130903144;
        public static final int chatScreenFriendListStyle = 2130903145;
    }
    public static final class bool {
        public static final int android_core_crash_log_store_insert_enabled = 2130968584;
    }
    public static final class drawable {
        public static final int ic_action_send_now_offline = 2131165350;
        public static final int ic_launcher = 2131165366;
        public static final int ic_profile = 2131165378;
        public static final int ic_received_indicator = 2131165379;
        public static final int ic_secure_indicator = 2131165380;
        public static final int message_border = 2131165404;
        public static final int snackbar = 2131165420;
    }
    public static final class id {
        public static final int delimiter1 = 2131230796;
        public static final int delimiter2 = 2131230797;
        public static final int friends_view = 2131230836;
        public static final int message_body = 2131230934;
        public static final int message_box = 2131230935;
        public static final int message_photo = 2131230936;
        public static final int message_time = 2131230937;
        public static final int messages_view = 2131230938;
        public static final int textSendButton = 2131231017;
        public static final int textinput = 2131231019;
        public static final int textsend = 2131231020;
        public static final int tvLastActivity = 2131231035;
        public static final int tvName = 2131231036;
        public static final int userPhoto = 2131231070;
    }
    public static final class layout {
        public static final int fragment_conversation = 2131361831;
        public static final int fragment_friend_list = 2131361839;
        public static final int listitem_friend_list = 2131361873;
        public static final int main = 2131361875;
        public static final int message_received = 2131361876;
        public static final int message_sent = 2131361877;
    }
    public static final class string {
        public static final int chat_client_screen_friend_list_name = 2131623960;
        public static final int mtm_accept_cert = 2131624210;
        public static final int mtm_accept_servername = 2131624211;
        public static final int mtm_cert_details = 2131624212;
        public static final int mtm_cert_expired = 2131624213;
        public static final int mtm_connect_anyway = 2131624214;
        public static final int mtm_decision_abort = 2131624215;
        public static final int mtm_decision_always = 2131624216;
        public static final int mtm_decision_once = 2131624217;
        public static final int mtm_hostname_mismatch = 2131624218;
        public static final int mtm_notification = 2131624219;
        public static final int mtm_trust_anchor = 2131624220;
        public static final int xmpp_chat_server = 2131624237;
    }
    public static final class styleable {
        public static final int[] NautilusTheme = { 2130903126, 2130903127,
                2130903128, 2130903129, 2130903130, 2130903131, 2130903132,
                2130903133, 2130903134, 2130903135, 2130903136, 2130903137,
                2130903138, 2130903139, 2130903140, 2130903141, 2130903142,
                2130903143, 2130903144, 2130903145 };
        public static final int NautilusTheme_chatConversationListStyle = 0;
        public static final int NautilusTheme_chatConversationReceivedItemContainerStyle = 1;
        public static final int NautilusTheme_chatConversationReceivedItemStyle = 2;
        public static final int NautilusTheme_chatConversationReceivedItemTextContainerStyle = 3;
        public static final int NautilusTheme_chatConversationReceivedItemTextMessageTextStyle = 4;
        public static final int NautilusTheme_chatConversationReceivedItemTextMessageTimeStyle = 5;
        public static final int NautilusTheme_chatConversationSendMessageEditTextStyle = 6;
        public static final int NautilusTheme_chatConversationSendMessageLayoutStyle = 7;
        public static final int NautilusTheme_chatConversationSentItemContainerStyle = 8;
        public static final int NautilusTheme_chatConversationSentItemTextContainerStyle = 9;
        public static final int NautilusTheme_chatConversationSentItemTextMessageTextStyle = 10;
        public static final int NautilusTheme_chatConversationSentItemTextMessageTimeStyle = 11;
        public static final int NautilusTheme_chatFriendListItemImageStyle = 12;
        public static final int NautilusTheme_chatFriendListItemLastActivityStyle = 13;
        public static final int NautilusTheme_chatFriendListItemNameStyle = 14;
        public static final int NautilusTheme_chatFriendListItemStyle = 15;
        public static final int NautilusTheme_chatFriendListStyle = 16;
        public static final int NautilusTheme_chatScreenConversationImageStyle = 17;
        public static final int NautilusTheme_chatScreenFriendListImageStyle = 18;
        public static final int NautilusTheme_chatScreenFriendListStyle = 19;
    }
}
