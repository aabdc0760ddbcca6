package com.renlalio.cloudappyf;

public final class R {
    
    public static final class string {

		public static final int url_app = 2131297771;
		public static final int url_app_beta = 2131297772;
		public static final int url_app_wy = 2131297773;
		public static final int url_app_wy_beta = 2131297774;
		public static final int url_yf_login = 2131297906;
		public static final int packagename = 2131297770;
		
		public static final int launch = 2131296275;
		public static final int quit = 2131296276;
		public static final int welcome = 2131296348;
		public static final int str_text = 2131296347;
		public static final int scan_redue = 2131296351;
		public static final int scan = 2131296350;
		public static final int redue = 2131296349;
		public static final int main_tab_3 = 2131296326;
		public static final int main_tab_2 = 2131296325;
		public static final int main_tab_1 = 2131296324;
		public static final int main_tab_0 = 2131296323;
		public static final int ui_current_user = 2131296322;
		public static final int order_comments = 2131296321;
		public static final int order_attachments = 2131296320;
		public static final int order_details = 2131296319;
		public static final int order_category = 2131296318;
		public static final int order_categories = 2131296317;
		public static final int order_s_room_fur_new = 2131296335;
		public static final int xlistview_footer_hint_normal = 2131296345;
		public static final int xlistview_footer_hint_ready = 2131296346;
		public static final int xlistview_header_last_time = 2131296344;
		public static final int xlistview_header_hint_loading = 2131296343;
		public static final int xlistview_header_hint_ready = 2131296342;
		public static final int xlistview_header_hint_normal = 2131296341;
		
		public static final int room_id_9 = 2131296408;
		public static final int room_id_8 = 2131296407;
		public static final int room_id_7 = 2131296406;
		public static final int room_id_6 = 2131296405;
		public static final int room_id_5 = 2131296404;
		public static final int room_id_4 = 2131296403;
		public static final int room_id_3 = 2131296402;
		public static final int room_id_2 = 2131296401;
		public static final int room_id_1 = 2131296400;
		public static final int room_id_0 = 2131296399;
		public static final int path = 2131296388;
		public static final int room_type_9 = 2131296398;
		public static final int room_type_8 = 2131296397;
		public static final int room_type_7 = 2131296396;
		public static final int room_type_6 = 2131296395;
		public static final int room_type_5 = 2131296394;
		public static final int room_type_4 = 2131296393;
		public static final int room_type_3 = 2131296392;
		public static final int room_type_2 = 2131296391;
		public static final int room_type_1 = 2131296390;
		public static final int room_type_0 = 2131296389;
		public static final int picture_count = 2131296386;
		public static final int setup_wallpaper_success = 2131296384;
		public static final int unkonw_err = 2131296385;
		public static final int picture_size = 2131296382;
		public static final int picture_modified_date = 2131296383;
		public static final int picture_path = 2131296381;
		public static final int picture_name = 2131296380;
		public static final int picture_file = 2131296378;
		public static final int retate_back = 2131296370;
		public static final int setup_favarete = 2131296374;
		public static final int setup_wallpaper = 2131296373;
		public static final int tosmaller = 2131296372;
		public static final int tolarger = 2131296371;
		public static final int retate_right = 2131296369;
		public static final int retate_left = 2131296368;
		public static final int switchmodel = 2131296367;
		public static final int setupfor = 2131296365;
		public static final int quite = 2131296364;
		public static final int retate = 2131296361;
		public static final int thumbnail = 2131296362;
		public static final int stop_anim = 2131296360;
		public static final int set_effects = 2131296359;
		public static final int no_memory = 2131296357;
		public static final int no_picture = 2131296356;
		public static final int no_sdcard = 2131296355;
		public static final int scan_text = 2131296271;
		public static final int setting_dialog_warning = 2131297889;
		public static final int key_draw_info_showmode = 2131297894;
		public static final int key_drawroom_show_tooltip4 = 2131297893;
		public static final int key_drawroom_show_tooltip3 = 2131297892;
		public static final int key_drawroom_show_tooltip2 = 2131297891;
		public static final int key_drawroom_show_tooltip1 = 2131297890;
		public static final int settings_error = 2131296270;
		public static final int screen_density_dpi = 2131297888;
		public static final int screen_height = 2131297887;
		public static final int ok = 2131296352;
		public static final int screen_width = 2131297886;

