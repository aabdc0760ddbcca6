/*
 * Plain string constants with no behaviour. Preferences are read and written under these names;
 * for example, OrderAttachment reads KEY_URL_ATTACHE through YFConfig as the base of an attachment
 * link. The string values are what get looked up, not the constant names, so renaming a constant
 * is harmless but editing a value breaks every lookup stored under the old text.
 */
package com.renlalio.cloudlib;

/**
 * Names of the preference keys that hold the config and the backend URLs. Each value is the name of
 * the string resource that Global.initConfig stores under it, which is also the name the login
 * reply's resources list uses for the same setting.
 */
public class Key {
	/**
	 * This value is upper case like BRAND_ID and CONFIG_VERSION, unlike the key_url_ entries, and
	 * it still has to match its stored name exactly.
	 */
	public static final String KEY_USER_TEMP_LOGIN = "USER_TEMP_LOGIN";
	public static final String BRAND_ID = "BRAND_ID";
	public static final String KEY_URL_WDZP = "key_url_wdzp";
	public static final String KEY_URL_UPLOAD_IMAGE = "key_url_upload_image";
	public static final String KEY_URL_UPLOAD_IMAGE2 = "key_url_upload_image2";
	public static final String KEY_URL_UPLOAD_XTD = "key_url_upload_xtd";
	public static final String KEY_URL_UPLOAD_HEAD = "key_url_upload_head";
	/**
	 * The value is spelled differently from the constant name, and the value is the one that must
	 * match.
	 */
	public static final String KEY_URL_REQUEST_HEAD = "key_url_requst_head";
	public static final String KEY_URL_APPLY_PRIVATE = "key_url_apply_private";
	public static final String KEY_URL_APPLY_PRIVATE_PAR = "key_url_apply_private_par";
	public static final String KEY_URL_DELETERESRC = "key_url_deleteresrc";
	public static final String KEY_URL_DELETERESRC_PAR = "key_url_deleteresrc_par";
	public static final String KEY_URL_DELETERESRCBAT = "key_url_deleteresrcbat";
	public static final String KEY_URL_DELETERESRCBAT_PAR = "key_url_deleteresrcbat_par";
	public static final String KEY_URL_REQDELETEROOM = "key_url_reqdeleteroom";
	public static final String KEY_URL_REQDELETEROOM_PAR = "key_url_reqdeleteroom_par";
	public static final String KEY_URL_ASYNC = "key_url_async";
	/**
	 * Here too the value, key_url_upload_crashs, differs from the constant name and must be kept
	 * as written.
	 */
	public static final String KEY_URL_UPLOAD_CRASHES = "key_url_upload_crashs";
	public static final String KEY_URL_ORDER = "key_url_order";
	public static final String KEY_URL_CUSTOMER = "key_url_customer";
	public static final String KEY_URL_RECOMMEND_GALLERY = "key_url_recommend_gallery";
	public static final String KEY_URL_RECOMMEND_GALLERY_PAR = "key_url_recommend_gallery_par";
	public static final String KEY_URL_RECOMMEND_DETAIL = "key_url_recommend_detail";
	public static final String KEY_URL_ORDER_COMMENT = "key_url_order_comment";
	public static final String KEY_URL_HELP = "key_url_help";
	public static final String KEY_URL_FEEDBACK = "key_url_feedback";
	public static final String KEY_URL_JIFEN = "key_url_jifen";
	public static final String KEY_URL_BACKEN_REFRESH = "key_url_backen_refresh";
	public static final String KEY_URL_XIAOGUO = "key_url_xiaoguo";
	public static final String KEY_URL_ADDTEMP_YF = "key_url_addtemp_yf";
	public static final String KEY_URL_SHARE1 = "key_url_share1";
	public static final String KEY_URL_UPLOAD_CUSTOMER = "key_url_upload_customer";
	public static final String KEY_URL_UPLOAD_ROOM_LABEL = "key_url_upload_room_label";
	public static final String KEY_URL_PUSH_ME_CUSTOMER = "key_url_push_me_customer";
	public static final String KEY_URL_HOME_TRIBE_ACTIVITY = "key_url_home_tribe_activity";
	public static final String KEY_URL_QRCODE = "key_url_qrcode";
	public static final String KEY_URL_SJSXY = "key_url_sjsxy";
	public static final String KEY_URL_GOOD = "key_url_good";
	public static final String KEY_URL_LCCK = "key_url_lcck";
	/**
	 * OrderAttachment uses the URL stored under this key as a base and appends the query
	 * parameters o and fid.
	 */
	public static final String KEY_URL_ATTACHE = "key_url_attache";
	public static final String KEY_URL_LCDJ = "key_url_lcdj";
	public static final String KEY_CONFIG_VERSION = "CONFIG_VERSION";
}
