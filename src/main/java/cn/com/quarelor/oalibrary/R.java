package cn.com.quarelor.oalibrary;

public final class R {

    public static final class attr {
        public static final int bottomEdgeSwipeOffset = 2130903098;
        public static final int clickToClose = 2130903121;
        public static final int drag_edge = 2130903158;
        public static final int leftEdgeSwipeOffset = 2130903194;
        public static final int lib_aspect = 2130903195;
        public static final int lib_bottomEdgeSwipeOffset = 2130903196;
        public static final int lib_circleGreen = 2130903197;
        public static final int lib_circleNormal = 2130903198;
        public static final int lib_circlePadding = 2130903199;
        public static final int lib_circleRed = 2130903200;
        public static final int lib_clickToClose = 2130903201;
        public static final int lib_contentView = 2130903202;
        public static final int lib_drag_edge = 2130903203;
        public static final int lib_effect = 2130903204;
        public static final int lib_fillColor = 2130903205;
        public static final int lib_headerView = 2130903206;
        public static final int lib_isHeaderParallax = 2130903207;
        public static final int lib_leftEdgeSwipeOffset = 2130903208;
        public static final int lib_lineColor = 2130903209;
        public static final int lib_max_velocity = 2130903210;
        public static final int lib_only_animate_fling = 2130903211;
        public static final int lib_only_animate_new_items = 2130903212;
        public static final int lib_pageColor = 2130903213;
        public static final int lib_pstsDividerColor = 2130903214;
        public static final int lib_pstsDividerPadding = 2130903215;
        public static final int lib_pstsIndicatorColor = 2130903216;
        public static final int lib_pstsIndicatorHeight = 2130903217;
        public static final int lib_pstsScrollOffset = 2130903218;
        public static final int lib_pstsShouldExpand = 2130903219;
        public static final int lib_pstsTabBackground = 2130903220;
        public static final int lib_pstsTabPaddingLeftRight = 2130903221;
        public static final int lib_pstsTextAllCaps = 2130903222;
        public static final int lib_pstsUnderlineColor = 2130903223;
        public static final int lib_pstsUnderlineHeight = 2130903224;
        public static final int lib_radius = 2130903225;
        public static final int lib_rightEdgeSwipeOffset = 2130903226;
        public static final int lib_show_mode = 2130903227;
        public static final int lib_simulate_grid_with_list = 2130903228;
        public static final int lib_strokeColor = 2130903229;
        public static final int lib_strokeWidth = 2130903230;
        public static final int lib_textSize = 2130903231;
        public static final int lib_topEdgeSwipeOffset = 2130903232;
        public static final int lib_wrongLineColor = 2130903233;
        public static final int lib_zoomView = 2130903234;
        public static final int rightEdgeSwipeOffset = 2130903313;
        public static final int show_mode = 2130903335;
        public static final int topEdgeSwipeOffset = 2130903396;
    }

    public static final class color {
        public static final int lib_date_number_text_color = 2131034241;
        public static final int lib_default_circle_indecator_stroke_color = 2131034242;
        public static final int lib_default_circle_indicator_fill_color = 2131034243;
        public static final int lib_default_circle_indicator_page_color = 2131034244;
        public static final int lib_header_title_color = 2131034245;
        public static final int lib_possible_result_points = 2131034246;
        public static final int lib_result_view = 2131034247;
        public static final int lib_text_gary = 2131034248;
        public static final int lib_text_tab_choose = 2131034249;
        public static final int lib_viewfinder_mask = 2131034250;
        public static final int possible_result_points = 2131034310;
        public static final int result_view = 2131034327;
        public static final int viewfinder_laser = 2131034368;
        public static final int viewfinder_mask = 2131034369;
    }

