// Part of the backend stand-in (stubs/server): the in-memory store behind the server, seeded from
// seed.json and read by tests to see what the app did.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Members (keyed by phone, numeric ids), service categories, the platform's services, the
 * providers' offers of them, adverts, the app version record, SMS codes and orders.
 * Every public method is synchronized on the store, as the server is while it answers.
 */
public final class Store {

	/** A member; a service provider is a member with is_service_provider. */
	public static final class Member {
		public String id;
		public String phone;
		/** Lower-case MD5 hex of the password, as the app sends it. */
		public String pwd;
		public String username;
		public String nick_name;
		/** Picture path ("/img/...") or null. */
		public String head_ico;
		public boolean is_service_provider;
		public boolean is_seller;
		/** Provider part: real name, shop address, work state (0 free, 1 busy, 2 paused). */
		public String true_name;
		public String providerAddress;
		public String work_state = "0";
		/** Delivery address, or null when the member has none. */
		public Address address;
		/** Id of the member whose invite code was used at registration, or null. */
		public String invitedBy;
		/**
		 * Provider application (audit record): ID number, audit state ("0" under review, "1"
		 * passed, "2" refused), the auditor's suggestion, and picture paths of the provider's
		 * own photo and the two ID photos.
		 */
		public String idNum;
		public String audit_state;
		public String auditSuggest;
		public String trueHeadIoc;
		public String img1;
		public String img2;

		/** The invite code the app derives: the last 6 characters of the id. */
		public String inviteCode() {
			return id.length() >= 6 ? id.substring(id.length() - 6) : id;
		}
	}

	/** A delivery address, as T_city ids plus the street text. */
	public static final class Address {
		public String provinceId;
		public String cityId;
		public String areaId;
		public String address;
	}

	/** A service category (workCate) of the home screen. */
	public static final class Category {
		public int workCate;
		public String name;
	}

	/** A service of the platform's catalogue (internalId). */
	public static final class Service {
		public int id;
		public int workCate;
		public String service_name;
		public BigDecimal price;
		public String unit;
		public String description;
	}

	/** A provider's offer of a catalogue service (the app's serviceId). */
	public static final class Offer {
		public int id;
		public String providerId;
		public int internalId;
		public BigDecimal price;
		public String unit;
		public String pic_url;
		public String description;
	}

	/** A home-screen advert. */
	public static final class Advert {
		public int adId;
		public String pic_url;
		public String pic_name;
		public String pic_content;
		public String pic_goal_link;
		public String ad_name;
	}

	/** A named place of a city (for the address suggestions). */
	public static final class Place {
		public String name;
		public String city;
		public String district;
		public double lat;
		public double lng;
	}

	/** An SMS code issued for a phone. */
	public static final class SmsCode {
		public String phone;
		public String code;
		public long issuedAt;
		public long expiresAt;
		/** The actions (login, register, password, order...) this code has already served. */
		public Set<String> usedFor = new HashSet<String>();
	}

	/**
	 * An order. status: "0" new (not yet taken), "1" going (taken by the provider), "2" finished,
	 * "3" cancelled; payStatus: "0" unpaid, "3" paying (the customer asked to pay cash), "1" paid
	 * (the provider confirmed the cash; the order is then finished).
	 */
	public static final class Order {
		public String orderId;
		public String orderNo;
		public String memberId;
		public String providerId;
		public int serviceId;
		public int internalId;
		public int workCate;
		public String goodsName;
		public String picUrl;
		public BigDecimal price;
		public int num;
		public BigDecimal payableAmount;
		public String status = "0";
		public String payStatus = "0";
		/** Seen by the provider. */
		public boolean isLook;
		public String createTime;
		public String appointTime;
		public String acceptName;
		public String phone;
		public String provinceId;
		public String cityId;
		public String areaId;
		public String address;
		public String postScript;
		public double latitude;
		public double longitude;
		public String baiduAddress;
		/** Amount to pay after a coupon (null: payableAmount), and the coupon's code. */
		public BigDecimal realAmount;
		public String couponCode;
		public String takeTime;
		public String finishTime;
		/** The customer's rating (servicePoint 0-5), comment and anonymity; the provider's reply. */
		public boolean evaluated;
		public double servicePoint;
		public boolean anonymous;
		public String commentContents;
		public String commentTime;
		public String replyContents;
		public String replyTime;

		/** What the customer pays: realAmount when a coupon is used, else payableAmount. */
		public BigDecimal toPay() {
			return realAmount != null ? realAmount : payableAmount;
		}
	}

