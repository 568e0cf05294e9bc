/*
 * Shows one post and its replies as a single list. Row 0 is the post's content, and each later row
 * is one reply, or one placeholder row when there are no replies. setPost and setReplies store the
 * data and ask the list to refresh. getView inflates one of three layouts, keeps the child views
 * in a holder stored as the row's tag, and rebinds only when the model object differs from the
 * last one bound. Taps read models from view tags set during binding and pass them to a
 * CommandCallback, and a long press on a content text copies it to the clipboard.
 */
package com.garvibex.droid.activity.bar.post;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvibex.droid.R;
import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.image.ImageLoader;
import com.garvibex.droid.model.AttachModel;
import com.garvibex.droid.model.PostModel;
import com.garvibex.droid.model.PostReplyModel;
import com.garvibex.droid.model.UserModel;

import java.util.List;

import org.ym.android.component.ImageFactory;

import ym.android.view.SwipeView;

/**
 * The adapter is the click and long-click listener for every row child, and it tells them apart
 * only by view id, so the ids in the three layouts must match the cases in onClick and
 * onLongClick.
 */
public class PostAdapter extends BaseAdapter implements View.OnClickListener,
		View.OnLongClickListener {

	/**
	 * Caches the content row's child views. post is the PostModel bound last, compared by identity
	 * so that a repeat getView for the same object skips rebinding.
	 */
	public class ViewContentHolder {
		ImageView ivAvatar;
		TextView tvNickname;
		TextView tvLocation;
		TextView tvTime;
		TextView tvContent;
		GridView gvAttach;
		ImageView ivSingle;
		TextView tvReplyCount;
		TextView tvDeletePost;
		PostModel post;
	}

	/**
	 * Caches a reply row's child views. reply plays the same skip-rebinding role as
	 * ViewContentHolder.post, and svSwipe wraps the row with the delete label in its right pane.
	 */
	public class ViewReplyHolder {
		ImageView ivAvatar;
		TextView tvNickname;
		TextView tvLocation;
		TextView tvTime;
		TextView tvContent;
		TextView tvDelete;
		RelativeLayout rlCenter;
		PostReplyModel reply;
		SwipeView svSwipe;
	}

	/**
	 * Values returned by getItemViewType; they must stay in 0..2 because getViewTypeCount reports
	 * 3.
	 */
	public static final int TYPE_CONTENT = 0;
	public static final int TYPE_REPLY = 1;
	public static final int TYPE_NO_REPLY = 2;

	/**
	 * Receives user actions; each method gets this adapter plus the model read from the tapped
	 * view's keyed tag.
	 */
	public static interface CommandCallback {
		void onReplyClick(PostAdapter adapter, PostReplyModel reply);

		void onUserAvatarClick(PostAdapter adapter, UserModel user);

		void onReplyDeleteClick(PostAdapter adapter, PostReplyModel reply);

		void onAttachClick(PostAdapter adapter, AttachModel[] attaches);

		void onPostDeleteClick(PostAdapter adapter, PostModel post);
	}

	/**
	 * Passed with the uri to every ImageLoader avatar and background lookup.
	 */
	private Handler mHandler;

	private PostModel mPost;
	private List<PostReplyModel> mReplies;
	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	private PostAttachAdapter mAttachAdapter;
	private CommandCallback mCommandCallback;

	/**
	 * attachAdapter is installed on the content row's grid when that row is first inflated, so the
	 * caller keeps filling it with the post's attachments.
	 */
	public PostAdapter(Context context, CommandCallback callback,
			PostAttachAdapter attachAdapter, Handler handler) {
		mInflater = LayoutInflater.from(context);
		mHandler = handler;
		mImageLoader = Shou65Application.getImageLoader();
		mAttachAdapter = attachAdapter;
		mCommandCallback = callback;
	}

	/**
	 * A non-null post raises getCount from 0 to at least 2.
	 */
	public void setPost(PostModel post) {
		mPost = post;
		this.notifyDataSetChanged();
	}

	public void setReplies(List<PostReplyModel> replies) {
		mReplies = replies;
		this.notifyDataSetChanged();
	}

	/**
	 * Examples: a null post gives 0 rows; a post with null or empty replies gives 2 (post plus
	 * placeholder); a post with 5 replies gives 6.
	 */
	@Override
	public int getCount() {
		if (mPost == null) {
			return 0;
		}

		if (mReplies == null || mReplies.size() == 0) {
			return 2;
		}

		return mReplies.size() + 1;
	}

	/**
	 * Position 0 is the post. With no replies, position 1 is the placeholder and yields null;
	 * otherwise position 3, for example, maps to mReplies.get(2).
	 */
	@Override
	public Object getItem(int position) {
		if (position == 0) {
			return mPost;
		}

		if (mReplies == null || mReplies.size() == 0) {
			return null;
		}

		return mReplies.get(position - 1);
	}

	/**
	 * Every row reports id 0.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	/**
	 * Must branch exactly as getCount and getItem do, so that position 1 with no replies is the
	 * placeholder type rather than a reply.
	 */
	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return TYPE_CONTENT;
		}

		if (mReplies == null || mReplies.size() == 0) {
			return TYPE_NO_REPLY;
		}

		return TYPE_REPLY;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);
		switch (type) {
		case TYPE_CONTENT:
			ViewContentHolder holderContent;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.post_detail_content,
						null);
				holderContent = new ViewContentHolder();
				holderContent.ivAvatar = (ImageView) convertView
						.findViewById(R.id.iv_avatar);
				holderContent.tvNickname = (TextView) convertView
						.findViewById(R.id.tv_nickname);
				holderContent.tvLocation = (TextView) convertView
						.findViewById(R.id.tv_location);
				holderContent.tvTime = (TextView) convertView
						.findViewById(R.id.tv_time);
				holderContent.tvContent = (TextView) convertView
						.findViewById(R.id.tv_content);
				holderContent.gvAttach = (GridView) convertView
						.findViewById(R.id.gv_attach);
				holderContent.ivSingle = (ImageView) convertView
						.findViewById(R.id.iv_single);
				holderContent.tvReplyCount = (TextView) convertView
						.findViewById(R.id.tv_reply_count);
				holderContent.tvDeletePost = (TextView) convertView
						.findViewById(R.id.tv_delete_post);
				convertView.setTag(holderContent);

				holderContent.gvAttach.setAdapter(mAttachAdapter);

				holderContent.ivAvatar.setOnClickListener(this);
				holderContent.tvDeletePost.setOnClickListener(this);
				holderContent.ivSingle.setOnClickListener(this);

				holderContent.tvContent.setMovementMethod(LinkMovementMethod
						.getInstance());
				holderContent.tvContent.setOnLongClickListener(this);

			} else {
				holderContent = (ViewContentHolder) convertView.getTag();
			}

			// Identity check: calling setPost again with the same instance leaves the header
			// fields unchanged, and only the reply count below is refreshed.
			PostModel post = mPost;
			if (post != holderContent.post) {
				holderContent.post = post;

				// The avatar uri uses the view's current width, which View.getWidth reports as 0
				// before the first layout pass.
				String uri = ImageLoader.makeAvatar(holderContent.ivAvatar
						.getWidth(), mPost.user.avatar);
				// The uri goes in the unkeyed tag, apart from the keyed tags that onClick reads.
				holderContent.ivAvatar.setTag(uri);
				Bitmap avatar = mImageLoader.getAvatar(uri, mHandler);
				// A bitmap the loader returns now is rounded before display; otherwise the default
				// avatar drawable is shown.
				if (avatar != null) {
					avatar = ImageFactory.getRadiusImage(avatar, 0.5f, 0.5f);
					holderContent.ivAvatar.setImageBitmap(avatar);
				} else {
					holderContent.ivAvatar
							.setImageResource(R.drawable.avatar_default);
				}

				// Read back by the iv_avatar case in onClick.
				holderContent.ivAvatar.setTag(R.id.s6_tag_user, post.user);
				holderContent.tvNickname.setText(post.user.nickname);
				holderContent.tvLocation.setText(post.location.name);
				holderContent.tvTime.setText(post.time);
				holderContent.tvContent.setText(post.content);

				// Attachment layout: 0 attachments hides both views; 1 shows ivSingle, loading the
				// first url with "/640x.jpg" appended; 2 or more show the grid, which is driven by
				// mAttachAdapter.
				if (post.attaches.length == 0) {
					holderContent.gvAttach.setVisibility(View.GONE);
					holderContent.ivSingle.setVisibility(View.GONE);
				} else if (post.attaches.length == 1) {
					holderContent.gvAttach.setVisibility(View.GONE);
					holderContent.ivSingle.setVisibility(View.VISIBLE);
					String uri1 = post.attaches[0].url + "/640x.jpg";
					holderContent.ivSingle.setTag(uri1);
					Bitmap bitmap = mImageLoader.getBackground(uri1, mHandler);
					// When no bitmap is returned, ivSingle keeps whatever image it already had.
					if (bitmap != null) {
						holderContent.ivSingle.setImageBitmap(bitmap);
					}
				} else {
					holderContent.gvAttach.setVisibility(View.VISIBLE);
					holderContent.ivSingle.setVisibility(View.GONE);
				}

				// The delete link appears only on the user's own post; INVISIBLE keeps its space
				// in the layout, unlike GONE.
				if (post.isMyself == true) {
					holderContent.tvDeletePost.setVisibility(View.VISIBLE);
					holderContent.tvDeletePost.setTag(R.id.s6_tag_post, post);
				} else {
					holderContent.tvDeletePost.setVisibility(View.INVISIBLE);
				}
			}
			// Set outside the identity check, so a changed countReply on the same post object
			// still shows, after the fixed label.
			holderContent.tvReplyCount.setText("回复 " + post.countReply);
			break;

		// The placeholder row has nothing to bind, so a recycled view is returned unchanged.
		case TYPE_NO_REPLY:
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.post_detail_no_reply,
						null);
			}
			break;

		case TYPE_REPLY:
			ViewReplyHolder holderReply;
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.post_detail_reply, null);
				holderReply = new ViewReplyHolder();
				holderReply.svSwipe = (SwipeView) convertView
						.findViewById(R.id.sv_swipe);
				// The delete label sits in the swipe view's right pane, so it is looked up there
				// rather than through convertView.
				holderReply.tvDelete = (TextView) holderReply.svSwipe
						.getRightView().findViewById(R.id.tv_delete);

				holderReply.rlCenter = (RelativeLayout) holderReply.svSwipe
						.findViewById(R.id.ym_view_swipe_center);
				holderReply.ivAvatar = (ImageView) convertView
						.findViewById(R.id.iv_avatar);
				holderReply.tvNickname = (TextView) convertView
						.findViewById(R.id.tv_nickname);
				holderReply.tvLocation = (TextView) convertView
						.findViewById(R.id.tv_location);
				holderReply.tvTime = (TextView) convertView
						.findViewById(R.id.tv_time);
				holderReply.tvContent = (TextView) convertView
						.findViewById(R.id.tv_content);
				convertView.setTag(holderReply);

				holderReply.rlCenter.setOnClickListener(this);
				holderReply.tvDelete.setOnClickListener(this);
				holderReply.ivAvatar.setOnClickListener(this);

				holderReply.tvContent.setMovementMethod(LinkMovementMethod
						.getInstance());
				holderReply.tvContent.setOnLongClickListener(this);
			} else {
				holderReply = (ViewReplyHolder) convertView.getTag();
			}

			// Here position is at least 1 and replies exist, so this is mReplies.get(position -
			// 1).
			PostReplyModel reply = (PostReplyModel) getItem(position);
			if (reply != holderReply.reply) {
				holderReply.reply = reply;

				String uri = ImageLoader.makeAvatar(holderReply.ivAvatar
						.getWidth(), reply.user.avatar);
				holderReply.ivAvatar.setTag(uri);
				Bitmap avatar = mImageLoader.getAvatar(uri, mHandler);
				if (avatar != null) {
					avatar = ImageFactory.getRadiusImage(avatar, 0.5f, 0.5f);
					holderReply.ivAvatar.setImageBitmap(avatar);
				} else {
					holderReply.ivAvatar
							.setImageResource(R.drawable.avatar_default);
				}

				holderReply.rlCenter.setTag(R.id.s6_tag_reply, reply);
				holderReply.ivAvatar.setTag(R.id.s6_tag_user, reply.user);
				holderReply.tvNickname.setText(reply.user.nickname);
				holderReply.tvLocation.setText(reply.location.name);
				holderReply.tvTime.setText(reply.time);
				holderReply.tvContent.setText(reply.content);

				// Closes the swipe, so a recycled row does not stay open from the reply it showed
				// before.
				holderReply.svSwipe.setToNormal();
				// only the user's own replies can be swiped open to delete
				if (reply.isMyself == true) {
					holderReply.svSwipe.setRollBackEnabled(true);
					holderReply.svSwipe.setPullRightEnabled(true);
					// Gives the delete label both the reply and the holder, so onClick can close
					// this row's swipe and report the right reply.
					holderReply.tvDelete.setTag(R.id.s6_tag_reply, reply);
					holderReply.tvDelete.setTag(R.id.s6_tag_holder, holderReply);
				} else {
					holderReply.svSwipe.setRollBackEnabled(false);
					holderReply.svSwipe.setPullRightEnabled(false);
				}
			}
			break;
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Content and reply rows share the iv_avatar id and both tag a UserModel, so one case
		// serves both.
		switch (v.getId()) {
		case R.id.ym_view_swipe_center:
			if (mCommandCallback != null) {
				PostReplyModel reply = (PostReplyModel) v
						.getTag(R.id.s6_tag_reply);
				mCommandCallback.onReplyClick(this, reply);
			}
			break;

		case R.id.tv_delete:
			if (mCommandCallback != null) {
				ViewReplyHolder holder = (ViewReplyHolder) v
						.getTag(R.id.s6_tag_holder);
				PostReplyModel reply = (PostReplyModel) v
						.getTag(R.id.s6_tag_reply);

				// The swipe is closed before the callback runs, whatever the callback then does to
				// the list.
				holder.svSwipe.setToNormal();
				mCommandCallback.onReplyDeleteClick(this, reply);
			}
			break;

		case R.id.iv_avatar:
			if (mCommandCallback != null) {
				UserModel user = (UserModel) v.getTag(R.id.s6_tag_user);
				mCommandCallback.onUserAvatarClick(this, user);
			}
			break;

		case R.id.iv_single:
			if (mCommandCallback != null) {
				// Tapping the single image passes the current post's whole attachment array, not
				// only the one shown.
				mCommandCallback.onAttachClick(this, mPost.attaches);
			}
			break;

		case R.id.tv_delete_post:
			if (mCommandCallback != null) {
				PostModel post = (PostModel) v.getTag(R.id.s6_tag_post);
				mCommandCallback.onPostDeleteClick(this, post);
			}
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// The return value below is always true, so a long press is consumed for any view, and
		// only tv_content copies text.
		switch (v.getId()) {
		case R.id.tv_content:
			TextView tv = (TextView) v;
			// Honeycomb and later use android.content.ClipboardManager with a plain-text ClipData;
			// older releases fall back to android.text.ClipboardManager.setText. Both show the
			// same toast.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				android.content.ClipboardManager cmb = (android.content.ClipboardManager) Shou65Application
						.getContext().getSystemService(
								Context.CLIPBOARD_SERVICE);
				ClipData cp = ClipData.newPlainText("shou65", tv.getText()
						.toString());
				cmb.setPrimaryClip(cp);
				Toast.makeText(Shou65Application.getContext(), "内容已经复制到剪切板",
						Toast.LENGTH_SHORT).show();
			} else {
				android.text.ClipboardManager cmb = (android.text.ClipboardManager) Shou65Application
						.getContext().getSystemService(
								Context.CLIPBOARD_SERVICE);
				cmb.setText(tv.getText().toString());
				Toast.makeText(Shou65Application.getContext(), "内容已经复制到剪切板",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}

		return true;
	}
}
