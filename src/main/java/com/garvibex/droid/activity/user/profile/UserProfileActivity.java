/*
 * Shows one user's profile, looked up by the "user_id" intent extra, with a paged list of that
 * user's posts and a row of users who liked them. onCreate hides the content behind a spinning
 * loader and requests the profile. The shared handler is handed to every API call and image-loader
 * request. setupProfile fills the card from mUser, setupMorePost appends post cards, and
 * setupMoreLikes/setupLike add liker avatars. The footer pull and the "more likes" icon each
 * request the next page only once mPostPage or mLikePage is nonzero.
 */
package com.garvibex.droid.activity.user.profile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseActivity;
import com.garvibex.droid.activity.book.send.BookSendActivity;
import com.garvibex.droid.activity.image.avatar.ImageAvatarActivity;
import com.garvibex.droid.activity.user.comment.UserCommentActivity;
import com.garvibex.droid.api.user.ApiUserFollowUser;
import com.garvibex.droid.api.user.ApiUserLikeList;
import com.garvibex.droid.api.user.ApiUserLikeUser;
import com.garvibex.droid.api.user.ApiUserPostList;
import com.garvibex.droid.api.user.ApiUserProfile;
import com.garvibex.droid.api.user.ApiUserUnFollowUser;
import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.application.Shou65Density;
import com.garvibex.droid.application.Shou65Global;
import com.garvibex.droid.image.ImageLoader;
import com.garvibex.droid.model.PostModel;
import com.garvibex.droid.model.TagModel;
import com.garvibex.droid.model.UserLikeModel;
import com.garvibex.droid.model.UserModel;
import com.garvibex.droid.widget.FlowLayout;
import com.garvibex.droid.widget.FlowedTextView;
import com.garvibex.droid.widget.RefreshLayout;
import com.garvibex.droid.widget.ShouToast;

import org.ym.android.component.ImageFactory;
import org.ym.android.widget.freerefresh.FreeRefreshScrollView;
import org.ym.android.widget.freerefresh.FreeRefreshView;

public class UserProfileActivity extends BaseActivity implements FreeRefreshView.OnRefreshListener, View.OnClickListener{
	public UserProfileActivity() {
		super(R.layout.activity_user_profile);
	}

	FreeRefreshScrollView frProfile;
	LinearLayout llList;

	LinearLayout llProfile;

	ImageView ivFollow, ivMessage, ivAvatar, ivGender;
	TextView tvName, tvInformation;
	TextView tvCountTrade, tvCountComment, tvDream;
	FlowLayout flAuth, flTags, flAttaches;
	FlowedTextView ftSign;

	LinearLayout llReadMore;
	FlowLayout flLikes;
	TextView tvLike;
	ImageView ivLikeMore;

	RelativeLayout rlPrice;
	TextView tvPrice;
	Button btBook;

	RelativeLayout rlLoading;
	ImageView ivLoading;

	RefreshLayout rlFooter;

	/**
	 * One 48dp square params object shared by every liker avatar; its width is also the size
	 * passed to makeAvatar for those images.
	 */
	ViewGroup.LayoutParams ivLikeParams=Shou65Density.layoutParams4dp(48, 48);

	String mUserId;
	/**
	 * Page counters start at 0, and at 0 both the footer refresh and the "more likes" icon do
	 * nothing, so paging only runs after these become nonzero.
	 */
	int mPostPage, mLikePage;
	/**
	 * True when the last child of flLikes is the "more" icon, which decides where new liker
	 * avatars are inserted.
	 */
	boolean mIsLikeMore;

	/**
	 * Receives the results of every API call and image-loader request made here.
	 */
	final UserProfileHandler handler = new UserProfileHandler(this);
	UserModel mUser;
	ImageLoader imageLoader;

	@Override
	protected void onInitData(Intent intent) {
		mIsLikeMore=false;

		imageLoader=Shou65Application.getImageLoader();

		// Every API call and the comment and booking screens use this id; a missing extra leaves
		// it null.
		mUserId = getIntent().getStringExtra("user_id");
	}

