package com.mideno.android.infra;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int alpha = 0x7f010027;
        public static final int aspectRatioHeight = 0x7f01002b;
        public static final int aspectRatioWidth = 0x7f01002c;
        public static final int barWidth = 0x7f010039;
        public static final int bottomLeftRounded = 0x7f010045;
        public static final int bottomRightRounded = 0x7f010047;
        public static final int cells = 0x7f010067;
        public static final int coordinatorLayoutStyle = 0x7f0100b9;
        public static final int dialpad_key_button_touch_tint = 0x7f0100c4;
        public static final int enableVibration = 0x7f0100d3;
        public static final int fastScrollEnabled = 0x7f0100e7;
        public static final int fastScrollHorizontalThumbDrawable = 0x7f0100e8;
        public static final int fastScrollHorizontalTrackDrawable = 0x7f0100e9;
        public static final int fastScrollVerticalThumbDrawable = 0x7f0100ea;
        public static final int fastScrollVerticalTrackDrawable = 0x7f0100eb;
        public static final int focused_color = 0x7f0100ee;
        public static final int font = 0x7f0100ef;
        public static final int fontProviderAuthority = 0x7f0100f1;
        public static final int fontProviderCerts = 0x7f0100f2;
        public static final int fontProviderFetchStrategy = 0x7f0100f3;
        public static final int fontProviderFetchTimeout = 0x7f0100f4;
        public static final int fontProviderPackage = 0x7f0100f5;
        public static final int fontProviderQuery = 0x7f0100f6;
        public static final int fontStyle = 0x7f0100f7;
        public static final int fontVariationSettings = 0x7f0100f8;
        public static final int fontWeight = 0x7f0100f9;
        public static final int gradientEnd = 0x7f0100fd;
        public static final int gradientStart = 0x7f0100fe;
        public static final int keylines = 0x7f010129;
        public static final int layoutManager = 0x7f01012d;
        public static final int layout_anchor = 0x7f01012e;
        public static final int layout_anchorGravity = 0x7f01012f;
        public static final int layout_behavior = 0x7f010130;
        public static final int layout_dodgeInsetEdges = 0x7f01015c;
        public static final int layout_insetEdge = 0x7f010165;
        public static final int layout_keyline = 0x7f010166;
        public static final int nestedLayoutId = 0x7f010186;
        public static final int numberOfSections = 0x7f010187;
        public static final int radius = 0x7f0101a0;
        public static final int resizing_text_min_size = 0x7f0101a4;
        public static final int reverseLayout = 0x7f0101a5;
        public static final int sectionColor = 0x7f0101ae;
        public static final int seekBarColor = 0x7f0101af;
        public static final int shapeStyle = 0x7f0101b3;
        public static final int showBar = 0x7f0101b5;
        public static final int showThumb = 0x7f0101b9;
        public static final int spanCount = 0x7f0101c0;
        public static final int stackFromEnd = 0x7f0101c6;
        public static final int statusBarBackground = 0x7f0101cc;
        public static final int thumbColor = 0x7f010212;
        public static final int thumbImage = 0x7f010213;
        public static final int thumbStyle = 0x7f010214;
        public static final int topLeftRounded = 0x7f01022e;
        public static final int topRightRounded = 0x7f01022f;
        public static final int ttcIndex = 0x7f010233;
        public static final int typeface = 0x7f010234;

        private attr() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 0x7f0600a4;
        public static final int notification_icon_bg_color = 0x7f0600a5;
        public static final int notification_material_background_media_default_color = 0x7f0600a6;
        public static final int primary_text_default_material_dark = 0x7f0600b1;
        public static final int ripple_material_light = 0x7f0600ba;
        public static final int secondary_text_default_material_dark = 0x7f0600bb;
        public static final int secondary_text_default_material_light = 0x7f0600bc;

        private color() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f070060;
        public static final int compat_button_inset_vertical_material = 0x7f070061;
        public static final int compat_button_padding_horizontal_material = 0x7f070062;
        public static final int compat_button_padding_vertical_material = 0x7f070063;
        public static final int compat_control_corner_material = 0x7f070064;
        public static final int compat_notification_large_icon_max_height = 0x7f070065;
        public static final int compat_notification_large_icon_max_width = 0x7f070066;
        public static final int config_minScalingSpan = 0x7f070067;
        public static final int dp01 = 0x7f070097;
        public static final int dp02 = 0x7f070098;
        public static final int dp03 = 0x7f070099;
        public static final int dp04 = 0x7f07009a;
        public static final int dp05 = 0x7f07009b;
        public static final int dp06 = 0x7f07009c;
        public static final int dp07 = 0x7f07009d;
        public static final int dp08 = 0x7f07009e;
        public static final int dp09 = 0x7f07009f;
        public static final int dp10 = 0x7f0700a0;
        public static final int dp11 = 0x7f0700a1;
        public static final int dp12 = 0x7f0700a2;
        public static final int dp13 = 0x7f0700a3;
        public static final int dp14 = 0x7f0700a4;
        public static final int dp15 = 0x7f0700a5;
        public static final int dp16 = 0x7f0700a6;
        public static final int dp17 = 0x7f0700a7;
        public static final int dp18 = 0x7f0700a8;
        public static final int dp19 = 0x7f0700a9;
        public static final int dp20 = 0x7f0700aa;
        public static final int dp21 = 0x7f0700ab;
        public static final int dp22 = 0x7f0700ac;
        public static final int dp23 = 0x7f0700ad;
        public static final int dp24 = 0x7f0700ae;
        public static final int dp25 = 0x7f0700af;
        public static final int dp26 = 0x7f0700b0;
        public static final int dp27 = 0x7f0700b1;
        public static final int dp28 = 0x7f0700b2;
        public static final int dp29 = 0x7f0700b3;
        public static final int dp30 = 0x7f0700b4;
        public static final int dp31 = 0x7f0700b5;
        public static final int dp32 = 0x7f0700b6;
        public static final int dp33 = 0x7f0700b7;
        public static final int dp34 = 0x7f0700b8;
        public static final int dp35 = 0x7f0700b9;
        public static final int dp36 = 0x7f0700ba;
        public static final int dp37 = 0x7f0700bb;
        public static final int dp38 = 0x7f0700bc;
        public static final int dp39 = 0x7f0700bd;
        public static final int dp40 = 0x7f0700be;
        public static final int dp41 = 0x7f0700bf;
        public static final int dp42 = 0x7f0700c0;
        public static final int dp43 = 0x7f0700c1;
        public static final int dp44 = 0x7f0700c2;
        public static final int dp45 = 0x7f0700c3;
        public static final int dp46 = 0x7f0700c4;
        public static final int dp47 = 0x7f0700c5;
        public static final int dp48 = 0x7f0700c6;
        public static final int dp49 = 0x7f0700c7;
        public static final int dp50 = 0x7f0700c8;
        public static final int dp51 = 0x7f0700c9;
        public static final int dp52 = 0x7f0700ca;
        public static final int fastscroll_default_thickness = 0x7f0700cb;
        public static final int fastscroll_margin = 0x7f0700cc;
        public static final int fastscroll_minimum_range = 0x7f0700cd;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 0x7f0700d5;
        public static final int item_touch_helper_swipe_escape_max_velocity = 0x7f0700d6;
        public static final int item_touch_helper_swipe_escape_velocity = 0x7f0700d7;
        public static final int notification_action_icon_size = 0x7f070108;
        public static final int notification_action_text_size = 0x7f070109;
        public static final int notification_big_circle_margin = 0x7f07010a;
        public static final int notification_content_margin_start = 0x7f07010b;
        public static final int notification_large_icon_height = 0x7f07010c;
        public static final int notification_large_icon_width = 0x7f07010d;
        public static final int notification_main_column_padding_top = 0x7f07010e;
        public static final int notification_media_narrow_margin = 0x7f07010f;
        public static final int notification_right_icon_size = 0x7f070110;
        public static final int notification_right_side_padding_top = 0x7f070111;
        public static final int notification_small_icon_background_padding = 0x7f070112;
        public static final int notification_small_icon_size_as_large = 0x7f070113;
        public static final int notification_subtext_size = 0x7f070114;
        public static final int notification_top_pad = 0x7f070115;
        public static final int notification_top_pad_large_text = 0x7f070116;
        public static final int sp01 = 0x7f070117;
        public static final int sp02 = 0x7f070118;
        public static final int sp03 = 0x7f070119;
        public static final int sp04 = 0x7f07011a;
        public static final int sp05 = 0x7f07011b;
        public static final int sp06 = 0x7f07011c;
        public static final int sp07 = 0x7f07011d;
        public static final int sp08 = 0x7f07011e;
        public static final int sp09 = 0x7f07011f;
        public static final int sp10 = 0x7f070120;
        public static final int sp11 = 0x7f070121;
        public static final int sp12 = 0x7f070122;
        public static final int sp13 = 0x7f070123;
        public static final int sp14 = 0x7f070124;
        public static final int sp15 = 0x7f070125;
        public static final int sp16 = 0x7f070126;
        public static final int sp17 = 0x7f070127;
        public static final int sp18 = 0x7f070128;
        public static final int sp19 = 0x7f070129;
        public static final int sp20 = 0x7f07012a;
        public static final int sp21 = 0x7f07012b;
        public static final int sp22 = 0x7f07012c;
        public static final int sp23 = 0x7f07012d;
        public static final int sp24 = 0x7f07012e;
        public static final int sp25 = 0x7f07012f;
        public static final int sp26 = 0x7f070130;
        public static final int sp27 = 0x7f070131;
        public static final int sp28 = 0x7f070132;
        public static final int sp29 = 0x7f070133;
        public static final int sp30 = 0x7f070134;
        public static final int sp31 = 0x7f070135;
        public static final int sp32 = 0x7f070136;
        public static final int sp33 = 0x7f070137;
        public static final int sp34 = 0x7f070138;
        public static final int sp35 = 0x7f070139;
        public static final int sp36 = 0x7f07013a;
        public static final int sp37 = 0x7f07013b;
        public static final int sp38 = 0x7f07013c;
        public static final int sp39 = 0x7f07013d;
        public static final int sp40 = 0x7f07013e;
        public static final int sp41 = 0x7f07013f;
        public static final int sp42 = 0x7f070140;
        public static final int sp43 = 0x7f070141;
        public static final int sp44 = 0x7f070142;
        public static final int sp45 = 0x7f070143;
        public static final int sp46 = 0x7f070144;
        public static final int sp47 = 0x7f070145;
        public static final int sp48 = 0x7f070146;
        public static final int sp49 = 0x7f070147;
        public static final int sp50 = 0x7f070148;
        public static final int sp51 = 0x7f070149;
        public static final int sp52 = 0x7f07014a;
        public static final int subtitle_corner_radius = 0x7f07014f;
        public static final int subtitle_outline_width = 0x7f070150;
        public static final int subtitle_shadow_offset = 0x7f070151;
        public static final int subtitle_shadow_radius = 0x7f070152;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int background__fast_scroll = 0x7f080063;
        public static final int notification_action_background = 0x7f080115;
        public static final int notification_bg = 0x7f080116;
        public static final int notification_bg_low = 0x7f080117;
        public static final int notification_bg_low_normal = 0x7f080118;
        public static final int notification_bg_low_pressed = 0x7f080119;
        public static final int notification_bg_normal = 0x7f08011a;
        public static final int notification_bg_normal_pressed = 0x7f08011b;
        public static final int notification_icon_background = 0x7f08011c;
        public static final int notification_template_icon_bg = 0x7f08011d;
        public static final int notification_template_icon_low_bg = 0x7f08011e;
        public static final int notification_tile_bg = 0x7f08011f;
        public static final int notify_panel_notification_icon_bg = 0x7f080120;

        private drawable() {
        }
    }

    public static final class id {
        public static final int BottomBarContent = 0x7f090001;
        public static final int ContentParent = 0x7f090003;
        public static final int ControllerContent = 0x7f090004;
        public static final int ForegroundContent = 0x7f090006;
        public static final int Scroller = 0x7f09000e;
        public static final int ScrollerLabel = 0x7f09000f;
        public static final int action0 = 0x7f090010;
        public static final int action_container = 0x7f090018;
        public static final int action_divider = 0x7f09001c;
        public static final int action_image = 0x7f09001d;
        public static final int action_text = 0x7f090025;
        public static final int actions = 0x7f090026;
        public static final int async = 0x7f09002e;
        public static final int blocking = 0x7f090036;
        public static final int bottom = 0x7f090037;
        public static final int cancel_action = 0x7f090042;
        public static final int chronometer = 0x7f09004a;
        public static final int circle = 0x7f09004b;
        public static final int circleMatchParent = 0x7f09004c;
        public static final int end = 0x7f09007c;
        public static final int end_padder = 0x7f09007d;
        public static final int forever = 0x7f090097;
        public static final int icon = 0x7f09009f;
        public static final int icon_group = 0x7f0900a0;
        public static final int info = 0x7f0900b1;
        public static final int italic = 0x7f0900b6;
        public static final int item_touch_helper_previous_elevation = 0x7f0900bd;
        public static final int left = 0x7f0900c2;
        public static final int line1 = 0x7f0900c8;
        public static final int line3 = 0x7f0900c9;
        public static final int media_actions = 0x7f0900d2;
        public static final int none = 0x7f0900e3;
        public static final int normal = 0x7f0900e4;
        public static final int notification_background = 0x7f0900e6;
        public static final int notification_main_column = 0x7f0900e7;
        public static final int notification_main_column_container = 0x7f0900e8;
        public static final int rectangle = 0x7f0900fe;
        public static final int right = 0x7f090102;
        public static final int right_icon = 0x7f090103;
        public static final int right_side = 0x7f090105;
        public static final int separated_text_edit = 0x7f090122;
        public static final int sharp_sans_black = 0x7f090123;
        public static final int sharp_sans_black_italic = 0x7f090124;
        public static final int sharp_sans_bold = 0x7f090125;
        public static final int sharp_sans_book = 0x7f090126;
        public static final int sharp_sans_book_italic = 0x7f090127;
        public static final int sharp_sans_extra_bold = 0x7f090128;
        public static final int sharp_sans_extrabold_italic = 0x7f090129;
        public static final int sharp_sans_hairline = 0x7f09012a;
        public static final int sharp_sans_hairline_italic = 0x7f09012b;
        public static final int sharp_sans_light = 0x7f09012c;
        public static final int sharp_sans_light_italic = 0x7f09012d;
        public static final int sharp_sans_medium = 0x7f09012e;
        public static final int sharp_sans_medium_italic = 0x7f09012f;
        public static final int sharp_sans_semibold = 0x7f090130;
        public static final int sharp_sans_semibold_italic = 0x7f090131;
        public static final int sharp_sans_thin = 0x7f090132;
        public static final int sharp_sans_thin_italic = 0x7f090133;
        public static final int sharp_sans_ultrathin = 0x7f090134;
        public static final int sharp_sans_ultrathin_italic = 0x7f090135;
        public static final int start = 0x7f090149;
        public static final int status_bar_latest_event_content = 0x7f09014a;
        public static final int tag_transition_group = 0x7f090157;
        public static final int tag_unhandled_key_event_manager = 0x7f090158;
        public static final int tag_unhandled_key_listeners = 0x7f090159;
        public static final int text = 0x7f09015a;
        public static final int text2 = 0x7f09015b;
        public static final int time = 0x7f090163;
        public static final int title = 0x7f090166;
        public static final int top = 0x7f090171;
        public static final int underline = 0x7f09018c;

        private id() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 0x7f0a0004;
        public static final int status_bar_notification_info_maxnum = 0x7f0a000f;

        private integer() {
        }
    }

    public static final class layout {
        public static final int activity_v1__content = 0x7f0c001d;
        public static final int custom_v1__fast_scroller = 0x7f0c0044;
        public static final int custom_v1__underline_edittext = 0x7f0c0045;
        public static final int notification_action = 0x7f0c005e;
        public static final int notification_action_tombstone = 0x7f0c005f;
        public static final int notification_media_action = 0x7f0c0060;
        public static final int notification_media_cancel_action = 0x7f0c0061;
        public static final int notification_template_big_media = 0x7f0c0062;
        public static final int notification_template_big_media_custom = 0x7f0c0063;
        public static final int notification_template_big_media_narrow = 0x7f0c0064;
        public static final int notification_template_big_media_narrow_custom = 0x7f0c0065;
        public static final int notification_template_custom_big = 0x7f0c0066;
        public static final int notification_template_icon_group = 0x7f0c0067;
        public static final int notification_template_lines_media = 0x7f0c0068;
        public static final int notification_template_media = 0x7f0c0069;
        public static final int notification_template_media_custom = 0x7f0c006a;
        public static final int notification_template_part_chronometer = 0x7f0c006b;
        public static final int notification_template_part_time = 0x7f0c006c;

        private layout() {
        }
    }

    public static final class string {
        public static final int ExternalAppsManager_ChooserTitleSend = 0x7f0f0003;
        public static final int ExternalAppsManager_ShareData = 0x7f0f0004;
        public static final int ScreenDpi = 0x7f0f001b;
        public static final int ScreenSize = 0x7f0f001c;
        public static final int ScreenWidth = 0x7f0f001d;
        public static final int StringFormat = 0x7f0f001f;
        public static final int status_bar_notification_info_overflow = 0x7f0f00ba;

        private string() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 0x7f100146;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f100147;
        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f100148;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f100149;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f10014a;
        public static final int TextAppearance_Compat_Notification_Media = 0x7f10014b;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f10014c;
        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f10014d;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f10014e;
        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f10014f;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f1001f6;
        public static final int Widget_Compat_NotificationActionText = 0x7f1001f7;
        public static final int Widget_Support_CoordinatorLayout = 0x7f100226;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] ColorStateListItem = {0x010101a5, 0x0101031f, 0x7f010027};
        public static final int[] ControllerFrame = {0x7f010186};
        public static final int ControllerFrame_nestedLayoutId = 0x00000000;
        public static final int[] CoordinatorLayout = {0x7f010129, 0x7f0101cc};
        public static final int[] CoordinatorLayout_Layout = {0x010100b3, 0x7f01012e, 0x7f01012f, 0x7f010130, 0x7f01015c, 0x7f010165, 0x7f010166};
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0x00000000;
        public static final int CoordinatorLayout_Layout_layout_anchor = 0x00000001;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 0x00000002;
        public static final int CoordinatorLayout_Layout_layout_behavior = 0x00000003;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 0x00000004;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 0x00000005;
        public static final int CoordinatorLayout_Layout_layout_keyline = 0x00000006;
        public static final int CoordinatorLayout_keylines = 0x00000000;
        public static final int CoordinatorLayout_statusBarBackground = 0x00000001;
        public static final int[] CustomImageView = {0x7f010045, 0x7f010047, 0x7f0101a0, 0x7f0101b3, 0x7f01022e, 0x7f01022f};
        public static final int CustomImageView_bottomLeftRounded = 0x00000000;
        public static final int CustomImageView_bottomRightRounded = 0x00000001;
        public static final int CustomImageView_radius = 0x00000002;
        public static final int CustomImageView_shapeStyle = 0x00000003;
        public static final int CustomImageView_topLeftRounded = 0x00000004;
        public static final int CustomImageView_topRightRounded = 0x00000005;
        public static final int[] Dialpad = {0x7f0100c4};
        public static final int Dialpad_dialpad_key_button_touch_tint = 0x00000000;
        public static final int[] FixedAspectRatioFrameLayout = {0x7f01002b, 0x7f01002c};
        public static final int FixedAspectRatioFrameLayout_aspectRatioHeight = 0x00000000;
        public static final int FixedAspectRatioFrameLayout_aspectRatioWidth = 0x00000001;
        public static final int[] FontFamily = {0x7f0100f1, 0x7f0100f2, 0x7f0100f3, 0x7f0100f4, 0x7f0100f5, 0x7f0100f6};
        public static final int FontFamilyFont_android_font = 0x00000000;
        public static final int FontFamilyFont_android_fontStyle = 0x00000002;
        public static final int FontFamilyFont_android_fontVariationSettings = 0x00000004;
        public static final int FontFamilyFont_android_fontWeight = 0x00000001;
        public static final int FontFamilyFont_android_ttcIndex = 0x00000003;
        public static final int FontFamilyFont_font = 0x00000005;
        public static final int FontFamilyFont_fontStyle = 0x00000006;
        public static final int FontFamilyFont_fontVariationSettings = 0x00000007;
        public static final int FontFamilyFont_fontWeight = 0x00000008;
        public static final int FontFamilyFont_ttcIndex = 0x00000009;
        public static final int FontFamily_fontProviderAuthority = 0x00000000;
        public static final int FontFamily_fontProviderCerts = 0x00000001;
        public static final int FontFamily_fontProviderFetchStrategy = 0x00000002;
        public static final int FontFamily_fontProviderFetchTimeout = 0x00000003;
        public static final int FontFamily_fontProviderPackage = 0x00000004;
        public static final int FontFamily_fontProviderQuery = 0x00000005;
        public static final int[] FontFamilyFont = {0x01010532, 0x01010533, 0x0101053f, 0x0101056f, 0x01010570, 0x7f0100ef, 0x7f0100f7, 0x7f0100f8, 0x7f0100f9, 0x7f010233};
        public static final int[] GradientButton = {0x7f0100fd, 0x7f0100fe};
        public static final int GradientButton_gradientEnd = 0x00000000;
        public static final int GradientButton_gradientStart = 0x00000001;
        public static final int[] GradientColor = {0x0101019d, 0x0101019e, 0x010101a1, 0x010101a2, 0x010101a3, 0x010101a4, 0x01010201, 0x0101020b, 0x01010510, 0x01010511, 0x01010512, 0x01010513};
        public static final int GradientColor_android_centerColor = 0x00000007;
        public static final int GradientColor_android_centerX = 0x00000003;
        public static final int GradientColor_android_centerY = 0x00000004;
        public static final int GradientColor_android_endColor = 0x00000001;
        public static final int GradientColor_android_endX = 0x0000000a;
        public static final int GradientColor_android_endY = 0x0000000b;
        public static final int GradientColor_android_gradientRadius = 0x00000005;
        public static final int GradientColor_android_startColor = 0x00000000;
        public static final int GradientColor_android_startX = 0x00000008;
        public static final int GradientColor_android_startY = 0x00000009;
        public static final int GradientColor_android_tileMode = 0x00000006;
        public static final int GradientColor_android_type = 0x00000002;
        public static final int[] GradientColorItem = {0x010101a5, 0x01010514};
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        public static final int[] GradientTextView = {0x7f0100fd, 0x7f0100fe};
        public static final int GradientTextView_gradientEnd = 0;
        public static final int GradientTextView_gradientStart = 1;
        public static final int[] RecyclerView = {0x010100c4, 0x010100f1, 0x7f0100e7, 0x7f0100e8, 0x7f0100e9, 0x7f0100ea, 0x7f0100eb, 0x7f01012d, 0x7f0101a5, 0x7f0101c0, 0x7f0101c6};
        public static final int RecyclerView_fastScrollEnabled = 0x00000002;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 0x00000003;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 0x00000004;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 0x00000005;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 0x00000006;
        public static final int RecyclerView_layoutManager = 0x00000007;
        public static final int RecyclerView_reverseLayout = 0x00000008;
        public static final int RecyclerView_spanCount = 0x00000009;
        public static final int RecyclerView_stackFromEnd = 0x0000000a;
        public static final int RecyclerView_android_descendantFocusability = 0x00000001;
        public static final int RecyclerView_android_orientation = 0x00000000;
        public static final int[] ResizingText = {0x7f0101a4};
        public static final int ResizingText_resizing_text_min_size = 0;
        public static final int[] SeparatedTextView = {0x7f010067, 0x7f0100ee};
        public static final int SeparatedTextView_cells = 0;
        public static final int SeparatedTextView_focused_color = 1;
        public static final int[] TypefaceTextView = {0x7f010234};
        public static final int TypefaceTextView_typeface = 0;
        public static final int[] VerticalSeekBar = {0x7f010039, 0x7f0100d3, 0x7f010187, 0x7f0101ae, 0x7f0101af, 0x7f0101b5, 0x7f0101b9, 0x7f010212, 0x7f010213, 0x7f010214};
        public static final int VerticalSeekBar_barWidth = 0;
        public static final int VerticalSeekBar_enableVibration = 1;
        public static final int VerticalSeekBar_numberOfSections = 2;
        public static final int VerticalSeekBar_sectionColor = 3;
        public static final int VerticalSeekBar_seekBarColor = 4;
        public static final int VerticalSeekBar_showBar = 5;
        public static final int VerticalSeekBar_showThumb = 6;
        public static final int VerticalSeekBar_thumbColor = 7;
        public static final int VerticalSeekBar_thumbImage = 8;
        public static final int VerticalSeekBar_thumbStyle = 9;

        private styleable() {
        }
    }

    public static final class xml {
        public static final int provider_paths = 0x7f120000;

        private xml() {
        }
    }
}
