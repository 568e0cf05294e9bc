/*
 * Applies the results of this screen's API calls and image downloads to BarPostActivity's fields
 * and views, choosing the work by the message code what and treating ret 0 as success. A post load
 * resets the reply list and paging, reply-list pages append and may close paging, sent replies are
 * added locally at the top, and a deleted post closes the screen. Image results are matched to
 * visible rows by comparing the downloaded URL with each ImageView's tag, so a row since reused
 * for other data is left unchanged.
 */
package com.garvibex.droid.activity.bar.post;

import android.graphics.Bitmap;
import android.widget.ListView;
import android.widget.Toast;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseHandler;
import com.garvibex.droid.api.ApiError;
import com.garvibex.droid.api.bar.ApiBarDeletePost;
import com.garvibex.droid.api.bar.ApiBarPost;
import com.garvibex.droid.api.bar.ApiBarPostReplyList;
import com.garvibex.droid.api.bar.ApiBarReplyPost;
import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.model.AreaModel;
import com.garvibex.droid.model.PostReplyModel;
import com.garvibex.droid.model.UserModel;

import java.util.Collections;

import org.ym.android.async.image.ImageAsyncTask;
import org.ym.android.component.ImageFactory;

public class BarPostHandler extends BaseHandler<BarPostActivity> {

	protected BarPostHandler(BarPostActivity activity) {
		super(activity);
	}

