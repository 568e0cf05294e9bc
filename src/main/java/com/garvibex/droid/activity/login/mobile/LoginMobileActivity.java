/*
 * Lets the user sign in with an area code, a mobile number and a password. The area code starts
 * from a default and is kept across recreation in the saved state under the "area_code" key. It is
 * replaced by a result that comes back under REQUEST_AREA_CODE. Tapping login checks both fields,
 * shows a non-cancelable loading dialog and passes the request to ApiAuthMobileLogin with the
 * shared handler; that handler later hides the dialog and either closes the screen or leaves it
 * open. Back, from the key or the on-screen button, finishes with a cancel result and a slide-out
 * animation.
 */
package com.garvibex.droid.activity.login.mobile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseActivity;
import com.garvibex.droid.api.auth.ApiAuthMobileLogin;
import com.garvibex.droid.application.Shou65Check;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.application.Shou65Global;
import com.garvibex.droid.dialog.LoadingDialog;
import com.garvibex.droid.model.AreaCodeModel;

public class LoginMobileActivity extends BaseActivity implements View.OnClickListener {
    
    /**
     * Created with the activity so the login call can post its outcome back here; the handler
     * calls hideProgressDialog on this activity, which is why that method is package-visible.
     */
    final LoginMobileHandler handler = new LoginMobileHandler(this);
    
    EditText etMobile, etPassword;
    TextView tvAreaCode;
    
    /**
     * The chosen area code, whose code is sent with the login; it is set in onInitData, restored
     * with that value as fallback, and replaced only by a non-null picker result.
     */
    AreaCodeModel mAreaCode;
    
    /**
     * Created on the first submission and reused for every later one.
     */
    LoadingDialog mProgressDialog;
    
    public LoginMobileActivity() {
        super(R.layout.activity_login_mobile);
    }
    
    @Override
    protected void onInitData(Intent intent) {
        mAreaCode = AreaCodeModel.getDefault();
    }
    
    @Override
    protected void onRestoreState(Bundle state) {
        // If the bundle has no "area_code" entry, the value from onInitData is kept, so mAreaCode
        // stays set.
        mAreaCode = (AreaCodeModel) getBundleParcelable(state, "area_code", mAreaCode);
    }
    
    @Override
    protected void onInitView() {
        findViewById(R.id.rl_back).setOnClickListener(this);
        findViewById(R.id.rl_mobile_area).setOnClickListener(this);
        
        tvAreaCode = (TextView) findViewById(R.id.tv_mobile_area);
        
        etMobile = (EditText) findViewById(R.id.et_mobile);
        etPassword = (EditText) findViewById(R.id.et_password);
        
        findViewById(R.id.rb_login).setOnClickListener(this);
        findViewById(R.id.rl_forget).setOnClickListener(this);
    }
    
    @Override
    protected void onCreate() {
        // Uses tvAreaCode, so it depends on onInitView having looked that view up first.
        showAreaCode();
    }
    
    @Override
    protected void onSaveState(Bundle state) {
        state.putParcelable("area_code", mAreaCode);
    }
    
    @Override
    protected void onForeground() {
    }
    
    @Override
    protected void onBackground() {
    }
    
    @Override
    protected void onReceiveBroadcast(int what, Intent intent) {
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through backUp, so it gets the same cancel result and slide animation as the
        // on-screen back row.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backUp();
            // Returns before calling super, so the default back handling does not also run.
            return false;
        }
        
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case Shou65Code.REQUEST_AREA_CODE: {
                // Only an OK result with an intent is used; a cancel, another code or a missing
                // extra keeps the current area code.
                if (resultCode == Shou65Code.RESULT_OK && data != null) {
                    AreaCodeModel areaCode = (AreaCodeModel) data.getParcelableExtra("area_code");
                    if (areaCode != null) {
                        mAreaCode = areaCode;
                        this.showAreaCode();
                    }
                }
                break;
            }
        }
    }
    
    void backUp() {
        // RESULT_CANCEL lets the caller tell a back-out apart from the RESULT_OK that the handler
        // sets after a successful login.
        setResult(Shou65Code.RESULT_CANCEL);
        this.finish();
        // Called right after finish so the closing screen slides out to the right; the handler
        // uses the same animation pair on success.
        overridePendingTransition(R.anim.transitions_toright_in, R.anim.transitions_toright_out);
    }
    
    void doLogin() {
        String mobile = etMobile.getText().toString();
        // If either check returns false, the method stops before any dialog is shown or request is
        // sent.
        if(!Shou65Check.mobileSetter(this, mobile)) {
            return;
        }
        String password = etPassword.getText().toString();
        if(!Shou65Check.passwordPutter(this, password)) {
            return;
        }
        // The dialog is shown before the call and cannot be dismissed by the user;
        // LoginMobileHandler hides it whatever result this request returns.
        this.showProgressDialog(R.string.login_submitting);
        ApiAuthMobileLogin.api(mAreaCode.code, mobile, password, handler);
    }
    
    void showAreaCode() {
        // The code is formatted into the area_code string resource and is redrawn after each
        // restore or picker result.
        this.tvAreaCode.setText(this.getString(R.string.area_code, mAreaCode.code));
    }
    
    void showProgressDialog(int resId) {
        if(this.mProgressDialog == null) {
            this.mProgressDialog = new LoadingDialog(this);
            this.mProgressDialog.setCancelable(false);
        }
        this.mProgressDialog.setMessage(resId);
        this.mProgressDialog.show();
    }
    void hideProgressDialog() {
        // Does nothing if no submission has created the dialog yet.
        if(this.mProgressDialog != null) {
            this.mProgressDialog.dismiss();
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back: {
                backUp();
                break;
            }
            case R.id.rl_mobile_area: {
                Shou65Global.startLocationCode(this);
                break;
            }
            case R.id.rb_login: {
                this.doLogin();
                break;
            }
            case R.id.rl_forget: {
                // The password reset page opens in whichever app handles ACTION_VIEW for that URI;
                // this activity stays open behind it.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://m.app.example/member/getpwd?type=phone"));
                this.startActivity(intent);
                break;
            }
            default:
                break;
        }
    }
}
