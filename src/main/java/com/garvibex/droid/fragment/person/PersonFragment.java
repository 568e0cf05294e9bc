/*
 * Shows the signed-in user's personal page inside the home screen and sends taps on its rows to
 * the matching screens. On each resume it sets the layout for the current token state and requests
 * album info. Results come back through the shared PersonHandler, which sets the avatar bitmap and
 * the attaches array. updateUserProfile fills the profile block from the cached current user, and
 * both update methods do nothing once view has been cleared on detach. Most rows open their screen
 * only for a non-visitor and otherwise start the login flow.
 */
package com.garvibex.droid.fragment.person;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.home.HomeActivity;
import com.garvibex.droid.activity.image.avatar.ImageAvatarActivity;
import com.garvibex.droid.activity.person.auth.PersonAuthActivity;
import com.garvibex.droid.activity.person.book.PersonBookActivity;
import com.garvibex.droid.activity.person.comment.PersonCommentActivity;
import com.garvibex.droid.activity.person.complete.PersonCompleteActivity;
import com.garvibex.droid.activity.person.coupon.PersonCouponActivity;
import com.garvibex.droid.activity.person.friend.PersonFriendActivity;
import com.garvibex.droid.activity.person.like.PersonLikeActivity;
import com.garvibex.droid.activity.person.point.PersonPointActivity;
import com.garvibex.droid.activity.person.price.PersonPriceActivity;
import com.garvibex.droid.activity.person.service.PersonServiceActivity;
import com.garvibex.droid.activity.person.setting.PersonSettingActivity;
import com.garvibex.droid.api.person.ApiPersonAlbumInfo;
import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.application.Shou65Density;
import com.garvibex.droid.application.Shou65Global;
import com.garvibex.droid.image.ImageLoader;
import com.garvibex.droid.model.AttachModel;
import com.garvibex.droid.model.TagModel;
import com.garvibex.droid.model.TokenModel;
import com.garvibex.droid.model.UserModel;
import com.garvibex.droid.widget.FlowLayout;
import com.garvibex.droid.widget.RoundButton;
import com.garvibex.droid.widget.ShouToast;
import com.umeng.analytics.MobclickAgent;

import org.ym.android.component.ImageFactory;

/**
 * The fragment is the click listener for every tappable view it wires up, and onClick tells them
 * apart by view id.
 */
public class PersonFragment extends Fragment implements View.OnClickListener {
  /**
   * One handler per fragment, passed to the album API and the image loader so their callbacks
   * reach this instance.
   */
  final PersonHandler handler = new PersonHandler(this);
  /**
   * Set in onAttach and used as the context for intents, toasts, transitions and tag views.
   */
  HomeActivity activity;
  ImageLoader imageLoader;
  /**
   * Root of the inflated layout. onDetach sets it to null, and both update methods check it, so
   * calls after detach touch no widgets.
   */
  View view;
  RelativeLayout rlProfileName;
  RelativeLayout rlProfileAlbum;
  RelativeLayout rlProfileComplete;
  RelativeLayout rlProfileLoading;
  LinearLayout llProfile;
  FlowLayout flProfileTags;
  ImageView ivAvatar;
  ImageView ivGender;
  ImageView ivCode;
  ImageView ivLoading;
  ImageView ivProfileLine1;
  ImageView ivProfileLine2;
  ImageView ivProfileLine3;
  TextView tvName;
  TextView tvSign;
  TextView tvFriendNum;
  TextView tvLikeNum;
  TextView tvCommentNum;
  TextView tvAuthNum;
  TextView tvBookNum;
  TextView tvComplete;
  RoundButton btLogin;
  RoundButton btProfileComplete;
  /**
   * Album attachments from the last successful album-info response, written by PersonHandler. It
   * stays null until one arrives, and the album row ignores taps while it is null or empty.
   */
  public AttachModel[] attaches;

