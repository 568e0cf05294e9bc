/*
 * Backs the post list of the service screen. It owns the PostModel list, which the handler fills
 * and clears through getPosts, and builds each row from a cached holder. Each row shows the post
 * background, or else the current user's avatar or a placeholder, along with the subject and a
 * type badge. Background URLs are stored as view tags so a bitmap that arrives later can be
 * matched to its row. Taps go to the OnAdapterCommand callback, with the post read from the
 * clicked view's tag.
 */
package com.garvibex.droid.activity.person.service;

import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvibex.droid.R;
import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.image.ImageLoader;
import com.garvibex.droid.model.PostModel;

import java.util.ArrayList;
import java.util.List;

public class ServiceAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Handler passed to the image loader with every background request.
	 */
	private final Handler mHandler;

	private final List<PostModel> mPosts;

	private OnAdapterCommand mOnAdapterCommand;

	public ServiceAdapter(Handler handler, OnAdapterCommand onAdapterCommand) {
		mHandler = handler;
		mOnAdapterCommand = onAdapterCommand;
		mPosts = new ArrayList<PostModel>();
	}

	/**
	 * Returns the live list itself, so callers that change it must call notifyDataSetChanged
	 * afterwards, as the handler does.
	 */
	public List<PostModel> getPosts() {
		return mPosts;
	}

	@Override
	public int getCount() {
		return mPosts.size();
	}

	@Override
	public Object getItem(int position) {
		return mPosts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not stay with a post when the list is reloaded.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewServiceHolder holder;
		// A new row is inflated and its views looked up once, then cached in a holder stored as
		// the view's tag. Recycled rows reuse that holder.
		if (convertView == null) {
			holder = new ViewServiceHolder();
			convertView = Shou65Application.getInflater().inflate(R.layout.list_item_post, null);
			holder.rlService = (RelativeLayout) convertView.findViewById(R.id.rl_service);
			holder.ivBackground = (ImageView) convertView.findViewById(R.id.iv_background);
			holder.tvPreview = (TextView) convertView.findViewById(R.id.tv_preview);
			holder.ivTag = (ImageView) convertView.findViewById(R.id.iv_tag);
			holder.tvTop = (TextView) convertView.findViewById(R.id.tv_top);
			holder.tvTop.setOnClickListener(this);
			convertView.setTag(holder);
		} else
			holder = (ViewServiceHolder) convertView.getTag();

		PostModel post = (PostModel) getItem(position);
		holder.post = post;
		// A null, empty or whitespace-only background counts as missing.
		if (post.background == null || post.background.trim().equals("")) {
			// no post background: fall back to the user's avatar
			if (!TextUtils.isEmpty(Shou65Application.getCurrentUser().avatar)) {
				final String uBackground = Shou65Application.getCurrentUser().avatar + "/big.jpg";
				holder.ivBackground.setTag(uBackground);
				Bitmap bBackground = Shou65Application.getImageLoader().getBackground(uBackground, mHandler);
				if (bBackground != null) {
					holder.ivBackground.setImageBitmap(bBackground);
				} else {
					// A null bitmap clears the image, so a recycled row does not show the previous
					// post's background while loading.
					holder.ivBackground.setImageBitmap(null);
				}
			} else {
				holder.ivBackground.setImageResource(R.drawable.bar_no_phote);
			}
		} else {
			// The URL is built from the image view's measured width and the post's background
			// value.
			final String uBackground = ImageLoader.makeAttach(holder.ivBackground.getMeasuredWidth(), post.background);
			holder.ivBackground.setTag(uBackground);
			Bitmap bBackground = Shou65Application.getImageLoader().getBackground(uBackground, mHandler);
			if (bBackground != null) {
				holder.ivBackground.setImageBitmap(bBackground);
			} else {
				holder.ivBackground.setImageBitmap(null);
			}
		}
		holder.ivBackground.setVisibility(View.VISIBLE);
		holder.tvTop.setTag(post);

		holder.rlService.setTag(post);

		holder.tvPreview.setText(post.subject);

		// Types 2, 3 and 4 get their own badge, and any other value shows the type 1 badge.
		switch (post.type) {
		case 2:
			holder.ivTag.setImageResource(R.drawable.tag_type_2);
			break;
		case 3:
			holder.ivTag.setImageResource(R.drawable.tag_type_3);
			break;
		case 4:
			holder.ivTag.setImageResource(R.drawable.tag_type_4);
			break;
		default:
			holder.ivTag.setImageResource(R.drawable.tag_type_1);
			break;
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Dispatch is by view id, and each clicked view carries its post in the tag set in
		// getView.
		switch (v.getId()) {
		case R.id.rl_service:
			if (mOnAdapterCommand != null) {
				final PostModel post = (PostModel) v.getTag();
				mOnAdapterCommand.onPostClick(post);
			}
			break;
		case R.id.tv_top:
			if (mOnAdapterCommand != null) {
				final PostModel post = (PostModel) v.getTag();
				mOnAdapterCommand.onTop(post);
			}
			break;
		}
	}

	public interface OnAdapterCommand {
		public void onTop(PostModel post);

		public void onPostClick(PostModel post);
	}

	public static class ViewServiceHolder {

		PostModel post;

		RelativeLayout rlService;

		ImageView ivBackground;

		TextView tvPreview;

		ImageView ivTag;

		TextView tvTop;
	}
}
