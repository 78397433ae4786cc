/*
 * Holds one table of named int constants in the nested Id class, with no methods and no run-time
 * computation. The values start at 0x7f0a0000 and rise by exactly one per line, ending at
 * 0x7f0a0170. That makes the 369 constants pairwise distinct, and the low 16 bits of each value
 * equal its position in the list, counted from zero. Names are ordered by character code, which
 * puts uppercase letters, digits and underscores ahead of lowercase letters at the same position.
 * Callers read the constants directly.
 */
package com.talrevex.hashtagify;

/**
 * The outer class is final and declares nothing but the nested Id class. Every use therefore goes
 * through ResourceIds.Id, and new names have to be added inside Id itself rather than in a
 * subclass.
 */
public final class ResourceIds {

    /**
     * Each field is a static final int set from a literal, which makes it a compile-time constant.
     * javac copies the number into every class that reads it, and the field may serve as a case
     * label in a switch. Changing a value here has no effect on classes compiled against the old
     * value until they are recompiled too.
     */
    public static final class Id {
        /**
         * The six all-uppercase names come first because uppercase letters have lower character
         * codes than lowercase ones. ALT sits at offset zero, so its value equals the base
         * 0x7f0a0000 exactly.
         */
        public static final int ALT = 0x7f0a0000;
        public static final int CTRL = 0x7f0a0001;
        public static final int FUNCTION = 0x7f0a0002;
        public static final int META = 0x7f0a0003;
        public static final int SHIFT = 0x7f0a0004;
        public static final int SYM = 0x7f0a0005;
        /**
         * action0 sorts ahead of action_bar because the digit '0' has a lower character code than
         * '_'. Its offset is 6, giving 0x7f0a0006.
         */
        public static final int action0 = 0x7f0a0006;
        /**
         * In this list a name that is a prefix of another always comes before it, so action_bar
         * precedes action_bar_activity_content, action_bar_container and the rest of that family.
         */
        public static final int action_bar = 0x7f0a0007;
        public static final int action_bar_activity_content = 0x7f0a0008;
        public static final int action_bar_container = 0x7f0a0009;
        public static final int action_bar_root = 0x7f0a000a;
        public static final int action_bar_spinner = 0x7f0a000b;
        public static final int action_bar_subtitle = 0x7f0a000c;
        public static final int action_bar_title = 0x7f0a000d;
        public static final int action_container = 0x7f0a000e;
        public static final int action_context_bar = 0x7f0a000f;
        public static final int action_divider = 0x7f0a0010;
        public static final int action_image = 0x7f0a0011;
        public static final int action_menu_divider = 0x7f0a0012;
        public static final int action_menu_presenter = 0x7f0a0013;
        public static final int action_mode_bar = 0x7f0a0014;
        public static final int action_mode_bar_stub = 0x7f0a0015;
        public static final int action_mode_close_button = 0x7f0a0016;
        public static final int action_popularity = 0x7f0a0017;
        public static final int action_save = 0x7f0a0018;
        public static final int action_settings = 0x7f0a0019;
        public static final int action_sort = 0x7f0a001a;
        /**
         * action_text precedes actions because '_' has a lower character code than 's'. The
         * underscore families therefore end before a name that continues with a letter.
         */
        public static final int action_text = 0x7f0a001b;
        public static final int actions = 0x7f0a001c;
        public static final int activity_chooser_view_content = 0x7f0a001d;
        /**
         * adView comes before add because uppercase 'V' sorts below lowercase 'd'. Mixed-case
         * names are not placed the way a case-insensitive dictionary would place them.
         */
        public static final int adView = 0x7f0a001e;
        public static final int add = 0x7f0a001f;
        public static final int adjust_height = 0x7f0a0020;
        public static final int adjust_width = 0x7f0a0021;
        public static final int alertTitle = 0x7f0a0022;
        public static final int alignBounds = 0x7f0a0023;
        public static final int alignMargins = 0x7f0a0024;
        public static final int all = 0x7f0a0025;
        public static final int always = 0x7f0a0026;
        public static final int anIvContent = 0x7f0a0027;
        public static final int anTvMessage = 0x7f0a0028;
        public static final int anTvResume = 0x7f0a0029;
        public static final int anTvTitle = 0x7f0a002a;
        public static final int anchored = 0x7f0a002b;
        public static final int appBar = 0x7f0a002c;
        public static final int async = 0x7f0a002d;
        public static final int auto = 0x7f0a002e;
        /**
         * Worked example: bAdsRemove is 0x7f0a002f, offset 47, and the lowercase word barrier
         * follows only after the b-prefixed uppercase group, at offset 52.
         */
        public static final int bAdsRemove = 0x7f0a002f;
        public static final int bCancel = 0x7f0a0030;
        public static final int bCopy = 0x7f0a0031;
        public static final int bDonation = 0x7f0a0032;
        public static final int bVideo = 0x7f0a0033;
        public static final int barrier = 0x7f0a0034;
        public static final int beginning = 0x7f0a0035;
        public static final int blocking = 0x7f0a0036;
        public static final int bottom = 0x7f0a0037;
        public static final int browser_actions_header_text = 0x7f0a0038;
        public static final int browser_actions_menu_item_icon = 0x7f0a0039;
        public static final int browser_actions_menu_item_text = 0x7f0a003a;
        public static final int browser_actions_menu_items = 0x7f0a003b;
        public static final int browser_actions_menu_view = 0x7f0a003c;
        public static final int btAdd = 0x7f0a003d;
        public static final int btCancel = 0x7f0a003e;
        public static final int btCopy = 0x7f0a003f;
        public static final int btEdit = 0x7f0a0040;
        public static final int btFavorite = 0x7f0a0041;
        /**
         * btPopularity precedes button because 'P' sorts below 'u'. button then takes 0x7f0a0043,
         * offset 67.
         */
        public static final int btPopularity = 0x7f0a0042;
        public static final int button = 0x7f0a0043;
        public static final int buttonPanel = 0x7f0a0044;
        public static final int cancel_action = 0x7f0a0045;
        public static final int cardView = 0x7f0a0046;
        public static final int center = 0x7f0a0047;
        public static final int center_horizontal = 0x7f0a0048;
        public static final int center_vertical = 0x7f0a0049;
        public static final int chains = 0x7f0a004a;
        public static final int checkbox = 0x7f0a004b;
        public static final int chronometer = 0x7f0a004c;
        public static final int clip_horizontal = 0x7f0a004d;
        public static final int clip_vertical = 0x7f0a004e;
        /**
         * collapseActionView sorts before collapsed because 'A' sorts below 'd'. The two names
         * differ only after the shared stem, yet their values are still consecutive.
         */
        public static final int collapseActionView = 0x7f0a004f;
        public static final int collapsed = 0x7f0a0050;
        public static final int container = 0x7f0a0051;
        public static final int content = 0x7f0a0052;
        public static final int contentFrame = 0x7f0a0053;
        public static final int contentPanel = 0x7f0a0054;
        public static final int coordinator = 0x7f0a0055;
        /**
         * current_scene (0x7f0a0056) and transition_current_scene (0x7f0a014c) are unrelated
         * entries with different values, so code must name the exact one it means.
         */
        public static final int current_scene = 0x7f0a0056;
        public static final int custom = 0x7f0a0057;
        public static final int customPanel = 0x7f0a0058;
        public static final int dark = 0x7f0a0059;
        public static final int dataBinding = 0x7f0a005a;
        public static final int decor_content_parent = 0x7f0a005b;
        public static final int default_activity_button = 0x7f0a005c;
        public static final int design_bottom_sheet = 0x7f0a005d;
        public static final int design_menu_item_action_area = 0x7f0a005e;
        public static final int design_menu_item_action_area_stub = 0x7f0a005f;
        public static final int design_menu_item_text = 0x7f0a0060;
        public static final int design_navigation_view = 0x7f0a0061;
        public static final int dimensions = 0x7f0a0062;
        public static final int direct = 0x7f0a0063;
        public static final int disableHome = 0x7f0a0064;
        public static final int dividerView = 0x7f0a0065;
        /**
         * donationSpinner precedes donations_activity_container because 'S' sorts below 's'. Names
         * that differ only in the case of one letter are separate constants.
         */
        public static final int donationSpinner = 0x7f0a0066;
        public static final int donations_activity_container = 0x7f0a0067;
        public static final int downloadButton = 0x7f0a0068;
        public static final int edit_query = 0x7f0a0069;
        public static final int emptyView = 0x7f0a006a;
        public static final int end = 0x7f0a006b;
        public static final int end_padder = 0x7f0a006c;
        public static final int enterAlways = 0x7f0a006d;
        public static final int enterAlwaysCollapsed = 0x7f0a006e;
        public static final int etHashtagGroupTitle = 0x7f0a006f;
        public static final int etHashtags = 0x7f0a0070;
        public static final int exitUntilCollapsed = 0x7f0a0071;
        public static final int expand_activities_button = 0x7f0a0072;
        public static final int expanded = 0x7f0a0073;
        public static final int expandedView = 0x7f0a0074;
        /**
         * expand_activities_button comes before expanded because '_' sorts below 'e', and
         * expandedView precedes expanded_menu because 'V' sorts below '_'.
         */
        public static final int expanded_menu = 0x7f0a0075;
        public static final int fab = 0x7f0a0076;
        public static final int fade_in = 0x7f0a0077;
        public static final int fade_in_out = 0x7f0a0078;
        public static final int fade_out = 0x7f0a0079;
        public static final int fakeButton = 0x7f0a007a;
        public static final int fill = 0x7f0a007b;
        public static final int fill_horizontal = 0x7f0a007c;
        public static final int fill_vertical = 0x7f0a007d;
        public static final int filled = 0x7f0a007e;
        public static final int fixed = 0x7f0a007f;
        public static final int forever = 0x7f0a0080;
        public static final int ghost_view = 0x7f0a0081;
        public static final int glide_custom_view_target_tag = 0x7f0a0082;
        public static final int gone = 0x7f0a0083;
        public static final int group_divider = 0x7f0a0084;
        public static final int group_layouttransition_backup = 0x7f0a0085;
        public static final int groups = 0x7f0a0086;
        public static final int height = 0x7f0a0087;
        public static final int hidden = 0x7f0a0088;
        public static final int home = 0x7f0a0089;
        public static final int homeAsUp = 0x7f0a008a;
        public static final int horizontal = 0x7f0a008b;
        public static final int icon = 0x7f0a008c;
        public static final int iconBackground = 0x7f0a008d;
        public static final int iconForeground = 0x7f0a008e;
        /**
         * icon, iconBackground, iconForeground and icon_frame run from 0x7f0a008c to 0x7f0a008f.
         * The camel-case variants land between the bare word and its underscore form.
         */
        public static final int icon_frame = 0x7f0a008f;
        public static final int icon_group = 0x7f0a0090;
        public static final int icon_only = 0x7f0a0091;
        public static final int ifRoom = 0x7f0a0092;
        public static final int image = 0x7f0a0093;
        public static final int info = 0x7f0a0094;
        public static final int intro_activity_finalButton = 0x7f0a0095;
        public static final int intro_activity_horizontalDivider = 0x7f0a0096;
        public static final int intro_activity_leftButton = 0x7f0a0097;
        public static final int intro_activity_navigation = 0x7f0a0098;
        public static final int intro_activity_progressIndicatorHolder = 0x7f0a0099;
        public static final int intro_activity_rightButton = 0x7f0a009a;
        public static final int intro_activity_root = 0x7f0a009b;
        public static final int intro_activity_viewPager = 0x7f0a009c;
        public static final int invisible = 0x7f0a009d;
        public static final int italic = 0x7f0a009e;
        public static final int item_touch_helper_previous_elevation = 0x7f0a009f;
        public static final int ivCollapsedLocked = 0x7f0a00a0;
        public static final int ivIcon = 0x7f0a00a1;
        public static final int ivImage = 0x7f0a00a2;
        public static final int ivLock = 0x7f0a00a3;
        public static final int ivTutorial = 0x7f0a00a4;
        public static final int ivUploadImage = 0x7f0a00a5;
        public static final int labeled = 0x7f0a00a6;
        public static final int largeLabel = 0x7f0a00a7;
        public static final int left = 0x7f0a00a8;
        public static final int light = 0x7f0a00a9;
        /**
         * line1 and line3 have the consecutive values 0x7f0a00aa and 0x7f0a00ab. The numbering
         * follows position in the list, not any digit inside a name.
         */
        public static final int line1 = 0x7f0a00aa;
        public static final int line3 = 0x7f0a00ab;
        public static final int listMode = 0x7f0a00ac;
        public static final int list_item = 0x7f0a00ad;
        public static final int llCollapsedLocked = 0x7f0a00ae;
        public static final int llDonation = 0x7f0a00af;
        public static final int llInformation = 0x7f0a00b0;
        public static final int llTutorial = 0x7f0a00b1;
        /**
         * mainContent, mainContentFavorites and main_content are three distinct values, 0x7f0a00b2
         * to 0x7f0a00b4. Using the wrong spelling compiles without complaint and silently yields a
         * different number.
         */
        public static final int mainContent = 0x7f0a00b2;
        public static final int mainContentFavorites = 0x7f0a00b3;
        public static final int main_content = 0x7f0a00b4;
        public static final int masked = 0x7f0a00b5;
        public static final int media_actions = 0x7f0a00b6;
        public static final int message = 0x7f0a00b7;
        public static final int middle = 0x7f0a00b8;
        public static final int mini = 0x7f0a00b9;
        public static final int mode_in = 0x7f0a00ba;
        public static final int mode_out = 0x7f0a00bb;
        public static final int mtrl_child_content_container = 0x7f0a00bc;
        public static final int mtrl_internal_children_alpha_tag = 0x7f0a00bd;
        public static final int multiply = 0x7f0a00be;
        public static final int nameTextView = 0x7f0a00bf;
        public static final int navigation = 0x7f0a00c0;
        public static final int navigation_categories = 0x7f0a00c1;
        public static final int navigation_favorites = 0x7f0a00c2;
        public static final int navigation_header_container = 0x7f0a00c3;
        public static final int navigation_home = 0x7f0a00c4;
        public static final int negative_button = 0x7f0a00c5;
        public static final int never = 0x7f0a00c6;
        public static final int none = 0x7f0a00c7;
        public static final int normal = 0x7f0a00c8;
        public static final int notification_background = 0x7f0a00c9;
        public static final int notification_main_column = 0x7f0a00ca;
        public static final int notification_main_column_container = 0x7f0a00cb;
        public static final int onAttachStateChangeListener = 0x7f0a00cc;
        public static final int onDateChanged = 0x7f0a00cd;
        public static final int outline = 0x7f0a00ce;
        public static final int ovalView = 0x7f0a00cf;
        public static final int overlay_layout_params_backup = 0x7f0a00d0;
        public static final int overlay_view = 0x7f0a00d1;
        public static final int packed = 0x7f0a00d2;
        public static final int page_fragment_imageHolderBack = 0x7f0a00d3;
        public static final int page_fragment_imageHolderFront = 0x7f0a00d4;
        public static final int page_fragment_root = 0x7f0a00d5;
        public static final int page_fragment_textHolder = 0x7f0a00d6;
        public static final int page_fragment_titleHolder = 0x7f0a00d7;
        public static final int parallax = 0x7f0a00d8;
        /**
         * parent, parentMatrix, parentPanel and parent_matrix take 0x7f0a00d9 to 0x7f0a00dc.
         * parentMatrix and parent_matrix differ by two and are not interchangeable.
         */
        public static final int parent = 0x7f0a00d9;
        public static final int parentMatrix = 0x7f0a00da;
        public static final int parentPanel = 0x7f0a00db;
        public static final int parent_matrix = 0x7f0a00dc;
        public static final int percent = 0x7f0a00dd;
        public static final int pin = 0x7f0a00de;
        public static final int popularityContainer = 0x7f0a00df;
        public static final int positive_button = 0x7f0a00e0;
        public static final int pref_container = 0x7f0a00e1;
        public static final int progressBar = 0x7f0a00e2;
        public static final int progressBarCountLeft = 0x7f0a00e3;
        public static final int progressBarPopularity = 0x7f0a00e4;
        public static final int progressTextView = 0x7f0a00e5;
        public static final int progress_circular = 0x7f0a00e6;
        public static final int progress_horizontal = 0x7f0a00e7;
        public static final int radio = 0x7f0a00e8;
        /**
         * recyclerView (0x7f0a00e9) and recycler_view (0x7f0a00ea) are adjacent but separate
         * values. A lookup by one never matches an entry stored under the other.
         */
        public static final int recyclerView = 0x7f0a00e9;
        public static final int recycler_view = 0x7f0a00ea;
        public static final int right = 0x7f0a00eb;
        public static final int right_icon = 0x7f0a00ec;
        public static final int right_side = 0x7f0a00ed;
        public static final int rlCircle = 0x7f0a00ee;
        public static final int rlPaneFooter = 0x7f0a00ef;
        public static final int rootView = 0x7f0a00f0;
        public static final int runningTransitions = 0x7f0a00f1;
        public static final int rvSliderPaneDefault = 0x7f0a00f2;
        public static final int rvSliderPaneLocked = 0x7f0a00f3;
        public static final int save_image_matrix = 0x7f0a00f4;
        public static final int save_non_transition_alpha = 0x7f0a00f5;
        public static final int save_scale_type = 0x7f0a00f6;
        /**
         * scene_layoutid_cache (0x7f0a00f7) is separate from transition_scene_layoutid_cache
         * further down (0x7f0a014f), although the second name ends with the first.
         */
        public static final int scene_layoutid_cache = 0x7f0a00f7;
        public static final int screen = 0x7f0a00f8;
        public static final int scroll = 0x7f0a00f9;
        public static final int scrollIndicatorDown = 0x7f0a00fa;
        public static final int scrollIndicatorUp = 0x7f0a00fb;
        /**
         * scrollView precedes scrollable because uppercase 'V' sorts below lowercase 'a'. This is
         * another spot where a case-insensitive sort would give a different order.
         */
        public static final int scrollView = 0x7f0a00fc;
        public static final int scrollable = 0x7f0a00fd;
        public static final int search_badge = 0x7f0a00fe;
        public static final int search_bar = 0x7f0a00ff;
        /**
         * search_button reaches offset 256, 0x7f0a0100. The upper 16 bits stay 0x7f0a throughout
         * the table because the last offset, 0x170, is far below 0x10000.
         */
        public static final int search_button = 0x7f0a0100;
        public static final int search_close_btn = 0x7f0a0101;
        public static final int search_edit_frame = 0x7f0a0102;
        public static final int search_go_btn = 0x7f0a0103;
        public static final int search_mag_icon = 0x7f0a0104;
        public static final int search_plate = 0x7f0a0105;
        public static final int search_src_text = 0x7f0a0106;
        public static final int search_voice_btn = 0x7f0a0107;
        public static final int sectionAdsRemove = 0x7f0a0108;
        public static final int sectionRewardedVideos = 0x7f0a0109;
        public static final int sectionSponsoredApp = 0x7f0a010a;
        public static final int seekbar = 0x7f0a010b;
        public static final int seekbar_value = 0x7f0a010c;
        /**
         * select_dialog_listview sorts before selected because '_' sorts below 'e'. selected then
         * takes 0x7f0a010e, offset 270.
         */
        public static final int select_dialog_listview = 0x7f0a010d;
        public static final int selected = 0x7f0a010e;
        public static final int sequential = 0x7f0a010f;
        public static final int shadowView = 0x7f0a0110;
        public static final int shortcut = 0x7f0a0111;
        public static final int showCustom = 0x7f0a0112;
        public static final int showHome = 0x7f0a0113;
        public static final int showTitle = 0x7f0a0114;
        public static final int slidingLayout = 0x7f0a0115;
        public static final int smallLabel = 0x7f0a0116;
        public static final int snackbar_action = 0x7f0a0117;
        public static final int snackbar_text = 0x7f0a0118;
        public static final int snap = 0x7f0a0119;
        public static final int snapMargins = 0x7f0a011a;
        public static final int spacer = 0x7f0a011b;
        public static final int spinner = 0x7f0a011c;
        public static final int split_action_bar = 0x7f0a011d;
        public static final int spread = 0x7f0a011e;
        public static final int spread_inside = 0x7f0a011f;
        public static final int src_atop = 0x7f0a0120;
        public static final int src_in = 0x7f0a0121;
        public static final int src_over = 0x7f0a0122;
        public static final int standard = 0x7f0a0123;
        public static final int start = 0x7f0a0124;
        public static final int status_bar_latest_event_content = 0x7f0a0125;
        public static final int stretch = 0x7f0a0126;
        public static final int submenuarrow = 0x7f0a0127;
        public static final int submit_area = 0x7f0a0128;
        public static final int switchWidget = 0x7f0a0129;
        public static final int tabMode = 0x7f0a012a;
        public static final int tagProgressView = 0x7f0a012b;
        public static final int tag_transition_group = 0x7f0a012c;
        public static final int tag_unhandled_key_event_manager = 0x7f0a012d;
        public static final int tag_unhandled_key_listeners = 0x7f0a012e;
        public static final int text = 0x7f0a012f;
        /**
         * text2 follows text because the shorter prefix comes first, and it precedes textContent
         * because '2' sorts below 'C'.
         */
        public static final int text2 = 0x7f0a0130;
        public static final int textContent = 0x7f0a0131;
        public static final int textMessage = 0x7f0a0132;
        public static final int textSpacerNoButtons = 0x7f0a0133;
        public static final int textSpacerNoTitle = 0x7f0a0134;
        public static final int textStart = 0x7f0a0135;
        public static final int textTitle = 0x7f0a0136;
        public static final int textWatcher = 0x7f0a0137;
        /**
         * text_input_password_toggle sits between textWatcher and textinput_counter, since 'W' <
         * '_' < 'i' by character code. The two input-related spellings therefore do not sit
         * together.
         */
        public static final int text_input_password_toggle = 0x7f0a0138;
        public static final int textinput_counter = 0x7f0a0139;
        public static final int textinput_error = 0x7f0a013a;
        public static final int textinput_helper_text = 0x7f0a013b;
        public static final int time = 0x7f0a013c;
        public static final int title = 0x7f0a013d;
        public static final int titleDividerNoCustom = 0x7f0a013e;
        public static final int title_template = 0x7f0a013f;
        public static final int together = 0x7f0a0140;
        public static final int toolbar = 0x7f0a0141;
        public static final int toolbarContainer = 0x7f0a0142;
        public static final int toolbarImage = 0x7f0a0143;
        public static final int toolbarSearch = 0x7f0a0144;
        public static final int top = 0x7f0a0145;
        public static final int topPanel = 0x7f0a0146;
        public static final int touch_outside = 0x7f0a0147;
        /**
         * transitionAlpha through transitionTransform (0x7f0a0148 to 0x7f0a014b) come before every
         * transition_ name. As a result, transitionPosition and transition_position differ by
         * four.
         */
        public static final int transitionAlpha = 0x7f0a0148;
        public static final int transitionName = 0x7f0a0149;
        public static final int transitionPosition = 0x7f0a014a;
        public static final int transitionTransform = 0x7f0a014b;
        public static final int transition_current_scene = 0x7f0a014c;
        public static final int transition_layout_save = 0x7f0a014d;
        public static final int transition_position = 0x7f0a014e;
        public static final int transition_scene_layoutid_cache = 0x7f0a014f;
        /**
         * transition_transform is 0x7f0a0150, five above transitionTransform at 0x7f0a014b. The
         * two spellings are distinct constants even though they share every letter.
         */
        public static final int transition_transform = 0x7f0a0150;
        public static final int tvCollapsedLocked = 0x7f0a0151;
        public static final int tvCopy = 0x7f0a0152;
        public static final int tvCreatedAt = 0x7f0a0153;
        public static final int tvEdit = 0x7f0a0154;
        public static final int tvEmpty = 0x7f0a0155;
        public static final int tvExpendedCountdown = 0x7f0a0156;
        public static final int tvExpendedTitle = 0x7f0a0157;
        /**
         * tvHashtag (0x7f0a0158) and tvHashtags (0x7f0a0159) differ only by a trailing 's'.
         * Picking the wrong one still compiles and returns the neighbouring value.
         */
        public static final int tvHashtag = 0x7f0a0158;
        public static final int tvHashtags = 0x7f0a0159;
        public static final int tvInfo = 0x7f0a015a;
        public static final int tvLockedSummary = 0x7f0a015b;
        public static final int tvPopularity = 0x7f0a015c;
        public static final int tvPopularityHashtag = 0x7f0a015d;
        public static final int tvProcessing = 0x7f0a015e;
        public static final int tvProgress = 0x7f0a015f;
        /**
         * Worked example: tvTitle is 0x7f0a0160, so its offset is 0x160 = 352, and 352 entries
         * come before it in the list.
         */
        public static final int tvTitle = 0x7f0a0160;
        public static final int tvTutorial = 0x7f0a0161;
        public static final int uniform = 0x7f0a0162;
        public static final int unlabeled = 0x7f0a0163;
        public static final int up = 0x7f0a0164;
        public static final int useLogo = 0x7f0a0165;
        public static final int vCircle = 0x7f0a0166;
        public static final int vertical = 0x7f0a0167;
        public static final int view_offset_helper = 0x7f0a0168;
        public static final int visible = 0x7f0a0169;
        /**
         * vsPane comes after visible because "vs" sorts after "vi", and it precedes webview at
         * 0x7f0a016b.
         */
        public static final int vsPane = 0x7f0a016a;
        public static final int webview = 0x7f0a016b;
        public static final int wide = 0x7f0a016c;
        public static final int width = 0x7f0a016d;
        public static final int withText = 0x7f0a016e;
        public static final int wrap = 0x7f0a016f;
        /**
         * wrap_content is last, at 0x7f0a0170, offset 368, so the table holds 369 entries.
         * Inserting a name earlier while keeping the step of one would change every later value,
         * and classes compiled earlier would keep the old inlined numbers.
         */
        public static final int wrap_content = 0x7f0a0170;
    }
}