	@Override
	protected void onRestoreState(Bundle state) {
	}

	@Override
	protected void onInitView() {
		frProfile = (FreeRefreshScrollView) findViewById(R.id.fr_profile);
		// Only the footer (direction 1 in onRefresh) pulls more data; the header is not handled.
		frProfile.setFooterRefreshEnable(true);frProfile.setOnRefreshListener(this);

		rlFooter = (RefreshLayout)LayoutInflater.from(this).inflate(R.layout.layout_refresh_footer,null);
		((TextView)rlFooter.findViewById(R.id.tv_hint)).setTextColor(0xFFF7F7F7);
		// The hint colour is set on the inflated footer before it is attached to the scroll view.
		rlFooter.setupForBasicMore();
		frProfile.setupFooter(rlFooter);

		llList = (LinearLayout) frProfile.findViewById(R.id.ll_list);

		llProfile = (LinearLayout) frProfile.findViewById(R.id.ll_profile);
		llProfile.findViewById(R.id.iv_close).setOnClickListener(this);
		llProfile.findViewById(R.id.iv_share).setOnClickListener(this);
		ivFollow = (ImageView) llProfile.findViewById(R.id.iv_follow);
		ivFollow.setOnClickListener(this);
		ivMessage = (ImageView) llProfile.findViewById(R.id.iv_message);
		ivMessage.setOnClickListener(this);
		ivAvatar = (ImageView) llProfile.findViewById(R.id.iv_avatar);	
		ivAvatar.setOnClickListener(this);
		tvName = (TextView) llProfile.findViewById(R.id.tv_name);
		tvInformation = (TextView) llProfile.findViewById(R.id.tv_information);
		ivGender = (ImageView) llProfile.findViewById(R.id.iv_gender);
		tvCountTrade = (TextView) llProfile.findViewById(R.id.tv_count_trade);
		tvCountComment = (TextView) llProfile.findViewById(R.id.tv_count_comment);
		findViewById(R.id.ll_count_comment).setOnClickListener(this);
		tvDream = (TextView) llProfile.findViewById(R.id.tv_dream);
		flAuth = (FlowLayout) llProfile.findViewById(R.id.fl_auth);
		flTags=(FlowLayout)llProfile.findViewById(R.id.fl_tags);
		flAttaches=(FlowLayout)llProfile.findViewById(R.id.fl_attach);
		ftSign = (FlowedTextView) llProfile.findViewById(R.id.ft_sign);
		llReadMore = (LinearLayout) llProfile.findViewById(R.id.ll_read_more);
		flLikes = (FlowLayout) llProfile.findViewById(R.id.fl_like);
		// The like button sits inside flLikes, so liker avatars are added to the same flow layout
		// around it.
		flLikes.findViewById(R.id.rl_like).setOnClickListener(this);
		tvLike = (TextView) flLikes.findViewById(R.id.tv_like);
		ivLikeMore=(ImageView)flLikes.findViewById(R.id.iv_more_like);ivLikeMore.setOnClickListener(this);

		rlPrice = (RelativeLayout) findViewById(R.id.rl_price);
		tvPrice = (TextView) rlPrice.findViewById(R.id.tv_price);
		btBook=(Button)rlPrice.findViewById(R.id.rb_book);
		btBook.setOnClickListener(this);

		rlLoading = (RelativeLayout) findViewById(R.id.rl_loading);
		ivLoading = (ImageView) findViewById(R.id.iv_loading);
		((AnimationDrawable)ivLoading.getDrawable()).start();
	}

	@Override
	protected void onCreate() {
		// Content and price bar stay hidden until the profile request returns, so half-filled
		// views are never shown.
		frProfile.setVisibility(View.INVISIBLE);
		rlPrice.setVisibility(View.INVISIBLE);
		rlLoading.setVisibility(View.VISIBLE);
		ApiUserProfile.api(mUserId, handler);
	}

	@Override
	protected void onSaveState(Bundle state) {
	}

	@Override
	protected void onForeground() {
	}

	@Override
	protected void onBackground() {
	}

