// Replacement backend server (stubs/): accounts, friends, invites, chat credentials, push ids, scan codes and news counters
package com.renvefen.server;

import com.renvefen.server.Server.Api;
import com.renvefen.server.Server.Call;
import com.renvefen.server.Server.Fail;
import com.renvefen.server.State.Friend;
import com.renvefen.server.State.Invite;
import com.renvefen.server.State.Quan;
import com.renvefen.server.State.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.renvefen.server.State.o;
import static com.renvefen.server.State.put;

final class AccountApi {

	private AccountApi() {}

	static void register(Map<String, Api> r) {
		r.put("user/reg", AccountApi::reg);
		r.put("user/myinfo", c -> c.st.viewU(c.me));
		r.put("myinfo", c -> c.st.viewU(c.me));
		r.put("user/modify", c -> modify(c));
		r.put("modify_userinfo", c -> o("userinfo", modify(c)));
		r.put("user/modify_role", AccountApi::modifyRole);
		r.put("user/modify_pwd", AccountApi::modifyPwd);
		r.put("user/modify_mobile_checkcode_sms", AccountApi::smsCode);
		r.put("user/modify_mobile", AccountApi::modifyMobile);
		r.put("user/set_disturb", c -> {
			c.me.disturb = "1".equals(c.s("status")) ? "1" : "0";
			return null;
		});
		r.put("user/get_disturb", c -> o("status", c.me.disturb));
		r.put("user/logout", c -> {
			c.st.endToken(c.token);
			c.me.clientIds.remove(c.s("clientid"));
			return null;
		});
		r.put("user/type_by_user", AccountApi::typeByUser);
		r.put("push/clientid_report", c -> {
			c.me.clientIds.add(c.need("clientid"));
			return null;
		});
		r.put("webtoken_get", c -> {
			c.me.webToken = c.st.hex(16);
			return o("token", c.me.webToken);
		});
		r.put("recommendcode_get", AccountApi::recommend);

		r.put("friend/get_list", c -> {
			c.st.take(c.me, "friend_change");
			return o("items", friends(c));
		});
		r.put("a/list_friend_quan", c -> {
			c.st.take(c.me, "friend_change");
			c.st.take(c.me, "quan_change");
			JSONArray quans = new JSONArray();
			for (Quan q : c.st.quansOf(c.me)) quans.put(c.st.viewQ(c.me, q));
			return o("friend_items", friends(c), "quan_items", quans);
		});
		r.put("friend/friend_detail", c -> c.st.viewDetail(c.me, other(c, "friend_id")));
		r.put("friend/friend_detail_by_mobile", c -> {
			User u = c.st.userByMobile(c.need("mobile"));
			if (u != null && u.registered) return c.st.viewDetail(c.me, u);
			c.desc = "该手机号尚未注册";
			return Server.NO_BODY;
		});
		r.put("friendinfo", AccountApi::friendInfo);
		r.put("friend/friend_delete", c -> unfriend(c, "friend_id"));
		r.put("delete_friend", c -> unfriend(c, "id"));
		r.put("friend/modify_nickname", c -> remark(c, "friend_id"));
		r.put("modify_friend", c -> remark(c, "id"));
		r.put("add_friends", AccountApi::addFriends);

		r.put("invite/add", AccountApi::inviteAdd);
		r.put("invite/get_list", AccountApi::inviteList);
		r.put("invite/accept", AccountApi::inviteAccept);
		r.put("invite/reinvite", c -> {
			Invite i = invite(c);
			if (i.from != c.me.id) throw new Fail(403, "只能重发自己发出的邀请");
			c.st.invite(c.me, c.st.user(i.to), i.type, i.quan);
			c.desc = "邀请已重新发送";
			return null;
		});
		r.put("invite/delete", c -> {
			Invite i = invite(c);
			if (i.from != c.me.id && !receives(c, i)) throw new Fail(403, "没有权限删除该邀请");
			c.st.invites.remove(i.id);
			c.desc = "邀请已删除";
			return null;
		});

		r.put("huanxin/get_huanxin_uinfo", c -> o("uid", String.valueOf(c.me.id), "password", c.me.hxPassword));
		r.put("huanxin/qun_on_off", c -> {
			Quan q = QuanApi.quan(c, "quan_id");
			if (!c.st.manages(c.me, q)) throw new Fail(403, "只有圈主或管理员可以设置群聊");
			q.hxOn = "1".equals(c.s("type"));
			if (q.hxOn && q.groupid.isEmpty()) q.groupid = "g" + q.id;
			c.st.quanChanged(q);
			return qun(c, q);
		});
		r.put("huanxin/get_qun_info", c -> qun(c, QuanApi.viewable(c, QuanApi.quan(c, "quan_id"))));
		r.put("huanxin/get_qun_bygroupid", c -> {
			String g = c.need("groupid");
			for (Quan q : c.st.quans.values()) if (!q.deleted && q.hxOn && q.groupid.equals(g)) return qun(c, QuanApi.viewable(c, q));
			throw new Fail(404, "群聊不存在");
		});
		r.put("huanxin/get_quan_qun_relations_byuid", c -> {
			JSONArray items = new JSONArray();
			for (Quan q : c.st.quansOf(c.me)) if (q.hxOn) items.put(qun(c, q));
			return o("items", items);
		});
		r.put("huanxin/set_all_disturb", c -> {
			c.me.hxDisturb = "1".equals(c.s("disturb")) ? "1" : "0";
			return o("huanxin_disturb", c.me.hxDisturb);
		});

		r.put("scanqrcode/get_scan_info", AccountApi::scan);
		r.put("getnew/index", AccountApi::news);
	}

