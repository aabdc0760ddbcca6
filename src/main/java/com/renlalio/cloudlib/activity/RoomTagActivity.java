/*
 * Lets the user tag one room and add a comment, then writes the choices to an XML file in that
 * room's folder. The tags are basic tags, plus at most one price, one style and one material. The
 * basic group is stored as button texts, while the other three groups are stored as the id of the
 * checked button. init fills data with name arrays and matching id arrays and builds the file
 * path. initViews binds the four radio groups. initData adds a radio button per name and checks
 * those found in an existing file. saveTag reads the checked buttons back and serializes them.
 */
package com.renlalio.cloudlib.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.baidu.mobstat.StatService;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.bean.RoomLabel;
import com.renlalio.cloudlib.utils.CloudLibUtil;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.view.FlowRadioGroup;
import com.renlalio.cloudlib.view.Header;
import com.renlalio.common.YFConfig;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

public class RoomTagActivity extends BaseActivity {
	public final String TAG = RoomTagActivity.class.getSimpleName();
	//配置文件内容
	
	private HashMap<String, String[]> data = new HashMap<String, String[]>();
	
	/**
	 * One group per tag kind; initData fills them and saveTag reads their children back as
	 * RadioButtons.
	 */
	private FlowRadioGroup tag_container_r;
	private FlowRadioGroup tag_container_p;
	private FlowRadioGroup tag_container_s;
	private FlowRadioGroup tag_container_m;

	//标签xml文件路径
	private String tag_xml;
	
	private String cid;
	
	private String roomId;
	
	/**
	 * Selects which basic-tag array init loads.
	 */
	private int roomType;

