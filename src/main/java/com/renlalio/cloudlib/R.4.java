package com.renlalio.cloudlib;

public final class R {
	public static final class string {
		/**
		 * MyExpandableListAdapter
		 */
		public static final int MyExpandableListAdapter_0 = 2131296409;
		public static final int MyExpandableListAdapter_1 = 2131296410;
		/**
		 * FragmentDesign
		 */
		public static final int FragmentDesign_0 = 2131296510;
		public static final int FragmentDesign_1 = 2131296511;
		public static final int FragmentDesign_2 = 2131296512;
		public static final int FragmentDesign_3 = 2131296513;
		public static final int FragmentDesign_4 = 2131296514;
		public static final int FragmentDesign_5 = 2131296515;
		public static final int FragmentDesign_6 = 2131296516;
		public static final int FragmentDesign_7 = 2131296517;
		/**
		 * FragmentProduce
		 */
		public static final int FragmentProduce_0 = 2131296518;
		public static final int FragmentProduce_1 = 2131296519;
		public static final int FragmentProduce_2 = 2131296520;
		public static final int FragmentProduce_3 = 2131296521;
		public static final int FragmentProduce_4 = 2131296522;
		public static final int FragmentProduce_5 = 2131296523;
		public static final int FragmentProduce_6 = 2131296524;
		public static final int FragmentProduce_7 = 2131296525;
		/**
		 * FragmentScale
		 */
		public static final int FragmentScale_0 = 2131296526;
		public static final int FragmentScale_1 = 2131296527;
		/**
		 * IndicatorFragmentActivity
		 */
		public static final int IndicatorFragmentActivity_0 = 2131296528;
		public static final int IndicatorFragmentActivity_1 = 2131296529;
		public static final int IndicatorFragmentActivity_2 = 2131296530;
		public static final int IndicatorFragmentActivity_3 = 2131296531;
		public static final int IndicatorFragmentActivity_4 = 2131296532;
		public static final int IndicatorFragmentActivity_5 = 2131296533;
		/**
		 * MapActivity
		 */
		public static final int MapActivity_0 = 2131296534;
		public static final int MapActivity_1 = 2131296535;
		public static final int MapActivity_2 = 2131296536;
		public static final int MapActivity_3 = 2131296537;
		public static final int MapActivity_4 = 2131296538;
		public static final int MapActivity_5 = 2131296539;
		public static final int MapActivity_6 = 2131296540;
		public static final int MapActivity_7 = 2131296541;
		public static final int MapActivity_8 = 2131296542;
		public static final int MapActivity_9 = 2131296543;
		public static final int MapActivity_10 = 2131296544;
		public static final int MapActivity_11 = 2131296545;
		public static final int MapActivity_12 = 2131296546;
		public static final int MapActivity_13 = 2131296547;
		public static final int MapActivity_14 = 2131296548;
		public static final int MapActivity_15 = 2131296549;
		public static final int MapActivity_16 = 2131296550;
		public static final int MapActivity_17 = 2131296551;
		public static final int MapActivity_18 = 2131296552;
		public static final int MapActivity_19 = 2131296553;
		public static final int MapActivity_20 = 2131296554;
		public static final int MapActivity_21 = 2131296555;
		public static final int MapActivity_22 = 2131296556;
		public static final int MapActivity_23 = 2131296557;
		public static final int MapActivity_24 = 2131296558;
		public static final int MapActivity_25 = 2131296559;
		public static final int MapActivity_26 = 2131296560;
		public static final int MapActivity_27 = 2131296561;
		public static final int MapActivity_28 = 2131296562;
		public static final int MapActivity_29 = 2131296563;
		public static final int MapActivity_30 = 2131296564;
		public static final int MapActivity_31 = 2131296565;
		public static final int MapActivity_32 = 2131296566;
		public static final int MapActivity_33 = 2131296567;
		public static final int MapActivity_34 = 2131296568;
		public static final int MapActivity_35 = 2131296569;
		public static final int MapActivity_36 = 2131296570;
		public static final int MapActivity_37 = 2131296571;
		public static final int MapActivity_38 = 2131296572;
		public static final int MapActivity_39 = 2131296573;
		public static final int MapActivity_40 = 2131296574;
		public static final int MapActivity_41 = 2131296575;
		public static final int MapActivity_42 = 2131296576;
		public static final int MapActivity_43 = 2131296577;
		public static final int MapActivity_44 = 2131296578;
		public static final int MapActivity_45 = 2131296579;
		public static final int MapActivity_46 = 2131296580;
		public static final int MapActivity_47 = 2131296581;
		public static final int MapActivity_48 = 2131296582;
		public static final int MapActivity_49 = 2131296583;
		public static final int MapActivity_50 = 2131296584;
		public static final int MapActivity_51 = 2131296585;
		public static final int MapActivity_52 = 2131296586;
		public static final int MapActivity_53 = 2131296587;
		/**
		 * MatchActivity
		 */
		public static final int MatchActivity_0 = 2131296588;
		public static final int MatchActivity_1 = 2131296589;
		public static final int MatchActivity_2 = 2131296590;
		public static final int MatchActivity_3 = 2131296591;
		/**
		 * MeasureReportActivity
		 */
		public static final int MeasureReportActivity_0 = 2131296592;
		public static final int MeasureReportActivity_1 = 2131296593;
		public static final int MeasureReportActivity_2 = 2131296594;
		public static final int MeasureReportActivity_3 = 2131296595;
		public static final int MeasureReportActivity_4 = 2131296596;
		public static final int MeasureReportActivity_5 = 2131296597;
		public static final int MeasureReportActivity_6 = 2131296598;
		public static final int MeasureReportActivity_7 = 2131296599;
		public static final int MeasureReportActivity_8 = 2131296600;
		public static final int MeasureReportActivity_9 = 2131296601;
		public static final int MeasureReportActivity_10 = 2131296602;
		public static final int MeasureReportActivity_11 = 2131296603;
		public static final int MeasureReportActivity_12 = 2131296604;
		public static final int MeasureReportActivity_13 = 2131296605;
		public static final int MeasureReportActivity_14 = 2131296606;
		public static final int MeasureReportActivity_15 = 2131296607;
		public static final int MeasureReportActivity_16 = 2131296608;
		public static final int MeasureReportActivity_17 = 2131296609;
		public static final int MeasureReportActivity_18 = 2131296610;
		public static final int MeasureReportActivity_19 = 2131296611;
		/**
		 * MessageActivity
		 */
		public static final int MessageActivity_0 = 2131296612;
		public static final int MessageActivity_1 = 2131296613;
		public static final int MessageActivity_2 = 2131296614;
		public static final int MessageActivity_3 = 2131296615;
		/**
		 * OrderActivity
		 */
		public static final int OrderActivity_0 = 2131296616;
		public static final int OrderActivity_1 = 2131296617;
		public static final int OrderActivity_2 = 2131296618;
		/**
		 * OrderAttachment
		 */
		public static final int OrderAttachment_0 = 2131296619;
		public static final int OrderAttachment_1 = 2131296620;
		public static final int OrderAttachment_2 = 2131296621;
		public static final int OrderAttachment_3 = 2131296622;
		public static final int OrderAttachment_4 = 2131296623;
		/**
		 * OrderCommentActivity
		 */
		public static final int OrderCommentActivity_0 = 2131296624;
		public static final int OrderCommentActivity_1 = 2131296625;
		public static final int OrderCommentActivity_2 = 2131296626;
		public static final int OrderCommentActivity_3 = 2131296627;
		public static final int OrderCommentActivity_4 = 2131296628;
		public static final int OrderCommentActivity_5 = 2131296629;
		public static final int OrderCommentActivity_6 = 2131296630;
		/**
		 * OrderDetailActivity
		 */
		public static final int OrderDetailActivity_0 = 2131296631;
		public static final int OrderDetailActivity_1 = 2131296632;
		public static final int OrderDetailActivity_2 = 2131296633;
		public static final int OrderDetailActivity_3 = 2131296634;
		public static final int OrderDetailActivity_4 = 2131296635;
		public static final int OrderDetailActivity_5 = 2131296636;
		public static final int OrderDetailActivity_6 = 2131296637;
		public static final int OrderDetailActivity_7 = 2131296638;
		public static final int OrderDetailActivity_8 = 2131296639;
		public static final int OrderDetailActivity_9 = 2131296640;
		public static final int OrderDetailActivity_10 = 2131296641;
		public static final int OrderDetailActivity_11 = 2131296642;
		public static final int OrderDetailActivity_12 = 2131296643;
		public static final int OrderDetailActivity_13 = 2131296644;
		public static final int OrderDetailActivity_14 = 2131296645;
		public static final int OrderDetailActivity_15 = 2131296646;
		public static final int OrderDetailActivity_16 = 2131296647;
		public static final int OrderDetailActivity_17 = 2131296648;
		public static final int OrderDetailActivity_18 = 2131296649;
		public static final int OrderDetailActivity_19 = 2131296650;
		public static final int OrderDetailActivity_20 = 2131296651;
		public static final int OrderDetailActivity_21 = 2131296652;
		public static final int OrderDetailActivity_22 = 2131296653;
		public static final int OrderDetailActivity_23 = 2131296654;
		public static final int OrderDetailActivity_24 = 2131296655;
		public static final int OrderDetailActivity_25 = 2131296656;
		public static final int OrderDetailActivity_26 = 2131296657;
		public static final int OrderDetailActivity_27 = 2131296658;
		/**
		 * PhotoListActivity
		 */
		public static final int PhotoListActivity_0 = 2131296659;
		public static final int PhotoListActivity_1 = 2131296660;
		public static final int PhotoListActivity_2 = 2131296661;
		public static final int PhotoListActivity_3 = 2131296662;
		public static final int PhotoListActivity_4 = 2131296663;
		public static final int PhotoListActivity_5 = 2131296664;
		public static final int PhotoListActivity_6 = 2131296665;
		public static final int PhotoListActivity_7 = 2131296666;
		public static final int PhotoListActivity_8 = 2131296667;
		public static final int PhotoListActivity_9 = 2131296668;
		public static final int PhotoListActivity_10 = 2131296669;
		public static final int PhotoListActivity_11 = 2131296670;
		public static final int PhotoListActivity_12 = 2131296671;
		public static final int PhotoListActivity_13 = 2131296672;
		public static final int PhotoListActivity_14 = 2131296673;
		public static final int PhotoListActivity_15 = 2131296674;
		public static final int PhotoListActivity_16 = 2131296675;
		public static final int PhotoListActivity_17 = 2131296676;
		public static final int PhotoListActivity_18 = 2131296677;
		public static final int PhotoListActivity_19 = 2131296678;
		public static final int PhotoListActivity_20 = 2131296679;
		public static final int PhotoListActivity_21 = 2131296680;
		public static final int PhotoListActivity_22 = 2131296681;
		public static final int PhotoListActivity_23 = 2131296682;
		public static final int PhotoListActivity_24 = 2131296683;
		public static final int PhotoListActivity_25 = 2131296684;
		public static final int PhotoListActivity_26 = 2131296685;
		public static final int PhotoListActivity_27 = 2131296686;
		public static final int PhotoListActivity_28 = 2131296687;
		public static final int PhotoListActivity_29 = 2131296688;
		public static final int PhotoListActivity_30 = 2131296689;
		public static final int PhotoListActivity_31 = 2131296690;
		public static final int PhotoListActivity_32 = 2131296691;
		/**
		 * RoomListActivity
		 */
		public static final int RoomListActivity_0 = 2131296692;
		public static final int RoomListActivity_1 = 2131296693;
		public static final int RoomListActivity_2 = 2131296694;
		public static final int RoomListActivity_3 = 2131296695;
		public static final int RoomListActivity_4 = 2131296696;
		public static final int RoomListActivity_5 = 2131296697;
		public static final int RoomListActivity_6 = 2131296698;
		public static final int RoomListActivity_7 = 2131296699;
		public static final int RoomListActivity_8 = 2131296700;
		public static final int RoomListActivity_10 = 2131296702;
		public static final int RoomListActivity_11 = 2131296703;
		public static final int RoomListActivity_12 = 2131296704;
		public static final int RoomListActivity_13 = 2131296705;
		public static final int RoomListActivity_14 = 2131296706;
		public static final int RoomListActivity_15 = 2131296707;
		public static final int RoomListActivity_16 = 2131296708;
		public static final int RoomListActivity_17 = 2131296709;
		public static final int RoomListActivity_18 = 2131296710;
		public static final int RoomListActivity_19 = 2131296711;
		public static final int RoomListActivity_20 = 2131296712;
		public static final int RoomListActivity_21 = 2131296713;
		public static final int RoomListActivity_22 = 2131296714;
		public static final int RoomListActivity_23 = 2131296715;
		public static final int RoomListActivity_24 = 2131296716;
		public static final int RoomListActivity_25 = 2131296717;
		public static final int RoomListActivity_26 = 2131296718;
		public static final int RoomListActivity_27 = 2131296719;
		public static final int RoomListActivity_28 = 2131296720;
		public static final int RoomListActivity_29 = 2131296721;
		public static final int RoomListActivity_30 = 2131296722;
		public static final int RoomListActivity_31 = 2131296723;
		public static final int RoomListActivity_32 = 2131296724;
		public static final int RoomListActivity_33 = 2131296725;
		public static final int RoomListActivity_34 = 2131296726;
		public static final int RoomListActivity_35 = 2131296727;
		public static final int RoomListActivity_36 = 2131296728;
		public static final int RoomListActivity_37 = 2131296729;
		public static final int RoomListActivity_38 = 2131296730;
		public static final int RoomListActivity_39 = 2131296731;
		public static final int RoomListActivity_40 = 2131296732;
		public static final int RoomListActivity_41 = 2131296733;
		public static final int RoomListActivity_42 = 2131296734;
		public static final int RoomListActivity_43 = 2131296735;
		public static final int RoomListActivity_44 = 2131296736;
		public static final int RoomListActivity_45 = 2131296737;
		public static final int RoomListActivity_46 = 2131296738;
		public static final int RoomListActivity_47 = 2131296739;
		public static final int RoomListActivity_48 = 2131296740;
		public static final int RoomListActivity_49 = 2131296741;
		public static final int RoomListActivity_50 = 2131296742;
		public static final int RoomListActivity_51 = 2131296743;
		public static final int RoomListActivity_52 = 2131296744;
		public static final int RoomListActivity_53 = 2131296745;
		public static final int RoomListActivity_54 = 2131296746;
		public static final int RoomListActivity_55 = 2131296747;
		public static final int RoomListActivity_56 = 2131296748;
		public static final int RoomListActivity_57 = 2131296749;
		public static final int RoomListActivity_58 = 2131296750;
		public static final int RoomListActivity_59 = 2131296751;
		public static final int RoomListActivity_60 = 2131296752;
		public static final int RoomListActivity_61 = 2131296753;
		public static final int RoomListActivity_62 = 2131296754;
		public static final int RoomListActivity_63 = 2131296755;
		public static final int RoomListActivity_64 = 2131296756;
		public static final int RoomListActivity_65 = 2131296757;
		public static final int RoomListActivity_66 = 2131296758;
		public static final int RoomListActivity_67 = 2131296759;
		public static final int RoomListActivity_68 = 2131296760;
		public static final int RoomListActivity_69 = 2131296761;
		public static final int RoomListActivity_70 = 2131296762;
		public static final int RoomListActivity_71 = 2131296763;
		public static final int RoomListActivity_72 = 2131296764;
		public static final int RoomListActivity_73 = 2131296765;
		public static final int RoomListActivity_74 = 2131296766;
		public static final int RoomListActivity_75 = 2131296767;
		public static final int RoomListActivity_76 = 2131296768;
		public static final int RoomListActivity_77 = 2131296769;
		public static final int RoomListActivity_78 = 2131296770;
		public static final int RoomListActivity_79 = 2131296771;
		public static final int RoomListActivity_80 = 2131296772;
		public static final int RoomListActivity_81 = 2131296773;
		public static final int RoomListActivity_100 = 2131296792;
		public static final int RoomListActivity_101 = 2131296793;
		public static final int RoomListActivity_102 = 2131296794;
		public static final int RoomListActivity_103 = 2131296795;
		public static final int RoomListActivity_104 = 2131296796;
		public static final int RoomListActivity_105 = 2131296797;
		public static final int RoomListActivity_106 = 2131296798;
		public static final int RoomListActivity_107 = 2131296799;
		public static final int RoomListActivity_108 = 2131296800;
		public static final int RoomListActivity_109 = 2131296801;
		/**
		 * ModelManager
		 */
		public static final int ModelManager_0 = 2131297019;
		public static final int ModelManager_1 = 2131297020;
		/**
		 * ExceptionHandler
		 */
		public static final int ExceptionHandler_5 = 2131297026;
		public static final int ExceptionHandler_6 = 2131297027;
		public static final int ExceptionHandler_7 = 2131297028;
		/**
		 * Global
		 */
		public static final int Global_0 = 2131297029;
		public static final int Global_1 = 2131297030;
		public static final int Global_2 = 2131297031;
		public static final int Global_3 = 2131297032;
		public static final int Global_4 = 2131297033;
		public static final int Global_5 = 2131297034;
		/**
		 * ImageGalleryView
		 */
		public static final int ImageGalleryView_0 = 2131297035;
		public static final int ImageGalleryView_1 = 2131297036;
		public static final int ImageGalleryView_2 = 2131297037;
		public static final int ImageGalleryView_3 = 2131297038;
		public static final int ImageGalleryView_4 = 2131297039;
		public static final int ImageGalleryView_5 = 2131297040;
		public static final int ImageGalleryView_6 = 2131297041;
		public static final int ImageGalleryView_7 = 2131297042;
		public static final int Key_0 = 2131297043;
		public static final int LoginActivity_0 = 2131297044;
		/**
		 * ModifyPhotoActivity
		 */
		public static final int ModifyPhotoActivity_0 = 2131297045;
		public static final int ModifyPhotoActivity_1 = 2131297046;
		public static final int ModifyPhotoActivity_2 = 2131297047;
		public static final int ModifyPhotoActivity_3 = 2131297048;
		public static final int ModifyPhotoActivity_4 = 2131297049;
		public static final int ModifyPhotoActivity_5 = 2131297050;
		public static final int ModifyPhotoActivity_6 = 2131297051;
		public static final int ModifyPhotoActivity_7 = 2131297052;
		public static final int ModifyPhotoActivity_8 = 2131297053;
		public static final int ModifyPhotoActivity_9 = 2131297054;
		public static final int ModifyPhotoActivity_10 = 2131297055;
		public static final int ModifyPhotoActivity_11 = 2131297056;
		public static final int ModifyPhotoActivity_12 = 2131297057;
		public static final int ModifyPhotoActivity_13 = 2131297058;
		public static final int ModifyPhotoActivity_14 = 2131297059;
		public static final int ModifyPhotoActivity_15 = 2131297060;
		public static final int ModifyPhotoActivity_16 = 2131297061;
		public static final int ModifyPhotoActivity_17 = 2131297062;
		public static final int ModifyPhotoActivity_18 = 2131297063;
		public static final int ModifyPhotoActivity_19 = 2131297064;
		/**
		 * ModifyPhotoView
		 */
		public static final int ModifyPhotoView_0 = 2131297065;
		public static final int ModifyPhotoView_1 = 2131297066;
		public static final int ModifyPhotoView_2 = 2131297067;
		public static final int ModifyPhotoView_3 = 2131297068;
		public static final int ModifyPhotoView_4 = 2131297069;
		public static final int ModifyPhotoView_5 = 2131297070;
		public static final int ModifyPhotoView_6 = 2131297071;
		public static final int ModifyPhotoView_7 = 2131297072;
		public static final int ModifyPhotoView_8 = 2131297073;
		public static final int ModifyPhotoView_9 = 2131297074;
		public static final int ModifyPhotoView_10 = 2131297075;
		public static final int ModifyPhotoView_11 = 2131297076;
		public static final int ModifyPhotoView_12 = 2131297077;
		public static final int ModifyPhotoView_13 = 2131297078;
		public static final int ModifyPhotoView_14 = 2131297079;
		public static final int ModifyPhotoView_15 = 2131297080;
		public static final int ModifyPhotoView_16 = 2131297081;
		public static final int ModifyPhotoView_17 = 2131297082;
		public static final int ModifyPhotoView_18 = 2131297083;
		public static final int ModifyPhotoView_19 = 2131297084;
		public static final int ModifyPhotoView_20 = 2131297085;
		public static final int ModifyPhotoView_21 = 2131297086;
		public static final int ModifyPhotoView_22 = 2131297087;
		public static final int ModifyPhotoView_23 = 2131297088;
		public static final int ModifyPhotoView_24 = 2131297089;
		/**
		 * HeadTask
		 */
		public static final int HeadTask_0 = 2131297109;
		public static final int HeadTask_1 = 2131297110;
		public static final int HeadTask_2 = 2131297111;
		/**
		 * RoomController
		 */
		public static final int RoomController_0 = 2131297112;
		public static final int RoomController_1 = 2131297113;
		public static final int RoomController_2 = 2131297114;
		/**
		 * RoomHandler
		 */
		public static final int RoomHandler_0 = 2131297115;
		public static final int RoomHandler_1 = 2131297116;
		public static final int RoomHandler_2 = 2131297117;
		public static final int RoomHandler_3 = 2131297118;
		public static final int RoomHandler_4 = 2131297119;
		public static final int RoomHandler_5 = 2131297120;
		public static final int RoomHandler_6 = 2131297121;
		public static final int RoomHandler_7 = 2131297122;
		public static final int RoomHandler_8 = 2131297123;
		public static final int ModelDialog_0 = 2131297143;
		/**
		 * FileExploer
		 */
		public static final int FileExploer_0 = 2131297157;
		public static final int FileExploer_1 = 2131297158;
		public static final int HOME_CNT_INROW = 2131297808;
		public static final int HOME_ITEM_CNT = 2131297809;
		public static final int HOME_IMAGE_0 = 2131297810;
		public static final int KEY_BLUE_LIST_SHOW = 2131297789;
		public static final int KEY_BLUE_CONTINUOUS_LABEL_SHOW = 2131297790;
		public static final int KEY_BAIDUTTS_APPID = 2131297778;
		public static final int QQ_APP_KEY = 2131297777;
		public static final int INVALIDCUSTOM_DIALOG = 2131297793;
		public static final int MD5FILE = 2131297820;
		public static final int MULTISMS = 2131297812;
		public static final int NEWROOM_OPTION = 2131297822;
		public static final int PICONWALL = 2131297830;
		public static final int MEASURE_CLARIFICATION = 2131297816;
	}
}
