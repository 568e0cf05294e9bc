// Part of the backend stand-in: your lists and settings: friends, likes, reviews, posts, points, coupons, password, feedback.
package shou65.server;

final class ListsApi {
	static void register(Backend backend) throws Exception {
		final Store store = backend.store;
	}

	private ListsApi() {
	}
}
