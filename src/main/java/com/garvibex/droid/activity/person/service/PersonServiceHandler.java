/*
 * Applies results for PersonServiceActivity in two ways. Pages of bar posts are merged into the
 * activity's adapter, keeping the page counter and the footer's no-more state in step. Downloaded
 * background bitmaps go into the visible rows that still ask for them.
 */
package com.garvibex.droid.activity.person.service;

import com.garvibex.droid.activity.BaseHandler;
import com.garvibex.droid.api.ApiError.Code;
import com.garvibex.droid.api.person.ApiPersonBarList;
import com.garvibex.droid.application.Shou65Code;

import java.util.Collections;

import org.ym.android.async.image.ImageAsyncTask;

public class PersonServiceHandler extends BaseHandler<PersonServiceActivity> {
	protected PersonServiceHandler(PersonServiceActivity activity) {
		super(activity);
	}

	@Override
	protected void handle(PersonServiceActivity activity, final int what, final int ret, final int arg, final Object object) {
		switch (what) {
		// bar post list result
		case Shou65Code.API_PERSON_BAR_LIST:
			final ApiPersonBarList api = (ApiPersonBarList) object;
			// Both refresh indicators stop on every result, success or not, so a failed load does
			// not leave one running.
			activity.frService.headerRefreshComplete();
			activity.frService.footerRefreshComplete();
			switch (ret) {
			case 0:
				// Only the page right after the last applied one is accepted. With mPage at 2,
				// page 3 is appended and mPage becomes 3, and a late or repeated page 3 is then
				// dropped.
				if (api.page == activity.mPage + 1) {
					activity.mPage = api.page;
					// Page 1 is a fresh load, so old posts are discarded and the footer may load
					// more again.
					if (api.page == 1) {
						activity.apService.getPosts().clear();
						activity.frService.getFooter().setNoMore(false);
					}
					Collections.addAll(activity.apService.getPosts(), api.posts);
					activity.apService.notifyDataSetChanged();
					if (api.page == api.totalPage)
						activity.frService.getFooter().setNoMore(true);
				}
				break;
			case Code.NO_MORE_BAR_DATA:
				activity.frService.getFooter().setNoMore(true);
				break;
			}
			break;

		// image download finished
		case Shou65Code.IMAGE_BACKGROUND:
			ImageAsyncTask task = (ImageAsyncTask) object;
			// Rows are recycled, so the bitmap goes only to visible rows whose background tag
			// still equals the downloaded URL.
			if (task.bitmap != null) {
				for (int i = 0; i < activity.lvService.getChildCount(); i++) {
					ServiceAdapter.ViewServiceHolder holder = (ServiceAdapter.ViewServiceHolder) activity.lvService.getChildAt(i).getTag();
					if (task.url.equals(holder.ivBackground.getTag()))
						holder.ivBackground.setImageBitmap(task.bitmap);
				}
			}
			break;
		}
	}
}
