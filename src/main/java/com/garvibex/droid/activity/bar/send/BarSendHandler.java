/*
 * Handles the replies the post-writing screen gets. A finished location lookup has its coordinates
 * reverse-geocoded, and the result fills the location label unless the user already picked a city.
 * Attachment uploads and the final send each close the progress dialog, then either update the
 * screen or show a toast.
 */
package com.garvibex.droid.activity.bar.send;

import android.widget.Toast;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseHandler;
import com.garvibex.droid.api.bar.ApiBarUploadAttach;
import com.garvibex.droid.api.locate.ApiLocateGeo;
import com.garvibex.droid.application.Shou65Code;

import org.ym.android.async.locate.LocateAsyncTask;

public class BarSendHandler extends BaseHandler<BarSendActivity> {
	
	protected BarSendHandler(BarSendActivity activity) {
		super(activity);
	}
	
	@Override
	protected void handle(BarSendActivity activity, int what, int ret, int arg, Object object) {
		switch (what) {
			case Shou65Code.STAND_LOCATE: {
				LocateAsyncTask task = (LocateAsyncTask) object;
				// The coordinates from the finished LocateAsyncTask go to the geo API, and its
				// reply comes back to this handler as API_LOCATE_GEO.
				ApiLocateGeo.api(task.longitude, task.latitude, this);
				break;
			}
			case Shou65Code.API_LOCATE_GEO:
				// 已手动选择城市时不覆盖
				if (activity.mLocation == null) {
					if (ret == 0) {
						activity.showLocation(((ApiLocateGeo) object).area);
					} else {
						activity.tvLocation.setText(R.string.bar_send_locate_fail);
					}
				}
				break;
			case Shou65Code.API_BAR_UPLOAD_ATTACH: {
				// Dismissed before ret is checked, so the dialog also closes when the upload
				// fails.
				activity.hideProgressDialog();
				ApiBarUploadAttach api = (ApiBarUploadAttach) object;
				if (ret == 0) {
					activity.addAttach(api.attachId, api.small);
				} else {
					Toast.makeText(activity, R.string.bar_send_attach_upload_fail, Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case Shou65Code.API_BAR_SEND_POST:
				activity.hideProgressDialog();
				if (ret == 0) {
					// 不带 "area"：HomeActivity 借此与城市选择的 4003 结果区分
					activity.backUp(Shou65Code.RESULT_OK);
				} else {
					Toast.makeText(activity, R.string.bar_send_send_fail, Toast.LENGTH_SHORT).show();
				}
				break;
		}
	}
}
