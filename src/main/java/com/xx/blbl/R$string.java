/*
 * Declares named int constants, one per string entry name, with no methods and no state besides
 * these values. A field holds a number, not characters: concatenating app_name into a message
 * yields the digits 2131886118, so a caller must turn the number into text elsewhere before
 * showing it. As static final constants with constant initializers they are inlined into
 * referencing classes at compile time, so editing a value requires recompiling those classes.
 * Declaration order is not numeric order: about_desc is declared near the end although 2131886108
 * lies between about_app and accept.
 */
package com.xx.blbl;

/**
 * Final with a single private constructor, so the class cannot be subclassed or instantiated and
 * its fields are read statically as R$string.name.
 */
public final class R$string {
  /**
   * about_app (2131886107) and about_desc (2131886108) are adjacent values even though about_desc
   * is declared at the bottom of the class.
   */
  public static final int about_app = 2131886107;

  public static final int accept = 2131886109;

  public static final int account = 2131886110;

  public static final int after_play = 2131886111;

  public static final int allWeb = 2131886112;

  public static final int all_dynamic = 2131886113;

  public static final int allow_vip_colorful_dm = 2131886114;

  public static final int animation = 2131886116;

  public static final int app_exit = 2131886117;

  public static final int app_name = 2131886118;

  public static final int attachment_summary_off = 2131886145;

  /**
   * audioTrack (2131886146), audio_ (2131886147) and audio_codec_ (2131886148) are three separate
   * constants; names here must be copied exactly, including trailing underscores.
   */
  public static final int audioTrack = 2131886146;

  public static final int audio_ = 2131886147;

  public static final int audio_codec_ = 2131886148;

  public static final int auto = 2131886149;

  public static final int badge = 2131886150;

  public static final int button_check_scan_result = 2131886157;

  public static final int cache_limit = 2131886158;

  public static final int cancel = 2131886166;

  public static final int cartoon = 2131886167;

  public static final int change_resolution_need_vip = 2131886168;

  public static final int check_version = 2131886172;

  public static final int choose_episode = 2131886173;

  public static final int clear_cache = 2131886174;

  public static final int close = 2131886176;

  /**
   * coin_ (2131886177) and coin_number_ (2131886178) are distinct from give_coin (2131886325),
   * give_coin_ (2131886326) and give_coin_number (2131886327), so a trailing underscore or a
   * prefix selects a different entry.
   */
  public static final int coin_ = 2131886177;

  public static final int coin_number_ = 2131886178;

  /**
   * collection (2131886179) and collection_ (2131886180) differ only by the trailing underscore.
   */
  public static final int collection = 2131886179;

  public static final int collection_ = 2131886180;

  public static final int com_google_firebase_crashlytics_mapping_file_id = 2131886181;

  public static final int common_setting = 2131886198;

  public static final int confirm = 2131886201;

  public static final int continuation_play = 2131886202;

  public static final int continue_watch = 2131886203;

  public static final int dance = 2131886205;

  public static final int debug_info = 2131886206;

  public static final int default_audio_track = 2131886207;

  public static final int default_play_speed = 2131886208;

  public static final int default_start_page = 2131886209;

  public static final int default_video_quality = 2131886210;

  public static final int default_web_client_id = 2131886211;

  public static final int device_info = 2131886212;

  /**
   * dm (2131886213) and dm_ (2131886214) are separate values; the dm_* settings names that follow
   * continue upward from 2131886215.
   */
  public static final int dm = 2131886213;

  public static final int dm_ = 2131886214;

  public static final int dm_allow_bottom = 2131886215;

  public static final int dm_allow_top = 2131886216;

  public static final int dm_alpha = 2131886217;

  public static final int dm_filter_weight = 2131886218;

  public static final int dm_filter_weight_tip = 2131886219;

  public static final int dm_screen_area = 2131886220;

  public static final int dm_setting = 2131886221;

  public static final int dm_speed = 2131886222;

  public static final int dm_switch = 2131886223;

  public static final int dm_text_size = 2131886224;

  public static final int documentary = 2131886225;

  public static final int dynamic = 2131886226;

  public static final int dynamic_count_ = 2131886227;

  public static final int empty = 2131886228;

  public static final int empty_data = 2131886229;

  public static final int empty_keyword = 2131886230;

  public static final int entainment = 2131886231;

  public static final int episodes = 2131886232;

  public static final int fashion = 2131886291;

  public static final int fast_forward = 2131886292;

