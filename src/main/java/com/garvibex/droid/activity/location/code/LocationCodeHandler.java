/*
 * Runs LocationCodeActivity's background results on its thread. It takes the area-code API reply
 * and the delayed side-bar hide request. It reaches into the activity's package fields directly.
 */
package com.garvibex.droid.activity.location.code;

import android.view.View;
import android.widget.Toast;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseHandler;
import com.garvibex.droid.api.auth.ApiAuthAreaCodeList;
import com.garvibex.droid.application.Shou65Code;

/**
 * select area code handler
 */
public class LocationCodeHandler extends BaseHandler<LocationCodeActivity> {

	/** send message side bar gone **/
	/* package */static final int SIDE_BAR_GONE = Shou65Code.STAND_HIDE_SIDE_BAR;

	protected LocationCodeHandler(LocationCodeActivity activity) {
		super(activity);
	}

	@Override
	protected void handle(LocationCodeActivity activity, int what, int ret, int arg, Object object) {
		switch (what) {
		// area code list api result
		case Shou65Code.API_AUTH_AREA_CODE_LIST:
			ApiAuthAreaCodeList api = (ApiAuthAreaCodeList) object;
			switch (ret) {
			case 0:
				// A ret of 0 means success. Any other value shows a toast and only hides the
				// spinner, so the list stays hidden.
				activity.mAreaCode = api.areaCodes;
				activity.setupAreaCode();
				break;
			default:
				Toast.makeText(activity, R.string.location_code_load_fail, Toast.LENGTH_LONG).show();
				activity.rlLoading.setVisibility(View.GONE);
				break;
			}
			break;
		case SIDE_BAR_GONE:
			// The fade-out animation starts first, then the bar is set to GONE.
			activity.psSide.startAnimation(activity.mSideBarOutAnim);
			activity.psSide.setVisibility(View.GONE);
		default:
			break;
		}
	}

}