	@Override
	protected void onReceiveBroadcast(int what, Intent intent) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			backUp();
			result = false;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	void backUp() {
		// Finishing first and then overriding the transition gives the exit its zoom and
		// slide-down animation.
		this.finish();
		this.overridePendingTransition(R.anim.transitions_zoom_in, R.anim.transitions_tobottom_out);
	}

	void setupProfile() {
		tvName.setText(mUser.nickname);
		// Follow and message are disabled on one's own profile; otherwise only an existing follow
		// swaps the icon to the unfollow image.
		if (mUser.isMySelf) {
			ivFollow.setEnabled(false);
			ivMessage.setEnabled(false);
		} else {
			if (mUser.isFollow)ivFollow.setImageResource(R.drawable.profile_card_unfollow);
		}
		// The avatar URL is sized to the view's current width and stored as the view's tag, which
		// the share action reads back as the share image.
		String uAvatar = ImageLoader.makeAvatar(ivAvatar.getWidth(), mUser.avatar);
		ivAvatar.setTag(uAvatar);
		Bitmap bAvatar = imageLoader.getAvatar(uAvatar, handler);
		// A null bitmap leaves the avatar as it is; once a bitmap exists it is clipped with radius
		// 0.5 of each side, which makes it round.
		if (bAvatar != null) {
			bAvatar = ImageFactory.getRadiusImage(bAvatar, 0.5f, 0.5f);
			ivAvatar.setImageBitmap(bAvatar);
		}
		if (mUser.isFounder) {
			ivAvatar.setBackgroundResource(R.drawable.shape_card_avatar_gold_bg);
		} else {
			ivAvatar.setBackgroundResource(R.drawable.shape_profile_card_avatar_bg);
		}
		
		String sInformation = getResources().getString(R.string.user_profile_information_template,
				mUser.constellation, mUser.birth, mUser.location.name);
		tvInformation.setText(sInformation);
		// Gender 1 shows the male icon and 2 the female icon; any other value clears the icon with
		// resource 0.
		switch (mUser.gender) {
		case 1:
			ivGender.setImageResource(R.drawable.gender_male);
			break;
		case 2:
			ivGender.setImageResource(R.drawable.gender_female);
			break;
		default:
			ivGender.setImageResource(0);
			break;
		}
		tvCountTrade.setText(String.valueOf(mUser.countTrade));
		tvCountComment.setText(String.valueOf(mUser.countComment));

		LayoutInflater inflater = LayoutInflater.from(this);
		flAuth.removeAllViews();
		// Only types "d", "g" and "z" get a role badge, and each picks its own icon and label.
		if (mUser.type.equals("d") || mUser.type.equals("g") || mUser.type.equals("z")) {
			View tagView = inflater.inflate(R.layout.layout_index_tag, null);

			ImageView ivTag = (ImageView) tagView.findViewById(R.id.iv_tag);
			TextView tvTag = (TextView) tagView.findViewById(R.id.tv_tag);

			flAuth.addView(tagView);
			if ("d".equals(mUser.type)) {
				ivTag.setImageResource(R.drawable.tag_envoy_b);
				tvTag.setText(R.string.tag_envoy);
			} else if ("g".equals(mUser.type)) {
				ivTag.setImageResource(R.drawable.tag_liaison_b);
				tvTag.setText(R.string.tag_liaison);
			} else if ("z".equals(mUser.type)) {
				ivTag.setImageResource(R.drawable.tag_compass_b);
				tvTag.setText(R.string.tag_compass);
			}
		}
		// Founders get a second badge after the role badge, so a founder of type "d" shows two.
		if (mUser.isFounder) {
			View tagView = inflater.inflate(R.layout.layout_index_tag, null);
			ImageView ivTag = (ImageView) tagView.findViewById(R.id.iv_tag);
			TextView tvTag = (TextView) tagView.findViewById(R.id.tv_tag);
			ivTag.setImageResource(R.drawable.tag_founder);
			tvTag.setText("创始会员");
			flAuth.addView(tagView);
		}

		flTags.removeAllViews();
		// Tag ids that TagModel.getTag cannot resolve are skipped. Every tag view shares one id,
		// so onClick dispatches on it and reads the TagModel from the view's tag.
		for (int i = 0; i < mUser.tags.length; i++) {
			TagModel tag = TagModel.getTag(mUser.tags[i]);
			if (tag != null) {
				View tagView = inflater.inflate(R.layout.layout_index_tag, null);
				ImageView ivTag = (ImageView) tagView.findViewById(R.id.iv_tag);
				TextView tvTag = (TextView) tagView.findViewById(R.id.tv_tag);
				ivTag.setImageResource(tag.blue());
				tvTag.setText(tag.title());
				tagView.setId(R.id.s6_user_profile_tag);
				tagView.setTag(tag);
				tagView.setOnClickListener(this);
				flTags.addView(tagView);
			}
		}
		
		ViewGroup.LayoutParams ivAttachParam=Shou65Density.layoutParams4dp(62, 62);
		// At most 8 pictures are shown; with 12 pictures the loop stops at index 7.
		for (int i = 0; i < Math.min(8, mUser.pictures.length); i++) {
			ImageView ivAttach = new ImageView(this);
			ivAttach.setId(R.id.s6_user_profile_attach);
			// Each picture's sized URL is its view tag; onClick finds which picture was tapped by
			// its position among flAttaches' children.
			String uAttach = ImageLoader.makeAttach(ivAttachParam.width, mUser.pictures[i].url);
			ivAttach.setTag(uAttach);
			ivAttach.setOnClickListener(this);

			Bitmap bAttach = imageLoader.getAttach(uAttach, handler);
			if (bAttach != null) {
				// Cached pictures are cropped square, then corner-rounded with a 0.16 radius.
				bAttach = ImageFactory.getSquareImage(bAttach);
				bAttach = ImageFactory.getRadiusImage(bAttach, 0.16f, 0.16f);
				ivAttach.setImageBitmap(bAttach);
			}
			flAttaches.addView(ivAttach, ivAttachParam);
		}
		// A dream place that is blank after trimming hides its line instead of showing an empty
		// template.
		if (mUser.dreamPlace.trim().equals("")) {
			tvDream.setVisibility(View.GONE);
		} else {
			tvDream.setText(getString(R.string.user_profile_dream_place_template, mUser.dreamPlace));
		}
		ftSign.setText(mUser.sign);
		ftSign.setMaxLines(5);
		// If the sign needs more than 5 lines, the "read more" row is shown; tapping it lifts the
		// line limit.
		boolean bSignShowAll = ftSign.isOverFlowed(5);
		if (bSignShowAll) {
			llReadMore.setVisibility(View.VISIBLE);
			llReadMore.setOnClickListener(this);
		}else{
			llReadMore.setVisibility(View.GONE);
		}
		tvLike.setText(String.valueOf(mUser.countLike));
		// The price is formatted with no decimals, so 128.4 shows as "128".
		tvPrice.setText(String.format("%1$.0f",mUser.lowPrice));
	}