  public static final int favorite_ = 2131886293;

  public static final int ff_duration = 2131886294;

  public static final int ff_seek_second = 2131886295;

  public static final int film_and_television = 2131886296;

  public static final int filter_area = 2131886297;

  public static final int filter_order = 2131886298;

  public static final int filter_pay_type = 2131886299;

  public static final int filter_publish = 2131886300;

  public static final int filter_season = 2131886301;

  public static final int filter_spoken = 2131886302;

  public static final int filter_status = 2131886303;

  public static final int filter_style = 2131886304;

  public static final int filter_type = 2131886305;

  public static final int filter_year = 2131886306;

  public static final int finished = 2131886307;

  public static final int follow = 2131886308;

  public static final int follow_animation = 2131886309;

  public static final int follow_as_friend = 2131886310;

  public static final int follow_series = 2131886311;

  public static final int followed = 2131886312;

  public static final int followed_animation = 2131886313;

  public static final int followed_series = 2131886314;

  public static final int follower_count_ = 2131886315;

  public static final int following_animation = 2131886316;

  public static final int following_count_ = 2131886317;

  public static final int following_series = 2131886318;

  public static final int food = 2131886319;

  /**
   * The weekday values follow name spelling, not week order: ranked by value they run friday,
   * monday, saturday, sunday, thursday, tuesday, wednesday, so a day's position in the week cannot
   * be computed by adding an offset to monday (2131886398).
   */
  public static final int friday = 2131886320;

  public static final int fullscreen_app = 2131886321;

  public static final int fullscreen_app_tip = 2131886322;

  public static final int game = 2131886323;

  public static final int gcm_defaultSenderId = 2131886324;

  public static final int give_coin = 2131886325;

  public static final int give_coin_ = 2131886326;

  public static final int give_coin_number = 2131886327;

  public static final int give_coin_number_tip = 2131886328;

  public static final int google_api_key = 2131886329;

  public static final int google_app_id = 2131886330;

  public static final int google_crash_reporting_api_key = 2131886331;

  public static final int google_storage_bucket = 2131886332;

  public static final int has_update = 2131886333;

  public static final int hi_resolution_get_url = 2131886334;

  public static final int history = 2131886336;

  public static final int home = 2131886337;

  public static final int hot = 2131886338;

  public static final int hot_live = 2131886339;

  public static final int hot_search = 2131886340;

  public static final int image_quality = 2131886342;

  public static final int information = 2131886343;

  public static final int kichiku = 2131886345;

  public static final int knowledge = 2131886346;

  public static final int last_watch_ = 2131886347;

  public static final int later_watch = 2131886348;

  public static final int level_ = 2131886349;

  public static final int lifestyle = 2131886350;

  /**
   * like (2131886351), like_ (2131886352) and liked_ (2131886353) are three adjacent but distinct
   * constants.
   */
  public static final int like = 2131886351;

  public static final int like_ = 2131886352;

  public static final int liked_ = 2131886353;

  public static final int live = 2131886354;

  public static final int live_quality = 2131886355;

  public static final int living = 2131886356;

  public static final int loading = 2131886357;

  public static final int login_need_mouse = 2131886358;

  public static final int me = 2131886397;

  public static final int monday = 2131886398;

  /**
   * more (2131886399), more_ (2131886400), more_content (2131886401) and more_mark (2131886402)
   * are separate consecutive values, so a one-character slip in the name changes which entry a
   * caller gets.
   */
  public static final int more = 2131886399;

  public static final int more_ = 2131886400;

  public static final int more_content = 2131886401;

  public static final int more_mark = 2131886402;

  public static final int more_quality_tip = 2131886403;

  public static final int movie = 2131886404;

  public static final int music = 2131886467;

  public static final int my_follower = 2131886468;

  public static final int my_following = 2131886469;

  public static final int my_space = 2131886470;

  public static final int need_sign_in = 2131886471;

  /**
   * negative_sequence (2131886472) and positive_sequence (2131886499) are not adjacent, so one
   * cannot be derived from the other by adding one.
   */
  public static final int negative_sequence = 2131886472;

  public static final int net_error = 2131886473;

  public static final int new_series_update = 2131886474;

  public static final int next = 2131886475;

  public static final int next_ep = 2131886476;

  public static final int no_update = 2131886477;

  /**
   * off (2131886479) and on (2131886480) are adjacent in that order, so off + (flag ? 1 : 0)
   * evaluates to on when flag is true and to off when it is false.
   */
  public static final int off = 2131886479;

