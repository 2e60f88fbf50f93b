/*
 * Holds fixed int values under names, in two nested holders, Layout and Id, with no methods, state
 * or logic; other code reads them as AppResources.Layout.name or AppResources.Id.name. Every field
 * is a static final int set from a literal, so Java treats each one as a compile-time constant and
 * copies its value into any class that reads it when that class is compiled. A changed value
 * therefore reaches a reader only after the reader is recompiled as well. These values can also
 * serve as case labels in a switch.
 */
package com.lantedor.android.core;

/**
 * Final, so no subclass can add to or hide these groups; it has no fields of its own, only the two
 * nested holders below.
 */
public final class AppResources {


    /**
     * No two fields here share a value, so each value maps back to one name. Values rise by one
     * from 2131427328 to 2131427354, then resume at 2131427399 and continue with small gaps up to
     * 2131427422.
     */
    public static final class Layout {

        /**
         * Smallest value in Layout; from here through abc_select_dialog_material each field is
         * exactly one above the one before, 27 fields in all.
         */
        public static final int abc_action_bar_title_item = 2131427328;
        public static final int abc_action_bar_up_container = 2131427329;
        public static final int abc_action_bar_view_list_nav_layout = 2131427330;
        public static final int abc_action_menu_item_layout = 2131427331;
        public static final int abc_action_menu_layout = 2131427332;
        public static final int abc_action_mode_bar = 2131427333;
        public static final int abc_action_mode_close_item_material = 2131427334;
        public static final int abc_activity_chooser_view = 2131427335;
        public static final int abc_activity_chooser_view_list_item = 2131427336;
        public static final int abc_alert_dialog_button_bar_material = 2131427337;
        public static final int abc_alert_dialog_material = 2131427338;
        public static final int abc_alert_dialog_title_material = 2131427339;
        public static final int abc_dialog_title_material = 2131427340;
        public static final int abc_expanded_menu_layout = 2131427341;
        public static final int abc_list_menu_item_checkbox = 2131427342;
        public static final int abc_list_menu_item_icon = 2131427343;
        public static final int abc_list_menu_item_layout = 2131427344;
        public static final int abc_list_menu_item_radio = 2131427345;
        public static final int abc_popup_menu_header_item_layout = 2131427346;
        public static final int abc_popup_menu_item_layout = 2131427347;
        public static final int abc_screen_content_include = 2131427348;
        public static final int abc_screen_simple = 2131427349;
        public static final int abc_screen_simple_overlay_action_mode = 2131427350;
        public static final int abc_screen_toolbar = 2131427351;
        public static final int abc_search_dropdown_item_icons_2line = 2131427352;
        public static final int abc_search_view = 2131427353;
        public static final int abc_select_dialog_material = 2131427354;
        /**
         * The value jumps here from 2131427354 to 2131427399, so no field in this class holds any
         * of the 44 numbers in between.
         */
        public static final int notification_action = 2131427399;
        public static final int notification_action_tombstone = 2131427400;
        public static final int notification_media_action = 2131427401;
        public static final int notification_media_cancel_action = 2131427402;
        public static final int notification_template_big_media = 2131427403;
        public static final int notification_template_big_media_custom = 2131427404;
        public static final int notification_template_big_media_narrow = 2131427405;
        public static final int notification_template_big_media_narrow_custom = 2131427406;
        public static final int notification_template_custom_big = 2131427407;
        public static final int notification_template_icon_group = 2131427408;
        public static final int notification_template_lines_media = 2131427409;
        public static final int notification_template_media = 2131427410;
        public static final int notification_template_media_custom = 2131427411;
        public static final int notification_template_part_chronometer = 2131427412;
        public static final int notification_template_part_time = 2131427413;
        /**
         * The values 2131427414 and 2131427415 are skipped after notification_template_part_time.
         */
        public static final int select_dialog_item_material = 2131427416;
        public static final int select_dialog_multichoice_material = 2131427417;
        public static final int select_dialog_singlechoice_material = 2131427418;
        /**
         * The value 2131427419 is skipped between select_dialog_singlechoice_material and this
         * field.
         */
        public static final int support_simple_spinner_dropdown_item = 2131427420;
        /**
         * Field order is not value order here: tooltip holds 2131427422 and is declared before
         * toast, which holds 2131427421. Code that walks these fields and expects rising values
         * must not rely on declaration order.
         */
        public static final int tooltip = 2131427422;
        public static final int toast = 2131427421;
    }

    /**
     * Values run from 2131296277 to 2131296729 and rise with each field in declaration order, with
     * many gaps, and none repeats. No Id value can equal a Layout value, because every Id value is
     * below 2131296730 and every Layout value is above 2131427327.
     */
    public static final class Id {

