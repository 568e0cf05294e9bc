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
	protected void handle(LocationCodeActivity ui, int action, int code, int type, Object result) {
		switch (action) {
		// area code list api result
		case Shou65Code.API_AUTH_AREA_CODE_LIST:
			ApiAuthAreaCodeList api = (ApiAuthAreaCodeList) result;
			switch (code) {
			case 0:
				ui.mAreaCode = api.areaCodes;
				ui.setupAreaCode();
				break;
			default:
				Toast.makeText(ui, R.string.location_code_load_fail, Toast.LENGTH_LONG).show();
				ui.rlLoading.setVisibility(View.GONE);
				break;
			}
			break;
		case SIDE_BAR_GONE:
			ui.psSide.startAnimation(ui.mSideBarOutAnim);
			ui.psSide.setVisibility(View.GONE);
		default:
			break;
		}
	}

}
