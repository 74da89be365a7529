package com.privilin.hmcp;

public final class R {

    private R() {
    }

    public static final class color {

        public static final int privilin_hmcp_black = 0x7f020000;
        public static final int privilin_hmcp_black75 = 0x7f020001;
        public static final int privilin_hmcp_black_alpha_10 = 0x7f020002;
        public static final int privilin_hmcp_black_alpha_60 = 0x7f020003;
        public static final int privilin_hmcp_black_alpha_90 = 0x7f020004;
        public static final int privilin_hmcp_black_light = 0x7f020005;
        public static final int privilin_hmcp_black_pw_bg = 0x7f020006;
        public static final int privilin_hmcp_button_mapping_background = 0x7f020007;
        public static final int privilin_hmcp_gray = 0x7f020008;
        public static final int privilin_hmcp_panel_black = 0x7f020009;
        public static final int privilin_hmcp_red = 0x7f02000a;
        public static final int privilin_hmcp_red33 = 0x7f02000b;
        public static final int privilin_hmcp_retry_text = 0x7f02000c;
        public static final int privilin_hmcp_settings_bg = 0x7f02000d;
        public static final int privilin_hmcp_tips_view_bg_translate = 0x7f02000e;
        public static final int privilin_hmcp_translate = 0x7f02000f;
        public static final int privilin_hmcp_transparent = 0x7f020010;
        public static final int privilin_hmcp_transparent_75 = 0x7f020011;
        public static final int privilin_hmcp_transparent_dark = 0x7f020012;
        public static final int privilin_hmcp_white = 0x7f020013;
        public static final int privilin_hmcp_white_30 = 0x7f020014;
        public static final int privilin_hmcp_white_75 = 0x7f020015;
        public static final int privilin_hmcp_white_alpha_40 = 0x7f020016;
        public static final int privilin_hmcp_white_alpha_60 = 0x7f020017;
        public static final int privilin_hmcp_white_ff = 0x7f020018;
        public static final int privilin_hmcp_whited8 = 0x7f020019;

        private color() {
        }
    }

    public static final class dimen {

