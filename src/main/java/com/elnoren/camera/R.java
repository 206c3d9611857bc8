package com.elnoren.camera;

public final class R {
	private R() { }

	public static final class attr {
		public static int study_jcamera_duration_max=2130970247;
		public static int study_jcamera_iconSize=2130970248;
		public static int study_jcamera_iconSrc=2130970249;
		public static int study_jcamera_topMargin=2130970250;

		private attr() { }
	}
	public static final class color {
		public static int study_jcamera_alpha_white_80=2131101286;
		public static int study_jcamera_colorAccent=2131101287;
		public static int study_jcamera_colorPrimary=2131101288;
		public static int study_jcamera_colorPrimaryDark=2131101289;
		/**拍摄控件透明色
         */
		public static int study_jcamera_tranf=2131101290;
		/**白色
         */
		public static int study_jcamera_white=2131101291;

		private color() { }
	}
	public static final class dimen {
		public static int study_jcamera_0dp=2131166552;
		public static int study_jcamera_2dp=2131166553;

		private dimen() { }
	}
	public static final class drawable {
		public static int indicator=2131234634;
		public static int jcamera_blue_solid_corner_0099ff=2131234726;
		/** 身份证正面需要拍摄的模板
         */
		public static int jcamera_card_front=2131234727;
		/** 拿在手上的身份证
         */
		public static int jcamera_card_hand_hold=2131234728;
		public static int jcamera_ic_gallery=2131234729;
		public static int jcamera_ic_history=2131234730;
		public static int jcamera_icon_camera_change=2131234731;
		/**身份证正面模板背景
         */
		public static int jcamera_shape_card_front=2131234732;
		/**拿在手上的身份证背景
         */
		public static int jcamera_shape_card_hand_hold=2131234733;
		public static int study_jcamera_ic_close_white=2131236328;
		public static int study_jcamera_ic_sync_black_24dp=2131236329;
		public static int study_jcamera_icon_camera_back=2131236330;
		public static int study_jcamera_icon_camera_cancle=2131236331;
		public static int study_jcamera_icon_camera_cancle_default=2131236332;
		/**
         * 拍照确定按钮默认背景
         */
		public static int study_jcamera_icon_camera_sure=2131236333;
		public static int study_jcamera_icon_delete=2131236334;
		public static int study_jcamera_icon_image_select=2131236335;
		public static int study_jcamera_icon_image_unselect=2131236336;
		public static int study_jcamera_img_camera_edit=2131236337;
		public static int white_solid_corner=2131236819;

		private drawable() { }
	}
	public static final class id {
		/** 返回按钮
         */
		public static int btnBack=2131296695;
		/**取消按钮
         */
		public static int btnCancle=2131296703;
		/**重拍按钮
         */
		public static int btnEdit=2131296727;
		/**确认按钮
         */
		public static int btnSure=2131296824;
		public static int button_close=2131297065;
		public static int captureBtn=2131297104;
		public static int capture_layout=2131297107;
		public static int cl_parent=2131297304;
		/**对焦双框
         */
		public static int fouce_view=2131298088;
		/**拍照/录制模单选按钮布局控件
         */
		public static int gsSelectView=2131298183;
		/**身份证正面覆盖view
         */
		public static int id_card_overlay_view=2131298348;
		public static int image_gallery=2131298379;
		public static int image_history=2131298381;
		public static int image_photo=2131298385;
		public static int image_switch=2131298387;
		/** 指示器
         */
		public static int indicator=2131298419;
		public static int ivItem=2131298693;
		public static int iv_id_card_cover=2131298982;
		/**身份证正面导航手拿身份证示例覆盖提示view
         */
		public static int iv_id_card_cover_hand=2131298983;
		public static int iv_image=2131298984;
		/**相册item图片控件
         */
		public static int iv_item=2131299001;
		/**多图确认分区容器
         */
		public static int multiple_confirm=2131300135;
		/**多图页面容器
         */
		public static int multiple_views=2131300136;
		/**OCR识别容器布局
         */
		public static int record_mode_capture_ocr=2131300717;
		/**拍照/录制模单选按钮布局控件
         */
		public static int record_mode_layout=2131300718;
		/**单图拍照容器
         */
		public static int record_mode_take_picture=2131300719;
		/**录制产品布局容器
         */
		public static int record_mode_video_recorde=2131300720;
		/**多图拍摄容器
         */
		public static int record_multiple_picture=2131300721;
		/**底部容器
         */
		public static int rlBottonRoom=2131300885;
		/**取消布局
         */
		public static int rlCancel=2131300890;
		/**重拍布局
         */
		public static int rlEdit=2131300942;
		public static int rlTvContainer=2131301160;
		public static int rl_capture=2131301217;
		/**相册列表布局
         */
		public static int rvList=2131301539;
		public static int rv_images=2131301601;
		public static int switch_view=2131302140;
		public static int top_bar=2131302350;
		public static int top_view=2131302362;
		/**拍照/录制提示标签
         */
		public static int tvTag=2131303061;
		public static int tv_confirm=2131303314;
		public static int tv_duration=2131303413;
		public static int tv_tips=2131303978;
		public static int video_preview=2131304427;

