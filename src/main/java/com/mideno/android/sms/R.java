package com.mideno.android.sms;

public final class R {
    private R() {
    }

    public static final class xml {
        public static final int provider_paths = 2131886080;

        private xml() {
        }
    }

    public static final class styleable {
        public static final int ColorStateListItem_alpha = 2;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int ControllerFrame_nestedLayoutId = 0;
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int CustomImageView_bottomLeftRounded = 0;
        public static final int CustomImageView_bottomRightRounded = 1;
        public static final int CustomImageView_radius = 2;
        public static final int CustomImageView_shapeStyle = 3;
        public static final int CustomImageView_topLeftRounded = 4;
        public static final int CustomImageView_topRightRounded = 5;
        public static final int Dialpad_dialpad_key_button_touch_tint = 0;
        public static final int FixedAspectRatioFrameLayout_aspectRatioHeight = 0;
        public static final int FixedAspectRatioFrameLayout_aspectRatioWidth = 1;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int GradientButton_gradientEnd = 0;
        public static final int GradientButton_gradientStart = 1;
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;
        public static final int GradientTextView_gradientEnd = 0;
        public static final int GradientTextView_gradientStart = 1;
        public static final int RecyclerView_android_descendantFocusability = 1;
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_fastScrollEnabled = 2;
        public static final int RecyclerView_fastScrollHorizontalThumbDrawable = 3;
        public static final int RecyclerView_fastScrollHorizontalTrackDrawable = 4;
        public static final int RecyclerView_fastScrollVerticalThumbDrawable = 5;
        public static final int RecyclerView_fastScrollVerticalTrackDrawable = 6;
        public static final int RecyclerView_layoutManager = 7;
        public static final int RecyclerView_reverseLayout = 8;
        public static final int RecyclerView_spanCount = 9;
        public static final int RecyclerView_stackFromEnd = 10;
        public static final int ResizingText_resizing_text_min_size = 0;
        public static final int SeparatedTextView_cells = 0;
        public static final int SeparatedTextView_focused_color = 1;
        public static final int TypefaceTextView_typeface = 0;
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
        public static final int[] ColorStateListItem;
        public static final int[] ControllerFrame;
        public static final int[] CoordinatorLayout;
        public static final int[] CoordinatorLayout_Layout;
        public static final int[] CustomImageView;
        public static final int[] Dialpad;
        public static final int[] FixedAspectRatioFrameLayout;
        public static final int[] FontFamily;
        public static final int[] FontFamilyFont;
        public static final int[] GradientButton;
        public static final int[] GradientColor;
        public static final int[] GradientColorItem;
        public static final int[] GradientTextView;
        public static final int[] RecyclerView;
        public static final int[] ResizingText;
        public static final int[] SeparatedTextView;
        public static final int[] TypefaceTextView;
        public static final int[] VerticalSeekBar;

        static {
            int[] colorStateListItemAttrs = {16843173, 16843551, 2130968615};
            ColorStateListItem = colorStateListItemAttrs;
            int[] controllerFrameAttrs = {2130968966};
            ControllerFrame = controllerFrameAttrs;
            int[] coordinatorLayoutAttrs = {2130968873, 2130969036};
            CoordinatorLayout = coordinatorLayoutAttrs;
            int[] coordinatorLayoutLayoutAttrs = {16842931, 2130968878, 2130968879, 2130968880, 2130968924, 2130968933, 2130968934};
            CoordinatorLayout_Layout = coordinatorLayoutLayoutAttrs;
            int[] customImageViewAttrs = {2130968645, 2130968647, 2130968992, 2130969011, 2130969134, 2130969135};
            CustomImageView = customImageViewAttrs;
            int[] dialpadAttrs = {2130968772};
            Dialpad = dialpadAttrs;
            int[] fixedAspectRatioFrameLayoutAttrs = {2130968619, 2130968620};
            FixedAspectRatioFrameLayout = fixedAspectRatioFrameLayoutAttrs;
            int[] fontFamilyAttrs = {2130968817, 2130968818, 2130968819, 2130968820, 2130968821, 2130968822};
            FontFamily = fontFamilyAttrs;
            int[] fontFamilyFontAttrs = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968815, 2130968823, 2130968824, 2130968825, 2130969139};
            FontFamilyFont = fontFamilyFontAttrs;
            int[] gradientButtonAttrs = {2130968829, 2130968830};
            GradientButton = gradientButtonAttrs;
            int[] gradientColorAttrs = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
            GradientColor = gradientColorAttrs;
            int[] gradientColorItemAttrs = {16843173, 16844052};
            GradientColorItem = gradientColorItemAttrs;
            int[] gradientTextViewAttrs = {2130968829, 2130968830};
            GradientTextView = gradientTextViewAttrs;
            int[] recyclerViewAttrs = {16842948, 16842993, 2130968807, 2130968808, 2130968809, 2130968810, 2130968811, 2130968877, 2130968997, 2130969024, 2130969030};
            RecyclerView = recyclerViewAttrs;
            int[] resizingTextAttrs = {2130968996};
            ResizingText = resizingTextAttrs;
            int[] separatedTextViewAttrs = {2130968679, 2130968814};
            SeparatedTextView = separatedTextViewAttrs;
            int[] typefaceTextViewAttrs = {2130969140};
            TypefaceTextView = typefaceTextViewAttrs;
            int[] verticalSeekBarAttrs = {2130968633, 2130968787, 2130968967, 2130969006, 2130969007, 2130969013, 2130969017, 2130969106, 2130969107, 2130969108};
            VerticalSeekBar = verticalSeekBarAttrs;
        }

