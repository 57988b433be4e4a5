package com.sollario.android.reader.framework;

public final class R {
    public static final class raw {
        public static final int language = 0x7f050000;
        public static final int languageportuguese = 0x7f050001;
        public static final int payments = 0x7f050002;
        public static final int placeholder = 0x7f050003;
    }
    public static final class string {
        public static final int app_name = 0x7f070001;
        public static final int hello = 0x7f070000;
        public static final int android_test_canceled = 0x7f070002;
        public static final int android_test_purchased = 0x7f070003;
        public static final int android_test_item_unavailable = 0x7f070004;
        public static final int android_test_refunded = 0x7f070005;
        public static final int billing_not_supported_title = 0x7f070006;
        public static final int billing_not_supported_message = 0x7f070007;
        public static final int cannot_connect_title = 0x7f070008;
        public static final int cannot_connect_message = 0x7f070009;
        public static final int restoring_transactions = 0x7f07000a;
        public static final int learn_more = 0x7f07000b;
        public static final int help_url = 0x7f07000c;
        public static final int ps_tab_mode = 0x7f07000f;
        public static final int ps_is_dynamic = 0x7f07000e;
        public static final int ps_show_tab_bar = 0x7f070010;
        public static final int ps_fullscreen_mode = 0x7f070011;
        public static final int ps_app_user = 0x7f070012;
        public static final int ps_app_pass = 0x7f070013;
        public static final int ps_eid_tag = 0x7f070014;
        public static final int ps_pid_tag = 0x7f070015;
        public static final int ps_uses_payments = 0x7f070016;
        public static final int ps_bg_color = 0x7f070017;
        public static final int ps_selected_colour = 0x7f070018;
        public static final int ps_pub_guids = 0x7f070019;
        public static final int ps_pub_titles = 0x7f07001a;
        public static final int ps_facebook_key = 0x7f07001c;
        public static final int ps_facebook_secret = 0x7f07001d;
        public static final int ps_twitter_key = 0x7f07001e;
        public static final int ps_twitter_secret = 0x7f07001f;
        public static final int ps_show_logo = 0x7f07001b;
        public static final int ps_show_header = 0x7f070020;
        public static final int ps_show_selected_title = 0x7f070021;
        public static final int ps_show_read_button = 0x7f070022;
        public static final int ps_show_download_button = 0x7f070023;
        public static final int ps_show_listview_button = 0x7f070024;
        public static final int ps_show_refresh_button = 0x7f070025;
        public static final int ps_button_read_bg_colour = 0x7f070026;
        public static final int ps_button_download_bg_colour = 0x7f070027;
        public static final int ps_button_listview_bg_colour = 0x7f070028;
        public static final int ps_button_refresh_bg_colour = 0x7f07002c;
        public static final int ps_button_read_text_colour = 0x7f07002a;
        public static final int ps_button_download_text_colour = 0x7f07002b;
        public static final int ps_button_listview_text_colour = 0x7f070029;
        public static final int ps_button_refresh_text_colour = 0x7f07002d;
        public static final int ps_faq_url = 0x7f07002f;
        public static final int ps_terms_url = 0x7f07002e;
        public static final int ps_privacy_url = 0x7f070030;
        public static final int ps_namereader = 0x7f070031;
        public static final int ps_namesubs = 0x7f070032;
        public static final int ps_namearchive = 0x7f070033;
        public static final int ps_namesettings = 0x7f070035;
        public static final int ps_namedownloads = 0x7f070034;
        public static final int ps_contactdeveloperemail = 0x7f070036;
        public static final int debugmode = 0x7f070037;
        public static final int serverurl = 0x7f07000d;
        public static final int show_tab_animation = 0x7f070038;
        public static final int show_activity_animation = 0x7f070039;
        public static final int override_twitter_size = 0x7f07003b;
        public static final int SentByApp = 0x7f07003a;
        public static final int feedbackSubject = 0x7f07003c;
        public static final int reader_customTransparency = 0x7f07003d;
        public static final int showDownloadsTabImmediately = 0x7f07003e;
    }

