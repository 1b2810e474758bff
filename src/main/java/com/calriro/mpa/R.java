package com.calriro.mpa;

public final class R {

    public static final class attr {
    }

    public static final class color {
        public static final int button_main_color = 2130968576;
        public static final int text_color = 2130968577;
        public static final int text_shadow = 2130968578;
    }

    public static final class drawable {
        public static final int about = 2130837504;
        public static final int bar = 2130837505;
        public static final int bar2 = 2130837506;
        public static final int bg = 2130837507;
        public static final int bg2 = 2130837508;
        public static final int bt_email = 2130837509;
        public static final int bt_facebook = 2130837510;
        public static final int bt_play = 2130837511;
        public static final int bt_radio = 2130837512;
        public static final int bt_twitter = 2130837513;
        public static final int bt_website = 2130837514;
        public static final int email = 2130837515;
        public static final int email_active = 2130837516;
        public static final int exit = 2130837517;
        public static final int facebook = 2130837518;
        public static final int facebook_active = 2130837519;
        public static final int footer = 2130837520;
        public static final int header = 2130837521;
        public static final int icon = 2130837522;
        public static final int icon_nitification = 2130837523;
        public static final int logo = 2130837524;
        public static final int main_background = 2130837539;
        public static final int play_button = 2130837525;
        public static final int progress_cyan = 2130837526;
        public static final int progress_red = 2130837527;
        public static final int radio = 2130837528;
        public static final int radio_active = 2130837529;
        public static final int selectbutton = 2130837530;
        public static final int stop_button = 2130837531;
        public static final int styled_progress = 2130837532;
        public static final int thumbler_small = 2130837533;
        public static final int twitter = 2130837534;
        public static final int twitter_active = 2130837535;
        public static final int volume = 2130837536;
        public static final int website = 2130837537;
        public static final int website_active = 2130837538;
    }

    public static final class id {
        public static final int SecondaryProgress = 16842752;
        public static final int artist = 2131296260;
        public static final int bottom_ad = 2131296274;
        public static final int cBwebsite = 2131296293;
        public static final int close = 2131296304;
        public static final int contact_button = 2131296285;
        public static final int contact_email = 2131296283;
        public static final int contact_message = 2131296284;
        public static final int contact_name = 2131296282;
        public static final int contact_title = 2131296286;
        public static final int control = 2131296266;
        public static final int data = 2131296273;
        public static final int data_layout = 2131296270;
        public static final int email = 2131296302;
        public static final int email_layout = 2131296301;
        public static final int email_title = 2131296303;
        public static final int facebook = 2131296296;
        public static final int facebook_layout = 2131296295;
        public static final int facebook_title = 2131296297;
        public static final int footer = 2131296288;
        public static final int frame = 2131296257;
        public static final int header = 2131296259;
        public static final int imageSplash = 2131296256;
        public static final int imgAlbumArt = 2131296263;
        public static final int info = 2131296272;
        public static final int l_website_layout = 2131296292;
        public static final int layout_header_setting = 2131296276;
        public static final int middle_ad = 2131296265;
        public static final int music_layout = 2131296258;
        public static final int play = 2131296267;
        public static final int progressBar1 = 2131296278;
        public static final int radio = 2131296290;
        public static final int radio_layout = 2131296289;
        public static final int radio_title = 2131296291;
        public static final int sender_ad = 2131296287;
        public static final int sender_layout = 2131296281;
        public static final int show_ad_webview = 2131296279;
        public static final int song = 2131296261;
        public static final int tVwebsite_title = 2131296294;
        public static final int time = 2131296271;
        public static final int top_ad = 2131296262;
        public static final int twitter = 2131296299;
        public static final int twitter_layout = 2131296298;
        public static final int twitter_title = 2131296300;
        public static final int txt_header_ad = 2131296277;
        public static final int volume = 2131296268;
        public static final int volume_text = 2131296269;
        public static final int web_ad = 2131296280;
        public static final int web_layout = 2131296275;
        public static final int website = 2131296264;
    }

    public static final class integer {
        public static final int stream_server_version = 2131099648;
    }

    public static final class layout {
        public static final int main = 2130903040;
    }

    public static final class menu {
        public static final int my_option_menu_en = 2131230720;
    }

    public static final class string {
        public static final int app_about_title = 2131034126;
        public static final int app_about_url = 2131034118;
        public static final int app_admob_id = 2131034127;
        public static final int app_email = 2131034116;
        public static final int app_facebook_title = 2131034123;
        public static final int app_facebook_url = 2131034119;
        public static final int app_mailer_address = 2131034121;
        public static final int app_mailer_password = 2131034122;
        public static final int app_name = 2131034114;
        public static final int app_title = 2131034115;
        public static final int app_twitter_title = 2131034125;
        public static final int app_twitter_url = 2131034120;
        public static final int app_website_title = 2131034124;
        public static final int app_website_url = 2131034117;
        public static final int back = 2131034141;
        public static final int button_close = 2131034128;
        public static final int button_play = 2131034129;
        public static final int button_stop = 2131034130;
        public static final int close = 2131034140;
        public static final int email = 2131034143;
        public static final int email_button_title = 2131034146;
        public static final int email_title = 2131034145;
        public static final int lose_connection = 2131034137;
        public static final int message = 2131034148;
        public static final int message_sending = 2131034154;
        public static final int message_sent = 2131034152;
        public static final int message_unsent = 2131034153;
        public static final int name = 2131034147;
        public static final int play = 2131034138;
        public static final int radio = 2131034142;
        public static final int stop = 2131034139;
        public static final int stream_server_url_v1 = 2131034112;
        public static final int stream_server_url_v2 = 2131034113;
        public static final int text_buffers_audio = 2131034132;
        public static final int text_buffers_decode = 2131034133;
        public static final int text_error = 2131034135;
        public static final int text_exception = 2131034131;
        public static final int text_stopped = 2131034134;
        public static final int warning = 2131034136;
        public static final int website = 2131034144;
        public static final int your_email = 2131034150;
        public static final int your_message = 2131034151;
        public static final int your_name = 2131034149;
    }

    public static final class style {
        public static final int button_main = 2131165184;
    }
}
