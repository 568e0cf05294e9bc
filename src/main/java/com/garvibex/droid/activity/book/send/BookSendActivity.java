/*
 * Screen for sending a booking request to the user whose id arrives in the intent: it collects a
 * note, a start and end date and an optional coupon, then submits them. onCreate shows the default
 * dates and asks the server for a preview. BookSendHandler writes the preview's price and coupon
 * list back into etPrice and mCoupons. doBook checks the note and price and sends everything
 * through ApiUserSendBook, whose reply also goes to the handler. The two date dialogs keep the
 * start no later than the end, and neither date earlier than the moment the screen was set up. The
 * Back key and the close button both go through a confirmation dialog before the screen finishes.
 */
package com.garvibex.droid.activity.book.send;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseActivity;
import com.garvibex.droid.api.user.ApiUserBookPreview;
import com.garvibex.droid.api.user.ApiUserSendBook;
import com.garvibex.droid.application.Shou65Check;
import com.garvibex.droid.dialog.LoadingDialog;
import com.garvibex.droid.dialog.PromptDialog;
import com.garvibex.droid.dialog.TimeDialog;
import com.garvibex.droid.model.CouponModel;

import java.util.Calendar;

/**
 * 预约（Book）页面
 * 
 * 主要功能：
 * 
 * 1. 填写预约信息，进行预约
 * 
 */
