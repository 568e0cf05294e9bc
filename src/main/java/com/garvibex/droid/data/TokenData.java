/*
 * Persists the login token and chat credentials in a private preferences file. With nothing
 * stored, readToken returns STATE_VISIT and empty strings. writeToken stores all five fields in
 * one synchronous commit, so a later read returns a complete record.
 */
package com.garvibex.droid.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.garvibex.droid.model.TokenModel;

/**
 * 登录 Token 存储，未存时为游客
 */
public class TokenData {
	private static final String NAME = "shou65_token";
	
	public static TokenModel readToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		TokenModel token = new TokenModel();
		token.state = sp.getInt("state", TokenModel.STATE_VISIT);
		token.token = sp.getString("token", "");
		token.userId = sp.getString("user_id", "");
		token.hxUser = sp.getString("hx_user", "");
		token.hxPass = sp.getString("hx_pass", "");
		return token;
	}
	
	public static void writeToken(Context context, TokenModel token) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
				.putInt("state", token.state)
				.putString("token", token.token)
				.putString("user_id", token.userId)
				.putString("hx_user", token.hxUser)
				.putString("hx_pass", token.hxPass)
				.commit();
	}
}