	/**
	 * Appends one card per post to llList without clearing it, so successive pages accumulate.
	 */
	void setupMorePost(PostModel[] posts) {
		LayoutInflater mInflater = LayoutInflater.from(this);

		for (PostModel post : posts) {
			View postView = mInflater.inflate(R.layout.item_user_profile_post, null);
			LinearLayout llPost = (LinearLayout) postView.findViewById(R.id.ll_post);
			
			TextView tvType = (TextView) llPost.findViewById(R.id.tv_type);
			TextView tvSubject = (TextView) llPost.findViewById(R.id.tv_subject);
			RelativeLayout rlBackground = (RelativeLayout) llPost.findViewById(R.id.rl_background);
			ImageView ivBackground = (ImageView) llPost.findViewById(R.id.iv_background);
			ImageView ivLoading = (ImageView) llPost.findViewById(R.id.iv_background_loading);
			((AnimationDrawable)ivLoading.getDrawable()).start();

			// Types 2, 3 and 4 have their own labels; every other value, including 1, is labelled
			// as host.
			switch (post.type) {
			case 2:
				tvType.setText(R.string.post_type_guest);
				break;
			case 3:
				tvType.setText(R.string.post_type_buddy);
				break;
			case 4:
				tvType.setText(R.string.post_type_print);
				break;
			default :
				tvType.setText(R.string.post_type_host);
				break;
			}
			tvSubject.setText(post.subject);
			// Posts with a blank background hide the image area; otherwise the loading animation
			// keeps running until a cached bitmap replaces it.
			if (post.background.trim().equals("")) {
				rlBackground.setVisibility(View.GONE);
			} else {
				// post.background is overwritten with the sized attach URL, and onClick later
				// derives the post screen's background from this rewritten value.
				post.background=ImageLoader.makeAttach(ivBackground.getWidth(), post.background);
				Bitmap bBackground = imageLoader.getBackground(post.background, handler);
				if (bBackground != null) {
					ivBackground.setImageBitmap(bBackground);
					ivLoading.setVisibility(View.GONE);
				}
			}
			llPost.setOnClickListener(this);
			llPost.setTag(post);
			llList.addView(postView);
		}
	}