  public static final int on = 2131886480;

  public static final int other_series_ = 2131886481;

  public static final int other_way_login = 2131886482;

  public static final int password = 2131886483;

  public static final int pause = 2131886489;

  public static final int pet = 2131886490;

  public static final int play = 2131886491;

  public static final int playLine = 2131886492;

  public static final int playSpeed = 2131886493;

  public static final int play_fail_vip = 2131886494;

  public static final int play_finish_exit_player = 2131886495;

  public static final int play_order = 2131886496;

  public static final int play_pause = 2131886497;

  public static final int play_setting = 2131886498;

  public static final int positive_sequence = 2131886499;

  /**
   * previous_ep (2131886501) lies well above next_ep (2131886476); the two are not a consecutive
   * pair.
   */
  public static final int previous_ep = 2131886501;

  public static final int project_id = 2131886502;

  public static final int pub_to_ = 2131886503;

  public static final int publish_at = 2131886504;

  public static final int qwe_keyboard = 2131886505;

  public static final int recent_search = 2131886506;

  public static final int recent_update = 2131886507;

  public static final int recommend = 2131886508;

  public static final int recommend_area = 2131886509;

  public static final int recommend_live = 2131886510;

  public static final int reject = 2131886511;

  public static final int related_video = 2131886512;

  public static final int retry = 2131886513;

  public static final int rewind = 2131886514;

  public static final int saturday = 2131886515;

  public static final int scan_sign_in = 2131886516;

  public static final int science = 2131886517;

  public static final int screen_ratio = 2131886518;

  public static final int search = 2131886519;

  public static final int search_empty = 2131886520;

  public static final int serialise = 2131886525;

  public static final int series = 2131886526;

  public static final int series_already_open = 2131886527;

  public static final int setting = 2131886528;

  public static final int show_bottom_progress_bar = 2131886529;

  public static final int show_debug = 2131886530;

  public static final int show_dm_switch = 2131886531;

  public static final int show_next_previous = 2131886532;

  public static final int show_re_ff = 2131886533;

  public static final int show_subtitle_default = 2131886534;

  public static final int show_video_detail = 2131886535;

  public static final int sign_in = 2131886538;

  public static final int sign_in_other_way = 2131886539;

  public static final int sign_out = 2131886540;

  public static final int simple_key_press = 2131886541;

  public static final int simple_key_press_tip = 2131886542;

  public static final int sport = 2131886543;

  public static final int start_watch = 2131886544;

  public static final int subtitle = 2131886546;

  public static final int subtitle_text_size = 2131886547;

  public static final int sunday = 2131886549;

  public static final int t9_keyboard = 2131886550;

  public static final int theme = 2131886551;

  public static final int thursday = 2131886552;

  public static final int tip_play_from_history = 2131886553;

  public static final int total_rank = 2131886554;

  public static final int triple_action = 2131886555;

  public static final int tuesday = 2131886556;

  public static final int unavailable = 2131886557;

  public static final int up_info = 2131886558;

  public static final int use_blbl_scan = 2131886559;

  public static final int user = 2131886560;

  public static final int user_agree = 2131886561;

  public static final int user_agree_title = 2131886562;

  /**
   * video (2131886565), video_ (2131886566), video_codec (2131886567) and video_codec_
   * (2131886568) form four distinct values where only underscores and the codec word differ.
   */
  public static final int video = 2131886565;

  public static final int video_ = 2131886566;

  public static final int video_codec = 2131886567;

  public static final int video_codec_ = 2131886568;

  public static final int video_info = 2131886569;

  public static final int video_order = 2131886570;

  public static final int video_page = 2131886571;

  public static final int video_play_exit = 2131886572;

  public static final int video_quality = 2131886573;

  public static final int view_ = 2131886574;

  public static final int watch = 2131886575;

  public static final int watching_ = 2131886576;

  public static final int wednesday = 2131886577;

  /**
   * about_desc is declared out of numeric order; its value 2131886108 sits between about_app and
   * accept, and its position here has no effect on the number.
   */
  public static final int about_desc = 2131886108;

  /**
   * zone holds 2131886578, the largest value among these fields, one above wednesday (2131886577).
   */
  public static final int zone = 2131886578;

  /**
   * The sole constructor is private with an empty body, so instances cannot be created from
   * outside and none carry state.
   */
  private R$string() {
  }
}
