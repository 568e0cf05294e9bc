/*
 * Handles the server replies to the QQ and Weibo login requests started by LoginActivity, with the
 * case chosen by the what code. Both cases run the same steps: hide the progress dialog, then
 * check ret. On ret 0 they store the returned token and finish the activity with RESULT_OK. On any
 * other ret they show a login failure toast and leave the screen open.
 */
package com.garvibex.droid.activity.login;

import android.widget.Toast;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseHandler;
import com.garvibex.droid.api.auth.ApiAuthQQLogin;
import com.garvibex.droid.api.auth.ApiAuthWeiboLogin;
import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.data.TokenData;
import com.garvibex.droid.model.TokenModel;

/**
 * LoginActivity 处理类
 * 
 * 
 */
public class LoginHandler extends BaseHandler<LoginActivity> {

	/** 构造函数，传入对应的界面对象 */
	protected LoginHandler(LoginActivity activity) {
		super(activity);
	}

	@Override
	protected void handle(LoginActivity activity, int what, int ret, int arg,
			Object o) {

		switch (what) {

		case Shou65Code.API_AUTH_QQ_LOGIN: {
			// The payload is cast to the API type that matches the what code; token, hxUser and
			// hxPass are read from it only on success.
			ApiAuthQQLogin api = (ApiAuthQQLogin) o;
			// Dismissed before ret is checked, so the dialog closes on success and failure alike.
			activity.hideProgressDialog();
			switch (ret) {

			case 0:
				TokenModel token = new TokenModel();
				token.state = TokenModel.STATE_LOGIN;
				token.token = api.token;
				token.hxUser = api.hxUser;
				token.hxPass = api.hxPass;
				// The token is persisted through TokenData and also set on the application, both
				// before updateUser runs and before the activity finishes.
				TokenData.writeToken(activity, token);
				Shou65Application.setToken(token);
				Shou65Application.updateUser();

				activity.setResult(Shou65Code.RESULT_OK);
				activity.finish();
				activity.overridePendingTransition(R.anim.transitions_toright_in,
						R.anim.transitions_toright_out);
				break;
				
			default:
				Toast.makeText(activity, R.string.login_fail,
						Toast.LENGTH_SHORT).show();
				break;
			}

			break;
		}
		case Shou65Code.API_AUTH_WEIBO_LOGIN: {
			// Same steps as the QQ case, using the ApiAuthWeiboLogin reply.
			ApiAuthWeiboLogin api = (ApiAuthWeiboLogin) o;
			activity.hideProgressDialog();
			switch (ret) {

			case 0:
				TokenModel token = new TokenModel();
				token.state = TokenModel.STATE_LOGIN;
				token.token = api.token;
				token.hxUser = api.hxUser;
				token.hxPass = api.hxPass;
				TokenData.writeToken(activity, token);
				Shou65Application.setToken(token);
				Shou65Application.updateUser();

				activity.setResult(Shou65Code.RESULT_OK);
				activity.finish();
				activity.overridePendingTransition(R.anim.transitions_toright_in,
						R.anim.transitions_toright_out);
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
