// Replacement backend server (stubs/): topics, feeds, replies, likes, receipts, favourites and the msgbox
package com.renvefen.server;

import com.renvefen.server.Server.Api;
import com.renvefen.server.Server.Call;
import com.renvefen.server.Server.Fail;
import com.renvefen.server.State.Fav;
import com.renvefen.server.State.Note;
import com.renvefen.server.State.Quan;
import com.renvefen.server.State.Reply;
import com.renvefen.server.State.Stored;
import com.renvefen.server.State.Topic;
import com.renvefen.server.State.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.renvefen.server.State.join;
import static com.renvefen.server.State.o;

final class TopicApi {

	static final int NOTE_REPLY = 101, NOTE_ZAN = 111, NOTE_COLLECT = 121, NOTE_QUANSITE = 122, NOTE_FAVORITE = 142;

	private TopicApi() {}

	static void register(Map<String, Api> r) {
		r.put("topic/publish", c -> {
			Topic t = compose(c);
			files(c, t, c.s("files"));
			publish(c, t);
			List<String> pics = new ArrayList<>(), bigs = new ArrayList<>();
			for (String[] f : t.files) {
				pics.add(f[0]);
				bigs.add(f[1]);
			}
			c.desc = "发送成功";
			if (pics.isEmpty()) return o("topic_id", String.valueOf(t.id));
			return o("topic_id", String.valueOf(t.id), "pic", join(pics), "pic_big", join(bigs), "pics", join(pics), "pics_big", join(bigs));
		});
		r.put("topic/topic_preprocess", c -> {
			Topic t = compose(c);
			files(c, t, c.s("files"));
			publish(c, t);
			return o("topic_id", String.valueOf(t.id));
		});
		r.put("topic/topic_preprocess_status", TopicApi::preprocessStatus);
		r.put("topic/resource_share", c -> {
			Topic t = compose(c);
			boolean video = "1".equals(c.s("is_video"));
			String[] pic = c.s("pic").split(","), big = c.s("pic_big").split(",");
			for (int i = 0; i < pic.length; i++) {
				if (pic[i].trim().isEmpty()) continue;
				String b = i < big.length && !big[i].trim().isEmpty() ? big[i].trim() : pic[i].trim();
				t.files.add(new String[]{pic[i].trim(), b, b, video ? "1" : "0", ""});
			}
			t.shareType = video ? 2 : 1;
			source(c, t);
			publish(c, t);
			return c.st.viewT(c.me, t);
		});
		r.put("topic/url_share", c -> {
			Topic t = compose(c);
			t.shareType = Math.max(3, c.i("share_type", 3));
			t.share = o("share_url", c.need("share_url"), "image_url", c.s("image_url"), "share_title", c.s("share_title"), "is_video", "0");
			source(c, t);
			publish(c, t);
			return c.st.viewT(c.me, t);
		});

		r.put("message/get_dynamic_list", c -> {
			c.st.take(c.me, "topic_dinamic");
			return list(c, t -> t.type == 0);
		});
		r.put("message/get_notice_list", c -> {
			c.st.take(c.me, "topic_notice");
			return list(c, t -> t.type != 0);
		});
		r.put("message/topic_list_byquanid", c -> {
			Quan q = QuanApi.viewable(c, QuanApi.quan(c, "quan_id"));
			c.me.newContent.remove(q.id);
			return list(c, t -> t.quans.contains(q.id));
		});
		r.put("message/topic_list_byquanpid", c -> {
			Quan q = QuanApi.viewable(c, QuanApi.quan(c, "quan_id"));
			List<Long> ids = new ArrayList<>();
			for (Quan x : c.st.subtree(q)) ids.add(x.id);
			c.me.newContent.removeAll(ids);
			return list(c, t -> {
				for (long id : ids) if (t.quans.contains(id)) return true;
				return false;
			});
		});
		r.put("message/topic_list_byuid", c -> {
			long uid = c.id("uid");
			return list(c, t -> t.uid == uid);
		});
		r.put("message/get_topic_byid", c -> c.st.viewT(c.me, visible(c, "topic_id")));
		r.put("message/get_topic_publish_range", c -> {
			Topic t = visible(c, "topic_id");
			JSONArray range = new JSONArray();
			for (long id : t.quans) {
				Quan q = c.st.quan(id);
				if (q != null) range.put(o("id", String.valueOf(q.id), "name", q.name, "thetype", String.valueOf(q.type)));
			}
			return range;
		});
		r.put("message/get_quan_members_topic", c -> {
			// topic_id "0": a topic still in the upload queue, so the quan's members with no receipts yet.
			Topic t = "0".equals(c.s("topic_id")) ? null : visible(c, "topic_id");
			Quan q = QuanApi.quan(c, "quan_id");
			if (t == null) QuanApi.viewable(c, q);
			else if (!t.quans.contains(q.id)) throw new Fail(404, "该消息没有发送到这个圈子");
			long sender = t == null ? c.me.id : t.uid;
			JSONArray items = new JSONArray();
			for (long uid : q.members.keySet()) {
				User u = c.st.user(uid);
				if (uid != sender) items.put(o("id", String.valueOf(uid), "name", u.name(), "icon", u.p("icon"),
						"icon_big", u.p("icon_big"), "is_receipt", t != null && t.receipts.contains(uid)));
			}
			return items;
		});

		r.put("topic/reply", c -> {
			Reply x = reply(c, visible(c, "topic_id"), c.need("text"), c.s("to_uid"));
			c.desc = "评论成功";
			return o("reply_id", String.valueOf(x.id));
		});
		r.put("send_message", c -> {
			Reply x = reply(c, visible(c, "reply_to_msgid"), c.need("text"), "");
			return o("msgid", String.valueOf(x.id), "text", x.text, "thetime", String.valueOf(x.time));
		});
		r.put("topic/zan_topic", c -> {
			Topic t = visible(c, "topic_id");
			if (t.zans.add(c.me.id)) c.st.note(c.st.user(t.uid), c.me, NOTE_ZAN, "赞了你的消息", t.id, topicData(t));
			c.desc = "已赞";
			return null;
		});
		r.put("topic/receipt", c -> {
			visible(c, "topic_id").receipts.add(c.me.id);
			c.desc = "已确认";
			return null;
		});
		r.put("topic/not_reply_topic", c -> {
			own(c).revertible = 0;
			return null;
		});
		r.put("topic/recovery_reply_topic", c -> {
			own(c).revertible = 1;
			return null;
		});
		r.put("topic/block_topic", c -> {
			managed(c).blocked = true;
			return null;
		});
		r.put("topic/recovery_block_topic", c -> {
			managed(c).blocked = false;
			return null;
		});
		r.put("topic/del_topic", c -> {
			Topic t = visible(c, "topic_id");
			if (t.uid != c.me.id && !c.st.managesTopic(c.me, t)) throw new Fail(403, "没有权限删除该消息");
			c.st.topics.remove(t.id);
			c.st.replies.values().removeIf(x -> x.topic == t.id);
			c.desc = "已删除";
			return null;
		});
		r.put("topic/del_reply", c -> {
			Reply x = reply(c);
			Topic t = c.st.topic(x.topic);
			if (x.uid != c.me.id && t.uid != c.me.id && !c.st.managesTopic(c.me, t)) throw new Fail(403, "没有权限删除该评论");
			c.st.replies.remove(x.id);
			c.desc = "已删除";
			return null;
		});
		r.put("topic/block_reply", c -> blockReply(c, true));
		r.put("topic/recovery_block_reply", c -> blockReply(c, false));

		r.put("topic/collection_topic", c -> {
			Topic t = visible(c, "topic_id");
			String pic = c.need("pic");
			collect(c, t, c.s("txt"), pic, c.s("pic_big").isEmpty() ? pic : c.s("pic_big"),
					c.s("pic_ori").isEmpty() ? pic : c.s("pic_ori"), "1".equals(c.s("is_video")) ? "1" : "0");
			c.st.note(c.st.user(t.uid), c.me, NOTE_COLLECT, "收藏了你的图片", t.id, picsData(pic));
			c.desc = "已收藏";
			return o("count_o_favpics", t.favPics);
		});
		r.put("favorite_add", TopicApi::favoriteAdd);
		r.put("favoritequan/collection", c -> {
			Topic t = visible(c, "topic_id");
			Quan q = QuanApi.managed(c, QuanApi.quan(c, "quan_id"));
			String urls = c.need("content_urls");
			c.st.quanFavs.add(o("quan_id", String.valueOf(q.id), "topic_id", String.valueOf(t.id), "urls", urls,
					"url_type", c.s("url_type"), "uid", String.valueOf(c.me.id)));
			t.favQuanPics++;
			c.st.note(c.st.user(t.uid), c.me, NOTE_QUANSITE, "把你的图片发布到了圈子网站", t.id, picsData(urls.split(",")[0]));
			c.desc = "已发布到圈子网站";
			return o("count_o_favquanpics", t.favQuanPics);
		});

		r.put("list_reply", TopicApi::listReply);
		r.put("save_userdata", c -> {
			c.me.lastReplyId = c.id("last_reply_id");
			c.desc = "已保存";
			return null;
		});
		r.put("list_message", TopicApi::listMessage);
		r.put("msgbox/get_list", TopicApi::msgbox);
	}

