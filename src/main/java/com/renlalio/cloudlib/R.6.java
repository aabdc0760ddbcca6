package com.renlalio.cloudlib;

public final class R {
	public static final class string {
		public static final int yfqwerty_dialog_1=0x7f09067f;
		public static final int yfqwerty_dialog_10=0x7f090688;
		public static final int yfqwerty_dialog_2=0x7f090680;
		public static final int yfqwerty_dialog_3=0x7f090681;
		public static final int yfqwerty_dialog_4=0x7f090682;
        public static final int yfqwerty_dialog_5=0x7f090683;
        public static final int yfqwerty_dialog_6=0x7f090684;
        public static final int yfqwerty_dialog_7=0x7f090685;
        public static final int yfqwerty_dialog_8=0x7f090686;
        public static final int yfqwerty_dialog_9=0x7f090687;
        public static final int yfqwertyui_1=0x7f090689;
        public static final int yfqwertyui_2=0x7f09068a;
        public static final int yfqwertyui_3=0x7f09068b;
        public static final int yfqwertyui_4=0x7f09068c;
        public static final int yfqwertyui_5=0x7f09068d;
        public static final int yfqwertyui_6=0x7f09068e;
        public static final int yfqwertyui_7=0x7f09068f;
        public static final int yfqwertyui_8=0x7f090690;
        public static final int yfqwertyui_9=0x7f090691;
        public static final int yfqwertyui_10=0x7f090692;
        public static final int yfqwertyui_11=0x7f090693;
        // ------------------------------SET_PAGE-------------------------------------------
		public static final int launch=0x7f090013;
		public static final int quit=0x7f090014;
		public static final int main=0x7f090015;
		public static final int login=0x7f090016;
		public static final int logout=0x7f090017;
		public static final int login_error=0x7f090018;
        public static final int notification_progress_dialog_0=0x7f0905c8;
        public static final int notification_progress_dialog_1=0x7f0905c9;
		// -------------------------------COMMON------------------------------------------
		public static final int settings_error=0x7f09000e;
		public static final int scan_text=0x7f09000f;
		public static final int no_sdcard=0x7f090063;
		public static final int no_picture=0x7f090064;
		public static final int no_memory=0x7f090065;
        public static final int ok=0x7f090060;
		// -------------------------------DISPLAY SETTING------------------------------------------
		public static final int stop_anim=0x7f090068;
		public static final int set_effects=0x7f090067;
		public static final int setupfor=0x7f09006d;
		public static final int thumbnail=0x7f09006a;
		public static final int path=0x7f090084;
        public static final int picture_file=0x7f09007a;
        public static final int picture_name=0x7f09007c;
        public static final int picture_path=0x7f09007d;
        public static final int picture_size=0x7f09007e;
        public static final int picture_modified_date=0x7f09007f;
        public static final int setup_wallpaper_success=0x7f090080;
        public static final int setup_wallpaper=0x7f090075;
        public static final int unkonw_err=0x7f090081;
        public static final int picture_count=0x7f090082;
		// -------------------------------PICTURE SCAN------------------------------------------
		public static final int switchmodel=0x7f09006f;
		public static final int retate_left=0x7f090070;
		public static final int retate_right=0x7f090071;
		public static final int tolarger=0x7f090073;
		public static final int tosmaller=0x7f090074;
		// -------------------------------Scan------------------------------------------	
		public static final int retate=0x7f090069;
		public static final int quite=0x7f09006c;
		// -------------------------------Customer Item------------------------------------------
        public static final int room_type_0 = 0x7f090085;
        public static final int room_type_1 = 0x7f090086;
        public static final int room_type_2 = 0x7f090087;
        public static final int room_type_3 = 0x7f090088;
        public static final int room_type_4 = 0x7f090089;
        public static final int room_type_5 = 0x7f09008a;
        public static final int room_type_6 = 0x7f09008b;
        public static final int room_type_7 = 0x7f09008c;
        public static final int room_type_8 = 0x7f09008d;
        public static final int room_type_9 = 0x7f09008e;
        // -------------------------------Customer Item------------------------------------------
        public static final int send_all_msm_layout_0 = 0x7f0905da;
        // -------------------------------Widget Custom Layout------------------------------------------
        public static final int view_scrollview_head_0 = 0x7f0905dc;
        public static final int view_scrollview_head_1 = 0x7f0905dd;