  @Override
  public void onAttach(Activity act) {
    // The cast requires the host to be HomeActivity; any other activity throws ClassCastException
    // here.
    activity = (HomeActivity) act;
    super.onAttach(act);
  }

  @Override
  public void onDetach() {
    view = null;
    super.onDetach();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Fetched on each view creation; updateUserProfile uses it to load the avatar.
    imageLoader = Shou65Application.getImageLoader();
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    view = inflater.inflate(R.layout.fragment_person, container, false);
    btLogin = (RoundButton) view.findViewById(R.id.rb_login);
    btLogin.setOnClickListener(this);
    llProfile = (LinearLayout) view.findViewById(R.id.ll_profile);
    // Most profile widgets are looked up inside llProfile, the block that updateLoginState shows
    // or hides as a whole.
    rlProfileName = (RelativeLayout) llProfile.findViewById(R.id.rl_profile_name);
    rlProfileName.setOnClickListener(this);
    ivAvatar = (ImageView) llProfile.findViewById(R.id.iv_avatar);
    ivAvatar.setOnClickListener(this);
    tvName = (TextView) llProfile.findViewById(R.id.tv_name);
    ivGender = (ImageView) llProfile.findViewById(R.id.iv_gender);
    tvSign = (TextView) llProfile.findViewById(R.id.tv_sign);
    ivProfileLine1 = (ImageView) llProfile.findViewById(R.id.iv_profile_line_1);
    flProfileTags = (FlowLayout) llProfile.findViewById(R.id.fl_profile_tags);
    ivProfileLine2 = (ImageView) llProfile.findViewById(R.id.iv_profile_line_2);
    rlProfileComplete = (RelativeLayout) llProfile.findViewById(R.id.rl_profile_complete);
    btProfileComplete = (RoundButton) view.findViewById(R.id.rb_complete);
    btProfileComplete.setOnClickListener(this);
    tvComplete = (TextView) llProfile.findViewById(R.id.tv_complete);
    rlProfileLoading = (RelativeLayout) llProfile.findViewById(R.id.rl_profile_loading);
    // The loading row's image must hold an AnimationDrawable, because the cast below fails
    // otherwise; the animation is started once per view creation.
    ivLoading = (ImageView) llProfile.findViewById(R.id.iv_loading);
    rlProfileAlbum = (RelativeLayout) llProfile.findViewById(R.id.rl_profile_album);
    rlProfileAlbum.setOnClickListener(this);
    ivProfileLine3 = (ImageView) llProfile.findViewById(R.id.iv_profile_line_3);

    ((AnimationDrawable) ivLoading.getDrawable()).start();

    ivCode = (ImageView) view.findViewById(R.id.iv_code);
    ivCode.setOnClickListener(this);
    // Every menu row shares this fragment as its listener.
    view.findViewById(R.id.rl_friend).setOnClickListener(this);
    view.findViewById(R.id.rl_like).setOnClickListener(this);
    view.findViewById(R.id.rl_comment).setOnClickListener(this);
    view.findViewById(R.id.rl_auth).setOnClickListener(this);
    view.findViewById(R.id.rl_book).setOnClickListener(this);
    view.findViewById(R.id.rl_service).setOnClickListener(this);
    view.findViewById(R.id.rl_price).setOnClickListener(this);
    view.findViewById(R.id.rl_coupon).setOnClickListener(this);
    view.findViewById(R.id.rl_point).setOnClickListener(this);
    view.findViewById(R.id.rl_invite).setOnClickListener(this);
    view.findViewById(R.id.rl_setting).setOnClickListener(this);

    // These counters are blanked by updateLoginState and filled by updateUserProfile.
    tvFriendNum = (TextView) view.findViewById(R.id.tv_friend_num);
    tvLikeNum = (TextView) view.findViewById(R.id.tv_like_num);
    tvCommentNum = (TextView) view.findViewById(R.id.tv_comment_num);
    tvAuthNum = (TextView) view.findViewById(R.id.tv_auth_num);
    tvBookNum = (TextView) view.findViewById(R.id.tv_book_num);

    return view;
  }

