/*
 * Shows a swipeable deck of user cards for the chosen area and keeps the deck fed from a paged
 * user list. onCreateView restores the saved area and calls showLocation, which clears the deck
 * and requests page 1. IndexHandler appends each page to mUserCard and, for page 1, calls
 * setupCard to build four card views. After that, the CardView callbacks recycle those same four
 * views: makeCard rebinds each one to another user chosen through the index mTopI, and a throw
 * near the end of the list requests the next page. Taps on card parts open the profile, comments
 * or sharing, or send like requests whose replies IndexHandler applies to the visible cards.
 */
package com.garvibex.droid.fragment.index;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.home.HomeActivity;
import com.garvibex.droid.activity.index.IndexSearchActivity;
import com.garvibex.droid.activity.location.selector.LocationSelectorActivity;
import com.garvibex.droid.activity.user.comment.UserCommentActivity;
import com.garvibex.droid.activity.user.profile.UserProfileActivity;
import com.garvibex.droid.api.index.ApiIndexUserList;
import com.garvibex.droid.api.user.ApiUserLikeUser;
import com.garvibex.droid.api.user.ApiUserUnLikeUser;
import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.application.Shou65Global;
import com.garvibex.droid.data.IndexData;
import com.garvibex.droid.image.ImageLoader;
import com.garvibex.droid.model.AreaModel;
import com.garvibex.droid.model.TagModel;
import com.garvibex.droid.model.UserModel;
import com.garvibex.droid.widget.CardView;
import com.garvibex.droid.widget.ShouToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.ym.android.component.ImageFactory;

public class IndexFragment extends Fragment implements View.OnClickListener, CardView.CardThrowsListener {
    HomeActivity activity;
    /**
     * Index in mUserCard of the user on the top card. setupCard resets it to 0, onThrowView moves
     * it forward and onNeedView moves it back, and each of them wraps around the list.
     */
    int mTopI;
    View view;
    AreaModel mLocation;
    /**
     * mUserCardHasMore turns false once the last page has arrived. mUserCardLoading is true while
     * a list request is out, so onThrowView does not start a second one.
     */
    boolean mUserCardHasMore, mUserCardLoading;
    ImageView ivApp, ivLocation, ivLoading;
    TextView tvLocation;
    CardView cvCards;
    /**
     * Page number of the latest list request; showLocation starts it at 1.
     */
    int mUserCardPage;
    ImageLoader imageLoader;
    Animation tagInAnim, tagOutAnim, likeAnim;
    /**
     * Receives list, like and image-load results, and reads and writes this fragment's fields
     * directly.
     */
    final IndexHandler handler = new IndexHandler(this);
    /**
     * Users loaded so far, page after page in order. The card views refer to positions in this
     * list only through mTopI.
     */
    List<UserModel> mUserCard;

    @Override
    public void onAttach(Activity act) {
        // The cast means this fragment can only be attached to HomeActivity. IndexHandler also
        // relies on this to read the activity's inSplash flag.
        this.activity = (HomeActivity) act;
        super.onAttach(act);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.imageLoader = new ImageLoader(this.activity);
        // Area saved by setLocation, so a recreated view starts on the last chosen area.
        this.mLocation = IndexData.readLocation(this.activity);
        this.view = inflater.inflate(R.layout.fragment_index, container, false);

        this.tagInAnim = AnimationUtils.loadAnimation(this.activity, R.anim.transitions_fade_in);
        this.tagOutAnim = AnimationUtils.loadAnimation(this.activity, R.anim.transitions_fade_out);
        this.likeAnim = AnimationUtils.loadAnimation(this.activity, R.anim.home_index_like);

        this.ivApp = (ImageView) this.view.findViewById(R.id.iv_app);
        this.ivLocation = (ImageView) this.view.findViewById(R.id.iv_location);
        this.view.findViewById(R.id.iv_search).setOnClickListener(this);
        this.view.findViewById(R.id.tv_search).setOnClickListener(this);
        this.tvLocation = (TextView) this.view.findViewById(R.id.tv_location);
        this.cvCards = (CardView) this.view.findViewById(R.id.cv_cards);

        // The loading image is an AnimationDrawable that has to be started by hand. It stays
        // visible until IndexHandler handles a list reply.
        this.ivLoading = (ImageView) this.view.findViewById(R.id.iv_loading);
        ((AnimationDrawable) this.ivLoading.getDrawable()).start();

        this.ivApp.setOnClickListener(this);
        this.view.findViewById(R.id.ll_location).setOnClickListener(this);
        // Card throws and card returns come back to onThrowView and onNeedView.
        this.cvCards.setHandListener(this);

        // Starts the first list request as soon as the views exist.
        this.showLocation();

        return this.view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("IndexPage");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("IndexPage");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that setLocation and setupCard skip UI work while no view exists.
        this.view = null;
    }