	// ---- composing and publishing

	private static Topic compose(Call c) throws Fail {
		Topic t = new Topic();
		t.type = c.i("type", 0);
		if (t.type < 0 || t.type > 4) throw new Fail(400, "消息类型有误");
		t.uid = c.me.id;
		t.text = c.s("text");
		t.isAll = "1".equals(c.s("is_all"));
		t.position = c.s("position");
		t.lon = c.s("longitude");
		t.lat = c.s("latitude");
		for (String x : c.s("to_mobiles").split(",")) if (!x.trim().isEmpty()) t.to.add(x.trim());
		for (long qid : c.ids("quan_ids")) {
			Quan q = c.st.quan(qid);
			if (q == null) throw new Fail(404, "圈子不存在或已解散");
			boolean manager = c.st.manages(c.me, q);
			if (!c.st.canView(c.me, q)) throw new Fail(403, "你不是该圈成员");
			if (q.speak == 0 && !manager) throw new Fail(403, "该圈已禁言");
			if (t.isAll) {
				if (!manager) throw new Fail(403, "只有圈主或管理员可以发送全园消息");
				if (c.st.qyxxRemaining(q) <= 0) throw new Fail(403, "本月全园消息次数已用完");
				for (Quan x : c.st.subtree(q)) t.quans.add(x.id);
			} else {
				t.quans.add(q.id);
			}
		}
		if (t.quans.isEmpty() && t.type != 0) throw new Fail(400, "请选择发送范围");
		return t;
	}

