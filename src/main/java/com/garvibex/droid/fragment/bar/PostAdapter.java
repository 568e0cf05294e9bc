/*
 * Builds the rows of the bar post list from a list of PostModel that BarFragment and BarHandler
 * fill and clear directly through getPosts. Each row view keeps a ViewPostHolder as its tag,
 * holding its child views and the post it shows. This lets rows be reused, and lets clicks and
 * image results find their post. Images not yet loaded are requested with the shared handler, and
 * each ImageView is tagged with the exact URL it waits for, so BarHandler sets a bitmap only on
 * rows still showing that URL.
 */
package com.garvibex.droid.fragment.bar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvibex.droid.R;
import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.image.ImageLoader;
import com.garvibex.droid.model.PostModel;

import java.util.ArrayList;
import java.util.List;

import org.ym.android.component.ImageFactory;

public class PostAdapter extends BaseAdapter {
	
	private Context mContext;
	private Handler mHandler;
	private LayoutInflater mInflater;
	/**
	 * Mutable list handed out by getPosts; whoever changes it must then call notifyDataSetChanged
	 * or notifyDataSetInvalidated.
	 */
	private List<PostModel> mPosts;
	
	private ImageLoader imageLoader;
	
	public PostAdapter(Context context, Handler handler) {
		this.mInflater = LayoutInflater.from(context);
		this.mContext = context;
		this.mHandler = handler;
		this.mPosts = new ArrayList<PostModel>();
		this.imageLoader = Shou65Application.getImageLoader();
	}
	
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
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewPostHolder holder = null;
		// A new row is inflated and gets its holder and started loading animation once; a recycled
		// row reuses both.
		if (convertView == null) {
			holder = new ViewPostHolder();
			convertView = mInflater.inflate(R.layout.list_item_bar_post, null);
			holder.ivTag = (ImageView) convertView.findViewById(R.id.iv_tag);
			holder.tvPreview = (TextView) convertView.findViewById(R.id.tv_preview);
			holder.tvPreview.setShadowLayer(5, 2, 2, 0xFF333333);
			holder.tvNickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvLocation = (TextView) convertView.findViewById(R.id.tv_location);
			holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.ivBackground = (ImageView) convertView.findViewById(R.id.iv_background);
			holder.ivLoading = (ImageView) convertView.findViewById(R.id.iv_background_loading);
			AnimationDrawable anim = (AnimationDrawable) holder.ivLoading.getDrawable();
			anim.start();
			convertView.setTag(holder);
		} else {
			holder = (ViewPostHolder) convertView.getTag();
		}
		PostModel post = (PostModel) getItem(position);
		// The post is replaced on every bind, so a click opens whatever post the row shows now.
		holder.post = post;
		// Any type other than guest, buddy or print gets the first tag image.
		switch(post.type) {
		case PostModel.TYPE_GUEST:
			holder.ivTag.setImageResource(R.drawable.tag_type_2);
			break;
		case PostModel.TYPE_BUDDY:
			holder.ivTag.setImageResource(R.drawable.tag_type_3);
			break;
		case PostModel.TYPE_PRINT:
			holder.ivTag.setImageResource(R.drawable.tag_type_4);
			break;
		default:
			holder.ivTag.setImageResource(R.drawable.tag_type_1);
			break;
		}
		holder.tvPreview.setText(post.subject);
		holder.tvNickname.setText(post.user.nickname);
		holder.tvTime.setText(post.time);
		holder.tvLocation.setText(post.location.name);
		
		// 显示头像
		String uAvatar = ImageLoader.makeAvatar(holder.ivAvatar.getWidth(), post.user.avatar);
		// Tagging before the lookup replaces the URL of the post this row showed before, so a late
		// download for that old post no longer matches the row.
		holder.ivAvatar.setTag(uAvatar);
		Bitmap bAvatar = imageLoader.getAvatar(uAvatar, mHandler);
		if (bAvatar != null) {
			bAvatar = ImageFactory.getRadiusImage(bAvatar, 0.5f, 0.5f);
			holder.ivAvatar.setImageBitmap(bAvatar);
		} else {
			// The default avatar stays until BarHandler sets the rounded bitmap for this URL.
			holder.ivAvatar.setImageResource(R.drawable.avatar_default);
		}
		
		// 显示封面
		if (!post.background.trim().equals("")) {
			String uBackground = ImageLoader.makeAttach(holder.ivBackground.getWidth(), post.background);
			holder.ivBackground.setTag(uBackground);
			Bitmap bBackground = imageLoader.getBackground(uBackground, mHandler);
			if (bBackground != null) {
				holder.ivBackground.setImageBitmap(bBackground);
				holder.ivLoading.setVisibility(View.GONE);
			} else {
				// Clearing the bitmap removes the previous post's cover from a reused row while
				// the loading animation shows.
				holder.ivBackground.setImageBitmap(null);
				holder.ivLoading.setVisibility(View.VISIBLE);
			}
		} else if (!TextUtils.isEmpty(post.user.avatar)) {
			String uBackground = post.user.avatar + "/big.jpg";
			holder.ivBackground.setTag(uBackground);
			Bitmap bBackground = imageLoader.getBackground(uBackground, mHandler);
			if (bBackground != null) {
				holder.ivBackground.setImageBitmap(bBackground);
				holder.ivLoading.setVisibility(View.GONE);
			} else {
				holder.ivBackground.setImageBitmap(null);
				holder.ivLoading.setVisibility(View.VISIBLE);
			}
		} else {
			holder.ivBackground.setImageResource(R.drawable.bar_no_phote);
			holder.ivLoading.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Tag of each row view; its fields are package-private so BarFragment and BarHandler can read
	 * the post and the image views.
	 */
	public static class ViewPostHolder {
		PostModel post;
		TextView tvPreview;
		TextView tvNickname;
		TextView tvTime;
		TextView tvLocation;
		ImageView ivAvatar;
		ImageView ivBackground;
		ImageView ivTag;
		ImageView ivLoading;
	}
}
