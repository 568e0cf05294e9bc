/*
 * Turns the password-change response into UI feedback for PersonSettingActivity. It always hides
 * the progress dialog first, then shows one toast picked by the result code.
 */
package com.garvibex.droid.activity.person.setting;

import android.widget.Toast;

import com.garvibex.droid.activity.BaseHandler;
import com.garvibex.droid.application.Shou65Code;

public class PersonSettingHandler extends BaseHandler<PersonSettingActivity> {
	protected PersonSettingHandler(PersonSettingActivity activity) {
		super(activity);
	}

	@Override
	protected void handle(PersonSettingActivity activity, int what, int ret,
			int arg, Object object) {
		switch (what) {
		case Shou65Code.API_PERSON_EDIT_PASSWORD:
			activity.hideProgressDialog();
			// A ret of 0 means success, 3008 gets its own wrong-old-password message, and any
			// other code gets the generic failure toast.
			switch (ret) {
			case 0:
				Toast.makeText(activity, "修改密码成功", Toast.LENGTH_SHORT).show();
				break;
			case 3008:
				Toast.makeText(activity, "原密码不正确", Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(activity, "修改密码失败", Toast.LENGTH_SHORT).show();
				break;
			}
			break;
		}
	}
}