    public static final class dimen {
        public static final int lib_action_button_content_margin = 2131099754;
        public static final int lib_action_button_margin = 2131099755;
        public static final int lib_action_button_size = 2131099756;
        public static final int lib_action_menu_radius = 2131099757;
        public static final int lib_activity_horizontal_margin = 2131099758;
        public static final int lib_activity_vertical_margin = 2131099759;
        public static final int lib_day_margin = 2131099760;
        public static final int lib_default_circle_indicator_circle_padding = 2131099761;
        public static final int lib_default_circle_indicator_radius = 2131099762;
        public static final int lib_default_circle_indicator_stroke_width = 2131099763;
        public static final int lib_dgv_overlap_if_switch_straight_line = 2131099764;
        public static final int lib_first_day_margin = 2131099765;
        public static final int lib_footer_height = 2131099766;
        public static final int lib_footer_padding = 2131099767;
        public static final int lib_header_height = 2131099768;
        public static final int lib_min_cell_height = 2131099769;
        public static final int lib_min_cell_width = 2131099770;
        public static final int lib_sub_action_button_content_margin = 2131099771;
        public static final int lib_sub_action_button_size = 2131099772;
        public static final int lib_text_height_width = 2131099773;
        public static final int lib_week_height = 2131099774;
    }

    public static final class drawable {
        public static final int lib_arrow_down = 2131165823;
        public static final int lib_arrow_up = 2131165824;
        public static final int lib_background_tab = 2131165825;
        public static final int lib_bg_day = 2131165826;
        public static final int lib_btn_upload = 2131165827;
        public static final int lib_button_action = 2131165828;
        public static final int lib_button_action_selector = 2131165829;
        public static final int lib_button_action_touch = 2131165830;
        public static final int lib_choose_day = 2131165831;
        public static final int lib_date_number_background = 2131165832;
        public static final int lib_day_selected = 2131165833;
        public static final int lib_navigation_next_item = 2131165834;
        public static final int lib_navigation_previous_item = 2131165835;
        public static final int lib_normal_day = 2131165836;
        public static final int lib_pin_progress_shadow = 2131165837;
        public static final int lib_quickcontact_badge_overlay_normal_light = 2131165838;
        public static final int lib_scan_laser = 2131165839;
        public static final int lib_tab_bar_center = 2131165840;
        public static final int lib_tab_bar_left = 2131165841;
        public static final int lib_tab_bar_right = 2131165842;
        public static final int lib_tab_center_normal = 2131165843;
        public static final int lib_tab_center_selected = 2131165844;
        public static final int lib_tab_indicator = 2131165845;
        public static final int lib_tab_indicator_normal = 2131165846;
        public static final int lib_tab_indicator_press = 2131165847;
        public static final int lib_tab_left_normal = 2131165848;
        public static final int lib_tab_left_selected = 2131165849;
        public static final int lib_tab_press = 2131165850;
        public static final int lib_tab_right_normal = 2131165851;
        public static final int lib_tab_right_selected = 2131165852;
        public static final int lib_today = 2131165853;
    }

    public static final class id {
        public static final int content_layout = 2131230974;
        public static final int footer_arrow = 2131231093;
        public static final int footer_hint_text = 2131231094;
        public static final int footer_layout = 2131231095;
        public static final int footer_progressbar = 2131231097;
        public static final int header_arrow = 2131231171;
        public static final int header_content = 2131231172;
        public static final int header_hint_text = 2131231173;
        public static final int header_hint_time = 2131231174;
        public static final int header_layout = 2131231175;
        public static final int header_progressbar = 2131231176;
        public static final int header_text_layout = 2131231177;
        public static final int lay_down = 2131231315;
        public static final int lib_auto_focus = 2131231339;
        public static final int lib_cards = 2131231341;
        public static final int lib_curl = 2131231342;
        public static final int lib_decode = 2131231343;
        public static final int lib_decode_failed = 2131231344;
        public static final int lib_decode_succeeded = 2131231345;
        public static final int lib_fade = 2131231346;
        public static final int lib_fan = 2131231347;
        public static final int lib_flip = 2131231348;
        public static final int lib_fly = 2131231349;
        public static final int lib_grow = 2131231350;
        public static final int lib_helix = 2131231351;
        public static final int lib_launch_product_query = 2131231352;
        public static final int lib_lay_down = 2131231353;
        public static final int lib_lockHeight = 2131231355;
        public static final int lib_lockWidth = 2131231356;
        public static final int lib_md__drawer = 2131231357;
        public static final int lib_pull_out = 2131231358;
        public static final int lib_quit = 2131231359;
        public static final int lib_restart_preview = 2131231360;
        public static final int lib_return_scan_result = 2131231361;
        public static final int lib_reverse_fly = 2131231362;
        public static final int lib_scrollview = 2131231364;
        public static final int lib_search_book_contents_failed = 2131231365;
        public static final int lib_search_book_contents_succeeded = 2131231366;
        public static final int lib_slide_in = 2131231367;
        public static final int lib_square = 2131231368;
        public static final int lib_standard = 2131231369;
        public static final int lib_tilt = 2131231370;
        public static final int lib_twirl = 2131231372;
        public static final int lib_wave = 2131231373;
        public static final int lib_zipper = 2131231374;
        public static final int line = 2131231377;
        public static final int pull_out = 2131231578;
        public static final int rl = 2131231666;
        public static final int textView1 = 2131231792;
        public static final int today_frame = 2131231837;
    }

