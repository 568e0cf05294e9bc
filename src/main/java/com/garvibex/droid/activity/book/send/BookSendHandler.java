/*
 * Routes API replies back to BookSendActivity, switching on the request code in what and the
 * result code in ret. A preview reply either fills the coupon list and price or closes the screen.
 * A submit reply either opens the booking list or shows a toast matched to the error code. Both
 * paths first hide the progress dialog that was shown before the request.
 */
package com.garvibex.droid.activity.book.send;

import android.content.Intent;
import android.widget.Toast;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseHandler;
import com.garvibex.droid.activity.person.book.PersonBookActivity;
import com.garvibex.droid.api.ApiError;
import com.garvibex.droid.api.user.ApiUserBookPreview;
import com.garvibex.droid.api.user.ApiUserSendBook;
import com.garvibex.droid.application.Shou65Code;

/**
 * 预约（Book）页面Handle
 * 
 * 主要功能：
 * 
 * 1. 填写预约信息，进行预约
 * 
 */
public class BookSendHandler extends BaseHandler<BookSendActivity>
{
	protected BookSendHandler(BookSendActivity activity) {
		super(activity);
	}

	@Override
	protected void handle(BookSendActivity activity, int what, int ret, int arg,
			Object object) 
	{
		switch (what)
		{
		// 提交预约
		case Shou65Code.API_USER_SEND_BOOK:
		{
			ApiUserSendBook api = (ApiUserSendBook) object;
			activity.hideProgressDialog();
			switch (ret)
			{
			case 0:
				Toast.makeText(activity, api.message, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(activity, PersonBookActivity.class);
				intent.putExtra("send", 1);
				activity.startActivity(intent);
				// The form finishes after opening the booking list, so Back from that list does
				// not return to it.
				activity.finish();
				activity.overridePendingTransition(R.anim.transitions_toleft_in, 
						R.anim.transitions_toleft_out);
				break;
			// 红包已被使用
			case ApiError.Code.COUPON_USED:
				// The form stays open on any failure, so the user can change the coupon or dates
				// and submit again.
				Toast.makeText(activity, R.string.book_send_submit_coupon_used_fail, Toast.LENGTH_SHORT).show();
				break;
			// 预约已存在
			case ApiError.Code.BOOK_EXIST:
				Toast.makeText(activity, R.string.book_send_submit_exist_fail, Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(activity, R.string.book_send_submit_fail, Toast.LENGTH_SHORT).show();
				break;
			}
		}
			break;
		// 预约预览
		case Shou65Code.API_USER_BOOK_PREVIEW:
		{
			activity.hideProgressDialog();
			ApiUserBookPreview api = (ApiUserBookPreview) object;
			switch (ret)
			{
			case 0:
				activity.mCoupons = api.coupons;
				// Two decimals, for example a price of 12.5 becomes "12.50"; doBook later submits
				// this string.
				activity.etPrice.setText(String.format("%1$.2f", api.price));
				break;
			default:
				// Any failed preview closes the screen, because no price is available to submit.
				activity.backUp();
				break;
			}
		}
			break;
		}
	}

}