    /**
     * Shows the area name, or the fixed all-areas label when the id is 0 or less. It then restarts
     * loading from page 1 with a fresh list and hasMore set, the deck emptied and the spinner
     * shown.
     */
    void showLocation() {
        if (this.mLocation.id > 0) this.tvLocation.setText(this.mLocation.name);
        else this.tvLocation.setText("全部");

        this.mUserCard = new ArrayList<UserModel>();
        this.mUserCardPage = 1;
        this.mUserCardHasMore = true;

        this.ivLoading.setVisibility(View.VISIBLE);
        this.cvCards.removeAllViews();
        // Set before the request so that a throw cannot trigger a parallel page fetch;
        // IndexHandler clears it when the reply arrives.
        this.mUserCardLoading = true;

        ApiIndexUserList.api(this.mLocation.id, this.mUserCardPage, this.handler);
    }

    /**
     * Called with a newly picked area. The area is saved first, using the application context,
     * which does not depend on this fragment being attached. If the view is gone, onCreateView
     * reads the area back later and reloads then.
     */
    public void setLocation(AreaModel location) {
        this.mLocation = location;
        IndexData.writeLocation(Shou65Application.getContext(), this.mLocation);

        if (this.view != null) this.showLocation();
    }

    /**
     * Builds the four card views once per fresh list, from the users at positions 0 to 3. With
     * fewer than four users the index wraps: a list of 2 gives users 0, 1, 0, 1, so one user can
     * sit on several cards.
     */
    void setupCard() {

        if (this.view != null) {
            this.cvCards.removeAllViews();
            this.mTopI = 0;

            LayoutInflater inflater = LayoutInflater.from(this.activity);
            for (int i = 0; i < 4; i++) {
                if (this.mTopI >= this.mUserCard.size()) this.mTopI = 0;
                UserModel user = this.mUserCard.get(this.mTopI);

                // Each card's child views are looked up once and kept in a ViewCardHolder stored
                // as the view's tag. This lets makeCard and IndexHandler rebind or update the card
                // without searching again.
                View view = inflater.inflate(R.layout.layout_index_card, null);
                ViewCardHolder holder = new ViewCardHolder();
                holder.rlProfile = (RelativeLayout) view.findViewById(R.id.rl_profile);
                holder.ivBackground = (ImageView) holder.rlProfile.findViewById(R.id.iv_background);
                holder.ivLoading = (ImageView) holder.rlProfile.findViewById(R.id.iv_loading);
                ((AnimationDrawable) holder.ivLoading.getDrawable()).start();
                holder.ivAvatar = (ImageView) holder.rlProfile.findViewById(R.id.iv_avatar);
                holder.ivVerify = (ImageView) holder.rlProfile.findViewById(R.id.iv_verify);
                holder.tvAges = (TextView) holder.rlProfile.findViewById(R.id.tv_ages);
                holder.tvLocation = (TextView) holder.rlProfile.findViewById(R.id.tv_location);
                holder.rlProfile.setOnClickListener(this);

                holder.rlName = (RelativeLayout) holder.rlProfile.findViewById(R.id.rl_name);
                holder.tvName = (TextView) holder.rlName.findViewById(R.id.tv_name);
                holder.ivGender = (ImageView) holder.rlName.findViewById(R.id.iv_gender);
                holder.tvSign = (TextView) holder.rlProfile.findViewById(R.id.tv_sign);

                holder.llTags = (LinearLayout) view.findViewById(R.id.ll_tags);

                holder.rlComment = (RelativeLayout) view.findViewById(R.id.rl_comment_tips);
                holder.tvComment = (TextView) holder.rlComment.findViewById(R.id.tv_comment_tips);
                holder.rlComment.setOnClickListener(this);

                holder.llLike = (LinearLayout) view.findViewById(R.id.ll_like);
                holder.tvLike = (TextView) holder.llLike.findViewById(R.id.tv_like);
                holder.ivLike = (ImageView) holder.llLike.findViewById(R.id.iv_like);
                holder.llLike.setOnClickListener(this);

                holder.ivShare = (ImageView) view.findViewById(R.id.iv_share);
                holder.ivShare.setOnClickListener(this);

                view.setTag(holder);
                // Inserting at index 0 puts each new card ahead of the earlier ones in the child
                // order, so user 0's card ends up as the last child.
                this.cvCards.addView(view, 0);
                this.makeCard(view, user);
                this.mTopI++;

            }
            // The loop moved mTopI past the four cards; resetting it makes it point at the first
            // user again.
            this.mTopI = 0;
        }
    }