	/** files = "url[|thumb[|persistentId]],…": images keep their URL family, videos their poster. */
	private static void files(Call c, Topic t, String files) {
		for (String entry : files.split(",")) {
			String[] part = entry.trim().split("\\|", -1);
			String url = part[0].trim();
			if (url.isEmpty()) continue;
			Stored s = c.st.storedOf(url);
			String thumb = part.length > 1 ? part[1].trim() : "";
			boolean video = s != null ? s.video : !thumb.isEmpty();
			if (video) {
				t.files.add(new String[]{State.variant(thumb, "size"), url, url, "1", s != null ? s.persistentId : part.length > 2 ? part[2] : ""});
				if (s != null && !s.transcoded) t.published = false;
			} else {
				t.files.add(new String[]{State.variant(url, "size"), State.variant(url, "big"), url, "0", ""});
			}
		}
	}

	private static void source(Call c, Topic t) throws Fail {
		if (c.s("from_topic_id").isEmpty()) return;
		t.source = visible(c, "from_topic_id").id;
	}

	private static void publish(Call c, Topic t) {
		t.id = c.st.next();
		t.time = State.now();
		c.st.topics.put(t.id, t);
		if (t.published) c.st.announce(t);
	}

	private static Object preprocessStatus(Call c) {
		boolean all = true;
		JSONArray items = new JSONArray();
		for (long id : c.ids("topic_ids")) {
			Topic t = c.st.topic(id);
			if (t == null || t.uid != c.me.id) continue;
			JSONArray files = new JSONArray();
			boolean done = true;
			for (String[] f : t.files) {
				if (!"1".equals(f[3])) continue;
				Stored s = c.st.storedOf(f[2]);
				boolean ok = s == null || s.transcoded;
				done &= ok;
				files.put(o("preprocess_id", f[4], "status", ok ? 1 : 0));
			}
			if (done && !t.published) {
				t.published = true;
				c.st.announce(t);
			}
			all &= t.published;
			items.put(o("topic_id", String.valueOf(t.id), "status", t.published ? 1 : 0, "files", files));
		}
		return o("status", all ? 1 : 0, "items", items);
	}

