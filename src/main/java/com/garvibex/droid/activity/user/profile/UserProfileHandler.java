/*
 * Dispatches results reaching the user profile screen, which are finished image downloads and API
 * replies, by the message's what code. Image results are matched to views by comparing the task's
 * URL with each view's tag or model, so one download fills every view showing that image. API
 * replies update the activity's shared state (mUser, page counters, mIsLikeMore) and then its
 * views; ret is 0 on success and otherwise an error code. The profile reply resets paging, and
 * later post and like list replies append pages until none remain.
 */
package com.garvibex.droid.activity.user.profile;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.garvibex.droid.R;
import com.garvibex.droid.activity.BaseHandler;
import com.garvibex.droid.api.ApiError.Code;
import com.garvibex.droid.api.user.ApiUserLikeList;
import com.garvibex.droid.api.user.ApiUserLikeUser;
import com.garvibex.droid.api.user.ApiUserPostList;
import com.garvibex.droid.api.user.ApiUserProfile;
import com.garvibex.droid.application.Shou65Application;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.model.PostModel;
import com.garvibex.droid.model.UserLikeModel;
import com.garvibex.droid.model.UserModel;

import org.ym.android.async.image.ImageAsyncTask;
import org.ym.android.component.ImageFactory;

public class UserProfileHandler extends BaseHandler<UserProfileActivity> {
    protected UserProfileHandler(UserProfileActivity activity) {
        super(activity);
    }

