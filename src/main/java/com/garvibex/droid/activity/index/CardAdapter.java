/*
 * Backs a list with two row kinds: all cities first, then all users. Both come from lists that
 * callers fill through getUsers and getCities. getItemViewType splits positions at the city count.
 * getView inflates or recycles a row of the matching type and caches its child views in a holder
 * kept as the row's tag. Clickable children of user rows carry that holder as their tag, so
 * onClick can pass it to the Command. Tag icons instead carry their TagModel and show a toast.
 */
package com.garvibex.droid.activity.index;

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
import com.garvibex.droid.application.Shou65Density;
import com.garvibex.droid.image.ImageLoader;
import com.garvibex.droid.model.AreaModel;
import com.garvibex.droid.model.TagModel;
import com.garvibex.droid.model.UserModel;
import com.garvibex.droid.widget.FlowLayout;
import com.garvibex.droid.widget.ShouToast;

import java.util.ArrayList;
import java.util.List;

import org.ym.android.component.ImageFactory;

public class CardAdapter extends BaseAdapter implements View.OnClickListener {
	private Context mContext;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	/**
	 * When this is null, onClick ignores every click, including taps on tag icons.
	 */
	private Command mCommand;
	private Handler mHandler;

	/**
	 * The getters return these lists themselves, so callers change the adapter's data by changing
	 * them.
	 */
	private List<UserModel> mUsers;
	private List<AreaModel> mCities;
	
	public CardAdapter(Context context, Handler handler, Command command) {
		mContext = context;
		mInflater = Shou65Application.getInflater();	
		imageLoader = Shou65Application.getImageLoader();
		mCommand = command;
		mUsers = new ArrayList<UserModel>();
		mCities = new ArrayList<AreaModel>();
		mHandler = handler;
	}
	
	/**
	 * Receives user-row clicks together with the holder of the clicked row; vh.user identifies
	 * which user was clicked.
	 */
	public interface Command {
		void onShareClick(View view, ViewHolder vh);
		void onLikeClick(View view, ViewHolder vh);
		void onCommentClick(View view, ViewHolder vh);
	}
	
	public class ViewCityHolder {
		TextView tvName;
		AreaModel city;
	}
	
	public class ViewHolder {
		RelativeLayout rlComment;
		RelativeLayout rlLike;
		ImageView ivAvatar;
		ImageView ivLine;
		ImageView ivGender;
		ImageView ivShare;
		TextView tvNickname;
		TextView tvSign;
		TextView tvLike;
		TextView tvComment;
		FlowLayout flTags;
		UserModel user;
	}
	
	public List<UserModel> getUsers() {
		return mUsers;
	}
	
	public List<AreaModel> getCities() {
		return mCities;
	}

