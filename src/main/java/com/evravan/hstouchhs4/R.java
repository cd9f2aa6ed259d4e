package com.evravan.hstouchhs4;

public final class R {

    public static final class anim {
        public static final int cycle_7 = 2130771968;
        public static final int fade = 2130771969;
        public static final int hold = 2130771970;
        public static final int hyperspace_in = 2130771971;
        public static final int hyperspace_out = 2130771972;
        public static final int layout_animation_row_left_slide = 2130771973;
        public static final int layout_animation_row_right_slide = 2130771974;
        public static final int layout_animation_table = 2130771975;
        public static final int layout_bottom_to_top_slide = 2130771976;
        public static final int layout_grid_fade = 2130771977;
        public static final int layout_grid_inverse_fade = 2130771978;
        public static final int layout_random_fade = 2130771979;
        public static final int layout_wave_scale = 2130771980;
        public static final int push_left_in = 2130771981;
        public static final int push_left_out = 2130771982;
        public static final int push_up_in = 2130771983;
        public static final int push_up_out = 2130771984;
        public static final int shake = 2130771985;
        public static final int slide_left = 2130771986;
        public static final int slide_right = 2130771987;
        public static final int slide_top_to_bottom = 2130771988;
        public static final int wave_scale = 2130771989;
        public static final int zoom_enter = 2130771990;
        public static final int zoom_exit = 2130771991;

        private anim() {
        }
    }

    public static final class array {
        public static final int file = 2130837504;
        public static final int mode = 2130837505;

        private array() {
        }
    }

    public static final class attr {
        public static final int buttonSize = 2130903040;
        public static final int circleCrop = 2130903041;
        public static final int colorScheme = 2130903042;
        public static final int font = 2130903043;
        public static final int fontProviderAuthority = 2130903044;
        public static final int fontProviderCerts = 2130903045;
        public static final int fontProviderFetchStrategy = 2130903046;
        public static final int fontProviderFetchTimeout = 2130903047;
        public static final int fontProviderPackage = 2130903048;
        public static final int fontProviderQuery = 2130903049;
        public static final int fontStyle = 2130903050;
        public static final int fontWeight = 2130903051;
        public static final int freezesAnimation = 2130903052;
        public static final int gifSource = 2130903053;
        public static final int imageAspectRatio = 2130903054;
        public static final int imageAspectRatioAdjust = 2130903055;
        public static final int isOpaque = 2130903056;
        public static final int scopeUris = 2130903057;

        private attr() {
        }
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130968576;

