/*
 * Loads a user's home view in one request and spreads the reply across several structures.
 * data.user_info becomes the UserModel user, along with its nested location and tags, and the
 * counts and share url. data.user_digg becomes likes, data.user_pic becomes user.pictures, and
 * data.user_bar becomes posts. data.user_price.price sets user.lowPrice last. Because user is
 * assigned before the later sections are read, a JSONException in any of them leaves user partly
 * filled and likes or posts possibly unset.
 */
package com.garvibex.droid.api.user;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.model.AreaModel;
import com.garvibex.droid.model.AttachModel;
import com.garvibex.droid.model.PostModel;
import com.garvibex.droid.model.UserLikeModel;
import com.garvibex.droid.model.UserModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiUserProfile extends Api {
    private static final String API = u("/user/gethome");
    public UserModel user;
    public String userId;
    public UserLikeModel[] likes;
    public PostModel[] posts;

    protected ApiUserProfile(Handler handler) {
        super(handler, Shou65Code.API_USER_PROFILE);
    }

    public static ApiUserProfile api(String userId, Handler handler) {
        ApiUserProfile api = new ApiUserProfile(handler);
        api.userId = userId;
        api.putForm("user_id", userId);
        api.post(API, true);

        return api;
    }

    @Override
    protected void onComplete(JSONObject bodyObj) throws JSONException {
        JSONObject dataObj = bodyObj.getJSONObject("data");

        JSONObject userObj = dataObj.getJSONObject("user_info");
        this.user = new UserModel();
        // The server sends flags as integers, so any non-zero value counts as true and 0 as false.
        // The same rule applies to is_friend_relation and user_founder.
        this.user.isMySelf = userObj.getInt("is_self") != 0;
        this.user.id = userObj.getString("user_id");
        this.user.hxUser = userObj.getString("huanxin_id");
        this.user.nickname = userObj.getString("user_name");
        this.user.avatar = userObj.getString("user_avatar");
        this.user.gender = userObj.getInt("user_gender");
        this.user.constellation = userObj.getString("user_const");
        this.user.sign = userObj.getString("user_sign");
        this.user.location = new AreaModel();
        this.user.location.id = userObj.getInt("local_id");
        this.user.location.name = userObj.getString("local_name");
        this.user.background = userObj.getString("user_background");
        this.user.dreamPlace = userObj.getString("user_want");
        this.user.isFollow = userObj.getInt("is_friend_relation") != 0;
        this.user.type = userObj.getString("user_type");
        this.user.isFounder = userObj.getInt("user_founder") != 0;
        this.user.birth = userObj.getString("user_birth");

        // Tag objects are reduced to their tag_id ints in reply order, as in the city search.
        JSONArray tagArr = userObj.getJSONArray("user_tag");
        this.user.tags = new int[tagArr.length()];
        for (int i = 0; i < tagArr.length(); i++) {
            JSONObject tagObj = tagArr.getJSONObject(i);
            this.user.tags[i] = tagObj.getInt("tag_id");
        }

        this.user.countTrade = userObj.getInt("count_trade");
        this.user.countComment = userObj.getInt("count_judge");
        this.user.countLike = userObj.getInt("count_digg");
        this.user.shareUrl = userObj.getString("share_url");

        // The likers are stored on the request (likes), not on the UserModel, unlike pictures,
        // which go onto user.pictures.
        JSONArray likeArr = dataObj.getJSONArray("user_digg");
        this.likes = new UserLikeModel[likeArr.length()];
        for (int i = 0; i < likeArr.length(); i++) {
            JSONObject likeObj = likeArr.getJSONObject(i);
            this.likes[i] = new UserLikeModel();
            this.likes[i].userId = likeObj.getString("user_id");
            this.likes[i].userAvatar = likeObj.getString("user_avatar");
        }

        JSONArray pictureArr = dataObj.getJSONArray("user_pic");
        // Each picture keeps its id, image url and its own like count from count_digg.
        this.user.pictures = new AttachModel[pictureArr.length()];
        for (int i = 0; i < pictureArr.length(); i++) {
            JSONObject pictureObj = pictureArr.getJSONObject(i);
            this.user.pictures[i] = new AttachModel();
            this.user.pictures[i].id = pictureObj.getString("pic_id");
            this.user.pictures[i].url = pictureObj.getString("image_url");
            this.user.pictures[i].like = pictureObj.getInt("count_digg");
        }

        // These posts are parsed like the user post list: id, type, subject and background only.
        JSONArray postArr = dataObj.getJSONArray("user_bar");
        this.posts = new PostModel[postArr.length()];
        for (int i = 0; i < postArr.length(); i++) {
            JSONObject postObj = postArr.getJSONObject(i);
            this.posts[i] = new PostModel();
            this.posts[i].id = postObj.getString("thread_id");
            this.posts[i].type = postObj.getInt("type_id");
            this.posts[i].subject = postObj.getString("subject");
            this.posts[i].background = postObj.getString("bar_background");
        }

        JSONObject priceObj = dataObj.getJSONObject("user_price");
        // user_price must be an object holding price. The value is read as a double, so an integer
        // price such as 100 becomes 100.0.
        this.user.lowPrice = priceObj.getDouble("price");
    }
}
