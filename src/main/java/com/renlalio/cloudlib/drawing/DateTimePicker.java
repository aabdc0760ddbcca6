/*
 * A button that shows a date and time and, when tapped, opens a dialog with a date picker, a time
 * picker and a text preview for editing that value. showDialog first saves a copy of date_. Each
 * picker listener then writes straight into date_ and refreshes the preview. OK keeps those edits,
 * while Cancel puts the saved copy back. Both dialog buttons end in setDate(null), which leaves
 * date_ as it is and rewrites the button label from it.
 */
package com.renlalio.cloudlib.drawing;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.renlalio.cloudlib.R;

import java.util.Calendar;
import java.util.Date;

public class DateTimePicker extends Button
{
	/**
	 * The value shown and edited; the time listener changes this object in place, while the date
	 * listener replaces it with a new Date.
	 */
	private Date date_ = new Date();
	private Context c = null;
	private EditText dateEt  = null;
	private DatePicker datePicker = null;
	private TimePicker timePicker = null;
	/**
	 * Snapshot taken on each showDialog call so the cancel button can undo the edits made while
	 * the dialog was open.
	 */
	private Date datebak = null;
	protected static int DIALOG_GETTIME;

	public DateTimePicker(Context context, AttributeSet attrs)
	{
		super(context,  attrs);
		c = context;
		// Every tap builds a new dialog from the current date_.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog();
			}
		  });
	}

	public Date getDate()
	{
		return date_;
	}

	public void setDate(Date d)
	{
		// A null argument keeps the current date but still refreshes the label, which is how the
		// dialog buttons redraw it.
		if( d != null )
			date_ = d;
		setText( DrawUtil.date2StringL(getContext(), date_) );
	}
	
	public void showDialog()
	{
		// A clone is needed because the time listener mutates date_ in place; a plain reference
		// would let those edits leak into the backup.
		datebak = (Date)date_.clone();
		LayoutInflater li = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View tt = li.inflate(R.layout.common_datetimepicker, null);
	    datePicker = (DatePicker)tt.findViewById(R.id.datePicker);
	    timePicker = (TimePicker)tt.findViewById(R.id.timePicker);
	    dateEt = (EditText)tt.findViewById(R.id.timeEt);
	    // The system 12/24-hour setting picks the clock style: only the value "24" gives a 24-hour
	    // view, and null or any other value gives a 12-hour view.
	    String str = android.provider.Settings.System.getString(c.getContentResolver(), android.provider.Settings.System.TIME_12_24);
	    if( str==null )
	    	timePicker.setIs24HourView(false);
	    else if( str.equals("24") )
	    	timePicker.setIs24HourView(true);
	    else
	    	timePicker.setIs24HourView(false);

		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setView(tt);
		builder.setTitle(R.string.common_s_datetimepicker);
		final Calendar calendar=Calendar.getInstance();
	    calendar.setTime(date_);
	    dateEt.setText( DrawUtil.date2StringL(getContext(), date_) );
	    datePicker.init(calendar.get(Calendar.YEAR), 
	    				calendar.get(Calendar.MONTH), 
	    				calendar.get(Calendar.DAY_OF_MONTH), 
	    				new DatePicker.OnDateChangedListener(){
							public void onDateChanged(DatePicker view,
									int year, int monthOfYear, int dayOfMonth) {
								// This calendar is reloaded from date_ here, so a date change
								// keeps the hour and minute that are current now.
								calendar.setTime(date_);
								calendar.set(year, monthOfYear, dayOfMonth);
				                date_ = calendar.getTime();
				                dateEt.setText(DrawUtil.date2StringL(getContext(),date_));
							}});

		timePicker.setCurrentHour(date_.getHours());
		timePicker.setCurrentMinute(date_.getMinutes());
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				date_.setHours(hourOfDay);
				date_.setMinutes(minute);
				dateEt.setText(DrawUtil.date2StringL(getContext(), date_));
			}});
		
	    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				datePicker.clearFocus();
				timePicker.clearFocus();
				// By now the listeners have already written the chosen values into date_, so
				// passing null only redraws the label.
				DateTimePicker.this.setDate( null );
			}});

	    builder.setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Restores the snapshot taken when the dialog opened, dropping every picker edit.
				date_ = datebak;
				DateTimePicker.this.setDate( null );
			}});
	    
	    builder.show();
	}
}