    public static final class style {
        public static final int ButtonText = 0x7f060000;
        public static final int app_theme = 0x7f060001;
        public static final int app_buttons_black = 0x7f060002;
        public static final int list_style_generic = 0x7f060003;
    }

    public static final class color {
        public static final int light_blue = 0x7f080005;
        public static final int offwhite = 0x7f080004;
        public static final int white = 0x7f080003;
        public static final int tabTransparent = 0x7f080002;
        public static final int tabMedium = 0x7f080000;
        public static final int tabDark = 0x7f080001;
        public static final int grey = 0x7f080007;
        public static final int yellow = 0x7f080008;
        public static final int lightBlue = 0x7f080009;
        public static final int dark_blue = 0x7f08000a;
        public static final int semiBlack = 0x7f08000b;
        public static final int light_blue_title = 0x7f08000c;
        public static final int black = 0x7f080006;
        public static final int transparent = 0x7f08000d;
        public static final int grey_border = 0x7f08000f;
        public static final int orange = 0x7f08000e;
        public static final int pressed_blue_top = 0x7f080010;
        public static final int pressed_blue_bottom = 0x7f080011;
        public static final int reader_page_test_black = 0x7f080012;
        public static final int reader_customLinkColour = 0x7f080013;
    }


    public static final class drawable {
        public static final int header_bg = 0x7f020014;
        public static final int reader_icon = 0x7f02004f;
        public static final int home_icon = 0x7f020015;
        public static final int downloads_icon = 0x7f02000d;
        public static final int archive_icon = 0x7f020002;
        public static final int subs_icon = 0x7f020057;
        public static final int settings_icon = 0x7f020054;
        public static final int reader_icon_sel = 0x7f020050;
        public static final int home_icon_sel = 0x7f020016;
        public static final int downloads_icon_sel = 0x7f02000e;
        public static final int archive_icon_sel = 0x7f020003;
        public static final int subs_icon_sel = 0x7f020058;
        public static final int settings_icon_sel = 0x7f020055;
        public static final int close = 0x7f02000c;
        public static final int appbuttonsblack = 0x7f020000;
        public static final int appbuttonsgrey = 0x7f020001;
        public static final int facebook_icon = 0x7f020010;
        public static final int twitter_icon = 0x7f02005f;
        public static final int tab_press = 0x7f02005c;
        public static final int tab_unselected = 0x7f02005e;
        public static final int tab_selected = 0x7f02005d;
        public static final int tab_focus = 0x7f02005a;
        public static final int tab_indicator = 0x7f02005b;
        public static final int ios_rounded_edit_text = 0x7f02003e;
        public static final int ios_button = 0x7f02003c;
        public static final int ios_gradient = 0x7f02003d;
        public static final int iosbutton = 0x7f02003f;
        public static final int twitter_img_on = 0x7f020061;
        public static final int twitter_img_off = 0x7f020060;
        public static final int ps_logo = 0x7f020046;
        public static final int greyradioleft = 0x7f020012;
        public static final int greyradioright = 0x7f020013;
        public static final int picker_list_selector = 0x7f020042;
        public static final int picker_list_divider = 0x7f020041;
        public static final int list_selector = 0x7f020040;
        public static final int icon = 0x7f02001b;
        public static final int icon0cklyxjpew6jvmfdtaidq = 0x7f02001c;
        public static final int icon2gzfw8yamuqvzfgaboclra = 0x7f02001d;
        public static final int icon3xqyq6gduktfmxqan05g = 0x7f02001e;
        public static final int icon4eoocpktnessjl7bljrgcq = 0x7f02001f;
        public static final int icon5jrfvv1c30gcoqzrj9p9g = 0x7f020020;
        public static final int icon5onhmz8zjkq91lwgp6lvlg = 0x7f020021;
        public static final int icon5rsbc9inoeglffjmf6grsq = 0x7f020022;
        public static final int icon9okcv4dvewu3wwmsls8ma = 0x7f020023;
        public static final int iconalhlax2mw06in1tf5em9na = 0x7f020024;
        public static final int icondc0nani61ewkqv5q7tx4bw = 0x7f020025;
        public static final int icondtwlthdfkcrcmbglf2a = 0x7f020026;
        public static final int iconf6m8rci801nexjbwqema = 0x7f020027;
        public static final int icongrndjzbfi0mpyunlvgkcw = 0x7f020028;
        public static final int icongzjawt7rpekhmpezbp8pmq = 0x7f020029;
        public static final int iconhl6wfnjccu2xmr2xi4rbjq = 0x7f02002a;
        public static final int iconidueqdfaaueua5qqp5e74g = 0x7f02002b;
        public static final int iconjkctbj9bckk1ansciahdyq = 0x7f02002c;
        public static final int iconjqhatxde0eqaijlndc7rw = 0x7f02002d;
        public static final int iconkr8fvxtsr0q6incqpkdwvw = 0x7f02002e;
        public static final int iconlpoxcl0uduaiqqyd6ugmpw = 0x7f02002f;
        public static final int iconndrsfzveouuaevhzamda = 0x7f020030;
        public static final int iconnm1og7rskkwdojku10b0pq = 0x7f020031;
        public static final int iconopwoynqhwewrxlq1bkybpw = 0x7f020032;
        public static final int iconp03azlpckugatu1xnjdela = 0x7f020033;
        public static final int iconqrv8vxug3kkv02zd9ijdsw = 0x7f020034;
        public static final int iconsu6rzwfuo0mb0nws99i4g = 0x7f020035;
        public static final int icontek1coub8uyhm2jiv7srea = 0x7f020036;
        public static final int iconvi3l4gfpcemkavly2jqmw = 0x7f020037;
        public static final int iconvlwhtv6obkaqvvox7qr6iw = 0x7f020038;
        public static final int iconw0g7zlt1gewfonhlv9ozra = 0x7f020039;
        public static final int iconxqntqfmnokuzzkigspvqg = 0x7f02003a;
        public static final int iconyx8kardnu0unvzz8nxfqig = 0x7f02003b;
        public static final int ic_double_page = 0x7f020018;
        public static final int ic_launcher = 0x7f020019;
        public static final int ic_single_page = 0x7f02001a;
        public static final int placeholder = 0x7f020043;
        public static final int placeholder_119_179 = 0x7f020044;
        public static final int ps_header_img_port = 0x7f020045;
        public static final int ps_rounded_corners = 0x7f020047;
        public static final int ps_search_icon = 0x7f020048;
        public static final int ps_splash_logo = 0x7f020049;
        public static final int archive_tab_icon_selector = 0x7f020004;
        public static final int downloads_icon_selector = 0x7f02000f;
        public static final int home_icon_selector = 0x7f020017;
        public static final int reader_tab_icon_selector = 0x7f020051;
        public static final int subs_icon_selector = 0x7f020059;
        public static final int settings_icon_selector = 0x7f020056;
        public static final int blackdownloadbar = 0x7f020005;
        public static final int greydownloadbar = 0x7f020011;
        public static final int btn_default_normal = 0x7f020006;
        public static final int btn_default_normal_disable = 0x7f020007;
        public static final int btn_default_normal_disable_focused = 0x7f020008;
        public static final int btn_default_normal_red = 0x7f020009;
        public static final int btn_default_pressed = 0x7f02000a;
        public static final int btn_default_selected = 0x7f02000b;
        public static final int pspadfaq = 0x7f02004a;
        public static final int pspadfeedback = 0x7f02004b;
        public static final int pspadprivacy = 0x7f02004c;
        public static final int pspadstorage = 0x7f02004d;
        public static final int pspadterms = 0x7f02004e;
        public static final int roundedborder = 0x7f020052;
        public static final int roundedborder_whitebg = 0x7f020053;
    }