	// ---- user

	private static Object reg(Call c) throws Fail {
		String mobile = c.need("mobile"), pwd = c.need("password");
		int role = c.i("role", 0);
		if (role != 0 && role != 1 && role != 2 && role != 4) throw new Fail(400, "身份选择有误");
		User u = c.st.userByMobile(mobile);
		if (u != null && u.registered) throw new Fail(409, "该手机号已注册");
		if (u == null) u = c.st.newUser(mobile);
		u.registered = true;
		u.pwd = State.hash(pwd);
		u.role = role;
		u.regTime = State.now();
		if (!c.s("name").isEmpty()) u.prof.put("name", c.s("name"));
		c.desc = "注册成功";
		return o("token", o("access_token", c.st.issueToken(u)), "userinfo", c.st.viewU(u));
	}

	private static JSONObject modify(Call c) {
		for (String k : State.PROFILE) if (c.has(k)) c.me.prof.put(k, c.s(k));
		if (c.has("icon")) {
			String icon = c.s("icon");
			c.me.prof.put("icon", State.variant(icon, "size"));
			c.me.prof.put("icon_big", State.variant(icon, "big"));
			c.me.prof.put("icon_ori", icon);
		}
		for (long f : c.me.friends.keySet()) c.st.bump(c.st.user(f), "friend_change");
		return c.st.viewU(c.me);
	}

	private static Object modifyRole(Call c) throws Fail {
		int role = c.i("role", -1);
		if (role != 0 && role != 1 && role != 2 && role != 4) throw new Fail(400, "身份选择有误");
		c.me.role = role;
		return null;
	}

	private static Object modifyPwd(Call c) throws Fail {
		if (!State.hash(c.s("password")).equals(c.me.pwd)) throw new Fail(403, "原密码错误");
		c.me.pwd = State.hash(c.need("new_password"));
		c.desc = "密码已修改";
		return null;
	}