    /**
     * Rebinds a recycled card view to the given user and returns the same view. Every field is set
     * on each call, including cleared badges, images and tags, because the view may still show the
     * previous user.
     */
    View makeCard(View view, UserModel user) {
        ViewCardHolder holder = (ViewCardHolder) view.getTag();
        holder.rlProfile.setTag(user);

        // The URL is stored as the image view's tag. When an async load finishes, IndexHandler
        // compares against this tag, so a late image for a previous user is not shown on a reused
        // card.
        String uBackground = ImageLoader.makeAttach(holder.ivBackground.getWidth(), user.background);
        holder.ivBackground.setTag(uBackground);

        // Returns a cached bitmap at once, or returns null and starts a load whose result goes to
        // the handler.
        Bitmap bBackground = this.imageLoader.getBackground(uBackground, this.handler);
        if (bBackground != null) {
            holder.ivLoading.setVisibility(View.GONE);
            holder.ivBackground.setImageBitmap(bBackground);
        } else {
            holder.ivLoading.setVisibility(View.VISIBLE);
            holder.ivBackground.setImageBitmap(null);
        }

        // Each known type letter picks a badge. Any other value clears the badge, so one left from
        // a previous user does not remain.
        if ("d".equals(user.type)) {
            holder.ivVerify.setImageResource(R.drawable.icon_verify_ambassador);
        } else if ("g".equals(user.type)) {
            holder.ivVerify.setImageResource(R.drawable.icon_verify_trainee);
        } else if ("z".equals(user.type)) {
            holder.ivVerify.setImageResource(R.drawable.icon_verify_convenor);
        } else if ("r".equals(user.type)) {
            holder.ivVerify.setImageResource(R.drawable.icon_verify_authentication);
        } else {
            holder.ivVerify.setImageBitmap(null);
        }

        // Blank birth text hides the age label.
        if (!user.birth.trim().equals("")) {
            holder.tvAges.setText(user.birth);
            holder.tvAges.setVisibility(View.VISIBLE);
        } else holder.tvAges.setVisibility(View.GONE);
        holder.tvLocation.setText(user.location.name);

        String uAvatar = ImageLoader.makeAvatar(holder.ivAvatar.getWidth(), user.avatar);
        holder.ivAvatar.setTag(uAvatar);

        Bitmap bAvatar = this.imageLoader.getAvatar(uAvatar, this.handler);
        if (bAvatar != null) {
            // Rounded the same way IndexHandler rounds avatars that arrive later.
            bAvatar = ImageFactory.getRadiusImage(bAvatar, 0.5f, 0.5f);
            holder.ivAvatar.setImageBitmap(bAvatar);
        } else holder.ivAvatar.setImageResource(R.drawable.avatar_default);

        if (user.isFounder) holder.ivAvatar.setBackgroundResource(R.drawable.shape_card_avatar_gold_bg);
        else holder.ivAvatar.setBackgroundResource(R.drawable.shape_card_avatar_white_bg);

        holder.tvName.setText(user.nickname);
        holder.tvSign.setText(user.sign);

        holder.tvLike.setText(Integer.toString(user.countLike));
        // The like row carries the user. onClick uses it to choose like or unlike from isLike, and
        // IndexHandler uses it to find cards by user id.
        holder.llLike.setTag(user);
        if (user.isLike) {
            holder.ivLike.setImageResource(R.drawable.icon_card_like_h);
            holder.tvLike.setTextColor(0xff52e4f6);
        } else {
            holder.ivLike.setImageResource(R.drawable.icon_card_like);
            holder.tvLike.setTextColor(0xffa4a4a4);
        }

        // Value 1 shows the male icon, 2 the female icon, and anything else removes the icon.
        switch (user.gender) {
            case 1:
                holder.ivGender.setBackgroundResource(R.drawable.gender_male);
                break;
            case 2:
                holder.ivGender.setBackgroundResource(R.drawable.gender_female);
                break;
            default:
                holder.ivGender.setBackgroundResource(0);
                break;
        }

        // Tags from a previous user are removed before this user's tags are added.
        holder.llTags.removeAllViews();

        TagModel tag;
        View tagView;
        ImageView ivTag;
        TextView tvTag;

        LayoutInflater inflater = LayoutInflater.from(this.activity);
        for (int i = 0; i < user.tags.length; i++) {
            // Tag ids with no TagModel give null and are skipped.
            tag = TagModel.getTag(user.tags[i]);
            if (tag != null) {
                tagView = inflater.inflate(R.layout.layout_index_tag, null);

                ivTag = (ImageView) tagView.findViewById(R.id.iv_tag);
                tvTag = (TextView) tagView.findViewById(R.id.tv_tag);

                ivTag.setImageResource(tag.blue());
                tvTag.setText(tag.title());

                // All tag views share this id, so onClick handles them in one case and reads the
                // TagModel from the view's tag.
                tagView.setId(R.id.s6_home_index_tag);
                tagView.setTag(tag);
                tagView.setOnClickListener(this);

                holder.llTags.addView(tagView);
            }
        }

        holder.rlComment.setTag(user);
        holder.tvComment.setText(this.getString(R.string.home_index_comment_has, user.countTrade));
        // Share clicks need the whole holder to reach both the user's share URL and the avatar
        // URL.
        holder.ivShare.setTag(holder);

        // holder.user is the object that IndexHandler updates after a like or unlike reply.
        holder.user = user;
        view.setTag(holder);
        return view;
    }

