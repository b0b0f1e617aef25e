package com.evdarex.uikit;

public final class R {

    private R() {
    }

    public static final class anim {

        private anim() {
        }

        public static final int uikit_dialog_enter = 0x7f010046;

        public static final int uikit_dialog_exit = 0x7f010047;
    }

    public static final class attr {

        private attr() {
        }

        public static final int uikit_bottom_line_height = 0x7f040467;

        public static final int uikit_bottom_line_normal_color = 0x7f040468;

        public static final int uikit_bottom_line_selected_color = 0x7f040469;

        public static final int uikit_clockwise = 0x7f04046a;

        public static final int uikit_color = 0x7f04046b;

        public static final int uikit_cursor_color = 0x7f04046c;

        public static final int uikit_cursor_duration = 0x7f04046d;

        public static final int uikit_cursor_width = 0x7f04046e;

        public static final int uikit_duration = 0x7f04046f;

        public static final int uikit_figures = 0x7f040470;

        public static final int uikit_init_radius_ratio = 0x7f040471;

        public static final int uikit_input_regex = 0x7f040472;

        public static final int uikit_interval = 0x7f040473;

        public static final int uikit_item_background = 0x7f040474;

        public static final int uikit_item_background_already = 0x7f040475;

        public static final int uikit_matProg_barColor = 0x7f040476;

        public static final int uikit_matProg_barRounded = 0x7f040477;

        public static final int uikit_matProg_barSpinCycleTime = 0x7f040478;

        public static final int uikit_matProg_barWidth = 0x7f040479;

        public static final int uikit_matProg_circleRadius = 0x7f04047a;

        public static final int uikit_matProg_fillRadius = 0x7f04047b;

        public static final int uikit_matProg_linearProgress = 0x7f04047c;

        public static final int uikit_matProg_progressIndeterminate = 0x7f04047d;

        public static final int uikit_matProg_rimColor = 0x7f04047e;

        public static final int uikit_matProg_rimWidth = 0x7f04047f;

        public static final int uikit_matProg_spinSpeed = 0x7f040480;

        public static final int uikit_progress = 0x7f040481;

        public static final int uikit_progress_background = 0x7f040482;

        public static final int uikit_progress_duration = 0x7f040483;

        public static final int uikit_regex_type = 0x7f040484;

        public static final int uikit_reverse = 0x7f040485;

        public static final int uikit_selected_background_color = 0x7f040486;

        public static final int uikit_stroke_width = 0x7f040487;

        public static final int uikit_ver_code_margin = 0x7f040488;
    }

    public static final class color {

        private color() {
        }

        public static final int uikit_color_accent = 0x7f0601ed;

        public static final int uikit_color_primary = 0x7f0601ee;

        public static final int uikit_color_primary_dark = 0x7f0601ef;

        public static final int uikit_window_background_color = 0x7f0601f0;
    }

    public static final class drawable {

        private drawable() {
        }

        public static final int uikit_bg_round_rect_white = 0x7f080430;

        public static final int uikit_ic_input_delete = 0x7f080431;

        public static final int uikit_ic_password_off = 0x7f080432;

        public static final int uikit_ic_password_on = 0x7f080433;

        public static final int uikit_menu_selector = 0x7f080434;

        public static final int uikit_solid_80000000_corners_7dp = 0x7f080435;

        public static final int uikit_solid_ffffffff_corners_top_10dp = 0x7f080436;
    }

    public static final class id {

        private id() {
        }

        public static final int chinese = 0x7f09010b;

        public static final int column_line = 0x7f090161;

        public static final int count = 0x7f090193;

        public static final int english = 0x7f0901d8;

        public static final int fl_root = 0x7f090233;

        public static final int image = 0x7f0902c3;

        public static final int message = 0x7f090508;

        public static final int mobile = 0x7f090514;

        public static final int name = 0x7f090547;

        public static final int negative = 0x7f090549;

        public static final int nonnull = 0x7f090550;

        public static final int positive = 0x7f0905bd;

        public static final int rv_title = 0x7f09064f;

        public static final int title = 0x7f0906f0;

        public static final int tv_cancel = 0x7f090762;

        public static final int tv_title = 0x7f0908d5;

        public static final int txv_video = 0x7f090936;

        public static final int uikit_image_util_view_tag_custom_target = 0x7f09093a;
    }

    public static final class layout {

        private layout() {
        }

        public static final int uikit_dialog_common = 0x7f0c026f;

        public static final int uikit_dialog_common_list_selection = 0x7f0c0270;