	@Override
	public int getItemViewType(int position) {
		// With 3 cities, positions 0 to 2 are type 0 (city) and position 3 is type 1 (the first
		// user). Both values must stay below getViewTypeCount.
		return position < mCities.size() ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getCount() {
		return mUsers.size() + mCities.size();
	}

	@Override
	public Object getItem(int position) {
		// With 3 cities, position 5 maps to mUsers.get(2).
		return position < mCities.size() ? mCities.get(position) : mUsers.get(position - mCities.size());
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == 0) {
			ViewCityHolder vh = null;
			if (convertView == null) {
				vh = new ViewCityHolder();
				convertView = mInflater.inflate(R.layout.list_item_search_city, null);
				vh.tvName = (TextView)convertView.findViewById(R.id.tv_name);
				convertView.setTag(vh);
			} else {
				// ListView only hands back a convertView of the same view type, so this tag is a
				// ViewCityHolder.
				vh = (ViewCityHolder)convertView.getTag();
			}
			
			AreaModel city = (AreaModel) getItem(position);
			vh.city = city;
			vh.tvName.setText(city.name);
		} else {	
			ViewHolder vh = null;
		
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_item_search, null);
				vh.rlComment = (RelativeLayout)convertView.findViewById(R.id.rl_comment);
				vh.rlComment.setOnClickListener(this);
				vh.rlLike = (RelativeLayout)convertView.findViewById(R.id.rl_like);
				vh.rlLike.setOnClickListener(this);
				vh.ivAvatar = (ImageView)convertView.findViewById(R.id.iv_avatar);
				vh.ivLine = (ImageView)convertView.findViewById(R.id.iv_line);
				vh.ivGender = (ImageView)convertView.findViewById(R.id.iv_gender);
				vh.ivShare = (ImageView)convertView.findViewById(R.id.iv_share);
				vh.ivShare.setOnClickListener(this);
				vh.tvNickname = (TextView)convertView.findViewById(R.id.tv_name);
				vh.tvSign = (TextView)convertView.findViewById(R.id.tv_sign);
				vh.tvLike = (TextView)convertView.findViewById(R.id.tv_like);
				vh.tvComment = (TextView)convertView.findViewById(R.id.tv_comment);
				vh.flTags = (FlowLayout)convertView.findViewById(R.id.fl_tags);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder)convertView.getTag();
			}
			
			UserModel user = (UserModel) getItem(position);
			vh.user = user;
			// onClick casts these tags back to ViewHolder. Because vh.user is reassigned for each
			// bind, a click on a recycled row reaches the user now shown.
			vh.rlComment.setTag(vh);
			vh.rlLike.setTag(vh);
			vh.ivShare.setTag(vh);
			
			// The avatar key is built from the avatar view's current width, which is 0 until the
			// view is laid out. The key is kept as the view's tag and passed to getAvatar along
			// with mHandler. If no bitmap comes back, the default avatar is shown.
			String uAvatar = ImageLoader.makeAvatar(vh.ivAvatar.getWidth(), user.avatar);
			vh.ivAvatar.setTag(uAvatar);
			Bitmap bAvatar = imageLoader.getAvatar(uAvatar, mHandler);
			
			if (bAvatar != null) {
				bAvatar = ImageFactory.getRadiusImage(bAvatar, 0.5f, 0.5f);
				vh.ivAvatar.setImageBitmap(bAvatar);
			} else {
				vh.ivAvatar.setImageResource(R.drawable.avatar_default);
			}
			
			vh.tvNickname.setText(user.nickname);
			vh.tvSign.setText(user.sign);
			vh.tvLike.setText(Integer.toString(user.countLike));
			
			// Gender 1 shows the male icon and 2 the female icon. Any other value clears the
			// background (resource 0), so a recycled row does not keep the previous user's icon.
			switch (user.gender){
				case 1 :
					vh.ivGender.setBackgroundResource(R.drawable.gender_male);
					break;
				case 2 :
					vh.ivGender.setBackgroundResource(R.drawable.gender_female);
					break;
				default :
					vh.ivGender.setBackgroundResource(0);
			}
			
			// Recycled rows still hold the previous user's tag icons, so these are removed first.
			vh.flTags.removeAllViews();
			// One 45 by 45 dp params object is shared by every tag icon.
			ViewGroup.LayoutParams ivTagParams = Shou65Density.layoutParams4dp(45, 45);
			// At most 6 icons are shown; a user with 8 tags gets 6. The loop stops at the first
			// tag id that TagModel.getTag cannot resolve, which also drops every later tag.
			for (int i = 0; i < Math.min(6, user.tags.length); i++) {
				TagModel tag = TagModel.getTag(user.tags[i]);
				if (tag == null) {
					break;
				}
				
				ImageView ivTag = new ImageView(mContext);
				// All tag icons share this id so that onClick can route them, and the TagModel set
				// as the tag is what the toast shows.
				ivTag.setId(R.id.s6_home_index_tag);
				ivTag.setImageResource(tag.blue());
				ivTag.setTag(tag);
				ivTag.setOnClickListener(this);
				vh.flTags.addView(ivTag, ivTagParams);
			}
			
			// Visibility depends on tags.length, not on how many icons were actually added.
			if (user.tags.length == 0) {
				vh.ivLine.setVisibility(View.GONE);
				vh.flTags.setVisibility(View.GONE);
			} else {
				vh.ivLine.setVisibility(View.VISIBLE);
				vh.flTags.setVisibility(View.VISIBLE);
			}
			
			if(user.countTrade > 0) {
				// The trade count is formatted into the string resource; a count of zero or less
				// uses the "none" text instead.
				vh.tvComment.setText(mContext.getString(R.string.home_index_comment_has, user.countTrade));
			} else {
				vh.tvComment.setText(R.string.home_index_comment_none);
			}
		}
		
		return convertView;
	}

	@Override
	public void onClick(View view) {
		if (mCommand != null) {
			// Routing is by view id; a click from any other id does nothing.
			switch(view.getId()) {
				case R.id.rl_comment: {
					mCommand.onCommentClick(view, (ViewHolder)view.getTag());
					break;
				}
				
				case R.id.rl_like: {
					mCommand.onLikeClick(view, (ViewHolder)view.getTag());
					break;
				}
				
				case R.id.iv_share: {
					mCommand.onShareClick(view, (ViewHolder)view.getTag());
					break;
				}
				
				case R.id.s6_home_index_tag:{
					TagModel tag = (TagModel) view.getTag();
					ShouToast.tagToast(mContext, tag);
					break;
				}
			}	
		}
	}

}
