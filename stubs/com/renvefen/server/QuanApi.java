// Replacement backend server (stubs/): quans (groups, classes, kindergartens), their tree, settings and members
package com.renvefen.server;

import com.renvefen.server.Server.Api;
import com.renvefen.server.Server.Call;
import com.renvefen.server.Server.Fail;
import com.renvefen.server.State.Member;
import com.renvefen.server.State.Quan;
import com.renvefen.server.State.User;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.renvefen.server.State.o;

final class QuanApi {

	static final int DUPLICATE = 1062;
	static final String[] PRIVILEGE_CODES = {"101", "102", "201", "202", "203", "204", "205", "206", "207", "208",
			"209", "210", "211", "301"};

	private QuanApi() {}

	static void register(Map<String, Api> r) {
		r.put("quan/get_list", c -> {
			c.st.take(c.me, "quan_change");
			JSONArray items = new JSONArray();
			for (Quan q : c.st.quansOf(c.me)) items.put(c.st.viewQ(c.me, q));
			return o("items", items, "quan_update_time", String.valueOf(State.now()));
		});
		r.put("quan/add", c -> {
			Quan q = create(c, c.need("name"), c.i("type", -1), c.s("pids"));
			c.desc = "创建成功";
			return o("quan_info", c.st.viewQ(c.me, q));
		});
		r.put("quan_add", c -> c.st.viewQ(c.me, create(c, c.need("name"), c.i("thetype", -1), c.s("pids").isEmpty() ? c.s("pid") : c.s("pids"))));
		r.put("quan_modify", c -> rename(c, "id", "name"));
		r.put("quan/quan_name_modify", c -> rename(c, "quan_id", "quan_name"));
		r.put("quan/quan_info", c -> c.st.viewQ(c.me, viewable(c, quan(c, "quan_id"))));
		r.put("quan/quan_child_list", c -> {
			JSONArray items = new JSONArray();
			for (Quan x : c.st.children(viewable(c, quan(c, "quan_id")))) items.put(c.st.viewC(x));
			return items;
		});
		r.put("quan/quan_child_list_with_count", QuanApi::childrenWithCount);
		r.put("quan/quan_delete", c -> dissolve(c, "quan_id"));
		r.put("quan_delete", c -> dissolve(c, "id"));
		r.put("quan/quan_member_quit", c -> quit(c, "quan_id"));
		r.put("quan_member_quit", c -> quit(c, "id"));
		r.put("quan/set_parents", c -> setParents(c, quan(c, "quan_id"), c.ids("quan_pids")));
		r.put("quan_setparent", c -> setParents(c, quan(c, "quan_id"), c.ids("quan_pid")));
		r.put("quan/set_disturb", c -> {
			mine(c, quan(c, "quan_id")).noDisturb = "1".equals(c.s("status")) ? 1 : 0;
			return null;
		});
		r.put("quan/set_manage_speak", c -> {
			Quan q = managed(c, quan(c, "quan_id"));
			q.speak = "0".equals(c.s("status")) ? 0 : 1;
			c.st.quanChanged(q);
			return null;
		});
		r.put("quan/set_send_default_quan", c -> {
			List<Long> ids = c.ids("quan_ids");
			for (Quan q : c.st.quansOf(c.me)) q.members.get(c.me.id).sendDefault = ids.contains(q.id) ? 1 : 0;
			return null;
		});
		r.put("quan/master_trans", c -> {
			masterTrans(c);
			return null;
		});
		r.put("quan_mastertrans", c -> o("member_count", masterTrans(c).members.size()));
		r.put("quan/assistant_add", QuanApi::assistants);
		r.put("quan/quan_qrcode_scan_info", QuanApi::scanInfo);
		r.put("quan_setcurrent", c -> {
			Quan q = quan(c, "id");
			mine(c, q);
			boolean on = c.i("is_current", 1) == 1;
			c.st.setCurrent(c.me, q, on);
			return o("id", String.valueOf(q.id), "is_current", on ? 1 : 0, "userinfo", c.st.viewU(c.me));
		});
		r.put("quan_getprivilege", c -> {
			Quan q = viewable(c, quan(c, "id"));
			return o("privileges", c.st.privileges(c.me, q), "quaninfo", c.st.viewQ(c.me, q));
		});
		r.put("quan_privilege_membercount", QuanApi::privilegeCount);
		r.put("qyxx_remainingtimes", c -> {
			int n = c.st.qyxxRemaining(viewable(c, quan(c, "id")));
			c.desc = "本月还可发送" + n + "次全园消息";
			return o("remaining_times", n);
		});

		r.put("quanmember/get_list", c -> o("items", members(c, quan(c, "quan_id"))));
		r.put("quan_member_list", c -> {
			Quan q = quan(c, "id");
			return o("items", members(c, q), "quan_member_update_time", String.valueOf(State.now()),
					"quan_member_update_time_id", String.valueOf(q.id));
		});
		r.put("quanmember/add", QuanApi::memberAdd);
		r.put("quanmember/delete", QuanApi::memberDelete);
		r.put("quanmember/nickname_modify", c -> {
			mine(c, quan(c, "quan_id")).nickname = c.s("nickname");
			c.desc = "修改成功";
			return null;
		});
	}