    public static final class layout {
        public static final int lib_day_of_week = 2131361997;
        public static final int lib_day_view = 2131361998;
        public static final int lib_vw_footer = 2131361999;
        public static final int lib_vw_header = 2131362000;
        public static final int lib_vw_xscrollview_layout = 2131362001;
    }

    public static final class raw {
        public static final int beep = 2131427334;
    }

    public static final class string {
        public static final int lib_alert = 2131493331;
        public static final int lib_bottom_hint = 2131493332;
        public static final int lib_button_ok = 2131493333;
        public static final int lib_department = 2131493334;
        public static final int lib_footer_hint_load_normal = 2131493335;
        public static final int lib_footer_hint_load_ready = 2131493336;
        public static final int lib_friday = 2131493337;
        public static final int lib_header_hint_refresh_loading = 2131493338;
        public static final int lib_header_hint_refresh_normal = 2131493339;
        public static final int lib_header_hint_refresh_ready = 2131493340;
        public static final int lib_header_hint_refresh_time = 2131493341;
        public static final int lib_monday = 2131493342;
        public static final int lib_msg_camera_framework_bug = 2131493343;
        public static final int lib_saturday = 2131493344;
        public static final int lib_sunday = 2131493345;
        public static final int lib_thursday = 2131493346;
        public static final int lib_top_hint = 2131493347;
        public static final int lib_tuesday = 2131493348;
        public static final int lib_wednesday = 2131493349;
    }