		public static final int sd_gallery_link_cache_file_name = 2131297884;
		public static final int separator = 2131297885;
/****************items中的widget******************/
		public static final int menu_wxheader_pop2_0 = 2131297735;
		public static final int menu_wxheader_pop_1 = 2131297734;
		public static final int menu_wxheader_pop_0 = 2131297733;
		public static final int menu_wxcustomer_pop_1 = 2131297732;
		public static final int menu_wxcustomer_pop_0 = 2131297731;
		//roomlist_album
		public static final int item_roomlist_album_0 = 2131297730;
		//item_order_package
		public static final int item_order_package_5 = 2131297729;
		public static final int item_order_package_4 = 2131297728;
		public static final int item_order_package_3 = 2131297727;
		public static final int item_order_package_2 = 2131297726;
		public static final int item_order_package_1 = 2131297725;
		public static final int item_order_package_0 = 2131297724;
		//item_order_category
		public static final int item_order_category_2 = 2131297723;
		public static final int item_order_category_1 = 2131297722;
		public static final int item_order_category_0 = 2131297721;
		//item_message
		public static final int item_message_1 = 2131297720;
		public static final int item_message_0 = 2131297719;
		public static final int ruler_late = 2131297765;
		//item_map_route_detail
		public static final int item_map_route_detail_0 = 2131297718;
		//item_map_routeline
		public static final int item_map_routeline_2 = 2131297717;
		public static final int item_map_routeline_1 = 2131297716;
		public static final int item_map_routeline_0 = 2131297715;
		//item_histroy
		public static final int item_histroy_0 = 2131297714;
		//item_customer_list_select
		public static final int item_customer_list_select_2 = 2131297713;
		public static final int item_customer_list_select_1 = 2131297712;
		public static final int item_customer_list_select_0 = 2131297711;
		//item_customer_list
		public static final int item_customer_list_4 = 2131297710;
		public static final int item_customer_list_3 = 2131297709;
		public static final int item_customer_list_2 = 2131297708;
		public static final int item_customer_list_1 = 2131297707;
		public static final int item_customer_list_0 = 2131297706;
		//gesture_edit
		public static final int gesture_edit_0 = 2131297705;
		//gestures_list
		public static final int gestures_list_0 = 2131297704;
		//gallery_view_bk
		public static final int gallery_view_bk_1 = 2131297703;
		public static final int gallery_view_bk_0 = 2131297702;
		//fragment_tab_activity
		public static final int fragment_tab_activity_0 = 2131297701;
		//fragment_common
		public static final int fragment_common_0 = 2131297700;
		
		/****************widget与activity******************/
		public static final int notification_progress_dialog_1 = 2131297737;
		public static final int notification_progress_dialog_0 = 2131297736;
		public static final int post_client_1 = 2131297739;
		public static final int post_client_0 = 2131297738;
		public static final int preference_activity_13 = 2131297753;
		public static final int preference_activity_12 = 2131297752;
		public static final int preference_activity_11 = 2131297751;
		public static final int preference_activity_10 = 2131297750;
		public static final int preference_activity_9 = 2131297749;
		public static final int preference_activity_8 = 2131297748;
		public static final int preference_activity_7 = 2131297747;
		public static final int preference_activity_6 = 2131297746;
		public static final int preference_activity_5 = 2131297745;
		public static final int preference_activity_4 = 2131297744;
		public static final int preference_activity_3 = 2131297743;
		public static final int preference_activity_2 = 2131297742;
		public static final int preference_activity_1 = 2131297741;
		public static final int preference_activity_0 = 2131297740;
		public static final int send_all_msm_layout_0 = 2131297754;
		public static final int view_input_size_0 = 2131297755;
		public static final int view_scrollview_head_1 = 2131297757;
		public static final int view_scrollview_head_0 = 2131297756;
		public static final int widget_eidt_tab_0 = 2131297758;
		//xlistview
		public static final int xlistview_header_0 = 2131297759;