    public static final class menu {
    	public static final int ps_menu = 0x7f0a0000;
    }
    public static final class id {
        public static final int reader_first_page = 0x7f0b003f;
        public static final int reader_previous_page = 0x7f0b0040;
        public static final int leftcontainer = 0x7f0b0039;
        public static final int reader_next_page = 0x7f0b0042;
        public static final int rightcontainer = 0x7f0b003b;
        public static final int reader_last_page = 0x7f0b0043;
        public static final int LinearLayout1 = 0x7f0b003d;
    	
    	public static final int scrollView1 = 0x7f0b0001;
        public static final int scrollContainer = 0x7f0b0002;
    	
        public static final int readerroot = 0x7f0b0035;
        public static final int centercontainer = 0x7f0b0037;
        public static final int pdfcontainer = 0x7f0b0036;
        public static final int left_progress_bar = 0x7f0b003a;
        public static final int center_progress_bar = 0x7f0b0038;
        public static final int right_progress_bar = 0x7f0b003c;

        public static final int status_icon = 0x7f0b006c;
        public static final int status_text = 0x7f0b006d;
        public static final int status_progress = 0x7f0b006e;
        public static final int tweet_submit_button = 0x7f0b0083;
        public static final int tweet_cancel_button = 0x7f0b0082;
        public static final int tweet_chars = 0x7f0b0084;
        public static final int tweet_text = 0x7f0b0085;