        public static final int view_input_size_0 = 0x7f0905db;
        public static final int widget_eidt_tab_0 = 0x7f0905de;
        // -------------------------------Customer Item------------------------------------------
        public static final int item_customer_list_0 = 0x7f0905aa;
        public static final int item_customer_list_1 = 0x7f0905ab;
        public static final int item_customer_list_2 = 0x7f0905ac;
        public static final int item_customer_list_3 = 0x7f0905ad;
        public static final int item_customer_list_4 = 0x7f0905ae;

        public static final int item_customer_list_select_0 = 0x7f0905af;
        public static final int item_customer_list_select_1 = 0x7f0905b0;
        public static final int item_customer_list_select_2 = 0x7f0905b1;
        // -------------------------------Customer Show Activity------------------------------------------

        public static final int main_tab_0 = 0x7f090043;
        public static final int main_tab_1 = 0x7f090044;
        public static final int main_tab_2 = 0x7f090045;
        public static final int main_tab_3 = 0x7f090046;

        public static final int menu_wxheader_pop_0 = 0x7f0905c5;
        public static final int menu_wxheader_pop_1 = 0x7f0905c6;

        public static final int menu_wxheader_pop2_0 = 0x7f0905c7;

        public static final int menu_wxcustomer_pop_0 = 0x7f0905c3;
        public static final int menu_wxcustomer_pop_1 = 0x7f0905c4;

        // -------------------------------Order Start Activity------------------------------------------
        public static final int item_order_package_0 = 0x7f0905bc;
        public static final int item_order_package_1 = 0x7f0905bd;
        public static final int item_order_package_2 = 0x7f0905be;
        public static final int item_order_package_3 = 0x7f0905bf;
        public static final int item_order_package_4 = 0x7f0905c0;
        public static final int item_order_package_5 = 0x7f0905c1;
        public static final int item_order_category_0 = 0x7f0905b9;
        public static final int item_order_category_1 = 0x7f0905ba;
        public static final int item_order_category_2 = 0x7f0905bb;

        // -------------------------------Room String------------------------------------------
        public static final int room_id_0 = 0x7f09008f;
        public static final int room_id_1 = 0x7f090090;
        public static final int room_id_2 = 0x7f090091;
        public static final int room_id_3 = 0x7f090092;
        public static final int room_id_4 = 0x7f090093;
        public static final int room_id_5 = 0x7f090094;
        public static final int room_id_6 = 0x7f090095;
        public static final int room_id_7 = 0x7f090096;
        public static final int room_id_8 = 0x7f090097;
        public static final int room_id_9 = 0x7f090098;
        // -------------------------------Gallery------------------------------------------
        public static final int gallery_view_bk_0 = 0x7f0905a6;
        public static final int gallery_view_bk_1 = 0x7f0905a7;
        // -------------------------------Common Fragment------------------------------------------
        public static final int fragment_common_0 = 0x7f0905a4;
        public static final int fragment_tab_activity_0 = 0x7f0905a5;
        public static final int gestures_list_0 = 0x7f0905a8;
        public static final int gesture_edit_0 = 0x7f0905a9;

        public static final int xlistview_header_last_time = 0x7f090058;
        public static final int xlistview_header_0 = 0x7f0905df;
        public static final int xlistview_header_hint_normal = 0x7f090055;
        public static final int xlistview_header_hint_ready = 0x7f090056;
        public static final int xlistview_header_hint_loading = 0x7f090057;
        public static final int xlistview_footer_hint_normal = 0x7f090059;
        public static final int xlistview_footer_hint_ready = 0x7f09005a;