	/** A provider's offer (serviceId) that a member keeps in the cart. */
	public static final class CartItem {
		public int id;
		public String memberId;
		public int serviceId;
		public String addTime;
	}

	private final Map<String, Member> members = new LinkedHashMap<String, Member>();
	private final Map<Integer, Category> categories = new LinkedHashMap<Integer, Category>();
	private final Map<Integer, Service> services = new LinkedHashMap<Integer, Service>();
	private final Map<Integer, Offer> offers = new LinkedHashMap<Integer, Offer>();
	private final List<Advert> adverts = new ArrayList<Advert>();
	private final List<Place> places = new ArrayList<Place>();
	private final Map<String, SmsCode> smsCodes = new LinkedHashMap<String, SmsCode>();
	private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	private final Map<Integer, CartItem> cart = new LinkedHashMap<Integer, CartItem>();
	private final SecureRandom random = new SecureRandom();

	/** App version record (More.svc/CheackAppVersion). */
	public int clientType = 1;
	public String appVersion = "1.0";
	public boolean appForced;
	public String appContent = "";
	public String appUrl;
	/** Polling interval told to the provider's app, in seconds; null keeps the app's own. */
	public Integer serPolling = 60;
	/** How long an SMS code stays valid. */
	public int smsCodeMinutes = 10;

	private long nextOrderId;
	private int nextOrderSeq;

