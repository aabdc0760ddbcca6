/*
 * Collects a temporary customer's name, gender, mobile, loupan and a date-time chosen in a picker
 * dialog, validates them, and on commit builds a Customer marked as temporary. The new customer is
 * appended to the list cached in temp.json and the whole list is saved back.
 * RoomController.createCustomerXML also receives the customer. When the checkbox is ticked, an
 * AsyncTask also adds it to the phone contacts unless the number is already there, and reports the
 * outcome as a toast through mHandler. The shared time Calendar holds the picked moment that
 * et_lcsj shows, and the activity returns the new customer in its result before finishing.
 */
package com.renlalio.cloudlib.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mobstat.StatService;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.bean.Customer;
import com.renlalio.cloudlib.utils.ContactUtil;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.utils.RoomController;
import com.renlalio.cloudlib.utils.Util;
import com.renlalio.common.YFConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class TempCustomerActivity extends BaseActivity {
	public String TAG = TempCustomerActivity.class.getSimpleName();
	private Button btn_commit;
	private EditText et_name,et_loupan;
	private EditText et_mobile, et_lcsj;
	private CheckBox addContactTip;
	
	/**
	 * Message codes that ContactAddAsyncTask sends to mHandler to choose which toast to show.
	 */
	public static final int INSER_EXIST = 3;
	public static final int INSER_SUCCESS = 2;
	public static final int INSER_ERROR = 4;
	
	/**
	 * Name of the cache file under FileUtil.getTempRootPath(); getTempCustomers reads it and
	 * saveTempCustomer writes it.
	 */
	public static final String FILENAME="temp.json";
	private  TimePicker timePicker;
    private  DatePicker datePicker;
    private  AlertDialog dialog;
 
    /**
     * Formats time for et_lcsj and the customer's ctime; e.g. month index 0, day 5, hour 9, minute
     * 7 prints as the year followed by "-01-05 09:07".
     */
    final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Starts at the moment the activity is created, is changed by the picker listeners and the
     * dialog's confirm button, and is what getDateString prints.
     */
    Calendar time = Calendar.getInstance(Locale.CHINA);
 
	/**
	 * Holds TempCustomerActivity_0 until a radio button is picked, so a customer saved without
	 * touching the group keeps that value.
	 */
	private String gender;
	

	/**
	 * Holds the cached temp customers that the commit handler loads, extends and writes back.
	 */
	List<Customer> list = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_temp_customer);
		gender = getString(R.string.TempCustomerActivity_0);
		initViews();
		initListener();
	}
	private void initListener() {
		btn_commit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stops at the first failing check; commitCheck has already shown its toast.
				if (!commitCheck())
					return;
				String name = et_name.getText().toString();
				String mobile = et_mobile.getText().toString();
				String loupan = et_loupan.getText().toString();
				String ctime = et_lcsj.getText().toString();
				Customer tempcustomer = null;
				String photoName = Util.getPhotoName();
				YFConfig.instance().getBoolean("AUTOCONTACTS", false);
				// Both branches build the same Customer and differ only in saveCon, the status
				// string and whether the contact insert task runs.
				if(addContactTip.isChecked()){
					tempcustomer  = new Customer(photoName);
					tempcustomer.setCname(name.trim());
					tempcustomer.setCsex(gender);
					tempcustomer.setCtel(mobile);
					tempcustomer.setLoupan(loupan);
					tempcustomer.setCtime(ctime);
					tempcustomer.setSaveCon(true);
					// 设置为临时用户
					tempcustomer.setTemp(true);
					tempcustomer.setCstatus(getString(R.string.TempCustomerActivity_6));
					list = new ArrayList<Customer>();
					// The new customer is added to whatever is already cached, so earlier
					// temporary customers stay in the saved list.
					list = getTempCustomers();
					list.add(tempcustomer);
					StatService.onEvent(TempCustomerActivity.this, "3_addphonebook", mobile, 1);
					// The insert runs in the background and reports through mHandler; saving and
					// finishing below do not wait for it.
					new ContactAddAsyncTask(TempCustomerActivity.this,tempcustomer,mHandler).execute();
					
				}else{
					tempcustomer  = new Customer(photoName);
					tempcustomer.setCname(name.trim());
					tempcustomer.setCsex(gender);
					tempcustomer.setCtel(mobile);
					tempcustomer.setLoupan(loupan);
					tempcustomer.setCtime(ctime);
					tempcustomer.setSaveCon(false);
					// 设置为临时用户
					tempcustomer.setTemp(true);
					tempcustomer.setCstatus(getString(R.string.TempCustomerActivity_7));
					list = new ArrayList<Customer>();
					list = getTempCustomers();
					list.add(tempcustomer);
				}
				// Reached from both branches, so the XML record and the cached list are written
				// whether or not the contact insert was asked for.
				RoomController.createCustomerXML(tempcustomer,true);
				saveTempCustomer(list);
				
				String userName = YFConfig.instance().get("userName", "");
				StatService.onEvent(TempCustomerActivity.this, "tempCustomer", userName, 1);
				
				Intent intent = new Intent();
				// The caller receives the new Customer under the "customer" key.
				intent.putExtra("customer", tempcustomer);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}
	/**
	 * Checks in this order: name not blank after trimming, time not empty, mobile not empty,
	 * mobile at least 7 characters, loupan not empty. E.g. "123456" has length 6 and is rejected,
	 * while "1234567" passes. Only the name is trimmed; the other fields are tested as typed.
	 */
	private boolean commitCheck(){
		String name = et_name.getText().toString();
		if (name == null || "".equals(name.trim())) {
			t(getString(R.string.TempCustomerActivity_8));
			et_name.requestFocus();
			return false;
		}
		String ctime = et_lcsj.getText().toString();
		if (TextUtils.isEmpty(ctime)) {
			t(getString(R.string.TempCustomerActivity_9));
			// Triggers the field's click listener, which opens the date-time dialog so the missing
			// time can be filled in.
			et_lcsj.performClick();
			return false;
		}
		String mobile = et_mobile.getText().toString();
		if (TextUtils.isEmpty(mobile)) {
			t(getString(R.string.TempCustomerActivity_10));
			return false;
		}
		if (mobile.length() < 7) {
			t(getString(R.string.TempCustomerActivity_11));
			return false;
		}
		String loupan = et_loupan.getText().toString();
		if (TextUtils.isEmpty(loupan)) {
			t(getString(R.string.TempCustomerActivity_12));
			return false;
		}
		return true;
	}
	
	private void initViews() {
		et_name = (EditText) findViewById(R.id.temp_name);
		et_mobile = (EditText) findViewById(R.id.temp_mobile);
		et_loupan = (EditText) findViewById(R.id.temp_loupan);
		et_lcsj = (EditText)findViewById(R.id.temp_lcsj);
		addContactTip = (CheckBox) findViewById(R.id.add_contact_tip);
		//点击弹出日期时间选择框
		et_lcsj .setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dateTimePickerDialog();
				
			}
		});
		
		//设置初始时间
		et_lcsj.setText(getDateString());
		// Maps the checked radio id to a gender string; any other id leaves gender unchanged.
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.gender_group);
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
            	
    			if (checkedId == R.id.radioMale) {
    				// 男
    				gender = getString(R.string.TempCustomerActivity_1);
    			} else if (checkedId == R.id.radioFemale) {
    				// 女
    				gender = getString(R.string.TempCustomerActivity_2);
    			}
            }
        });
		btn_commit = (Button) findViewById(R.id.temp_btn_commit);
	}
	//获取缓存的临时客户列表
	public static List<Customer> getTempCustomers() {
		// Returns an empty list when the file is missing or empty, and also when reading or
		// parsing throws, since the exception is only printed.
		List<Customer> cList = new ArrayList<Customer>();
		try {
			String data = FileUtil.getFromLocal(FileUtil.getTempRootPath(), FILENAME);
			if (data != null && !"".equals(data)) {
				cList = JSONArray.parseArray(data, Customer.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cList;
	}
	/**
	 * Uses the same parsing and the same empty-list fallback as getTempCustomers, but reads a path
	 * given by the caller.
	 */
	public static List<Customer> getCustomersFromLocalFile(String file) {
		List<Customer> cList = new ArrayList<Customer>();
		try {
			String data = FileUtil.getFromLocal(file);
			if (data != null && !"".equals(data)) {
				cList = JSONArray.parseArray(data, Customer.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cList;
	}
	@SuppressWarnings("unchecked")
	public static void saveTempCustomer(List<Customer> tempCustomers) {
		// json.get("data") hands back the list itself, and its string form is written to temp.json
		// in the temp root; getTempCustomers reads that text back as a JSON array of Customer.
		JSONObject json = new JSONObject();
		json.put("data", tempCustomers);
		FileUtil.save2Local(json.get("data").toString(),FileUtil.getTempRootPath(), FILENAME, false);
	}
	
	/**
	 * Created on the main thread, so messages sent from doInBackground are handled here on the UI
	 * thread, where showing a toast is allowed.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INSER_EXIST:
				Toast.makeText(TempCustomerActivity.this,getString(R.string.TempCustomerActivity_4), 3000).show();
				break;
			case INSER_SUCCESS:
				Toast.makeText(TempCustomerActivity.this, getString(R.string.TempCustomerActivity_3), 3000).show();
				break;
			case INSER_ERROR:
				Toast.makeText(TempCustomerActivity.this, getString(R.string.TempCustomerActivity_5), 3000).show();
				break;
			default:
				break;
			}
		}
	};
	//添加联系人
	public class ContactAddAsyncTask extends AsyncTask<String, String, String>{
		/**
		 * The customer to insert, a context and the handler to report to are all set once in the
		 * constructor.
		 */
		private Customer c = null;
		private Context context = null;
		private ArrayList<String> mContactsNumber = new ArrayList<String>();
		private Handler mHandler = null;
		
		public ContactAddAsyncTask(Context context,Customer c,Handler mHandler) {
			super();
			this.c = c;
			this.context = context;
			this.mHandler = mHandler;
		}
		
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground and loads the existing phone numbers
			// that the duplicate check compares against.
			mContactsNumber = ContactUtil.getInstance(TempCustomerActivity.this).getPhoneContacts();
		}
		
		@Override
		protected String doInBackground(String... params) {
			String name = c.getCname();
			String tel = c.getCtel();
			String lp = c.getLoupan();
			String sex = c.getCsex();
			boolean isSuccess = false;
			// The duplicate check is an exact string match on the number, so the same number
			// written with other spacing or a prefix counts as new.
			if (!mContactsNumber.contains(tel)) {
				isSuccess = ContactUtil.getInstance(context).insert(name, tel, lp, sex, null, null);
				if (isSuccess) {
					mHandler.sendEmptyMessage(INSER_SUCCESS);
				} else {
					mHandler.sendEmptyMessage(INSER_ERROR);
				}
			} else {
				mHandler.sendEmptyMessage(INSER_EXIST);
			}
			// The result string is unused; the outcome travels only through the handler messages.
			return "";
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
		
	}
	
	/**创建时间选择器
	 * @return AlertDialog*/
	public AlertDialog dateTimePickerDialog() {
         // Builds a new dialog every time it is opened, and both pickers start from the shared
         // time.
         LinearLayout dateTimeLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.dialog_datetimerpicker, null);
         datePicker = (DatePicker) dateTimeLayout.findViewById(R.id.datePicker);
        
         timePicker = (TimePicker) dateTimeLayout.findViewById(R.id.timePicker);
         timePicker.setIs24HourView(true);
         // These listeners write into time while the user scrolls, so time changes even if the
         // dialog is later cancelled.
         timePicker.setOnTimeChangedListener(new OnTimeChangedListener() {
                 @Override
                 public void onTimeChanged(TimePicker view, int hourOfDay,
                                 int minute) {
                    // 时间改变监听器
                    time.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    time.set(Calendar.MINUTE, minute);
                 }
         });
        
         datePicker.init(time.get(Calendar.YEAR),
                 time.get(Calendar.MONTH),
                 time.get(Calendar.DAY_OF_MONTH),new OnDateChangedListener() {
			
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				time.set(Calendar.YEAR, year);
				// monthOfYear is zero-based like Calendar.MONTH, so it is stored without
				// adjustment.
				time.set(Calendar.MONTH, monthOfYear);
				time.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				
			}
		});
         timePicker.setCurrentHour(time.get(Calendar.HOUR_OF_DAY));
         timePicker.setCurrentMinute(time.get(Calendar.MINUTE));
        Builder builder = new Builder(this).
         setTitle(getString(R.string.TempCustomerActivity_13)).setView(dateTimeLayout).setPositiveButton(getString(R.string.TempCustomerActivity_14),
                         new DialogInterface.OnClickListener() {
                                 @Override
                                 public void onClick(DialogInterface dialog,
                                                 int which) {
                                         // Clearing focus first lets a value still being typed
                                         // into a picker be committed before it is read back.
                                         datePicker.clearFocus();
                                         timePicker.clearFocus();
                                         time.set(Calendar.YEAR,datePicker.getYear());
                                         time.set(Calendar.MONTH,datePicker.getMonth());
                                         time.set(Calendar.DAY_OF_MONTH,datePicker.getDayOfMonth());
                                         time.set(Calendar.HOUR_OF_DAY,timePicker.getCurrentHour());
                                         time.set(Calendar.MINUTE,timePicker.getCurrentMinute());
                                         // Only the confirm button refreshes et_lcsj from time.
                                         updateLabel();
                                 }
                         }).setNegativeButton(getString(R.string.TempCustomerActivity_15),
                                         new DialogInterface.OnClickListener() {
                                                 // Cancel does nothing itself, but the listeners have
                                                 // already updated time, so the next dialog opens at
                                                 // the cancelled choice while the label keeps its old
                                                 // text.
                                                 @Override
                                                 public void onClick(DialogInterface dialog,
                                                                 int which) {
                                             	}
                                         });
         dialog = builder.show();
         return dialog;
	}
	/**转换日期格式*/
	public String getDateString() {
		return format.format(time.getTime());
     }
	/**更新时间栏*/
	public void updateLabel() {
		// Guards against a call made before initViews has found the field.
		if(et_lcsj != null){
			et_lcsj.setText(getDateString());
		}
	}
	 
}