        public static final int web_add_comment = 0x7f09062d;
        public static final int web_query_categories = 0x7f09062b;
        public static final int web_query_order = 0x7f09062c;
        public static final int web_login = 0x7f09062a;
        public static final int web_notice_register = 0x7f090629;
        public static final int web_notice_unregister = 0x7f090628;
        public static final int web_add_comment_ip1 = 0x7f09067d;
        public static final int web_add_comment_ip2 = 0x7f09067e;
        public static final int web_login_ip1 = 0x7f090677;
        public static final int web_login_ip2 = 0x7f090678;
        public static final int web_notice_register_ip1 = 0x7f090675;
        public static final int web_notice_register_ip2 = 0x7f090676;
        public static final int web_notice_unregister_ip1 = 0x7f090673;
        public static final int web_notice_unregister_ip2 = 0x7f090674;
        public static final int web_query_categories_ip1 = 0x7f090679;
        public static final int web_query_categories_ip2 = 0x7f09067a;
        public static final int web_query_order_ip1 = 0x7f09067b;
        public static final int web_query_order_ip2 = 0x7f09067c;


        public static final int edit_gesture = 0x7f090397;
        public static final int edit_success = 0x7f09039b;
		// -------------------------------GESTURES SHOW------------------------------------------
		public static final int gestures_loading=0x7f090395;
		public static final int input_invalid=0x7f0903a7;
        public static final int start=0x7f09039d;
        public static final int yes=0x7f0903a0;
        public static final int no=0x7f0903a1;
        public static final int pause=0x7f09039e;
        public static final int stop=0x7f09039f;

        public static final int str_text=0x7f09005b;
        public static final int welcome=0x7f09005c;
        public static final int redue=0x7f09005d;
		// -------------------------------GESTURES EDIT------------------------------------------		
		public static final int gestures_empty=0x7f090399;
		public static final int gestures_error_loading=0x7f09039a;
		// -------------------------------ROOM SHOW------------------------------------------
		public static final int scan=0x7f09005e;
		public static final int scan_redue=0x7f09005f;
        public static final int retate_back=0x7f090072;
        public static final int setup_favarete=0x7f090076;
		
		// -------------------------------EDIT ROOM SHOW------------------------------------------	
		public static final int edit_gesture_prompt=0x7f090398;
		public static final int edit_gesture_warning=0x7f090467;
		public static final int gesturebuilder_name=0x7f090396;
		public static final int measureText=0x7f090382;
		public static final int retake=0x7f090384;
		public static final int select_room_type=0x7f090383;
		// -------------------------------MEASURE ROOM SHOW------------------------------------------
		public static final int wall_pos=0x7f09038f;
		public static final int wall_angle=0x7f090390;
		public static final int wall_len=0x7f090391;
		public static final int wall_back=0x7f090392;

        public static final int draw_room_prompt = 0x7f0903a9;
        public static final int draw_room_new = 0x7f0903ab;
        public static final int draw_room_rect = 0x7f0903ac;

        public static final int new_room_unit = 0x7f0903a8;
        public static final int draw_room_render_started = 0x7f0903dc;
        public static final int draw_room_play = 0x7f090436;

        public static final int draw_room_type_input = 0x7f090444;

        public static final int draw_room_save_exit = 0x7f09043b;
        public static final int draw_room_next_wall = 0x7f0903c0;
        public static final int draw_room_stage1 = 0x7f0903b0;
        public static final int draw_room_wall_measured = 0x7f0903c4;
        public static final int draw_room_wall_to_be_measured = 0x7f0903c5;
        public static final int draw_room_not_enough_wall_measured = 0x7f0903c8;
        public static final int draw_room_next_step = 0x7f0903c3;
        public static final int order_s_room_fur_new = 0x7f09004f;
        public static final int draw_room_newtext = 0x7f090438;
        public static final int draw_room_wall_finished = 0x7f0903cb;

        public static final int order_category=0x7f09003e;
        public static final int order_details=0x7f09003f;
        public static final int order_attachments=0x7f090040;
        public static final int order_comments=0x7f090041;
        public static final int order_categories=0x7f09003d;
        public static final int ui_current_user=0x7f090042;
        public static final int draw_room_width1=0x7f090447;
        public static final int draw_room_width=0x7f090448;

        public static final int draw_room_win_width1=0x7f09044d;
        public static final int draw_room_win_width=0x7f09044e;
        public static final int draw_room_win_height=0x7f09044f;

