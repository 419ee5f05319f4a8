// Replacement backend server (stubs/): uploads and stored files, collections, babies, music-photo stories, the rate file
package com.renvefen.server;

import com.renvefen.server.Server.Api;
import com.renvefen.server.Server.Call;
import com.renvefen.server.Server.Fail;
import com.renvefen.server.State.Baby;
import com.renvefen.server.State.Fav;
import com.renvefen.server.State.Quan;
import com.renvefen.server.State.Slot;
import com.renvefen.server.State.Story;
import com.renvefen.server.State.Stored;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.renvefen.server.State.o;

final class MediaApi {

	static final String[] BABY_FIELDS = {"name", "gender", "birthday", "zodiac", "constellation", "province", "city",
			"district", "area_code", "hobbies", "allergic"};
	static final String STORY_HOST = "http://story.wedfairy.com/";

	private MediaApi() {}

	static void register(Map<String, Api> r) {
		r.put("fileupload/get_uploadtokens", MediaApi::tokens);

		r.put("collection/get_list", c -> {
			JSONArray list = new JSONArray();
			for (Fav f : State.page(c.st.favs, c.s("id"), c.s("get_type"), c.i("size", 20), f -> f.uid == c.me.id)) {
				list.put(o("id", f.id, "topic_id", String.valueOf(f.topic), "txt", f.txt, "pic", f.pic, "pic_big", f.big,
						"pic_ori", f.ori, "is_video", f.video, "thetime", String.valueOf(f.time)));
			}
			return o("list", list);
		});
		r.put("collection/modify_collection", c -> {
			fav(c).txt = c.s("txt");
			c.desc = "修改成功";
			return null;
		});
		r.put("collection/del_collection", c -> {
			c.st.favs.remove(fav(c).id);
			c.desc = "已删除";
			return null;
		});

		r.put("babyparent/add_baby", c -> {
			Baby b = new Baby();
			b.id = c.st.next();
			fill(c, b);
			b.parents.put(c.me.id, c.s("relation"));
			c.st.babies.put(b.id, b);
			c.desc = "添加成功";
			return o("baby_id", String.valueOf(b.id));
		});
		r.put("babyparent/get_list_by_parent", c -> {
			JSONArray items = new JSONArray();
			for (Baby b : c.st.babies.values()) if (b.parents.containsKey(c.me.id)) items.put(baby(c, b));
			return o("items", items);
		});
		r.put("babyparent/modify_baby", c -> {
			Baby b = baby(c);
			fill(c, b);
			if (c.has("relation")) b.parents.put(c.me.id, c.s("relation"));
			c.desc = "修改成功";
			return baby(c, b);
		});
		r.put("babyparent/delete_baby", c -> {
			Baby b = baby(c);
			b.parents.remove(c.me.id);
			if (b.parents.isEmpty()) c.st.babies.remove(b.id);
			c.desc = "已删除";
			return null;
		});

		r.put("wedfairy/user_login", c -> {
			c.me.storyLogin = true;
			return null;
		});
		r.put("wedfairy/quan_login", c -> {
			Quan q = QuanApi.quan(c, "quan_id");
			QuanApi.mine(c, q);
			q.storyLogin = true;
			return null;
		});
		r.put("wedfairy/get_user_list", c -> stories(c, c.me.id, 0));
		r.put("wedfairy/get_quan_list", c -> stories(c, 0, QuanApi.viewable(c, QuanApi.quan(c, "quan_id")).id));
		r.put("wedfairy/add_user_story", c -> {
			if (!c.me.storyLogin) throw new Fail(403, "请先登录音乐相册");
			return addStory(c, 0);
		});
		r.put("wedfairy/add_quan_story", c -> {
			Quan q = QuanApi.quan(c, "quan_id");
			QuanApi.mine(c, q);
			if (!q.storyLogin) throw new Fail(403, "请先登录圈子的音乐相册");
			return addStory(c, q.id);
		});
		r.put("wedfairy/delete_user_story", c -> {
			Story s = story(c);
			if (s.quan != 0 || s.uid != c.me.id) throw new Fail(403, "没有权限删除该相册");
			c.st.stories.remove(s.id);
			return null;
		});
		r.put("wedfairy/delete_quan_story", c -> {
			Story s = story(c);
			Quan q = QuanApi.quan(c, "quan_id");
			if (s.quan != q.id || (s.uid != c.me.id && !c.st.manages(c.me, q))) throw new Fail(403, "没有权限删除该相册");
			c.st.stories.remove(s.id);
			return null;
		});
	}

	// ---- uploads

