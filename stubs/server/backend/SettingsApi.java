// Part of the backend stand-in (stubs/server): settings, profile changes and becoming a provider (issue 10).
package backend;

final class SettingsApi {

	private SettingsApi() {
	}

	static void register(final Backend b) {
	}
}