	/** Replaces the whole content with the seed file's. */
	public synchronized void load(File seed) throws IOException {
		JSONObject s;
		try {
			s = new JSONObject(new String(Files.readAllBytes(seed.toPath()), "UTF-8"));
		} catch (org.json.JSONException e) {
			throw new IOException("bad seed " + seed + ": " + e.getMessage(), e);
		}
		members.clear();
		categories.clear();
		services.clear();
		offers.clear();
		adverts.clear();
		places.clear();
		smsCodes.clear();
		orders.clear();
		cart.clear();
		nextOrderId = 1001;
		nextOrderSeq = 1;

		JSONObject v = s.optJSONObject("appVersion");
		if (v != null) {
			clientType = v.optInt("clientType", 1);
			appVersion = v.optString("version", "1.0");
			appForced = v.optBoolean("is_forced", false);
			appContent = v.optString("content", "");
			appUrl = opt(v, "url");
		}
		serPolling = s.isNull("serPolling") ? null : Integer.valueOf(s.optInt("serPolling", 60));
		smsCodeMinutes = s.optInt("smsCodeMinutes", 10);

		JSONArray a = s.optJSONArray("categories");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			Category c = new Category();
			c.workCate = o.optInt("workCate");
			c.name = o.optString("name");
			categories.put(c.workCate, c);
		}
		a = s.optJSONArray("services");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			Service x = new Service();
			x.id = o.optInt("id");
			x.workCate = o.optInt("workCate");
			x.service_name = o.optString("service_name");
			x.price = new BigDecimal(o.optString("price", "0"));
			x.unit = o.optString("unit", "次");
			x.description = o.optString("description", "");
			services.put(x.id, x);
		}
		a = s.optJSONArray("members");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			Member m = new Member();
			m.id = o.optString("id");
			m.phone = o.optString("phone");
			m.pwd = o.has("pwd") ? o.optString("pwd").toLowerCase() : md5(o.optString("password"));
			m.username = o.optString("username", "CM" + m.id);
			m.nick_name = o.optString("nick_name", m.phone);
			m.head_ico = opt(o, "head_ico");
			m.is_service_provider = o.optBoolean("is_service_provider", false);
			m.is_seller = o.optBoolean("is_seller", false);
			JSONObject p = o.optJSONObject("provider");
			if (p != null) {
				m.true_name = opt(p, "true_name");
				m.providerAddress = opt(p, "address");
				m.work_state = p.optString("work_state", "0");
				m.idNum = opt(p, "idNum");
				m.audit_state = p.optString("audit_state", "1");
				m.auditSuggest = p.optString("auditSuggest", "");
				JSONArray offered = p.optJSONArray("offers");
				JSONObject prices = p.optJSONObject("prices");
				for (Service x : services.values()) {
					if (offered == null || contains(offered, x.id)) {
						Offer f = new Offer();
						f.id = 5001 + offers.size();
						f.providerId = m.id;
						f.internalId = x.id;
						f.price = prices != null && prices.has(String.valueOf(x.id))
								? new BigDecimal(prices.optString(String.valueOf(x.id))) : x.price;
						f.unit = x.unit;
						f.pic_url = "/service/" + x.id + "/banner.jpg";
						f.description = x.description;
						offers.put(f.id, f);
					}
				}
			}
			JSONObject ad = o.optJSONObject("address");
			if (ad != null) {
				Address d = new Address();
				d.provinceId = opt(ad, "provinceId");
				d.cityId = opt(ad, "cityId");
				d.areaId = opt(ad, "areaId");
				d.address = opt(ad, "address");
				m.address = d;
			}
			members.put(m.id, m);
		}
		a = s.optJSONArray("adverts");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			Advert d = new Advert();
			d.adId = o.optInt("adId");
			d.pic_url = opt(o, "pic_url");
			d.pic_name = o.optString("pic_name", "");
			d.pic_content = o.optString("pic_content", "");
			d.pic_goal_link = o.optString("pic_goal_link", "");
			d.ad_name = o.optString("ad_name", "");
			adverts.add(d);
		}
		loadPlaces(s.optJSONArray("places"));
		signInDays.clear();
		profiles.clear();
		loadCoupons(s.optJSONObject("coupons"));
		loadProvider(s.optJSONObject("provider"));
		loadMore(s.optJSONObject("more"));
		loadShop(s.optJSONObject("shop"));
	}

	private void loadPlaces(JSONArray a) {
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			Place p = new Place();
			p.name = o.optString("name");
			p.city = o.optString("city");
			p.district = o.optString("district");
			p.lat = o.optDouble("lat");
			p.lng = o.optDouble("lng");
			places.add(p);
		}
	}

	/** The places of the city whose name contains the text. */
	public synchronized List<Place> places(String text, String city) {
		List<Place> found = new ArrayList<Place>();
		for (Place p : places) {
			if (p.city.equals(city) && p.name.contains(text)) {
				found.add(p);
			}
		}
		return found;
	}

	/** The place whose name the street begins with, or null. */
	public synchronized Place placeOf(String street) {
		for (Place p : places) {
			if (street.startsWith(p.name)) {
				return p;
			}
		}
		return null;
	}

	private static boolean contains(JSONArray a, int id) {
		for (int i = 0; i < a.length(); i++) {
			if (a.optInt(i) == id) {
				return true;
			}
		}
		return false;
	}

	private static String opt(JSONObject o, String key) {
		return o.has(key) && !o.isNull(key) ? o.optString(key) : null;
	}

	// ---- members ----

	/** The member with this phone, or null. */
	public synchronized Member member(String phone) {
		if (phone == null) {
			return null;
		}
		for (Member m : members.values()) {
			if (phone.equals(m.phone)) {
				return m;
			}
		}
		return null;
	}

	/** The member with this id, or null. */
	public synchronized Member memberById(String id) {
		return id == null ? null : members.get(id.trim());
	}

	/** The member whose invite code (last 6 characters of the id) this is, or null. */
	public synchronized Member memberByInviteCode(String code) {
		if (code == null || code.length() != 6) {
			return null;
		}
		for (Member m : members.values()) {
			if (m.id.length() >= 6 && m.inviteCode().equals(code)) {
				return m;
			}
		}
		return null;
	}

	/** Adds a new member with the next free numeric id. */
	synchronized Member addMember(String phone, String pwdMd5, String nickName) {
		long max = 10000000L;
		for (String id : members.keySet()) {
			try {
				max = Math.max(max, Long.parseLong(id));
			} catch (NumberFormatException ignored) {
				// not numeric: not counted
			}
		}
		Member m = new Member();
		m.id = String.valueOf(max + 1);
		m.phone = phone;
		m.pwd = pwdMd5 == null ? null : pwdMd5.toLowerCase();
		m.username = "CM" + m.id;
		m.nick_name = nickName;
		members.put(m.id, m);
		return m;
	}

	/** The member's delivery address, or null. */
	public synchronized Address address(String memberId) {
		Member m = memberById(memberId);
		return m == null ? null : m.address;
	}

	// ---- catalogue ----

	public synchronized List<Category> categories() {
		return new ArrayList<Category>(categories.values());
	}

	public synchronized Category category(int workCate) {
		return categories.get(workCate);
	}

	/** The catalogue services of a category, in id order. */
	public synchronized List<Service> services(int workCate) {
		List<Service> l = new ArrayList<Service>();
		for (Service s : services.values()) {
			if (s.workCate == workCate) {
				l.add(s);
			}
		}
		return l;
	}

	public synchronized Service service(int internalId) {
		return services.get(internalId);
	}

	public synchronized Offer offer(int serviceId) {
		return offers.get(serviceId);
	}

	/** The live offers of a catalogue service. */
	public synchronized List<Offer> offersOf(int internalId) {
		List<Offer> l = new ArrayList<Offer>();
		for (Offer f : offers.values()) {
			if (f.internalId == internalId) {
				l.add(f);
			}
		}
		return l;
	}

	// ---- adverts and app version ----

	public synchronized List<Advert> adverts() {
		return new ArrayList<Advert>(adverts);
	}

	/** Removes every advert (the app then shows its bundled pictures). */
	public synchronized void clearAdverts() {
		adverts.clear();
	}

	/** Sets the version the server announces and whether updating is forced. */
	public synchronized void setAppVersion(String version, boolean forced) {
		appVersion = version;
		appForced = forced;
	}

	// ---- SMS codes ----

	/** Issues a new 6-digit code for the phone (replacing the previous one) and prints it. */
	synchronized String issueSmsCode(String phone) {
		SmsCode c = new SmsCode();
		c.phone = phone;
		c.code = String.format("%06d", random.nextInt(1000000));
		c.issuedAt = System.currentTimeMillis();
		c.expiresAt = c.issuedAt + smsCodeMinutes * 60000L;
		smsCodes.put(phone, c);
		System.out.println("SMS to " + phone + ": " + c.code);
		return c.code;
	}

	/** The last code issued for the phone, or null. */
	public synchronized String smsCode(String phone) {
		SmsCode c = smsCodes.get(phone);
		return c == null ? null : c.code;
	}

	/**
	 * Whether code is the phone's last code, not expired and not yet used for this action;
	 * with consume it is then marked as used for the action.
	 */
	synchronized boolean checkSmsCode(String phone, String code, String action, boolean consume) {
		SmsCode c = phone == null ? null : smsCodes.get(phone);
		if (c == null || code == null || !c.code.equals(code.trim())
				|| System.currentTimeMillis() > c.expiresAt || c.usedFor.contains(action)) {
			return false;
		}
		if (consume) {
			c.usedFor.add(action);
		}
		return true;
	}

	// ---- orders ----

	/** The orders a member placed, newest first. */
	public synchronized List<Order> ordersOfMember(String memberId) {
		List<Order> l = new ArrayList<Order>();
		for (Order o : orders.values()) {
			if (o.memberId.equals(memberId)) {
				l.add(0, o);
			}
		}
		return l;
	}

	/** The orders assigned to a provider, newest first. */
	public synchronized List<Order> ordersOfProvider(String providerId) {
		List<Order> l = new ArrayList<Order>();
		for (Order o : orders.values()) {
			if (o.providerId.equals(providerId)) {
				l.add(0, o);
			}
		}
		return l;
	}

	/** Stores a new order, giving it the next orderId and an order number. */
	public synchronized Order addOrder(Order o) {
		o.orderId = String.valueOf(nextOrderId++);
		o.orderNo = new SimpleDateFormat("yyyyMMdd").format(new Date())
				+ String.format("%06d", nextOrderSeq++);
		o.createTime = now();
		orders.put(o.orderId, o);
		return o;
	}

	/** The order with this id, or null. */
	public synchronized Order order(String orderId) {
		return orderId == null ? null : orders.get(orderId.trim());
	}

	// ---- cart ----

	/** The member's cart, newest first. */
	public synchronized List<CartItem> cart(String memberId) {
		List<CartItem> l = new ArrayList<CartItem>();
		for (CartItem c : cart.values()) {
			if (c.memberId.equals(memberId)) {
				l.add(0, c);
			}
		}
		return l;
	}

	/** Puts a provider's offer in the member's cart (once: an offer already there is answered). */
	public synchronized CartItem addToCart(String memberId, int serviceId) {
		for (CartItem c : cart.values()) {
			if (c.memberId.equals(memberId) && c.serviceId == serviceId) {
				return c;
			}
		}
		CartItem c = new CartItem();
		c.id = cart.size() == 0 ? 1 : java.util.Collections.max(cart.keySet()) + 1;
		c.memberId = memberId;
		c.serviceId = serviceId;
		c.addTime = now();
		cart.put(c.id, c);
		return c;
	}

	/** Removes the member's cart item; false when the member has no such item. */
	synchronized boolean removeFromCart(String memberId, int id) {
		CartItem c = cart.get(id);
		if (c == null || !c.memberId.equals(memberId)) {
			return false;
		}
		cart.remove(id);
		return true;
	}

	// ---- the "me" page ----

	/** The day (yyyy-MM-dd) each member last signed in (MemberSignIn), by member id. */
	private final Map<String, String> signInDays = new LinkedHashMap<String, String>();

	/** Records the member's sign-in for today; false when the member already signed in today. */
	synchronized boolean signInToday(String memberId) {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		return !today.equals(signInDays.put(memberId, today));
	}

	// ---- coupons, activities, lucky draw, invites ----

	/**
	 * A coupon rule: codeType 0 a voucher (tiers of [price_min, price_max, amount off]), 1 a
	 * discount (discount = tenths paid, 8 for 8折); valid until activityEndTime (yyyy/M/d H:mm:ss).
	 */
	public static final class CouponRule {
		public int id;
		public int codeType;
		public String ticketName;
		public int discount;
		public String activityBeginTime;
		public String activityEndTime;
		public List<int[]> tiers = new ArrayList<int[]>();
	}

	/** A coupon code of a rule; memberId is the wallet holding it (null: not yet added). */
	public static final class Coupon {
		public String code;
		public int ruleId;
		public String memberId;
		/** 0 usable, 1 used, 2 locked. */
		public int is_use;
	}

	/** An activity; id 1 is the lucky draw, with its prize table and its share and invite texts. */
	public static final class Activity {
		public int id;
		public String name;
		public String banner;
		public String img;
		public String remark;
		public String beginTime;
		public String endTime;
		public JSONObject share;
		public JSONObject invite;
	}

	/** A prize of the draw: its slot on the wheel (1..8), name, picture and weight. */
	public static final class Prize {
		public int attachId;
		public String name;
		public String img;
		public int weight;
	}

	/** A prize a member won. */
	public static final class Winning {
		public String prizeName;
		public String prizeImg;
		public String date;
	}

	private final Map<Integer, CouponRule> couponRules = new LinkedHashMap<Integer, CouponRule>();
	private final Map<String, Coupon> coupons = new LinkedHashMap<String, Coupon>();
	private final Map<Integer, Activity> activities = new LinkedHashMap<Integer, Activity>();
	private final List<Prize> prizes = new ArrayList<Prize>();
	private final Map<String, Integer> luckNums = new LinkedHashMap<String, Integer>();
	private final Map<String, List<Winning>> winnings = new LinkedHashMap<String, List<Winning>>();

	/** Loads the seed's "coupons" section (may be null). */
	private void loadCoupons(JSONObject seed) {
		couponRules.clear();
		coupons.clear();
		activities.clear();
		prizes.clear();
		luckNums.clear();
		winnings.clear();
		if (seed == null) {
			return;
		}
		JSONArray a = seed.optJSONArray("rules");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			CouponRule r = new CouponRule();
			r.id = o.optInt("id");
			r.codeType = o.optInt("codeType");
			r.ticketName = o.optString("ticketName");
			r.discount = o.optInt("discount");
			r.activityBeginTime = o.optString("activityBeginTime");
			r.activityEndTime = o.optString("activityEndTime");
			JSONArray t = o.optJSONArray("tiers");
			for (int j = 0; t != null && j < t.length(); j++) {
				JSONArray x = t.optJSONArray(j);
				r.tiers.add(new int[] { x.optInt(0), x.optInt(1), x.optInt(2) });
			}
			couponRules.put(r.id, r);
		}
		a = seed.optJSONArray("codes");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			Coupon c = new Coupon();
			c.code = o.optString("code");
			c.ruleId = o.optInt("ruleId");
			c.memberId = opt(o, "memberId");
			c.is_use = o.optInt("is_use");
			coupons.put(c.code, c);
		}
		a = seed.optJSONArray("activities");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			Activity v = new Activity();
			v.id = o.optInt("id");
			v.name = o.optString("name");
			v.banner = o.optString("banner");
			v.img = o.optString("img");
			v.remark = o.optString("remark");
			v.beginTime = o.optString("beginTime");
			v.endTime = o.optString("endTime");
			v.share = o.optJSONObject("share");
			v.invite = o.optJSONObject("invite");
			activities.put(v.id, v);
		}
		a = seed.optJSONArray("prizes");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			Prize p = new Prize();
			p.attachId = o.optInt("attachId");
			p.name = o.optString("name");
			p.img = o.optString("img");
			p.weight = o.optInt("weight", 1);
			prizes.add(p);
		}
		JSONObject n = seed.optJSONObject("luckNums");
		for (java.util.Iterator<String> it = n == null ? null : n.keys(); it != null && it.hasNext();) {
			String id = it.next();
			luckNums.put(id, n.optInt(id));
		}
	}

	public synchronized CouponRule couponRule(int id) {
		return couponRules.get(id);
	}

	/** The coupon with this code, or null. */
	public synchronized Coupon coupon(String code) {
		return code == null ? null : coupons.get(code.trim());
	}

	/** The member's wallet of the type (0 voucher, 1 discount, 2 all). */
	public synchronized List<Coupon> wallet(String memberId, int ticketType) {
		List<Coupon> l = new ArrayList<Coupon>();
		for (Coupon c : coupons.values()) {
			if (memberId.equals(c.memberId)
					&& (ticketType == 2 || couponRules.get(c.ruleId).codeType == ticketType)) {
				l.add(c);
			}
		}
		return l;
	}

	/** Takes the coupon out of its wallet for good. */
	synchronized void removeCoupon(String code) {
		coupons.remove(code);
	}

	/** Whether a "yyyy/M/d H:mm:ss" time has passed. */
	static boolean past(String time) {
		try {
			return new SimpleDateFormat("yyyy/M/d H:mm:ss").parse(time).getTime() < System.currentTimeMillis();
		} catch (java.text.ParseException e) {
			return true;
		}
	}

	/** The activities, in seed order. */
	public synchronized List<Activity> activities() {
		return new ArrayList<Activity>(activities.values());
	}

	public synchronized Activity activity(int id) {
		return activities.get(id);
	}

	/** Draws left for the member. */
	public synchronized int luckNum(String memberId) {
		Integer n = luckNums.get(memberId);
		return n == null ? 0 : n;
	}

	public synchronized void setLuckNum(String memberId, int n) {
		luckNums.put(memberId, n);
	}

	/** Uses one of the member's draws: a prize of the table at random by weight, kept as won. */
	synchronized Prize draw(String memberId) {
		int total = 0;
		for (Prize p : prizes) {
			total += p.weight;
		}
		int r = random.nextInt(total);
		Prize won = prizes.get(0);
		for (Prize p : prizes) {
			if ((r -= p.weight) < 0) {
				won = p;
				break;
			}
		}
		luckNums.put(memberId, luckNum(memberId) - 1);
		Winning w = new Winning();
		w.prizeName = won.name;
		w.prizeImg = won.img;
		w.date = new SimpleDateFormat("yyyy/M/d H:mm:ss").format(new Date());
		winnings(memberId).add(0, w);
		return won;
	}

	/** The member's prizes, newest first. */
	public synchronized List<Winning> winnings(String memberId) {
		List<Winning> l = winnings.get(memberId);
		if (l == null) {
			l = new ArrayList<Winning>();
			winnings.put(memberId, l);
		}
		return l;
	}

	// ---- settings, messages, becoming a provider ----

	/** What a member sets on the settings page beside the Member fields: e-mail and gender. */
	public static final class Profile {
		public String email = "";
		/** "1" male, "0" female, "" not set. */
		public String sex = "";
	}

	private final Map<String, Profile> profiles = new LinkedHashMap<String, Profile>();

	/** The member's profile (an empty one the first time). */
	public synchronized Profile profile(String memberId) {
		Profile p = profiles.get(memberId);
		if (p == null) {
			p = new Profile();
			profiles.put(memberId, p);
		}
		return p;
	}

	// ---- the provider's home ----

	/** A group of the skill tree; its skills are service categories (workCate). */
	public static final class SkillGroup {
		public int id;
		public String name;
		public String description;
		public List<Integer> workCates = new ArrayList<Integer>();
	}

	/** An important notice of the platform to the providers. */
	public static final class Notice {
		public int id;
		public int type;
		public String title;
		public String author;
		public String content;
		public String img_url;
		public String begin_time;
		public String update_time;
		public String status;
	}

	private final List<SkillGroup> skillGroups = new ArrayList<SkillGroup>();
	private final List<Notice> notices = new ArrayList<Notice>();
	/** Per provider id: the introduction, and the skills as comma-joined workCates. */
	private final Map<String, String> introductions = new LinkedHashMap<String, String>();
	private final Map<String, String> skills = new LinkedHashMap<String, String>();
	/** Per provider id: the shop's photos by name ("qualification", "img1".."img6") as picture paths. */
	private final Map<String, Map<String, String>> photos = new LinkedHashMap<String, Map<String, String>>();
	/** Uploaded pictures (JPEG) by path ("/upload/..."). */
	private final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();

	/** Loads the seed's "provider" section (may be null). */
	private void loadProvider(JSONObject seed) {
		skillGroups.clear();
		notices.clear();
		introductions.clear();
		skills.clear();
		uploads.clear();
		photos.clear();
		JSONObject ph = seed == null ? null : seed.optJSONObject("photos");
		for (java.util.Iterator<String> it = ph == null ? null : ph.keys(); it != null && it.hasNext();) {
			String id = it.next();
			Map<String, String> m = new LinkedHashMap<String, String>();
			for (java.util.Iterator<String> k = ph.optJSONObject(id).keys(); k.hasNext();) {
				String name = k.next();
				m.put(name, ph.optJSONObject(id).optString(name));
			}
			photos.put(id, m);
		}
		JSONArray a = seed == null ? null : seed.optJSONArray("skillGroups");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			SkillGroup g = new SkillGroup();
			g.id = o.optInt("id");
			g.name = o.optString("name");
			g.description = opt(o, "description");
			JSONArray w = o.optJSONArray("workCates");
			for (int j = 0; w != null && j < w.length(); j++) {
				g.workCates.add(w.optInt(j));
			}
			skillGroups.add(g);
		}
		a = seed == null ? null : seed.optJSONArray("notices");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			Notice n = new Notice();
			n.id = o.optInt("id");
			n.type = o.optInt("type");
			n.title = o.optString("title");
			n.author = o.optString("author");
			n.content = o.optString("content");
			n.img_url = opt(o, "img_url");
			n.begin_time = o.optString("begin_time");
			n.update_time = o.optString("update_time", n.begin_time);
			n.status = o.optString("status", "1");
			notices.add(n);
		}
		JSONObject intro = seed == null ? null : seed.optJSONObject("introductions");
		// A provider's skills start as the categories of the services it offers.
		for (Member m : members.values()) {
			if (m.is_service_provider) {
				if (intro != null && intro.has(m.id)) {
					introductions.put(m.id, intro.optString(m.id));
				}
				Set<Integer> cates = new java.util.LinkedHashSet<Integer>();
				for (Offer f : offersOfProvider(m.id)) {
					cates.add(services.get(f.internalId).workCate);
				}
				skills.put(m.id, join(cates));
			}
		}
	}

	static String join(Iterable<?> items) {
		StringBuilder sb = new StringBuilder();
		for (Object o : items) {
			sb.append(sb.length() == 0 ? "" : ",").append(o);
		}
		return sb.toString();
	}

	public synchronized List<SkillGroup> skillGroups() {
		return new ArrayList<SkillGroup>(skillGroups);
	}

	/** The provider's introduction, or null. */
	public synchronized String introduction(String providerId) {
		return introductions.get(providerId);
	}

	public synchronized void setIntroduction(String providerId, String text) {
		introductions.put(providerId, text);
	}

	/** The provider's skills: comma-joined workCates ("" for none). */
	public synchronized String skill(String providerId) {
		String s = skills.get(providerId);
		return s == null ? "" : s;
	}

	public synchronized void setSkill(String providerId, String csv) {
		skills.put(providerId, csv);
	}

	/** The provider's published services (offers), in id order. */
	public synchronized List<Offer> offersOfProvider(String providerId) {
		List<Offer> l = new ArrayList<Offer>();
		for (Offer f : offers.values()) {
			if (f.providerId.equals(providerId)) {
				l.add(f);
			}
		}
		return l;
	}

	/** Publishes a catalogue service for the provider at the catalogue's price. */
	public synchronized Offer publish(String providerId, Service x) {
		Offer f = new Offer();
		f.id = offers.isEmpty() ? 5001 : java.util.Collections.max(offers.keySet()) + 1;
		f.providerId = providerId;
		f.internalId = x.id;
		f.price = x.price;
		f.unit = x.unit;
		f.pic_url = "/service/" + x.id + "/banner.jpg";
		f.description = x.description;
		offers.put(f.id, f);
		return f;
	}

	public synchronized void unpublish(int serviceId) {
		offers.remove(serviceId);
	}

	public synchronized List<Notice> notices() {
		return new ArrayList<Notice>(notices);
	}

	/** Adds a notice after the others (tests set notices up with this). */
	public synchronized void addNotice(Notice n) {
		notices.add(n);
	}

	/** The picture path of the provider's shop photo, or null. */
	public synchronized String photo(String providerId, String name) {
		Map<String, String> m = photos.get(providerId);
		return m == null ? null : m.get(name);
	}

	/** Keeps an uploaded picture and answers its path. */
	synchronized String putUpload(String name, byte[] jpeg) {
		String path = "/upload/" + name + "-" + (uploads.size() + 1) + ".jpg";
		uploads.put(path, jpeg);
		return path;
	}

	public synchronized byte[] upload(String path) {
		return uploads.get(path);
	}

	// ---- share for a gift, more, updates ----

	/** A gift claimed by sharing (Member.svc/MemberShareGift), one per member. */
	public static final class GiftClaim {
		public String memberId;
		public String acceptName;
		public String provinceId;
		public String cityId;
		public String areaId;
		public String address;
		public String phone;
		public String shareType;
		public String day;
	}

	/** A message from the feedback page (More.svc/FeedBack). */
	public static final class Feedback {
		public String user_info;
		public String feedback_info;
		public String user_id;
		public String time;
	}

	/** The share-for-a-gift campaign: "open", "ended" or "paused"; gifts a day; the city it runs in. */
	public String giftState = "open";
	public int giftsPerDay = 100;
	public String giftCityId = "76";
	private final Map<String, GiftClaim> giftClaims = new LinkedHashMap<String, GiftClaim>();
	private final List<Feedback> feedbacks = new ArrayList<Feedback>();

	/** Loads the seed's "more" section (may be null). */
	private void loadMore(JSONObject seed) {
		giftClaims.clear();
		feedbacks.clear();
		JSONObject g = seed == null ? null : seed.optJSONObject("shareGift");
		giftState = g == null ? "open" : g.optString("state", "open");
		giftsPerDay = g == null ? 100 : g.optInt("perDay", 100);
		giftCityId = g == null ? "76" : g.optString("cityId", "76");
	}

	/** Sets the campaign's state ("open", "ended", "paused") and its gifts a day. */
	public synchronized void setGiftCampaign(String state, int perDay) {
		giftState = state;
		giftsPerDay = perDay;
	}

	/** The member's claimed gift, or null. */
	public synchronized GiftClaim giftClaim(String memberId) {
		return giftClaims.get(memberId);
	}

	/** How many gifts were claimed today. */
	synchronized int giftsToday() {
		String today = Store.now().substring(0, 10);
		int n = 0;
		for (GiftClaim g : giftClaims.values()) {
			if (g.day.equals(today)) {
				n++;
			}
		}
		return n;
	}

	synchronized void addGiftClaim(GiftClaim g) {
		g.day = Store.now().substring(0, 10);
		giftClaims.put(g.memberId, g);
	}

	/** The feedback received, oldest first. */
	public synchronized List<Feedback> feedbacks() {
		return new ArrayList<Feedback>(feedbacks);
	}

	synchronized void addFeedback(Feedback f) {
		f.time = Store.now();
		feedbacks.add(f);
	}

	// ---- older shop and search screens ----

	/** Where a provider works: T_city ids of its city and district, the district's name, a point. */
	public static final class Region {
		public int cityId;
		public int areaId;
		public String area_name;
		public double lat;
		public double lng;
	}

	/** Per provider id: its region. */
	private final Map<String, Region> regions = new LinkedHashMap<String, Region>();

	/** Loads the seed's "shop" section (may be null). */
	private void loadShop(JSONObject seed) {
		regions.clear();
		JSONObject r = seed == null ? null : seed.optJSONObject("regions");
		for (java.util.Iterator<String> it = r == null ? null : r.keys(); it != null && it.hasNext();) {
			String id = it.next();
			JSONObject o = r.optJSONObject(id);
			Region g = new Region();
			g.cityId = o.optInt("cityId");
			g.areaId = o.optInt("areaId");
			g.area_name = o.optString("area_name");
			g.lat = o.optDouble("lat");
			g.lng = o.optDouble("lng");
			regions.put(id, g);
		}
	}

	/** The service providers, in id order. */
	public synchronized List<Member> providers() {
		List<Member> l = new ArrayList<Member>();
		for (Member m : members.values()) {
			if (m.is_service_provider) {
				l.add(m);
			}
		}
		return l;
	}

	/** The provider's region, or null when it has none. */
	public synchronized Region region(String providerId) {
		return regions.get(providerId);
	}

	// ---- helpers ----

	/** Rows of one list page. */
	static final int PAGE = 10;

	/** The number of pages of n rows. */
	static int pages(int n) {
		return (n + PAGE - 1) / PAGE;
	}

	/** The rows of page pageIndex (from 1). */
	static <T> List<T> page(List<T> l, int pageIndex) {
		int from = Math.min(Math.max(0, (pageIndex - 1) * PAGE), l.size());
		return l.subList(from, Math.min(l.size(), from + PAGE));
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** Lower-case MD5 hex, as the app's BaseHttp.stringToMD5. */
	static String md5(String s) {
		try {
			byte[] h = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : h) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A money amount as the app shows it: "50", "12.5". */
	static String money(BigDecimal v) {
		if (v == null) {
			return "0";
		}
		return v.stripTrailingZeros().toPlainString();
	}
}
