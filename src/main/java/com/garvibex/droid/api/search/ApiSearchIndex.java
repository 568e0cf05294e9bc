package com.garvibex.droid.api.search;

import android.os.Handler;

import com.garvibex.droid.api.Api;
import com.garvibex.droid.application.Shou65Code;
import com.garvibex.droid.model.AreaModel;
import com.garvibex.droid.model.UserModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches by keyword and holds one page of matching users plus a list of cities from the same
 * reply. All result fields keep their default values until onComplete has parsed a reply.
 */
public class ApiSearchIndex extends Api {
    private static final String API = u("/index/search");
    public int page;
    public int size;
    public int totalPage;
    public int totalSize;
    public String keyword;
    public UserModel[] users;
    public AreaModel[] cities;

    protected ApiSearchIndex(Handler handler, int what) {
        super(handler, what);
    }

    public static ApiSearchIndex api(String keyword, int page, Handler handler) {
        ApiSearchIndex api = new ApiSearchIndex(handler, Shou65Code.API_SEARCH_INDEX);
        api.keyword = keyword;
        api.putForm("keyword", keyword);
        // A page of 0 sends no page field, so the server picks the page. Any other value, negative
        // included, is sent as given.
        if (page != 0) {
            api.putForm("page", page);
        }
        api.post(API, false);

        return api;
    }

    @Override
    protected void onComplete(JSONObject bodyObj) throws JSONException {
        // Every key read below is required. A missing one throws JSONException and stops parsing,
        // and fields already assigned keep their values.
        JSONObject dataObj = bodyObj.getJSONObject("data");
        this.page = dataObj.getInt("page");
        this.size = dataObj.getInt("page_size");
        this.totalPage = dataObj.getInt("pages");
        this.totalSize = dataObj.getInt("count");

        JSONArray listArr = dataObj.getJSONArray("list");
        // Sized from the reply, so an empty list gives a zero-length array, never null.
        this.users = new UserModel[listArr.length()];
        for (int i = 0; i < listArr.length(); i++) {
            JSONObject listObj = listArr.getJSONObject(i);
            this.users[i] = new UserModel();
            this.users[i].id = listObj.getString("user_id");
            this.users[i].nickname = listObj.getString("user_name");
            this.users[i].avatar = listObj.getString("user_avatar");
            this.users[i].gender = listObj.getInt("user_gender");
            this.users[i].sign = listObj.getString("user_sign");
            this.users[i].countLike = listObj.getInt("count_digg");
            this.users[i].countTrade = listObj.getInt("count_trade");
            this.users[i].shareUrl = listObj.getString("share_url");

            // Only tag_id is kept from each tag object.
            JSONArray tagsArr = listObj.getJSONArray("user_tag");
            this.users[i].tags = new int[tagsArr.length()];
            for (int j = 0; j < tagsArr.length(); j++) {
                JSONObject tagObj = tagsArr.getJSONObject(j);
                this.users[i].tags[j] = tagObj.getInt("tag_id");
            }
        }

        // Read after the user list, so a reply without city fails even when all users parsed.
        JSONArray cityArr = dataObj.getJSONArray("city");
        this.cities = new AreaModel[cityArr.length()];
        for (int i = 0; i < cityArr.length(); i++) {
            JSONObject cityObj = cityArr.getJSONObject(i);
            this.cities[i] = new AreaModel();
            this.cities[i].id = cityObj.getInt("local_id");
            this.cities[i].name = cityObj.getString("name_chn");
        }
    }
}
