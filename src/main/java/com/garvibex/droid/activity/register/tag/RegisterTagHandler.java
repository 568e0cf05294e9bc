/*
 * Turns the fill-tag API reply into UI for RegisterTagActivity. It hides the loading dialog first.
 * A ret of 0 then refreshes the stored user and closes the activity; any other ret shows a failure
 * toast.
 */
package com.garvibex.droid.activity.register.tag;

import android.widget.Toast;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseHandler;
import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.application.Shou65Code;

public class RegisterTagHandler extends BaseHandler<RegisterTagActivity> {

    protected RegisterTagHandler(RegisterTagActivity activity) {
        super(activity);
    }

    @Override
    protected void handle(RegisterTagActivity activity, int what, int ret, int arg, Object object) {
        switch (what) {
        // Message codes other than this one are ignored.
        case Shou65Code.API_PERSON_FILL_TAG:
            activity.hideProgressDialog();

            // The dialog is hidden before branching, so it closes on success and failure alike. On
            // failure the activity stays open and submit can be pressed again.
            switch (ret) {
            case 0:
                // The user is refreshed before doBack finishes the activity.
                Shou65Application.updateUser();

                activity.doBack();
                break;

            default:
                Toast.makeText(activity, R.string.register_tag_submit_fail, Toast.LENGTH_SHORT).show();
                break;
            }
            break;

        }
    }

}
