/*
 * Handles the mail login reply for LoginMailActivity. It hides the progress dialog, then, on ret
 * 0, stores the returned token and finishes the activity with RESULT_OK, which LoginActivity
 * passes on to its own caller.
 */
package com.garvibex.droid.activity.login.mail;

import android.widget.Toast;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseHandler;
import com.garvibex.droid.api.ApiError;
import com.garvibex.droid.api.auth.ApiAuthMailLogin;
import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.data.TokenData;
import com.garvibex.droid.model.TokenModel;

/**
 * LoginMailActivity 处理类
 * 
 * 
 */
public class LoginMailHandler extends BaseHandler<LoginMailActivity> {

	/** 构造函数，传入对应的界面对象 */
	protected LoginMailHandler(LoginMailActivity activity) {
		super(activity);
	}

	@Override
	protected void handle(LoginMailActivity activity, int what, int ret, int arg,
			Object o) {

		switch (what) {

		case Shou65Code.API_AUTH_MAIL_LOGIN: {
			ApiAuthMailLogin api = (ApiAuthMailLogin) o;
			activity.hideProgressDialog();
			switch (ret) {

			case 0:
				/** 登录成功 */
				TokenModel token = new TokenModel();
				token.state = TokenModel.STATE_LOGIN;
				token.token = api.token;
				token.hxUser = api.hxUser;
				token.hxPass = api.hxPass;
				// The token is persisted and set on the application before updateUser runs and
				// before the activity finishes.
				TokenData.writeToken(activity, token);
				Shou65Application.setToken(token);
				Shou65Application.updateUser();

				activity.setResult(Shou65Code.RESULT_OK);
				activity.finish();
				activity.overridePendingTransition(R.anim.transitions_toright_in,
						R.anim.transitions_toright_out);
				break;

			// The mail-specific failure code gets its own message; every other non-zero ret falls
			// through to the generic login failure toast.
			case ApiError.Code.LOGIN_MAIL_FAIL:
				Toast.makeText(activity, R.string.login_fail_mail,
						Toast.LENGTH_SHORT).show();
				break;			
				
			default:
				Toast.makeText(activity, R.string.login_fail,
						Toast.LENGTH_SHORT).show();
				break;
			}
			break;
		}
		default:
			break;
		}
	}
}
