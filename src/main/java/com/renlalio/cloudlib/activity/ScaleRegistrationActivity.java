/*
 * Collects a measurement registration for one customer, stores it as an XML file and posts that
 * file to a server. The customer id comes from the launching intent's "cid" extra. The time field
 * is driven by the shared Calendar time, which the date-time dialog edits and updateLabel writes
 * back as yyyy-MM-dd HH:mm. On commit, postContentToWeb copies the form into a ScaleRegister and
 * writexml serializes it. Only when that succeeds does LCDJAsyncTask read the file back and post
 * it, and the request's callbacks then set the activity result, show a message and close the
 * waiting dialog that onPostExecute opened.
 */
package com.renlalio.cloudlib.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;
import android.widget.Toast;

import com.renlalio.cloudlib.Global;
import com.renlalio.cloudlib.Key;
import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.Utils;
import com.renlalio.cloudlib.bean.ScaleRegister;
import com.renlalio.cloudlib.utils.FileUtil;
import com.renlalio.cloudlib.view.WatingDialog;
import com.renlalio.common.YFConfig;
import com.renlalio.common.async.AsyncHttpClient;
import com.renlalio.common.async.StringMessageHandler;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

public class ScaleRegistrationActivity extends Activity implements OnClickListener, OnItemSelectedListener{
	/**
	 * Shared by intiView and updateLabel; postContentToWeb relies on this fixed-width layout when
	 * it cuts the time text by position.
	 */
	final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Holds the chosen date and time; starts at the current moment and is changed by the picker
	 * listeners and the dialog's confirm button.
	 */
	Calendar time = Calendar.getInstance(Locale.CHINA);
	private AlertDialog timeDialog;
	private DatePicker datePicker;
	private TimePicker timePicker;
	private EditText et_base,et_kic,et_area,et_destr,et_time,et_room,et_living;
	private Spinner mSpinner;
	private ArrayAdapter<String> adapter;
	private ImageView iv_back;
	private Button commit;
	private WatingDialog dialog;
	/**
	 * Directory path ending in a separator; postContentToWeb appends the customer id and ".xml" to
	 * this field itself.
	 */
	private String cid=null,caddr=null,xmlFile = FileUtil.getCuurentUserCustomerPath()+"/";
	
	private void intiView() {
		dialog = new WatingDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		
		et_time = (EditText)findViewById(R.id.et_lcdj_time);
		et_room = (EditText)findViewById(R.id.et_room_style);
		et_living = (EditText)findViewById(R.id.et_living_style);
		et_base = (EditText)findViewById(R.id.et_base_style);
		et_kic = (EditText)findViewById(R.id.et_kic_style);
		et_area = (EditText)findViewById(R.id.et_area);
		et_destr = (EditText)findViewById(R.id.et_destr);
		iv_back = (ImageView)findViewById(R.id.iv_lcdj_back);
		mSpinner = (Spinner)findViewById(R.id.sp_way);
		commit = (Button)findViewById(R.id.commit_lcdj_btn);
		
		iv_back.setOnClickListener(this);
		et_time.setOnClickListener(this);
		commit.setOnClickListener(this);
		// Shows the current time at start, in the same format updateLabel writes.
		et_time.setText(format.format(time.getTime()));
		
		List<String> list = new ArrayList<String>();
		list.add(getString(R.string.ScaleRegistrationActivity_0));
		list.add(getString(R.string.ScaleRegistrationActivity_1));
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(adapter);
		mSpinner.setOnItemSelectedListener(this);
	}
	
	private void postContentToWeb() {
		YFConfig mconfig = YFConfig.instance();
		// The URL template from config is filled with user name, token and customer id, in the
		// order of its format specifiers.
		String userToken = mconfig.get("userToken", "");
		String userName = mconfig.get("userName", "");
		String content_url = mconfig.get(Key.KEY_URL_LCDJ, "");
		content_url = String.format(content_url, userName,userToken,cid);
		
		ScaleRegister sr = new ScaleRegister();
		sr.setId(cid);
		sr.setArea(et_area.getText().toString());
		sr.setHxf(et_room.getText().toString());
		sr.setHxt(et_living.getText().toString());
		sr.setHxw(et_base.getText().toString());
		sr.setHxc(et_kic.getText().toString());
		sr.setCmt(et_destr.getText().toString());
		String lcxz = mSpinner.getSelectedItem().toString();
		sr.setLcxz(lcxz);
		String time1 = et_time.getText().toString();
		// Cuts the time text by position, so it must keep the yyyy-MM-dd HH:mm shape: for a value
		// ending in 09:45, LC1 is the first ten characters (the date), LC2 is "09" and LC3 is
		// "45"; shorter text makes substring throw.
		sr.setLC1(time1.substring(0, 10));
		sr.setLC2(time1.substring(11, 13));
		sr.setLC3(time1.substring(14, 16));
		xmlFile += cid+".xml";
		boolean b = writexml(sr,xmlFile);
		// The upload starts only if the XML file was written without an exception.
		if (b) {
			new LCDJAsyncTask(content_url,xmlFile).execute();
		}
	}
	
	

