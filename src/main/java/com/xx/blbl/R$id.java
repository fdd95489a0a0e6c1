/*
 * Declares a table of named int constants and nothing else: no method reads or changes them, and
 * the class holds no state beyond these values. Each field is static final with a constant
 * initializer, so the Java compiler copies the number into every class that names the field, and a
 * changed value here reaches a caller only after that caller is recompiled too. Callers pass the
 * int itself, so two names sharing one value could not be told apart at run time. Declaration
 * order does not follow numeric order: the button_* group sits after web_container although its
 * values are smaller.
 */
package com.xx.blbl;

/**
 * The class is final and its only constructor is private, so it can be neither subclassed nor
 * instantiated; every member is reached statically as R$id.name.
 */
public final class R$id {
  public static final int base_container = 2131361886;

  public static final int bottom_progress_bar = 2131361894;

  public static final int circle_clip_tap_view = 2131361980;

  public static final int click_view = 2131361982;

  public static final int container_about = 2131361994;

  public static final int contentContainer = 2131361996;

  public static final int divide = 2131362029;

  public static final int dmk_view = 2131362030;

  public static final int edit_search = 2131362046;

  public static final int edit_text = 2131362047;

  public static final int fl_key = 2131362124;

  /**
   * icon_1 to icon_3 hold consecutive values 2131362151, 2131362152 and 2131362153, so icon_1 + 1
   * equals icon_2, but stepping further leaves the numbered names: icon_1 + 3 gives 2131362154,
   * the value of icon_back, not any icon_4.
   */
  public static final int icon_1 = 2131362151;

  public static final int icon_2 = 2131362152;

  public static final int icon_3 = 2131362153;

  public static final int icon_back = 2131362154;

  public static final int icon_check = 2131362155;

  public static final int icon_coin = 2131362156;

  public static final int icon_collection = 2131362157;

  public static final int icon_danmaku = 2131362158;

  public static final int icon_follow = 2131362159;

  /**
   * icon_like is 2131362162, three above icon_follow's 2131362159, so counting up in steps of one
   * from the earlier icon_* values does not land on it.
   */
  public static final int icon_like = 2131362162;

  public static final int icon_more = 2131362163;

  public static final int icon_play = 2131362165;

  public static final int icon_play_count = 2131362166;

  public static final int icon_playing = 2131362167;

  public static final int imageView = 2131362172;

  public static final int imageView_next = 2131362173;

  public static final int image_cover = 2131362175;

  public static final int image_empty = 2131362176;

  public static final int image_error = 2131362177;

  public static final int image_icon = 2131362178;

  public static final int image_info = 2131362179;

  public static final int image_search = 2131362180;

  public static final int image_top = 2131362181;

  public static final int indicator = 2131362185;

  public static final int interaction_view = 2131362187;

  public static final int loading_progress_bar = 2131362206;

  public static final int mainBackgroundImage = 2131362210;

  public static final int playerView = 2131362325;

  /**
   * progressBar (2131362333) and progress_bar (2131362334) differ only in case and underscore yet
   * are separate adjacent values; naming the wrong one still compiles and quietly refers to a
   * different element.
   */
  public static final int progressBar = 2131362333;

  public static final int progress_bar = 2131362334;

  public static final int radio_group = 2131362338;

  public static final int recyclerViewFilter = 2131362342;

  public static final int recyclerViewHotSearch = 2131362343;

  public static final int recyclerViewRelated = 2131362345;

  public static final int recyclerViewSetting = 2131362347;

  public static final int recyclerViewSuggest = 2131362348;

  public static final int recycler_view_center = 2131362350;

  public static final int recycler_view_end = 2131362351;

  public static final int root_constraint_layout = 2131362358;

  public static final int scrollView = 2131362372;

  public static final int seconds_view = 2131362384;

  public static final int setting_view = 2131362390;

  public static final int subTextView = 2131362432;

  public static final int tab_search_result = 2131362440;

  public static final int tag_inner_entity = 2131362445;

  /**
   * textView, textView2, text_view_primary and text_view_sub are four distinct values (2131362462,
   * 2131362463, 2131362501, 2131362502) despite near-identical names, so swapping one for another
   * compiles without complaint.
   */
  public static final int textView = 2131362462;