        public static final int uikit_item_common_list_selection = 0x7f0c0271;

        public static final int uikit_popup_loading = 0x7f0c0272;

        public static final int uikit_widget_video_play_view = 0x7f0c0273;
    }

    public static final class string {

        private string() {
        }

        public static final int uikit_common_cancel = 0x7f110ad4;

        public static final int uikit_common_confirm = 0x7f110ad5;

        public static final int uikit_common_operate_failed = 0x7f110ad6;
    }

    public static final class style {

        private style() {
        }

        public static final int uikit_common_dialog = 0x7f1202ef;

        public static final int uikit_dialog_animation = 0x7f1202f0;
    }

    public static final class styleable {

        private styleable() {
        }

        public static final int uikit_ProgressWheel_uikit_matProg_barColor = 0;

        public static final int uikit_ProgressWheel_uikit_matProg_barRounded = 1;

        public static final int uikit_ProgressWheel_uikit_matProg_barSpinCycleTime = 2;

        public static final int uikit_ProgressWheel_uikit_matProg_barWidth = 3;

        public static final int uikit_ProgressWheel_uikit_matProg_circleRadius = 4;

        public static final int uikit_ProgressWheel_uikit_matProg_fillRadius = 5;

        public static final int uikit_ProgressWheel_uikit_matProg_linearProgress = 6;

        public static final int uikit_ProgressWheel_uikit_matProg_progressIndeterminate = 7;

        public static final int uikit_ProgressWheel_uikit_matProg_rimColor = 8;

        public static final int uikit_ProgressWheel_uikit_matProg_rimWidth = 9;

        public static final int uikit_ProgressWheel_uikit_matProg_spinSpeed = 10;

        public static final int[] uikit_ProgressWheel = {
            0x7f040476, 0x7f040477, 0x7f040478, 0x7f040479,
            0x7f04047a, 0x7f04047b, 0x7f04047c, 0x7f04047d,
            0x7f04047e, 0x7f04047f, 0x7f040480
        };

        public static final int uikit_circle_progress_uikit_clockwise = 0;

        public static final int uikit_circle_progress_uikit_progress = 1;

        public static final int uikit_circle_progress_uikit_progress_background = 2;

        public static final int uikit_circle_progress_uikit_progress_duration = 3;

        public static final int uikit_circle_progress_uikit_reverse = 4;

        public static final int[] uikit_circle_progress = {
            0x7f04046a, 0x7f040481, 0x7f040482, 0x7f040483,
            0x7f040485
        };

        public static final int uikit_circle_wave_uikit_color = 0;

        public static final int uikit_circle_wave_uikit_duration = 1;

        public static final int uikit_circle_wave_uikit_init_radius_ratio = 2;

        public static final int uikit_circle_wave_uikit_interval = 3;

        public static final int uikit_circle_wave_uikit_stroke_width = 4;

        public static final int[] uikit_circle_wave = {
            0x7f04046b, 0x7f04046f, 0x7f040471, 0x7f040473,
            0x7f040487
        };

        public static final int uikit_regex_edit_text_uikit_input_regex = 0;

        public static final int uikit_regex_edit_text_uikit_regex_type = 1;

        public static final int[] uikit_regex_edit_text = {
            0x7f040472, 0x7f040484
        };

        public static final int uikit_verification_code_edit_text_uikit_bottom_line_height = 0;

        public static final int uikit_verification_code_edit_text_uikit_bottom_line_normal_color = 1;

        public static final int uikit_verification_code_edit_text_uikit_bottom_line_selected_color = 2;

        public static final int uikit_verification_code_edit_text_uikit_cursor_color = 3;

        public static final int uikit_verification_code_edit_text_uikit_cursor_duration = 4;

        public static final int uikit_verification_code_edit_text_uikit_cursor_width = 5;

        public static final int uikit_verification_code_edit_text_uikit_figures = 6;

        public static final int uikit_verification_code_edit_text_uikit_item_background = 7;

        public static final int uikit_verification_code_edit_text_uikit_item_background_already = 8;

        public static final int uikit_verification_code_edit_text_uikit_selected_background_color = 9;

        public static final int uikit_verification_code_edit_text_uikit_ver_code_margin = 10;

        public static final int[] uikit_verification_code_edit_text = {
            0x7f040467, 0x7f040468, 0x7f040469, 0x7f04046c,
            0x7f04046d, 0x7f04046e, 0x7f040470, 0x7f040474,
            0x7f040475, 0x7f040486, 0x7f040488
        };
    }
}
