/*
 * Adapter over a caller-filled list of UserLikeModel entries, one row per user with avatar,
 * nickname and time. It uses the same holder and avatar pattern as the comment list: a
 * ViewLikeHolder in the view tag, a 40dp avatar url from ImageLoader, and the default avatar until
 * a bitmap is ready.
 */
package com.garvibex.droid.activity.person.like;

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
import com.garvibex.droid.model.UserLikeModel;

import java.util.ArrayList;
import java.util.List;

import org.ym.android.component.ImageFactory;

/**
 * 喜欢我的人
 */
public class LikeAdapter extends BaseAdapter
{
	private final LayoutInflater mInflater = LayoutInflater.from(Shou65Application.getContext());
	
	private final ImageLoader mImageLoader = Shou65Application.getImageLoader();
	
	private final Handler mHandler;
	
	/**
	 * Exposed unchanged by getLikes, for the caller to fill.
	 */
	private final List<UserLikeModel> mLikes = new ArrayList<UserLikeModel>();
	
	public LikeAdapter(Handler handler)
	{
		mHandler = handler;
	}
	
	public List<UserLikeModel> getLikes()
	{
		return mLikes;
	}
	
	@Override
	public int getCount()
	{
		return mLikes.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return mLikes.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewLikeHolder holder;
		
		if (convertView == null)
		{
			// Inflated with a null parent, so the layout attributes on the XML root are not
			// applied.
			convertView = mInflater.inflate(R.layout.list_item_like, null);
			holder = new ViewLikeHolder();
			
			holder.ivAvatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.tvNickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			
			convertView.setTag(holder);
		} else
		{
			holder = (ViewLikeHolder) convertView.getTag();
		}
		
		UserLikeModel like = mLikes.get(position);
		// The bound model is kept on the holder for code that reads a row through its tag.
		holder.like = like;
		
		// 头像
		String uAvatar = ImageLoader.makeAvatar(Shou65Density.dp2px(40.0f), like.userAvatar);
		// The url tag records which avatar this possibly recycled view expects.
		holder.ivAvatar.setTag(uAvatar);
		Bitmap bAvatar = mImageLoader.getAvatar(uAvatar, mHandler);
		// Null means no bitmap yet, so the default avatar fills in.
		if (bAvatar != null)
		{
			holder.ivAvatar.setImageBitmap(ImageFactory.getRadiusImage(bAvatar, 0.5f, 0.5f));
		} else
		{
			holder.ivAvatar.setImageResource(R.drawable.avatar_default);
		}
		
		holder.tvNickname.setText(like.userNickname);
		holder.tvTime.setText(like.time);
		
		return convertView;
	}
	
	public static class ViewLikeHolder
	{
		UserLikeModel like;
		
		ImageView ivAvatar;
		
		TextView tvNickname;
		
		TextView tvTime;
	}
}