  public static final int textView2 = 2131362463;

  public static final int textViewDebug = 2131362464;

  public static final int textView_owner = 2131362465;

  public static final int text_app_name = 2131362466;

  public static final int text_badge = 2131362467;

  public static final int text_clock = 2131362468;

  public static final int text_coin = 2131362469;

  public static final int text_collection = 2131362470;

  public static final int text_danmaku_count = 2131362471;

  public static final int text_debug = 2131362472;

  public static final int text_description = 2131362474;

  public static final int text_duration = 2131362475;

  public static final int text_dynamic = 2131362476;

  public static final int text_error = 2131362477;

  public static final int text_filter = 2131362478;

  public static final int text_follow = 2131362479;

  public static final int text_follower = 2131362480;

  public static final int text_following = 2131362481;

  public static final int text_info = 2131362482;

  public static final int text_level = 2131362486;

  public static final int text_like = 2131362487;

  public static final int text_load_more = 2131362488;

  public static final int text_main_title = 2131362489;

  public static final int text_name = 2131362490;

  public static final int text_next = 2131362491;

  public static final int text_order = 2131362492;

  public static final int text_play_count = 2131362493;

  public static final int text_position = 2131362494;

  public static final int text_result = 2131362495;

  /**
   * text_sub (2131362496), text_sub_title (2131362497) and text_subtitle (2131362498) are three
   * separate constants whose names differ only by a word or an underscore.
   */
  public static final int text_sub = 2131362496;

  public static final int text_sub_title = 2131362497;

  public static final int text_subtitle = 2131362498;

  public static final int text_title = 2131362499;

  public static final int text_top_title = 2131362500;

  public static final int text_view_primary = 2131362501;

  public static final int text_view_sub = 2131362502;

  public static final int text_vip = 2131362503;

  public static final int text_watch_info = 2131362504;

  public static final int title_hot_word = 2131362515;

  public static final int title_more = 2131362516;

  public static final int title_recent = 2131362517;

  public static final int top_bar = 2131362522;

  public static final int top_title = 2131362523;

  public static final int triangle_container = 2131362536;

  public static final int tv_seconds = 2131362537;

  public static final int viewFilter = 2131362546;

  public static final int view_bottom_controller = 2131362548;

  public static final int view_button = 2131362549;

  public static final int view_cover = 2131362550;

  public static final int view_debug = 2131362551;

  public static final int view_error = 2131362552;

  public static final int view_flex_layout = 2131362553;

  public static final int view_hot_search = 2131362554;

  public static final int view_info = 2131362555;

  public static final int view_keyboard = 2131362556;

  public static final int view_login = 2131362557;

  public static final int view_name = 2131362558;

  public static final int view_next = 2131362559;

  public static final int view_pager_result = 2131362561;

  public static final int view_related = 2131362562;

  public static final int view_search_result = 2131362563;

  public static final int view_select = 2131362564;

  public static final int view_stat = 2131362565;

  public static final int view_text = 2131362566;

  public static final int view_title = 2131362567;

  public static final int view_top = 2131362568;

  public static final int view_youtube_overlay = 2131362574;

  public static final int web_container = 2131362577;

  /**
   * Numerically the button_* constants, 2131361900 to 2131361962, fall between bottom_progress_bar
   * (2131361894) and circle_clip_tap_view (2131361980); only declaration order places them here,
   * and that changes no value.
   */
  public static final int button_back = 2131361900;

  /**
   * button_back (2131361900) and button_back_1 (2131361901) are distinct adjacent values;
   * referring to one never matches the other.
   */
  public static final int button_back_1 = 2131361901;

  public static final int button_bottom = 2131361902;

  public static final int button_category = 2131361903;

  public static final int button_center = 2131361904;

  public static final int button_check_result = 2131361905;

  public static final int button_choose_episode = 2131361906;

  public static final int button_clear = 2131361907;

  public static final int button_close = 2131361908;

  public static final int button_close_related = 2131361909;

  public static final int button_coin = 2131361910;

  public static final int button_collection = 2131361911;

  public static final int button_continue_watch = 2131361912;

  public static final int button_dm_switch = 2131361913;

  public static final int button_dynamic = 2131361914;

  public static final int button_fast_forward = 2131361915;