        public static final int privilin_hmcp_common_0_5dp = 0x7f030007;
        public static final int privilin_hmcp_common_103dp = 0x7f030008;
        public static final int privilin_hmcp_common_107dp = 0x7f030009;
        public static final int privilin_hmcp_common_10dp = 0x7f03000a;
        public static final int privilin_hmcp_common_112dp = 0x7f03000b;
        public static final int privilin_hmcp_common_126dp = 0x7f03000c;
        public static final int privilin_hmcp_common_128_5dp = 0x7f03000d;
        public static final int privilin_hmcp_common_12dp = 0x7f03000e;
        public static final int privilin_hmcp_common_13dp = 0x7f03000f;
        public static final int privilin_hmcp_common_14dp = 0x7f030010;
        public static final int privilin_hmcp_common_15dp = 0x7f030011;
        public static final int privilin_hmcp_common_162dp = 0x7f030012;
        public static final int privilin_hmcp_common_173dp = 0x7f030013;
        public static final int privilin_hmcp_common_17dp = 0x7f030014;
        public static final int privilin_hmcp_common_180dp = 0x7f030015;
        public static final int privilin_hmcp_common_182dp = 0x7f030016;
        public static final int privilin_hmcp_common_18dp = 0x7f030017;
        public static final int privilin_hmcp_common_203dp = 0x7f030018;
        public static final int privilin_hmcp_common_20dp = 0x7f030019;
        public static final int privilin_hmcp_common_21dp = 0x7f03001a;
        public static final int privilin_hmcp_common_22dp = 0x7f03001b;
        public static final int privilin_hmcp_common_23dp = 0x7f03001c;
        public static final int privilin_hmcp_common_249dp = 0x7f03001d;
        public static final int privilin_hmcp_common_25dp = 0x7f03001e;
        public static final int privilin_hmcp_common_260dp = 0x7f03001f;
        public static final int privilin_hmcp_common_268dp = 0x7f030020;
        public static final int privilin_hmcp_common_270dp = 0x7f030021;
        public static final int privilin_hmcp_common_2dp = 0x7f030022;
        public static final int privilin_hmcp_common_305dp = 0x7f030023;
        public static final int privilin_hmcp_common_30dp = 0x7f030024;
        public static final int privilin_hmcp_common_320dp = 0x7f030025;
        public static final int privilin_hmcp_common_347dp = 0x7f030026;
        public static final int privilin_hmcp_common_34dp = 0x7f030027;
        public static final int privilin_hmcp_common_350dp = 0x7f030028;
        public static final int privilin_hmcp_common_35dp = 0x7f030029;
        public static final int privilin_hmcp_common_36dp = 0x7f03002a;
        public static final int privilin_hmcp_common_38dp = 0x7f03002b;
        public static final int privilin_hmcp_common_39dp = 0x7f03002c;
        public static final int privilin_hmcp_common_40dp = 0x7f03002d;
        public static final int privilin_hmcp_common_44dp = 0x7f03002e;
        public static final int privilin_hmcp_common_45dp = 0x7f03002f;
        public static final int privilin_hmcp_common_48dp = 0x7f030030;
        public static final int privilin_hmcp_common_49dp = 0x7f030031;
        public static final int privilin_hmcp_common_4dp = 0x7f030032;
        public static final int privilin_hmcp_common_50dp = 0x7f030033;
        public static final int privilin_hmcp_common_56dp = 0x7f030034;
        public static final int privilin_hmcp_common_60dp = 0x7f030035;
        public static final int privilin_hmcp_common_65dp = 0x7f030036;
        public static final int privilin_hmcp_common_6dp = 0x7f030037;
        public static final int privilin_hmcp_common_7dp = 0x7f030038;
        public static final int privilin_hmcp_common_80dp = 0x7f030039;
        public static final int privilin_hmcp_common_8dp = 0x7f03003a;
        public static final int privilin_hmcp_common_92dp = 0x7f03003b;
        public static final int privilin_hmcp_common_95dp = 0x7f03003c;
        public static final int privilin_hmcp_common_9dp = 0x7f03003d;
        public static final int privilin_hmcp_popwindow_height = 0x7f03003e;
        public static final int privilin_hmcp_popwindow_height_lower = 0x7f03003f;
        public static final int privilin_hmcp_popwindow_width = 0x7f030040;
        public static final int privilin_hmcp_popwindow_width_portrait = 0x7f030041;
        public static final int privilin_hmcp_radius_10px = 0x7f030042;
        public static final int privilin_hmcp_radius_16px = 0x7f030043;
        public static final int privilin_hmcp_soft_key_height = 0x7f030044;
        public static final int privilin_hmcp_soft_key_padding = 0x7f030045;
        public static final int privilin_hmcp_soft_key_width = 0x7f030046;
        public static final int privilin_hmcp_text_size_10sp = 0x7f030047;
        public static final int privilin_hmcp_text_size_12sp = 0x7f030048;
        public static final int privilin_hmcp_text_size_13sp = 0x7f030049;
        public static final int privilin_hmcp_text_size_14sp = 0x7f03004a;
        public static final int privilin_hmcp_text_size_16sp = 0x7f03004b;
        public static final int privilin_hmcp_text_size_18sp = 0x7f03004c;
        public static final int privilin_hmcp_text_size_20sp = 0x7f03004d;
        public static final int privilin_hmcp_text_size_22sp = 0x7f03004e;
        public static final int privilin_hmcp_text_size_24sp = 0x7f03004f;
        public static final int privilin_hmcp_text_size_26sp = 0x7f030050;
        public static final int privilin_hmcp_toast_height = 0x7f030051;
        public static final int privilin_hmcp_toast_margin_top = 0x7f030052;

        private dimen() {
        }
    }

    public static final class string {

