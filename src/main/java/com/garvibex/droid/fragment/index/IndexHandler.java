/*
 * Applies async results to IndexFragment: finished image loads, pages of the user list, and like
 * or unlike replies. Image and like results are matched against the card views currently in the
 * deck through the tags that makeCard stores, so results for users no longer shown change nothing.
 * List replies append to the fragment's mUserCard and build the deck on page 1. They also clear
 * the loading flag that gates further page requests.
 */
package com.garvibex.droid.fragment.index;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.garvibex.droid.R;
import com.garvibex.droid.api.ApiError;
import com.garvibex.droid.api.index.ApiIndexUserList;
import com.garvibex.droid.api.user.ApiUserLikeUser;
import com.garvibex.droid.api.user.ApiUserUnLikeUser;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.fragment.FragmentHandler;
import com.garvibex.droid.model.UserModel;

import java.util.Collections;

import org.ym.android.async.image.ImageAsyncTask;
import org.ym.android.component.ImageFactory;

public class IndexHandler extends FragmentHandler<IndexFragment> {

    protected IndexHandler(IndexFragment fragment) {
        super(fragment);
    }

    @Override
    protected void handle(int what, int ret, int arg, Object object) {
        IndexFragment.ViewCardHolder holder;
        switch (what) {
            case Shou65Code.IMAGE_AVATAR: // 头像请求事件
                // 请求事件
                ImageAsyncTask iTask = (ImageAsyncTask) object;
                Bitmap bitmap;

                // Only cards whose avatar tag still equals the loaded URL take the image. Because
                // card views are reused, the tag shows whether the card still displays that user.
                for (int i = 0; i < this.fragment.cvCards.getChildCount(); i++) {
                    holder = (IndexFragment.ViewCardHolder) this.fragment.cvCards.getChildAt(i).getTag();
                    if (iTask.url.equals(holder.ivAvatar.getTag())) {
                        bitmap = ImageFactory.getRadiusImage(iTask.bitmap, 0.5f, 0.5f);
                        holder.ivAvatar.setImageBitmap(bitmap);
                    }
                }
                // 结束头像请求事件

                break;
            case Shou65Code.IMAGE_BACKGROUND: // 背景请求事件
                // 请求事件
                iTask = (ImageAsyncTask) object;

                // Backgrounds use the same URL check, and on a match the card's loading spinner is
                // hidden too.
                for (int i = 0; i < this.fragment.cvCards.getChildCount(); i++) {
                    holder = (IndexFragment.ViewCardHolder) this.fragment.cvCards.getChildAt(i).getTag();
                    if (iTask.url.equals(holder.ivBackground.getTag())) {
                        holder.ivBackground.setImageBitmap(iTask.bitmap);
                        holder.ivLoading.setVisibility(View.GONE);
                    }
                }
                // 结束背景请求事件

                break;
            case Shou65Code.API_INDEX_USER_LIST:
                ApiIndexUserList api = (ApiIndexUserList) object;

                // The deck spinner is hidden on every reply, whether it succeeded or failed.
                this.fragment.ivLoading.setVisibility(View.GONE);
                switch (ret) {
                    case 0: // 成功
                        // Later pages are only appended; the four existing card views pick them up
                        // as onThrowView moves mTopI into them.
                        Collections.addAll(this.fragment.mUserCard, api.users);
                        if (api.page == 1) this.fragment.setupCard();
                        // Reaching totalPage stops onThrowView from asking for more.
                        if (api.page == api.totalPage) this.fragment.mUserCardHasMore = false;
                        break;
                    case ApiError.Code.NO_MORE_USER_CARD: // 卡片用完
                        Toast.makeText(this.fragment.activity, R.string.home_index_no_card, Toast.LENGTH_LONG)
                             .show();
                        break;
                    default: // 其他失败
                        // While the activity's inSplash flag is set, a failure restarts loading
                        // from page 1 instead of showing a toast.
                        if (this.fragment.activity.inSplash) this.fragment.showLocation();
                        else Toast.makeText(this.fragment.activity, R.string.home_index_card_load_fail, Toast.LENGTH_LONG)
                                  .show();
                        break;
                }
                // Cleared after every list reply, so a later throw can request the next page.
                this.fragment.mUserCardLoading = false;
                break;
            case Shou65Code.API_USER_UNLIKE_USER:
                ApiUserUnLikeUser likeApi = (ApiUserUnLikeUser) object;

                switch (ret) {
                    case 0: // 成功
                        UserModel user;
                        // Every card showing this user is updated, since the same user can be on
                        // more than one card when the list is short. The count comes from the
                        // reply, and isLike is cleared on the model so the next tap likes again.
                        for (int i = 0; i < this.fragment.cvCards.getChildCount(); i++) {
                            holder = (IndexFragment.ViewCardHolder) this.fragment.cvCards.getChildAt(i).getTag();
                            user = (UserModel) holder.llLike.getTag();
                            if (likeApi.userId.equals(user.id)) {
                                holder.tvLike.setText(Integer.toString(likeApi.like));
                                holder.user.isLike = false;

                                holder.ivLike.setImageResource(R.drawable.icon_card_like);
                                holder.tvLike.setTextColor(0xffa4a4a4);

                            }
                        }
                        break;
                    default:
                        Toast.makeText(this.fragment.activity, "取消赞失败", Toast.LENGTH_SHORT)
                             .show();
                        break;
                }
                break;
            case Shou65Code.API_USER_LIKE_USER:
                ApiUserLikeUser userLikeApi = (ApiUserLikeUser) object;

                switch (ret) {
                    case 0: // 成功
                        UserModel user;
                        // As with unlike, every card for this user takes the reply's count.
                        // Setting isLike to true makes the next tap on any of those cards unlike.
                        for (int i = 0; i < this.fragment.cvCards.getChildCount(); i++) {
                            holder = (IndexFragment.ViewCardHolder) this.fragment.cvCards.getChildAt(i).getTag();
                            user = (UserModel) holder.llLike.getTag();
                            if (userLikeApi.userId.equals(user.id)) {
                                holder.tvLike.setText(Integer.toString(userLikeApi.like));
                                holder.user.isLike = true;

                                holder.ivLike.setImageResource(R.drawable.icon_card_like_h);
                                holder.tvLike.setTextColor(0xff52e4f6);

                                // The server's message is shown once for each matching card.
                                Toast.makeText(this.fragment.activity, userLikeApi.message, Toast.LENGTH_SHORT)
                                     .show();
                            }
                        }
                        break;
                    default: // 失败
                        Toast.makeText(this.fragment.activity, R.string.home_index_like_fail, Toast.LENGTH_SHORT)
                             .show();
                        break;
                }
                break;
        }

    }

}
