// Part of the backend stand-in (stubs/server): the service provider's orders: new, ongoing, finished, price, cash (issue 12).
package backend;

final class ProviderOrderApi {

	private ProviderOrderApi() {
	}

	static void register(final Backend b) {
	}
}