	/**
	 * Written as the name attribute of each group element in the saved XML.
	 */
	public static String TAG_R = "基本";
	public static String TAG_P = "价格";
	public static String TAG_S = "风格";
	public static String TAG_M = "材质";

	
	private EditText commentEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		// The order matters: initData needs both the data from init and the views from initViews,
		// and setOnTouch attaches listeners to the buttons initData creates.
		init();
		initViews();
		initData();
		setOnTouch();
	}
	    /**
	     * Finds the name's index in data[TAG] and returns the id at the same index in data[TAG +
	     * "_id"], so the third price name yields the third price_id entry. An unmatched name gives
	     * "", which saveTag's isEmpty checks then skip. It is called only for "p", "s" and "m",
	     * because "r" has no id array.
	     */
	    private String getTagID(String TAG, String name) {
	    	String[] names = data.get(TAG);
	    	String[] ids = data.get(TAG+"_id");
	    	for(int i=0; i<names.length; i++) {
	    		if(names[i].equals(name))
	    			return ids[i];
	    	}
	    	return ""; 
	    }
	private void init() {
		Intent mIntent = getIntent();
		cid = mIntent.getStringExtra("cid");
		roomId = mIntent.getStringExtra("roomId");
		
		// Defaults to false here, choosing the current user's room root; true switches to the temp
		// root.
		boolean isTemp = mIntent.getBooleanExtra("isTemp", false);
		
		// Integer.parseInt throws NumberFormatException if the roomType extra is missing or not
		// numeric.
		roomType = Integer.parseInt(getIntent().getStringExtra("roomType"));
		StringBuffer sb = new StringBuffer(FileUtil.getCuurentUserRoomPath());
		if(isTemp){
			sb = new StringBuffer(FileUtil.getTempRootPath());
		}
		File file = new File(sb.append("/").append(cid).append("/").append(roomId).toString());
		if(!file.exists()){
			file.mkdirs();
		}
		// sb still holds the folder path, so the file lands inside that folder. With base /b, cid
		// c1 and roomId 7, the folder is /b/c1/7 and the file is /b/c1/7/7tag.xml.
		tag_xml = sb.append("/").append(roomId).append("tag.xml").toString();
		l(TAG, getString(R.string.RoomTagActivity_12) + tag_xml);
		// 初始化数据
		String[] tagValues = null;
		// Any room type other than these seven leaves tagValues null, and initData then adds no
		// basic-tag buttons.
		switch (roomType) {
		case 65:
			tagValues = getResources().getStringArray(R.array.tag_65);
			break;
		case 66:
			tagValues = getResources().getStringArray(R.array.tag_66);
			break;
		case 67:
			tagValues = getResources().getStringArray(R.array.tag_67);
			break;
		case 68:
			tagValues = getResources().getStringArray(R.array.tag_68);
			break;
		case 69:
			tagValues = getResources().getStringArray(R.array.tag_69);
			break;
		case 70:
			tagValues = getResources().getStringArray(R.array.tag_70);
			break;
		case 73:
			tagValues = getResources().getStringArray(R.array.tag_73);
			break;
		}
		data.put("r", tagValues);
		String[] stringArray = getResources().getStringArray(R.array.price);
		data.put("p", stringArray);
		stringArray = getResources().getStringArray(R.array.price_id);
		data.put("p_id", stringArray);
		stringArray = getResources().getStringArray(R.array.style);
		data.put("s", stringArray);
		stringArray = getResources().getStringArray(R.array.style_id);
		data.put("s_id", stringArray);
		// The userBrand setting (default "sp", compared ignoring case) picks the material names
		// and ids; any other value gets the wy arrays.
		if (YFConfig.instance().getString("userBrand", "sp")
				.equalsIgnoreCase("sp")
				) {
			stringArray = getResources().getStringArray(R.array.material_sp);
			data.put("m", stringArray);
			stringArray = getResources().getStringArray(R.array.material_sp_id);
			data.put("m_id", stringArray);
		} else {
			stringArray = getResources().getStringArray(R.array.material_wy);
			data.put("m", stringArray);
			stringArray = getResources().getStringArray(R.array.material_wy_id);
			data.put("m_id", stringArray);
		}
	}
	private void initData() {
		// A null label leaves every button unchecked and the comment box as it is.
		RoomLabel roomLabel = CloudLibUtil.getTag(tag_xml);
		if (data == null||data.isEmpty()) {
			return;
		}
		
		if(roomLabel!=null) commentEditText.setText(roomLabel.getTag_comment());
		
		String[] r_tags = data.get("r");
		if (r_tags != null&&r_tags.length>0) {
			for (String s : r_tags) {
				RadioButton rb = new RadioButton(RoomTagActivity.this);
				rb.setTextColor(Color.BLACK);
				rb.setText(s);
				tag_container_r.addView(rb);
				// Basic tags have no ids, so each button is checked when its text appears in the
				// stored list.
				if(roomLabel!=null&&roomLabel.getTag_r()!=null){
					boolean isSelect = isSelect(s, roomLabel.getTag_r());
					rb.setChecked(isSelect);
				}
			}
		}

		String[] p_tags = data.get("p");
		String[] p_tags_id = data.get("p_id");
		if (p_tags != null&&p_tags.length>0) {
			for (int i =0; i < p_tags.length; i++) {
				RadioButton rb = new RadioButton(RoomTagActivity.this);
				rb.setTextColor(Color.BLACK);
				rb.setText(p_tags[i]);
				tag_container_p.addView(rb);
				if(roomLabel != null && roomLabel.getTag_p()
						!= null) {
					// The stored id is compared with the id at the button's index, so each names
					// array must match its id array in length and order.
					boolean IdSelect = p_tags_id[i].equals(roomLabel.getTag_p());
					rb.setChecked(IdSelect);
				}
			}
		}

		String[] s_tags = data.get("s");
		String[] s_tags_id = data.get("s_id");
		if (s_tags != null&&s_tags.length>0) {
			for (int i = 0; i < s_tags.length; i++) {
				RadioButton rb = new RadioButton(RoomTagActivity.this);
				rb.setTextColor(Color.BLACK);
				rb.setText(s_tags[i]);
				tag_container_s.addView(rb);
				if(roomLabel != null && roomLabel.getTag_s()
						!= null) {
					boolean IdSelect = s_tags_id[i].equals(roomLabel.getTag_s());
					rb.setChecked(IdSelect);		        
				}
			}
		}

		String[] m_tags = data.get("m");
		String[] m_tags_id = data.get("m_id");
		if (m_tags != null&&m_tags.length > 0) {
			for (int i =0; i < m_tags.length; i++) {
				RadioButton rb = new RadioButton(RoomTagActivity.this);
				rb.setTextColor(Color.BLACK);
				rb.setText(m_tags[i]);
				tag_container_m.addView(rb);
				if(roomLabel != null && roomLabel.getTag_m()
						!= null) {
					boolean IdSelect = m_tags_id[i].equals(roomLabel.getTag_m());
					rb.setChecked(IdSelect);
				}                                                      
			}
		}
	}
	
	private void initViews() {
		Header header = (Header) findViewById(R.id.header);
		header.setRightVisible(View.VISIBLE);
		header.setRightText(getString(R.string.RoomTagActivity_4));
		header.setRightListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Records a "roomTag" statistics event with the customer id before saving.
				StatService.onEvent(RoomTagActivity.this, "roomTag", cid, 1);
				saveTag();
			}
		});
		header.setTitle(getString(R.string.RoomTagActivity_5) + getIntent().getStringExtra("roomName"));
		commentEditText = (EditText) findViewById(R.id.et_comment);
		tag_container_r = (FlowRadioGroup)findViewById(R.id.tag_container_r);
		tag_container_p = (FlowRadioGroup)findViewById(R.id.tag_container_p);
		tag_container_s = (FlowRadioGroup)findViewById(R.id.tag_container_s);
		tag_container_m = (FlowRadioGroup)findViewById(R.id.tag_container_m);
	}

	/**
	 * Linear search; a null or empty list gives false.
	 */
	private boolean isSelect(String s, List<String> list) {
		if (list != null&&list.size()>0) {
			for (String ss : list) {
				if (ss.equals(s)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * 添加不同处理
	 */
	private void setOnTouch() {
		// Coming from the plan design page hides the comment box and its label instead of
		// installing the focus listener.
		boolean isFromCloudPlanActivity=getIntent().getBooleanExtra("isFromCloudPlanActivity", false);//从方案设计页面转入该页面
		if(!isFromCloudPlanActivity){//不是从方案设计页面进入
			final LinearLayout layout_focus = (LinearLayout) findViewById(R.id.layout_focus);
			// Touching anything but an EditText moves focus to layout_focus and hides the
			// keyboard. Returning false still delivers the touch, so radio buttons keep toggling.
			OnTouchListener oTouch = new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (v instanceof EditText) {
						
					} else {// 恢复页面焦点
						layout_focus.setFocusable(true);
						layout_focus.setFocusableInTouchMode(true);
						layout_focus.requestFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								RoomTagActivity.this.getCurrentFocus()
										.getWindowToken(), 0);
					}
					return false;// 返回false继续响应其他事件
				}
			};
			LinearLayout layout_bg = (LinearLayout) findViewById(R.id.layout_p);
			layout_bg.setOnTouchListener(oTouch);
			// Runs after initData, so the generated buttons are already children here.
			for (int i = 0; i < tag_container_r.getChildCount(); i++) {
				if(!(tag_container_r.getChildAt(i) instanceof EditText)){
					tag_container_r.getChildAt(i).setOnTouchListener(oTouch);
				}
			}
			
			for (int i = 0; i < tag_container_p.getChildCount(); i++) {
				if(!(tag_container_r.getChildAt(i) instanceof EditText)){
					tag_container_p.getChildAt(i).setOnTouchListener(oTouch);
				}
			}
			
			for (int i = 0; i < tag_container_s.getChildCount(); i++) {
				if(!(tag_container_r.getChildAt(i) instanceof EditText)){
					tag_container_s.getChildAt(i).setOnTouchListener(oTouch);
				}
			}
			
			for (int i = 0; i < tag_container_m.getChildCount(); i++) {
				if(!(tag_container_r.getChildAt(i) instanceof EditText)){
					tag_container_m.getChildAt(i).setOnTouchListener(oTouch);
				}
			}
		}else {
			commentEditText.setVisibility(View.GONE);   //隐藏备注输入框
			findViewById(R.id.tv_comment).setVisibility(View.GONE);
		}
	}

	Map<String, List<String>> cbSelect=new HashMap<String, List<String>>();
	Map<String, String> rbSelect=new HashMap<String, String>();
	/**
	 * Builds a fresh RoomLabel from the current checks rather than the loaded one, so anything
	 * unchecked now is dropped from the file.
	 */
	protected void saveTag(){
		RoomLabel roomLabel = new RoomLabel();
		roomLabel.setTag_comment(commentEditText.getText() == null ? "" : commentEditText.getText().toString());
		// 获得r的选择
		if (tag_container_r.getChildCount() > 0) {
			// There is no break here, so every checked basic button's text is added.
			for (int i = 0; i < tag_container_r.getChildCount(); i++) {
				RadioButton radioButton = (RadioButton)tag_container_r.getChildAt(i);
				if (radioButton.isChecked()) {
					l(TAG, getString(R.string.RoomTagActivity_6) + radioButton.getText());
					roomLabel.getTag_r().add(radioButton.getText().toString());
				}
			}
		}
		// 获得p的选择
		if (tag_container_p.getChildCount() > 0) {
			// Stops at the first checked button and stores its id rather than its text.
			for (int i = 0; i < tag_container_p
					.getChildCount(); i++) {
				RadioButton radioButton = (RadioButton)tag_container_p.getChildAt(i);
				if (radioButton.isChecked()) {
					l(TAG, getString(R.string.RoomTagActivity_7) + radioButton.getText());
					roomLabel.setTag_p(getTagID("p", radioButton.getText().toString()));
					break;
				}
			}
		}
		
		// 获得s的选择
		if (tag_container_s.getChildCount() > 0) {
			for (int i = 0; i < tag_container_s
					.getChildCount(); i++) {
				RadioButton radioButton = (RadioButton)tag_container_s.getChildAt(i);
				if (radioButton.isChecked()) {
					l(TAG, getString(R.string.RoomTagActivity_8) + radioButton.getText());
					roomLabel.setTag_s(getTagID("s", radioButton.getText()
							.toString()));
					break;
				}
			}
		}
		// 获得m的选择
		if (tag_container_m.getChildCount() > 0) {
			for (int i = 0; i < tag_container_m
					.getChildCount(); i++) {
				RadioButton radioButton = (RadioButton)tag_container_m.getChildAt(i);
				if (radioButton.isChecked()) {
					l(TAG, getString(R.string.RoomTagActivity_9) + radioButton.getText());
					roomLabel.setTag_m(getTagID("m", radioButton.getText()
							.toString()));
					break;
				}
			}
		}          
		
		try {
            // Overwrites the file with UTF-8 XML. The query element holds customer_id, room_id,
            // comment and a label element, and the label holds one named group of items per tag
            // kind that has a value.
            BufferedWriter bufferedWriter = new BufferedWriter(
                    new OutputStreamWriter(new FileOutputStream(new File(tag_xml)), "UTF-8"));
            XmlSerializer serializer	= 	Xml.newSerializer();
			serializer.setOutput(bufferedWriter);
			serializer.startDocument("utf-8", true);
			serializer.startTag(null, "query");
		      
			serializer.startTag(null, "customer_id");
			serializer.text(cid);
			serializer.endTag(null, "customer_id");		
			serializer.startTag(null, "room_id");
			serializer.text(roomId);
			serializer.endTag(null, "room_id");	
			serializer.startTag(null, "comment");
			serializer.text(roomLabel.getTag_comment());
			serializer.endTag(null, "comment");	
			serializer.startTag(null, "label");
			// Empty kinds are omitted, so with nothing checked the label element is written empty.
			if(roomLabel.getTag_r().size()>0){
				serializer.startTag(null, "group");
				serializer.attribute(null, "name", TAG_R);
				for (String string : roomLabel.getTag_r()) {
					serializer.startTag(null, "item");
					serializer.text(string);
					serializer.endTag(null, "item");
				}
				serializer.endTag(null, "group");
			}
			// isEmpty covers both null, when nothing in the group was checked, and the "" getTagID
			// returns for an unmatched name.
			if(!TextUtils.isEmpty(roomLabel.getTag_p())){
				serializer.startTag(null, "group");
				serializer.attribute(null, "name", TAG_P);
				serializer.startTag(null, "item");
				serializer.text(roomLabel.getTag_p());
				serializer.endTag(null, "item");
				serializer.endTag(null, "group");
			}
			if(!TextUtils.isEmpty(roomLabel.getTag_s())){
				serializer.startTag(null, "group");
				serializer.attribute(null, "name", TAG_S);
				serializer.startTag(null, "item");
				serializer.text(roomLabel.getTag_s());
				serializer.endTag(null, "item");
				serializer.endTag(null, "group");
			}
			if(!TextUtils.isEmpty(roomLabel.getTag_m())){
				serializer.startTag(null, "group");
				serializer.attribute(null, "name", TAG_M);
				serializer.startTag(null, "item");
				serializer.text(roomLabel.getTag_m());
				serializer.endTag(null, "item");
				serializer.endTag(null, "group");
			}
			serializer.endTag(null, "label");
			serializer.endTag(null, "query");
			serializer.endDocument();
			bufferedWriter.flush();
			bufferedWriter.close();
		} catch (Exception e) {
			e.printStackTrace();
			t(getString(R.string.RoomTagActivity_10));
			return;
		}
		// Reached only after a complete write: shows the success message, returns RESULT_OK and
		// closes.
		t(getString(R.string.RoomTagActivity_11));
		setResult(RESULT_OK);
		finish();
	}
}
