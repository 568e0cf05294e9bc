/*
 * Runs the personal settings screen, which routes clicks on its rows to back navigation, a
 * change-password dialog, feedback, an update check, an about page and logout. A password change
 * is checked in the dialog, then sent with this activity's handler while a non-cancelable progress
 * dialog is shown. PersonSettingHandler later hides that progress dialog and toasts the outcome.
 * Logout stores an emptied token, resets the login state held by Shou65Application and closes the
 * screen.
 */
package com.garvibex.droid.activity.person.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseActivity;
import com.garvibex.droid.api.person.ApiPersonEditPassword;
import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.application.Shou65Check;
import com.garvibex.droid.application.Shou65Global;
import com.garvibex.droid.data.TokenData;
import com.garvibex.droid.dialog.ProgressDialog;
import com.garvibex.droid.dialog.ViewDialog;
import com.garvibex.droid.model.TokenModel;

public class PersonSettingActivity extends BaseActivity implements View.OnClickListener{
	private ProgressDialog progressDialog;
	/**
	 * Bound to this activity so the password-change response can call back into hideProgressDialog
	 * on it.
	 */
	private final PersonSettingHandler handler =  new PersonSettingHandler(this);

	Button btLogout;
	public PersonSettingActivity() {
		super(R.layout.activity_person_setting);
	}

	@Override
	protected void onInitData(Intent intent) {

	}
	@Override
	protected void onInitView() {
		findViewById(R.id.ll_back).setOnClickListener(this);
		findViewById(R.id.rl_change_pass).setOnClickListener(this);
		findViewById(R.id.rl_feedback).setOnClickListener(this);
		findViewById(R.id.rl_update).setOnClickListener(this);
		findViewById(R.id.rl_about).setOnClickListener(this);
		// Kept as a field because onCreate sets its visibility after the views are wired here.
		btLogout = (Button) findViewById(R.id.rb_logout);
		btLogout.setOnClickListener(this);
	}

	@Override
	protected void onRestoreState(Bundle savedInstanceState) {

	}

	@Override
	protected void onCreate() {
		// Visibility is decided once, when the screen is created, so the logout row shows only for
		// a user who is logged in at that moment.
		btLogout.setVisibility(Shou65Application.isLogin()?View.VISIBLE:View.GONE);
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
	protected void onReceiveBroadcast(int type, Intent intent) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false after backUp skips the default back handling, so the close always uses
		// the custom slide transition.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backUp();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	void backUp() {
		finish();
		// Called right after finish so that the slide-to-right animation applies to this activity
		// closing.
		overridePendingTransition(R.anim.transitions_toright_in,
				R.anim.transitions_toright_out);
	}

	/**
	 * The dialog is created once and reused on later calls; it cannot be cancelled, so it stays up
	 * until hideProgressDialog dismisses it.
	 */
	void showProgressDialog(String message){
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable( false );
		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}
	void hideProgressDialog(){
		// Does nothing if the progress dialog was never created.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	/**
	 * Fields are checked in order (old, new, confirm), and the first failure returns early with
	 * the dialog still open, so the user can correct the input without retyping the rest.
	 */
	void showPasswordEditDialog(){
		ViewDialog dialog = new ViewDialog(this);
		dialog.setTitle("修改密码");
		dialog.setView(R.layout.layout_dialog_password);
		dialog.setLeftButton(R.string.button_cancel, new ViewDialog.OnClickListener(){
			@Override
			public void onClick(ViewDialog dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.setRightButton(R.string.button_ok, new ViewDialog.OnClickListener(){
			@Override
			public void onClick(ViewDialog dialog, int which) {
				EditText etOld = (EditText) dialog.findViewById(R.id.et_old);
				String old = etOld.getText().toString();
				if (!Shou65Check.passwordPutter(PersonSettingActivity.this, old)) {
					etOld.requestFocus();
					return;
				}
				EditText etNew = (EditText) dialog.findViewById(R.id.et_new);
				String newPass = etNew.getText().toString();
				if (!Shou65Check.passwordSetter(PersonSettingActivity.this, newPass)) {
					etNew.requestFocus();
					return;
				}
				EditText etConfirm = (EditText) dialog.findViewById(R.id.et_confirm);
				String confirm = etConfirm.getText().toString();
				// A mismatch only shows a toast; focus stays where it was and the dialog remains
				// open.
				if (!newPass.equals(confirm)) {
					Toast.makeText(PersonSettingActivity.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
					return;
				}
				dialog.dismiss();
				showProgressDialog("修改密码中");
				// The outcome arrives later in PersonSettingHandler under
				// API_PERSON_EDIT_PASSWORD.
				ApiPersonEditPassword.api(old, newPass, handler);
			}
		});
		dialog.show();
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_back:
			backUp();
			break;
		case R.id.rl_change_pass:
			showPasswordEditDialog();
			break;
		case R.id.rl_feedback:
			Shou65Global.startFeedback(this);
			break;
		case R.id.rl_update:
			// The toast appears only when checkUpdate returns true; otherwise the click gives no
			// feedback here.
			if (Shou65Application.checkUpdate()) {
				Toast.makeText(this, "正在检查更新", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.rl_about:
			Shou65Global.startWeb(this, "http://m.app.example/center/about");
			break;
		case R.id.rb_logout:
			// Logout writes a token with state 0 and empty strings both to TokenData storage and
			// to the application, clears the hx login flag and the current user, and then closes
			// the screen.
			TokenModel token = new TokenModel();
			token.state = 0;
			token.token = "";
			token.hxUser = "";
			token.hxPass = "";
			TokenData.writeToken(this, token);
			Shou65Application.setToken(token);
			Shou65Application.setHxLogin(false);
			Shou65Application.setUser(null);
			backUp();
			break;
		default:
			break;
		}
	}

}
