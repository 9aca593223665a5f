/*
 * Holds int resource ids for booleans, views, integers, layouts and strings. Each field is an id
 * to pass to Resources or to a view lookup, not the resource's content. Each nested class copies
 * its ids from R when it is first used, because Java initializes every static nested class
 * separately.
 */
package com.pririvia;

/**
 * Copies of R ids for the com.pririvia package, grouped by resource type. The names match R
 * exactly, so a search for one finds the other. The fields are not final, so reads go to this
 * class at run time and are not inlined as constants. Any assignment to a field changes it for
 * every caller.
 */
public final class ResourceIds {
    /**
     * Ids of boolean resources; read their values with Resources.getBoolean.
     */
    public static final class BoolIds {
        /**
         * getBoolean returns the value chosen for the current resource qualifiers, so the same id
         * can yield different values on different configurations.
         */
        public static int crash_logs_available = R.bool.crash_logs_available;
        public static int testing = R.bool.testing;
    }

    /**
     * Ids from R.id, usable with findViewById or in a comparison against View.getId.
     */
    public static final class ViewIds {
        public static int none = R.id.none;
        public static int normal = R.id.normal;
        public static int satellite = R.id.satellite;
        public static int terrain = R.id.terrain;
        public static int hybrid = R.id.hybrid;

        /**
         * Like the five above, these resolve only inside a layout that declares them; elsewhere
         * findViewById returns null.
         */
        public static int commands_list = R.id.commands_list;
        public static int logs_tools = R.id.logs_tools;
        public static int run_btn = R.id.run_btn;
    }

    /**
     * These are R.integer ids despite the group's name, so their values are read with
     * Resources.getInteger, not as dimensions.
     */
    public static final class DimenIds {
        /**
         * Each name carries its unit as a suffix (mins, days, hz, meters); the integer values
         * themselves hold no unit.
         */
        public static int default_reg_retry_mins = R.integer.default_reg_retry_mins;
        public static int default_geo_retry_mins = R.integer.default_geo_retry_mins;
        public static int default_bt_stat_days = R.integer.default_bt_stat_days;
        public static int default_gap_delta_mins = R.integer.default_gap_delta_mins;
        public static int default_sensor_freq_hz = R.integer.default_sensor_freq_hz;
        public static int default_gap_valind_accuracy_meters = R.integer.default_gap_valind_accuracy_meters;
    }

    /**
     * Layout ids for setContentView or LayoutInflater.inflate.
     */
    public static final class LayoutIds {
        public static int main = R.layout.main;
        public static int tools = R.layout.tools;
    }

    /**
     * String ids: Resources.getString or Context.getString turns one into its text, and a field
     * that has not been reassigned names the same string as the R field it copies.
     */
    public static final class StringIds {
        /**
         * The path text is known only after it is resolved against the current configuration.
         */
        public static int root_path = R.string.root_path;
        /**
         * Fourteen connection error string ids, one per named case, from connection_error_code to
         * connection_error_network.
         */
        public static int connection_error_code = R.string.connection_error_code;
        public static int connection_error_message = R.string.connection_error_message;
        public static int connection_error_unknown = R.string.connection_error_unknown;
        public static int connection_error_needs_resolution = R.string.connection_error_needs_resolution;
        public static int connection_error_sign_in_required = R.string.connection_error_sign_in_required;
        public static int connection_error_invalid = R.string.connection_error_invalid;
        public static int connection_error_missing = R.string.connection_error_missing;
        public static int connection_error_disabled = R.string.connection_error_disabled;
        public static int connection_error_invalid_account = R.string.connection_error_invalid_account;
        public static int connection_error_license_check_failed = R.string.connection_error_license_check_failed;
        public static int connection_error_outdated = R.string.connection_error_outdated;
        public static int connection_error_misconfigured = R.string.connection_error_misconfigured;
        public static int connection_error_internal = R.string.connection_error_internal;
        public static int connection_error_network = R.string.connection_error_network;
        public static int default_prefs_name = R.string.default_prefs_name;
        public static int fake_recorder_started = R.string.fake_recorder_started;

