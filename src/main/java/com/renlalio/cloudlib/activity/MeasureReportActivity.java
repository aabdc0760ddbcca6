/*
 * Builds an editable plain-text measurement report for one customer record (cid), shares it and
 * saves it. initData fills the customer fields from intent extras and opens a RoomController for
 * cid in either the temp area or the user area. It then shows the stored report, or one generated
 * from each room's tag XML. A header popup dispatches menu items by title text to a WEIXIN friend
 * share, a plain-text send, or regeneration. onDestroy writes the edited text back into the room
 * list. initViews must run before initData because initData writes into contentEditText.
 */
package com.renlalio.cloudlib.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.baidu.frontia.api.FrontiaSocialShareListener;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.bean.RoomLabel;
import com.renlalio.cloudlib.utils.CloudLibUtil;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.cloudlib.view.ActionItem;
import com.renlalio.cloudlib.view.Header;
import com.renlalio.cloudlib.view.TitlePopup;
import com.renlalio.common.YFConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MeasureReportActivity extends BaseActivity {
	private EditText contentEditText;
	private String designerChineseName;
	private String customerName;
	private String customerAddress;
	private String customerTel;
	private String cid;
	/**
	 * Chooses the temp root over the current user's room path, both for tag file lookups and for
	 * the RoomController.
	 */
	private boolean isTemp;
	private RoomController roomController;

	/**
	 * Rooms of type "80" are skipped, and only rooms with status "0" are included. Each included
	 * room reads <root>/<cid>/<room_id>/<room_id>tag.xml; for example, cid "c1" and room "r2" give
	 * <root>/c1/r2/r2tag.xml. A room without a tag yields "  name : ", otherwise "  name :
	 * comment,r,s,m".
	 */
	private String generateMeasureReport() {
		List<String> list = new ArrayList<String>();
		
		StringBuffer rootPath = new StringBuffer(FileUtil.getCuurentUserRoomPath());
		if (isTemp) {
			rootPath = new StringBuffer(FileUtil.getTempRootPath());
		}
		rootPath.append("/").append(cid);
		
		RoomController.Rooms roomList = roomController.getRooms();
		if (roomList.nRooms != null && roomList.nRooms.size() > 0) {
			for (RoomController.Rooms.NRoom room : roomList.nRooms) {
                if (room.room_type.equals("80")) {
                    continue;
                }
                if("0".equals(room.room_status)){
                	RoomLabel tag = CloudLibUtil.getTag(rootPath + "/" + room.room_id + "/" + room.room_id + "tag.xml");
                	if(tag==null){
                		list.add("  " + room.room_name + " : ");
                	}else{						
        				// room_type must parse as a decimal integer here, or NumberFormatException
        				// leaves this method.
        				HashMap<String, String[]> tagArray = CloudLibUtil.getTagArray(MeasureReportActivity.this,Integer.parseInt(room.room_type));
        				String tag_comment = tag.getTag_comment();// 评论
        				
        				// Only the first r tag is used; a null or empty list gives "".
        				String tag_r = tag.getTag_r() == null || tag.getTag_r().size()==0 ? "" : tag.getTag_r().get(0);
        				
        				String tag_s = getTagName(tagArray, "s", tag.getTag_s());
        				String tag_m = getTagName(tagArray, "m", tag.getTag_m());
            			// Unmatched or missing r, s and m values become empty strings, so the line
            			// never shows "null" for them.
            			tag_r = tag_r == null ? "" : tag_r;
            			tag_s = tag_s == null ? "" : tag_s;
            			tag_m = tag_m == null ? "" : tag_m;

            			list.add("  " + room.room_name + " : " + 
            					tag_comment+","+ 
            					tag_r+","+ 
            					tag_s+","+ 
            					tag_m);
                	}
                }
			}
		}
		// Layout: four labelled lines (designer, customer, address, phone), a section label, one
		// line per room, then three fixed closing lines.
		String reportStr = "";
		reportStr += getString(R.string.MeasureReportActivity_12)+designerChineseName+"\n";
		reportStr += getString(R.string.MeasureReportActivity_13)+customerName+"\n";
		reportStr += getString(R.string.MeasureReportActivity_14)+customerAddress+"\n";
		reportStr += getString(R.string.MeasureReportActivity_15)+customerTel+"\n";
		reportStr += getString(R.string.MeasureReportActivity_16)+"\n";
		for(String tmp:list){
			reportStr += tmp+"\n";
		}
		reportStr += getString(R.string.MeasureReportActivity_17)+"\n";
		reportStr += getString(R.string.MeasureReportActivity_18)+"\n";
		reportStr += getString(R.string.MeasureReportActivity_19)+"\n";
		return reportStr;
	}
	
	/**
	 * ids and keys are parallel arrays looked up under key and key+"_id". The method returns
	 * ids[i] at the first i where keys[i] equals val. For example, "s" → {"A","B"}, "s_id" →
	 * {"1","2"} and val "2" give "B". It returns null when ids is missing or empty, or when
	 * nothing matches. keys must be at least as long as ids.
	 */
	private String getTagName(HashMap<String, String[]> tagArray,String key,String val){
		String[] ids = tagArray.get(key);
		String[] keys = tagArray.get(key+"_id");
		if (ids != null && ids.length > 0) {
			for (int i = 0; i < ids.length; i++) {
				if (keys[i].equals(val)) {
					return ids[i];
				}
			}
		} else {
			return null;
		}
		
		return null;
	}

	private void initData() {
		designerChineseName = YFConfig.instance().get("usernm", "");
		customerName = this.getIntent().getStringExtra("cname");
		String loupan = this.getIntent().getStringExtra("loupan");
		// The "loupan" extra serves as the address unless it is empty or equals the
		// MeasureReportActivity_7 string; in that case the "addr" extra is used.
		if(TextUtils.isEmpty(loupan)||getString(R.string.MeasureReportActivity_7).equals(loupan)){
			customerAddress = this.getIntent().getStringExtra("addr");
		}else{
			customerAddress = loupan;
		}
		customerTel = this.getIntent().getStringExtra("mobile");
		cid =this.getIntent().getStringExtra("cid");
		isTemp = this.getIntent().getBooleanExtra("isTemp", false);
		// This same controller is saved again in onDestroy.
		roomController = new RoomController(cid, isTemp);

		// A stored report from an earlier session takes priority; generation runs only when it is
		// null or empty, so rebuilding otherwise needs the regenerate menu item.
		String content = roomController.getRooms().report;
		if(content==null||"".equals(content)){
			content = generateMeasureReport();
		}
		
		contentEditText.setText(content);
		contentEditText.requestFocus();
	}

	private void initHeader() {
		final Header header = (Header) findViewById(R.id.header);
		header.setRightBackground(R.drawable.room_list_btn_more_bg);
		header.setRightVisible(View.VISIBLE);
		header.setRightListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fresh popup is built on every tap of the header button.
				final TitlePopup titlePopup = new TitlePopup(MeasureReportActivity.this);
				titlePopup.addAction(new ActionItem(MeasureReportActivity.this, getString(R.string.MeasureReportActivity_0),
						R.drawable.pop_info));
				titlePopup.addAction(new ActionItem(MeasureReportActivity.this, getString(R.string.MeasureReportActivity_1),
						R.drawable.pop_info));
				titlePopup.addAction(new ActionItem(MeasureReportActivity.this, getString(R.string.MeasureReportActivity_2),
						R.drawable.pop_info));
				titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

					@Override
					public void onItemClick(ActionItem item, int position) {
						// Items are matched by their title text against the _3, _5 and _6 strings.
						if (MeasureReportActivity.this.getString(R.string.MeasureReportActivity_3).equals(item.mTitle)) {
							FrontiaSocialShareContent mImageContent = new FrontiaSocialShareContent();
							mImageContent.setTitle(MeasureReportActivity.this.getString(R.string.MeasureReportActivity_4));
							mImageContent
									.setContent(contentEditText.getText().toString());
							mImageContent.setLinkUrl("yf");
							FrontiaSocialShare mSocialShare = Frontia.getSocialShare();
							mSocialShare.setContext(MeasureReportActivity.this);
							mSocialShare.setParentView(getWindow().getDecorView());

							mImageContent.setWXMediaObjectType(1);
							// The app key from YFConfig "WEIXIN_APP_KEY" is registered under the
							// WEIXIN media type before sharing to WEIXIN_FRIEND; the outcome is
							// reported by ShareListener toasts.
							String WEIXIN_APP_KEY = YFConfig.instance()
									.getString("WEIXIN_APP_KEY","");
							mSocialShare
									.setClientId(
											FrontiaAuthorization.MediaType.WEIXIN
													.toString(),
											WEIXIN_APP_KEY);
							mSocialShare
									.share(mImageContent,
											FrontiaAuthorization.MediaType.WEIXIN_FRIEND
													.toString(),
											new ShareListener(MeasureReportActivity.this), true);

						} else if (MeasureReportActivity.this.getString(R.string.MeasureReportActivity_5).equals(item.mTitle)) {
							shareQQ(MeasureReportActivity.this, contentEditText
									.getText().toString());
						}else if (MeasureReportActivity.this.getString(R.string.MeasureReportActivity_6).equals(item.mTitle)) {
							// Regeneration discards the user's edits and places the cursor at the
							// end.
							String report = generateMeasureReport();
							contentEditText.setText(report);
							contentEditText.setSelection(report.length());
						}

					}
				});
				titlePopup.show(header.getRightButton());
			}
		});
	}

	private void initViews() {
		initHeader();
		contentEditText = (EditText) findViewById(R.id.et_content);
	}

	/**
	 * Sends an explicit ACTION_SEND text intent to one fixed external package and activity. If
	 * starting it throws, for example when that app is not installed, a short toast is shown
	 * instead.
	 */
	private void shareQQ(Context context, String bulletin) {

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, bulletin);
		intent.setType("text/plain");
		try {

			intent.setClassName("com.tencent.mobileqq",
					"com.tencent.mobileqq.activity.JumpActivity");
			context.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.MeasureReportActivity_11), Toast.LENGTH_SHORT)
					.show();
		}

		return;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lc_report);
		// initViews first, because initData fills contentEditText.
		initViews();
		initData();
	}


	/**
	 * Only shows a short toast for cancel, failure or success.
	 */
	private class ShareListener implements FrontiaSocialShareListener {
		Activity context;

		public ShareListener(Activity context) {
			this.context = context;
		}

		@Override
		public void onCancel() {
			Toast.makeText(context, MeasureReportActivity.this.getString(R.string.MeasureReportActivity_10),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailure(int errCode, String errMsg) {
			Toast.makeText(context, MeasureReportActivity.this.getString(R.string.MeasureReportActivity_9),
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSuccess() {
			Toast.makeText(context, getString(R.string.MeasureReportActivity_8), Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Persisting the edited text as rooms.report makes the next launch show it instead of
		// regenerating the report.
		RoomController.Rooms rooms = roomController.getRooms();
		rooms.report = contentEditText.getText().toString();
		roomController.saveRoomList(rooms);
	}
}
