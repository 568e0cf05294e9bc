/*
 * Applies asynchronous results to UserCommentActivity: comment-list replies advance the page
 * count, append rows and update the footer, and finished avatar loads are drawn into the matching
 * visible rows.
 */
package com.garvibex.droid.activity.user.comment;

import android.graphics.Bitmap;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseHandler;
import com.garvibex.droid.api.ApiError.Code;
import com.garvibex.droid.api.user.ApiUserCommentList;
import com.garvibex.droid.application.Shou65Code;

import java.util.Collections;

import org.ym.android.async.image.ImageAsyncTask;
import org.ym.android.component.ImageFactory;

public class UserCommentHandler extends BaseHandler<UserCommentActivity>
{

	protected UserCommentHandler(UserCommentActivity activity)
	{
		super(activity);
	}

	@Override
	protected void handle(UserCommentActivity activity,int what,int ret,int arg,Object object)
	{
		switch(what)
		{
			case Shou65Code.API_USER_COMMENT_LIST:
				ApiUserCommentList apiCommentList = (ApiUserCommentList)object;
				switch(ret)
				{
					case 0:
						// Recorded first so the next footer pull asks for the following page, e.g.
						// page 2 of 3 gives mCommentPage 2 and a later request for page 3.
						activity.mCommentPage = apiCommentList.page;
						// Appends to the adapter's existing list, so rows accumulate across pages.
						Collections.addAll(activity.apComment.getComments(),apiCommentList.comments);
						activity.apComment.notifyDataSetChanged();
						activity.tvCountComment.setText(activity.getString(R.string.user_comment_count_template,apiCommentList.totalSize));
						// For example, page 3 with totalPage 3 falls through and the footer is
						// flagged as having no more pages.
						if(apiCommentList.page != apiCommentList.totalPage)
						{
							break;
						}
						// last page loaded: fall through to mark the list as complete
					case Code.NO_MORE_USER_COMMENT_DATA:
						// Still 0 means no page was ever loaded, so the text says there are no
						// comments instead of showing a count.
						if(activity.mCommentPage == 0)
						{
							activity.tvCountComment.setText(R.string.user_comment_count_none);
						}
						activity.rlFooter.setNoMore(true);
						break;
				}
				// Runs for every result code, errors included, so the footer indicator always
				// stops.
				activity.frComment.footerRefreshComplete();
				break;

			case Shou65Code.IMAGE_AVATAR:
				ImageAsyncTask task = (ImageAsyncTask)object;
				if(task.bitmap!=null)
				{
					// Rounded once and shared by every row that matches this URL.
					Bitmap bitmap = ImageFactory.getRadiusImage(task.bitmap,0.5f,0.5f);
					// Only rows currently attached to the list are checked; each one is matched by
					// the URL stored as its avatar view's tag, so rows showing another URL are
					// left as they are.
					for(int i=0;i<activity.lvComment.getChildCount();i++)
					{
						CommentAdapter.ViewCommentHolder viewHolder = (CommentAdapter.ViewCommentHolder)activity.lvComment.getChildAt(i).getTag();

						if(task.url.equals(viewHolder.ivAvatar.getTag()))
						{
							viewHolder.ivAvatar.setImageBitmap(bitmap);
						}
					}
				}
				break;
		}
	}

}