        private bool() {
        }
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131034112;
        public static final int common_google_signin_btn_text_dark_default = 2131034113;
        public static final int common_google_signin_btn_text_dark_disabled = 2131034114;
        public static final int common_google_signin_btn_text_dark_focused = 2131034115;
        public static final int common_google_signin_btn_text_dark_pressed = 2131034116;
        public static final int common_google_signin_btn_text_light = 2131034117;
        public static final int common_google_signin_btn_text_light_default = 2131034118;
        public static final int common_google_signin_btn_text_light_disabled = 2131034119;
        public static final int common_google_signin_btn_text_light_focused = 2131034120;
        public static final int common_google_signin_btn_text_light_pressed = 2131034121;
        public static final int common_google_signin_btn_tint = 2131034122;
        public static final int notification_action_color_filter = 2131034123;
        public static final int notification_icon_bg_color = 2131034124;
        public static final int notification_material_background_media_default_color = 2131034125;
        public static final int primary_text_default_material_dark = 2131034126;
        public static final int ripple_material_light = 2131034127;
        public static final int secondary_text_default_material_dark = 2131034128;
        public static final int secondary_text_default_material_light = 2131034129;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131099648;
        public static final int compat_button_inset_vertical_material = 2131099649;
        public static final int compat_button_padding_horizontal_material = 2131099650;
        public static final int compat_button_padding_vertical_material = 2131099651;
        public static final int compat_control_corner_material = 2131099652;
        public static final int notification_action_icon_size = 2131099653;
        public static final int notification_action_text_size = 2131099654;
        public static final int notification_big_circle_margin = 2131099655;
        public static final int notification_content_margin_start = 2131099656;
        public static final int notification_large_icon_height = 2131099657;
        public static final int notification_large_icon_width = 2131099658;
        public static final int notification_main_column_padding_top = 2131099659;
        public static final int notification_media_narrow_margin = 2131099660;
        public static final int notification_right_icon_size = 2131099661;
        public static final int notification_right_side_padding_top = 2131099662;
        public static final int notification_small_icon_background_padding = 2131099663;
        public static final int notification_small_icon_size_as_large = 2131099664;
        public static final int notification_subtext_size = 2131099665;
        public static final int notification_top_pad = 2131099666;
        public static final int notification_top_pad_large_text = 2131099667;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int appicon = 2131165184;
        public static final int common_full_open_on_phone = 2131165185;
        public static final int common_google_signin_btn_icon_dark = 2131165186;
        public static final int common_google_signin_btn_icon_dark_focused = 2131165187;
        public static final int common_google_signin_btn_icon_dark_normal = 2131165188;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131165189;
        public static final int common_google_signin_btn_icon_disabled = 2131165190;
        public static final int common_google_signin_btn_icon_light = 2131165191;
        public static final int common_google_signin_btn_icon_light_focused = 2131165192;
        public static final int common_google_signin_btn_icon_light_normal = 2131165193;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131165194;
        public static final int common_google_signin_btn_text_dark = 2131165195;
        public static final int common_google_signin_btn_text_dark_focused = 2131165196;
        public static final int common_google_signin_btn_text_dark_normal = 2131165197;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131165198;
        public static final int common_google_signin_btn_text_disabled = 2131165199;
        public static final int common_google_signin_btn_text_light = 2131165200;
        public static final int common_google_signin_btn_text_light_focused = 2131165201;
        public static final int common_google_signin_btn_text_light_normal = 2131165202;
        public static final int common_google_signin_btn_text_light_normal_background = 2131165203;
        public static final int googleg_disabled_color_18 = 2131165204;
        public static final int googleg_standard_color_18 = 2131165205;
        public static final int ic_menu_back = 2131165206;
        public static final int ic_menu_close_clear_cancel = 2131165207;
        public static final int ic_menu_home = 2131165208;
        public static final int icon = 2131165209;
        public static final int notification_action_background = 2131165210;
        public static final int notification_bg = 2131165211;
        public static final int notification_bg_low = 2131165212;
        public static final int notification_bg_low_normal = 2131165213;
        public static final int notification_bg_low_pressed = 2131165214;
        public static final int notification_bg_normal = 2131165215;
        public static final int notification_bg_normal_pressed = 2131165216;
        public static final int notification_icon_background = 2131165217;
        public static final int notification_template_icon_bg = 2131165218;
        public static final int notification_template_icon_low_bg = 2131165219;
        public static final int notification_tile_bg = 2131165220;
        public static final int notify_panel_notification_icon_bg = 2131165221;
        public static final int right_tri = 2131165222;
        public static final int splash = 2131165223;
        public static final int splash_landscape = 2131165224;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action0 = 2131230720;
        public static final int action_container = 2131230721;
        public static final int action_divider = 2131230722;
        public static final int action_image = 2131230723;
        public static final int action_text = 2131230724;
        public static final int actions = 2131230725;
        public static final int adjust_height = 2131230726;
        public static final int adjust_width = 2131230727;
        public static final int async = 2131230728;
        public static final int auto = 2131230729;
        public static final int blocking = 2131230730;
        public static final int cancel_action = 2131230731;
        public static final int chronometer = 2131230732;
        public static final int dark = 2131230733;
        public static final int dialogButtonCancel = 2131230734;
        public static final int dialogButtonOk = 2131230735;
        public static final int dialogButtonRegister = 2131230736;
        public static final int dialogButtonSettings = 2131230737;
        public static final int editTextPass = 2131230738;
        public static final int editTextUser = 2131230739;
        public static final int end_padder = 2131230740;
        public static final int forever = 2131230741;
        public static final int icon = 2131230742;
        public static final int icon_group = 2131230743;
        public static final int icon_only = 2131230744;
        public static final int info = 2131230745;
        public static final int italic = 2131230746;
        public static final int light = 2131230747;
        public static final int line1 = 2131230748;
        public static final int line3 = 2131230749;
        public static final int linearLayout1 = 2131230750;
        public static final int linearLayout2 = 2131230751;
        public static final int mainLayout = 2131230752;
        public static final int mainlayout = 2131230753;
        public static final int media_actions = 2131230754;
        public static final int none = 2131230755;
        public static final int normal = 2131230756;
        public static final int notification_background = 2131230757;
        public static final int notification_main_column = 2131230758;
        public static final int notification_main_column_container = 2131230759;
        public static final int right_icon = 2131230760;
        public static final int right_side = 2131230761;
        public static final int standard = 2131230762;
        public static final int status_bar_latest_event_content = 2131230763;
        public static final int text = 2131230764;
        public static final int text2 = 2131230765;
        public static final int textver = 2131230766;
        public static final int time = 2131230767;
        public static final int title = 2131230768;
        public static final int wide = 2131230769;

        private id() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131296256;
        public static final int google_play_services_version = 2131296257;
        public static final int status_bar_notification_info_maxnum = 2131296258;

