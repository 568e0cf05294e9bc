// Part of the backend stand-in: log in and sign up (/member/*, /center/actreginfo, /center/actregtag).
package shou65.server;


import org.json.JSONObject;

final class LoginApi {
	static void register(Backend backend) throws Exception {
		final Store store = backend.store;
		backend.on("/member/getarea", request -> Reply.ok(new JSONObject(Store.data("areacodes.json"))));

		backend.on("/member/actemail", request -> {
			String email = request.get("email");
			for (Store.User user : store.users.values()) {
				if (!email.isEmpty() && email.equals(user.email) && user.password.equals(request.get("password"))) {
					return store.login(user);
				}
			}
			throw new Reply.Fail(2101);
		});

		backend.on("/member/actphone", request -> {
			Store.User user = byPhone(store, request);
			if (user == null || !user.password.equals(request.get("password"))) throw new Reply.Fail(2102);
			return store.login(user);
		});

		backend.on("/member/actqq", request -> store.login(byOpenid(store, request.get("openid"), true)));
		backend.on("/member/actsina", request -> store.login(byOpenid(store, request.get("openid"), false)));

		backend.on("/member/actsms", request -> {
			if (byPhone(store, request) != null) throw new Reply.Fail(2104);
			store.sendCaptcha(request.get("area_code") + request.get("phone"));
			return Reply.ok();
		});

		backend.on("/member/actregister", request -> {
			String to = request.get("area_code") + request.get("phone");
			if (!request.get("captcha").equals(store.captchas.get(to))) throw new Reply.Fail(2103);
			store.captchas.remove(to);
			Store.User user = store.newUser();
			user.areaCode = request.get("area_code");
			user.phone = request.get("phone");
			user.password = request.get("password");
			return store.login(user);
		});

		backend.on("/member/checkusername", request -> {
			store.checkName(request.get("user_name"), null);
			return Reply.ok();
		});

		backend.on("/center/actreginfo", request -> {
			Store.User user = request.user();
			user.name = request.get("user_name");
			user.birthYear = request.getInt("birth_year");
			user.birthMonth = request.getInt("birth_month");
			user.birthDay = request.getInt("birth_day");
			user.gender = request.getInt("user_gender");
			user.localId = request.getInt("local_id");
			return Reply.ok();
		});

		backend.on("/center/actregtag", request -> {
			Store.User user = request.user();
			user.tags.clear();
			for (String id : request.get("tag_id_string").split(",")) {
				int tag = id.matches("\\d+") ? Integer.parseInt(id) : 0;
				if (tag >= 1 && tag <= 20) user.tags.add(tag);
			}
			return Reply.ok();
		});
	}

	/** The user of that area code and mobile, or null. */
	private static Store.User byPhone(Store store, Backend.Request request) {
		for (Store.User user : store.users.values()) {
			if (!user.phone.isEmpty() && user.phone.equals(request.get("phone"))
					&& user.areaCode.equals(request.get("area_code"))) return user;
		}
		return null;
	}

	/** The user of a QQ openid or a Weibo uid, made at its first login. */
	private static Store.User byOpenid(Store store, String openid, boolean qq) {
		for (Store.User user : store.users.values()) {
			if (openid.equals(qq ? user.qqOpenid : user.weiboUid)) return user;
		}
		Store.User user = store.newUser();
		if (qq) {
			user.qqOpenid = openid;
		} else {
			user.weiboUid = openid;
		}
		return user;
	}

	private LoginApi() {
	}
}