        public static final int draw_room_please_input=0x7f090450;
        public static final int draw_room_please_modify=0x7f090451;
        public static final int draw_room_near_wall_dist=0x7f090456;
        public static final int draw_room_win_finished=0x7f0903cf;
        public static final int draw_room_show_render=0x7f0903df;
        public static final int draw_room_setcustfurn=0x7f090463;
        public static final int draw_room_save_file=0x7f09045f;
        public static final int draw_room_save_filename=0x7f09045e;
        public static final int draw_room_out_depth=0x7f09045d;
        public static final int draw_room_tips=0x7f090466;
        public static final int stages_dialog_title=0x7f090468;
        public static final int draw_room_setfurnsize=0x7f090462;

        public static final int draw_room_save_before_exit=0x7f090465;

        public static final int draw_room_win_param=0x7f0903d1;
        public static final int draw_room_win_pos=0x7f0903d0;

        public static final int draw_room_refind_match=0x7f0903e0;

        public static final int draw_room_render_match=0x7f0903dd;
        public static final int draw_room_render_wait=0x7f0903de;

        public static final int draw_room_msg4=0x7f0903ed;
        public static final int draw_room_msg5=0x7f0903ee;
        public static final int draw_room_msg6=0x7f0903ef;
        public static final int draw_room_msg7=0x7f0903f0;
        public static final int draw_room_msg8=0x7f0903f1;
        public static final int draw_room_msg9=0x7f0903f2;
        public static final int draw_room_msg40=0x7f090411;
        public static final int draw_room_msg41=0x7f090412;
        public static final int draw_room_msg42=0x7f090413;
        public static final int draw_room_msg43=0x7f090414;
        public static final int draw_room_msg44=0x7f090415;
        public static final int draw_room_msg45=0x7f090416;
        public static final int draw_room_msg46=0x7f090417;
        public static final int draw_room_msg47=0x7f090418;
        public static final int draw_room_msg48=0x7f090419;
        public static final int draw_room_msg49=0x7f09041a;
        public static final int draw_room_msg50=0x7f09041b;
        public static final int draw_room_msg51=0x7f09041c;
        public static final int draw_room_msg52=0x7f09041d;
        public static final int draw_room_msg53=0x7f09041e;
        public static final int draw_room_msg54=0x7f09041f;
        public static final int draw_room_msg55=0x7f090420;
        public static final int draw_room_msg56=0x7f090421;
        public static final int draw_room_msg57=0x7f090422;
        public static final int draw_room_msg58=0x7f090423;
        public static final int draw_room_msg59=0x7f090424;
        public static final int draw_room_msg60=0x7f090425;
        public static final int draw_room_msg61=0x7f090426;
        public static final int draw_room_msg62=0x7f090427;

        public static final int item_histroy_0=0x7f0905b2;
        public static final int item_map_routeline_0=0x7f0905b3;
        public static final int item_map_routeline_1=0x7f0905b4;
        public static final int item_map_routeline_2=0x7f0905b5;
        public static final int item_map_route_detail_0=0x7f0905b6;
        public static final int item_message_0=0x7f0905b7;
        public static final int item_message_1=0x7f0905b8;
        public static final int item_roomlist_album_0=0x7f0905c2;

        public static final int post_client_0=0x7f0905ca;
        public static final int post_client_1=0x7f0905cb;

        public static final int preference_activity_0=0x7f0905cc;
        public static final int preference_activity_1=0x7f0905cd;
        public static final int preference_activity_2=0x7f0905ce;
        public static final int preference_activity_3=0x7f0905cf;
        public static final int preference_activity_4=0x7f0905d0;
        public static final int preference_activity_5=0x7f0905d1;
        public static final int preference_activity_6=0x7f0905d2;
        public static final int preference_activity_7=0x7f0905d3;
        public static final int preference_activity_8=0x7f0905d4;
        public static final int preference_activity_9=0x7f0905d5;
        public static final int preference_activity_10=0x7f0905d6;
        public static final int preference_activity_11=0x7f0905d7;
        public static final int preference_activity_12=0x7f0905d8;
        public static final int preference_activity_13=0x7f0905d9;

        public static final int ruler_late=0x7f0905e5;
        public static final int packagename=0x7f0905ea;
        public static final int url_app=0x7f0905eb;
        public static final int url_app_beta=0x7f0905ec;
        public static final int url_app_wy=0x7f0905ed;
        public static final int url_app_wy_beta=0x7f0905ee;
        public static final int url_yf_login=0x7f090672;

