/*
 * Backs a list of users, binding each row to an avatar, a nickname and either an unfollow or a
 * follow button, depending on the type given at construction. getView reuses rows through a holder
 * kept in the row's tag, tries to get a ready avatar bitmap and otherwise shows a default image.
 * Each visible button carries its row's UserModel in its tag, and the adapter itself handles the
 * clicks, passing that user to OnAdapterCommand. Callers fill the list from getUsers and must call
 * notifyDataSetChanged before changes appear.
 */
package com.garvibex.droid.activity.person.friend;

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
import com.garvibex.droid.model.UserModel;

import java.util.ArrayList;
import java.util.List;

import org.ym.android.component.ImageFactory;

public class FriendAdapter extends BaseAdapter implements View.OnClickListener {

	public final static int TYPE_FOLLOW = 1;

	public final static int TYPE_FANS = 2;

	private final LayoutInflater mInflater = LayoutInflater.from(Shou65Application.getContext());

	private final ImageLoader mImageLoader = Shou65Application.getImageLoader();

	private final Handler mHandler;

	private OnAdapterCommand mOnAdapterCommand;

	private final int mType;

	private final List<UserModel> mUsers;

	public FriendAdapter(Handler handler, OnAdapterCommand onAdapterCommand, int type) {
		mHandler = handler;
		mOnAdapterCommand = onAdapterCommand;
		mType = type;
		mUsers = new ArrayList<UserModel>();
	}

	/**
	 * Returns the live backing list rather than a copy, so callers add or clear users here.
	 */
	public List<UserModel> getUsers() {
		return mUsers;
	}

	@Override
	public int getCount() {
		return mUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return mUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever the list is reordered or trimmed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewFriendHolder holder;
		if (convertView == null) {
			holder = new ViewFriendHolder();
			convertView = mInflater.inflate(R.layout.list_item_friend, null);
			holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.tvNickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.ivFollow = (ImageView) convertView.findViewById(R.id.iv_follow);
			// Listeners are attached only once per inflated row, and the user is read from the
			// button's tag at click time, so recycled rows report whichever user they were last
			// bound to.
			holder.ivFollow.setOnClickListener(this);
			holder.ivUnFollow = (ImageView) convertView.findViewById(R.id.iv_unfollow);
			holder.ivUnFollow.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewFriendHolder) convertView.getTag();
		}
		UserModel user = (UserModel) getItem(position);
		holder.user = user;
		// 填充数据
		// 设置头像
		String uAvatar = ImageLoader.makeAvatar(Shou65Density.dp2px(40.0f), user.avatar);
		// The tag records which avatar key this row now shows.
		holder.ivAvatar.setTag(uAvatar);
		Bitmap bAvatar = mImageLoader.getAvatar(uAvatar, mHandler);
		if (bAvatar != null) {
			bAvatar = ImageFactory.getRadiusImage(bAvatar, 0.5f, 0.5f);
			holder.ivAvatar.setImageBitmap(bAvatar);
		} else {
			// A recycled row would otherwise keep the previous user's picture when no bitmap is
			// returned.
			holder.ivAvatar.setImageResource(R.drawable.avatar_default);
		}
		// 昵称
		holder.tvNickname.setText(user.nickname);
		// 关注或取消关注
		if (mType == TYPE_FOLLOW) {
			holder.ivUnFollow.setVisibility(View.VISIBLE);
			holder.ivUnFollow.setTag(user);
			holder.ivFollow.setVisibility(View.GONE);
		} else {
			holder.ivFollow.setVisibility(View.VISIBLE);
			holder.ivFollow.setTag(user);
			holder.ivUnFollow.setVisibility(View.GONE);
		}
		return convertView;
	}

	public static class ViewFriendHolder {

		UserModel user;

		ImageView ivAvatar; // 头像
		TextView tvNickname; // 昵称
		ImageView ivFollow; // 关注按钮
		ImageView ivUnFollow; // 取消关注按钮

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_follow:
			// Clicks are ignored when no command listener was supplied.
			if (mOnAdapterCommand != null) {
				UserModel user = (UserModel) view.getTag();
				mOnAdapterCommand.onFollow(user);
			}
			break;
		case R.id.iv_unfollow:
			if (mOnAdapterCommand != null) {
				UserModel user = (UserModel) view.getTag();
				mOnAdapterCommand.onUnFollow(user);
			}
			break;
		}
	}

	/**
	 * Implemented by the owner to carry out a follow or an unfollow for the tapped user.
	 */
	public interface OnAdapterCommand {

		public void onFollow(UserModel user);

		public void onUnFollow(UserModel user);

	}

}
