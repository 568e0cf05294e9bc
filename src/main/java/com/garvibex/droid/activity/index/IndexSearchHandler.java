/*
 * Applies async replies to IndexSearchActivity by message code: city search pages, keyword search
 * pages, like results and loaded avatar images. A search page is kept only if it still matches the
 * activity's current mode and is exactly the page after mPage, so late replies from an abandoned
 * search or a repeated page request are dropped. Kept pages are appended to the adapter, advance
 * mPage and set the footer's no-more flag.
 */
package com.garvibex.droid.activity.index;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseHandler;
import com.garvibex.droid.api.search.ApiSearchIndex;
import com.garvibex.droid.api.search.ApiSearchIndexCity;
import com.garvibex.droid.api.user.ApiUserLikeUser;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.model.UserModel;

import java.util.Collections;

import org.ym.android.async.image.ImageAsyncTask;
import org.ym.android.component.ImageFactory;

public class IndexSearchHandler extends BaseHandler<IndexSearchActivity> {

	protected IndexSearchHandler(IndexSearchActivity target) {
		super(target);
	}

	@Override
	protected void handle(IndexSearchActivity target, int what, int ret, int arg, Object data) {
		switch(what) {
			// city search result
			case Shou65Code.API_SEARCH_INDEX_CITY : {
				// Hidden before the checks below, so any reply hides the loading view, including
				// one that is then discarded.
				target.llLoading.setVisibility(View.GONE);
				
				ApiSearchIndexCity api = (ApiSearchIndexCity) data;
				if (target.mLocation == null || target.mLocation.id != api.localId) return;
				// Example: with mPage 2, page 3 is kept; a second page 3 arriving after mPage
				// became 3 is dropped.
				if (target.mPage != api.page - 1) return;
				
				Collections.addAll(target.apCard.getUsers(), api.users);
				target.apCard.notifyDataSetChanged();
				
				target.mPage = api.page;
				
				// Page 1 clears a no-more flag left by the previous search; the next check sets it
				// again when totalPage is 1 or less.
				if(api.page == 1) {
					target.rlFooter.setNoMore(false);
				}
				
				if(api.page >= api.totalPage) {
					target.rlFooter.setNoMore(true);
				}
				
				// An empty city shows the empty view together with the share button.
				if (api.totalSize == 0) {
					target.btShare.setVisibility(View.VISIBLE);
					target.rlNone.setVisibility(View.VISIBLE);
				}
				
				target.frCard.footerRefreshComplete();
				
				break;
			}
			
			// keyword search result
			case Shou65Code.API_SEARCH_INDEX : {
				target.llLoading.setVisibility(View.GONE);
				
				ApiSearchIndex api = (ApiSearchIndex) data;
				// Kept only in keyword mode and only for the keyword currently searched.
				if (target.mLocation != null || !api.keyword.equals(target.mKeyword)) return;
				if (target.mPage != api.page - 1) return;
				
				Collections.addAll(target.apCard.getUsers(), api.users);
				// Cities may be null; users are appended without that check.
				if (api.cities != null) {
					Collections.addAll(target.apCard.getCities(), api.cities);
				}
				
				target.apCard.notifyDataSetChanged();
				
				target.mPage = api.page;
				
				if(api.page == 1) {
					target.rlFooter.setNoMore(false);
				}
				
				if(api.page >= api.totalPage) {
					target.rlFooter.setNoMore(true);
				}
				
				// Empty view only when there are neither users nor cities; the share button is
				// made INVISIBLE, which keeps its space in the layout.
				if (api.totalSize == 0 && (api.cities == null || api.cities.length == 0)) {
					target.btShare.setVisibility(View.INVISIBLE);
					target.rlNone.setVisibility(View.VISIBLE);
				}
				
				target.frCard.footerRefreshComplete();
				
				break;
			}
			
			// like result
			case Shou65Code.API_USER_LIKE_USER : {
				ApiUserLikeUser api = (ApiUserLikeUser) data;
				
				// A ret of 0 is success: every card whose user id matches gets the new like count;
				// any other ret shows the failure toast.
				switch(ret) {
				case 0: {
					for(UserModel user : target.apCard.getUsers()) {
						if (user.id.equals(api.userId)) {
							user.countLike = api.like;
						}
					}
					
					target.apCard.notifyDataSetChanged();
					Toast.makeText(target, api.message, Toast.LENGTH_SHORT).show();
				
					break;
				}
				
				default : {
					Toast.makeText(target, R.string.home_index_like_fail, Toast.LENGTH_LONG).show();
					break;
				}
				}
				
				break;
			}
			
			// avatar image loaded
			case Shou65Code.IMAGE_AVATAR : {
				ImageAsyncTask task = (ImageAsyncTask) data;
				
				if (task.bitmap != null) {
					// Rounded once, then set only on rows currently on screen whose avatar tag
					// equals the loaded URL; rows off screen are not touched here.
					Bitmap bAvatar = ImageFactory.getRadiusImage(task.bitmap, 0.5f, 0.5f);
					for (int i = 0; i < target.lvCard.getChildCount(); i++) {
						Object tag = target.lvCard.getChildAt(i).getTag();
						
						if (tag instanceof CardAdapter.ViewHolder) {
							CardAdapter.ViewHolder vh = (CardAdapter.ViewHolder) tag;
							if (task.url.equals(vh.ivAvatar.getTag())) {
								vh.ivAvatar.setImageBitmap(bAvatar);
							}
						}
					}
				}
				
				break;
			}
		}
	}
}