        public static final int sd_gallery_link_cache_file_name=0x7f09065c;
        public static final int separator=0x7f09065d;
        public static final int screen_width=0x7f09065e;
        public static final int screen_height=0x7f09065f;
        public static final int screen_density_dpi=0x7f090660;
        public static final int setting_dialog_warning=0x7f090661;
        public static final int userBrand=0x7f090669;

        // -------------------------------Keys------------------------------------------
        public static final int key_drawroom_show_tooltip1=0x7f090662;
        public static final int key_drawroom_show_tooltip2=0x7f090663;
        public static final int key_drawroom_show_tooltip3=0x7f090664;
        public static final int key_drawroom_show_tooltip4=0x7f090665;
        public static final int key_draw_info_showmode=0x7f090666;
        public static final int key_username=0x7f090667;
        public static final int key_usertoken=0x7f090668;
        public static final int key_userrealname=0x7f09066a;
        public static final int key_user_notify_id=0x7f09066b;
        public static final int key_user_notify_channel=0x7f09066c;
        public static final int key_current_customer_name=0x7f09066d;
        public static final int key_current_customer_id=0x7f09066e;
        public static final int key_reming_ddgl=0x7f09066f;
        public static final int key_remind_khgl=0x7f090670;
        public static final int key_remind_xxtz=0x7f090671;

        public static final int key_url_upload_image=0x7f09062e;
        public static final int key_url_upload_image2=0x7f09062f;
        public static final int key_url_upload_xtd=0x7f090630;
        public static final int key_url_upload_head=0x7f090631;
        public static final int key_url_requst_head=0x7f090632;
        public static final int key_url_apply_private=0x7f090633;
        public static final int key_url_apply_private_par=0x7f090634;
        public static final int key_url_deleteresrc=0x7f090635;
        public static final int key_url_deleteresrc_par=0x7f090636;
        public static final int key_url_deleteresrcbat=0x7f090637;
        public static final int key_url_deleteresrcbat_par=0x7f090638;
        public static final int key_url_reqdeleteroom=0x7f090639;
        public static final int key_url_reqdeleteroom_par=0x7f09063a;
        public static final int key_url_async=0x7f09063b;
        public static final int key_url_delete_customer=0x7f09063c;
        public static final int key_url_customer_info=0x7f09063d;
        public static final int key_url_upload_crashs=0x7f09063e;
        public static final int key_url_order=0x7f09063f;
        public static final int key_url_customer=0x7f090640;
        public static final int key_url_match=0x7f090641;
        public static final int key_url_cloudplan=0x7f090642;
        public static final int key_url_arrange=0x7f090643;
        public static final int key_url_recommend_gallery=0x7f090644;
        public static final int key_url_recommend_gallery_par=0x7f090645;
        public static final int key_url_recommend_detail=0x7f090646;
        public static final int key_url_order_comment=0x7f090647;
        public static final int key_url_help=0x7f090648;
        public static final int key_url_feedback=0x7f090649;
        public static final int key_url_jifen=0x7f09064a;
        public static final int key_url_backen_refresh=0x7f09064b;
        public static final int key_url_xiaoguo=0x7f09064c;
        public static final int key_url_wdzp=0x7f09064d;
        public static final int key_url_addtemp_yf=0x7f09064e;
        public static final int key_url_share1=0x7f09064f;
        public static final int key_url_upload_customer=0x7f090650;
        public static final int key_url_upload_room_label=0x7f090651;
        public static final int key_url_push_me_customer=0x7f090652;
        public static final int key_url_home_tribe_activity=0x7f090653;
        public static final int key_url_qrcode=0x7f090654;
        public static final int key_url_sjsxy=0x7f090655;
        public static final int key_url_good=0x7f090656;
        public static final int key_url_lcck=0x7f090657;
        public static final int key_url_attache=0x7f090658;
        public static final int key_url_lcdj=0x7f090659;
        public static final int key_url_measure_finish=0x7f09065a;
    }

	public static final class xml {
		public static final int yfqwerty_dialog = 0x7f050000;
		public static final int yfqwertyui = 0x7f050001;

	}	

