// Part of the backend stand-in: other users: profile, follows, album likes, reviews, bookings (/user/*, /center/*trade*, /center/actjudge).
package shou65.server;

final class UserApi {
	static void register(Backend backend) throws Exception {
		final Store store = backend.store;
		backend.on("/user/actuserfriendadd", request -> {
			Store.User user = request.user(), followed = store.user(request.get("user_id"));
			if (!Store.has(store.follows, user.id, followed.id)) store.follows.add(new Store.Relation(user.id, followed.id));
			return Reply.ok();
		});

		backend.on("/user/actuserfrienddel", request -> {
			Store.User user = request.user(), followed = store.user(request.get("user_id"));
			Store.remove(store.follows, user.id, followed.id);
			return Reply.ok();
		});
	}

	private UserApi() {
	}
}