    void startLocationSelector() {
        Intent intent = new Intent(this.activity, LocationSelectorActivity.class);
        intent.putExtra("all_city", true);
        // The result goes to HomeActivity with this request code, not to this fragment.
        this.activity.startActivityForResult(intent, Shou65Code.REQUEST_LOCATION_INDEX);
        this.activity.overridePendingTransition(R.anim.transitions_toleft_in, R.anim.transitions_toleft_out);
    }

    void startUserProfile(String userId) {
        Intent intent = new Intent(this.activity, UserProfileActivity.class);
        intent.putExtra("user_id", userId);
        this.activity.startActivity(intent);
        this.activity.overridePendingTransition(R.anim.transitions_totop_in, R.anim.transitions_narrow_out);
    }

    void startUserComment(String userId) {
        Intent intent = new Intent(this.activity, UserCommentActivity.class);
        intent.putExtra("user_id", userId);
        this.activity.startActivity(intent);
        this.activity.overridePendingTransition(R.anim.transitions_totop_in, R.anim.transitions_narrow_out);
    }

    /**
     * Routes taps by view id. Card parts find their user or holder in the view tag that makeCard
     * set.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.s6_home_index_tag: // 标签事件

                TagModel tag = (TagModel) v.getTag();
                ShouToast.tagToast(this.activity, tag);
                break;
            case R.id.iv_share: // 分享事件
                ViewCardHolder holder = (ViewCardHolder) v.getTag();

                String word = "我好喜欢ta，有没有兴趣找ta玩，要不我们结伴找ta吧";

                String url = holder.user.shareUrl;
                // The avatar URL stored in the tag by makeCard is reused as the share image.
                String imageUrl = (String) holder.ivAvatar.getTag();

                Shou65Global.startShare(this.activity, word, word, url, imageUrl);
                break;
            case R.id.iv_search:
            case R.id.tv_search:
                Intent intent = new Intent(this.activity, IndexSearchActivity.class);
                this.activity.startActivity(intent);
                this.activity.overridePendingTransition(R.anim.transitions_toleft_in, R.anim.transitions_toleft_out);
                break;
            case R.id.ll_location: // 位置事件
                this.startLocationSelector();
                break;
            case R.id.rl_comment_tips: // 所有评语事件
                UserModel user = (UserModel) v.getTag();
                // Opens the comment list only when countTrade is above 0; otherwise the tap does
                // nothing.
                if (user.countTrade > 0) this.startUserComment(user.id);
                break;
            case R.id.ll_like: // 赞事件
                // Liking needs a signed-in user; otherwise the login screen opens. The current
                // isLike value decides whether this tap likes or unlikes, and the card changes
                // only when IndexHandler gets a success reply.
                if (Shou65Application.isLogin()) {
                    user = (UserModel) v.getTag();
                    String userId = user.id;

                    if (!user.isLike) ApiUserLikeUser.api(userId, this.handler);
                    else ApiUserUnLikeUser.api(userId, this.handler);
                } else Shou65Global.startLogin(this.activity);
                break;
            case R.id.rl_profile: // 资料事件
                user = (UserModel) v.getTag();
                this.startUserProfile(user.id);
                break;
        }
    }

    /**
     * Brings a card back on top. mTopI steps back one user, wrapping from 0 to the last index, and
     * the view is bound to that user; with 10 users and mTopI at 0, the view gets user 9.
     */
    @Override
    public void onNeedView(View view) {
        this.mTopI--;
        if (this.mTopI < 0) this.mTopI = this.mUserCard.size() - 1;

        UserModel user = this.mUserCard.get(this.mTopI);
        this.makeCard(view, user);
    }

