/*
 * Receives the result of the mobile login request for LoginMobileActivity. For the
 * API_AUTH_MOBILE_LOGIN message it first hides the loading dialog. On ret 0 it builds a logged-in
 * token from the finished API object and stores it, installs it in the application and refreshes
 * the user. It then closes the activity with an OK result. Any other ret shows a toast and leaves
 * the screen open so the user can try again, and other message codes are ignored.
 */
package com.garvibex.droid.activity.login.mobile;

import android.widget.Toast;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseHandler;
import com.garvibex.droid.api.ApiError;
import com.garvibex.droid.api.auth.ApiAuthMobileLogin;
import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.data.TokenData;
import com.garvibex.droid.model.TokenModel;

public class LoginMobileHandler extends BaseHandler<LoginMobileActivity> {
    
    protected LoginMobileHandler(LoginMobileActivity activity) {
        super(activity);
    }
    
    @Override
    protected void handle(LoginMobileActivity activity, int what, int ret, int arg, Object object) {
        switch (what) {
            case Shou65Code.API_AUTH_MOBILE_LOGIN: {
                // The message object is the finished request; its token and hx credentials are
                // read only on success.
                final ApiAuthMobileLogin api = (ApiAuthMobileLogin) object;
                // Hidden before looking at ret, so the dialog goes away on success and on every
                // failure code alike.
                activity.hideProgressDialog();
                switch (ret) {
                    // A ret of 0 means the login succeeded.
                    case(0): {
                        final TokenModel token = new TokenModel();
                        token.state = TokenModel.STATE_LOGIN;
                        token.token = api.token;
                        token.hxUser = api.hxUser;
                        token.hxPass = api.hxPass;
                        
                        //存储
                        TokenData.writeToken(activity, token);
                        
                        // The token is first written to storage, then made current in memory, and
                        // the user refreshed, all before the screen closes.
                        Shou65Application.setToken(token);
                        Shou65Application.updateUser();
                        
                        // RESULT_OK lets the caller tell a completed login apart from the
                        // RESULT_CANCEL that backUp sets.
                        activity.setResult(Shou65Code.RESULT_OK);
                        activity.finish();
                        activity.overridePendingTransition(R.anim.transitions_toright_in, R.anim.transitions_toright_out);
                        
                        break;
                    }
                    // A mobile login failure gets its own message; any other non-zero ret falls to
                    // the generic login_fail toast.
                    case ApiError.Code.LOGIN_MOBILE_FAIL: {
                        Toast.makeText(activity, R.string.login_fail_mobile, Toast.LENGTH_SHORT).show();
                        break;
                    }
                    default: {
                        Toast.makeText(activity, R.string.login_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            }
            default: {
                break;
            }
        }
    }

}
