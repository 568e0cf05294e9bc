// Part of the backend stand-in: log in and sign up (/member/*, /center/actreginfo, /center/actregtag).
package shou65.server;

final class LoginApi {
	static void register(Backend backend) throws Exception {
		final Store store = backend.store;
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

	private LoginApi() {
	}
}
