// Part of the backend stand-in (stubs/server): sign-in, SMS codes and registration.
package backend;

import backend.Backend.Call;
import backend.Backend.Reply;
import backend.Store.Member;

import org.json.JSONObject;

final class AccountApi {

	private AccountApi() {
	}

	/** The numbers the app accepts as mobile numbers (Baseclass.isMobileNum). */
	static boolean isMobile(String phone) {
		return phone != null && phone.matches("^1[3-9]\\d{9}$");
	}

	static void register(final Backend b) {
		final Store store = b.store();

		// {loginName (phone, or "CM"+id), pwd (MD5 hex), phoneModel, version, phoneScreenSize}
		// -> Guid + Obj {user, provider, tags}; State 1 + message otherwise
		b.svc("Member.svc", "MemberLogin", c -> {
			String name = c.text("loginName");
			Member m;
			if (name.matches("(?i)^cm\\d+$")) {
				m = store.memberById(name.substring(2));
			} else {
				m = store.member(name);
			}
			if (m == null) {
				return Reply.of(1, "用户名不存在");
			}
			String pwd = c.text("pwd");
			if (m.pwd == null || !m.pwd.equalsIgnoreCase(pwd)) {
				return Reply.of(1, "密码错误");
			}
			return loginReply(c, store, m);
		});

		// {phone} -> a new 6-digit code for the phone (printed, kept in the store)
		b.svc("Member.svc", "GetPhoneVcode", c -> {
			String phone = c.text("phone");
			if (!isMobile(phone)) {
				return Reply.of(1, "请输入正确的手机号码");
			}
			store.issueSmsCode(phone);
			return Reply.of(0, "验证码已发送，请注意查收");
		});

		// {phone, vcode, phoneScreenSize, version, phoneModel} -> login reply; State 7 for a
		// number not registered yet (the code is then left for the registration)
		b.svc("Member.svc", "DynamicLogin", c -> {
			String phone = c.text("phone");
			String vcode = c.text("vcode");
			if (!store.checkSmsCode(phone, vcode, "login", false)) {
				return Reply.of(1, "验证码错误或已过期");
			}
			Member m = store.member(phone);
			if (m == null) {
				return Reply.of(7, "该手机号尚未注册");
			}
			store.checkSmsCode(phone, vcode, "login", true);
			return loginReply(c, store, m);
		});

		// {vcode, phone, vcodeMD5} -> the password becomes vcodeMD5 when the code matches
		b.svc("Member.svc", "DynamicChangePassword", c -> {
			String phone = c.text("phone");
			Member m = store.member(phone);
			if (m == null) {
				return Reply.of(1, "该手机号尚未注册");
			}
			String md5 = c.text("vcodeMD5");
			if (md5.equals("")) {
				return Reply.of(1, "密码不能为空");
			}
			if (!store.checkSmsCode(phone, c.text("vcode"), "password", true)) {
				return Reply.of(1, "验证码错误或已过期");
			}
			m.pwd = md5.toLowerCase();
			return Reply.of(0, "已将验证码设为登录密码");
		});

		// {phone, mac, vcode} -> State 0 when the code is right (it stays valid for registering)
		b.svc("Member.svc", "ValidatatorRegisterVcode", c -> {
			if (!store.checkSmsCode(c.text("phone"), c.text("vcode"), "register", false)) {
				return Reply.of(1, "验证码错误或已过期");
			}
			return Reply.of(0, "验证码正确");
		});

		// {phone, nickName, email, pwd (MD5), sex, [inviteCode], phoneModel, version,
		// phoneScreenSize, isDynamicReg, vcode} -> Obj = the new user object
		b.svc("Member.svc", "PersonMemberRegister", c -> {
			String phone = c.text("phone");
			if (!isMobile(phone)) {
				return Reply.of(1, "请输入正确的手机号码");
			}
			if (store.member(phone) != null) {
				return Reply.of(1, "该手机号已注册，请直接登录。");
			}
			String vcode = c.text("vcode");
			if (!store.checkSmsCode(phone, vcode, "register", false)) {
				return Reply.of(1, "验证码错误或已过期");
			}
			String pwd = c.text("pwd");
			if (pwd.equals("")) {
				return Reply.of(1, "密码不能为空");
			}
			String invite = c.text("inviteCode");
			Member inviter = null;
			if (!invite.equals("")) {
				inviter = store.memberByInviteCode(invite);
				if (inviter == null) {
					return Reply.of(1, "邀请码无效");
				}
			}
			store.checkSmsCode(phone, vcode, "register", true);
			String nick = c.text("nickName");
			Member m = store.addMember(phone, pwd, nick.equals("") ? phone : nick);
			m.invitedBy = inviter == null ? null : inviter.id;
			if (inviter != null) {
				// as the invite text says: the inviter and the friend both earn a lucky draw
				store.setLuckNum(inviter.id, store.luckNum(inviter.id) + 1);
				store.setLuckNum(m.id, store.luckNum(m.id) + 1);
			}
			return Reply.ok("注册成功。", user(c, store, m));
		});

		// GET ?inviteCode=XXXXXX -> 200 when it is a member's code (last 6 characters of the id),
		// 9016 otherwise
		b.rest("OtherHelper", "CheckInviteCode", c -> {
			String code = c.text("inviteCode");
			JSONObject o = new JSONObject();
			o.put("inviteCode", code);
			if (store.memberByInviteCode(code) == null) {
				return Reply.of(9016, "邀请码不存在，请重新输入", o);
			}
			return Reply.of(200, "邀请码可以使用", o);
		});
	}

	/** The user object the app keeps (Data.init reads these keys in this order). */
	static JSONObject user(Call c, Store store, Member m) throws org.json.JSONException {
		JSONObject u = new JSONObject();
		u.put("id", m.id);
		u.put("username", m.username);
		u.put("head_ico", c.urlOrNull(m.head_ico));
		u.put("is_service_provider", m.is_service_provider);
		u.put("is_seller", m.is_seller);
		u.put("login_phonenum", m.phone);
		u.put("nick_name", m.nick_name);
		u.put("email", store.profile(m.id).email);
		u.put("sex", store.profile(m.id).sex);
		return u;
	}

	/** {State 0, Msg "登录成功", Guid, Obj {user, provider {true_name}, tags}}. */
	static Reply loginReply(Call c, Store store, Member m) throws org.json.JSONException {
		JSONObject provider = new JSONObject();
		provider.put("true_name", m.true_name == null ? JSONObject.NULL : m.true_name);
		JSONObject o = new JSONObject();
		o.put("user", user(c, store, m));
		o.put("provider", provider);
		o.put("tags", m.is_service_provider ? "member,provider" : "member");
		return Reply.ok("登录成功", o).with("Guid", m.id);
	}
}
