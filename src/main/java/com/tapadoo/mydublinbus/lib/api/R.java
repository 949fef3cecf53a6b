package com.tapadoo.mydublinbus.lib.api;

public final class R {
    public static final class string {
        public static final int action_settings = 2131755037;

        public static final int add_a_stop = 2131755038;

        public static final int add_stop_content_description = 2131755039;

        public static final int add_widget = 2131755040;

        public static final int app_icon_content_description = 2131755041;

        public static final int app_name = 2131755042;

        public static final int appwidget_text = 2131755044;

        public static final int common_google_play_services_enable_button = 2131755048;

        public static final int common_google_play_services_enable_text = 2131755049;

        public static final int common_google_play_services_enable_title = 2131755050;

        public static final int common_google_play_services_install_button = 2131755051;

        public static final int common_google_play_services_install_text = 2131755052;

        public static final int common_google_play_services_install_title = 2131755053;

        public static final int common_google_play_services_notification_channel_name = 2131755054;

        public static final int common_google_play_services_notification_ticker = 2131755055;

        public static final int common_google_play_services_unknown_issue = 2131755056;

        public static final int common_google_play_services_unsupported_text = 2131755057;

        public static final int common_google_play_services_update_button = 2131755058;

        public static final int common_google_play_services_update_text = 2131755059;

        public static final int common_google_play_services_update_title = 2131755060;

        public static final int common_google_play_services_updating_text = 2131755061;

        public static final int common_google_play_services_wear_update_text = 2131755062;

        public static final int common_open_on_phone = 2131755063;

        public static final int common_signin_button_text = 2131755064;

        public static final int common_signin_button_text_long = 2131755065;

        public static final int configure = 2131755066;

        public static final int copying = 2131755067;

        public static final int delete_bus_guide = 2131755068;

        public static final int delete_icon_content_description = 2131755069;

        public static final int due = 2131755070;

        public static final int dump_db = 2131755071;

        public static final int edit = 2131755072;

        public static final int empty_loading_stops = 2131755073;

        public static final int feedback = 2131755074;

        public static final int feedback_btn_string = 2131755075;

        public static final int fetch_rti = 2131755076;

        public static final int fetch_stop_route = 2131755077;

        public static final int filter = 2131755078;

        public static final int filter_bus_guide = 2131755079;

        public static final int filter_icon_content_description = 2131755080;

        public static final int filter_route_restored = 2131755081;

        public static final int filter_undo = 2131755082;

        public static final int find_bus_guide = 2131755083;

        public static final int find_header_routes = 2131755084;

        public static final int find_header_stops = 2131755085;

        public static final int fmt_default_stop_name = 2131755086;

        public static final int fmt_removed_stop = 2131755087;

        public static final int fmt_stops_per_route_title = 2131755088;

        public static final int guide = 2131755091;

        public static final int hint_begin_search = 2131755092;

        public static final int hint_swipe_to_remove_filter = 2131755093;

        public static final int info_icon_guide = 2131755094;

        public static final int menu_title_add = 2131755095;

        public static final int menu_title_add_condensed = 2131755096;

        public static final int mins = 2131755097;

        public static final int msg_no_buses = 2131755098;

        public static final int msg_no_buses_header = 2131755099;

        public static final int no_filters = 2131755100;

        public static final int no_network_message = 2131755101;

        public static final int no_network_message_header = 2131755102;

        public static final int no_stops_or_routes_found = 2131755103;

        public static final int no_stops_setup = 2131755104;

        public static final int not_now = 2131755105;

        public static final int please_enter_new_name_for_stop = 2131755111;

        public static final int provider_bus_name = 2131755112;

        public static final int refresh_guide = 2131755113;

        public static final int refresh_stops = 2131755114;

        public static final int reloading_stops = 2131755115;

        public static final int rename = 2131755116;

        public static final int restore = 2131755117;

        public static final int rotate_guide = 2131755118;

        public static final int route_name_evening;

        public static final int route_name_morning;

        public static final int searchNoMatchesBody = 2131755121;

        public static final int searchNoMatchesHeader = 2131755122;

        public static final int searchRoutes = 2131755123;

        public static final int searchStops = 2131755124;

        public static final int search_hint = 2131755125;

        public static final int searching = 2131755127;

        public static final int service_stops_per_route_desc = 2131755128;

        public static final int silhouette_content_description = 2131755129;

        public static final int status_bar_notification_info_overflow = 2131755130;

        public static final int sync = 2131755131;

        public static final int sync_account_name = 2131755132;

        public static final int tapadoo_description = 2131755133;

        public static final int tick_content_description = 2131755134;

        public static final int title_activity_edit_stops = 2131755135;

        public static final int title_activity_find_stops = 2131755136;

        public static final int title_activity_manage_stops = 2131755137;

        public static final int title_dash_settings = 2131755138;

        public static final int title_manage_filters = 2131755139;

        public static final int title_widget_configuration = 2131755140;

        public static final int toast_stop_added = 2131755141;

        public static final int version = 2131755142;

        public static final int widget_bus_button = 2131755143;

        public static final int widget_chevron_icon = 2131755144;

        public static final int widget_empty_view_loading = 2131755145;

        public static final int widget_guide = 2131755146;

        public static final int widget_refresh_button = 2131755147;

        // Assigned at class initialisation, so these are not compile-time constants
        static {
            route_name_evening = 2131755119;
            route_name_morning = 2131755120;
        }
    }
}
