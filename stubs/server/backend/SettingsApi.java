// Part of the backend stand-in (stubs/server): settings, profile changes and becoming a provider.
package backend;

import backend.Backend.Reply;
import backend.Store.Member;

final class SettingsApi {

	private SettingsApi() {
	}

	static void register(final Backend b) {
		final Store store = b.store();

		// {id, nickName} -> the member's nickname
		b.svc("Member.svc", "MemberEditNickName", c -> {
			Member m = store.memberById(c.str("id"));
			if (m == null) {
				return Reply.of(3, "请重新登录！");
			}
			String nick = c.text("nickName");
			if (nick.equals("")) {
				return Reply.of(1, "昵称不能为空");
			}
			m.nick_name = nick;
			return Reply.of(0, "昵称修改成功");
		});

		// {id, sex "1" male / "0" female} -> the member's gender
		b.svc("Member.svc", "MemberEditGender", c -> {
			Member m = store.memberById(c.str("id"));
			if (m == null) {
				return Reply.of(3, "请重新登录！");
			}
			String sex = c.text("sex");
			if (!sex.equals("1") && !sex.equals("0")) {
				return Reply.of(1, "请选择性别");
			}
			store.profile(m.id).sex = sex;
			return Reply.of(0, "性别修改成功");
		});

		// {id, email} -> the member's e-mail
		b.svc("Member.svc", "MemberEditEmail", c -> {
			Member m = store.memberById(c.str("id"));
			if (m == null) {
				return Reply.of(3, "请重新登录！");
			}
			String email = c.text("email");
			if (!email.matches("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")) {
				return Reply.of(1, "邮箱格式不正确");
			}
			store.profile(m.id).email = email;
			return Reply.of(0, "邮箱修改成功");
		});

		// {id, pwd (MD5 of the old password), newpwd (MD5)} -> the new password when the old one matches
		b.svc("Member.svc", "MemberEditPassword", c -> {
			Member m = store.memberById(c.str("id"));
			if (m == null) {
				return Reply.of(3, "请重新登录！");
			}
			if (m.pwd == null || !m.pwd.equalsIgnoreCase(c.text("pwd"))) {
				return Reply.of(1, "原密码错误");
			}
			String newpwd = c.text("newpwd");
			if (newpwd.equals("")) {
				return Reply.of(1, "密码不能为空");
			}
			m.pwd = newpwd.toLowerCase();
			return Reply.of(0, "密码修改成功");
		});

		// {bindPhone, id} -> a code sent to the new number, when it is a mobile number no member uses
		b.svc("Member.svc", "MemberEditPhoneByGetVcode", c -> {
			Member m = store.memberById(c.str("id"));
			if (m == null) {
				return Reply.of(3, "请重新登录！");
			}
			String phone = c.text("bindPhone");
			String refused = refusedPhone(store, m, phone);
			if (refused != null) {
				return Reply.of(1, refused);
			}
			store.issueSmsCode(phone);
			return Reply.of(0, "验证码已发送，请注意查收");
		});

		// {bindPhone, id, vcode} -> the new login phone when the code sent to it matches
		b.svc("Member.svc", "MemberEditPhoneByValidataVcode", c -> {
			Member m = store.memberById(c.str("id"));
			if (m == null) {
				return Reply.of(3, "请重新登录！");
			}
			String phone = c.text("bindPhone");
			String refused = refusedPhone(store, m, phone);
			if (refused != null) {
				return Reply.of(1, refused);
			}
			if (!store.checkSmsCode(phone, c.text("vcode"), "bindPhone", true)) {
				return Reply.of(1, "验证码错误或已过期");
			}
			m.phone = phone;
			return Reply.of(0, "手机号修改成功");
		});

		// {id, providerTrueName, idNum} -> the member becomes a provider under review (audit_state
		// "0"); Obj = the member's user object, as at sign-in
		b.svc("Member.svc", "MemberUpgradeServiceProvider", c -> {
			Member m = store.memberById(c.str("id"));
			if (m == null) {
				return Reply.of(3, "请重新登录！");
			}
			if (m.is_service_provider) {
				return Reply.of(1, "您已经是服务商");
			}
			String name = c.text("providerTrueName");
			String idNum = c.text("idNum");
			if (name.equals("") || idNum.equals("")) {
				return Reply.of(1, "请填写真实姓名和身份证号");
			}
			m.true_name = name;
			m.idNum = idNum;
			m.audit_state = "0";
			m.auditSuggest = "";
			m.is_service_provider = true;
			return Reply.ok("申请已提交，请等待审核", AccountApi.user(c, store, m));
		});
	}

	/** Why the member may not bind this phone, or null when it may. */
	private static String refusedPhone(Store store, Member m, String phone) {
		if (!AccountApi.isMobile(phone)) {
			return "请输入正确的手机号码";
		}
		if (phone.equals(m.phone)) {
			return "新手机号与原手机号相同";
		}
		if (store.member(phone) != null) {
			return "该手机号已被注册";
		}
		return null;
	}
}
