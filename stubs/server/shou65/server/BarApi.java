// Part of the backend stand-in: the bar: posts, replies, search, publishing (/bar/*).
package shou65.server;

final class BarApi {
	static void register(Backend backend) throws Exception {
		final Store store = backend.store;
	}

	private BarApi() {
	}
}