	/** One token per requested item, in order; each names the file the upload will store. */
	private static Object tokens(Call c) throws Exception {
		JSONArray items = new JSONArray(c.need("items"));
		List<String> tokens = new ArrayList<>();
		for (int i = 0; i < items.length(); i++) {
			JSONObject it = items.getJSONObject(i);
			Slot s = new Slot();
			s.uid = c.me.id;
			s.type = "video".equals(it.optString("file_type")) ? "video" : "image";
			s.w = it.optInt("width");
			s.h = it.optInt("height");
			s.ext = it.optString("extname").replaceAll("[^A-Za-z0-9]", "").toLowerCase();
			if (s.ext.isEmpty()) s.ext = s.type.equals("video") ? "mp4" : "jpg";
			String prefix = it.optString("prefixname").replaceAll("[^A-Za-z0-9]", "");
			s.key = (prefix.isEmpty() ? "" : prefix + "_") + "f" + c.st.next();
			String token = c.st.hex(16);
			c.st.slots.put(token, s);
			tokens.add(token);
		}
		return o("tokens", String.join(",", tokens));
	}

	/** POST /qiniu/upload, multipart fields token, key (unused: the token names the file) and file. */
	static void upload(State st, HttpExchange ex) throws IOException {
		Map<String, byte[]> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
		byte[] token = parts.get("token"), data = parts.get("file");
		Slot slot = token == null ? null : st.slots.get(new String(token, StandardCharsets.UTF_8).trim());
		if (slot == null) {
			Server.send(ex, 401, "application/json; charset=utf-8", o("error", "上传凭证无效").toString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (data == null || data.length == 0) {
			Server.send(ex, 400, "application/json; charset=utf-8", o("error", "没有收到文件").toString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		Stored f = new Stored();
		f.data = data;
		f.video = slot.type.equals("video");
		f.mime = mime(slot.ext);
		int[] wh = f.video ? new int[]{0, 0} : dimensions(data);
		f.w = wh[0];
		f.h = wh[1];
		int w = slot.w > 0 ? slot.w : f.w, h = slot.h > 0 ? slot.h : f.h;
		st.files.put(slot.key, f);
		JSONObject r = o("key", slot.key, "fileurl", st.base + "files/" + slot.key + "-wh" + w + "x" + h + "." + slot.ext,
				"thumburl", "", "w", f.video ? w : f.w, "h", f.video ? h : f.h);
		if (f.video) {
			// Stored as sent, so the "transcode" is complete at once; the poster is a plain frame of the video's size.
			f.transcoded = true;
			f.persistentId = "p" + slot.key;
			Stored poster = poster(w, h);
			st.files.put(slot.key + "_poster", poster);
			State.put(r, "thumburl", st.base + "files/" + slot.key + "_poster-wh" + poster.w + "x" + poster.h + ".png");
			State.put(r, "persistentId", f.persistentId);
		}
		Server.send(ex, 200, "application/json; charset=utf-8", r.toString().getBytes(StandardCharsets.UTF_8));
	}

	static Map<String, byte[]> multipart(String type, byte[] body) {
		Map<String, byte[]> parts = new HashMap<>();
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b < 0) return parts;
		String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			int next = indexOf(body, delim, start);
			if (next < 0) break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd > 0 && headEnd < next) {
				String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
				int n = head.indexOf("name=\"");
				int end = next - 2 >= headEnd + 4 ? next - 2 : headEnd + 4;
				if (n >= 0) {
					String name = head.substring(n + 6, head.indexOf('"', n + 6));
					byte[] v = new byte[end - headEnd - 4];
					System.arraycopy(body, headEnd + 4, v, 0, v.length);
					parts.put(name, v);
				}
			}
			at = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pat, int from) {
		outer:
		for (int i = from; i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
			return i;
		}
		return -1;
	}

	/** Width and height from a PNG, GIF or JPEG header; 0,0 for anything else. */
	static int[] dimensions(byte[] d) {
		if (d.length > 24 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
			return new int[]{be32(d, 16), be32(d, 20)};
		}
		if (d.length > 10 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F') {
			return new int[]{(d[6] & 0xff) | (d[7] & 0xff) << 8, (d[8] & 0xff) | (d[9] & 0xff) << 8};
		}
		if (d.length > 4 && (d[0] & 0xff) == 0xFF && (d[1] & 0xff) == 0xD8) {
			int i = 2;
			while (i + 9 < d.length) {
				if ((d[i] & 0xff) != 0xFF) return new int[]{0, 0};
				int m = d[i + 1] & 0xff;
				if (m == 0xFF) {
					i++;
					continue;
				}
				if (m == 0x01 || (m >= 0xD0 && m <= 0xD9)) {
					i += 2;
					continue;
				}
				if (m >= 0xC0 && m <= 0xCF && m != 0xC4 && m != 0xC8 && m != 0xCC) {
					return new int[]{(d[i + 7] & 0xff) << 8 | (d[i + 8] & 0xff), (d[i + 5] & 0xff) << 8 | (d[i + 6] & 0xff)};
				}
				i += 2 + ((d[i + 2] & 0xff) << 8 | (d[i + 3] & 0xff));
			}
		}
		return new int[]{0, 0};
	}

	private static int be32(byte[] d, int at) {
		return (d[at] & 0xff) << 24 | (d[at + 1] & 0xff) << 16 | (d[at + 2] & 0xff) << 8 | (d[at + 3] & 0xff);
	}

	private static Stored poster(int w, int h) throws IOException {
		System.setProperty("java.awt.headless", "true");
		if (w <= 0 || h <= 0) {
			w = 320;
			h = 240;
		}
		double scale = Math.min(1.0, 480.0 / Math.max(w, h));
		Stored p = new Stored();
		p.w = Math.max(1, (int) (w * scale));
		p.h = Math.max(1, (int) (h * scale));
		BufferedImage img = new BufferedImage(p.w, p.h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.DARK_GRAY);
		g.fillRect(0, 0, p.w, p.h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		p.data = out.toByteArray();
		p.mime = "image/png";
		return p;
	}

	static String mime(String ext) {
		switch (ext) {
		case "jpg": case "jpeg": return "image/jpeg";
		case "png": return "image/png";
		case "gif": return "image/gif";
		case "webp": return "image/webp";
		case "mp4": return "video/mp4";
		case "3gp": return "video/3gpp";
		case "mov": return "video/quicktime";
		default: return "application/octet-stream";
		}
	}

	/** GET: stored files under /files/ (any size variant of a name serves its bytes) and the rate file. */
	static void get(State st, HttpExchange ex, String path) throws IOException {
		if (path.startsWith("/files/")) {
			String name = path.substring(7);
			int end = name.indexOf('-') >= 0 ? name.indexOf('-') : name.indexOf('.');
			Stored f = st.files.get(end < 0 ? name : name.substring(0, end));
			if (f != null) {
				Server.send(ex, 200, f.mime, f.data);
				return;
			}
		} else if (path.equals("/upgrade/android/rate.json")) {
			String url = System.getProperty("renvefen.rate_url", "market://details?id=com.renvefen.renvefen");
			Server.send(ex, 200, "application/json; charset=utf-8", o("url", url).toString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		Server.send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
	}

	// ---- collections, babies, stories

	private static Fav fav(Call c) throws Fail {
		Fav f = c.st.favs.get(c.id("id"));
		if (f == null || f.uid != c.me.id) throw new Fail(404, "收藏不存在");
		return f;
	}

	private static void fill(Call c, Baby b) {
		for (String k : BABY_FIELDS) if (c.has(k)) b.f.put(k, c.s(k));
	}

	private static Baby baby(Call c) throws Fail {
		Baby b = c.st.babies.get(c.id("baby_id"));
		if (b == null || !b.parents.containsKey(c.me.id)) throw new Fail(404, "宝宝信息不存在");
		return b;
	}

	private static JSONObject baby(Call c, Baby b) {
		JSONObject j = o("id", String.valueOf(b.id), "relation", b.parents.get(c.me.id));
		for (String k : BABY_FIELDS) {
			String v = b.f.getOrDefault(k, "");
			if (k.equals("gender")) {
				State.put(j, k, v.equals("1") ? 1 : 0);
			} else {
				State.put(j, k, v);
			}
		}
		return j;
	}

	private static Story story(Call c) throws Fail {
		Story s = c.st.stories.get(c.id("w_id"));
		if (s == null) throw new Fail(404, "相册不存在");
		return s;
	}

	private static Object addStory(Call c, long quan) throws Fail {
		List<String> images = new ArrayList<>();
		for (String x : c.s("images").split(",")) if (!x.trim().isEmpty()) images.add(x.trim());
		if (images.isEmpty()) throw new Fail(400, "请选择照片");
		Story s = new Story();
		s.id = c.st.next();
		s.uid = c.me.id;
		s.quan = quan;
		s.title = c.need("title");
		s.prologue = c.s("prologue");
		s.images = String.join(",", images);
		s.time = State.now();
		c.st.stories.put(s.id, s);
		c.desc = "相册已生成";
		return o("w_id", s.id);
	}

	private static Object stories(Call c, long uid, long quan) {
		JSONArray items = new JSONArray();
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (Story s : c.st.stories.descendingMap().values()) {
			if (s.quan != quan || (quan == 0 && s.uid != uid)) continue;
			String page = STORY_HOST + "story/" + s.id;
			items.put(o("w_id", s.id, "w_title", s.title, "w_image", s.images.split(",")[0],
					"time_created", fmt.format(new Date(s.time * 1000L)), "detail_url", page, "edit_url_login", page + "/edit",
					"share_url", page));
		}
		return o("items", items);
	}
}