	public static final class style {
		public static final int AppBaseTheme = 0x7f0c0000;
		public static final int AppTheme = 0x7f0c0001;
		public static final int normalText = 0x7f0c0002;
		public static final int button_sendsms = 0x7f0c0003;
		public static final int watingDialog = 0x7f0c0004;
		public static final int order_detail_layout_row = 0x7f0c0005;
		public static final int order_package_layout_row = 0x7f0c0006;
		public static final int text_label = 0x7f0c0007;
		public static final int text_value = 0x7f0c0008;
		public static final int style_line = 0x7f0c0009;
		public static final int YFWidget = 0x7f0c000a;
		public static final int YFWidget_ListView = 0x7f0c000b;
		public static final int YFWidget_TabText = 0x7f0c000c;
		public static final int home_grid_button = 0x7f0c000d;
		public static final int home_grid_textview = 0x7f0c000e;
		public static final int home_grid_linearlayout = 0x7f0c000f;
		public static final int home_grid_linearlayout_badge = 0x7f0c0010;
		public static final int AnimBottom = 0x7f0c0011;
		public static final int PopupAnimation = 0x7f0c0012;
		public static final int style_order_package_item = 0x7f0c0013;
		public static final int style_setting_switch_text = 0x7f0c0014;
		public static final int text_group_name = 0x7f0c0015;
		public static final int img_group_name = 0x7f0c0016;
		public static final int ll_group_child = 0x7f0c0017;
		public static final int person_row_style = 0x7f0c0018;
		public static final int wx_head_in_out = 0x7f0c0019;
		public static final int edit_tab = 0x7f0c001a;
		public static final int dialog_edit_photo_del_confirm = 0x7f0c001b;
		public static final int dialog_edit_photo_gesture_help = 0x7f0c001c;
		public static final int QQShare_RadioBtn_Style = 0x7f0c001d;
		public static final int style_dialog_lcjd = 0x7f0c001e;
		public static final int YfTheme = 0x7f0c001f;
		public static final int YfTheme2 = 0x7f0c0020;
		public static final int YfTheme3 = 0x7f0c0021;
		public static final int YfTheme4 = 0x7f0c0022;
		public static final int YfTheme6 = 0x7f0c0023;
		public static final int YfTheme7 = 0x7f0c0024;
		public static final int StatusBarBackground = 0x7f0c0025;
		public static final int YfWindowTitleBase = 0x7f0c0026;
		public static final int YfWindowTitle = 0x7f0c0027;
	}


    public static final class styleable {
        public static final int[] NamedDataAttributes = { 0x7f010000, 0x7f010001, 0x7f010002 };

        public static final int NamedDataAttributes_catalog = 0;
        public static final int NamedDataAttributes_key = 1;
        public static final int NamedDataAttributes_group = 2;

        public static final int[] widget_edittab = { 0x7f010004, 0x7f010005 };

        public static final int widget_edittab_name = 0;
        public static final int widget_edittab_src = 1;

        public static final int[] cus_row = { 0x7f010006 };

        public static final int cus_row_clabel = 0;

        public static final int[] header = { 0x7f010003 };

        public static final int header_title = 0;

        public static final int[] Gallery = { 0x0101004c };
        public static final int Gallery_android_galleryItemBackground = 0;

        public static final int[] Panel = { 0x7f010007, 0x7f010008, 0x7f010009,
                0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e };

        public static final int Panel_position = 1;

        public static final int Panel_animationDuration = 0;

        public static final int Panel_handle = 2;

        public static final int Panel_content = 3;

        public static final int Panel_linearFlying = 4;

        public static final int Panel_weight = 5;

        public static final int Panel_openedHandle = 6;

        public static final int Panel_closedHandle = 7;

        public static final int[] TitleIndicator = { 0x7f01000f, 0x7f010010,
                0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015,
                0x7f010016 };

        public static final int TitleIndicator_titlePadding = 0;

        public static final int TitleIndicator_clipPadding = 1;

        public static final int TitleIndicator_textColor = 2;

        public static final int TitleIndicator_textSizeNormal = 3;

        public static final int TitleIndicator_textSizeSelected = 4;

        public static final int TitleIndicator_footerLineHeight = 5;

        public static final int TitleIndicator_footerColor = 6;

        public static final int TitleIndicator_footerTriangleHeight = 7;
    }

}