		private id() { }
	}
	public static final class layout {
		/** 碎片需要的相机view
         */
		public static int study_jcamera_camera_view=2131495565;
		public static int study_jcamera_item_preview=2131495566;
		/** 预览图片的item
         */
		public static int study_jcamera_lauyout_image_item=2131495567;
		/** 相机
         */
		public static int study_jcamera_layout_capture=2131495568;
		/**拍照/录制模式选择
         */
		public static int study_jcamera_layout_glance_select=2131495569;
		/** 图片预览界面
         */
		public static int study_jcamera_layout_image_prview=2131495570;
		/** 多图拍摄item
         */
		public static int study_jcamera_multi_image_item=2131495571;

		private layout() { }
	}
	public static final class string {
		/**
            拍照Ocr识别
         */
		public static int study_jcamera_capture_ocr=2131891741;
		/**
            多图拍摄
         */
		public static int study_jcamera_multiple_photo=2131891742;
		/**
            多图
         */
		public static int study_jcamera_multiple_picture=2131891743;
		/**
            视频录制
         */
		public static int study_jcamera_phone_video=2131891744;
		/**
            拍照
         */
		public static int study_jcamera_photo=2131891745;
		/** 点击拍照
         */
		public static int study_jcamera_photo_click=2131891746;
		public static int study_jcamera_photo_ocr=2131891747;
		/**
            拍摄进入试题擦除
         */
		public static int study_jcamera_photo_ocr_erase=2131891748;
		/**
            拍摄进入试题扫描
         */
		public static int study_jcamera_photo_ocr_scan=2131891749;
		public static int study_jcamera_take_picture=2131891750;
		/**
            录像
         */
		public static int study_jcamera_video=2131891751;
		/** 长按录像
         */
		public static int study_jcamera_video_click=2131891752;
		/**
            录制
         */
		public static int study_jcamera_video_recorde=2131891753;

		private string() { }
	}
	public static final class styleable {
		/** Attributes that can be used with a JCameraView.
	<p>Includes the following attributes:</p>
	<table>
	<colgroup align="left" />
	<tr><th>Attribute</th></tr>
	<tr><td><code>{@link #study_jcamera_JCameraView_study_jcamera_duration_max com.elnoren.camera:study_jcamera_duration_max}</code></td></tr>
	<tr><td><code>{@link #study_jcamera_JCameraView_study_jcamera_iconSize com.elnoren.camera:study_jcamera_iconSize}</code></td></tr>
	<tr><td><code>{@link #study_jcamera_JCameraView_study_jcamera_iconSrc com.elnoren.camera:study_jcamera_iconSrc}</code></td></tr>
	<tr><td><code>{@link #study_jcamera_JCameraView_study_jcamera_topMargin com.elnoren.camera:study_jcamera_topMargin}</code></td></tr>
	</table>
	@see #study_jcamera_JCameraView_study_jcamera_duration_max
	@see #study_jcamera_JCameraView_study_jcamera_iconSize
	@see #study_jcamera_JCameraView_study_jcamera_iconSrc
	@see #study_jcamera_JCameraView_study_jcamera_topMargin
	 */
		public static int[] study_jcamera_JCameraView = {
				2130970247, 2130970248, 2130970249, 2130970250
		};
		/**
          <p>This symbol is the offset where the {@link com.elnoren.camera.R.attr#study_jcamera_duration_max}
          attribute's value can be found in the {@link #study_jcamera_JCameraView} array.
          @see #study_jcamera_JCameraView
          */
		public static int study_jcamera_JCameraView_study_jcamera_duration_max =0;
		/**
          <p>This symbol is the offset where the {@link com.elnoren.camera.R.attr#study_jcamera_iconSize}
          attribute's value can be found in the {@link #study_jcamera_JCameraView} array.
          @see #study_jcamera_JCameraView
          */
		public static int study_jcamera_JCameraView_study_jcamera_iconSize =1;
		/**
          <p>This symbol is the offset where the {@link com.elnoren.camera.R.attr#study_jcamera_iconSrc}
          attribute's value can be found in the {@link #study_jcamera_JCameraView} array.
          @see #study_jcamera_JCameraView
          */
		public static int study_jcamera_JCameraView_study_jcamera_iconSrc =2;
		/**
          <p>This symbol is the offset where the {@link com.elnoren.camera.R.attr#study_jcamera_topMargin}
          attribute's value can be found in the {@link #study_jcamera_JCameraView} array.
          @see #study_jcamera_JCameraView
          */
		public static int study_jcamera_JCameraView_study_jcamera_topMargin =3;

		private styleable() { }
	}
}