	@Override
	protected void handle(BarPostActivity activity, int what, int ret, int arg, Object object) {
		switch (what) {
		// 获取帖子详情 Response
		case Shou65Code.API_BAR_POST:
			// The dialog is hidden for success and failure alike.
			activity.hidePostLoadingDialog();
			ApiBarPost api = (ApiBarPost)object;
			switch (ret) {
			case 0:
				activity.mPost = api.post;
				// The list is replaced rather than appended to, so a header refresh does not
				// duplicate replies.
				activity.mReplies.clear();
				Collections.addAll(activity.mReplies, api.replies);
				activity.mPostAdapter.setPost(api.post);
				// The attachment adapter gets the image array only when the post has more than one
				// image.
				if (api.post.attaches.length > 1) {
					activity.mPostAttachAdapter.setAttaches(api.post.attaches);
				}
				activity.mPostAdapter.setReplies(activity.mReplies);
				// Page 1 arrived with the post, so the next footer refresh asks for page 2.
				activity.mReplyPage = 1;
				activity.mReplyNoMore = false;// 能够上拉 继续获取回复列表
				activity.selvPost.setFooterRefreshEnabled(true);
				break;
			default:
				Toast.makeText(activity, R.string.bar_post_post_load_fail, Toast.LENGTH_SHORT).show();
				// A failed first load leaves the screen, since there is nothing to show; a failed
				// refresh keeps the post already shown.
				if (activity.mPost == null) activity.backUp();
				break;
			}
			// Stops the header spinner whether the load worked or not.
			activity.selvPost.completeRefresh();
			break;
		// 获取帖子回复列表 Response
		case Shou65Code.API_BAR_POST_REPLY_LIST:
			ApiBarPostReplyList replyListApi = (ApiBarPostReplyList)object;
			switch (ret) {
			case 0:
				// Example: page 3 of totalPage 3 appends its replies, then sets mReplyNoMore and
				// turns off footer refresh.
				activity.mReplyPage = replyListApi.page;
				Collections.addAll(activity.mReplies, replyListApi.replies);
				activity.mPostAdapter.notifyDataSetChanged();
				if (replyListApi.page == replyListApi.totalPage) {
					activity.mReplyNoMore = true;// 不能继续获取回复列表
					activity.selvPost.setFooterRefreshEnabled(false);
				}
				break;
			// The server's no-more-replies code closes paging the same way the last page does.
			case ApiError.Code.NO_MORE_REPLY:// 没有更多回复
				activity.mReplyNoMore = true;// 不能继续获取回复列表
				activity.selvPost.setFooterRefreshEnabled(false);
				break;
			default:
				Toast.makeText(activity, R.string.bar_post_reply_load_fail, Toast.LENGTH_SHORT).show();
				break;
			}
			activity.selvPost.completeRefresh();
			break;
		// 头像 下载完成 Resposne
		case Shou65Code.IMAGE_AVATAR:
			ImageAsyncTask task = (ImageAsyncTask)object;
			if (task.bitmap != null) {
				Bitmap bAvatar;
				// Avatars are passed through getRadiusImage before they are shown.
				bAvatar = ImageFactory.getRadiusImage(task.bitmap, 0.5f, 0.5f);
				
				// 查找回复的holder和内容的holder中对应的头像
				ListView lvPost = activity.selvPost.getContentView();
				// Only the rows currently attached to the ListView are checked.
				for (int i = 0; i < lvPost.getChildCount(); i++) {
					Object obj = lvPost.getChildAt(i).getTag();
					if (obj instanceof PostAdapter.ViewReplyHolder) {
						PostAdapter.ViewReplyHolder holder = (PostAdapter.ViewReplyHolder) obj;
						// The URL must equal the ImageView's tag, so a row rebound to another user
						// keeps its own image.
						if (task.url.equals(holder.ivAvatar.getTag())) {
							holder.ivAvatar.setImageBitmap(bAvatar);
						}
					} else if (obj instanceof PostAdapter.ViewContentHolder) {
						PostAdapter.ViewContentHolder holder = (PostAdapter.ViewContentHolder)obj;
						if (task.url.equals(holder.ivAvatar.getTag())) {
							holder.ivAvatar.setImageBitmap(bAvatar);
						}
					}
				}
			}
			break;
		// 帖子上单一图片 下载完成 Response
		case Shou65Code.IMAGE_BACKGROUND:
			ImageAsyncTask singleTask = (ImageAsyncTask)object;
			if (singleTask.bitmap != null) {
				Bitmap bAttach = singleTask.bitmap;
				ListView lvPost = activity.selvPost.getContentView();
				for (int i = 0; i < lvPost.getChildCount(); i++) {
					Object obj = lvPost.getChildAt(i).getTag();
					if (obj instanceof PostAdapter.ViewContentHolder) {
						PostAdapter.ViewContentHolder holder = (PostAdapter.ViewContentHolder)obj;
						if (singleTask.url.equals(holder.ivSingle.getTag())) {
							holder.ivSingle.setImageBitmap(bAttach);
						}
					}
				}
			}
			break;
		// 帖子上图片列表 下载完成 Response
		case Shou65Code.IMAGE_ATTACH:
			ImageAsyncTask attachTask = (ImageAsyncTask)object;
			if (attachTask.bitmap != null) {
				Bitmap bAttach = attachTask.bitmap;
				
				ListView lvPost = activity.selvPost.getContentView();
				for (int i = 0; i < lvPost.getChildCount(); i++) {
					Object obj = lvPost.getChildAt(i).getTag();
					if (obj instanceof PostAdapter.ViewContentHolder) {
						PostAdapter.ViewContentHolder holder = (PostAdapter.ViewContentHolder)obj;
						// Attachment images sit in the content row's nested grid, so each grid
						// child's holder is checked as well.
						for (int j = 0; j < holder.gvAttach.getChildCount(); j++) {
							PostAttachAdapter.ViewHolder attachHolder = (PostAttachAdapter.ViewHolder)holder.gvAttach.getChildAt(j).getTag();
							if (attachTask.url.equals(attachHolder.ivAttach.getTag())) {
								attachHolder.ivAttach.setImageBitmap(bAttach);
							}
						}
					}
				}
			}
			break;
		// 回复帖子 Response
		case Shou65Code.API_BAR_REPLY_POST:
			ApiBarReplyPost replyApi = (ApiBarReplyPost)object;
			// The field is re-enabled for every result, and the button is re-enabled at the end of
			// this case.
			activity.etReply.setEnabled(true);
			switch (ret) {
			case 0:
				UserModel user = Shou65Application.getCurrentUser();
				if (user != null) {
					PostReplyModel reply = new PostReplyModel();
					reply.id = replyApi.replyId;
					reply.user = new UserModel();
					reply.user.id = user.id;
					reply.user.nickname = user.nickname;
					reply.user.avatar = user.avatar;
					reply.location = new AreaModel();
					reply.location.name = user.location.name;
					reply.content = replyApi.content;
					// Example: replyName "nick" and content "hi" give "@nick hi".
					if (replyApi.replyName != null) {
						reply.content = "@" + replyApi.replyName + " " + reply.content;
					}
					reply.time = activity.getString(R.string.time_just_now);
					reply.isMyself = true;
					// The new reply is built locally from the current user and placed at index 0
					// instead of reloading the list.
					activity.mReplies.add(0, reply);
					activity.mPostAdapter.notifyDataSetChanged();
					activity.selvPost.getContentView().setSelection(1);
				}
				// The reply count rises even when there is no current user to build the local
				// entry from.
				activity.mPost.countReply++;
				activity.mPostAdapter.notifyDataSetChanged();
				activity.selvPost.getContentView().setSelection(1);
				
				Toast.makeText(activity, replyApi.message, Toast.LENGTH_SHORT).show();
				// Clears the text and the reply target, so the next send goes to the post.
				activity.etReply.setText("");
				activity.replyToId = null;
				activity.replyTo = null;
				activity.etReply.setHint("回复 帖子");
				break;
			default:
				Toast.makeText(activity, R.string.bar_post_reply_fail, Toast.LENGTH_SHORT).show();
				break;
			}
			activity.tvReply.setEnabled(true);
			break;
		// 删除帖子 Response
		case Shou65Code.API_BAR_DELETE_POST:
			ApiBarDeletePost deleteApi = (ApiBarDeletePost)object;
			switch (ret) {
			case 0:
				Toast.makeText(activity, deleteApi.message, Toast.LENGTH_SHORT).show();
				// The post is gone, so the screen closes; a failed delete is silent.
				activity.backUp();
				break;
			default:
				break;
			}
			break;
		}
	}


	
}
