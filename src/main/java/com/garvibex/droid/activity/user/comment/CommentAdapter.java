/*
 * Binds a list of user comments into Android list rows showing each comment's text, nickname, time
 * and avatar. getView inflates the row layout only when no view is recycled, keeps its child views
 * in a ViewCommentHolder stored as the row's tag, and then fills them from the comment at that
 * position. Avatars come from the application's shared ImageLoader, which is given the
 * constructor's handler. Callers fill the list that getComments returns.
 */
package com.garvibex.droid.activity.user.comment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvibex.droid.R;
import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.image.ImageLoader;
import com.garvibex.droid.model.UserCommentModel;

import java.util.ArrayList;
import java.util.List;

import org.ym.android.component.ImageFactory;

public class CommentAdapter extends BaseAdapter
{
	private Handler mHandler;

	private LayoutInflater mInflater;

	private View.OnClickListener mOnClickListener;

	private ImageLoader imageLoader;

	public CommentAdapter(Context context,Handler handler,View.OnClickListener onClickListener)
	{
		mInflater = LayoutInflater.from(context);
		mHandler = handler;
		mOnClickListener = onClickListener;
		imageLoader = Shou65Application.getImageLoader();
		mComments = new ArrayList<UserCommentModel>();
	}

	/**
	 * Returns the adapter's own list rather than a copy, so callers add comments here and then
	 * call notifyDataSetChanged to redraw.
	 */
	public List<UserCommentModel> getComments()
	{
		return mComments;
	}
	
	@Override
	public int getCount()
	{
		return mComments.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}


	/**
	 * Caches a row's child views so a recycled row skips repeated findViewById lookups;
	 * userComment is overwritten on each bind.
	 */
	static public class ViewCommentHolder
	{
		TextView tvContent;

		RelativeLayout rlUser;

		ImageView ivAvatar;

		TextView tvName;

		TextView tvTime;
		
		UserCommentModel userComment;
	}

	@Override
	public View getView(int position,View convertView,ViewGroup parent)
	{
		ViewCommentHolder holder;

		if(convertView == null)
		{
			holder = new ViewCommentHolder();
			convertView = mInflater.inflate(R.layout.list_item_user_comment, null);
			
			holder.tvContent = (TextView)convertView.findViewById(R.id.tv_content);
			holder.rlUser = (RelativeLayout)convertView.findViewById(R.id.rl_user);
			holder.tvName = (TextView)holder.rlUser.findViewById(R.id.tv_name);
			holder.tvTime = (TextView)holder.rlUser.findViewById(R.id.tv_time);
			holder.ivAvatar = (ImageView)holder.rlUser.findViewById(R.id.iv_avatar);
			convertView.setTag(holder);
		}
		else
		{
			// A recycled view always carries the holder set when it was first inflated.
			holder = (ViewCommentHolder)convertView.getTag();
		}
		
		Bitmap bAvatar;
		String uAvatar;
		
		UserCommentModel comment = mComments.get(position);
		
		holder.userComment = comment;
		holder.tvContent.setText(comment.content);
		
		// The tag carries the commenter's id, so the one shared click listener can tell which
		// user's row was tapped.
		holder.rlUser.setTag(comment.user.id);
		holder.rlUser.setOnClickListener(mOnClickListener);

		uAvatar = ImageLoader.makeAvatar(holder.ivAvatar.getLayoutParams().width,comment.user.avatar);
		holder.ivAvatar.setTag(uAvatar);
		bAvatar = imageLoader.getAvatar(uAvatar,mHandler);
		
		// A bitmap that is returned is rounded before display; a null result shows the default
		// avatar.
		if(bAvatar != null)
		{
			bAvatar = ImageFactory.getRadiusImage(bAvatar,0.5f,0.5f);
			holder.ivAvatar.setImageBitmap(bAvatar);
		}
		else
		{
			holder.ivAvatar.setImageResource(R.drawable.avatar_default);
		}
		
		holder.tvName.setText(comment.user.nickname);
		holder.tvTime.setText(comment.time);

		return convertView;
	}

	private List<UserCommentModel> mComments;

}
