/*
 * Handles the results of app-level API calls delivered as messages, where what names the call,
 * arg1 is its result code (0 on success) and obj is the finished API object. A successful splash
 * result is saved as a splash to show. A token check writes the new login state to preferences and
 * to Shou65Application. A profile result sets the current user, and an update check announces a
 * newer build.
 */
package com.garvibex.droid.application;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.garvibex.droid.BuildConfig;
import com.garvibex.droid.api.ApiError;
import com.garvibex.droid.api.about.ApiAboutCheckUpdate;
import com.garvibex.droid.api.init.ApiInitCheckToken;
import com.garvibex.droid.api.init.ApiInitSplash;
import com.garvibex.droid.api.person.ApiPersonGetProfile;
import com.garvibex.droid.data.SplashData;
import com.garvibex.droid.data.TokenData;
import com.garvibex.droid.model.SplashModel;
import com.garvibex.droid.model.TokenModel;

/**
 * 应用级 Api 结果处理
 */
public class Shou65Handler extends Handler {
	private final Shou65Application mApp;
	
	Shou65Handler(Shou65Application app) {
		mApp = app;
	}
	
	@Override
	public void handleMessage(Message msg) {
		int ret = msg.arg1;
		switch (msg.what) {
		case Shou65Code.API_INIT_SPLASH:
			if (ret == 0) {
				ApiInitSplash api = (ApiInitSplash) msg.obj;
				SplashModel splash = new SplashModel();
				// Stored with show set to true so the next SplashData.readSplash reports a splash;
				// with nothing stored, show reads as false.
				splash.show = true;
				splash.image = api.image;
				splash.title = api.title;
				splash.type = api.type;
				splash.value = api.value;
				SplashData.writeSplash(mApp, splash);
			}
			break;
			
		case Shou65Code.API_INIT_CHECK_TOKEN: {
			ApiInitCheckToken api = (ApiInitCheckToken) msg.obj;
			TokenModel token = new TokenModel();
			if (ret == 0) {
				token.state = TokenModel.STATE_LOGIN;
				token.token = api.token;
				token.userId = api.userId;
				token.hxUser = api.hxUser;
				token.hxPass = api.hxPass;
			} else if (ret == ApiError.Code.TOKEN_ERROR) {
				// token 失效，回到游客
				token.state = TokenModel.STATE_VISIT;
				token.token = "";
				token.hxUser = "";
				token.hxPass = "";
			} else {
				// This break leaves the whole switch, so neither the stored token nor the
				// in-memory token changes.
				break; // 网络等错误：保留原 token
			}
			// Saved to preferences before the in-memory copy so both hold the same state;
			// updateUser runs only after a successful login.
			TokenData.writeToken(mApp, token);
			Shou65Application.setToken(token);
			if (ret == 0) {
				Shou65Application.updateUser();
			}
			break;
		}
			
		case Shou65Code.API_PERSON_GET_PROFILE:
			if (ret == 0) {
				Shou65Application.setUser(((ApiPersonGetProfile) msg.obj).user);
			}
			break;
			
		case Shou65Code.API_ABOUT_CHECK_UPDATE: {
			// Cleared first, whatever the result, so a later check can start.
			mApp.isCheckingUpdate = false;
			ApiAboutCheckUpdate api = (ApiAboutCheckUpdate) msg.obj;
			// For example, a server versionCode of 12 against a build of 11 sends the broadcast
			// and notification; an equal or lower code does nothing.
			if (ret == 0 && api.versionCode > BuildConfig.VERSION_CODE) {
				Bundle params = new Bundle();
				params.putString("version_name", api.versionName);
				params.putString("preview", api.preview);
				params.putString("url", api.url);
				Shou65Application.sendBroadcast(Shou65Code.BROADCAST_HAS_UPDATE, params);
				Shou65Application.postNotification(Shou65Code.BROADCAST_HAS_UPDATE, "收留我有新版本 " + api.versionName, System.currentTimeMillis());
			}
			break;
		}
		}
	}
}