    public static final class styleable {
        public static final int SwipeLayout_bottomEdgeSwipeOffset = 0;
        public static final int SwipeLayout_clickToClose = 1;
        public static final int SwipeLayout_drag_edge = 2;
        public static final int SwipeLayout_leftEdgeSwipeOffset = 3;
        public static final int SwipeLayout_rightEdgeSwipeOffset = 4;
        public static final int SwipeLayout_show_mode = 5;
        public static final int SwipeLayout_topEdgeSwipeOffset = 6;
        public static final int lib_CircleViewPager_lib_circlePadding = 0;
        public static final int lib_CircleViewPager_lib_fillColor = 1;
        public static final int lib_CircleViewPager_lib_pageColor = 2;
        public static final int lib_CircleViewPager_lib_radius = 3;
        public static final int lib_CircleViewPager_lib_strokeColor = 4;
        public static final int lib_CircleViewPager_lib_strokeWidth = 5;
        public static final int lib_JazzyListView_lib_effect = 0;
        public static final int lib_JazzyListView_lib_max_velocity = 1;
        public static final int lib_JazzyListView_lib_only_animate_fling = 2;
        public static final int lib_JazzyListView_lib_only_animate_new_items = 3;
        public static final int lib_JazzyListView_lib_simulate_grid_with_list = 4;
        public static final int lib_LockPatternView_lib_aspect = 0;
        public static final int lib_LockPatternView_lib_circleGreen = 1;
        public static final int lib_LockPatternView_lib_circleNormal = 2;
        public static final int lib_LockPatternView_lib_circleRed = 3;
        public static final int lib_LockPatternView_lib_lineColor = 4;
        public static final int lib_LockPatternView_lib_wrongLineColor = 5;
        public static final int lib_PagerSlidingTabStrip_lib_pstsDividerColor = 0;
        public static final int lib_PagerSlidingTabStrip_lib_pstsDividerPadding = 1;
        public static final int lib_PagerSlidingTabStrip_lib_pstsIndicatorColor = 2;
        public static final int lib_PagerSlidingTabStrip_lib_pstsIndicatorHeight = 3;
        public static final int lib_PagerSlidingTabStrip_lib_pstsScrollOffset = 4;
        public static final int lib_PagerSlidingTabStrip_lib_pstsShouldExpand = 5;
        public static final int lib_PagerSlidingTabStrip_lib_pstsTabBackground = 6;
        public static final int lib_PagerSlidingTabStrip_lib_pstsTabPaddingLeftRight = 7;
        public static final int lib_PagerSlidingTabStrip_lib_pstsTextAllCaps = 8;
        public static final int lib_PagerSlidingTabStrip_lib_pstsUnderlineColor = 9;
        public static final int lib_PagerSlidingTabStrip_lib_pstsUnderlineHeight = 10;
        public static final int lib_PullToZoomView_lib_contentView = 0;
        public static final int lib_PullToZoomView_lib_headerView = 1;
        public static final int lib_PullToZoomView_lib_isHeaderParallax = 2;
        public static final int lib_PullToZoomView_lib_zoomView = 3;
        public static final int lib_SwipeLayout_lib_bottomEdgeSwipeOffset = 0;
        public static final int lib_SwipeLayout_lib_clickToClose = 1;
        public static final int lib_SwipeLayout_lib_drag_edge = 2;
        public static final int lib_SwipeLayout_lib_leftEdgeSwipeOffset = 3;
        public static final int lib_SwipeLayout_lib_rightEdgeSwipeOffset = 4;
        public static final int lib_SwipeLayout_lib_show_mode = 5;
        public static final int lib_SwipeLayout_lib_topEdgeSwipeOffset = 6;
        public static final int lib_auto3d_lib_textSize = 0;
        public static final int[] SwipeLayout = {R.attr.bottomEdgeSwipeOffset, R.attr.clickToClose, R.attr.drag_edge, R.attr.leftEdgeSwipeOffset, R.attr.rightEdgeSwipeOffset, R.attr.show_mode, R.attr.topEdgeSwipeOffset};
        public static final int[] lib_CircleViewPager = {R.attr.lib_circlePadding, R.attr.lib_fillColor, R.attr.lib_pageColor, R.attr.lib_radius, R.attr.lib_strokeColor, R.attr.lib_strokeWidth};
        public static final int[] lib_JazzyListView = {R.attr.lib_effect, R.attr.lib_max_velocity, R.attr.lib_only_animate_fling, R.attr.lib_only_animate_new_items, R.attr.lib_simulate_grid_with_list};
        public static final int[] lib_LockPatternView = {R.attr.lib_aspect, R.attr.lib_circleGreen, R.attr.lib_circleNormal, R.attr.lib_circleRed, R.attr.lib_lineColor, R.attr.lib_wrongLineColor};
        public static final int[] lib_PagerSlidingTabStrip = {R.attr.lib_pstsDividerColor, R.attr.lib_pstsDividerPadding, R.attr.lib_pstsIndicatorColor, R.attr.lib_pstsIndicatorHeight, R.attr.lib_pstsScrollOffset, R.attr.lib_pstsShouldExpand, R.attr.lib_pstsTabBackground, R.attr.lib_pstsTabPaddingLeftRight, R.attr.lib_pstsTextAllCaps, R.attr.lib_pstsUnderlineColor, R.attr.lib_pstsUnderlineHeight};
        public static final int[] lib_PullToZoomView = {R.attr.lib_contentView, R.attr.lib_headerView, R.attr.lib_isHeaderParallax, R.attr.lib_zoomView};
        public static final int[] lib_SwipeLayout = {R.attr.lib_bottomEdgeSwipeOffset, R.attr.lib_clickToClose, R.attr.lib_drag_edge, R.attr.lib_leftEdgeSwipeOffset, R.attr.lib_rightEdgeSwipeOffset, R.attr.lib_show_mode, R.attr.lib_topEdgeSwipeOffset};
        public static final int[] lib_auto3d = {R.attr.lib_textSize};
    }
}
