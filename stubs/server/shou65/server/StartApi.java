// Part of the backend stand-in: what the app calls as it starts (splash, token check, latest version, profile).
package shou65.server;

import org.json.JSONObject;

final class StartApi {
	static void register(Backend backend) throws Exception {
		final Store store = backend.store;
		final String splashImage = store.saveImage(Store.file(store.config.getJSONObject("splash").getString("image")));

		backend.on("/init/startup", request -> {
			JSONObject splash = store.config.getJSONObject("splash");
			return Reply.ok(new JSONObject().put("title", splash.getString("title"))
					.put("image_url", splashImage)
					.put("type", splash.getString("type")).put("value", splash.getString("value")));
		});

		backend.on("/init/checktoken", request -> {
			String token = request.get("token");
			Store.User user = store.users.get(store.tokens.get(token));
			if (user == null) throw new Reply.Fail(4202);
			return Reply.ok(new JSONObject().put("type", "login").put("shou_token", token).put("user_id", user.id)
					.put("huanxin_id", user.hxId).put("huanxin_pwd", user.hxPwd));
		});

		backend.on("/about/getlastversion", request -> {
			JSONObject version = store.config.getJSONObject("version");
			return Reply.ok(new JSONObject().put("code", version.getInt("code")).put("name", version.getString("name"))
					.put("perview", version.getString("perview")).put("url", version.getString("url")));
		});

		backend.on("/center/getcenter", request -> {
			Store.User user = request.user();
			int friends = 0;
			for (Store.Relation r : store.follows) {
				if (r.from.equals(user.id) && Store.has(store.follows, r.to, user.id)) friends++;
			}
			return Reply.ok(store.brief(user).put("user_gender", user.gender).put("user_sign", user.sign)
					.put("share_url", Store.shareUrl(user)).put("local_id", user.localId)
					.put("local_name", store.placeName(user.localId)).put("qr_code", user.qrCode)
					.put("profile_complete", store.complete(user)).put("profile_status", store.complete(user) == 100 ? 1 : 0)
					.put("count_friend", friends).put("count_digg", store.countDigg(user))
					.put("count_judge", store.countJudge(user)).put("count_trade", store.countTrade(user))
					.put("user_indent", user.indent).put("user_founder", user.founder ? 1 : 0)
					.put("user_tag", store.tags(user)));
		});
	}

	private StartApi() {
	}
}