	// ---- lookups and checks shared with the other areas

	static Quan quan(Call c, String key) throws Fail {
		Quan q = c.st.quan(c.id(key));
		if (q == null) throw new Fail(404, "圈子不存在或已解散");
		return q;
	}

	static Quan viewable(Call c, Quan q) throws Fail {
		if (!c.st.canView(c.me, q)) throw new Fail(403, "你不是该圈成员");
		return q;
	}

	static Member mine(Call c, Quan q) throws Fail {
		Member m = q.members.get(c.me.id);
		if (m == null) throw new Fail(403, "你不是该圈成员");
		return m;
	}

	static Quan managed(Call c, Quan q) throws Fail {
		if (!c.st.manages(c.me, q)) throw new Fail(403, "只有圈主或管理员可以进行此操作");
		return q;
	}

	static Quan mastered(Call c, Quan q) throws Fail {
		if (q.uid != c.me.id) throw new Fail(403, "只有圈主可以进行此操作");
		return q;
	}

	/** Managers add members anywhere; in an ordinary group (type 0) every member may. */
	static boolean mayAdd(Call c, Quan q) {
		return c.st.manages(c.me, q) || (q.type == 0 && q.members.containsKey(c.me.id));
	}

	static void checkRoom(Quan q, int adding) throws Fail {
		if (q.members.size() + adding > q.max) throw new Fail(403, "圈子成员已满");
	}

	private static List<Quan> parents(Call c, int type, List<Long> pids) throws Fail {
		int allowed = type == 1 ? 2 : type == 2 ? 4 : -1;
		List<Quan> r = new ArrayList<>();
		for (long pid : pids) {
			Quan p = c.st.quan(pid);
			if (p == null) throw new Fail(404, "上级圈子不存在");
			if (p.type != allowed) throw new Fail(400, "上级圈子类型不符");
			if (!p.members.containsKey(c.me.id)) throw new Fail(403, "你不是上级圈子的成员");
			r.add(p);
		}
		return r;
	}

	// ---- quans

	private static Quan create(Call c, String name, int type, String pids) throws Fail {
		if (!AccountApi.mayCreate(c.me, type)) throw new Fail(403, "你的身份不能创建该类型的圈子");
		List<Long> ids = new ArrayList<>();
		for (String x : pids.split(",")) {
			try {
				if (!x.trim().isEmpty()) ids.add(Long.parseLong(x.trim()));
			} catch (NumberFormatException e) {
				throw new Fail(400, "参数有误：pids");
			}
		}
		List<Quan> ps = parents(c, type, ids);
		for (Quan q : c.st.quans.values()) {
			if (!q.deleted && q.uid == c.me.id && q.type == type && q.name.equals(name)) throw new Fail(DUPLICATE, "该圈子已存在");
		}
		Quan q = new Quan(c.st.next());
		q.type = type;
		q.name = name;
		q.uid = c.me.id;
		q.created = State.now();
		q.qrcode = "q" + c.st.hex(6);
		for (Quan p : ps) q.pids.add(p.id);
		c.st.quans.put(q.id, q);
		c.st.addMember(q, c.me, 2);
		for (Quan p : ps) c.st.quanChanged(p);
		return q;
	}

	private static Object rename(Call c, String idKey, String nameKey) throws Fail {
		Quan q = managed(c, quan(c, idKey));
		q.name = c.need(nameKey);
		for (long uid : q.members.keySet()) {
			User u = c.st.user(uid);
			if (Long.valueOf(q.id).equals(u.current.get(q.type))) c.st.setCurrent(u, q, true);
		}
		c.st.quanChanged(q);
		c.desc = "修改成功";
		return null;
	}

	private static Object childrenWithCount(Call c) throws Fail {
		Quan q = viewable(c, quan(c, "quan_id"));
		JSONArray items = new JSONArray();
		for (Quan x : c.st.children(q)) items.put(c.st.viewC(x));
		int[] roles = new int[5];
		Set<Long> seen = new HashSet<>();
		for (Quan x : c.st.subtree(q)) {
			for (long uid : x.members.keySet()) {
				User u = c.st.user(uid);
				if (seen.add(uid) && u.role >= 0 && u.role < roles.length) roles[u.role]++;
			}
		}
		return o("items", items, "count", o("role_0", roles[0], "role_1", roles[1], "role_2", roles[2], "role_3", roles[3],
				"role_4", roles[4]));
	}

	private static Object dissolve(Call c, String key) throws Fail {
		Quan q = mastered(c, quan(c, key));
		for (long uid : new ArrayList<>(q.members.keySet())) c.st.removeMember(q, c.st.user(uid));
		q.deleted = true;
		for (Quan x : c.st.quans.values()) x.pids.remove(q.id);
		c.desc = "圈子已解散";
		return new JSONObject();
	}

