package com.gartetor;

public final class R {
	public static final class styleable {
		public static int[] AbsAdapterView = { 16843071, 16843072, 2130968929,
				2130969324, 2130969815, 2130970478 };
		public static int AbsAdapterView_android_minWidth = 0;
		public static int AbsAdapterView_android_minHeight = 1;
		public static int AbsAdapterView_columnWidth = 2;
		public static int AbsAdapterView_horizontalSpacing = 3;
		public static int AbsAdapterView_numColumns = 4;
		public static int AbsAdapterView_translateAnimationInterpolator = 5;
		public static int[] AutoSizeTextView = { 2130969699, 2130969735 };
		public static int AutoSizeTextView_maxTextSize = 0;
		public static int AutoSizeTextView_minTextSize = 1;
		public static int[] BorderGridView = { 2130968703, 2130969320,
				2130969321, 2130970499, 2130970500 };
		public static int BorderGridView_borderFlag = 0;
		public static int BorderGridView_horizontalBorderColor = 1;
		public static int BorderGridView_horizontalBorderWidth = 2;
		public static int BorderGridView_verticalBorderColor = 3;
		public static int BorderGridView_verticalBorderWidth = 4;
		public static int[] CXSwitch = { 2130969031, 2130969032, 2130969033,
				2130969034, 2130969035, 2130969036, 2130969037, 2130969038,
				2130969039, 2130969040, 2130969041, 2130969042 };
		public static int CXSwitch_cxSwitchSwitchMinWidth = 0;
		public static int CXSwitch_cxSwitchSwitchPadding = 1;
		public static int CXSwitch_cxSwitchSwitchTextAppearance = 2;
		public static int CXSwitch_cxSwitchTextOff = 3;
		public static int CXSwitch_cxSwitchTextOn = 4;
		public static int CXSwitch_cxSwitchThumb = 5;
		public static int CXSwitch_cxSwitchThumbTextPadding = 6;
		public static int CXSwitch_cxSwitchThumbTextPaddingBottom = 7;
		public static int CXSwitch_cxSwitchThumbTextPaddingLeft = 8;
		public static int CXSwitch_cxSwitchThumbTextPaddingRight = 9;
		public static int CXSwitch_cxSwitchThumbTextPaddingTop = 10;
		public static int CXSwitch_cxSwitchTrack = 11;
		public static int[] CellLayout = { 2130969620, 2130970068 };
		public static int CellLayout_longAxisCells = 0;
		public static int CellLayout_shortAxisCells = 1;
		public static int[] CellLayout_Layout = { 2130968767, 2130968768,
				2130968769, 2130968770, 2130969461, 2130969462, 2130969463,
				2130969464, 2130969905, 2130969906, 2130969907, 2130969908 };
		public static int CellLayout_Layout_cellHSpan = 0;
		public static int CellLayout_Layout_cellVSpan = 1;
		public static int CellLayout_Layout_cellX = 2;
		public static int CellLayout_Layout_cellY = 3;
		public static int CellLayout_Layout_landscapeCellHSpan = 4;
		public static int CellLayout_Layout_landscapeCellVSpan = 5;
		public static int CellLayout_Layout_landscapeCellX = 6;
		public static int CellLayout_Layout_landscapeCellY = 7;
		public static int CellLayout_Layout_portraitCellHSpan = 8;
		public static int CellLayout_Layout_portraitCellVSpan = 9;
		public static int CellLayout_Layout_portraitCellX = 10;
		public static int CellLayout_Layout_portraitCellY = 11;
		public static int[] CircleImageView = { 2130968707, 2130968708,
				2130969400, 2130970552, 2130970553 };
		public static int CircleImageView_border_color = 0;
		public static int CircleImageView_border_width = 1;
		public static int CircleImageView_is_circle = 2;
		public static int CircleImageView_x_radius = 3;
		public static int CircleImageView_y_radius = 4;
		public static int[] CirclePageIndicator = { 16842948, 16842964,
				2130968779, 2130969094, 2130969220, 2130969844, 2130969959,
				2130970099, 2130970245, 2130970246 };
		public static int CirclePageIndicator_android_orientation = 0;
		public static int CirclePageIndicator_android_background = 1;
		public static int CirclePageIndicator_centered = 2;
		public static int CirclePageIndicator_dotPadding = 3;
		public static int CirclePageIndicator_fillColor = 4;
		public static int CirclePageIndicator_pageColor = 5;
		public static int CirclePageIndicator_radius = 6;
		public static int CirclePageIndicator_snap = 7;
		public static int CirclePageIndicator_strokeColor = 8;
		public static int CirclePageIndicator_strokeWidth = 9;
		public static int[] ClassifyEditor = { 2130969130 };
		public static int ClassifyEditor_editModeDrawable = 0;
		public static int[] DragSortListView = { 2130968859, 2130968882,
				2130969105, 2130969106, 2130969107, 2130969108, 2130969124,
				2130969226, 2130969227, 2130969228, 2130969702, 2130969976,
				2130969977, 2130969978, 2130970093, 2130970102, 2130970471,
				2130970492 };
		public static int DragSortListView_click_remove_id = 0;
		public static int DragSortListView_collapsed_height = 1;
		public static int DragSortListView_drag_enabled = 2;
		public static int DragSortListView_drag_handle_id = 3;
		public static int DragSortListView_drag_scroll_start = 4;
		public static int DragSortListView_drag_start_mode = 5;
		public static int DragSortListView_drop_animation_duration = 6;
		public static int DragSortListView_fling_handle_id = 7;
		public static int DragSortListView_float_alpha = 8;
		public static int DragSortListView_float_background_color = 9;
		public static int DragSortListView_max_drag_scroll_speed = 10;
		public static int DragSortListView_remove_animation_duration = 11;
		public static int DragSortListView_remove_enabled = 12;
		public static int DragSortListView_remove_mode = 13;
		public static int DragSortListView_slide_shuffle_speed = 14;
		public static int DragSortListView_sort_enabled = 15;
		public static int DragSortListView_track_drag_sort = 16;
		public static int DragSortListView_use_default_controller = 17;
		public static int[] ExtAttribute = { 2130969195 };
		public static int ExtAttribute_fadeColor = 0;
		public static int[] GLViewSwitcher = { 2130968649, 2130969128,
				2130969831, 2130970557, 2130970558 };
		public static int GLViewSwitcher_animationDuration = 0;
		public static int GLViewSwitcher_dynamic = 1;
		public static int GLViewSwitcher_originZ = 2;
		public static int GLViewSwitcher_zOrderOnTop = 3;
		public static int GLViewSwitcher_zdeep = 4;
		public static int[] GridView = { 2130970503 };
		public static int GridView_verticalSpacing = 0;
		public static int[] LinePageIndicator = { 16842964, 2130968779,
				2130969287, 2130969598, 2130970047, 2130970246, 2130970485 };
		public static int LinePageIndicator_android_background = 0;
		public static int LinePageIndicator_centered = 1;
		public static int LinePageIndicator_gapWidth = 2;
		public static int LinePageIndicator_lineWidth = 3;
		public static int LinePageIndicator_selectedColor = 4;
		public static int LinePageIndicator_strokeWidth = 5;
		public static int LinePageIndicator_unselectedColor = 6;
		public static int[] MaskView = { 2130969283, 2130969300, 2130970536 };
		public static int MaskView_frame = 0;
		public static int MaskView_heightPercentToParent = 1;
		public static int MaskView_widthPercentToParent = 2;
		public static int[] Panel = { 2130968651, 2130968873, 2130968941,
				2130969295, 2130969599, 2130969830, 2130969909, 2130970528 };
		public static int Panel_animation_Duration = 0;
		public static int Panel_closedHandle = 1;
		public static int Panel_content = 2;
		public static int Panel_handle = 3;
		public static int Panel_linearFlying = 4;
		public static int Panel_openedHandle = 5;
		public static int Panel_position = 6;
		public static int Panel_weight = 7;
		public static int[] ProgressBarExt = { 2130969928, 2130969929,
				2130969930 };
		public static int ProgressBarExt_progressbarBackgroundColor = 0;
		public static int ProgressBarExt_progressbarBorderWidth = 1;
		public static int ProgressBarExt_progressbarProgressColor = 2;
		public static int[] PullToRefresh = { 2130968624, 2130969296,
				2130969298, 2130969744, 2130969931, 2130969932, 2130969933,
				2130969934, 2130969935, 2130969936, 2130969937, 2130969938,
				2130969939, 2130969940, 2130969941, 2130969942, 2130969943,
				2130969944, 2130969945, 2130969946, 2130969947, 2130969948,
				2130969949, 2130969950 };
		public static int PullToRefresh_adapterViewBackground = 0;
		public static int PullToRefresh_headerBackgrounds = 1;
		public static int PullToRefresh_headerTextColor = 2;
		public static int PullToRefresh_modes = 3;
		public static int PullToRefresh_ptrAdapterViewBackground = 4;
		public static int PullToRefresh_ptrAnimationStyle = 5;
		public static int PullToRefresh_ptrDrawable = 6;
		public static int PullToRefresh_ptrDrawableBottom = 7;
		public static int PullToRefresh_ptrDrawableEnd = 8;
		public static int PullToRefresh_ptrDrawableStart = 9;
		public static int PullToRefresh_ptrDrawableTop = 10;
		public static int PullToRefresh_ptrHeaderBackground = 11;
		public static int PullToRefresh_ptrHeaderSubTextColor = 12;
		public static int PullToRefresh_ptrHeaderTextAppearance = 13;
		public static int PullToRefresh_ptrHeaderTextColor = 14;
		public static int PullToRefresh_ptrListView = 15;
		public static int PullToRefresh_ptrListViewExtrasEnabled = 16;
		public static int PullToRefresh_ptrMode = 17;
		public static int PullToRefresh_ptrOverScroll = 18;
		public static int PullToRefresh_ptrRefreshableViewBackground = 19;
		public static int PullToRefresh_ptrRotateDrawableWhilePulling = 20;
		public static int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 21;
		public static int PullToRefresh_ptrShowIndicator = 22;
		public static int PullToRefresh_ptrSubHeaderTextAppearance = 23;
		public static int[] RecentViewGroup = { 2130969790, 2130969834 };
		public static int RecentViewGroup_moveDistance = 0;
		public static int RecentViewGroup_overlappedWidth = 1;
		public static int[] RoundProgressBar = { 2130969689, 2130970002,
				2130970004, 2130970005, 2130970256, 2130970355, 2130970372,
				2130970378 };
		public static int RoundProgressBar_max = 0;
		public static int RoundProgressBar_roundColor = 1;
		public static int RoundProgressBar_roundProgressColor = 2;
		public static int RoundProgressBar_roundWidth = 3;
		public static int RoundProgressBar_style = 4;
		public static int RoundProgressBar_textColor = 5;
		public static int RoundProgressBar_textIsDisplayable = 6;
		public static int RoundProgressBar_textSize = 7;
		public static int[] ScholarShipSelectBar = { 2130968701, 2130969392,
				2130970035, 2130970075, 2130970457 };
		public static int ScholarShipSelectBar_bgColor = 0;
		public static int ScholarShipSelectBar_inflateLayoutResource = 1;
		public static int ScholarShipSelectBar_scrollbarColor = 2;
		public static int ScholarShipSelectBar_showItemNum = 3;
		public static int ScholarShipSelectBar_touchColor = 4;
		public static int[] SliderViewSwitcher = { 2130968644, 2130968646 };
		public static int SliderViewSwitcher_animAngle = 0;
		public static int SliderViewSwitcher_animZ = 1;
		public static int[] SpinKitView = { 2130968579, 2130968580 };
		public static int SpinKitView_SpinKit_Color = 0;
		public static int SpinKitView_SpinKit_Style = 1;
		public static int[] Switch_Style = { 2130969030 };
		public static int Switch_Style_cxSwitchStyle = 0;
		public static int[] TabButton = { 2130969043, 2130969409, 2130969457,
				2130970045, 2130970290 };
		public static int TabButton_cxTabButtonIcon = 0;
		public static int TabButton_itemId = 1;
		public static int TabButton_label = 2;
		public static int TabButton_selected = 3;
		public static int TabButton_tabLayout = 4;
		public static int[] TabButton1 = { 2130969814, 2130970048 };
		public static int TabButton1_normalTextColor = 0;
		public static int TabButton1_selectedTextColor = 1;
		public static int[] TextAppearance = { 16842901, 16842902, 16842903,
				16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
				16843108, 16843692, 16844165, 2130969044, 2130969264,
				2130969273, 2130970312, 2130970357, 2130970358, 2130970359,
				2130970360, 2130970373, 2130970379, 2130970381, 2130970483 };
		public static int TextAppearance_android_textSize = 0;
		public static int TextAppearance_android_typeface = 1;
		public static int TextAppearance_android_textStyle = 2;
		public static int TextAppearance_android_textColor = 3;
		public static int TextAppearance_android_textColorHint = 4;
		public static int TextAppearance_android_textColorLink = 5;
		public static int TextAppearance_android_shadowColor = 6;
		public static int TextAppearance_android_shadowDx = 7;
		public static int TextAppearance_android_shadowDy = 8;
		public static int TextAppearance_android_shadowRadius = 9;
		public static int TextAppearance_android_fontFamily = 10;
		public static int TextAppearance_android_textFontWeight = 11;
		public static int TextAppearance_cxTextAllCaps = 12;
		public static int TextAppearance_fontFamily = 13;
		public static int TextAppearance_fontVariationSettings = 14;
		public static int TextAppearance_textAllCaps = 15;
		public static int TextAppearance_textColorFZ = 16;
		public static int TextAppearance_textColorHighlight = 17;
		public static int TextAppearance_textColorHint = 18;
		public static int TextAppearance_textColorLink = 19;
		public static int TextAppearance_textLocale = 20;
		public static int TextAppearance_textSizeFZ = 21;
		public static int TextAppearance_textStyle = 22;
		public static int TextAppearance_typeface = 23;
		public static int[] TitlePageIndicator = { 16842901, 16842904,
				16842964, 2130968860, 2130969275, 2130969276, 2130969277,
				2130969278, 2130969279, 2130969280, 2130969595, 2130970046,
				2130970047, 2130970421, 2130970453 };
		public static int TitlePageIndicator_android_textSize = 0;
		public static int TitlePageIndicator_android_textColor = 1;
		public static int TitlePageIndicator_android_background = 2;
		public static int TitlePageIndicator_clipPadding = 3;
		public static int TitlePageIndicator_footerColor = 4;
		public static int TitlePageIndicator_footerIndicatorHeight = 5;
		public static int TitlePageIndicator_footerIndicatorStyle = 6;
		public static int TitlePageIndicator_footerIndicatorUnderlinePadding = 7;
		public static int TitlePageIndicator_footerLineHeight = 8;
		public static int TitlePageIndicator_footerPadding = 9;
		public static int TitlePageIndicator_linePosition = 10;
		public static int TitlePageIndicator_selectedBold = 11;
		public static int TitlePageIndicator_selectedColor = 12;
		public static int TitlePageIndicator_titlePadding = 13;
		public static int TitlePageIndicator_topPadding = 14;
		public static int[] UnderlinePageIndicator = { 16842964, 2130969196,
				2130969197, 2130969198, 2130970047 };
		public static int UnderlinePageIndicator_android_background = 0;
		public static int UnderlinePageIndicator_fadeDelay = 1;
		public static int UnderlinePageIndicator_fadeLength = 2;
		public static int UnderlinePageIndicator_fades = 3;
		public static int UnderlinePageIndicator_selectedColor = 4;
		public static int[] ViewPagerIndicator = { 2130970514, 2130970515,
				2130970516, 2130970517, 2130970518, 2130970519 };
		public static int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
		public static int ViewPagerIndicator_vpiIconPageIndicatorStyle = 1;
		public static int ViewPagerIndicator_vpiLinePageIndicatorStyle = 2;
		public static int ViewPagerIndicator_vpiTabPageIndicatorStyle = 3;
		public static int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 4;
		public static int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 5;
		public static int[] ViewSwipeListItem = { 2130970094 };
		public static int ViewSwipeListItem_slideable = 0;
		public static int[] color_item_view = { 2130969029, 2130970311 };
		public static int color_item_view_cxColor = 0;
		public static int color_item_view_text = 1;
		public static int[] pickerview = { 2130969863, 2130969864, 2130969865,
				2130969866, 2130969867, 2130969868, 2130970529, 2130970530,
				2130970531, 2130970532, 2130970533, 2130970534, 2130970535 };
		public static int pickerview_pickerview_dividerColor = 0;
		public static int pickerview_pickerview_gravity = 1;
		public static int pickerview_pickerview_lineSpacingMultiplier = 2;
		public static int pickerview_pickerview_textColorCenter = 3;
		public static int pickerview_pickerview_textColorOut = 4;
		public static int pickerview_pickerview_textSize = 5;
		public static int pickerview_wheelview_dividerColor = 6;
		public static int pickerview_wheelview_dividerWidth = 7;
		public static int pickerview_wheelview_gravity = 8;
		public static int pickerview_wheelview_lineSpacingMultiplier = 9;
		public static int pickerview_wheelview_textColorCenter = 10;
		public static int pickerview_wheelview_textColorOut = 11;
		public static int pickerview_wheelview_textSize = 12;
		public static int[] userPetal = { 2130968748 };
		public static int userPetal_canvasSize = 0;

		private styleable() {}
	};
}