        public static final int Error_000001;
        public static final int Error_000002;
        public static final int Error_000003;
        public static final int Error_000004;
        public static final int privilin_hmcp_board_type_i_ii;
        public static final int privilin_hmcp_board_type_iii;
        public static final int privilin_hmcp_china_mobile;
        public static final int privilin_hmcp_china_telecom;
        public static final int privilin_hmcp_china_unicom;
        public static final int privilin_hmcp_cid_error;
        public static final int privilin_hmcp_countly_error;
        public static final int privilin_hmcp_did_error;
        public static final int privilin_hmcp_errorMsg_null;
        public static final int privilin_hmcp_hour;
        public static final int privilin_hmcp_min;
        public static final int privilin_hmcp_net_error;
        public static final int privilin_hmcp_net_timeout;
        public static final int privilin_hmcp_network_no_data;
        public static final int privilin_hmcp_network_unavailable_prompt;
        public static final int privilin_hmcp_parse_error;
        public static final int privilin_hmcp_refresh_stoken_over_max;
        public static final int privilin_hmcp_saas_ws_error;
        public static final int privilin_hmcp_scene_apply_cloud_instance;
        public static final int privilin_hmcp_scene_apply_cloud_instance_fail;
        public static final int privilin_hmcp_scene_complete_play_titles;
        public static final int privilin_hmcp_scene_cred;
        public static final int privilin_hmcp_scene_crst;
        public static final int privilin_hmcp_scene_crtp;
        public static final int privilin_hmcp_scene_cur_id;
        public static final int privilin_hmcp_scene_cur_rate;
        public static final int privilin_hmcp_scene_delay_less_minimum;
        public static final int privilin_hmcp_scene_des;
        public static final int privilin_hmcp_scene_exchange_control_fail;
        public static final int privilin_hmcp_scene_exchange_control_other_error;
        public static final int privilin_hmcp_scene_exchange_control_restore_fail;
        public static final int privilin_hmcp_scene_exchange_control_restore_success;
        public static final int privilin_hmcp_scene_exchange_control_success;
        public static final int privilin_hmcp_scene_extra_info;
        public static final int privilin_hmcp_scene_extra_info_speed;
        public static final int privilin_hmcp_scene_first_frame_arrival;
        public static final int privilin_hmcp_scene_game_restart;
        public static final int privilin_hmcp_scene_id;
        public static final int privilin_hmcp_scene_instance_err;
        public static final int privilin_hmcp_scene_interval;
        public static final int privilin_hmcp_scene_mait;
        public static final int privilin_hmcp_scene_method;
        public static final int privilin_hmcp_scene_minimum;
        public static final int privilin_hmcp_scene_multi_inst;
        public static final int privilin_hmcp_scene_need_wait;
        public static final int privilin_hmcp_scene_network_off;
        public static final int privilin_hmcp_scene_no_operation;
        public static final int privilin_hmcp_scene_open_api_release_instance;
        public static final int privilin_hmcp_scene_play;
        public static final int privilin_hmcp_scene_progress;
        public static final int privilin_hmcp_scene_reason;
        public static final int privilin_hmcp_scene_request_err;
        public static final int privilin_hmcp_scene_result;
        public static final int privilin_hmcp_scene_soon;
        public static final int privilin_hmcp_scene_source;
        public static final int privilin_hmcp_scene_speed_test_completed;
        public static final int privilin_hmcp_scene_speed_test_start;
        public static final int privilin_hmcp_scene_start;
        public static final int privilin_hmcp_scene_start_less_minimum;
        public static final int privilin_hmcp_scene_start_playing_titles;
        public static final int privilin_hmcp_scene_start_wait;
        public static final int privilin_hmcp_scene_stop;
        public static final int privilin_hmcp_scene_sys_config_notify;
        public static final int privilin_hmcp_scene_time_limit;
        public static final int privilin_hmcp_scene_timeout;
        public static final int privilin_hmcp_scene_token_expire;
        public static final int privilin_hmcp_scene_wait;
        public static final int privilin_hmcp_sdk_params_error;
        public static final int privilin_hmcp_second;
        public static final int hmcp_upload_download_error_file_not_exists;
        public static final int hmcp_upload_download_error_file_size_exceeds_the_limit;
        public static final int hmcp_upload_download_error_file_type_not_support;
        public static final int hmcp_upload_download_error_param_null;
        public static final int hmcp_upload_download_error_system_failure;
        public static final int hmcp_upload_download_unknown_error;
        public static final int pin_code_error;

