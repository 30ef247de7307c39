package nautilus.framework.mobile.android.social;

public final class R {
    public static final class attr {
        public static final int circleCrop = 2130903148;
        public static final int com_facebook_auxiliary_view_position = 2130903172;
        public static final int com_facebook_confirm_logout = 2130903173;
        public static final int com_facebook_foreground_color = 2130903174;
        public static final int com_facebook_horizontal_alignment = 2130903175;
        public static final int com_facebook_is_cropped = 2130903176;
        public static final int com_facebook_login_text = 2130903177;
        public static final int com_facebook_logout_text = 2130903178;
        public static final int com_facebook_object_id = 2130903179;
        public static final int com_facebook_object_type = 2130903180;
        public static final int com_facebook_preset_size = 2130903181;
        public static final int com_facebook_style = 2130903182;
        public static final int com_facebook_tooltip_mode = 2130903183;
        public static final int imageAspectRatio = 2130903249;
        public static final int imageAspectRatioAdjust = 2130903250;
    }
    public static final class bool {
        public static final int android_core_crash_log_store_insert_enabled = 2130968584;
    }
    public static final class color {
        public static final int com_facebook_blue = 2131034227;
        public static final int com_facebook_button_background_color = 2131034228;
        public static final int com_facebook_button_background_color_disabled = 2131034229;
        public static final int com_facebook_button_background_color_pressed = 2131034230;
        public static final int com_facebook_button_like_background_color_selected = 2131034231;
        public static final int com_facebook_button_login_silver_background_color = 2131034232;
        public static final int com_facebook_button_login_silver_background_color_pressed = 2131034233;
        public static final int com_facebook_button_send_background_color = 2131034234;
        public static final int com_facebook_button_send_background_color_pressed = 2131034235;
        public static final int com_facebook_likeboxcountview_border_color = 2131034236;
        public static final int com_facebook_likeboxcountview_text_color = 2131034237;
        public static final int com_facebook_likeview_text_color = 2131034238;
        public static final int com_facebook_share_button_text_color = 2131034239;
        public static final int common_action_bar_splitter = 2131034240;
        public static final int common_signin_btn_dark_text_default = 2131034241;
        public static final int common_signin_btn_dark_text_disabled = 2131034242;
        public static final int common_signin_btn_dark_text_focused = 2131034243;
        public static final int common_signin_btn_dark_text_pressed = 2131034244;
        public static final int common_signin_btn_default_background = 2131034245;
        public static final int common_signin_btn_light_text_default = 2131034246;
        public static final int common_signin_btn_light_text_disabled = 2131034247;
        public static final int common_signin_btn_light_text_focused = 2131034248;
        public static final int common_signin_btn_light_text_pressed = 2131034249;
        public static final int common_signin_btn_text_dark = 2131034250;
        public static final int common_signin_btn_text_light = 2131034251;
    }
    public static final class dimen {
        public static final int com_facebook_likeboxcountview_border_radius = 2131099729;
        public static final int com_facebook_likeboxcountview_border_width = 2131099730;
        public static final int com_facebook_likeboxcountview_caret_height = 2131099731;
        public static final int com_facebook_likeboxcountview_caret_width = 2131099732;
        public static final int com_facebook_likeboxcountview_text_padding = 2131099733;
        public static final int com_facebook_likeboxcountview_text_size = 2131099734;
        public static final int com_facebook_likeview_edge_padding = 2131099735;
        public static final int com_facebook_likeview_internal_padding = 2131099736;
        public static final int com_facebook_likeview_text_size = 2131099737;
        public static final int com_facebook_profilepictureview_preset_size_large = 2131099738;
        public static final int com_facebook_profilepictureview_preset_size_normal = 2131099739;
        public static final int com_facebook_profilepictureview_preset_size_small = 2131099740;
        public static final int com_facebook_share_button_compound_drawable_padding = 2131099741;
        public static final int com_facebook_share_button_padding_bottom = 2131099742;
        public static final int com_facebook_share_button_padding_left = 2131099743;
        public static final int com_facebook_share_button_padding_right = 2131099744;
        public static final int com_facebook_share_button_padding_top = 2131099745;
        public static final int com_facebook_share_button_text_size = 2131099746;
        public static final int com_facebook_tooltip_horizontal_padding = 2131099747;
    }
    public static final class drawable {
        public static final int com_facebook_button_background = 2131165293;
        public static final int com_facebook_button_icon = 2131165294;
        public static final int com_facebook_button_like_background = 2131165295;
        public static final int com_facebook_button_like_icon_selected = 2131165296;
        public static final int com_facebook_button_login_silver_background = 2131165297;
        public static final int com_facebook_button_send_background = 2131165298;
        public static final int com_facebook_button_send_icon = 2131165299;
        public static final int com_facebook_close = 2131165300;
        public static final int com_facebook_profile_picture_blank_portrait = 2131165301;
        public static final int com_facebook_profile_picture_blank_square = 2131165302;
        public static final int com_facebook_tooltip_black_background = 2131165303;
        public static final int com_facebook_tooltip_black_bottomnub = 2131165304;
        public static final int com_facebook_tooltip_black_topnub = 2131165305;
        public static final int com_facebook_tooltip_black_xout = 2131165306;
        public static final int com_facebook_tooltip_blue_background = 2131165307;
        public static final int com_facebook_tooltip_blue_bottomnub = 2131165308;
        public static final int com_facebook_tooltip_blue_topnub = 2131165309;
        public static final int com_facebook_tooltip_blue_xout = 2131165310;
        public static final int common_full_open_on_phone = 2131165311;
        public static final int common_ic_googleplayservices = 2131165312;
        public static final int common_signin_btn_icon_dark = 2131165313;
        public static final int common_signin_btn_icon_disabled_dark = 2131165314;
        public static final int common_signin_btn_icon_disabled_focus_dark = 2131165315;
        public static final int common_signin_btn_icon_disabled_focus_light = 2131165316;
        public static final int common_signin_btn_icon_disabled_light = 2131165317;
        public static final int common_signin_btn_icon_focus_dark = 2131165318;
        public static final int common_signin_btn_icon_focus_light = 2131165319;
        public static final int common_signin_btn_icon_light = 2131165320;
        public static final int common_signin_btn_icon_normal_dark = 2131165321;
        public static final int common_signin_btn_icon_normal_light = 2131165322;
        public static final int common_signin_btn_icon_pressed_dark = 2131165323;
        public static final int common_signin_btn_icon_pressed_light = 2131165324;
        public static final int common_signin_btn_text_dark = 2131165325;
        public static final int common_signin_btn_text_disabled_dark = 2131165326;
        public static final int common_signin_btn_text_disabled_focus_dark = 2131165327;
        public static final int common_signin_btn_text_disabled_focus_light = 2131165328;
        public static final int common_signin_btn_text_disabled_light = 2131165329;
        public static final int common_signin_btn_text_focus_dark = 2131165330;
        public static final int common_signin_btn_text_focus_light = 2131165331;
        public static final int common_signin_btn_text_light = 2131165332;
        public static final int common_signin_btn_text_normal_dark = 2131165333;
        public static final int common_signin_btn_text_normal_light = 2131165334;
        public static final int common_signin_btn_text_pressed_dark = 2131165335;
        public static final int common_signin_btn_text_pressed_light = 2131165336;
        public static final int ic_launcher = 2131165366;
        public static final int ic_plusone_medium_off_client = 2131165373;
        public static final int ic_plusone_small_off_client = 2131165374;
        public static final int ic_plusone_standard_off_client = 2131165375;
        public static final int ic_plusone_tall_off_client = 2131165376;
        public static final int messenger_bubble_large_blue = 2131165405;
        public static final int messenger_bubble_large_white = 2131165406;
        public static final int messenger_bubble_small_blue = 2131165407;
        public static final int messenger_bubble_small_white = 2131165408;
        public static final int messenger_button_blue_bg_round = 2131165409;
        public static final int messenger_button_blue_bg_selector = 2131165410;
        public static final int messenger_button_send_round_shadow = 2131165411;
        public static final int messenger_button_white_bg_round = 2131165412;
        public static final int messenger_button_white_bg_selector = 2131165413;
    }
    public static final class id {
        public static final int adjust_height = 2131230736;
        public static final int adjust_width = 2131230737;
        public static final int automatic = 2131230744;
        public static final int bottom = 2131230747;
        public static final int box_count = 2131230748;
        public static final int button = 2131230764;
        public static final int center = 2131230768;
        public static final int com_facebook_body_frame = 2131230775;
        public static final int com_facebook_button_xout = 2131230776;
        public static final int com_facebook_fragment_container = 2131230777;
        public static final int com_facebook_login_activity_progress_bar = 2131230778;
        public static final int com_facebook_tooltip_bubble_view_bottom_pointer = 2131230779;
        public static final int com_facebook_tooltip_bubble_view_text_body = 2131230780;
        public static final int com_facebook_tooltip_bubble_view_top_pointer = 2131230781;
        public static final int display_always = 2131230799;
        public static final int inline = 2131230852;
        public static final int large = 2131230873;
        public static final int left = 2131230874;
        public static final int messenger_send_button = 2131230939;
        public static final int never_display = 2131230946;
        public static final int none = 2131230947;
        public static final int normal = 2131230948;
        public static final int open_graph = 2131230949;
        public static final int page = 2131230950;
        public static final int right = 2131230965;
        public static final int small = 2131230998;
        public static final int standard = 2131231004;
        public static final int top = 2131231030;
        public static final int unknown = 2131231067;
    }
    public static final class integer {
        public static final int google_play_services_version = 2131296260;
    }
    public static final class layout {
        public static final int com_facebook_activity_layout = 2131361821;
        public static final int com_facebook_login_fragment = 2131361822;
        public static final int com_facebook_tooltip_bubble = 2131361823;
        public static final int main = 2131361875;
        public static final int messenger_button_send_blue_large = 2131361878;
        public static final int messenger_button_send_blue_round = 2131361879;
        public static final int messenger_button_send_blue_small = 2131361880;
        public static final int messenger_button_send_white_large = 2131361881;
        public static final int messenger_button_send_white_round = 2131361882;
        public static final int messenger_button_send_white_small = 2131361883;
    }
    public static final class string {
        public static final int auth_google_play_services_client_facebook_display_name = 2131623958;
        public static final int auth_google_play_services_client_google_display_name = 2131623959;
        public static final int com_facebook_image_download_unknown_error = 2131623964;
        public static final int com_facebook_internet_permission_error_message = 2131623965;
        public static final int com_facebook_internet_permission_error_title = 2131623966;
        public static final int com_facebook_like_button_liked = 2131623967;
        public static final int com_facebook_like_button_not_liked = 2131623968;
        public static final int com_facebook_loading = 2131623969;
        public static final int com_facebook_loginview_cancel_action = 2131623970;
        public static final int com_facebook_loginview_log_in_button = 2131623971;
        public static final int com_facebook_loginview_log_in_button_long = 2131623972;
        public static final int com_facebook_loginview_log_out_action = 2131623973;
        public static final int com_facebook_loginview_log_out_button = 2131623974;
        public static final int com_facebook_loginview_logged_in_as = 2131623975;
        public static final int com_facebook_loginview_logged_in_using_facebook = 2131623976;
        public static final int com_facebook_send_button_text = 2131623977;
        public static final int com_facebook_share_button_text = 2131623978;
        public static final int com_facebook_tooltip_default = 2131623979;
        public static final int common_android_wear_notification_needs_update_text = 2131623980;
        public static final int common_android_wear_update_text = 2131623981;
        public static final int common_android_wear_update_title = 2131623982;
        public static final int common_google_play_services_api_unavailable_text = 2131623983;
        public static final int common_google_play_services_enable_button = 2131623984;
        public static final int common_google_play_services_enable_text = 2131623985;
        public static final int common_google_play_services_enable_title = 2131623986;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131623987;
        public static final int common_google_play_services_install_button = 2131623988;
        public static final int common_google_play_services_install_text_phone = 2131623989;
        public static final int common_google_play_services_install_text_tablet = 2131623990;
        public static final int common_google_play_services_install_title = 2131623991;
        public static final int common_google_play_services_invalid_account_text = 2131623992;
        public static final int common_google_play_services_invalid_account_title = 2131623993;
        public static final int common_google_play_services_needs_enabling_title = 2131623994;
        public static final int common_google_play_services_network_error_text = 2131623995;
        public static final int common_google_play_services_network_error_title = 2131623996;
        public static final int common_google_play_services_notification_needs_update_title = 2131623997;
        public static final int common_google_play_services_notification_ticker = 2131623998;
        public static final int common_google_play_services_sign_in_failed_text = 2131623999;
        public static final int common_google_play_services_sign_in_failed_title = 2131624000;
        public static final int common_google_play_services_unknown_issue = 2131624001;
        public static final int common_google_play_services_unsupported_text = 2131624002;
        public static final int common_google_play_services_unsupported_title = 2131624003;
        public static final int common_google_play_services_update_button = 2131624004;
        public static final int common_google_play_services_update_text = 2131624005;
        public static final int common_google_play_services_update_title = 2131624006;
        public static final int common_google_play_services_updating_text = 2131624007;
        public static final int common_google_play_services_updating_title = 2131624008;
        public static final int common_open_on_phone = 2131624009;
        public static final int common_signin_button_text = 2131624010;
        public static final int common_signin_button_text_long = 2131624011;
        public static final int messenger_send_button_text = 2131624208;
    }
    public static final class style {
        public static final int MessengerButton = 2131689639;
        public static final int MessengerButtonText = 2131689646;
        public static final int MessengerButtonText_Blue = 2131689647;
        public static final int MessengerButtonText_Blue_Large = 2131689648;
        public static final int MessengerButtonText_Blue_Small = 2131689649;
        public static final int MessengerButtonText_White = 2131689650;
        public static final int MessengerButtonText_White_Large = 2131689651;
        public static final int MessengerButtonText_White_Small = 2131689652;
        public static final int MessengerButton_Blue = 2131689640;
        public static final int MessengerButton_Blue_Large = 2131689641;
        public static final int MessengerButton_Blue_Small = 2131689642;
        public static final int MessengerButton_White = 2131689643;
        public static final int MessengerButton_White_Large = 2131689644;
        public static final int MessengerButton_White_Small = 2131689645;
        public static final int com_facebook_button = 2131689848;
        public static final int com_facebook_button_like = 2131689849;
        public static final int com_facebook_button_send = 2131689850;
        public static final int com_facebook_button_share = 2131689851;
        public static final int com_facebook_loginview_default_style = 2131689852;
        public static final int com_facebook_loginview_silver_style = 2131689853;
        public static final int tooltip_bubble_text = 2131689860;
    }
    public static final class styleable {
        public static final int[] LoadingImageView = { 2130903148, 2130903249,
                2130903250 };
        public static final int[] com_facebook_like_view = { 2130903172,
                2130903174, 2130903175, 2130903179, 2130903180, 2130903182 };
        public static final int[] com_facebook_login_view = { 2130903173,
                2130903177, 2130903178, 2130903183 };
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int com_facebook_like_view_com_facebook_auxiliary_view_position = 0;
        public static final int com_facebook_like_view_com_facebook_foreground_color = 1;
        public static final int com_facebook_like_view_com_facebook_horizontal_alignment = 2;
        public static final int com_facebook_like_view_com_facebook_object_id = 3;
        public static final int com_facebook_like_view_com_facebook_object_type = 4;
        public static final int com_facebook_like_view_com_facebook_style = 5;
        public static final int[] com_facebook_profile_picture_view = { 2130903176,
                2130903181 };
        public static final int com_facebook_login_view_com_facebook_confirm_logout = 0;
        public static final int com_facebook_login_view_com_facebook_login_text = 1;
        public static final int com_facebook_login_view_com_facebook_logout_text = 2;
        public static final int com_facebook_login_view_com_facebook_tooltip_mode = 3;
        public static final int com_facebook_profile_picture_view_com_facebook_is_cropped = 0;
        public static final int com_facebook_profile_picture_view_com_facebook_preset_size = 1;
    }
}