	private static Object smsCode(Call c) throws Fail {
		String mobile = c.need("phone_number");
		User u = c.st.userByMobile(mobile);
		if (u != null && u.registered) throw new Fail(409, "该手机号已被使用");
		c.me.smsMobile = mobile;
		c.me.smsCode = c.st.digits(6);
		c.desc = "验证码已发送";
		return o("checkcode", c.me.smsCode);
	}

	private static Object modifyMobile(Call c) throws Fail {
		String mobile = c.need("phone_number");
		if (!State.hash(c.s("password")).equals(c.me.pwd)) throw new Fail(403, "密码错误");
		if (c.me.smsCode.isEmpty() || !mobile.equals(c.me.smsMobile) || !c.me.smsCode.equals(c.s("checkcode"))) {
			throw new Fail(403, "验证码错误");
		}
		User other = c.st.userByMobile(mobile);
		if (other != null && other.registered) throw new Fail(409, "该手机号已被使用");
		if (other != null) c.st.absorb(other, c.me);
		c.me.mobile = mobile;
		c.me.smsCode = "";
		c.desc = "手机号已修改";
		return null;
	}

	/** Which quan types this user may create and which parent types each type takes. */
	private static Object typeByUser(Call c) {
		String mine = c.me.role == 4 ? "0,1,2,4" : c.me.role == 2 ? "0,1,2" : c.me.role == 1 ? "0,1" : "0";
		JSONObject types = o("type_0", o("parent_num", "0", "p_type", ""), "type_1", o("parent_num", "1", "p_type", "2"),
				"type_2", o("parent_num", "1", "p_type", "4"), "type_4", o("parent_num", "0", "p_type", ""));
		return o("user", o("quan_type", mine), "quan_types", o("types", types));
	}

	static boolean mayCreate(User u, int type) {
		switch (type) {
		case 0: return true;
		case 1: return u.role == 1 || u.role == 2 || u.role == 4;
		case 2: return u.role == 2 || u.role == 4;
		case 4: return u.role == 4;
		default: return false;
		}
	}

	private static Object recommend(Call c) throws Fail {
		String mobile = c.need("mobile");
		JSONObject rec = c.st.recommends.get(c.me.id + ":" + mobile);
		if (rec == null) {
			rec = o("uid", String.valueOf(c.me.id), "mobile", mobile, "name", c.s("name"), "code", c.st.digits(6));
			c.st.recommends.put(c.me.id + ":" + mobile, rec);
		}
		return o("sms_content", "{TO}您好，我是{FROM}，推荐您使用看娃娃，注册时填写推荐码" + rec.optString("code") + "即可。");
	}

	// ---- friends

	private static JSONArray friends(Call c) {
		JSONArray items = new JSONArray();
		for (long f : c.me.friends.keySet()) items.put(c.st.viewF(c.me, c.st.user(f)));
		return items;
	}

	private static User other(Call c, String key) throws Fail {
		User u = c.st.user(c.id(key));
		if (u == null) throw new Fail(404, "用户不存在");
		return u;
	}

	private static Object friendInfo(Call c) throws Fail {
		User u = c.s("id").isEmpty() ? c.st.userByMobile(c.need("mobile")) : c.st.user(c.id("id"));
		if (u == null) throw new Fail(404, "用户不存在");
		return c.st.viewDetail(c.me, u);
	}

	private static Object unfriend(Call c, String key) throws Fail {
		User u = other(c, key);
		if (!c.st.isFriend(c.me, u)) throw new Fail(404, "对方不是你的好友");
		c.st.unfriend(c.me, u);
		c.desc = "删除好友成功";
		return null;
	}

	private static Object remark(Call c, String key) throws Fail {
		Friend f = c.me.friends.get(other(c, key).id);
		if (f == null) throw new Fail(404, "对方不是你的好友");
		if (c.has("nickname")) f.nickname = c.s("nickname");
		if (c.has("remarks")) f.remarks = c.s("remarks");
		c.desc = "修改成功";
		return new JSONObject();
	}

