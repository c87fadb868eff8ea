// Part of the backend stand-in (stubs/server): the older shop and search screens (issue 14).
package backend;

final class ShopApi {

	private ShopApi() {
	}

	static void register(final Backend b) {
	}
}
