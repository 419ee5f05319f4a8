// Replacement backend server (stubs/): the in-memory state every handler reads and writes, and its JSON views
package com.renvefen.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class State {

	static final String[] PROFILE = {"name", "gender", "birthday", "province", "city", "district", "area_code",
			"icon", "kindergarten", "class", "job_title", "baby_name", "baby_relation"};
	static final int QYXX_PER_MONTH = 30;

	static final class User {
		final long id;
		String mobile, pwd = "", qrcode, hxPassword, webToken = "", smsMobile = "", smsCode = "";
		String disturb = "0", hxDisturb = "0";
		int role, regTime;
		boolean registered, storyLogin;
		long curQuan, lastReplyId;
		final Map<String, String> prof = new HashMap<>();
		final Map<Long, Friend> friends = new LinkedHashMap<>();
		final Map<Integer, Long> current = new HashMap<>();
		final Set<String> clientIds = new HashSet<>();
		final Map<String, Integer> news = new HashMap<>();
		final Map<Long, Integer> memberNews = new HashMap<>();
		final Set<Long> newContent = new HashSet<>();
		User(long id) { this.id = id; }
		String p(String k) { String v = prof.get(k); return v == null ? "" : v; }
		String name() { return p("name").isEmpty() ? mobile : p("name"); }
	}

	static final class Friend { String nickname = "", remarks = ""; }

	static final class Quan {
		final long id;
		int type, created, speak = 1, max = 500;
		String name, qrcode, groupid = "";
		long uid;
		boolean deleted, hxOn, storyLogin;
		final List<Long> pids = new ArrayList<>();
		final LinkedHashMap<Long, Member> members = new LinkedHashMap<>();
		Quan(long id) { this.id = id; }
	}

	static final class Member {
		final long uid;
		String nickname = "";
		int code, noDisturb, sendDefault;
		Member(long uid) { this.uid = uid; }
	}

	static final class Invite { long id, from, to, quan; int type, created; }

	static final class Topic {
		long id, uid, source;
		int type, time, shareType, favPics, favQuanPics, revertible = 1;
		String text = "", position = "", lon = "", lat = "";
		boolean isAll, published = true, blocked;
		JSONObject share;
		final Set<Long> quans = new LinkedHashSet<>();
		final List<String[]> files = new ArrayList<>(); // pic, pic_big, ori, is_video, persistentId
		final Set<Long> zans = new LinkedHashSet<>(), receipts = new LinkedHashSet<>();
		final Set<String> to = new LinkedHashSet<>(); // direct recipients: mobiles or user ids
	}

	static final class Reply { long id, topic, uid, to; String text; int time; boolean blocked; }

	static final class Note { long id, to, from, topic; int type, time; String text; JSONObject data; }

	static final class Fav { long id, uid, topic; String txt, pic, big, ori, video; int time; }

	static final class Baby { long id; final Map<String, String> f = new HashMap<>(); final Map<Long, String> parents = new LinkedHashMap<>(); }

	static final class Story { long id, uid, quan; String title, prologue, images; int time; }

	static final class Slot { long uid; String type, ext, key; int w, h; }

	static final class Stored { byte[] data; String mime; boolean video, transcoded; int w, h; String persistentId = ""; }

	long seq;
	String base = "http://127.0.0.1/";
	final Map<Long, User> users = new LinkedHashMap<>();
	final Map<String, Long> tokens = new HashMap<>();
	final Map<Long, Quan> quans = new LinkedHashMap<>();
	final Map<Long, Invite> invites = new LinkedHashMap<>();
	final TreeMap<Long, Topic> topics = new TreeMap<>();
	final TreeMap<Long, Reply> replies = new TreeMap<>();
	final TreeMap<Long, Note> notes = new TreeMap<>();
	final TreeMap<Long, Fav> favs = new TreeMap<>();
	final Map<Long, Baby> babies = new LinkedHashMap<>();
	final TreeMap<Long, Story> stories = new TreeMap<>();
	final Map<String, Slot> slots = new HashMap<>();
	final Map<String, Stored> files = new HashMap<>();
	final List<JSONObject> quanFavs = new ArrayList<>();
	final Map<String, JSONObject> recommends = new HashMap<>();
	private final SecureRandom random = new SecureRandom();

	long next() { return ++seq; }

	static int now() { return (int) (System.currentTimeMillis() / 1000); }

	String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x));
		return sb.toString();
	}

	String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
		return sb.toString();
	}

	static String hash(String pwd) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest(pwd.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte x : d) sb.append(String.format("%02x", x));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Builds an object from key/value pairs; a null value is sent as "" so the key is always there. */
	static JSONObject o(Object... kv) {
		JSONObject j = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return j;
	}

	static void put(JSONObject j, String k, Object v) {
		try {
			j.put(k, v == null ? "" : v);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	static String join(Collection<?> c) {
		StringBuilder sb = new StringBuilder();
		for (Object x : c) sb.append(sb.length() == 0 ? "" : ",").append(x);
		return sb.toString();
	}

	// ---- users and sessions

	User user(long id) { return users.get(id); }

	User userByMobile(String mobile) {
		for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
		return null;
	}

	User newUser(String mobile) {
		User u = new User(next());
		u.mobile = mobile;
		u.qrcode = "u" + hex(6);
		u.hxPassword = hex(8);
		u.regTime = now();
		users.put(u.id, u);
		return u;
	}

	/** The user behind a mobile number, made as an unregistered placeholder when nobody has it. */
	User byMobileOrPlaceholder(String mobile) {
		User u = userByMobile(mobile);
		return u != null ? u : newUser(mobile);
	}

	String issueToken(User u) {
		String t = hex(16);
		tokens.put(t, u.id);
		return o("uid", String.valueOf(u.id), "t", t).toString();
	}

	User auth(String token) {
		if (token == null || token.isEmpty()) return null;
		try {
			JSONObject j = new JSONObject(token);
			Long uid = tokens.get(j.optString("t"));
			return uid != null && String.valueOf(uid).equals(j.optString("uid")) ? users.get(uid) : null;
		} catch (JSONException e) {
			return null;
		}
	}

	void endToken(String token) {
		try {
			tokens.remove(new JSONObject(token).optString("t"));
		} catch (JSONException ignored) {
			// an unparsable token was never issued
		}
	}

	/** A placeholder's invites and memberships pass to the user who now owns its mobile. */
	void absorb(User placeholder, User into) {
		for (Invite i : invites.values()) {
			if (i.to == placeholder.id) i.to = into.id;
			if (i.from == placeholder.id) i.from = into.id;
		}
		for (Quan q : quans.values()) {
			Member m = q.members.remove(placeholder.id);
			if (m != null && !q.members.containsKey(into.id)) {
				Member n = new Member(into.id);
				n.nickname = m.nickname;
				q.members.put(into.id, n);
			}
		}
		for (User u : users.values()) {
			Friend f = u.friends.remove(placeholder.id);
			if (f != null && u.id != into.id) u.friends.put(into.id, f);
		}
		users.remove(placeholder.id);
	}

	void bump(User u, String key) { u.news.merge(key, 1, Integer::sum); }

	int take(User u, String key) { Integer n = u.news.remove(key); return n == null ? 0 : n; }

	boolean isFriend(User a, User b) { return a.friends.containsKey(b.id); }

	void befriend(User a, User b) {
		if (a.id == b.id) return;
		a.friends.putIfAbsent(b.id, new Friend());
		b.friends.putIfAbsent(a.id, new Friend());
		bump(a, "friend_change");
		bump(b, "friend_change");
	}

	void unfriend(User a, User b) {
		a.friends.remove(b.id);
		b.friends.remove(a.id);
		bump(a, "friend_change");
		bump(b, "friend_change");
	}

	Invite pendingInvite(long from, long to, int type, long quan) {
		for (Invite i : invites.values()) if (i.from == from && i.to == to && i.type == type && i.quan == quan) return i;
		return null;
	}

	Invite invite(User from, User to, int type, long quan) {
		Invite i = pendingInvite(from.id, to.id, type, quan);
		if (i == null) {
			i = new Invite();
			i.id = next();
			i.from = from.id;
			i.to = to.id;
			i.type = type;
			i.quan = quan;
			invites.put(i.id, i);
		}
		i.created = now();
		bump(to, "new_friend");
		return i;
	}

	// ---- quans

	Quan quan(long id) {
		Quan q = quans.get(id);
		return q == null || q.deleted ? null : q;
	}

	List<Quan> quansOf(User u) {
		List<Quan> r = new ArrayList<>();
		for (Quan q : quans.values()) if (!q.deleted && q.members.containsKey(u.id)) r.add(q);
		return r;
	}

	List<Quan> children(Quan q) {
		List<Quan> r = new ArrayList<>();
		for (Quan c : quans.values()) if (!c.deleted && c.pids.contains(q.id)) r.add(c);
		return r;
	}

	/** The quan and every quan below it. */
	Set<Quan> subtree(Quan q) { return reach(q, this::children); }

	/** The quan and every quan above it. */
	Set<Quan> lineage(Quan q) {
		return reach(q, x -> {
			List<Quan> ps = new ArrayList<>();
			for (long p : x.pids) if (quan(p) != null) ps.add(quan(p));
			return ps;
		});
	}

	private static Set<Quan> reach(Quan q, Function<Quan, List<Quan>> next) {
		Set<Quan> r = new LinkedHashSet<>();
		Deque<Quan> todo = new ArrayDeque<>();
		todo.add(q);
		while (!todo.isEmpty()) {
			Quan x = todo.poll();
			if (r.add(x)) todo.addAll(next.apply(x));
		}
		return r;
	}

	int code(User u, Quan q) {
		Member m = q.members.get(u.id);
		return m == null ? -1 : m.code;
	}

	/** Master or assistant of the quan or of a quan above it. */
	boolean manages(User u, Quan q) {
		for (Quan x : lineage(q)) if (code(u, x) >= 1) return true;
		return false;
	}

	boolean canView(User u, Quan q) { return q.members.containsKey(u.id) || manages(u, q); }

	Member addMember(Quan q, User u, int code) {
		Member m = q.members.get(u.id);
		if (m != null) return m;
		m = new Member(u.id);
		m.code = code;
		q.members.put(u.id, m);
		if (!u.current.containsKey(q.type)) setCurrent(u, q, true);
		bump(u, "quan_change");
		membersChanged(q, u.id);
		return m;
	}

	void removeMember(Quan q, User u) {
		if (q.members.remove(u.id) == null) return;
		if (Long.valueOf(q.id).equals(u.current.get(q.type))) setCurrent(u, q, false);
		bump(u, "quan_change");
		membersChanged(q, u.id);
	}

	void membersChanged(Quan q, long except) {
		for (long uid : q.members.keySet()) {
			User m = users.get(uid);
			if (uid != except && m != null) m.memberNews.merge(q.id, 1, Integer::sum);
		}
	}

	void quanChanged(Quan q) {
		for (long uid : q.members.keySet()) bump(users.get(uid), "quan_change");
	}

	/** Marks or clears my current quan of its type; the profile's kindergarten/class follow it. */
	void setCurrent(User u, Quan q, boolean on) {
		if (on) {
			u.current.put(q.type, q.id);
			u.curQuan = q.id;
			if (q.type == 2) {
				u.prof.put("kindergarten", q.name);
			} else if (q.type == 1) {
				u.prof.put("class", q.name);
				Quan p = q.pids.isEmpty() ? null : quan(q.pids.get(0));
				if (p != null) u.prof.put("kindergarten", p.name);
			}
		} else {
			u.current.remove(q.type);
			if (u.curQuan == q.id) u.curQuan = 0;
		}
	}

	String privileges(User u, Quan q) {
		if (manages(u, q)) return "ALL";
		if (!q.members.containsKey(u.id)) return "";
		return q.speak == 1 ? "101,201,202,203" : "201,202,203";
	}

	int qyxxRemaining(Quan q) {
		java.time.LocalDate d = java.time.LocalDate.now();
		int monthStart = (int) d.withDayOfMonth(1).atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
		int used = 0;
		for (Topic t : topics.values()) if (t.isAll && t.time >= monthStart && t.quans.contains(q.id)) used++;
		return Math.max(0, QYXX_PER_MONTH - used);
	}

	// ---- topics

	Topic topic(long id) { return topics.get(id); }

	boolean managesTopic(User u, Topic t) {
		for (long qid : t.quans) {
			Quan q = quan(qid);
			if (q != null && manages(u, q)) return true;
		}
		return false;
	}

	boolean canSee(User u, Topic t) {
		if (!t.published) return t.uid == u.id;
		if (t.uid == u.id) return true;
		if (!t.to.isEmpty()) return t.to.contains(u.mobile) || t.to.contains(String.valueOf(u.id));
		boolean manager = managesTopic(u, t);
		if (t.blocked && !manager) return false;
		if (manager) return true;
		for (long qid : t.quans) {
			Quan q = quan(qid);
			if (q != null && q.members.containsKey(u.id)) return true;
		}
		User a = users.get(t.uid);
		return t.type == 0 && a != null && isFriend(u, a);
	}

	List<Reply> repliesOf(User viewer, Topic t) {
		List<Reply> r = new ArrayList<>();
		boolean manager = managesTopic(viewer, t);
		for (Reply x : replies.values()) {
			if (x.topic == t.id && (!x.blocked || manager || x.uid == viewer.id)) r.add(x);
		}
		return r;
	}

	/** Fans a new or newly published topic out to the counters of everyone who can see it. */
	void announce(Topic t) {
		for (User u : users.values()) {
			if (u.id == t.uid || !u.registered || !canSee(u, t)) continue;
			bump(u, t.type == 0 ? "topic_dinamic" : "topic_notice");
			for (long qid : t.quans) {
				Quan q = quan(qid);
				if (q != null) for (Quan x : lineage(q)) u.newContent.add(x.id);
			}
		}
	}

	Note note(User to, User from, int type, String text, long topic, JSONObject data) {
		if (to == null || from == null || to.id == from.id) return null;
		Note n = new Note();
		n.id = next();
		n.to = to.id;
		n.from = from.id;
		n.type = type;
		n.text = text;
		n.topic = topic;
		n.data = data;
		n.time = now();
		notes.put(n.id, n);
		bump(to, "msg_box");
		return n;
	}

	/** Newest first: items above the anchor for "new", below it for "history"; anchor 0 means from the top. */
	static <T> List<T> page(NavigableMap<Long, T> all, String anchor, String getType, int size, Predicate<T> keep) {
		long a;
		try {
			a = Long.parseLong(anchor.trim());
		} catch (NumberFormatException e) {
			a = 0;
		}
		NavigableMap<Long, T> range = a <= 0 ? all : "history".equals(getType) ? all.headMap(a, false) : all.tailMap(a, false);
		List<T> r = new ArrayList<>();
		for (T x : range.descendingMap().values()) {
			if (size > 0 && r.size() >= size) break;
			if (keep.test(x)) r.add(x);
		}
		return r;
	}

	// ---- file URLs: /files/{key}-wh{W}x{H}.{ext} is the original, -size is the thumbnail, -big the large view

	static String variant(String url, String kind) {
		return url.replaceFirst("-(wh|size|big)(\\d+x\\d+\\.\\w+)$", "-" + kind + "$2");
	}

	Stored storedOf(String url) {
		int at = url.indexOf("/files/");
		if (at < 0) return null;
		String name = url.substring(at + 7);
		int end = name.indexOf('-');
		return files.get(end < 0 ? name : name.substring(0, end));
	}

	// ---- JSON views

	JSONObject viewU(User u) {
		JSONObject j = o("id", String.valueOf(u.id), "mobile", u.mobile, "role", u.role, "reg_time", u.regTime,
				"user_qrcode", base + "qr/" + u.qrcode, "huanxin_disturb", u.hxDisturb, "manuals_url", "http://app.example/manual",
				"has_baby", hasBaby(u) ? 1 : 0, "icon_big", u.p("icon_big"), "icon_ori", u.p("icon_ori"));
		for (String k : PROFILE) put(j, k, k.equals("gender") ? (Object) gender(u) : u.p(k));
		put(j, "name", u.name());
		Quan cur = quan(u.curQuan);
		put(j, "quan_id", cur == null ? "0" : String.valueOf(cur.id));
		put(j, "quan_name", cur == null ? "" : cur.name);
		return j;
	}

	static int gender(User u) {
		try {
			return Integer.parseInt(u.p("gender"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	boolean hasBaby(User u) {
		for (Baby b : babies.values()) if (b.parents.containsKey(u.id)) return true;
		return false;
	}

	/** Another user as the viewer sees them: profile, my remark name for them, how we are related. */
	JSONObject viewF(User viewer, User u) {
		Friend f = viewer.friends.get(u.id);
		JSONObject j = o("id", String.valueOf(u.id), "friend_id", String.valueOf(u.id), "mobile", u.mobile,
				"name", u.name(), "role", u.role, "is_registered", u.registered ? 1 : 0, "icon_big", u.p("icon_big"),
				"nickname", f == null ? "" : f.nickname, "remarks", f == null ? "" : f.remarks,
				"remarks2", "", "author_code", 0);
		for (String k : PROFILE) if (!k.equals("name")) put(j, k, k.equals("gender") ? (Object) gender(u) : u.p(k));
		return j;
	}

	JSONObject viewDetail(User viewer, User u) {
		JSONObject j = viewF(viewer, u);
		int relations = 0;
		String inviteId = "";
		if (viewer.id == u.id) {
			relations = 4;
		} else if (isFriend(viewer, u)) {
			relations = 1;
		} else if (pendingInvite(viewer.id, u.id, 0, 0) != null) {
			relations = 2;
		} else {
			Invite i = pendingInvite(u.id, viewer.id, 0, 0);
			if (i != null) {
				relations = 3;
				inviteId = String.valueOf(i.id);
			}
		}
		put(j, "relations", relations);
		put(j, "invite_id", inviteId);
		JSONArray pics = new JSONArray();
		for (Topic t : topics.descendingMap().values()) {
			if (pics.length() >= 4) break;
			if (t.uid == u.id && canSee(viewer, t)) for (String[] f : t.files) if (pics.length() < 4) pics.put(f[0]);
		}
		put(j, "pics", pics.toString());
		return j;
	}

	JSONObject viewM(User viewer, Quan q, Member m) {
		User u = users.get(m.uid);
		JSONObject j = viewF(viewer, u);
		put(j, "uid", String.valueOf(u.id));
		put(j, "quan_id", String.valueOf(q.id));
		put(j, "nickname", m.nickname.isEmpty() && u.registered ? u.name() : m.nickname);
		put(j, "author_code", m.code);
		return j;
	}

	JSONObject viewQ(User viewer, Quan q) {
		Member me = q.members.get(viewer.id);
		Quan p = q.pids.isEmpty() ? null : quan(q.pids.get(0));
		User master = users.get(q.uid);
		List<Long> assistants = new ArrayList<>();
		for (Member m : q.members.values()) if (m.code == 1) assistants.add(m.uid);
		String id = String.valueOf(q.id);
		return o("id", id, "quan_id", id, "id_ori", id, "pid", p == null ? "" : String.valueOf(p.id),
				"pids", join(q.pids), "quan_pids", join(q.pids), "pname", p == null ? "" : p.name,
				"uid", String.valueOf(q.uid), "uname", master == null ? "" : master.name(), "thetype", q.type,
				"is_current", Long.valueOf(q.id).equals(viewer.current.get(q.type)) ? 1 : 0, "is_personal", q.type == 0 ? 1 : 0,
				"name", q.name, "createtime", String.valueOf(q.created), "author_code", me == null ? (manages(viewer, q) ? 1 : 0) : me.code,
				"groupid", q.hxOn ? q.groupid : "", "quan_qrcode", base + "qr/" + q.qrcode,
				"nickname", me == null ? "" : me.nickname, "no_disturb", me == null ? 0 : me.noDisturb,
				"home_page", homePage(q), "summary_page", workPage(q, 2, "summary"),
				"mailbox_page", workPage(q, 1, "mailbox"), "reginfo_page", workPage(q, 2, "reginfo"),
				"manage_speak_status", q.speak, "member_count", q.members.size(), "member_max", q.max,
				"extra_newkgtcontent", q.type != 1 && viewer.newContent.contains(q.id) ? 1 : 0,
				"extra_newclasscontent", q.type == 1 && viewer.newContent.contains(q.id) ? 1 : 0,
				"assistant_uids", join(assistants), "is_deleted", q.deleted ? "1" : "0", "province", "", "city", "",
				"district", "", "area_code", "", "is_send_default", me == null ? 0 : me.sendDefault);
	}

	/** Only kindergartens have a website; it lives on the quan's own host. */
	static String homePage(Quan q) { return q.type == 2 ? "http://" + q.id + ".app.example/" : ""; }

	/** A work page of kindergartens (mailbox, sign-ups, summary), and of classes (type 1) for the mailbox, on that host. */
	static String workPage(Quan q, int alsoType, String page) {
		return q.type == 2 || q.type == alsoType ? "http://" + q.id + ".app.example/" + page + "?access_token=[TOKEN]" : "";
	}

	JSONObject viewC(Quan c) {
		return o("quan_id", String.valueOf(c.id), "quan_name", c.name, "type", String.valueOf(c.type), "uid", String.valueOf(c.uid),
				"home_page", homePage(c));
	}

	JSONObject viewR(User viewer, Topic t, Reply r) {
		User u = users.get(r.uid), to = users.get(r.to);
		boolean manager = managesTopic(viewer, t);
		return o("id", String.valueOf(r.id), "uid", String.valueOf(r.uid), "topic_id", String.valueOf(t.id),
				"thetime", String.valueOf(r.time), "pic", "", "pic_big", "", "text", r.text,
				"to_uid", r.to == 0 ? "" : String.valueOf(r.to), "quan_ids", join(t.quans), "is_delete", "0",
				"uname", u == null ? "" : u.name(), "to_uname", to == null ? "" : to.name(), "is_block", r.blocked ? "1" : "0",
				"show_block", manager, "show_delete", manager || r.uid == viewer.id || t.uid == viewer.id);
	}

	JSONObject viewT(User viewer, Topic t) {
		User a = users.get(t.uid);
		List<Reply> rs = repliesOf(viewer, t);
		JSONArray reply = new JSONArray();
		for (Reply r : rs) reply.put(viewR(viewer, t, r));
		List<String> pic = new ArrayList<>(), big = new ArrayList<>(), ori = new ArrayList<>(), video = new ArrayList<>();
		for (String[] f : t.files) {
			pic.add(f[0]);
			big.add(f[1]);
			ori.add(f[2]);
			video.add(f[3]);
		}
		boolean manager = managesTopic(viewer, t), mine = t.uid == viewer.id;
		String id = String.valueOf(t.id);
		JSONObject j = o("id", id, "topic_id", id, "uid", String.valueOf(t.uid), "topic_uid", String.valueOf(t.uid),
				"user_is_creater", mine ? "1" : "0", "topic_time", String.valueOf(t.time), "thetime", String.valueOf(t.time),
				"is_sys_auto", "0", "quan_id", t.quans.isEmpty() ? "0" : String.valueOf(t.quans.iterator().next()),
				"is_delete", "0", "is_block", t.blocked ? "1" : "0", "type", String.valueOf(t.type),
				"revertible", String.valueOf(t.revertible), "reply_count", String.valueOf(rs.size()),
				"count_reply", String.valueOf(rs.size()), "count_o_reply", String.valueOf(rs.size()),
				"count_zan", String.valueOf(t.zans.size()), "count_o_favpics", String.valueOf(t.favPics),
				"count_o_favquanpics", String.valueOf(t.favQuanPics), "push_status", "1", "text", t.text,
				"thetype", String.valueOf(t.type), "thedata", "", "position", t.position, "longitude", t.lon, "latitude", t.lat,
				"user_name", a == null ? "" : a.name(), "user_role", a == null ? "0" : String.valueOf(a.role),
				"user_icon", a == null ? "" : a.p("icon"), "user_icon_big", a == null ? "" : a.p("icon_big"),
				"pic", join(pic), "pic_big", join(big), "pics_ori", join(ori), "pics_isvideo", join(video),
				"share_type", t.shareType, "share_url", t.share == null ? "" : t.share.optString("share_url"),
				"source_topic_id", t.source == 0 ? "" : String.valueOf(t.source), "reply", reply,
				"is_manager", manager, "is_receipt", t.receipts.contains(viewer.id), "is_ad", false,
				// The card menu's one slot deletes (author) or else hides (manager).
				"is_zan", t.zans.contains(viewer.id), "show_delete", mine, "show_block", manager,
				"show_revertible", mine, "show_publish_range", mine || manager);
		if (t.share != null) put(j, "share_data", t.share);
		return j;
	}
}
