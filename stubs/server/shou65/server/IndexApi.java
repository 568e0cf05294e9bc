// Part of the backend stand-in: user cards, search, places and likes (/index/*, /local/*, /user/actuserdigg*).
package shou65.server;

import org.json.JSONObject;

final class IndexApi {
	static void register(Backend backend) throws Exception {
		final Store store = backend.store;
		backend.on("/user/actuserdigg", request -> {
			Store.User user = request.user(), liked = store.user(request.get("user_id"));
			if (!Store.has(store.diggs, user.id, liked.id)) store.diggs.add(new Store.Relation(user.id, liked.id));
			return Reply.ok(new JSONObject().put("count", store.countDigg(liked)).put("message", "喜欢成功"));
		});

		backend.on("/user/actuserdiggdel", request -> {
			Store.User user = request.user(), liked = store.user(request.get("user_id"));
			Store.remove(store.diggs, user.id, liked.id);
			return Reply.ok(new JSONObject().put("count", store.countDigg(liked)).put("message", "已取消喜欢"));
		});
	}

	private IndexApi() {
	}
}