		// 用户身份
		public static final int userBrand  = 2131297897;
		public static final int key_userrealname  = 2131297898;
		public static final int key_user_notify_id  = 2131297899;
		public static final int key_user_notify_channel  = 2131297900;
		public static final int key_username = 2131297895;
		public static final int key_usertoken = 2131297896;
		public static final int key_current_customer_name = 2131297901;
		public static final int key_current_customer_id = 2131297902;
		public static final int key_reming_ddgl = 2131297903;
		public static final int key_remind_khgl = 2131297904;
		public static final int key_remind_xxtz = 2131297905;

		public static final int main = 2131296277;
		public static final int login = 2131296278;
		public static final int logout = 2131296279;
		public static final int login_error = 2131296280;

		public static final int measureText = 2131297154;
		public static final int select_room_type = 2131297155;
		public static final int retake = 2131297156;
		public static final int wall_pos = 2131297167;
		public static final int wall_angle = 2131297168;
		public static final int wall_len = 2131297169;
		public static final int wall_back = 2131297170;

		public static final int gestures_loading = 2131297173;
		public static final int gesturebuilder_name = 2131297174;
		public static final int edit_gesture = 2131297175;
		public static final int edit_gesture_prompt = 2131297176;
		public static final int edit_gesture_warning = 2131297383;
		public static final int gestures_empty = 2131297177;
		public static final int gestures_error_loading = 2131297178;

		public static final int edit_success = 2131297179;

		public static final int start = 2131297181;
		public static final int pause = 2131297182;
		public static final int stop = 2131297183;
		public static final int yes = 2131297184;
		public static final int no = 2131297185;
		public static final int input_invalid = 2131297191;
		public static final int new_room_unit = 2131297192;
		public static final int draw_room_prompt = 2131297193;
		public static final int draw_room_new = 2131297195;
		public static final int draw_room_rect = 2131297196;

		public static final int draw_room_stage1 = 2131297200;

		public static final int draw_room_next_wall = 2131297216;

		public static final int draw_room_next_step = 2131297219;

		public static final int draw_room_wall_measured = 2131297220;
		public static final int draw_room_wall_to_be_measured = 2131297221;
		public static final int draw_room_not_enough_wall_measured = 2131297224;

		public static final int draw_room_wall_finished = 2131297227;

		public static final int draw_room_win_finished = 2131297231;
		public static final int draw_room_win_pos = 2131297232;
		public static final int draw_room_win_param = 2131297233;

		public static final int draw_room_render_started = 2131297244;
		public static final int draw_room_render_match = 2131297245;
		public static final int draw_room_render_wait = 2131297246;
		public static final int draw_room_show_render = 2131297247;
		public static final int draw_room_refind_match = 2131297248;

