/*
 * Adapter over a caller-filled list of UserCommentModel rows. Each row shows the commenter's
 * avatar, nickname, location name, time and text. Rows reuse a ViewCommentHolder kept in the view
 * tag, and avatars load through the shared ImageLoader with the caller's Handler.
 */
package com.garvibex.droid.activity.person.comment;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvibex.droid.R;
import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.application.Shou65Density;
import com.garvibex.droid.image.ImageLoader;
import com.garvibex.droid.model.UserCommentModel;

import java.util.ArrayList;
import java.util.List;

import org.ym.android.component.ImageFactory;

/**
 * 我的评价列表
 */
public class CommentAdapter extends BaseAdapter {

	/**
	 * Inflates from the application context, so the adapter takes no context argument.
	 */
	private final LayoutInflater mInflater = LayoutInflater.from(Shou65Application.getContext());

	private final ImageLoader mImageLoader = Shou65Application.getImageLoader();

	private final Handler mHandler;

	/**
	 * getComments hands out this list itself; callers add or clear items there.
	 */
	private final List<UserCommentModel> mComments = new ArrayList<UserCommentModel>();

	public CommentAdapter(Handler handler) {
		mHandler = handler;
	}

	public List<UserCommentModel> getComments() {
		return mComments;
	}

	@Override
	public int getCount() {
		return mComments.size();
	}

	@Override
	public Object getItem(int position) {
		return mComments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCommentHolder holder;
		if (convertView == null) {
			holder = new ViewCommentHolder();
			convertView = mInflater.inflate(R.layout.list_item_comment, null);
			holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.tvNickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.tvLocation = (TextView) convertView.findViewById(R.id.tv_location);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewCommentHolder) convertView.getTag();
		}
		UserCommentModel comment = mComments.get(position);
		// The holder keeps the bound model, so code holding a row view can reach its comment
		// through the tag.
		holder.comment = comment;
		// 头像
		String uAvatar = ImageLoader.makeAvatar(Shou65Density.dp2px(40.0f), comment.user.avatar);
		holder.ivAvatar.setTag(uAvatar);
		Bitmap bAvatar = mImageLoader.getAvatar(uAvatar, mHandler);
		// With no bitmap yet, the default avatar shows; otherwise getRadiusImage(0.5f, 0.5f) is
		// applied before display.
		if (bAvatar != null) {
			holder.ivAvatar.setImageBitmap(ImageFactory.getRadiusImage(bAvatar, 0.5f, 0.5f));
		} else {
			holder.ivAvatar.setImageResource(R.drawable.avatar_default);
		}
		holder.tvNickname.setText(comment.user.nickname);
		// Each comment needs user.location to be set.
		holder.tvLocation.setText(comment.user.location.name);
		holder.tvTime.setText(comment.time);
		holder.tvContent.setText(comment.content);
		return convertView;
	}

	public static class ViewCommentHolder {

		UserCommentModel comment;

		ImageView ivAvatar; // 头像
		TextView tvNickname; // 昵称
		TextView tvLocation; // 所在地
		TextView tvTime; // 时间
		TextView tvContent; // 评价内容

	}

}