	// ---- reading

	private static Object list(Call c, Predicate<Topic> keep) {
		JSONArray list = new JSONArray();
		for (Topic t : State.page(c.st.topics, c.s("topic_id"), c.s("get_type"), c.i("size", 20),
				t -> c.st.canSee(c.me, t) && keep.test(t))) {
			list.put(c.st.viewT(c.me, t));
		}
		return o("list", list);
	}

	private static Topic visible(Call c, String key) throws Fail {
		Topic t = c.st.topic(c.id(key));
		if (t == null || !c.st.canSee(c.me, t)) throw new Fail(404, "该消息不存在或已删除");
		return t;
	}

	private static Topic own(Call c) throws Fail {
		Topic t = visible(c, "topic_id");
		if (t.uid != c.me.id) throw new Fail(403, "只有发布者可以进行此操作");
		return t;
	}

	private static Topic managed(Call c) throws Fail {
		Topic t = visible(c, "topic_id");
		if (!c.st.managesTopic(c.me, t)) throw new Fail(403, "只有圈主或管理员可以进行此操作");
		return t;
	}

	private static JSONObject topicData(Topic t) {
		return o("topic", o("text", t.text, "pic", t.files.isEmpty() ? "" : t.files.get(0)[0]));
	}

	private static JSONObject picsData(String pic) {
		return o("pics", o("pics", new JSONArray().put(pic)));
	}

	// ---- replies

	private static Reply reply(Call c, Topic t, String text, String to) throws Fail {
		if (t.revertible == 0 && t.uid != c.me.id && !c.st.managesTopic(c.me, t)) throw new Fail(403, "该消息已关闭评论");
		Reply x = new Reply();
		x.id = c.st.next();
		x.topic = t.id;
		x.uid = c.me.id;
		x.text = text;
		x.time = State.now();
		if (!to.isEmpty() && !"0".equals(to)) {
			User u;
			try {
				u = c.st.user(Long.parseLong(to));
			} catch (NumberFormatException e) {
				u = null;
			}
			if (u == null) throw new Fail(404, "用户不存在");
			x.to = u.id;
		}
		c.st.replies.put(x.id, x);
		User owner = c.st.user(t.uid);
		c.st.note(owner, c.me, NOTE_REPLY, text, t.id, topicData(t));
		if (x.to != 0 && x.to != t.uid) c.st.note(c.st.user(x.to), c.me, NOTE_REPLY, text, t.id, topicData(t));
		return x;
	}

	private static Reply reply(Call c) throws Fail {
		Reply x = c.st.replies.get(c.id("reply_id"));
		if (x == null || c.st.topic(x.topic) == null || !c.st.canSee(c.me, c.st.topic(x.topic))) throw new Fail(404, "该评论不存在或已删除");
		return x;
	}

	private static Object blockReply(Call c, boolean blocked) throws Fail {
		Reply x = reply(c);
		if (!c.st.managesTopic(c.me, c.st.topic(x.topic))) throw new Fail(403, "只有圈主或管理员可以进行此操作");
		x.blocked = blocked;
		return null;
	}

	private static JSONObject userinfo(User u) {
		return o("display_name", u == null ? "" : u.name(), "role", u == null ? "0" : String.valueOf(u.role),
				"icon", u == null ? "" : u.p("icon"), "icon_big", u == null ? "" : u.p("icon_big"),
				"id", u == null ? "" : String.valueOf(u.id), "mobile", u == null ? "" : u.mobile);
	}