		public static final int draw_room_msg4 = 2131297261;
		public static final int draw_room_msg5 = 2131297262;
		public static final int draw_room_msg6 = 2131297263;
		public static final int draw_room_msg7 = 2131297264;
		public static final int draw_room_msg8 = 2131297265;
		public static final int draw_room_msg9 = 2131297266;
		public static final int draw_room_msg33 = 2131297290;
		public static final int draw_room_msg34 = 2131297291;
		public static final int draw_room_msg35 = 2131297292;
		public static final int draw_room_msg36 = 2131297293;
		public static final int draw_room_msg37 = 2131297294;
		public static final int draw_room_msg38 = 2131297295;
		public static final int draw_room_msg39 = 2131297296;
		public static final int draw_room_msg40 = 2131297297;
		public static final int draw_room_msg41 = 2131297298;
		public static final int draw_room_msg42 = 2131297299;
		public static final int draw_room_msg43 = 2131297300;
		public static final int draw_room_msg44 = 2131297301;
		public static final int draw_room_msg45 = 2131297302;
		public static final int draw_room_msg46 = 2131297303;
		public static final int draw_room_msg47 = 2131297304;
		public static final int draw_room_msg48 = 2131297305;
		public static final int draw_room_msg49 = 2131297306;
		public static final int draw_room_msg50 = 2131297307;
		public static final int draw_room_msg51 = 2131297308;
		public static final int draw_room_msg52 = 2131297309;
		public static final int draw_room_msg53 = 2131297310;
		public static final int draw_room_msg54 = 2131297311;
		public static final int draw_room_msg55 = 2131297312;
		public static final int draw_room_msg56 = 2131297313;
		public static final int draw_room_msg57 = 2131297314;
		public static final int draw_room_msg58 = 2131297315;
		public static final int draw_room_msg59 = 2131297316;
		public static final int draw_room_msg60 = 2131297317;
		public static final int draw_room_msg61 = 2131297318;
		public static final int draw_room_msg62 = 2131297319;

		public static final int draw_room_play = 2131297334;
		public static final int draw_room_newtext = 2131297336;
		public static final int draw_room_save_exit = 2131297339;
		public static final int draw_room_type_input = 2131297348;
		public static final int draw_room_width1 = 2131297351;
		public static final int draw_room_width = 2131297352;
		public static final int draw_room_win_width1 = 2131297357;
		public static final int draw_room_win_width = 2131297358;
		public static final int draw_room_win_height = 2131297359;
		public static final int draw_room_please_input = 2131297360;
		public static final int draw_room_please_modify = 2131297361;
		public static final int draw_room_near_wall_dist = 2131297366;
		public static final int draw_room_out_depth = 2131297373;
		public static final int draw_room_save_filename = 2131297374;
		public static final int draw_room_save_file = 2131297375;
		public static final int draw_room_setfurnsize = 2131297378;
		public static final int draw_room_setcustfurn = 2131297379;
		public static final int draw_room_save_before_exit = 2131297381;
		public static final int draw_room_tips = 2131297382;
		public static final int stages_dialog_title = 2131297384;

		public static final int web_notice_unregister = 2131297832;
		public static final int web_notice_register = 2131297833;
		public static final int web_login = 2131297834;
		public static final int web_query_categories = 2131297835;
		public static final int web_query_order = 2131297836;
		public static final int web_add_comment = 2131297837;
		public static final int web_notice_unregister_ip1 = 2131297907;
		public static final int web_notice_unregister_ip2 = 2131297908;
		public static final int web_notice_register_ip1 = 2131297909;
		public static final int web_notice_register_ip2 = 2131297910;
		public static final int web_login_ip1 = 2131297911;
		public static final int web_login_ip2 = 2131297912;
		public static final int web_query_categories_ip1 = 2131297913;
		public static final int web_query_categories_ip2 = 2131297914;
		public static final int web_query_order_ip1 = 2131297915;
		public static final int web_query_order_ip2 = 2131297916;
		public static final int web_add_comment_ip1 = 2131297917;
		public static final int web_add_comment_ip2 = 2131297918;