        public static final int simulateConextMenu = 0x7f0b0044;
    	public static final int reader_pagenumber = 0x7f0b0041;
        public static final int reader_page_mode = 0x7f0b0046;
    	public static final int iv_dps = 0x7f0b0047;
        public static final int ps_reader_menu_btn = 0x7f0b003e;
        public static final int ps_reader_pages_button = 0x7f0b0045;
        public static final int tv_page_button = 0x7f0b002e;
        public static final int tv_page_count = 0x7f0b002d;
        public static final int et_page_num = 0x7f0b002c;

        public static final int picker_list_item_tv = 0x7f0b0034;
        public static final int picker_list = 0x7f0b0033;
        public static final int more_view_flipper = 0x7f0b002a;
        public static final int more_list = 0x7f0b002b;
        public static final int main_banner = 0x7f0b0029;
        public static final int downloads_flipper = 0x7f0b0021;
        public static final int webviewexit = 0x7f0b007f;

        public static final int fb_root_view = 0x7f0b0000;

        public static final int ps_main_banner = 0x7f0b0027;
        public static final int ps_main_banner_container = 0x7f0b0028;
        public static final int ps_fullpagead_textview = 0x7f0b0024;
        public static final int ps_fullpagead_webview = 0x7f0b0025;
        public static final int root_container = 0x7f0b0026;
        public static final int downloads_list = 0x7f0b0023;

        public static final int rgdownloads = 0x7f0b001e;
        public static final int rbEditions = 0x7f0b001f;
        public static final int rbPages = 0x7f0b0020;

        public static final int downloads_list_edition_name = 0x7f0b001a;
        public static final int downloads_list_edition_pages = 0x7f0b001b;
        public static final int download_list_item_read_btn = 0x7f0b001c;
        public static final int download_list_delete_button = 0x7f0b001d;

        public static final int download_list_item_thumb = 0x7f0b0014;
        public static final int downloads_list_switcher = 0x7f0b0015;

        public static final int download_list_item_status = 0x7f0b0016;
        public static final int download_progress_bar = 0x7f0b0017;
        public static final int download_list_item_pause_button = 0x7f0b0018;
        public static final int download_list_item_cancel_btn = 0x7f0b0019;

        public static final int ps_downloads_empty_text = 0x7f0b0022;

        public static final int archive_ll_flowHeader = 0x7f0b000d;
        public static final int archive_ll_coverFlow = 0x7f0b000e;
        public static final int coverflow = 0x7f0b000c;
        public static final int cover_flow_header = 0x7f0b000b;
        public static final int iv_custom_splash = 0x7f0b0013;

        public static final int archive_refresh_button = 0x7f0b0012;
        public static final int cover_flow_buttons = 0x7f0b007c;
        public static final int cover_download_button = 0x7f0b000f;
        public static final int cover_read_button = 0x7f0b0010;
        public static final int cover_list_button = 0x7f0b0011;