	/** Registered numbers become friends at once, unknown ones placeholders to invite by SMS; all may join a quan. */
	private static Object addFriends(Call c) throws Fail {
		Quan q = c.s("quan_id").isEmpty() ? null : QuanApi.quan(c, "quan_id");
		if (q != null && !QuanApi.mayAdd(c, q)) throw new Fail(403, "没有权限向该圈添加成员");
		JSONArray items = c.body == null ? null : c.body.optJSONArray("items");
		if (items == null) throw new Fail(400, "缺少参数：items");
		JSONArray added = new JSONArray(), invite = new JSONArray(), already = new JSONArray(), members = new JSONArray();
		for (int n = 0; n < items.length(); n++) {
			JSONObject it = items.optJSONObject(n);
			String mobile = it == null ? "" : it.optString("mobile").replace(" ", "").replace("-", "");
			if (mobile.isEmpty() || mobile.equals(c.me.mobile)) continue;
			User u = c.st.byMobileOrPlaceholder(mobile);
			if (!u.registered) {
				c.st.invite(c.me, u, 0, 0);
				invite.put(mobile);
			} else if (c.st.isFriend(c.me, u)) {
				already.put(mobile);
			} else {
				c.st.befriend(c.me, u);
				Friend f = c.me.friends.get(u.id);
				f.nickname = it.optString("nickname");
				f.remarks = it.optString("remarks");
				added.put(c.st.viewF(c.me, u));
			}
			if (q != null && !q.members.containsKey(u.id)) {
				QuanApi.checkRoom(q, 1);
				State.Member m = c.st.addMember(q, u, 0);
				m.nickname = it.optString("nickname");
				members.put(c.st.viewM(c.me, q, m));
			}
		}
		JSONObject r = o("invite_tpl_sms", "{$FROM}邀请您使用看娃娃，一起分享孩子成长的点滴。", "friends_new", added,
				"invite", invite, "already", already);
		if (q != null) put(r, "quan", o("member_count", q.members.size(), "member_added", members));
		c.desc = "添加成功";
		return r;
	}

	// ---- invites

	private static Invite invite(Call c) throws Fail {
		Invite i = c.st.invites.get(c.id("id"));
		if (i == null) throw new Fail(404, "邀请不存在或已处理");
		return i;
	}

	private static boolean receives(Call c, Invite i) {
		if (i.type == 0) return i.to == c.me.id;
		Quan q = c.st.quan(i.quan);
		return q != null && c.st.manages(c.me, q);
	}

	private static Object inviteAdd(Call c) throws Fail {
		String target = c.need("b_invite");
		if (c.i("type", 0) == 1) {
			Quan q = QuanApi.quan(c, "b_invite");
			if (q.members.containsKey(c.me.id)) throw new Fail(409, "你已经是该圈成员");
			c.st.invite(c.me, c.st.user(q.uid), 1, q.id);
			c.desc = "申请已发送";
			return null;
		}
		JSONArray noRegs = new JSONArray();
		for (String m : target.split(",")) {
			String mobile = m.trim();
			if (mobile.isEmpty() || mobile.equals(c.me.mobile)) continue;
			User u = c.st.byMobileOrPlaceholder(mobile);
			if (!u.registered) noRegs.put(mobile);
			if (!c.st.isFriend(c.me, u)) c.st.invite(c.me, u, 0, 0);
		}
		c.desc = "请求发送成功";
		return o("no_regs", noRegs);
	}