	void setupMoreLikes(UserLikeModel[] likes) {
		for (UserLikeModel like : likes) {
			// with the "more" button shown, insert before it so it stays last
			if (mIsLikeMore) {
				// Example: with the like button, two avatars and the "more" icon (4 children), the
				// new avatar goes at index 3, just ahead of the icon.
				setupLike(like, flLikes.getChildCount() - 1);
			} else {
				setupLike(like, flLikes.getChildCount());
			}
		}
	}

	void setupLike(UserLikeModel like, int position) {
		ImageView ivAvatar = new ImageView(this);
		// like.userAvatar is replaced by the sized URL, so the model keeps the sized form
		// afterwards.
		like.userAvatar = ImageLoader.makeAvatar(ivLikeParams.width, like.userAvatar);
		ivAvatar.setId(R.id.s6_user_profile_like);
		ivAvatar.setTag(like);
		ivAvatar.setOnClickListener(this);

		Bitmap bAvatar = imageLoader.getAvatar(like.userAvatar, handler);
		if (bAvatar != null) {
			bAvatar = ImageFactory.getRadiusImage(bAvatar, 0.5f, 0.5f);
			ivAvatar.setImageBitmap(bAvatar);
		} else 		ivAvatar.setImageResource(R.drawable.avatar_default);
		flLikes.addView(ivAvatar, position, ivLikeParams);
	}

	void startUserComment(){
		Intent intent=new Intent(this,UserCommentActivity.class);
		intent.putExtra("user_id", mUserId);
		startActivity(intent);
		overridePendingTransition(R.anim.transitions_totop_in, R.anim.transitions_narrow_out);
	}
	
	void startBook(){
		Intent intent=new Intent(this,BookSendActivity.class);
		intent.putExtra("user_id", mUserId);
		startActivity(intent);
		overridePendingTransition(R.anim.transitions_totop_in, R.anim.transitions_narrow_out);
	}