        public static final int ps_search_text = 0x7f0b0051;
        public static final int ps_search_button = 0x7f0b0052;
        public static final int ps_results_flipper = 0x7f0b0053;
        public static final int ps_search_results_lv = 0x7f0b0054;
        public static final int ps_empty_text = 0x7f0b0055;
        public static final int tv_name = 0x7f0b0056;
        public static final int tv_pnum = 0x7f0b0057;
        public static final int tv_summary = 0x7f0b0058;

        public static final int ps_subscription_issues_button = 0x7f0b004f;
        public static final int login_flipper = 0x7f0b0073;
        public static final int ps_sollario_login = 0x7f0b0071;
        public static final int ps_recovery_resendTokenButton = 0x7f0b004d;
        public static final int ps_recovery_resetEmailButton = 0x7f0b004e;
        public static final int ps_subscription_recoverEmailButton = 0x7f0b0050;
        public static final int ps_custom_subs_button = 0x7f0b006f;
        public static final int ps_sollario_login_image = 0x7f0b0072;
        public static final int ps_subscriptionlist = 0x7f0b0070;
        public static final int ps_sollario_login_button = 0x7f0b0076;
        public static final int textView1 = 0x7f0b007d;
        public static final int progressBar1 = 0x7f0b007e;
        public static final int ps_webview = 0x7f0b0081;
        public static final int progress_bar = 0x7f0b0080;
        public static final int title = 0x7f0b007b;
        public static final int icon = 0x7f0b007a;
        public static final int ps_subscriptionproduct_title = 0x7f0b0078;
        public static final int ps_subscriptionproduct_price = 0x7f0b0079;

        public static final int ps_menu_item_share = 0x7f0b0087;
        public static final int ps_menu_item_share_facebook = 0x7f0b0088;
        public static final int ps_menu_item_share_twitter = 0x7f0b008a;
        public static final int ps_menu_item_share_email = 0x7f0b0089;
        public static final int ps_menu_item_save = 0x7f0b008b;
        public static final int ps_menu_item_save_edition = 0x7f0b008c;
        public static final int ps_menu_item_save_page = 0x7f0b008d;
        public static final int ps_menu_item_search = 0x7f0b008e;
        public static final int ps_menu_item_pages = 0x7f0b0086;
        public static final int ps_reader_search_box = 0x7f0b0048;
        public static final int ps_reader_search_btn = 0x7f0b0049;

        public static final int ps_reader_exit_btn = 0x7f0b004a;
        public static final int recovery_description = 0x7f0b004b;
        public static final int recovery_emailText = 0x7f0b004c;

        public static final int settings_storage_button = 0x7f0b0059;
        public static final int settings_storage_button_title = 0x7f0b005a;
        public static final int settings_storage_button_desc = 0x7f0b005b;
        public static final int settings_feedback_button = 0x7f0b005c;
        public static final int settings_feedback_button_title = 0x7f0b005d;
        public static final int settings_feedback_button_desc = 0x7f0b005e;
        public static final int settings_terms_button = 0x7f0b005f;
        public static final int settings_terms_button_title = 0x7f0b0060;
        public static final int settings_terms_button_desc = 0x7f0b0061;
        public static final int settings_privacy_button = 0x7f0b0062;
        public static final int settings_privacy_button_title = 0x7f0b0063;
        public static final int settings_privacy_button_desc = 0x7f0b0064;
        public static final int settings_faq_button = 0x7f0b0065;
        public static final int settings_faq_button_title = 0x7f0b0066;
        public static final int settings_faq_button_desc = 0x7f0b0067;

        public static final int ps_sollario_subs = 0x7f0b0007;
        public static final int ps_sollario_subs_image = 0x7f0b0008;
        public static final int ps_sollario_sub_name = 0x7f0b0009;
        public static final int ps_sollario_sub_date = 0x7f0b000a;
        public static final int active_subs_lv = 0x7f0b0005;
        public static final int active_sub_empty_view = 0x7f0b0006;

        public static final int ps_custom_title = 0x7f0b0003;
        public static final int ps_custom_title_button = 0x7f0b0004;

        public static final int ps_pages_grid = 0x7f0b002f;
        public static final int tv_page = 0x7f0b0031;

