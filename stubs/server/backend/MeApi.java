// Part of the backend stand-in (stubs/server): the customer's "me" page: profile, cart, orders, order detail, cash pay, rating,
// comments (issue 8).
package backend;

final class MeApi {

	private MeApi() {
	}

	static void register(final Backend b) {
	}
}