	private static Object inviteList(Call c) {
		c.st.take(c.me, "new_friend");
		JSONArray items = new JSONArray();
		List<Invite> all = new ArrayList<>(c.st.invites.values());
		for (int n = all.size() - 1; n >= 0; n--) {
			Invite i = all.get(n);
			boolean mine = i.from == c.me.id;
			if (!mine && !receives(c, i)) continue;
			User other = c.st.user(mine ? i.to : i.from);
			Quan q = i.type == 1 ? c.st.quan(i.quan) : null;
			if (other == null || (i.type == 1 && q == null)) continue;
			boolean quanSide = mine && q != null;
			items.put(o("id", String.valueOf(i.id), "type", i.type, "is_inviter", mine,
					"i_name", quanSide ? q.name : other.name(), "i_mobile", quanSide ? "" : other.mobile,
					"i_id", String.valueOf(other.id), "i_icon", other.p("icon"), "i_icon_big", other.p("icon_big"),
					"i_is_reg", other.registered ? "1" : "0",
					"quan_info", o("quan_id", q == null ? "" : String.valueOf(q.id), "quan_name", q == null ? "" : q.name)));
		}
		return o("items", items);
	}

	private static Object inviteAccept(Call c) throws Fail {
		Invite i = invite(c);
		if (!receives(c, i)) throw new Fail(403, "没有权限处理该邀请");
		User from = c.st.user(i.from);
		if (i.type == 0) {
			c.st.befriend(c.me, from);
			c.desc = "已添加为好友";
		} else {
			Quan q = c.st.quan(i.quan);
			QuanApi.checkRoom(q, 1);
			c.st.addMember(q, from, 0);
			c.desc = "已同意加入圈子";
		}
		c.st.invites.remove(i.id);
		return new JSONObject();
	}

	// ---- chat, scan, news

	private static JSONObject qun(Call c, Quan q) {
		JSONArray members = new JSONArray();
		for (long uid : q.members.keySet()) members.put(String.valueOf(uid));
		return o("quan_id", String.valueOf(q.id), "groupid", q.hxOn ? q.groupid : "", "name", q.name,
				"status", q.hxOn ? 1 : 0, "members", members);
	}

	private static Object scan(Call c) {
		String code = c.s("qr_code");
		for (User u : c.st.users.values()) {
			if (u.registered && u.qrcode.equals(code)) return o("type", 0, "data", o("id", String.valueOf(u.id)));
		}
		for (Quan q : c.st.quans.values()) {
			if (!q.deleted && q.qrcode.equals(code)) return o("type", 1, "data", o("id", String.valueOf(q.id)));
		}
		return o("type", -1, "data", new JSONObject());
	}

	/** Counters of what changed since the user last looked at each list; reading them does not reset them. */
	private static Object news(Call c) {
		User u = c.me;
		int dyn = u.news.getOrDefault("topic_dinamic", 0), notice = u.news.getOrDefault("topic_notice", 0);
		JSONArray members = new JSONArray();
		for (Map.Entry<Long, Integer> e : u.memberNews.entrySet()) {
			if (c.st.quan(e.getKey()) != null) members.put(o("quan_id", String.valueOf(e.getKey()), "num", e.getValue()));
		}
		String icon = "";
		for (State.Note n : c.st.notes.descendingMap().values()) {
			if (n.to == u.id) {
				icon = c.st.user(n.from) == null ? "" : c.st.user(n.from).p("icon");
				break;
			}
		}
		return o("topic_dinamic", o("num", dyn), "topic_notice", o("num", notice), "topic_all", o("num", dyn + notice),
				"quan_change", o("num", u.news.getOrDefault("quan_change", 0)),
				"friend_change", o("num", u.news.getOrDefault("friend_change", 0)),
				"new_friend", o("num", u.news.getOrDefault("new_friend", 0)),
				"msg_box", o("num", u.news.getOrDefault("msg_box", 0), "icon", icon),
				// The contacts list (FriendsActivity's NEW_GETED receiver) reloads on these two flags.
				"friend_update", u.news.getOrDefault("friend_change", 0) > 0 ? 1 : 0,
				"quan_update", u.news.getOrDefault("quan_change", 0) > 0 ? 1 : 0,
				"quan_members_change", members, "yuanzhang_mailbox", new JSONArray(), "baoming_info", new JSONArray());
	}
}