        public static final int ps_picker_title = 0x7f0b0032;
        public static final int ps_sollario_login_email = 0x7f0b0074;
        public static final int ps_sollario_current_email = 0x7f0b0077;
        public static final int ps_sollario_login_password = 0x7f0b0075;

        public static final int thumb = 0x7f0b0030;

        public static final int splash_logo = 0x7f0b0069;
        public static final int splash_tv_1 = 0x7f0b006a;
        public static final int splash_tv_2 = 0x7f0b006b;
        public static final int splash_background = 0x7f0b0068;
    }

    public static final class layout {
        public static final int fb_dialog = 0x7f030000;
        public static final int main = 0x7f030001;
        public static final int ps_activesub_dialog = 0x7f030002;
        public static final int ps_activesub_lv_emptyview = 0x7f030003;
        public static final int ps_activesub_lv_item = 0x7f030004;
        public static final int ps_archive = 0x7f030005;
        public static final int ps_coverflow_buttons = 0x7f030006;
        public static final int ps_custom_splash = 0x7f030007;
        public static final int ps_download_list_item = 0x7f030008;
        public static final int ps_downloads = 0x7f030009;
        public static final int ps_fullpagead = 0x7f03000a;
        public static final int ps_main = 0x7f03000b;
        public static final int ps_main_banner = 0x7f03000c;
        public static final int ps_main_header = 0x7f03000d;
        public static final int ps_more = 0x7f03000e;
        public static final int ps_page_number_dialog = 0x7f03000f;
        public static final int ps_pages_box = 0x7f030010;
        public static final int ps_pages_custom_title = 0x7f030011;
        public static final int ps_pages_gv_item = 0x7f030012;
        public static final int ps_picker = 0x7f030013;
        public static final int ps_picker_list_item = 0x7f030014;
        public static final int ps_reader = 0x7f030015;
        public static final int ps_reader_overlays = 0x7f030016;
        public static final int ps_reader_toolbar = 0x7f030017;
        public static final int ps_reader_toolbar_tabmode = 0x7f030018;
        public static final int ps_recover_email = 0x7f030019;
        public static final int ps_recovery_dialog = 0x7f03001a;
        public static final int ps_recovery_frame = 0x7f03001b;
        public static final int ps_search_box = 0x7f03001c;
        public static final int ps_search_box_lv_item = 0x7f03001d;
        public static final int ps_settings = 0x7f03001e;
        public static final int ps_splashscreen = 0x7f03001f;
        public static final int ps_status_bar_download_progress = 0x7f030020;
        public static final int ps_subscription_dialog = 0x7f030021;
        public static final int ps_subscription_pagesuitelogin = 0x7f030022;
        public static final int ps_subscriptionproduct_lv_item = 0x7f030023;
        public static final int ps_subscriptiontab = 0x7f030024;
        public static final int ps_tab_indicator = 0x7f030025;
        public static final int ps_titles = 0x7f030026;
        public static final int ps_todays_paper = 0x7f030027;
        public static final int ps_webview = 0x7f030028;
        public static final int tweet = 0x7f030029;
    }

    public static final class dimen {
        public static final int corner_radius = 0x7f090000;
        public static final int tab_space_top = 0x7f090001;
        public static final int tab_space = 0x7f090002;
        public static final int tab_space_plus1 = 0x7f090003;
        public static final int tab_space_bottom_line = 0x7f090004;
        public static final int tab_space_unselected_top = 0x7f090005;
    }

    public static final class attr {
    }

    public static final class anim {
        public static final int animation_enter = 0x7f040000;
        public static final int animation_enter_back = 0x7f040001;
        public static final int animation_enterup = 0x7f040002;
        public static final int animation_enterup_back = 0x7f040003;
        public static final int animation_leave = 0x7f040004;
        public static final int animation_leave_back = 0x7f040005;
        public static final int animation_leaveup = 0x7f040006;
        public static final int animation_leaveup_back = 0x7f040007;
        public static final int fadein = 0x7f040008;
        public static final int fadeout = 0x7f040009;
    }
}