    /**
     * Recycles a thrown card as the back card. First, the next page is requested if the top is
     * within six of the list's end, more pages exist and none is loading. With 20 users, this
     * fires once mTopI reaches 14.
     */
    @Override
    public void onThrowView(View view) {
        if (this.mTopI >= this.mUserCard.size() - 6 && this.mUserCardHasMore
                && !this.mUserCardLoading) {
            this.mUserCardPage++;
            this.mUserCardLoading = true;
            ApiIndexUserList.api(this.mLocation.id, this.mUserCardPage, this.handler);
        }

        // The other three views hold the users at mTopI+1 to mTopI+3, so the recycled view takes
        // the user four places past the top, wrapped around the list. With 10 users and mTopI at
        // 8, cardI is 12, then 2.
        int cardI = this.mTopI + 4;
        while (cardI >= this.mUserCard.size()) {
            cardI -= this.mUserCard.size();
        }

        UserModel user = this.mUserCard.get(cardI);
        this.makeCard(view, user);
        // The next card becomes the top, and mTopI wraps to 0 after the last user.
        this.mTopI++;
        if (this.mTopI >= this.mUserCard.size()) this.mTopI = 0;

    }

    /**
     * Child views of one card, kept as the card view's tag, along with the user the card currently
     * shows.
     */
    public static class ViewCardHolder {

        RelativeLayout rlProfile;
        ImageView ivBackground, ivAvatar, ivVerify, ivLoading;
        TextView tvAges, tvLocation;

        RelativeLayout rlName;
        TextView tvName;
        ImageView ivGender;
        TextView tvSign;

        LinearLayout llTags;

        RelativeLayout rlComment;
        TextView tvComment;

        LinearLayout llLike;
        TextView tvLike;
        ImageView ivLike;

        ImageView ivShare;

        UserModel user;
    }
}