        private styleable() {
        }
    }

    public static final class style {
        public static final int TextAppearance_Compat_Notification = 2131755334;
        public static final int TextAppearance_Compat_Notification_Info = 2131755335;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131755336;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755337;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131755338;
        public static final int TextAppearance_Compat_Notification_Media = 2131755339;
        public static final int TextAppearance_Compat_Notification_Time = 2131755340;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131755341;
        public static final int TextAppearance_Compat_Notification_Title = 2131755342;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131755343;
        public static final int Widget_Compat_NotificationActionContainer = 2131755510;
        public static final int Widget_Compat_NotificationActionText = 2131755511;
        public static final int Widget_Support_CoordinatorLayout = 2131755558;

        private style() {
        }
    }

    public static final class string {
        public static final int ExternalAppsManager_ChooserTitleSend = 2131689475;
        public static final int ExternalAppsManager_ShareData = 2131689476;
        public static final int ScreenDpi = 2131689499;
        public static final int ScreenSize = 2131689500;
        public static final int ScreenWidth = 2131689501;
        public static final int StringFormat = 2131689503;
        public static final int status_bar_notification_info_overflow = 2131689658;

        private string() {
        }
    }

    public static final class layout {
        public static final int activity_v1__content = 2131492893;
        public static final int custom_v1__fast_scroller = 2131492932;
        public static final int custom_v1__underline_edittext = 2131492933;
        public static final int notification_action = 2131492958;
        public static final int notification_action_tombstone = 2131492959;
        public static final int notification_media_action = 2131492960;
        public static final int notification_media_cancel_action = 2131492961;
        public static final int notification_template_big_media = 2131492962;
        public static final int notification_template_big_media_custom = 2131492963;
        public static final int notification_template_big_media_narrow = 2131492964;
        public static final int notification_template_big_media_narrow_custom = 2131492965;
        public static final int notification_template_custom_big = 2131492966;
        public static final int notification_template_icon_group = 2131492967;
        public static final int notification_template_lines_media = 2131492968;
        public static final int notification_template_media = 2131492969;
        public static final int notification_template_media_custom = 2131492970;
        public static final int notification_template_part_chronometer = 2131492971;
        public static final int notification_template_part_time = 2131492972;

        private layout() {
        }
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131361796;
        public static final int status_bar_notification_info_maxnum = 2131361807;

        private integer() {
        }
    }

    public static final class id {
        public static final int BottomBarContent = 2131296257;
        public static final int ContentParent = 2131296259;
        public static final int ControllerContent = 2131296260;
        public static final int ForegroundContent = 2131296262;
        public static final int Scroller = 2131296270;
        public static final int ScrollerLabel = 2131296271;
        public static final int action0 = 2131296272;
        public static final int action_container = 2131296280;
        public static final int action_divider = 2131296284;
        public static final int action_image = 2131296285;
        public static final int action_text = 2131296293;
        public static final int actions = 2131296294;
        public static final int async = 2131296302;
        public static final int blocking = 2131296310;
        public static final int bottom = 2131296311;
        public static final int cancel_action = 2131296322;
        public static final int chronometer = 2131296330;
        public static final int circle = 2131296331;
        public static final int circleMatchParent = 2131296332;
        public static final int end = 2131296380;
        public static final int end_padder = 2131296381;
        public static final int forever = 2131296407;
        public static final int icon = 2131296415;
        public static final int icon_group = 2131296416;
        public static final int info = 2131296433;
        public static final int italic = 2131296438;
        public static final int item_touch_helper_previous_elevation = 2131296445;
        public static final int left = 2131296450;
        public static final int line1 = 2131296456;
        public static final int line3 = 2131296457;
        public static final int media_actions = 2131296466;
        public static final int none = 2131296483;
        public static final int normal = 2131296484;
        public static final int notification_background = 2131296486;
        public static final int notification_main_column = 2131296487;
        public static final int notification_main_column_container = 2131296488;
        public static final int rectangle = 2131296510;
        public static final int right = 2131296514;
        public static final int right_icon = 2131296515;
        public static final int right_side = 2131296517;
        public static final int separated_text_edit = 2131296546;
        public static final int sharp_sans_black = 2131296547;
        public static final int sharp_sans_black_italic = 2131296548;
        public static final int sharp_sans_bold = 2131296549;
        public static final int sharp_sans_book = 2131296550;
        public static final int sharp_sans_book_italic = 2131296551;
        public static final int sharp_sans_extra_bold = 2131296552;
        public static final int sharp_sans_extrabold_italic = 2131296553;
        public static final int sharp_sans_hairline = 2131296554;
        public static final int sharp_sans_hairline_italic = 2131296555;
        public static final int sharp_sans_light = 2131296556;
        public static final int sharp_sans_light_italic = 2131296557;
        public static final int sharp_sans_medium = 2131296558;
        public static final int sharp_sans_medium_italic = 2131296559;
        public static final int sharp_sans_semibold = 2131296560;
        public static final int sharp_sans_semibold_italic = 2131296561;
        public static final int sharp_sans_thin = 2131296562;
        public static final int sharp_sans_thin_italic = 2131296563;
        public static final int sharp_sans_ultrathin = 2131296564;
        public static final int sharp_sans_ultrathin_italic = 2131296565;
        public static final int start = 2131296585;
        public static final int status_bar_latest_event_content = 2131296586;
        public static final int tag_transition_group = 2131296599;
        public static final int tag_unhandled_key_event_manager = 2131296600;
        public static final int tag_unhandled_key_listeners = 2131296601;
        public static final int text = 2131296602;
        public static final int text2 = 2131296603;
        public static final int time = 2131296611;
        public static final int title = 2131296614;
        public static final int top = 2131296625;
        public static final int underline = 2131296652;

        private id() {
        }
    }

    public static final class drawable {
        public static final int background__fast_scroll = 2131230819;
        public static final int notification_action_background = 2131230997;
        public static final int notification_bg = 2131230998;
        public static final int notification_bg_low = 2131230999;
        public static final int notification_bg_low_normal = 2131231000;
        public static final int notification_bg_low_pressed = 2131231001;
        public static final int notification_bg_normal = 2131231002;
        public static final int notification_bg_normal_pressed = 2131231003;
        public static final int notification_icon_background = 2131231004;
        public static final int notification_template_icon_bg = 2131231005;
        public static final int notification_template_icon_low_bg = 2131231006;
        public static final int notification_tile_bg = 2131231007;
        public static final int notify_panel_notification_icon_bg = 2131231008;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165280;
        public static final int compat_button_inset_vertical_material = 2131165281;
        public static final int compat_button_padding_horizontal_material = 2131165282;
        public static final int compat_button_padding_vertical_material = 2131165283;
        public static final int compat_control_corner_material = 2131165284;
        public static final int compat_notification_large_icon_max_height = 2131165285;
        public static final int compat_notification_large_icon_max_width = 2131165286;
        public static final int config_minScalingSpan = 2131165287;
        public static final int dp01 = 2131165335;
        public static final int dp02 = 2131165336;
        public static final int dp03 = 2131165337;
        public static final int dp04 = 2131165338;
        public static final int dp05 = 2131165339;
        public static final int dp06 = 2131165340;
        public static final int dp07 = 2131165341;
        public static final int dp08 = 2131165342;
        public static final int dp09 = 2131165343;
        public static final int dp10 = 2131165344;
        public static final int dp11 = 2131165345;
        public static final int dp12 = 2131165346;
        public static final int dp13 = 2131165347;
        public static final int dp14 = 2131165348;
        public static final int dp15 = 2131165349;
        public static final int dp16 = 2131165350;
        public static final int dp17 = 2131165351;
        public static final int dp18 = 2131165352;
        public static final int dp19 = 2131165353;
        public static final int dp20 = 2131165354;
        public static final int dp21 = 2131165355;
        public static final int dp22 = 2131165356;
        public static final int dp23 = 2131165357;
        public static final int dp24 = 2131165358;
        public static final int dp25 = 2131165359;
        public static final int dp26 = 2131165360;
        public static final int dp27 = 2131165361;
        public static final int dp28 = 2131165362;
        public static final int dp29 = 2131165363;
        public static final int dp30 = 2131165364;
        public static final int dp31 = 2131165365;
        public static final int dp32 = 2131165366;
        public static final int dp33 = 2131165367;
        public static final int dp34 = 2131165368;
        public static final int dp35 = 2131165369;
        public static final int dp36 = 2131165370;
        public static final int dp37 = 2131165371;
        public static final int dp38 = 2131165372;
        public static final int dp39 = 2131165373;
        public static final int dp40 = 2131165374;
        public static final int dp41 = 2131165375;
        public static final int dp42 = 2131165376;
        public static final int dp43 = 2131165377;
        public static final int dp44 = 2131165378;
        public static final int dp45 = 2131165379;
        public static final int dp46 = 2131165380;
        public static final int dp47 = 2131165381;
        public static final int dp48 = 2131165382;
        public static final int dp49 = 2131165383;
        public static final int dp50 = 2131165384;
        public static final int dp51 = 2131165385;
        public static final int dp52 = 2131165386;
        public static final int fastscroll_default_thickness = 2131165387;
        public static final int fastscroll_margin = 2131165388;
        public static final int fastscroll_minimum_range = 2131165389;
        public static final int item_touch_helper_max_drag_scroll_per_frame = 2131165397;
        public static final int item_touch_helper_swipe_escape_max_velocity = 2131165398;
        public static final int item_touch_helper_swipe_escape_velocity = 2131165399;
        public static final int notification_action_icon_size = 2131165448;
        public static final int notification_action_text_size = 2131165449;
        public static final int notification_big_circle_margin = 2131165450;
        public static final int notification_content_margin_start = 2131165451;
        public static final int notification_large_icon_height = 2131165452;
        public static final int notification_large_icon_width = 2131165453;
        public static final int notification_main_column_padding_top = 2131165454;
        public static final int notification_media_narrow_margin = 2131165455;
        public static final int notification_right_icon_size = 2131165456;
        public static final int notification_right_side_padding_top = 2131165457;
        public static final int notification_small_icon_background_padding = 2131165458;
        public static final int notification_small_icon_size_as_large = 2131165459;
        public static final int notification_subtext_size = 2131165460;
        public static final int notification_top_pad = 2131165461;
        public static final int notification_top_pad_large_text = 2131165462;
        public static final int sp01 = 2131165463;
        public static final int sp02 = 2131165464;
        public static final int sp03 = 2131165465;
        public static final int sp04 = 2131165466;
        public static final int sp05 = 2131165467;
        public static final int sp06 = 2131165468;
        public static final int sp07 = 2131165469;
        public static final int sp08 = 2131165470;
        public static final int sp09 = 2131165471;
        public static final int sp10 = 2131165472;
        public static final int sp11 = 2131165473;
        public static final int sp12 = 2131165474;
        public static final int sp13 = 2131165475;
        public static final int sp14 = 2131165476;
        public static final int sp15 = 2131165477;
        public static final int sp16 = 2131165478;
        public static final int sp17 = 2131165479;
        public static final int sp18 = 2131165480;
        public static final int sp19 = 2131165481;
        public static final int sp20 = 2131165482;
        public static final int sp21 = 2131165483;
        public static final int sp22 = 2131165484;
        public static final int sp23 = 2131165485;
        public static final int sp24 = 2131165486;
        public static final int sp25 = 2131165487;
        public static final int sp26 = 2131165488;
        public static final int sp27 = 2131165489;
        public static final int sp28 = 2131165490;
        public static final int sp29 = 2131165491;
        public static final int sp30 = 2131165492;
        public static final int sp31 = 2131165493;
        public static final int sp32 = 2131165494;
        public static final int sp33 = 2131165495;
        public static final int sp34 = 2131165496;
        public static final int sp35 = 2131165497;
        public static final int sp36 = 2131165498;
        public static final int sp37 = 2131165499;
        public static final int sp38 = 2131165500;
        public static final int sp39 = 2131165501;
        public static final int sp40 = 2131165502;
        public static final int sp41 = 2131165503;
        public static final int sp42 = 2131165504;
        public static final int sp43 = 2131165505;
        public static final int sp44 = 2131165506;
        public static final int sp45 = 2131165507;
        public static final int sp46 = 2131165508;
        public static final int sp47 = 2131165509;
        public static final int sp48 = 2131165510;
        public static final int sp49 = 2131165511;
        public static final int sp50 = 2131165512;
        public static final int sp51 = 2131165513;
        public static final int sp52 = 2131165514;
        public static final int subtitle_corner_radius = 2131165519;
        public static final int subtitle_outline_width = 2131165520;
        public static final int subtitle_shadow_offset = 2131165521;
        public static final int subtitle_shadow_radius = 2131165522;

        private dimen() {
        }
    }

    public static final class color {
        public static final int notification_action_color_filter = 2131099812;
        public static final int notification_icon_bg_color = 2131099813;
        public static final int notification_material_background_media_default_color = 2131099814;
        public static final int primary_text_default_material_dark = 2131099825;
        public static final int ripple_material_light = 2131099834;
        public static final int secondary_text_default_material_dark = 2131099835;
        public static final int secondary_text_default_material_light = 2131099836;

        private color() {
        }
    }

    public static final class attr {
        public static final int alpha = 2130968615;
        public static final int aspectRatioHeight = 2130968619;
        public static final int aspectRatioWidth = 2130968620;
        public static final int barWidth = 2130968633;
        public static final int bottomLeftRounded = 2130968645;
        public static final int bottomRightRounded = 2130968647;
        public static final int cells = 2130968679;
        public static final int coordinatorLayoutStyle = 2130968761;
        public static final int dialpad_key_button_touch_tint = 2130968772;
        public static final int enableVibration = 2130968787;
        public static final int fastScrollEnabled = 2130968807;
        public static final int fastScrollHorizontalThumbDrawable = 2130968808;
        public static final int fastScrollHorizontalTrackDrawable = 2130968809;
        public static final int fastScrollVerticalThumbDrawable = 2130968810;
        public static final int fastScrollVerticalTrackDrawable = 2130968811;
        public static final int focused_color = 2130968814;
        public static final int font = 2130968815;
        public static final int fontProviderAuthority = 2130968817;
        public static final int fontProviderCerts = 2130968818;
        public static final int fontProviderFetchStrategy = 2130968819;
        public static final int fontProviderFetchTimeout = 2130968820;
        public static final int fontProviderPackage = 2130968821;
        public static final int fontProviderQuery = 2130968822;
        public static final int fontStyle = 2130968823;
        public static final int fontVariationSettings = 2130968824;
        public static final int fontWeight = 2130968825;
        public static final int gradientEnd = 2130968829;
        public static final int gradientStart = 2130968830;
        public static final int keylines = 2130968873;
        public static final int layoutManager = 2130968877;
        public static final int layout_anchor = 2130968878;
        public static final int layout_anchorGravity = 2130968879;
        public static final int layout_behavior = 2130968880;
        public static final int layout_dodgeInsetEdges = 2130968924;
        public static final int layout_insetEdge = 2130968933;
        public static final int layout_keyline = 2130968934;
        public static final int nestedLayoutId = 2130968966;
        public static final int numberOfSections = 2130968967;
        public static final int radius = 2130968992;
        public static final int resizing_text_min_size = 2130968996;
        public static final int reverseLayout = 2130968997;
        public static final int sectionColor = 2130969006;
        public static final int seekBarColor = 2130969007;
        public static final int shapeStyle = 2130969011;
        public static final int showBar = 2130969013;
        public static final int showThumb = 2130969017;
        public static final int spanCount = 2130969024;
        public static final int stackFromEnd = 2130969030;
        public static final int statusBarBackground = 2130969036;
        public static final int thumbColor = 2130969106;
        public static final int thumbImage = 2130969107;
        public static final int thumbStyle = 2130969108;
        public static final int topLeftRounded = 2130969134;
        public static final int topRightRounded = 2130969135;
        public static final int ttcIndex = 2130969139;
        public static final int typeface = 2130969140;

        private attr() {
        }
    }
}
