/*
 * Holds int resource IDs for strings in the nested StringRes class. AppUtils and IntentUtil pass
 * these values to Context.getString, AlertDialog.Builder and Toast.makeText, which resolve them to
 * text in the current locale. Each value has to equal the ID of a string in the app's compiled
 * resources, or a lookup returns other text or throws Resources.NotFoundException.
 */
package com.app.utils;

public final class AppRes {
	
    /**
     * Each field is a compile-time constant, so callers copy the number into their own code, and a
     * changed value here takes effect there only after those callers are recompiled.
     */
    public static final class StringRes {
    	
        public static final int abc_action_bar_home_description = 0x7f0f0000;

        public static final int abc_action_bar_up_description = 0x7f0f0001;

        public static final int abc_action_menu_overflow_description = 0x7f0f0002;

        public static final int abc_action_mode_done = 0x7f0f0003;

        public static final int abc_activity_chooser_view_see_all = 0x7f0f0004;

        public static final int abc_activitychooserview_choose_application = 0x7f0f0005;

        public static final int abc_capital_off = 0x7f0f0006;

        public static final int abc_capital_on = 0x7f0f0007;

        public static final int abc_font_family_body_1_material = 0x7f0f0008;

        public static final int abc_font_family_body_2_material = 0x7f0f0009;

        public static final int abc_font_family_button_material = 0x7f0f000a;

        public static final int abc_font_family_caption_material = 0x7f0f000b;

        public static final int abc_font_family_display_1_material = 0x7f0f000c;

        public static final int abc_font_family_display_2_material = 0x7f0f000d;

        public static final int abc_font_family_display_3_material = 0x7f0f000e;

        public static final int abc_font_family_display_4_material = 0x7f0f000f;

        public static final int abc_font_family_headline_material = 0x7f0f0010;

        public static final int abc_font_family_menu_material = 0x7f0f0011;

        public static final int abc_font_family_subhead_material = 0x7f0f0012;

        public static final int abc_font_family_title_material = 0x7f0f0013;

        public static final int abc_menu_alt_shortcut_label = 0x7f0f0014;

        public static final int abc_menu_ctrl_shortcut_label = 0x7f0f0015;

        public static final int abc_menu_delete_shortcut_label = 0x7f0f0016;

        public static final int abc_menu_enter_shortcut_label = 0x7f0f0017;

        public static final int abc_menu_function_shortcut_label = 0x7f0f0018;

        public static final int abc_menu_meta_shortcut_label = 0x7f0f0019;

        public static final int abc_menu_shift_shortcut_label = 0x7f0f001a;

        public static final int abc_menu_space_shortcut_label = 0x7f0f001b;

        public static final int abc_menu_sym_shortcut_label = 0x7f0f001c;

        public static final int abc_prepend_shortcut_label = 0x7f0f001d;

        public static final int abc_search_hint = 0x7f0f001e;

        public static final int abc_searchview_description_clear = 0x7f0f001f;

        public static final int abc_searchview_description_query = 0x7f0f0020;

        public static final int abc_searchview_description_search = 0x7f0f0021;

        public static final int abc_searchview_description_submit = 0x7f0f0022;

        public static final int abc_searchview_description_voice = 0x7f0f0023;

        public static final int abc_shareactionprovider_share_with = 0x7f0f0024;

        public static final int abc_shareactionprovider_share_with_application = 0x7f0f0025;

        public static final int abc_toolbar_collapse_description = 0x7f0f0026;

        public static final int about = 0x7f0f0027;

        public static final int alipay_activity = 0x7f0f002b;

        /**
         * Used as the chooser title in sendFeedback, inside brackets at the start of the feedback
         * subject, and as the title of the version dialog and the once-only dialog.
         */
        public static final int app_name = 0x7f0f002c;

        public static final int check_version = 0x7f0f0036;

        public static final int clear_history = 0x7f0f0038;

        public static final int close_week = 0x7f0f003a;

        public static final int delete = 0x7f0f0046;

        /**
         * Body text put into the feedback email by sendFeedback.
         */
        public static final int hallo = 0x7f0f0060;

        /**
         * Its text is parsed with Uri.parse and set as the data of an ACTION_SENDTO intent, so it
         * has to form a mailto URI for email apps to match it.
         */
        public static final int mailto = 0x7f0f0225;

        /**
         * Shown as a short toast when sendFeedback cannot build or start its intent.
         */
        public static final int please_install_email = 0x7f0f0249;

        /**
         * shareApp joins this directly with down_url, with no separator, to form the shared text.
         */
        public static final int quick_down = 0x7f0f024d;

        public static final int search_menu_title = 0x7f0f025e;

        /**
         * Subject of the share intent that shareApp builds.
         */
        public static final int share = 0x7f0f0262;

        public static final int status_bar_notification_info_overflow = 0x7f0f026c;

        /**
         * Opened with ACTION_VIEW by openSupport, so it has to parse to a URI that some installed
         * app can view.
         */
        public static final int support_url = 0x7f0f026d;

        public static final int thanks = 0x7f0f026f;

        public static final int version_upgrade = 0x7f0f0286;

        public static final int setting_title = 0x7f0f0261;

        public static final int cancel = 0x7f0f0032;

        /**
         * Label of the positive button in both the version dialog and the once-only dialog.
         */
        public static final int ok = 0x7f0f023c;

        /**
         * The version dialog shows info1, then this text, then the version name, with nothing
         * placed between them.
         */
        public static final int current_version = 0x7f0f0043;

        public static final int info1 = 0x7f0f0066;

        /**
         * Appended right after the closing bracket of the feedback subject.
         */
        public static final int faq = 0x7f0f0059;

        public static final int down_url = 0x7f0f0049;

    }

}
