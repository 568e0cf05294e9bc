/*
 * Offers the login choices: the phone and mail screens and the registration screen are started for
 * a result, while QQ and Weibo sign in through their SDKs, with this activity as the callback
 * listener. A successful third-party callback yields an openid and an access token. These are sent
 * to the server through ApiAuthQQLogin or ApiAuthWeiboLogin, with the shared LoginHandler
 * receiving the reply. That handler hides the progress dialog shown here and closes the screen on
 * success. When a started sub-screen returns RESULT_OK, this screen passes RESULT_OK on to its own
 * caller and finishes.
 */
package com.garvibex.droid.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseActivity;
import com.garvibex.droid.activity.login.mail.LoginMailActivity;
import com.garvibex.droid.activity.login.mobile.LoginMobileActivity;
import com.garvibex.droid.activity.register.profile.RegisterProfileActivity;
import com.garvibex.droid.api.auth.ApiAuthQQLogin;
import com.garvibex.droid.api.auth.ApiAuthWeiboLogin;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.dialog.LoadingDialog;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,
		IUiListener, WeiboAuthListener {

	private static final String TAG = "LoginActivity";
	private Tencent mTencent;
	private WeiboAuth mWeiboAuth;
	/**
	 * Created only when the Weibo option is clicked, so it stays null until then; onActivityResult
	 * checks for null before forwarding to it.
	 */
	private SsoHandler mSsoHandler;
	LoadingDialog mProgressDialog;

	/**
	 * Receives the QQ and Weibo login API replies; it is built with this activity so it can hide
	 * the dialog, set the result and finish the screen.
	 */
	final LoginHandler handler = new LoginHandler(this);

	public LoginActivity() {
		super(R.layout.activity_login);
	}

	@Override
	protected void onInitData(Intent intent) {
		// Both SDK clients are built once here and reused by every later QQ or Weibo click.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY",
				"https://api.weibo.com/oauth2/default.html", "");
	}

	@Override
	protected void onRestoreState(Bundle savedInstanceState) {

	}

	@Override
	protected void onInitView() {

		findViewById(R.id.rl_back).setOnClickListener(this);
		findViewById(R.id.rb_weibo).setOnClickListener(this);
		findViewById(R.id.rb_qq).setOnClickListener(this);
		findViewById(R.id.rb_phone).setOnClickListener(this);
		findViewById(R.id.rb_mail).setOnClickListener(this);
		findViewById(R.id.rl_register).setOnClickListener(this);

	}

	@Override
	protected void onCreate() {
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
		boolean handled = false;
		// Back goes through backUp, which sets RESULT_CANCEL and plays the slide-right animation;
		// the method still reports false for it, while other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backUp();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A sub-screen that returns RESULT_OK ends this screen with RESULT_OK as well, so the
		// caller sees the same outcome.
		if (resultCode == Shou65Code.RESULT_OK) {
			setResult(Shou65Code.RESULT_OK);
			finish();
		}
		// The Weibo SSO flow returns through this method, so its result is forwarded to the
		// handler; this runs even when the branch above has already called finish.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	void backUp() {
		setResult(Shou65Code.RESULT_CANCEL);
		finish();
		overridePendingTransition(R.anim.transitions_toright_in,
				R.anim.transitions_toright_out);
	}

	/**
	 * The dialog is created once and then reused. It is not cancelable, so it stays up until the
	 * handler's API reply calls hideProgressDialog. The message is set on every call, not only at
	 * creation.
	 */
	void showProgressDialog(int messageId) {
		if (mProgressDialog == null) {
			mProgressDialog = new LoadingDialog(this);
			mProgressDialog.setCancelable(false);
		}
		mProgressDialog.setMessage(messageId);
		mProgressDialog.show();
	}

	void hideProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	public void startRegister() {
		Intent intentRegister = new Intent(this, RegisterProfileActivity.class);
		startActivityForResult(intentRegister, Shou65Code.REQUEST_REGISTER_PROFILE);
		overridePendingTransition(R.anim.transitions_toleft_in,
				R.anim.transitions_toleft_out);
	}

	public void startMobile() {
		Intent intentLogin = new Intent(this, LoginMobileActivity.class);
		startActivityForResult(intentLogin, Shou65Code.REQUEST_LOGIN_MOBILE);
		overridePendingTransition(R.anim.transitions_toleft_in,
				R.anim.transitions_toleft_out);
	}

	public void startMail() {
		Intent intentLogin = new Intent(this, LoginMailActivity.class);
		startActivityForResult(intentLogin, Shou65Code.REQUEST_LOGIN_MAIL);
		overridePendingTransition(R.anim.transitions_toleft_in,
				R.anim.transitions_toleft_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			backUp();
			break;

		case R.id.rl_register:
			startRegister();
			break;

		case R.id.rb_mail:
			startMail();
			break;

		case R.id.rb_phone:
			startMobile();
			break;

		case R.id.rb_qq: {
			// Any earlier QQ session is logged out first so that login starts fresh; if the
			// session still reads as valid after logout, a problem toast is shown instead.
			mTencent.logout(this);
			if (!mTencent.isSessionValid()) {
				mTencent.login(this, "get_user_info", this);
			} else {
				Toast.makeText(this, R.string.login_third_part_problem,
						Toast.LENGTH_SHORT).show();
			}
			break;
		}

		case R.id.rb_weibo: {
			// A new SsoHandler is made on each click and kept in the field so onActivityResult can
			// deliver the authorization result to it.
			mSsoHandler = new SsoHandler(this, mWeiboAuth);
			mSsoHandler.authorize(this);
			break;
		}

		default:
			break;
		}
	}

	@Override
	public void onComplete(Object response) {
		// QQ login callback: the response is taken as a JSONObject. A missing openid or
		// access_token throws JSONException, which shows the problem toast without any API call.
		JSONObject jo = (JSONObject) response;
		try {
			String openId = jo.getString("openid");

			String accessToken = jo.getString("access_token");

			showProgressDialog(R.string.login_submitting);
			ApiAuthQQLogin.api(openId, accessToken, handler);
		} catch (JSONException e) {
			Toast.makeText(this, R.string.login_third_part_problem,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onError(UiError error) {
		Toast.makeText(this, R.string.login_third_part_problem,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Cancelling the QQ login does nothing, which leaves the user on this screen.
	 */
	@Override
	public void onCancel() {
	}

	@Override
	public void onComplete(Bundle values) {
		// 从 Bundle 中解析 Token
		Oauth2AccessToken token = Oauth2AccessToken
				.parseAccessToken(values);
		// Weibo callback: the uid and token of the parsed Oauth2AccessToken are sent the same way
		// as the QQ openid and token. An invalid session shows the toast and sends nothing.
		if (token.isSessionValid()) {
			String openId = token.getUid();
			String accessToken = token.getToken();

			showProgressDialog(R.string.login_submitting);
			ApiAuthWeiboLogin.api(openId, accessToken, handler);
		} else {
			Toast.makeText(this, R.string.login_third_part_problem,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onWeiboException(WeiboException e) {
		Toast.makeText(this, R.string.login_third_part_problem,
				Toast.LENGTH_SHORT).show();
	}
}
