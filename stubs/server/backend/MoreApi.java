// Part of the backend stand-in (stubs/server): share for a gift, feedback and the update download (issue 13).
package backend;

final class MoreApi {

	private MoreApi() {
	}

	static void register(final Backend b) {
	}
}
