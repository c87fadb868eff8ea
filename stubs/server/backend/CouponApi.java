// Part of the backend stand-in (stubs/server): coupons, activities, the lucky draw and invites (issue 9).
package backend;

final class CouponApi {

	private CouponApi() {
	}

	static void register(final Backend b) {
	}
}
