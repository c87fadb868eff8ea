// Part of the backend stand-in (stubs/server): the service provider's home: profile, services, skills, introduction, audit,
// notices (issue 11).
package backend;

final class ProviderApi {

	private ProviderApi() {
	}

	static void register(final Backend b) {
	}
}