	@Override
	public void onRefresh(FreeRefreshView refreshView, int direction) {
		switch(direction){
		case 1:
			// A footer pull ends at once when the footer reports no more data or paging hasn't
			// started; otherwise the page number is advanced and the next page is requested.
			if(rlFooter.isNoMore()||mPostPage==0){
				refreshView.footerRefreshComplete();
			}else{
				mPostPage++;
				ApiUserPostList.api(mUserId, mPostPage, handler);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rb_book:
			// Booking, following, liking and messaging all send a logged-out user to the login
			// screen instead.
			if(Shou65Application.isLogin()){
				startBook();
			}else{
				Shou65Global.startLogin(this);
			}
			break;
		case R.id.ll_post:
			PostModel post=(PostModel)v.getTag();
			String background=post.background;
			// Strips the last "/" segment from the rewritten background URL, so "a/b/c" becomes
			// "a/b". A slash at index 0, or none at all, keeps the whole string.
			int pos=post.background.lastIndexOf("/");
			if(pos>0)background=background.substring(0, pos);
			Shou65Global.startBarPost(this, post.id, background);
			break;
		case R.id.ll_count_comment:
			startUserComment();
			break;
		case R.id.iv_close:
			backUp();
			break;
		case R.id.iv_share:
			String shareWord;
			if(mUser.isMySelf){
				shareWord="去哪儿都有人带我玩，不看攻略不跟团，就找收留我。我已经在这里等你了，注册就送积分，还可以参加各种活动当钱用呢，快来吧";
			}else{
				shareWord="我觉得［" + mUser.nickname + "] 这个人蛮好玩的，要不咱们就找ta一起玩吧";
			}
			String shareUrl=mUser.shareUrl;
			// The share image is the sized avatar URL stored as a tag in setupProfile.
			String shareImage=(String)ivAvatar.getTag();
			// The same text is passed both as the share title and as the share message.
			Shou65Global.startShare(this,shareWord, shareWord, shareUrl, shareImage);
			break;
		case R.id.iv_avatar:
			Intent intent = new Intent(this, ImageAvatarActivity.class);
			// The viewer gets the raw avatar value, not the sized URL used in the card.
			intent.putExtra("avatar", mUser.avatar);
			startActivity(intent);
			overridePendingTransition(R.anim.transitions_fade_in, R.anim.transitions_stay);
			break;
		case R.id.iv_follow:
			if(Shou65Application.isLogin()){
				// Follow or unfollow is chosen from mUser.isFollow as it stands at the time of the
				// tap.
				if (mUser.isFollow) {
					ApiUserUnFollowUser.api(mUserId, handler);
				}else{
					ApiUserFollowUser.api(mUserId, handler);
				}
			}else{
				Shou65Global.startLogin(this);
			}
			break;
		case R.id.s6_user_profile_tag:
			TagModel tag=(TagModel)v.getTag();
			ShouToast.tagToast(this, tag);
			break;
		case R.id.s6_user_profile_attach:
			int index=0;
			// Finds the tapped picture's position; if it is not a child, index ends equal to the
			// child count.
			for(index=0;index<flAttaches.getChildCount();index++){
				if(flAttaches.getChildAt(index)==v)break;
			}
			String title,message,url;
			if(mUser.isMySelf){
				title=message="是不是美不胜收？看看是谁拍的？";
			}else{
				title=message="是不是美不胜收？看看是谁拍的？";
			}
			url=mUser.shareUrl;
			// The gallery gets the full pictures array, so the index maps straight onto
			// mUser.pictures because the first 8 children match its first 8 entries.
			Shou65Global.startImageGallery(this, 2, index, mUser.pictures, title, message, url);
			break;
		case R.id.ll_read_more:
			// Integer.MAX_VALUE lifts the 5-line cap set in setupProfile, and the row hides so it
			// can't be tapped again.
			ftSign.setMaxLines(Integer.MAX_VALUE);
			llReadMore.setVisibility(View.GONE);
			break;
		case R.id.rl_like:
			if(Shou65Application.isLogin()){
				ApiUserLikeUser.api(mUserId, handler);
			}else{
				Shou65Global.startLogin(this);
			}			
			break;
		case R.id.s6_user_profile_like:
			UserLikeModel like=(UserLikeModel)v.getTag();
			// A liker entry that is the viewed user does not reopen this same profile.
			if(!mUserId.equals(like.userId))Shou65Global.startUserProfile(this, like.userId);
			break;
		case R.id.iv_more_like:
			if(mIsLikeMore){
				// The next likes page is requested only while the "more" icon is active and paging
				// has started.
				if(mLikePage!=0){
					mLikePage++;
					ApiUserLikeList.api(mUserId, mLikePage, handler);
				}
			}
			break;
		case R.id.iv_message:
			if(Shou65Application.isLogin()){
				// Chat is opened with the user's hxUser value rather than mUserId.
				Shou65Global.startMessageChat(this, mUser.hxUser);
			}else{
				Shou65Global.startLogin(this);
			}
			break;
		}
	}
}
