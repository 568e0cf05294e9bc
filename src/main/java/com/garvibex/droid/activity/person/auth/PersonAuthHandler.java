/*
 * Turns the ApiAuthSend reply into user feedback. On result 0 it confirms the submission and
 * closes the screen. On 3113 it reports an earlier submission and stays open. Any other code gets
 * a generic failure message.
 */
package com.garvibex.droid.activity.person.auth;

import android.widget.Toast;

import com.garvibex.droid.activity.BaseHandler;
import com.garvibex.droid.api.auth.ApiAuthSend;
import com.garvibex.droid.application.Shou65Code;

public class PersonAuthHandler extends BaseHandler<PersonAuthActivity>{
	
	protected PersonAuthHandler(PersonAuthActivity activity) {
		super(activity);
	}
	
	@Override
	protected void handle(PersonAuthActivity activity, int what, int result,
			int arg2, Object obj) {
		switch(what){
		case Shou65Code.API_AUTH_SEND:
			// Dismissed before the result switch, so every outcome clears the blocking dialog.
			activity.hideProgressDialog();
			ApiAuthSend send = (ApiAuthSend)obj;
			switch(result){
			case 0:
				Toast.makeText(activity, "认证信息提交成功，请等待审核", Toast.LENGTH_SHORT).show();
				activity.backUp();
				break;
			// The screen stays open here, unlike on success.
			case 3113:
				Toast.makeText(activity, "你已经提交过认证信息", Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(activity, "提交认证失败", Toast.LENGTH_SHORT).show();
				break;
			}
			break;
		}
	}
}