	/** Replies to my topics and to me, newest first, bounded by before_id/after_id or my saved last id. */
	private static Object listReply(Call c) {
		long before = c.i("before_id", 0), after = c.i("after_id", 0);
		if ("1".equals(c.s("server_lastid"))) after = Math.max(after, c.me.lastReplyId);
		int size = c.i("page_size", 0);
		JSONArray items = new JSONArray();
		for (Reply x : c.st.replies.descendingMap().values()) {
			if (size > 0 && items.length() >= size) break;
			Topic t = c.st.topic(x.topic);
			if (t == null || x.uid == c.me.id || (t.uid != c.me.id && x.to != c.me.id)) continue;
			if ((before > 0 && x.id >= before) || x.id <= after) continue;
			items.put(o("id", String.valueOf(x.id), "text", x.text, "reply_time", String.valueOf(x.time),
					"userinfo", userinfo(c.st.user(x.uid)), "topic", o("id", String.valueOf(t.id),
							"pic", t.files.isEmpty() ? "" : t.files.get(0)[0], "pic_big", t.files.isEmpty() ? "" : t.files.get(0)[1], "text", t.text)));
		}
		return o("items", items);
	}

	private static Object listMessage(Call c) throws Fail {
		Topic t = visible(c, "topic_id");
		JSONObject v = c.st.viewT(c.me, t);
		JSONArray replies = new JSONArray();
		int last = t.time;
		for (Reply x : c.st.repliesOf(c.me, t)) {
			last = Math.max(last, x.time);
			replies.put(o("id", String.valueOf(x.id), "pic", "", "text", x.text, "reply_time", String.valueOf(x.time),
					"userinfo", userinfo(c.st.user(x.uid))));
		}
		String[] pics = v.optString("pic").split(","), bigs = v.optString("pic_big").split(",");
		return o("items", new JSONArray().put(o("id", String.valueOf(t.id), "pic", pics[0], "pic_big", bigs[0],
				"pics", v.optString("pic"), "pics_big", v.optString("pic_big"), "pics_ori", v.optString("pics_ori"),
				"pics_isvideo", v.optString("pics_isvideo"), "revertible", String.valueOf(t.revertible), "text", t.text,
				"topic_time", String.valueOf(t.time), "last_reply_time", String.valueOf(last), "reply_count", replies.length(),
				"topic_uid", String.valueOf(t.uid), "count_o_favpics", t.favPics, "count_o_favquanpics", t.favQuanPics,
				"userinfo", userinfo(c.st.user(t.uid)), "reply_list", replies)));
	}

	// ---- favourites and the msgbox

	private static Fav collect(Call c, Topic t, String txt, String pic, String big, String ori, String video) {
		Fav f = new Fav();
		f.id = c.st.next();
		f.uid = c.me.id;
		f.topic = t.id;
		f.txt = txt;
		f.pic = pic;
		f.big = big;
		f.ori = ori;
		f.video = video;
		f.time = State.now();
		c.st.favs.put(f.id, f);
		t.favPics++;
		return f;
	}

	private static Object favoriteAdd(Call c) throws Fail {
		Topic t = visible(c, "topic_id");
		int added = 0;
		for (String u : c.need("content_urls").split(",")) {
			String url = State.variant(u.trim(), "wh");
			if (url.isEmpty()) continue;
			boolean had = false;
			for (Fav f : c.st.favs.values()) had |= f.uid == c.me.id && f.topic == t.id && f.ori.equals(url);
			if (had) continue;
			Stored s = c.st.storedOf(url);
			collect(c, t, t.text, State.variant(url, "size"), State.variant(url, "big"), url, s != null && s.video ? "1" : "0");
			c.st.note(c.st.user(t.uid), c.me, NOTE_FAVORITE, "收藏了你的图片", t.id, picsData(url));
			added++;
		}
		c.desc = added > 0 ? "已收藏" : "已经收藏过了";
		return o("count_added", added, "count_o_favpics", t.favPics, "count_o_favquanpics", t.favQuanPics);
	}

	private static Object msgbox(Call c) {
		c.st.take(c.me, "msg_box");
		JSONArray list = new JSONArray();
		for (Note n : State.page(c.st.notes, c.s("id"), c.s("get_type"), c.i("size", 10), n -> n.to == c.me.id)) {
			User from = c.st.user(n.from);
			list.put(o("id", String.valueOf(n.id), "uid", String.valueOf(n.to), "text", n.text,
					"topic_id", n.topic == 0 ? "0" : String.valueOf(n.topic), "icon", from == null ? "" : from.p("icon"),
					"from_name", from == null ? "" : from.name(), "from_uid", String.valueOf(n.from), "data", n.data.toString(),
					"thetype", String.valueOf(n.type), "thetime", String.valueOf(n.time)));
		}
		return o("list", list);
	}
}
