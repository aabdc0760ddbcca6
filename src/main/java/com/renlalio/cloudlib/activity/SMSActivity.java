/*
 * Builds SMS texts for one or more customers from string-resource templates and hands them to the
 * device's messaging app. onCreate must run first. It reads the customer list from the launching
 * intent's "customer_data" extra and fills phones. Only when there is exactly one customer does it
 * also fill NAME, GENDER, DAY and HOUR, while MYNAME and BRAND come from YFConfig. onClick then
 * picks a template by button id, formats it with those fields, and passes it to sysSend along with
 * all phones joined by ';'.
 */
package com.renlalio.cloudlib.activity;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.renlalio.cloudlib.R;
import com.renlalio.cloudlib.bean.Customer;
import com.renlalio.common.YFConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SMSActivity extends BaseActivity implements OnClickListener {

	private static final String TAG = "SMSActivity--";
	private static final String ACTION_SENT_SMS = "ACTION_SENT_SMS";
	/**
	 * Placeholder values: onCreate overwrites NAME, GENDER, BRAND and MYNAME, while REASON and
	 * DELAY are never reassigned here and keep these defaults in the ruler_late text.
	 */
	private String NAME = "XX";
	private String GENDER = "XX";
	private String BRAND = "XX";
	private String MYNAME = "XX";
	/**
	 * Day of month and hour of the single customer's stored time; both stay 0 when the list holds
	 * more than one customer.
	 */
	private int DAY = 0;
	private int HOUR = 0;
	/**
	 * One number per customer, in list order, filled in onCreate; onClick joins them all into a
	 * single recipient string.
	 */
	String[] phones;
	private String MOBILE = "10086";
	private String REASON = "XXX";
	private String DELAY = "XXX";

	PendingIntent sentPI;
	PendingIntent deliverPI;
	private Date lcdate;
	List<Customer> cumData;

	private String getSMSTemplate(int id) {
		return getResources().getString(id);
	}

	private void initView() {
		TextView titleLeftBack = (TextView) findViewById(R.id.titleLeft);
		Button btnBeforeRuler = (Button) findViewById(R.id.btn_before_ruler);
		Button btnBeforeRuler_Cancel =

		(Button) findViewById(R.id.btn_before_ruler_cancel_1);
		Button btnBeforeRuler_Delay_Notconfirm =

		(Button) findViewById(R.id.btn_before_ruler_delay_notconfirm_2);
		Button btnBeforeRuler_Delay_Timenotfit =

		(Button) findViewById(R.id.btn_before_ruler_delay_timenotfit_3);
		Button btnBeforeRuler_Delay_Timefit =

		(Button) findViewById(R.id.btn_before_ruler_delay_timefit_4);
		Button btn_ruler_late =

		(Button) findViewById(R.id.btn_ruler_late);

		Button btnAfterRuler = (Button) findViewById(R.id.btn_after_ruler);
		Button btnBeforeShop = (Button) findViewById(R.id.btn_before_shop);

		titleLeftBack.setOnClickListener(this);
		btnBeforeRuler.setOnClickListener(this);
		btnBeforeRuler_Cancel.setOnClickListener(this);
		btnBeforeRuler_Delay_Notconfirm.setOnClickListener(this);
		btnBeforeRuler_Delay_Timenotfit.setOnClickListener(this);
		btnBeforeRuler_Delay_Timefit.setOnClickListener(this);
		btn_ruler_late.setOnClickListener(this);
		btnAfterRuler.setOnClickListener(this);
		btnBeforeShop.setOnClickListener(this);
	}

	/**
	 * Opens the messaging app with an smsto: URI listing the recipients and the text in the
	 * sms_body extra, so the user still sends it; when no app handles the intent, the
	 * SendAllUserSMSActivity_7 string is passed to t instead.
	 */
	private void sysSend(String phone, String text) {
		
		Intent intent=new Intent(Intent.ACTION_SENDTO,Uri.parse("smsto:"+phone));
		intent.putExtra("sms_body", text);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			t(getString(R.string.SendAllUserSMSActivity_7));
		}

	}


	@Override
	public void onClick(View v) {
		// Stays null if the id matches no branch; the title's back view returns before anything is
		// sent.
		String sendContent = null;
		int id = v.getId();
		if (id == R.id.btn_before_ruler) {
			String marked = getSMSTemplate(R.string.before_ruler);

			// Argument order must match the template's format specifiers: name, gender, sender
			// name, day, hour, brand, with DAY and HOUR passed as ints.
			sendContent = String.format(marked, NAME, GENDER, MYNAME, DAY, HOUR, BRAND);

		} else if (id == R.id.btn_before_ruler_cancel_1) {
			sendContent = getSMSTemplate(R.string.before_ruler_cancel_1);

		} else if (id == R.id.btn_before_ruler_delay_notconfirm_2) {
			sendContent = getSMSTemplate(R.string.before_ruler_delay_notconfirm_2);

		} else if (id == R.id.btn_before_ruler_delay_timenotfit_3) {
			sendContent = getSMSTemplate(R.string.before_ruler_delay_timenotfit_3);

		} else if (id == R.id.btn_before_ruler_delay_timefit_4) {
			String marked_timefit = getSMSTemplate(R.string.before_ruler_delay_timefit_4);
			sendContent = String.format(marked_timefit, DAY);

		} else if (id == R.id.btn_ruler_late) {
			String marked_ruler_late = getSMSTemplate(R.string.ruler_late);
			sendContent = String.format(marked_ruler_late, NAME, GENDER, REASON, DELAY);

		} else if (id == R.id.btn_after_ruler) {
			// Takes the day of month four days ahead; Calendar rolls over month ends, so on the
			// 29th of a 30-day month this yields 3, and that one value fills two template slots.
			Calendar c = Calendar.getInstance();
			c.add(Calendar.DATE, 4);
			String futureten_day = String.valueOf(c.get(Calendar.DATE));

			String marked_after = getSMSTemplate(R.string.after_ruler);
			sendContent = String.format(marked_after, NAME, GENDER, futureten_day, futureten_day, MYNAME, BRAND);

		} else if (id == R.id.btn_before_shop) {
			String marked_before_shop = getSMSTemplate(R.string.before_shop);
			sendContent = String.format(marked_before_shop, NAME, GENDER);

		} else if (id == R.id.titleLeft) {
			finish();
			return;
		}

		// recipients joined with ';'
		String mobile = "";
		// For phones A and B this builds "A;B"; an empty list gives an empty recipient string.
		for (int i = 0; i < phones.length; i++) {

			mobile += phones[i];
			if (i < phones.length - 1) {
				mobile += ";";
			}
		}
		sysSend(mobile, sendContent);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms);
		initView();
		Bundle bundle = getIntent().getExtras();
		// The extra must be present and hold a List of Customer; a missing bundle or extra throws
		// here before any field is filled.
		cumData = (List<Customer>) bundle.get("customer_data");
		phones = new String[cumData.size()];
		String name = null;
		String sex = null;
		for (int i = 0; i < cumData.size(); i++) {
			phones[i] = cumData.get(i).getCtel();
			// Name, sex and time are taken only when exactly one customer was passed, so the
			// templates address a single person; with several, NAME ends up null and GENDER empty.
			if (cumData.size()==1) {
				name = cumData.get(i).getCname();
				sex = cumData.get(i).getCsex();
				// getCtime is parsed with this pattern, and DAY and HOUR then come from Date's
				// local-time day-of-month and hour getters.
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm", Locale.CHINA);
				try {
					lcdate = format.parse(cumData.get(i).getCtime());
					// DAY and HOUR come from the customer's stored time, e.g. "2020-05-07
					// 14:30" (temp) or "2020-05-07 14:30:00" gives DAY 7 and HOUR 14; on a
					// parse failure both stay 0.
					DAY = lcdate.getDate();
					HOUR = lcdate.getHours();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		MOBILE = null;
		NAME = name;
		// A null sex becomes an empty string so the equals checks below fall through to an empty
		// GENDER.
		if (sex == null) {
			sex = "";
		}
		// The stored sex is compared with two resource strings and replaced by the matching gender
		// wording; any other value leaves GENDER empty.
		if (getString(R.string.SMSActivity_3).equals(sex)) {
			GENDER = getString(R.string.SMSActivity_4);
		} else if (getString(R.string.SMSActivity_5).equals(sex)) {
			GENDER = getString(R.string.SMSActivity_6);
		} else {
			GENDER = "";
		}
		MYNAME = YFConfig.instance().getString("usernm", "XX");
		String host = YFConfig.instance().getString("userBrand", "");
		// The userBrand setting selects the brand name: "SP" and "WY" map to resource strings,
		// anything else, including the empty default, gives an empty BRAND.
		if ("SP".compareTo(host) == 0) {
			BRAND = getString(R.string.SMSActivity_1);
		} else if ("WY".compareTo(host) == 0){
			BRAND = getString(R.string.SMSActivity_2);
		} else {
			BRAND = "";
		}
		System.out.println("要发送的号码是：" + MOBILE);
		System.out.println("要发送的客户是：" + NAME);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	
	
	/**
	 * Sends with no user action through SmsManager: divideMessage splits long text into parts that
	 * each fit one SMS, and each part goes to the same mobile with the sentPI and deliverPI fields
	 * as status callbacks.
	 */
	public void silentSend(String mobile, String content) {
		SmsManager sm = SmsManager.getDefault();
		ArrayList<String> contents = sm.divideMessage(content);
		for (String sms : contents) {
			sm.sendTextMessage(mobile, null, sms, sentPI, deliverPI);
		}
	}
}