        /**
         * Seventeen ids of strings named for URLs, sixteen with a default_url_ prefix plus
         * url_register; each field holds the id, and getString gives the text.
         */
        public static int default_url_app_friends = R.string.default_url_app_friends;
        public static int default_url_car_info = R.string.default_url_car_info;
        public static int default_url_error = R.string.default_url_error;
        public static int default_url_facebook = R.string.default_url_facebook;
        public static int default_url_faq = R.string.default_url_faq;
        public static int default_url_fb_share = R.string.default_url_fb_share;
        public static int default_url_feedback = R.string.default_url_feedback;
        public static int default_url_geolocation = R.string.default_url_geolocation;
        public static int default_url_gps_trail = R.string.default_url_gps_trail;
        public static int default_url_init = R.string.default_url_init;
        public static int default_url_ping = R.string.default_url_ping;
        public static int default_url_privacy_policy = R.string.default_url_privacy_policy;
        public static int default_url_reg = R.string.default_url_reg;
        public static int default_url_session = R.string.default_url_session;
        public static int default_url_stats = R.string.default_url_stats;
        public static int default_url_terms = R.string.default_url_terms;
        public static int url_register = R.string.url_register;

        /**
         * Six auth_client title and message ids. Like any string resource, their text can vary by
         * locale while the ids stay fixed within a build.
         */
        public static int auth_client_needs_enabling_title = R.string.auth_client_needs_enabling_title;
        public static int auth_client_needs_installation_title = R.string.auth_client_needs_installation_title;
        public static int auth_client_needs_update_title = R.string.auth_client_needs_update_title;
        public static int auth_client_play_services_err_notification_msg = R.string.auth_client_play_services_err_notification_msg;
        public static int auth_client_requested_by_msg = R.string.auth_client_requested_by_msg;
        public static int auth_client_using_bad_version_title = R.string.auth_client_using_bad_version_title;
        /**
         * Each Play services state (enable, install, invalid account, network error, unsupported,
         * update) has a title id and a text id. Install has separate phone and tablet texts, three
         * states add a button id, and unknown_issue stands alone.
         */
        public static int common_google_play_services_enable_button = R.string.common_google_play_services_enable_button;
        public static int common_google_play_services_enable_text = R.string.common_google_play_services_enable_text;
        public static int common_google_play_services_enable_title = R.string.common_google_play_services_enable_title;
        public static int common_google_play_services_install_button = R.string.common_google_play_services_install_button;
        /**
         * Two install texts, one per device form; the caller chooses which one to show.
         */
        public static int common_google_play_services_install_text_phone = R.string.common_google_play_services_install_text_phone;
        public static int common_google_play_services_install_text_tablet = R.string.common_google_play_services_install_text_tablet;
        public static int common_google_play_services_install_title = R.string.common_google_play_services_install_title;
        public static int common_google_play_services_invalid_account_text = R.string.common_google_play_services_invalid_account_text;
        public static int common_google_play_services_invalid_account_title = R.string.common_google_play_services_invalid_account_title;
        public static int common_google_play_services_network_error_text = R.string.common_google_play_services_network_error_text;
        public static int common_google_play_services_network_error_title = R.string.common_google_play_services_network_error_title;
        public static int common_google_play_services_unknown_issue = R.string.common_google_play_services_unknown_issue;
        public static int common_google_play_services_unsupported_text = R.string.common_google_play_services_unsupported_text;
        public static int common_google_play_services_unsupported_title = R.string.common_google_play_services_unsupported_title;
        public static int common_google_play_services_update_button = R.string.common_google_play_services_update_button;
        public static int common_google_play_services_update_text = R.string.common_google_play_services_update_text;
        public static int common_google_play_services_update_title = R.string.common_google_play_services_update_title;
        /**
         * Two sign-in button label ids, a short one and a _long one.
         */
        public static int common_signin_button_text = R.string.common_signin_button_text;
        public static int common_signin_button_text_long = R.string.common_signin_button_text_long;
    }
}