        /**
         * Start of an unbroken run: action0 through alertTitle take 2131296277 to 2131296298 in
         * turn, 22 fields, each one above the last.
         */
        public static final int action0 = 2131296277;
        public static final int action_bar = 2131296278;
        public static final int action_bar_activity_content = 2131296279;
        public static final int action_bar_container = 2131296280;
        public static final int action_bar_root = 2131296281;
        public static final int action_bar_spinner = 2131296282;
        public static final int action_bar_subtitle = 2131296283;
        public static final int action_bar_title = 2131296284;
        public static final int action_container = 2131296285;
        public static final int action_context_bar = 2131296286;
        public static final int action_divider = 2131296287;
        public static final int action_image = 2131296288;
        public static final int action_menu_divider = 2131296289;
        public static final int action_menu_presenter = 2131296290;
        public static final int action_mode_bar = 2131296291;
        public static final int action_mode_bar_stub = 2131296292;
        public static final int action_mode_close_button = 2131296293;
        public static final int action_text = 2131296294;
        public static final int actions = 2131296295;
        public static final int activity_chooser_view_content = 2131296296;
        public static final int add = 2131296297;
        public static final int alertTitle = 2131296298;
        /**
         * The value 2131296299 is skipped between alertTitle and async; after this point the gaps
         * between neighbours vary.
         */
        public static final int async = 2131296300;
        public static final int blocking = 2131296309;
        public static final int buttonPanel = 2131296323;
        public static final int cancel_action = 2131296324;
        public static final int checkbox = 2131296331;
        public static final int chronometer = 2131296332;
        public static final int contentPanel = 2131296336;
        public static final int cus_toast_text = 2131296342;
        public static final int custom = 2131296343;
        public static final int customPanel = 2131296344;
        public static final int decor_content_parent = 2131296346;
        public static final int default_activity_button = 2131296347;
        public static final int edit_query = 2131296352;
        public static final int end_padder = 2131296394;
        public static final int expand_activities_button = 2131296395;
        public static final int expanded_menu = 2131296396;
        public static final int forever = 2131296402;
        public static final int home = 2131296406;
        public static final int icon = 2131296409;
        public static final int icon_group = 2131296410;
        public static final int image = 2131296412;
        public static final int info = 2131296429;
        public static final int italic = 2131296431;
        public static final int line1 = 2131296452;
        public static final int line3 = 2131296453;
        public static final int listMode = 2131296454;
        public static final int list_item = 2131296455;
        public static final int media_actions = 2131296493;
        public static final int message = 2131296494;
        public static final int multiply = 2131296498;
        public static final int none = 2131296500;
        public static final int normal = 2131296501;
        public static final int notification_background = 2131296502;
        public static final int notification_main_column = 2131296503;
        public static final int notification_main_column_container = 2131296504;
        public static final int parentPanel = 2131296518;
        public static final int progress_circular = 2131296521;
        public static final int progress_horizontal = 2131296522;
        public static final int radio = 2131296523;
        public static final int right_icon = 2131296527;
        public static final int right_side = 2131296528;
        public static final int screen = 2131296569;
        public static final int scrollIndicatorDown = 2131296570;
        public static final int scrollIndicatorUp = 2131296571;
        public static final int scrollView = 2131296572;
        public static final int search_badge = 2131296573;
        public static final int search_bar = 2131296574;
        public static final int search_button = 2131296575;
        public static final int search_close_btn = 2131296576;
        public static final int search_edit_frame = 2131296577;
        public static final int search_go_btn = 2131296578;
        public static final int search_mag_icon = 2131296579;
        public static final int search_plate = 2131296580;
        public static final int search_src_text = 2131296581;
        public static final int search_voice_btn = 2131296582;
        public static final int select_dialog_listview = 2131296584;
        public static final int shortcut = 2131296585;
        public static final int spacer = 2131296589;
        public static final int split_action_bar = 2131296590;
        public static final int src_atop = 2131296593;
        public static final int src_in = 2131296594;
        public static final int src_over = 2131296595;
        public static final int status_bar_latest_event_content = 2131296598;
        public static final int submenuarrow = 2131296599;
        public static final int submit_area = 2131296600;
        public static final int tabMode = 2131296621;
        public static final int text = 2131296622;
        public static final int text2 = 2131296623;
        public static final int textSpacerNoButtons = 2131296624;
        public static final int textSpacerNoTitle = 2131296625;
        public static final int time = 2131296626;
        public static final int title = 2131296629;
        public static final int titleDividerNoCustom = 2131296630;
        public static final int title_template = 2131296632;
        public static final int topPanel = 2131296634;
        /**
         * The largest gap in Id is here, from 2131296634 to 2131296719, which leaves 84 numbers
         * unused.
         */
        public static final int uniform = 2131296719;
        public static final int up = 2131296720;
        /**
         * Largest value in Id, and the last field of the class.
         */
        public static final int wrap_content = 2131296729;

    }


}