public class BookSendActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Read from the "user_id" intent extra and passed unchanged to both the preview and the submit
	 * call.
	 */
	String mUserId;
	
	/**
	 * Filled by the handler on a successful preview; until then it is null, which the coupon
	 * dialog treats the same as an empty list.
	 */
	CouponModel[] mCoupons;	//代金券列表
	/**
	 * Null means no coupon, and doBook then sends a null coupon id.
	 */
	CouponModel   mCoupon; 	//代金券
	/**
	 * Set once in onInitData and never refreshed, so it is the fixed lower bound for both date
	 * picks.
	 */
	Calendar	  mNowCalendar;		//现在
	Calendar      mStartCalendar;	//开始时间
	/**
	 * Both date dialogs are created on first use and reused after that.
	 */
	TimeDialog	  mStartDialog	 = null;
	Calendar	  mEndCalendar;		//结束时间
	TimeDialog	  mEndDialog	 = null;
	EditText etBook;		//预约
	EditText etPrice;		//总价
	TextView tvStart;
	TextView tvEnd;
	TextView tvCoupon;
	LoadingDialog mProgressDialog = null;
	PromptDialog mCouponDialog;
	/**
	 * Receives the results of both API calls and writes into this activity's package-private
	 * fields.
	 */
	final BookSendHandler handler = new BookSendHandler(this);
	
	public BookSendActivity() {
		super(R.layout.activity_book_send);
	}
	
	@Override
	protected void onInitData(Intent intent) 
	{
		// 预约对象的用户ID
		mUserId = getIntent().getStringExtra("user_id");
		//现在
		mNowCalendar = Calendar.getInstance();
		mNowCalendar.setTimeInMillis(System.currentTimeMillis());
		//默认开始时间
		mStartCalendar = Calendar.getInstance();
		mStartCalendar.setTimeInMillis(System.currentTimeMillis());
		// Default range: a screen opened on the 10th starts on the 11th and ends on the 18th,
		// seven days later.
		mStartCalendar.add(Calendar.DATE, 1);
		//默认结束时间
		mEndCalendar = Calendar.getInstance();
		mEndCalendar.setTimeInMillis(System.currentTimeMillis());
		mEndCalendar.add(Calendar.DATE, 8);
	}

	@Override
	protected void onRestoreState(Bundle savedInstanceState) {
	}

	@Override
	protected void onInitView() 
	{
		findViewById(R.id.iv_close).setOnClickListener(this);
		etBook = (EditText) findViewById(R.id.et_book);
		findViewById(R.id.rl_start_day).setOnClickListener(this);
		tvStart = (TextView) findViewById(R.id.tv_start_day);
		findViewById(R.id.rl_end_day).setOnClickListener(this);
		tvEnd = (TextView) findViewById(R.id.tv_end_day);
		findViewById(R.id.rl_price).setOnClickListener(this);
		etPrice = (EditText) findViewById(R.id.et_price);
		findViewById(R.id.rl_coupon).setOnClickListener(this);
		tvCoupon = (TextView) findViewById(R.id.tv_coupon);
		findViewById(R.id.rb_book).setOnClickListener(this);
	}

	@Override
	protected void onCreate() 
	{
		showTime();
		showCoupon();
		// Non-cancelable dialog that stays up until the handler gets the preview reply and hides
		// it.
		showProgressDialog(R.string.book_send_loading);
		ApiUserBookPreview.api(mUserId, handler);
		// 总价由服务器给出，不可编辑
		etPrice.setEnabled(false);
	}

	@Override
	protected void onSaveState(Bundle outState) {
	}

	@Override
	protected void onForeground() {
	}

	@Override
	protected void onBackground() {
	}

	@Override
	protected void onReceiveBroadcast(int action, Intent intent) {
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed to the confirmation dialog instead of the default handling, so leaving
		// needs the dialog's OK.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitConfirmationDialog();
			
			return false;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	void backUp() {
		finish();
		overridePendingTransition(R.anim.transitions_zoom_in, R.anim.transitions_tobottom_out);
	}
	
	void showTime() {
		int year = mStartCalendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so January (0) is shown as 1.
		int month = mStartCalendar.get(Calendar.MONTH) + 1;
		int day = mStartCalendar.get(Calendar.DATE);
		String time = getString(R.string.time_date_template, year, month, day);
		tvStart.setText(time);
		year = mEndCalendar.get(Calendar.YEAR);
		month = mEndCalendar.get(Calendar.MONTH) + 1;
		day = mEndCalendar.get(Calendar.DATE);
		time = getString(R.string.time_date_template, year, month, day);
		tvEnd.setText(time);
	}
	
	void showCoupon() {
		if (mCoupon == null) {
			// Grey text when no coupon is chosen, red when one is.
			tvCoupon.setTextColor(0xFF777777);
			tvCoupon.setText(R.string.book_send_coupons_none);
		} else {
			tvCoupon.setTextColor(0xFFFF6165);
			tvCoupon.setText(mCoupon.name + "  " 
					+ getString(R.string.price_rmb, mCoupon.price));
		}
	}
	
	void showStartDialog() {
		if (mStartDialog == null) {
			mStartDialog = new TimeDialog(this, getWindowManager().getDefaultDisplay().getWidth());
			mStartDialog.setMinDate(System.currentTimeMillis());
			mStartDialog.setOkButton(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					TimeDialog timeDialog = (TimeDialog) dialog;
					// The picked date replaces the start. It is then clamped up to now, and it
					// drags the end along if it passes it. Example: with the end on the 18th,
					// picking the 20th moves both dates to the 20th.
					mStartCalendar = timeDialog.copyDate(mStartCalendar);
					if (mStartCalendar.compareTo(mNowCalendar) < 0) {
						mStartCalendar.setTimeInMillis(mNowCalendar.getTimeInMillis());
					}
					if (mStartCalendar.compareTo(mEndCalendar) > 0) {
						mEndCalendar.setTimeInMillis(mStartCalendar.getTimeInMillis());
					}
					showTime();
					dialog.dismiss();
				}
				
			});
		}
		// The dialog is reloaded with the current start on each open, so it reflects changes that
		// the end dialog pushed onto it.
		mStartDialog.setDate(mStartCalendar);
		mStartDialog.show();
	}
	
	void showEndDialog() {
		if (mEndDialog == null) {
			mEndDialog = new TimeDialog(this, getWindowManager().getDefaultDisplay().getWidth());
			mEndDialog.setMinDate(System.currentTimeMillis());
			mEndDialog.setOkButton(new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					TimeDialog timeDialog = (TimeDialog) dialog;
					mEndCalendar = timeDialog.copyDate(mEndCalendar);
					if (mEndCalendar.compareTo(mNowCalendar) < 0) {
						mEndCalendar.setTimeInMillis(mNowCalendar.getTimeInMillis());
					}
					// A start that falls after the new end is pulled back to it. Example: with the
					// start on the 11th, picking an end on the 9th moves the start to the 9th as
					// well.
					if (mEndCalendar.compareTo(mStartCalendar) < 0) {
						mStartCalendar.setTimeInMillis(mEndCalendar.getTimeInMillis());
					}
					showTime();
					dialog.dismiss();
				}
				
			});
		}
		mEndDialog.setDate(mEndCalendar);
		mEndDialog.show();
	}
	
	void showProgressDialog(int resId) {
		// One loading dialog serves both the preview and the submit message, and the user cannot
		// cancel it.
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingDialog(this);
			mProgressDialog.setCancelable(false);
		}
		mProgressDialog.setMessage(resId);
		mProgressDialog.show();
	}
	
	void hideProgressDialog() {
		// Relies on showProgressDialog having created the dialog; onCreate and doBook call it
		// before each request whose reply hides it.
		mProgressDialog.dismiss();
	}
	
	void showCouponDialog() {
		// Built only on first open, so the list shows mCoupons as it stood at that moment.
		if (mCouponDialog == null) {
			mCouponDialog = new PromptDialog(this);
			mCouponDialog.setTitle(R.string.book_send_coupons_choice);
			mCouponDialog.setContent(R.layout.layout_coupon_list);
			ListView lvCoupon = (ListView) mCouponDialog.findViewById(R.id.lv_coupons);
			TextView tvNone = (TextView) mCouponDialog.findViewById(R.id.tv_none);
			
			if (null == mCoupons || 0 == mCoupons.length) {
				tvNone.setVisibility(View.VISIBLE);
				lvCoupon.setVisibility(View.GONE);
			} else {
				tvNone.setVisibility(View.GONE);
				lvCoupon.setVisibility(View.VISIBLE);
				CouponAdapter adapter = new CouponAdapter(this);
				adapter.setCoupons(mCoupons);
				lvCoupon.setAdapter(adapter);
				lvCoupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The tapped adapter item becomes the selected coupon, and its label is
						// refreshed.
						mCoupon = (CouponModel)parent.getAdapter().getItem(position);
						showCoupon();
						mCouponDialog.dismiss();
					}
					
				});
			}
			mCouponDialog.setButtonStyle(PromptDialog.BUTTON_STYLE_DOUBLE);
			mCouponDialog.setLeftButton("不使用红包", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The left button explicitly clears any chosen coupon.
					mCoupon = null;
					showCoupon();
					dialog.dismiss();
				}
				
			});
			mCouponDialog.setRightButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
				
			});
		}
		mCouponDialog.show();
	}
	
	void showExitConfirmationDialog() {
		// Unlike the other dialogs, this one is built anew on each call.
		PromptDialog dialog = new PromptDialog(this);
	
		dialog.setButtonStyle(PromptDialog.BUTTON_STYLE_DOUBLE);
		dialog.setTitle("放弃预约");
		dialog.setMessage("是否放弃预约此主人");
		dialog.setLeftButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
			
		});
		dialog.setRightButton(R.string.button_ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming finishes the screen with the close animation.
				backUp();
				dialog.dismiss();
			}
			
		});
		dialog.show();
	}
	
	void doBook() {
		// 检查资料
		String book = etBook.getText().toString();
		// A false result from either check stops the submission before any request is made.
		if (! Shou65Check.bookSetter(this, book)) 
			return ;
		// 检查资料
		String total = etPrice.getText().toString();
		if (! Shou65Check.priceSetter(this, total))
			return ;
		String couponId = (null == mCoupon?null:mCoupon.id);
		// Stays up until the handler receives the submit reply.
		showProgressDialog(R.string.book_send_submitting);
		ApiUserSendBook.api(mUserId, total, mStartCalendar,
				mEndCalendar, book, couponId, handler);
	}

	@Override
	public void onClick(View v) 
	{
		int id = v.getId();
		switch (id)
		{
		case R.id.iv_close:
			showExitConfirmationDialog();
			break;
		case R.id.rb_book:
			doBook();
			break;
		case R.id.rl_start_day:
			showStartDialog();
			break;
		case R.id.rl_end_day:
			showEndDialog();
			break;
		case R.id.rl_coupon:
			showCouponDialog();
			break;
		// The price row has a listener but no action, since the total cannot be edited here.
		case R.id.rl_price:
			break;
		}
	}

}