        static {
            Error_000001 = 0x7f090000;
            Error_000002 = 0x7f090001;
            Error_000003 = 0x7f090002;
            Error_000004 = 0x7f090003;
            privilin_hmcp_board_type_i_ii = 0x7f090004;
            privilin_hmcp_board_type_iii = 0x7f090005;
            privilin_hmcp_china_mobile = 0x7f090006;
            privilin_hmcp_china_telecom = 0x7f090007;
            privilin_hmcp_china_unicom = 0x7f090008;
            privilin_hmcp_cid_error = 0x7f090009;
            privilin_hmcp_countly_error = 0x7f09000a;
            privilin_hmcp_did_error = 0x7f09000b;
            privilin_hmcp_errorMsg_null = 0x7f09000c;
            privilin_hmcp_hour = 0x7f09000d;
            privilin_hmcp_min = 0x7f09000e;
            privilin_hmcp_net_error = 0x7f09000f;
            privilin_hmcp_net_timeout = 0x7f090010;
            privilin_hmcp_network_no_data = 0x7f090011;
            privilin_hmcp_network_unavailable_prompt = 0x7f090012;
            privilin_hmcp_parse_error = 0x7f090013;
            privilin_hmcp_refresh_stoken_over_max = 0x7f090014;
            privilin_hmcp_saas_ws_error = 0x7f090015;
            privilin_hmcp_scene_apply_cloud_instance = 0x7f090016;
            privilin_hmcp_scene_apply_cloud_instance_fail = 0x7f090017;
            privilin_hmcp_scene_complete_play_titles = 0x7f090018;
            privilin_hmcp_scene_cred = 0x7f090019;
            privilin_hmcp_scene_crst = 0x7f09001a;
            privilin_hmcp_scene_crtp = 0x7f09001b;
            privilin_hmcp_scene_cur_id = 0x7f09001c;
            privilin_hmcp_scene_cur_rate = 0x7f09001d;
            privilin_hmcp_scene_delay_less_minimum = 0x7f09001e;
            privilin_hmcp_scene_des = 0x7f09001f;
            privilin_hmcp_scene_exchange_control_fail = 0x7f090020;
            privilin_hmcp_scene_exchange_control_other_error = 0x7f090021;
            privilin_hmcp_scene_exchange_control_restore_fail = 0x7f090022;
            privilin_hmcp_scene_exchange_control_restore_success = 0x7f090023;
            privilin_hmcp_scene_exchange_control_success = 0x7f090024;
            privilin_hmcp_scene_extra_info = 0x7f090025;
            privilin_hmcp_scene_extra_info_speed = 0x7f090026;
            privilin_hmcp_scene_first_frame_arrival = 0x7f090027;
            privilin_hmcp_scene_game_restart = 0x7f090028;
            privilin_hmcp_scene_id = 0x7f090029;
            privilin_hmcp_scene_instance_err = 0x7f09002a;
            privilin_hmcp_scene_interval = 0x7f09002b;
            privilin_hmcp_scene_mait = 0x7f09002c;
            privilin_hmcp_scene_method = 0x7f09002d;
            privilin_hmcp_scene_minimum = 0x7f09002e;
            privilin_hmcp_scene_multi_inst = 0x7f09002f;
            privilin_hmcp_scene_need_wait = 0x7f090030;
            privilin_hmcp_scene_network_off = 0x7f090031;
            privilin_hmcp_scene_no_operation = 0x7f090032;
            privilin_hmcp_scene_open_api_release_instance = 0x7f090033;
            privilin_hmcp_scene_play = 0x7f090034;
            privilin_hmcp_scene_progress = 0x7f090035;
            privilin_hmcp_scene_reason = 0x7f090036;
            privilin_hmcp_scene_request_err = 0x7f090037;
            privilin_hmcp_scene_result = 0x7f090038;
            privilin_hmcp_scene_soon = 0x7f090039;
            privilin_hmcp_scene_source = 0x7f09003a;
            privilin_hmcp_scene_speed_test_completed = 0x7f09003b;
            privilin_hmcp_scene_speed_test_start = 0x7f09003c;
            privilin_hmcp_scene_start = 0x7f09003d;
            privilin_hmcp_scene_start_less_minimum = 0x7f09003e;
            privilin_hmcp_scene_start_playing_titles = 0x7f09003f;
            privilin_hmcp_scene_start_wait = 0x7f090040;
            privilin_hmcp_scene_stop = 0x7f090041;
            privilin_hmcp_scene_sys_config_notify = 0x7f090042;
            privilin_hmcp_scene_time_limit = 0x7f090043;
            privilin_hmcp_scene_timeout = 0x7f090044;
            privilin_hmcp_scene_token_expire = 0x7f090045;
            privilin_hmcp_scene_wait = 0x7f090046;
            privilin_hmcp_sdk_params_error = 0x7f090047;
            privilin_hmcp_second = 0x7f090048;
            hmcp_upload_download_error_file_not_exists = 0x7f090049;
            hmcp_upload_download_error_file_size_exceeds_the_limit = 0x7f09004a;
            hmcp_upload_download_error_file_type_not_support = 0x7f09004b;
            hmcp_upload_download_error_param_null = 0x7f09004c;
            hmcp_upload_download_error_system_failure = 0x7f09004d;
            hmcp_upload_download_unknown_error = 0x7f09004e;
            pin_code_error = 0x7f09004f;
        }

        private string() {
        }
    }

    public static final class style {

        public static final int privilin_hmcp_dialog_style = 0x7f0a000d;
        public static final int privilin_hmcp_video_dialog = 0x7f0a000e;

        private style() {
        }
    }
}
