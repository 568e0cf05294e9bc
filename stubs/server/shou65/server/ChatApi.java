// Part of the backend stand-in: chat (/user/gethuaninfo).
package shou65.server;

final class ChatApi {
	static void register(Backend backend) throws Exception {
		final Store store = backend.store;
		// the user behind an EaseMob account; an unknown one fails with 3001
		backend.on("/user/gethuaninfo", request -> {
			for (Store.User user : store.users.values()) {
				if (request.get("huanxin_id").equals(user.hxId)) return Reply.ok(store.brief(user));
			}
			throw new Reply.Fail(3001);
		});
	}

	private ChatApi() {
	}
}