    @Override
    protected void handle(UserProfileActivity activity, int what, int ret, int arg, Object object) {
        switch (what) {
            // Avatars are rounded once with radii 0.5, then given to the header avatar and to
            // every like icon showing the same URL.
            case Shou65Code.IMAGE_AVATAR: {
                ImageAsyncTask task = (ImageAsyncTask) object;
                if (task.bitmap != null) {
                    Bitmap bitmap = ImageFactory.getRadiusImage(task.bitmap, 0.5f, 0.5f);
                    // The tag holds the URL the avatar view currently wants, so a late download
                    // for an older URL is not shown.
                    if (task.url.equals(activity.ivAvatar.getTag())) {
                        activity.ivAvatar.setImageBitmap(bitmap);
                    }
                    for (int i = 0; i < activity.flLikes.getChildCount(); i++) {
                        View v = activity.flLikes.getChildAt(i);
                        // Only children with the like id carry a UserLikeModel tag; any other
                        // child of flLikes is skipped before the cast.
                        if (v.getId() == R.id.s6_user_profile_like) {
                            UserLikeModel userLike = (UserLikeModel) v.getTag();
                            if (task.url.equals(userLike.userAvatar)) {
                                ((ImageView) v).setImageBitmap(bitmap);
                            }
                        }
                    }
                }
                break;
            }
            case Shou65Code.IMAGE_ATTACH: {
                ImageAsyncTask task = (ImageAsyncTask) object;
                if (task.bitmap != null) {
                    // Attachments are cropped square before rounding with radii 0.16; every child
                    // of flAttaches is cast to ImageView, so it may hold only image views.
                    Bitmap bitmap = ImageFactory.getRadiusImage(ImageFactory.getSquareImage(task.bitmap), 0.16f, 0.16f);
                    for (int i = 0; i < activity.flAttaches.getChildCount(); i++) {
                        ImageView view = (ImageView) activity.flAttaches.getChildAt(i);
                        if (task.url.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                }
                break;
            }
            case Shou65Code.IMAGE_BACKGROUND: {
                ImageAsyncTask task = (ImageAsyncTask) object;
                if (task.bitmap != null) {
                    // Starts at 1, so the first child of llList is skipped; each later child must
                    // contain an ll_post view tagged with its PostModel.
                    for (int i = 1; i < activity.llList.getChildCount(); i++) {
                        final View view = activity.llList.getChildAt(i).findViewById(R.id.ll_post);
                        PostModel model = (PostModel) view.getTag();
                        if (task.url.equals(model.background)) {
                            ImageView ivBackground = (ImageView) view.findViewById(R.id.iv_background);
                            ivBackground.setImageBitmap(task.bitmap);
                            view.findViewById(R.id.iv_background_loading).setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
            case Shou65Code.API_USER_PROFILE: {
                ApiUserProfile api = (ApiUserProfile) object;
                switch (ret) {
                    case 0:
                        // mUser is stored before setupProfile and the list setup run, and paging
                        // restarts at page 1 with more likes assumed.
                        activity.mUser = api.user;
                        activity.setupProfile();
                        activity.mIsLikeMore = true;
                        activity.mPostPage = 1;
                        activity.mLikePage = 1;
                        activity.setupMorePost(api.posts);
                        activity.setupMoreLikes(api.likes);
                        activity.frProfile.setVisibility(View.VISIBLE);
                        activity.rlPrice.setVisibility(View.VISIBLE);
                        activity.rlLoading.setVisibility(View.INVISIBLE);
                        activity.btBook.setVisibility(api.user.isMySelf ? View.GONE : View.VISIBLE);
                        break;
                    // On failure nothing is shown, so the user is told and the activity closes.
                    default:
                        Toast.makeText(activity, R.string.user_profile_load_fail, Toast.LENGTH_SHORT).show();
                        activity.backUp();
                        break;
                }
                break;
            }
            case Shou65Code.API_USER_POST_LIST: {
                ApiUserPostList api = (ApiUserPostList) object;
                switch (ret) {
                    case 0:
                        // For example page 3 with totalPage 3 stores page 3, appends the posts and
                        // then disables loading more.
                        activity.mPostPage = api.page;
                        activity.setupMorePost(api.posts);
                        if (api.page == api.totalPage) {
                            activity.rlFooter.setNoMore(true);
                        }
                        break;
                    case Code.NO_MORE_USER_POST_DATA:
                        activity.rlFooter.setNoMore(true);
                }
                // Runs for every result, including other error codes, so the footer refresh
                // indicator always stops.
                activity.frProfile.footerRefreshComplete();
                break;
            }
            case Shou65Code.API_USER_LIKE_LIST: {
                ApiUserLikeList api = (ApiUserLikeList) object;
                switch (ret) {
                    case 0:
                        activity.setupMoreLikes(api.likes);
                        if (api.page != api.totalPage) {
                            break;
                        }
                        // 已是最后一页时与无更多数据同样处理
                    case Code.NO_MORE_USER_LIKE_DATA:
                        // Reached on the last page and on the no-more code; flLikes must have a
                        // child here, since its last child is removed unchecked.
                        activity.mIsLikeMore = false;
                        activity.flLikes.removeViewAt(activity.flLikes.getChildCount() - 1);
                        break;
                }

                break;
            }
            case Shou65Code.API_USER_LIKE_USER: {
                ApiUserLikeUser api = (ApiUserLikeUser) object;
                switch (ret) {
                    case 0:
                        // The text always shows the server's count, but a like entry is added only
                        // when that count differs from the stored one; stored 5 and returned 6
                        // adds the current user's avatar, 5 and 5 adds nothing.
                        activity.tvLike.setText(String.valueOf(api.like));
                        if (activity.mUser.countLike != api.like) {
                            activity.mUser.countLike = api.like;
                            UserModel user = Shou65Application.getCurrentUser();
                            // Without a current user that has an id, the count is updated but no
                            // entry is added.
                            if (user != null && user.id != null) {
                                UserLikeModel userLike = new UserLikeModel();
                                userLike.userId = user.id;
                                userLike.userAvatar = user.avatar;
                                activity.setupLike(userLike, 1);
                            }
                        }
                        // Non-zero results for this call are ignored, with no message.
                        Toast.makeText(activity,api.message,Toast.LENGTH_SHORT).show();
                        break;
                }
                break;
            }
            case Shou65Code.API_USER_FOLLOW_USER:
                switch (ret) {
                    case 0:
                        // On success the button switches to the unfollow image; failures leave
                        // state and image unchanged.
                        activity.mUser.isFollow = true;
                        activity.ivFollow.setImageResource(R.drawable.profile_card_unfollow);
                        break;
                }
                break;
            case Shou65Code.API_USER_UNFOLLOW_USER:
                switch (ret) {
                    case 0:
                        activity.mUser.isFollow = false;
                        activity.ivFollow.setImageResource(R.drawable.profile_card_follow_n);
                        break;
                }
                break;
        }
    }
}
