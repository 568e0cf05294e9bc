// Part of the backend stand-in: your own profile: editing, album, bindings, verification, price (/center/*).
package shou65.server;

final class PersonApi {
	static void register(Backend backend) throws Exception {
		final Store store = backend.store;
	}

	private PersonApi() {
	}
}
