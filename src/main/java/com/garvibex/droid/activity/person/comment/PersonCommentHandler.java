/*
 * Applies results for the my-comments screen. Downloaded avatars are rounded and set on visible
 * comment rows whose avatar tag matches the URL. Comment-list pages are appended to the adapter
 * only when they are the next expected page.
 */
package com.garvibex.droid.activity.person.comment;

import android.graphics.Bitmap;

import com.garvibex.droid.activity.BaseHandler;
import com.garvibex.droid.api.person.ApiPersonCommentList;
import com.garvibex.droid.application.Shou65Code;

import java.util.Collections;

import org.ym.android.async.image.ImageAsyncTask;
import org.ym.android.component.ImageFactory;

/**
 * 我的评价处理
 * 
 * @category Handler
 */
public class PersonCommentHandler extends BaseHandler<PersonCommentActivity> {

	/**
	 * 构造器
	 * @param activity 界面
	 */
	protected PersonCommentHandler(PersonCommentActivity activity) {
		super(activity);
	}

	@Override
	protected void handle(PersonCommentActivity activity, int what, int ret,
			int arg, Object object) {
		
		switch (what) {
			case Shou65Code.IMAGE_AVATAR:
				ImageAsyncTask imageAsyncTask = (ImageAsyncTask)object;
				if(imageAsyncTask.bitmap != null) {
					Bitmap bAvatar = ImageFactory.getRadiusImage(imageAsyncTask.bitmap, 0.5f, 0.5f);
					// Only rows attached to the list are scanned; rows off screen are not touched
					// here.
					for(int ii = 0; ii < activity.lvComment.getChildCount(); ii++){
						CommentAdapter.ViewCommentHolder holder = (CommentAdapter.ViewCommentHolder) activity.lvComment.getChildAt(ii).getTag();
						if(imageAsyncTask.url.equals(holder.ivAvatar.getTag())){
							holder.ivAvatar.setImageBitmap(bAvatar);
						}
					}
				}
				break;
				
			case Shou65Code.API_PERSON_COMMENT_LIST:
				ApiPersonCommentList apiPersonCommentList = (ApiPersonCommentList) object;
				activity.frComment.headerRefreshComplete();
				activity.frComment.footerRefreshComplete();
				switch (ret) {
				case 0:
					// A response is applied only when its page is mPage + 1. A page-1 response
					// therefore needs mPage to be 0, and it clears the old comments first.
					if(apiPersonCommentList.page == activity.mPage+1){
						activity.mPage = apiPersonCommentList.page;
						if(apiPersonCommentList.page==1){
							activity.apComment.getComments().clear();
							activity.frComment.getFooter().setNoMore(false);
						}
						Collections.addAll(activity.apComment.getComments(), apiPersonCommentList.comments);
						activity.apComment.notifyDataSetChanged();
						if(apiPersonCommentList.page==apiPersonCommentList.totalPage){
							activity.frComment.getFooter().setNoMore(true);
						}
					}
					break;
				// Status 3206 only marks the footer as exhausted. Any other non-zero status
				// changes nothing beyond stopping the refresh indicators.
				case 3206:
					activity.frComment.getFooter().setNoMore(true);
					break;
				}
				break;
				
			default:
				break;
		}

	}

}