  @Override
  public void onResume() {
    super.onResume();
    // Paired with onPageEnd in onPause, so the tracked page time covers only the visible span.
    MobclickAgent.onPageStart("PersonPage");

    // Runs on every resume, so a login or logout done on another screen shows up on return.
    updateLoginState();
    // The album list is requested again on every resume, and the result lands in attaches through
    // the handler.
    ApiPersonAlbumInfo.api(handler);
  }

  @Override
  public void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd("PersonPage");
  }

  /**
   * Sets which parts of the page are visible from the token state alone, using no user data. A
   * state that matches none of the three cases leaves visibility unchanged, but the counters below
   * are still cleared.
   */
  public void updateLoginState() {
    if (view != null) {
      final TokenModel token = Shou65Application.getToken();
      switch (token.state) {
        case TokenModel.STATE_VISIT:
          // not logged in: only the login button is shown
          btLogin.setVisibility(View.VISIBLE);
          llProfile.setVisibility(View.GONE);
          ivCode.setVisibility(View.INVISIBLE);
          break;
        case TokenModel.STATE_CHECK:
          // profile shown with the loading indicator only
          rlProfileName.setVisibility(View.GONE);
          ivProfileLine1.setVisibility(View.GONE);
          flProfileTags.setVisibility(View.GONE);
          ivProfileLine2.setVisibility(View.GONE);
          rlProfileComplete.setVisibility(View.GONE);
          rlProfileLoading.setVisibility(View.VISIBLE);
          rlProfileAlbum.setVisibility(View.GONE);
          ivProfileLine3.setVisibility(View.GONE);

          btLogin.setVisibility(View.GONE);
          llProfile.setVisibility(View.VISIBLE);
          ivCode.setVisibility(View.INVISIBLE);
          break;
        // Logged in: the rows that user data fills are shown and a user refresh is requested. The
        // QR icon stays hidden until updateUserProfile has a user.
        case TokenModel.STATE_LOGIN:
          rlProfileName.setVisibility(View.VISIBLE);
          ivProfileLine1.setVisibility(View.VISIBLE);
          flProfileTags.setVisibility(View.GONE);
          ivProfileLine2.setVisibility(View.GONE);
          rlProfileComplete.setVisibility(View.VISIBLE);
          rlProfileLoading.setVisibility(View.GONE);
          rlProfileAlbum.setVisibility(View.VISIBLE);
          ivProfileLine3.setVisibility(View.VISIBLE);
          
          btLogin.setVisibility(View.GONE);
          llProfile.setVisibility(View.VISIBLE);
          ivCode.setVisibility(View.INVISIBLE);
          Shou65Application.updateUser();
          break;
      }
      // Counts are blanked for every state, so old numbers do not survive a logout.
      // updateUserProfile writes them back when a user is present.
      tvFriendNum.setText("");
      tvLikeNum.setText("");
      tvCommentNum.setText("");
      tvAuthNum.setText("");
      tvBookNum.setText("");
    }
  }

  /**
   * Fills the profile block from the cached current user and changes nothing when there is no user
   * or no view. It repeats the logged-in visibility settings, so the block shows in full even if
   * the last token state was checking.
   */
  public void updateUserProfile() {
    if (view != null) {
      final UserModel user = Shou65Application.getCurrentUser();
      if (user != null) {
        // The QR code icon becomes visible only here, once a user is known.
        ivCode.setVisibility(View.VISIBLE);
        // The avatar field is a base path, and the small variant is requested by appending a
        // suffix; for example, a/b becomes a/b/small.jpg.
        String uAvatar = user.avatar + "/small.jpg";
        // A non-null bitmap is shown at once. The handler is passed along so a later delivery goes
        // through PersonHandler's IMAGE_AVATAR branch, which uses the same 0.5, 0.5 radius
        // arguments, so both paths draw the avatar alike.
        Bitmap bAvatar = imageLoader.getAvatar(uAvatar, handler);
        if (bAvatar != null) {
          bAvatar = ImageFactory.getRadiusImage(bAvatar, 0.5f, 0.5f);
          ivAvatar.setImageBitmap(bAvatar);
        }
        // Founders get a gold avatar frame and everyone else a white one.
        if (user.isFounder) {
          ivAvatar.setBackgroundResource(R.drawable.shape_card_avatar_gold_bg);
        } else {
          ivAvatar.setBackgroundResource(R.drawable.shape_card_avatar_white_bg);
        }
        tvFriendNum.setText(String.valueOf(user.countFriend));
        tvLikeNum.setText(String.valueOf(user.countLike));
        tvCommentNum.setText(String.valueOf(user.countComment));
        tvBookNum.setText(String.valueOf(user.countTrade));
        // indent sets the verification label: 0 not verified, 1 verified, 2 under review, 3
        // rejected. Any other value keeps the blank text that updateLoginState left.
        switch (user.indent) {
          case 0:
            tvAuthNum.setText("未认证");
            break;
          case 1:
            tvAuthNum.setText("已认证");
            break;
          case 2:
            tvAuthNum.setText("认证中");
            break;
          case 3:
            tvAuthNum.setText("未通过");
            break;
        }

        tvName.setText(user.nickname);
        // Gender 1 is male and 2 is female; any other value clears the icon with resource 0.
        switch (user.gender) {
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
        tvSign.setText(user.sign);
        rlProfileName.setVisibility(View.VISIBLE);
        ivProfileLine1.setVisibility(View.VISIBLE);
        // At most the first six tags become icons; for example, eight tags give six. The loop also
        // stops at the first id that TagModel cannot resolve, which drops every later tag.
        if (user.tags.length > 0) {
          // Cleared first so that repeated refreshes do not stack icons.
          flProfileTags.removeAllViews();
          // One 45 by 45 dp params object is shared by all tag icons.
          ViewGroup.LayoutParams ivTagParams = Shou65Density.layoutParams4dp(45, 45);
          for (int i = 0; i < Math.min(6, user.tags.length); i++) {
            TagModel tag = TagModel.getTag(user.tags[i]);
            if (tag == null) {
              break;
            }
            ImageView ivTag = new ImageView(activity);
            // Every tag icon gets the same id, so onClick sends them all to one branch and reads
            // the TagModel back from the view tag.
            ivTag.setId(R.id.s6_home_person_tag);
            ivTag.setImageResource(tag.blue());
            ivTag.setTag(tag);
            ivTag.setOnClickListener(this);
            flProfileTags.addView(ivTag, ivTagParams);
          }
          ivProfileLine2.setVisibility(View.GONE);
          flProfileTags.setVisibility(View.GONE);
        } else {
          ivProfileLine2.setVisibility(View.GONE);
          flProfileTags.setVisibility(View.GONE);
        }
        // At 100 percent the button becomes a blue edit button; at 99 or below it stays a red
        // continue button.
        if (user.profileComplete > 99) {
          btProfileComplete.setText("修改");
          btProfileComplete.setDrawResource(R.drawable.selector_button_blue_bg);
        } else {
          btProfileComplete.setText("继续完善");
          btProfileComplete.setDrawResource(R.drawable.selector_button_red_bg);
        }
        // The completion percent is formatted into the string resource template.
        tvComplete.setText(activity.getString(R.string.home_person_complete_template,
            user.profileComplete));
        rlProfileComplete.setVisibility(View.VISIBLE);
        rlProfileLoading.setVisibility(View.GONE);
        btLogin.setVisibility(View.GONE);
        llProfile.setVisibility(View.VISIBLE);
        rlProfileAlbum.setVisibility(View.VISIBLE);
        ivProfileLine3.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Rows that need an account open their screen with a left slide for a non-visitor and start
   * login otherwise. The avatar and QR views open the image viewer with a fade.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // A tag icon shows a toast for the TagModel stored on the view.
      case R.id.s6_home_person_tag:
        final TagModel tag = (TagModel) v.getTag();
        ShouToast.tagToast(activity, tag);
        break;
      case R.id.rl_price:// 悬赏
        // isVisit marks the not-logged-in state, and the same check guards most rows below.
        if (!Shou65Application.isVisit()) {
          Intent intent = new Intent(activity, PersonPriceActivity.class);
          activity.startActivity(intent);
          activity.overridePendingTransition(R.anim.transitions_toleft_in,
              R.anim.transitions_toleft_out);
        } else {
          Shou65Global.startLogin(activity);
        }
        break;
      case R.id.rl_coupon:// 优惠券
        if (!Shou65Application.isVisit()) {
          Intent intent = new Intent(activity, PersonCouponActivity.class);
          activity.startActivity(intent);
          activity.overridePendingTransition(R.anim.transitions_toleft_in,
              R.anim.transitions_toleft_out);
        } else {
          Shou65Global.startLogin(activity);
        }
        break;
      case R.id.rb_login:
        Shou65Global.startLogin(activity);
        break;
      case R.id.iv_avatar:
        // The viewer needs the user's avatar path, so taps are ignored until a user is cached.
        if (Shou65Application.getCurrentUser() == null) break;
        Intent intentA = new Intent(activity, ImageAvatarActivity.class);
        intentA.putExtra("avatar", Shou65Application.getCurrentUser().avatar);
        startActivity(intentA);
        activity.overridePendingTransition(R.anim.transitions_fade_in, R.anim.transitions_stay);
        break;
      case R.id.rl_like:// 获赞
        if (!Shou65Application.isVisit()) {
          Intent intent = new Intent(activity, PersonLikeActivity.class);
          activity.startActivity(intent);
          activity.overridePendingTransition(R.anim.transitions_toleft_in,
              R.anim.transitions_toleft_out);
        } else {
          Shou65Global.startLogin(activity);
        }
        break;
      case R.id.iv_code:
        Intent intentC = new Intent(activity, ImageAvatarActivity.class);
        intentC.putExtra("avatar", Shou65Application.getCurrentUser().qrCode);
        // Only the QR code view sets the save extra; the avatar view does not.
        intentC.putExtra("save", true);
        startActivity(intentC);
        activity.overridePendingTransition(R.anim.transitions_fade_in, R.anim.transitions_stay);
        break;
      case R.id.rl_profile_name:
        // Opens the user profile screen for the current user's id, and does nothing while no user
        // is cached.
        if (Shou65Application.getCurrentUser() == null) break;
        Shou65Global.startUserProfile(activity, Shou65Application.getCurrentUser().id);
        break;
      case R.id.rb_complete:
        // The completion screen opens with no visitor check.
        Intent completeIntent = new Intent(activity, PersonCompleteActivity.class);
        activity.startActivity(completeIntent);
        activity.overridePendingTransition(R.anim.transitions_toleft_in,
            R.anim.transitions_toleft_out);
        break;
      case R.id.rl_profile_album:
        // Needs a non-empty attaches array from the album API and a user for the share URL;
        // otherwise the tap does nothing.
        if (attaches != null && attaches.length > 0 && Shou65Application.getCurrentUser() != null) {
          // The same promo text serves as both title and description, together with the user's
          // share URL.
          final String title = "去哪儿都有人带我玩，不看攻略不跟团，就找收留我。我已经在这里等你了，注册就送积分，还可以参加各种活动当钱用呢，快来吧";
          final String url = Shou65Application.getCurrentUser().shareUrl;
          Shou65Global.startImageGallery(activity, 1, 0, attaches, title, title, url);
        }
        break;
      case R.id.rl_friend:// 我的好友
        if (!Shou65Application.isVisit()) {
          Intent intent = new Intent(activity, PersonFriendActivity.class);
          activity.startActivity(intent);
          activity.overridePendingTransition(R.anim.transitions_toleft_in,
              R.anim.transitions_toleft_out);
        } else {
          Shou65Global.startLogin(activity);
        }
        break;
      case R.id.rl_comment:// 我评论的
        if (!Shou65Application.isVisit()) {
          Intent intent = new Intent(activity, PersonCommentActivity.class);
          activity.startActivity(intent);
          activity.overridePendingTransition(R.anim.transitions_toleft_in,
              R.anim.transitions_toleft_out);
        } else {
          Shou65Global.startLogin(activity);
        }
        break;
      case R.id.rl_auth:// 我的认证
        if (!Shou65Application.isVisit()) {
          // With no cached user this break leaves the outer switch, so the tap does nothing.
          if (Shou65Application.getCurrentUser() == null) break;
          // Values 0 and 3 (not verified, rejected) open the verification form. Values 1 and 2
          // only show a toast saying verification is done or under review, and other values do
          // nothing.
          switch (Shou65Application.getCurrentUser().indent) {
            case 0:
            case 3:
              Intent authIntent = new Intent(activity, PersonAuthActivity.class);
              activity.startActivity(authIntent);
              activity.overridePendingTransition(R.anim.transitions_toleft_in,
                  R.anim.transitions_toleft_out);
              break;
            case 1:
              Toast.makeText(activity, "您已经完成认证", Toast.LENGTH_SHORT).show();
              break;
            case 2:
              Toast.makeText(activity, "您的资料已在认证中", Toast.LENGTH_SHORT).show();
              break;
          }
        } else {
          Shou65Global.startLogin(activity);
        }
        break;
      case R.id.rl_book:// 我的交易
        if (!Shou65Application.isVisit()) {
          Intent intent = new Intent(activity, PersonBookActivity.class);
          activity.startActivity(intent);
          activity.overridePendingTransition(R.anim.transitions_toleft_in,
              R.anim.transitions_toleft_out);
        } else {
          Shou65Global.startLogin(activity);
        }
        break;
      case R.id.rl_service:// 我的客服
        if (!Shou65Application.isVisit()) {
          Intent intent = new Intent(activity, PersonServiceActivity.class);
          activity.startActivity(intent);
          activity.overridePendingTransition(R.anim.transitions_toleft_in,
              R.anim.transitions_toleft_out);
        } else {
          Shou65Global.startLogin(activity);
        }
        break;
      case R.id.rl_point:// 我的积分
        if (!Shou65Application.isVisit()) {
          Intent intent = new Intent(activity, PersonPointActivity.class);
          activity.startActivity(intent);
          activity.overridePendingTransition(R.anim.transitions_toleft_in,
              R.anim.transitions_toleft_out);
        } else {
          Shou65Global.startLogin(activity);
        }
        break;
      case R.id.rl_invite:// 邀请朋友
        // Invite checks for a cached user instead of isVisit, and starts login when there is none.
        if (Shou65Application.getCurrentUser() != null) {
          final String word = "去哪儿都有人带我玩，不看攻略不跟团，就找收留我。我已经在这里等你了，注册就送积分，还可以参加各种活动当钱用呢，快来吧";
          final String url = Shou65Application.getCurrentUser().shareUrl;
          // The share uses the promo text, the user's share URL and the small avatar variant as
          // its image.
          final String imageUrl = Shou65Application.getCurrentUser().avatar + "/small.jpg";

          Shou65Global.startShare(activity, word, word, url, imageUrl);
        } else {
          Shou65Global.startLogin(activity);
        }
        break;
      case R.id.rl_setting:// 设置
        // Settings opens for visitors too.
        Intent settingIntent = new Intent(activity, PersonSettingActivity.class);
        activity.startActivity(settingIntent);
        activity.overridePendingTransition(R.anim.transitions_toleft_in,
            R.anim.transitions_toleft_out);
        break;
    }
  }
}
