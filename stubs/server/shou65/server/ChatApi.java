// Part of the backend stand-in: chat (/user/gethuaninfo).
package shou65.server;

final class ChatApi {
	static void register(Backend backend) throws Exception {
		final Store store = backend.store;
	}

	private ChatApi() {
	}
}