	/**
	 * Writes one lcregister element whose attributes carry every ScaleRegister value, as UTF-8
	 * with a standalone declaration; any exception, including a failed file open, is caught and
	 * reported as false.
	 */
	private boolean writexml(ScaleRegister sr,String path) {
		boolean flag=false;
		try
		{
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(path)), "UTF-8"));
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(bw);
			
			serializer.startDocument("utf-8",true);
			serializer.startTag(null, "lcregister");
			
			serializer.attribute(null, "id", sr.getId());
			serializer.attribute(null, "LC1", sr.getLC1());
			serializer.attribute(null, "LC2", sr.getLC2());
			serializer.attribute(null, "LC3", sr.getLC3());
			serializer.attribute(null, "area", sr.getArea());
			serializer.attribute(null, "hxf", sr.getHxf());
			serializer.attribute(null, "hxt", sr.getHxt());
			serializer.attribute(null, "hxw", sr.getHxw());
			serializer.attribute(null, "hxc", sr.getHxc());
			serializer.attribute(null, "lcxz", sr.getLcxz());
			serializer.attribute(null, "cmt", sr.getCmt());
			
			serializer.endTag(null,"lcregister");
			serializer.endDocument();
			bw.flush();
			bw.close();
			
			flag = true;
		}
		catch (Exception e)
		{
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}
	
	public AlertDialog dateTimePickerDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout timePickerView = (LinearLayout) inflater.inflate(
				R.layout.dialog_datetimerpicker, null);
		datePicker = (DatePicker)timePickerView.findViewById(R.id.datePicker);
		timePicker = (TimePicker)timePickerView.findViewById(R.id.timePicker);
		timePicker.setIs24HourView(true);
		// The listeners copy each picker change into time at once, so time follows the pickers
		// even before the dialog is confirmed.
		timePicker.setOnTimeChangedListener(new OnTimeChangedListener() {
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				time.set(Calendar.HOUR_OF_DAY, hourOfDay);
				time.set(Calendar.MINUTE, minute);
			}
		});
		// The pickers start from the current contents of time, so reopening the dialog shows the
		// last chosen value.
		datePicker.init(time.get(Calendar.YEAR), time.get(Calendar.MONTH),
				time.get(Calendar.DAY_OF_MONTH),
				new DatePicker.OnDateChangedListener() {
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						time.set(Calendar.YEAR, year);
						time.set(Calendar.MONTH, monthOfYear);
						time.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					}
				});
		timePicker.setCurrentHour(time.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(time.get(Calendar.MINUTE));
		
		timeDialog = new AlertDialog.Builder(this)
		.setTitle(getString(R.string.ScaleRegistrationActivity_2))
		.setView(timePickerView)
		.setPositiveButton(getString(R.string.ScaleRegistrationActivity_3),new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Focus is cleared first so a value still being edited in a picker is taken in
				// before the pickers are read; then all five fields are copied into time and the
				// label is refreshed.
				datePicker.clearFocus();
				timePicker.clearFocus();
				time.set(Calendar.YEAR, datePicker.getYear());
				time.set(Calendar.MONTH, datePicker.getMonth());
				time.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
				time.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
				time.set(Calendar.MINUTE, timePicker.getCurrentMinute());
				updateLabel();
			}
		}).setNegativeButton(getString(R.string.ScaleRegistrationActivity_4),
				new DialogInterface.OnClickListener() {
					// Cancel only closes the dialog: changes the listeners already put into time
					// remain and appear in et_time at the next updateLabel.
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
		return timeDialog;
	}
	
	public void dismissWatingDialog() {
		// Clears the field after dismissing, so a later showWatingDialog finds null and shows
		// nothing.
		if (dialog != null && dialog.isShowing() && dialog.getContext() != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	@Override
	public void onBackPressed() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
		// Back always reports RESULT_CANCELED to the caller, after closing any open waiting
		// dialog.
		setResult(Activity.RESULT_CANCELED);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_lcdj_back) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		} else if (id == R.id.et_lcdj_time) {
			dateTimePickerDialog();
		} else if (id == R.id.commit_lcdj_btn) {
			postContentToWeb();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lcdj_layout);
		intiView();
		// cid is read after intiView but before any click can reach postContentToWeb, which uses
		// it for the URL, the ScaleRegister id and the file name.
		cid = getIntent().getStringExtra("cid");
		caddr = getIntent().getStringExtra("caddr");
	}
	
	
	/**
	 * Runs the upload: reads the saved XML back from disk and posts it as text/xml; the execute
	 * params are ignored, and the URL and path come from the constructor.
	 */
	class LCDJAsyncTask extends AsyncTask<String, String, String> {
		private String xmlFilePath,url;

		public LCDJAsyncTask(String url, String xmlFilePath) {
			this.url = url;
			this.xmlFilePath = xmlFilePath;
		}

		@Override
		protected String doInBackground(String... params) {

			String tjContent = FileUtil.getFromLocal(xmlFilePath);
			// When the file content is empty no request is made; onPostExecute still runs
			// afterwards.
			if (!TextUtils.isEmpty(tjContent)) {
				AsyncHttpClient client = new AsyncHttpClient();
				StringEntity entity = null;
				try {
					entity = new StringEntity(tjContent, "UTF-8");
				} catch (java.nio.charset.UnsupportedCharsetException e) {
				}
				client.post("RoomListActivity",
						url, entity, "text/xml;charset=utf-8",
						new StringMessageHandler(){
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try{
							// The XML reply is converted to JSON; only mobileapi.retcode equal to
							// SUCCESS sets RESULT_OK and finishes the activity, while an exception
							// while reading it sets RESULT_CANCELED.
							JSONObject result = Utils.xml2JSON(content);
							System.out.println(result.toString());
							if (result.has("mobileapi")) {
								JSONObject infoObj = result.getJSONObject("mobileapi");
								if (infoObj.has("retcode")){
									if ("SUCCESS".equals(infoObj.get("retcode"))){
										setResult(Activity.RESULT_OK);
										finish();
									}
								} else {
									System.out.println("量尺登记json返回失败："+result.toString());
								}
							} else {
								System.out.println("量尺登记json返回xml格式不正确："+result.toString());
							}
						} catch (Exception e) {
							setResult(Activity.RESULT_CANCELED);
							e.printStackTrace();
						}
						// Whatever the outcome above, the waiting dialog is closed and the
						// ScaleRegistrationActivity_5 message is shown on the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismissWatingDialog();
								Toast.makeText(ScaleRegistrationActivity.this,
												getString(R.string.ScaleRegistrationActivity_5),
												Toast.LENGTH_LONG)
										.show();
							}
						});
						};
						@Override
						public void onFailure(
								final Throwable error,
								String message) {
							super.onFailure(error, message);
							dismissWatingDialog();
							// An "Unauthorized" failure is handed to Global.autokenInvalible; any
							// other failure sets RESULT_CANCELED and shows the
							// ScaleRegistrationActivity_6 message.
							if ("Unauthorized".equals(error.getLocalizedMessage())){
								// These callbacks may run off the main thread, so the Toast and
								// handler are posted to the UI thread.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Global.autokenInvalible(ScaleRegistrationActivity.this);
									}
								});
							} else {
								setResult(Activity.RESULT_CANCELED);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(ScaleRegistrationActivity.this,
												getString(R.string.ScaleRegistrationActivity_6),
												Toast.LENGTH_LONG)
											.show();
									}
								});
							}
						}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The dialog opens after doInBackground returns, that is after the request has been
			// handed to the client; the request callbacks close it.
			showWatingDialog();
		}

	}

	public void showWatingDialog() {
		// Does nothing once dismissWatingDialog or onBackPressed has set the field to null.
		if (dialog != null && !dialog.isShowing() && dialog.getContext()!=null) {
			dialog.show();
		}
	}
	

	/**
	 * Selection changes need no handling; postContentToWeb reads the current spinner item when it
	 * builds the record.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	public void updateLabel(){
		// Writes time into the field in the fixed format that postContentToWeb later cuts by
		// position.
		if(et_time!=null){
			et_time.setText(format.format(time.getTime()));
		}
	}
}