        private integer() {
        }
    }

    public static final class layout {
        public static final int base_list_display = 2131361792;
        public static final int main = 2131361793;
        public static final int myhsdialog = 2131361794;
        public static final int notification_action = 2131361795;
        public static final int notification_action_tombstone = 2131361796;
        public static final int notification_media_action = 2131361797;
        public static final int notification_media_cancel_action = 2131361798;
        public static final int notification_template_big_media = 2131361799;
        public static final int notification_template_big_media_custom = 2131361800;
        public static final int notification_template_big_media_narrow = 2131361801;
        public static final int notification_template_big_media_narrow_custom = 2131361802;
        public static final int notification_template_custom_big = 2131361803;
        public static final int notification_template_icon_group = 2131361804;
        public static final int notification_template_lines_media = 2131361805;
        public static final int notification_template_media = 2131361806;
        public static final int notification_template_media_custom = 2131361807;
        public static final int notification_template_part_chronometer = 2131361808;
        public static final int notification_template_part_time = 2131361809;
        public static final int screen = 2131361810;

        private layout() {
        }
    }

    public static final class raw {
        public static final int resources = 2131427328;

        private raw() {
        }
    }

    public static final class string {
        public static final int app_name = 2131492864;
        public static final int common_google_play_services_enable_button = 2131492865;
        public static final int common_google_play_services_enable_text = 2131492866;
        public static final int common_google_play_services_enable_title = 2131492867;
        public static final int common_google_play_services_install_button = 2131492868;
        public static final int common_google_play_services_install_text = 2131492869;
        public static final int common_google_play_services_install_title = 2131492870;
        public static final int common_google_play_services_notification_channel_name = 2131492871;
        public static final int common_google_play_services_notification_ticker = 2131492872;
        public static final int common_google_play_services_unknown_issue = 2131492873;
        public static final int common_google_play_services_unsupported_text = 2131492874;
        public static final int common_google_play_services_update_button = 2131492875;
        public static final int common_google_play_services_update_text = 2131492876;
        public static final int common_google_play_services_update_title = 2131492877;
        public static final int common_google_play_services_updating_text = 2131492878;
        public static final int common_google_play_services_wear_update_text = 2131492879;
        public static final int common_open_on_phone = 2131492880;
        public static final int common_signin_button_text = 2131492881;
        public static final int common_signin_button_text_long = 2131492882;
        public static final int default_web_client_id = 2131492883;
        public static final int firebase_database_url = 2131492884;
        public static final int gcm_defaultSenderId = 2131492885;
        public static final int google_api_key = 2131492886;
        public static final int google_app_id = 2131492887;
        public static final int google_crash_reporting_api_key = 2131492888;
        public static final int google_storage_bucket = 2131492889;
        public static final int hello = 2131492890;
        public static final int project_id = 2131492891;
        public static final int status_bar_notification_info_overflow = 2131492892;

        private string() {
        }
    }

    public static final class style {
        public static final int Dialog_Fullscreen = 2131558400;
        public static final int TextAppearance_Compat_Notification = 2131558401;
        public static final int TextAppearance_Compat_Notification_Info = 2131558402;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131558403;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131558404;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131558405;
        public static final int TextAppearance_Compat_Notification_Media = 2131558406;
        public static final int TextAppearance_Compat_Notification_Time = 2131558407;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131558408;
        public static final int TextAppearance_Compat_Notification_Title = 2131558409;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131558410;
        public static final int Widget_Compat_NotificationActionContainer = 2131558411;
        public static final int Widget_Compat_NotificationActionText = 2131558412;

        private style() {
        }
    }

    public static final class styleable {
        public static final int FontFamilyFont_font = 0;
        public static final int FontFamilyFont_fontStyle = 1;
        public static final int FontFamilyFont_fontWeight = 2;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int GifTextureView_gifSource = 0;
        public static final int GifTextureView_isOpaque = 1;
        public static final int GifView_freezesAnimation = 0;
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] FontFamily = {2130903044, 2130903045, 2130903046, 2130903047, 2130903048, 2130903049};
        public static final int[] FontFamilyFont = {2130903043, 2130903050, 2130903051};
        public static final int[] GifTextureView = {2130903053, 2130903056};
        public static final int[] GifView = {2130903052};
        public static final int[] LoadingImageView = {2130903041, 2130903054, 2130903055};
        public static final int[] SignInButton = {2130903040, 2130903042, 2130903057};

        private styleable() {
        }
    }

    public static final class xml {
        public static final int network_security_config = 2131689472;
        public static final int preferences = 2131689473;

        private xml() {
        }
    }

    private R() {
    }
}