  public static final int button_favorite = 2131361916;

  public static final int button_follow = 2131361917;

  public static final int button_follow_series = 2131361918;

  public static final int button_home = 2131361919;

  public static final int button_key = 2131361920;

  /**
   * button_key_qwe (2131361921) and button_qwe (2131361934) are separate constants, as are
   * button_key (2131361920) and button_t9 (2131361957).
   */
  public static final int button_key_qwe = 2131361921;

  public static final int button_left = 2131361922;

  public static final int button_like = 2131361923;

  public static final int button_live = 2131361924;

  public static final int button_live_settings = 2131361925;

  public static final int button_me = 2131361926;

  public static final int button_more = 2131361927;

  public static final int button_more_info = 2131361928;

  public static final int button_next = 2131361929;

  public static final int button_order = 2131361930;

  public static final int button_other_way_login = 2131361931;

  public static final int button_play = 2131361932;

  public static final int button_previous = 2131361933;

  public static final int button_qwe = 2131361934;

  /**
   * button_radio_0 through button_radio_7 take consecutive values 2131361935 to 2131361942, so
   * button_radio_0 + i equals button_radio_i for i from 0 to 7: i = 3 yields 2131361938, which is
   * button_radio_3, while i = 8 yields 2131361943, the value of button_related.
   */
  public static final int button_radio_0 = 2131361935;

  public static final int button_radio_1 = 2131361936;

  public static final int button_radio_2 = 2131361937;

  public static final int button_radio_3 = 2131361938;

  public static final int button_radio_4 = 2131361939;

  public static final int button_radio_5 = 2131361940;

  public static final int button_radio_6 = 2131361941;

  public static final int button_radio_7 = 2131361942;

  public static final int button_related = 2131361943;

  public static final int button_repeat = 2131361944;

  public static final int button_retry = 2131361945;

  public static final int button_rewind = 2131361946;

  public static final int button_right = 2131361947;

  public static final int button_search = 2131361948;

  public static final int button_setting = 2131361949;

  public static final int button_setting_about = 2131361950;

  public static final int button_setting_common = 2131361951;

  public static final int button_setting_device = 2131361952;

  public static final int button_setting_dm = 2131361953;

  public static final int button_setting_play = 2131361954;

  public static final int button_sign_out = 2131361955;

  public static final int button_subtitle = 2131361956;

  public static final int button_t9 = 2131361957;

  public static final int button_top = 2131361958;

  public static final int button_triple = 2131361959;

  public static final int button_up_info = 2131361960;

  public static final int button_uploader = 2131361961;

  public static final int button_view_space = 2131361962;

  /**
   * container (2131361993) is a different value from container_about (2131361994) and
   * contentContainer (2131361996).
   */
  public static final int container = 2131361993;

  /**
   * Like the button group, the fields from here on break numeric order: image_avatar (2131362174)
   * lies between imageView_next (2131362173) and image_cover (2131362175), which are declared much
   * earlier.
   */
  public static final int image_avatar = 2131362174;

  /**
   * recyclerView (2131362341) sits one below recyclerViewFilter (2131362342) and is a separate
   * value from recycler_view_center and recycler_view_end.
   */
  public static final int recyclerView = 2131362341;

  public static final int text_desc = 2131362473;

  /**
   * myTabView (2131362272) and tabLayout (2131362438) are unrelated values despite both naming
   * tabs.
   */
  public static final int myTabView = 2131362272;

  /**
   * recyclerViewLeft (2131362344) and recyclerViewRight (2131362346) interleave with
   * recyclerViewHotSearch (2131362343), recyclerViewRelated (2131362345) and recyclerViewSetting
   * (2131362347), so Left + 1 is recyclerViewRelated, not recyclerViewRight.
   */
  public static final int recyclerViewLeft = 2131362344;

  public static final int recyclerViewRight = 2131362346;

  public static final int tabLayout = 2131362438;

  /**
   * viewPager (2131362547) lies one above viewFilter (2131362546) and is a separate value from
   * view_pager_result (2131362561).
   */
  public static final int viewPager = 2131362547;

  /**
   * The private constructor is the only one, so no code outside this class can create an instance;
   * its empty body sets no state.
   */
  private R$id() {
  }
}
