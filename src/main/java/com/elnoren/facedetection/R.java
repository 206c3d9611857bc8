package com.elnoren.facedetection;

public final class R {

    public static final class attr {
        private attr() {
        }

        public static int face_aspectRatio = 2130969187;
        public static int face_autoFocus = 2130969188;
        public static int face_default_state = 2130969189;
        public static int face_drawable_complete = 2130969190;
        public static int face_drawable_not_select = 2130969191;
        public static int face_drawable_select = 2130969192;
        public static int face_facing = 2130969193;
        public static int face_flash = 2130969194;
    }

    public static final class color {
        private color() {
        }

        public static int face_face_circle_progress = 2131100330;
        public static int face_face_circle_progress_normal = 2131100331;
        public static int face_face_state_tips = 2131100332;
        public static int face_face_state_tips_background = 2131100333;
    }

    public static final class id {
        private id() {
        }

        public static int auto = 2131296526;
        public static int back = 2131296540;
        public static int camera_view = 2131297098;
        public static int content_view = 2131297402;
        public static int face_view = 2131297937;
        public static int front = 2131298117;
        public static int off = 2131300287;
        public static int on = 2131300293;
        public static int redEye = 2131300731;
        public static int texture_view = 2131302256;
        public static int toolbar = 2131302318;
        public static int torch = 2131302367;
        public static int tv_tips = 2131303978;
    }

    public static final class layout {
        private layout() {
        }

        public static int face_activity_face_detector = 2131493808;
        public static int face_texture_view = 2131493812;
    }

    public static final class string {
        private string() {
        }

        public static int face_active_arc_engine_failed = 2131888106;
        public static int face_collect_success = 2131888114;
        public static int face_collect_timeout = 2131888115;
        public static int face_collecting = 2131888116;
        public static int face_detect_is_not_alive = 2131888120;
        public static int face_keep_sufficient_light = 2131888121;
        public static int face_move_face_into_circle = 2131888126;
        public static int face_no_face_detected = 2131888127;
        public static int face_only_one_person = 2131888128;
        public static int face_request_permission_rationale_camera = 2131888130;
        public static int face_request_permission_rationale_face_detection = 2131888131;
        public static int face_request_permission_setting_camera = 2131888132;
        public static int face_request_permission_setting_face_detection = 2131888133;
        public static int face_retry = 2131888140;
        public static int face_settings = 2131888141;
        public static int face_upload_face_fail = 2131888146;
        public static int face_upload_face_video = 2131888147;
        public static int face_wink = 2131888153;
    }

    public static final class style {
        private style() {
        }

        public static int face_ActivityFaceDetector = 2131952972;
        public static int face_Widget_CameraView = 2131952973;
    }

    public static final class styleable {
        private styleable() {
        }

        public static int[] face_CameraView = {16843038, 2130969187, 2130969188, 2130969193, 2130969194};
        public static int[] face_DetectStepView = {2130969189, 2130969190, 2130969191, 2130969192};
        public static int face_CameraView_android_adjustViewBounds = 0;
        public static int face_CameraView_face_aspectRatio = 1;
        public static int face_CameraView_face_autoFocus = 2;
        public static int face_CameraView_face_facing = 3;
        public static int face_CameraView_face_flash = 4;
        public static int face_DetectStepView_face_default_state = 0;
        public static int face_DetectStepView_face_drawable_complete = 1;
        public static int face_DetectStepView_face_drawable_not_select = 2;
        public static int face_DetectStepView_face_drawable_select = 3;
    }
}
