/*
 * Receives the asynchronous results for PersonFriendActivity and applies them to its views and
 * page counters. Avatar results are rounded and set on every visible row, in any of the three
 * lists, whose avatar is tagged with the same URL. Each list result stops both refresh indicators
 * of its tab. It then appends users only if it is the page right after the last one kept, clearing
 * the list first for page 1 and marking the end at the last page.
 */
package com.garvibex.droid.activity.person.friend;

import android.graphics.Bitmap;
import android.widget.ListView;

import com.garvibex.droid.activity.BaseHandler;
import com.garvibex.droid.api.ApiError.Code;
import com.garvibex.droid.api.person.ApiPersonFriendEachList;
import com.garvibex.droid.api.person.ApiPersonFriendFansList;
import com.garvibex.droid.api.person.ApiPersonFriendFollowList;
import com.garvibex.droid.application.Shou65Code;

import java.util.Collections;

import org.ym.android.async.image.ImageAsyncTask;
import org.ym.android.component.ImageFactory;

public class PersonFriendHandler extends BaseHandler<PersonFriendActivity> {

	protected PersonFriendHandler(PersonFriendActivity activity) {
		super(activity);
	}

	@Override
	protected void handle(PersonFriendActivity activity, int what, int ret, int arg, Object object) {
		switch (what) {
		case Shou65Code.IMAGE_AVATAR: // 加载图片
			ImageAsyncTask imageTask = (ImageAsyncTask) object;
			// A failed load with no bitmap leaves every row unchanged.
			if (imageTask.bitmap != null) {
				Bitmap bAvatar = ImageFactory.getRadiusImage(imageTask.bitmap, 0.5f, 0.5f);
				ListView[] lvViews = { activity.lvFriend, activity.lvFollow, activity.lvFans };
				for (ListView lvView : lvViews) {
					// Only rows currently attached to each list are checked, since holders are
					// read from the child views' tags.
					for (int i = 0; i < lvView.getChildCount(); i++) {
						FriendAdapter.ViewFriendHolder holder = (FriendAdapter.ViewFriendHolder) lvView.getChildAt(i)
								.getTag();
						// Matching on the avatar's tag keeps a recycled row that now shows another
						// user from getting this image.
						if (imageTask.url.equals(holder.ivAvatar.getTag())) {
							holder.ivAvatar.setImageBitmap(bAvatar);
						}
					}
				}
			}
			break;
		case Shou65Code.API_PERSON_FRIEND_EACH_LIST: // 互相关注列表
			ApiPersonFriendEachList apiEachList = (ApiPersonFriendEachList) object;
			// Both indicators are stopped before ret is checked, so they also stop when the
			// request fails.
			activity.frFriend.headerRefreshComplete();
			activity.frFriend.footerRefreshComplete();
			switch (ret) {
			case 0: // 互相关注列表成功
				// Accepts only the page right after the last one kept. After a pull refresh
				// mPageFriend is 0, so only page 1 is taken, and a late page 3 or a repeated page
				// 2 is dropped.
				if (apiEachList.page == activity.mPageFriend + 1) {
					activity.mPageFriend = apiEachList.page;
					// Page 1 replaces the old content and makes further footer loads possible
					// again.
					if (apiEachList.page == 1) {
						activity.apFriend.getUsers().clear();
						activity.frFriend.getFooter().setNoMore(false);
					}
					Collections.addAll(activity.apFriend.getUsers(), apiEachList.users);
					activity.apFriend.notifyDataSetChanged();
					// For example, page 3 of totalPage 3 marks the end, so later footer pulls
					// complete without a request.
					if (apiEachList.page == apiEachList.totalPage) {
						activity.frFriend.getFooter().setNoMore(true);
					}
				}
				break;
			// An empty or finished list only marks the end and leaves the shown users as they are.
			case Code.NO_MORE_FRIEND_EACH_DATA: // 没有关注列表
				activity.frFriend.getFooter().setNoMore(true);
				break;
			}
			break;
		case Shou65Code.API_PERSON_FRIEND_FOLLOW_LIST: // 关注列表
			ApiPersonFriendFollowList apiFollowList = (ApiPersonFriendFollowList) object;
			activity.frFollow.headerRefreshComplete();
			activity.frFollow.footerRefreshComplete();
			switch (ret) {
			case 0: // 关注列表成功
				// Same page rules as the mutual list, applied to the followed-users tab.
				if (apiFollowList.page == activity.mPageFollow + 1) {
					activity.mPageFollow = apiFollowList.page;
					if (apiFollowList.page == 1) {
						activity.apFollow.getUsers().clear();
						activity.frFollow.getFooter().setNoMore(false);
					}
					Collections.addAll(activity.apFollow.getUsers(), apiFollowList.users);
					activity.apFollow.notifyDataSetChanged();
					if (apiFollowList.page == apiFollowList.totalPage) {
						activity.frFollow.getFooter().setNoMore(true);
					}
				}
				break;
			case Code.NO_MORE_FRIEND_FOLLOW_DATA: // 没有关注列表
				activity.frFollow.getFooter().setNoMore(true);
				break;
			}
			break;
		case Shou65Code.API_PERSON_FRIEND_FANS_LIST: // 粉丝列表
			ApiPersonFriendFansList apiFansList = (ApiPersonFriendFansList) object;
			activity.frFans.headerRefreshComplete();
			activity.frFans.footerRefreshComplete();
			switch (ret) {
			case 0: // 粉丝列表成功
				// Same page rules as the mutual list, applied to the followers tab.
				if (apiFansList.page == activity.mPageFans + 1) {
					activity.mPageFans = apiFansList.page;
					if (apiFansList.page == 1) {
						activity.apFans.getUsers().clear();
						activity.frFans.getFooter().setNoMore(false);
					}
					Collections.addAll(activity.apFans.getUsers(), apiFansList.users);
					activity.apFans.notifyDataSetChanged();
					if (apiFansList.page == apiFansList.totalPage) {
						activity.frFans.getFooter().setNoMore(true);
					}
				}
				break;
			case Code.NO_MORE_FRIEND_FANS_DATA: // 没有粉丝列表
				activity.frFans.getFooter().setNoMore(true);
				break;
			}
			break;
		}
	}

}
