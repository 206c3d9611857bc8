package com.elnoren.facedetection.rw;

public final class R {
    public static final class attr {
        public static int face_aspectRatio = 2130969187;
        public static int face_autoFocus = 2130969188;
        public static int face_default_state = 2130969189;
        public static int face_drawable_complete = 2130969190;
        public static int face_drawable_not_select = 2130969191;
        public static int face_drawable_select = 2130969192;
        public static int face_facing = 2130969193;
        public static int face_flash = 2130969194;

        private attr() {}
    }
    public static final class color {
        public static int face_face_circle_progress = 2131100330;
        public static int face_face_circle_progress_normal = 2131100331;
        public static int face_face_state_tips = 2131100332;
        public static int face_face_state_tips_background = 2131100333;

        private color() {}
    }
    public static final class drawable {
        public static int face_shape_button_retry = 2131232878;
        public static int face_shape_button_upload = 2131232879;
        public static int face_step_complete = 2131232880;
        public static int face_step_not_select2 = 2131232881;
        public static int face_step_not_select3 = 2131232882;
        public static int face_step_select1 = 2131232883;
        public static int face_step_select2 = 2131232884;
        public static int face_step_select3 = 2131232885;

        private drawable() {}
    }
    public static final class IdRes2 {
        public static int auto = 2131296526;
        public static int back = 2131296540;
        public static int camera_view = 2131297098;
        public static int content_view = 2131297402;
        public static int face_view = 2131297937;
        public static int front = 2131298117;
        public static int guide = 2131298184;
        public static int iv_face = 2131298941;
        public static int off = 2131300287;
        public static int on = 2131300293;
        public static int pb_loading = 2131300421;
        public static int redEye = 2131300731;
        public static int rl_camera = 2131301216;
        public static int toolbar = 2131302318;
        public static int torch = 2131302367;
        public static int tv_action_tip = 2131303181;
        public static int tv_prompt = 2131303748;
        public static int tv_prompt2 = 2131303749;
        public static int tv_retry = 2131303819;
        public static int tv_tips = 2131303978;
        public static int tv_upload = 2131304027;
        public static int view_detect_step1 = 2131304529;
        public static int view_detect_step2 = 2131304530;
        public static int view_detect_step3 = 2131304531;
        public static int view_divider1 = 2131304533;
        public static int view_divider2 = 2131304534;
        public static int view_loading = 2131304559;
        public static int view_step_layout = 2131304575;

        private IdRes2() {}
    }
    public static final class layout {
        public static int face_activity_face_detector3 = 2131493809;
        public static int face_activity_face_upload = 2131493810;
        public static int face_view_detector_loading = 2131493813;

        private layout() {}
    }
    public static final class string {
        public static int face_action_eye = 2131888102;
        public static int face_action_mouth = 2131888103;
        public static int face_action_nod = 2131888104;
        public static int face_action_shakeHead = 2131888105;
        public static int face_active_arc_engine_failed = 2131888106;
        public static int face_camera_permission_content = 2131888107;
        public static int face_camera_permission_jump_over = 2131888108;
        public static int face_camera_permission_prompt = 2131888109;
        public static int face_camera_permission_to_set = 2131888110;
        public static int face_closed = 2131888111;
        public static int face_collect_fail = 2131888112;
        public static int face_collect_prompt = 2131888113;
        public static int face_collect_success = 2131888114;
        public static int face_collect_timeout = 2131888115;
        public static int face_collecting = 2131888116;
        public static int face_detect_is_not_alive = 2131888120;
        public static int face_keep_sufficient_light = 2131888121;
        public static int face_move_face_into_circle = 2131888126;
        public static int face_no_face_detected = 2131888127;
        public static int face_only_one_person = 2131888128;
        public static int face_open_camera_error = 2131888129;
        public static int face_request_permission_rationale_camera = 2131888130;
        public static int face_request_permission_rationale_face_detection = 2131888131;
        public static int face_request_permission_setting_camera = 2131888132;
        public static int face_request_permission_setting_face_detection = 2131888133;
        public static int face_retry = 2131888140;
        public static int face_settings = 2131888141;
        public static int face_upload_confirm = 2131888144;
        public static int face_upload_face_collect = 2131888145;
        public static int face_upload_face_fail = 2131888146;
        public static int face_upload_loading = 2131888148;
        public static int face_upload_retake = 2131888149;
        public static int face_upload_tips = 2131888150;
        public static int face_wink = 2131888153;

        private string() {}
    }
    public static final class style {
        public static int face_ActivityFaceDetector = 2131952972;
        public static int face_Widget_CameraView = 2131952973;

        private style() {}
    }
    public static final class styleable {
        public static int[] face_CameraView = { 16843038, 2130969187, 2130969188, 2130969193, 2130969194 };
        public static int face_CameraView_android_adjustViewBounds = 0;
        public static int face_CameraView_face_aspectRatio = 1;
        public static int face_CameraView_face_autoFocus = 2;
        public static int face_CameraView_face_facing = 3;
        public static int face_CameraView_face_flash = 4;
        public static int[] face_DetectStepView = { 2130969189, 2130969190, 2130969191, 2130969192 };
        public static int face_DetectStepView_face_default_state = 0;
        public static int face_DetectStepView_face_drawable_complete = 1;
        public static int face_DetectStepView_face_drawable_not_select = 2;
        public static int face_DetectStepView_face_drawable_select = 3;

        private styleable() {}
    }
}
