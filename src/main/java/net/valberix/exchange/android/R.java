package net.valberix.exchange.android;

public final class R {
    public static final class styleable {
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] AdsAttrs = {2130837538, 2130837539, 2130837540};
        public static final int[] LoadingImageView = {2130837572, 2130837623, 2130837624};
        public static final int[] SignInButton = {2130837565, 2130837586, 2130837674};
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131558680;
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 2131492911;
        public static final int common_google_play_services_enable_text = 2131492912;
        public static final int common_google_play_services_enable_title = 2131492913;
        public static final int common_google_play_services_install_button = 2131492914;
        public static final int common_google_play_services_install_text = 2131492915;
        public static final int common_google_play_services_install_title = 2131492916;
        public static final int common_google_play_services_notification_ticker = 2131492917;
        public static final int common_google_play_services_unknown_issue = 2131492918;
        public static final int common_google_play_services_unsupported_text = 2131492919;
        public static final int common_google_play_services_update_button = 2131492920;
        public static final int common_google_play_services_update_text = 2131492921;
        public static final int common_google_play_services_update_title = 2131492922;
        public static final int common_google_play_services_updating_text = 2131492923;
        public static final int common_google_play_services_wear_update_text = 2131492924;
        public static final int common_open_on_phone = 2131492925;
        public static final int common_signin_button_text = 2131492926;
        public static final int common_signin_button_text_long = 2131492927;
        public static final int s1 = 2131493300;
        public static final int s2 = 2131493301;
        public static final int s3 = 2131493302;
        public static final int s4 = 2131493303;
        public static final int s5 = 2131493304;
        public static final int s6 = 2131493305;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131230726;
    }

    public static final class id {
        public static final int adjust_height = 2131165206;
        public static final int adjust_width = 2131165207;
        public static final int auto = 2131165213;
        public static final int dark = 2131165232;
        public static final int icon_only = 2131165402;
        public static final int light = 2131165411;
        public static final int none = 2131165424;
        public static final int normal = 2131165425;
        public static final int radio = 2131165460;
        public static final int standard = 2131165500;
        public static final int text = 2131165509;
        public static final int text2 = 2131165510;
        public static final int wide = 2131165543;
        public static final int wrap_content = 2131165545;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2131099893;
        public static final int common_google_signin_btn_icon_dark = 2131099894;
        public static final int common_google_signin_btn_icon_dark_focused = 2131099895;
        public static final int common_google_signin_btn_icon_dark_normal = 2131099896;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131099897;
        public static final int common_google_signin_btn_icon_disabled = 2131099898;
        public static final int common_google_signin_btn_icon_light = 2131099899;
        public static final int common_google_signin_btn_icon_light_focused = 2131099900;
        public static final int common_google_signin_btn_icon_light_normal = 2131099901;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131099902;
        public static final int common_google_signin_btn_text_dark = 2131099903;
        public static final int common_google_signin_btn_text_dark_focused = 2131099904;
        public static final int common_google_signin_btn_text_dark_normal = 2131099905;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131099906;
        public static final int common_google_signin_btn_text_disabled = 2131099907;
        public static final int common_google_signin_btn_text_light = 2131099908;
        public static final int common_google_signin_btn_text_light_focused = 2131099909;
        public static final int common_google_signin_btn_text_light_normal = 2131099910;
        public static final int common_google_signin_btn_text_light_normal_background = 2131099911;
        public static final int googleg_disabled_color_18 = 2131100162;
        public static final int googleg_standard_color_18 = 2131100163;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2130968615;
        public static final int common_google_signin_btn_text_dark_default = 2130968616;
        public static final int common_google_signin_btn_text_dark_disabled = 2130968617;
        public static final int common_google_signin_btn_text_dark_focused = 2130968618;
        public static final int common_google_signin_btn_text_dark_pressed = 2130968619;
        public static final int common_google_signin_btn_text_light = 2130968620;
        public static final int common_google_signin_btn_text_light_default = 2130968621;
        public static final int common_google_signin_btn_text_light_disabled = 2130968622;
        public static final int common_google_signin_btn_text_light_focused = 2130968623;
        public static final int common_google_signin_btn_text_light_pressed = 2130968624;
        public static final int common_google_signin_btn_tint = 2130968625;
    }

    public static final class attr {
        public static final int adSize = 2130837538;
        public static final int adSizes = 2130837539;
        public static final int adUnitId = 2130837540;
        public static final int buttonSize = 2130837565;
        public static final int circleCrop = 2130837572;
        public static final int colorScheme = 2130837586;
        public static final int imageAspectRatio = 2130837623;
        public static final int imageAspectRatioAdjust = 2130837624;
        public static final int scopeUris = 2130837674;
    }
}
