/*
 * Presents a date picker in a dialog anchored to the bottom of the screen, with OK and cancel
 * buttons routed through this class's onClick. The width passed to the constructor is applied in
 * onStart. Dates go in through setDate and the min/max setters and come out through the getters or
 * copyDate. The int setDate and getMonth use 1-based months, while the Calendar and millisecond
 * methods and the int min/max setters pass the picker's 0-based months straight through.
 */
package com.garvibex.droid.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.garvibex.droid.R;

import java.util.Calendar;

import ym.android.widget.QuickDatePicker;

/**
 * 日期选择对话框，在屏幕的底部弹出
 */
public class TimeDialog extends Dialog implements View.OnClickListener{

	/**
	 * Null means OK does nothing. OK never dismisses the dialog itself, so this listener must call
	 * dismiss if the dialog should close.
	 */
	private DialogInterface.OnClickListener onclickOk;
	int width;
	Button btOk;
	Button btCancel;
	QuickDatePicker qdpDatePicker;
	public TimeDialog(Context context, int width) {
		super(context, R.style.TimeDialog);

		setContentView(R.layout.dialog_time);
		WindowManager.LayoutParams windowParams = getWindow().getAttributes();
		windowParams.gravity = Gravity.BOTTOM;
		this.width = width;
		this.btOk = (Button)findViewById(R.id.bt_ok);
		this.btCancel = (Button)findViewById(R.id.bt_cancel);
		this.qdpDatePicker = (QuickDatePicker)findViewById(R.id.qdp_date_picker);
		this.btOk.setOnClickListener(this);
		this.btCancel.setOnClickListener(this);
	}

	public TimeDialog setOkButton(final DialogInterface.OnClickListener click) {
		this.onclickOk = click;
		return this;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Replaces only the width each time the dialog starts, keeping the window's current
		// height.
		getWindow().setLayout(width, getWindow().getAttributes().height);
	}

	public void setMaxDate(long maxDate){
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(maxDate);
		// Calendar.MONTH is 0-based, so a time in March passes month 2 to the int overload. That
		// overload forwards it to the picker unchanged.
		setMaxDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
	}

	public void setMaxDate(int year, int month, int day){
		qdpDatePicker.setMaxDate(year, month, day);
	}
	public void setMinDate(long minDate){
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(minDate);
		setMinDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
	}

	public void setMinDate(int year, int month, int day){
		qdpDatePicker.setMinDate(year, month, day);
	}

	public void setDate(int year, int month, int day){
		// Takes a 1-based month: setDate(y, 3, d) sends month 2 to the picker.
		qdpDatePicker.setDate(year, month-1, day);
	}

	public void setDate(Calendar calendar){
		qdpDatePicker.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
	}

	public int getYear(){
		return qdpDatePicker.getYear();
	}

	public int getMonth(){
		// Adds 1 to match the 1-based month that setDate(int, int, int) accepts.
		return qdpDatePicker.getMonth() + 1;
	}

	public int getDay(){
		return qdpDatePicker.getDay();
	}

	public Calendar copyDate(Calendar calendar){
		// Writes the picker's 0-based month straight into the Calendar, whose months are also
		// 0-based. Only year, month and day of the passed calendar change, and the same instance
		// is returned.
		calendar.set(qdpDatePicker.getYear(), qdpDatePicker.getMonth(), qdpDatePicker.getDay());
		return calendar;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.bt_ok:
				// Reports BUTTON_POSITIVE to the stored listener. Cancel, by contrast, only
				// dismisses and calls no listener.
				if(onclickOk != null) onclickOk.onClick(this, DialogInterface.BUTTON_POSITIVE);
				break;
			case R.id.bt_cancel:
				dismiss();
				break;
		}
	}
}