		public static final int yfqwerty_dialog_1 = 2131297919;
		public static final int yfqwerty_dialog_2 = 2131297920;
		public static final int yfqwerty_dialog_3 = 2131297921;
		public static final int yfqwerty_dialog_4 = 2131297922;
		public static final int yfqwerty_dialog_5 = 2131297923;
		public static final int yfqwerty_dialog_6 = 2131297924;
		public static final int yfqwerty_dialog_7 = 2131297925;
		public static final int yfqwerty_dialog_8 = 2131297926;
		public static final int yfqwerty_dialog_9 = 2131297927;
		public static final int yfqwerty_dialog_10 = 2131297928;
		public static final int yfqwertyui_1 = 2131297929;
		public static final int yfqwertyui_2 = 2131297930;
		public static final int yfqwertyui_3 = 2131297931;
		public static final int yfqwertyui_4 = 2131297932;
		public static final int yfqwertyui_5 = 2131297933;
		public static final int yfqwertyui_6 = 2131297934;
		public static final int yfqwertyui_7 = 2131297935;
		public static final int yfqwertyui_8 = 2131297936;
		public static final int yfqwertyui_9 = 2131297937;
		public static final int yfqwertyui_10 = 2131297938;
		public static final int yfqwertyui_11 = 2131297939;

		/** URL相关 */
		public static final int key_url_requst_head  = 2131297842;
		//上传文件
		public static final int key_url_upload_image  = 2131297838;
		public static final int key_url_upload_image2  = 2131297839;
		//上传小图
		public static final int key_url_upload_xtd  = 2131297840;
		//上传客户头像
		public static final int key_url_upload_head  = 2131297841;
		//申请独立包的地址
		public static final int key_url_apply_private  = 2131297843;
		public static final int key_url_apply_private_par  = 2131297844;

		//删除独立包中的某个资源！
		public static final int key_url_deleteresrc  = 2131297845;
		public static final int key_url_deleteresrc_par  = 2131297846;
		//批量删除独立包中的资源
		public static final int key_url_deleteresrcbat  = 2131297847;
		public static final int key_url_deleteresrcbat_par  = 2131297848;

		public static final int key_url_reqdeleteroom  = 2131297849;
		public static final int key_url_reqdeleteroom_par  = 2131297850;
		public static final int key_url_async = 2131297851;

		// 删除客户
		public static final int key_url_delete_customer=2131297852;
		public static final int key_url_customer_info = 2131297853;
		// 异常日志
		public static final int key_url_upload_crashs=2131297854;
		// 订单后台
		public static final int key_url_order=2131297855;
		public static final int key_url_customer=2131297856;
		// 匹配接口
		public static final int key_url_match=2131297857;
		public static final int key_url_cloudplan=2131297858;
		public static final int key_url_arrange=2131297859;
		public static final int key_url_recommend_gallery=2131297860;
		public static final int key_url_recommend_gallery_par=2131297861;
		public static final int key_url_recommend_detail=2131297862;
		// 提交评论
		public static final int key_url_order_comment=2131297863;
		//帮助
		public static final int key_url_help=2131297864;
		// 意见反馈地址
		public static final int key_url_feedback=2131297865;
		//积分系统
		public static final int key_url_jifen=2131297866;
		public static final int key_url_backen_refresh = 2131297867;
		public static final int key_url_xiaoguo = 2131297868;
		public static final int key_url_wdzp = 2131297869;
		public static final int key_url_addtemp_yf = 2131297870;
		public static final int key_url_share1 = 2131297871;
		public static final int key_url_upload_customer=2131297872;
		// 打标签
		public static final int key_url_upload_room_label=2131297873;
		public static final int key_url_push_me_customer=2131297874;
		public static final int key_url_home_tribe_activity=2131297875;
		//二维码
		public static final int key_url_qrcode=2131297876;
		public static final int key_url_sjsxy=2131297877;
		public static final int key_url_good=2131297878;
		public static final int key_url_lcck=2131297879;
		// 附件列表
		public static final int key_url_attache=2131297880;
		public static final int key_url_lcdj=2131297881;
		// 测量完成
		public static final int key_url_measure_finish=2131297882;

	}