	private static Object quit(Call c, String key) throws Fail {
		Quan q = quan(c, key);
		mine(c, q);
		if (q.uid == c.me.id) throw new Fail(403, "圈主不能退出，请先转让圈子");
		c.st.removeMember(q, c.me);
		c.desc = "已退出圈子";
		return new JSONObject();
	}

	private static Object setParents(Call c, Quan q, List<Long> pids) throws Fail {
		managed(c, q);
		List<Quan> ps = parents(c, q.type, pids);
		for (Quan p : ps) if (c.st.subtree(q).contains(p)) throw new Fail(400, "不能把下级圈子设为上级");
		q.pids.clear();
		for (Quan p : ps) q.pids.add(p.id);
		c.st.quanChanged(q);
		c.desc = "设置成功";
		return null;
	}

	/** The master hands a quan over; a manager of a quan above it may too (a kindergarten's classes). */
	private static Quan masterTrans(Call c) throws Fail {
		Quan q = quan(c, "id");
		if (!managesAbove(c, q)) mastered(c, q);
		Member to = q.members.get(c.id("to_uid"));
		if (to == null) throw new Fail(404, "对方不是该圈成员");
		if (to.uid == q.uid) throw new Fail(400, to.uid == c.me.id ? "你已经是圈主" : "对方已经是圈主");
		Member old = q.members.get(q.uid);
		if (old != null) old.code = 0;
		to.code = 2;
		q.uid = to.uid;
		c.st.quanChanged(q);
		c.st.membersChanged(q, 0);
		c.desc = "圈主已转让";
		return q;
	}

	private static boolean managesAbove(Call c, Quan q) {
		for (Quan x : c.st.lineage(q)) if (x != q && c.st.code(c.me, x) >= 1) return true;
		return false;
	}

	private static Object assistants(Call c) throws Fail {
		Quan q = mastered(c, quan(c, "id"));
		List<Long> ids = c.ids("uids");
		for (long uid : ids) if (!q.members.containsKey(uid)) throw new Fail(404, "管理员必须是圈子成员");
		for (Member m : q.members.values()) if (m.code != 2) m.code = ids.contains(m.uid) ? 1 : 0;
		c.st.quanChanged(q);
		c.st.membersChanged(q, 0);
		c.desc = "管理员已设置";
		return null;
	}

	private static Object scanInfo(Call c) throws Fail {
		Quan q = quan(c, "quan_id");
		User master = c.st.user(q.uid);
		Member me = q.members.get(c.me.id);
		return o("quan_id", String.valueOf(q.id), "quan_type", q.type, "quan_name", q.name, "quan_uid", String.valueOf(q.uid),
				"quan_uname", master.name(), "quan_uicon", master.p("icon"), "quan_uicon_big", master.p("icon_big"),
				"relations", me == null ? 0 : 1, "author_code", me == null ? 0 : me.code,
				"home_page", State.homePage(q));
	}

	private static Object privilegeCount(Call c) throws Fail {
		Quan q = viewable(c, quan(c, "id"));
		JSONObject counts = new JSONObject();
		for (String code : PRIVILEGE_CODES) {
			int n = 0;
			for (long uid : q.members.keySet()) {
				String p = c.st.privileges(c.st.user(uid), q);
				if (p.equals("ALL") || ("," + p + ",").contains("," + code + ",")) n++;
			}
			State.put(counts, code, n);
		}
		return o("count_items", counts);
	}

	// ---- members

	private static JSONArray members(Call c, Quan q) throws Fail {
		viewable(c, q);
		c.me.memberNews.remove(q.id);
		JSONArray items = new JSONArray();
		for (Member m : q.members.values()) items.put(c.st.viewM(c.me, q, m));
		return items;
	}

	private static Object memberAdd(Call c) throws Fail {
		Quan q = quan(c, "quan_id");
		if (!mayAdd(c, q)) throw new Fail(403, "没有权限向该圈添加成员");
		List<User> add = new ArrayList<>();
		for (long uid : c.ids("uids")) {
			User u = c.st.user(uid);
			if (u == null) throw new Fail(404, "用户不存在");
			if (!q.members.containsKey(uid) && !add.contains(u)) add.add(u);
		}
		checkRoom(q, add.size());
		for (User u : add) c.st.addMember(q, u, 0);
		c.desc = "已添加" + add.size() + "位成员";
		return null;
	}

	private static Object memberDelete(Call c) throws Fail {
		Quan q = managed(c, quan(c, "quan_id"));
		for (long uid : c.ids("uid")) {
			Member m = q.members.get(uid);
			if (m == null) continue;
			if (m.code == 2) throw new Fail(403, "不能移除圈主");
			if (m.code == 1 && q.uid != c.me.id) throw new Fail(403, "只有圈主可以移除管理员");
			c.st.removeMember(q, c.st.user(uid));
		}
		c.desc = "已移除";
		return null;
	}
}
