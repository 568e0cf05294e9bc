/*
 * Handles the feedback API result for FeedbackActivity. Code 0 shows a thank-you toast and closes
 * the screen; any other code is shown through ApiError.
 */
package com.garvibex.droid.activity.feedback;

import android.widget.Toast;

import com.garvibex.droid.activity.BaseHandler;
import com.garvibex.droid.api.ApiError;
import com.garvibex.droid.application.Shou65Code;

public class FeedbackHandler extends BaseHandler<FeedbackActivity> {
	
	protected FeedbackHandler(FeedbackActivity activity) {
		super(activity);
	}
	
	@Override
	protected void handle(FeedbackActivity activity, int what, int ret, int arg, Object object) {
		switch (what) {
		// 反馈发送结果
		case Shou65Code.API_ABOUT_FEEDBACK:
			// The dialog is hidden before branching, so it closes on both success and failure.
			activity.hideProgressDialog();
			switch (ret) {
			case 0:
				Toast.makeText(activity, "感谢您的反馈", Toast.LENGTH_SHORT).show();
				activity.backUp();
				break;
			default:
				ApiError.showToast(ret, activity);
				break;
			}
			break;
		}
	}
}