	public static final class style {
		public static final int AnimBottom = 2131492881;
		public static final int AppBaseTheme = 2131492864;
		public static final int AppTheme = 2131492865;
		public static final int PopupAnimation = 2131492882;
		public static final int QQShare_RadioBtn_Style = 2131492893;
		public static final int StatusBarBackground = 2131492901;
		public static final int YFWidget = 2131492874;
		public static final int YFWidget_ListView = 2131492875;
		public static final int YFWidget_TabText = 2131492876;
		public static final int YfTheme = 2131492895;
		public static final int YfTheme2 = 2131492896;
		public static final int YfTheme3 = 2131492897;
		public static final int YfTheme4 = 2131492898;
		public static final int YfTheme6 = 2131492899;
		public static final int YfTheme7 = 2131492900;
		public static final int YfWindowTitle = 2131492903;
		public static final int YfWindowTitleBase = 2131492902;
		public static final int button_sendsms = 2131492867;
		public static final int dialog_edit_photo_del_confirm = 2131492891;
		public static final int dialog_edit_photo_gesture_help = 2131492892;
		public static final int edit_tab = 2131492890;
		public static final int home_grid_button = 2131492877;
		public static final int home_grid_linearlayout = 2131492879;
		public static final int home_grid_linearlayout_badge = 2131492880;
		public static final int home_grid_textview = 2131492878;
		public static final int img_group_name = 2131492886;
		public static final int ll_group_child = 2131492887;
		public static final int normalText = 2131492866;
		public static final int order_detail_layout_row = 2131492869;
		public static final int order_package_layout_row = 2131492870;
		public static final int person_row_style = 2131492888;
		public static final int style_dialog_lcjd = 2131492894;
		public static final int style_line = 2131492873;
		public static final int style_order_package_item = 2131492883;
		public static final int style_setting_switch_text = 2131492884;
		public static final int text_group_name = 2131492885;
		public static final int text_label = 2131492871;
		public static final int text_value = 2131492872;
		public static final int watingDialog = 2131492868;
		public static final int wx_head_in_out = 2131492889;
	}

	public static final class styleable {
		
		public static final int[] header = new int[] { 0x7f010003 };
		public static final int header_title = 0;
		public static final int[] widget_edittab = new int[] { 0x7f010004,
				0x7f010005 };
		public static final int widget_edittab_name = 0;
		public static final int widget_edittab_src = 1;
		public static final int[] cus_row = new int[] { 0x7f010006 };
		public static final int cus_row_clabel = 0;

		public static final int[] Gallery = { android.R.attr.galleryItemBackground };

		public static final int Gallery_android_galleryItemBackground = 0;
		public static final int[] NamedDataAttributes = { 0x7f010000,
				0x7f010001, 0x7f010002 };
		public static final int NamedDataAttributes_catalog = 0;
		public static final int NamedDataAttributes_group = 2;
		public static final int NamedDataAttributes_key = 1;
		public static final int[] Panel = { 0x7f010007, 0x7f010008, 0x7f010009,
				0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e };
		public static final int Panel_animationDuration = 0;
		public static final int Panel_closedHandle = 7;
		public static final int Panel_content = 3;
		public static final int Panel_handle = 2;
		public static final int Panel_linearFlying = 4;
		public static final int Panel_openedHandle = 6;
		public static final int Panel_position = 1;
		public static final int Panel_weight = 5;
		public static final int[] TitleIndicator = { 0x7f01000f, 0x7f010010,
				0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015,
				0x7f010016 };
		public static final int TitleIndicator_clipPadding = 1;
		public static final int TitleIndicator_footerColor = 6;
		public static final int TitleIndicator_footerLineHeight = 5;
		public static final int TitleIndicator_footerTriangleHeight = 7;
		public static final int TitleIndicator_textColor = 2;
		public static final int TitleIndicator_textSizeNormal = 3;
		public static final int TitleIndicator_textSizeSelected = 4;
		public static final int TitleIndicator_titlePadding = 0;
	}

	public static final class xml {
		public static final int yfqwerty_dialog = 2131034112;
		public static final int yfqwertyui = 2131034113;
	}

}
