/*
 * Stands in for the app's server, which can't be had. The app names it by several hosts
 * (m.app.example:8888, server.example:8888, 203.0.113.13, media-store.example, ...); runs point
 * the JVM's proxy setting (http.proxyHost/http.proxyPort) here, so this reads the path from the
 * absolute request URI and ignores the host. Requests are POSTs whose form field "json" holds the
 * arguments; replies are JSON. Any other GET path is served as a file from stubs/server/.
 *
 * The data lives in memory, starting from stubs/server/data.json or a JSONObject the caller gives.
 * Positions of messages and places are int millionths of a degree, of companies degrees. A ctime
 * of 0 or below is taken as that many seconds before the server started. Vote and comment counts
 * are computed from the votes and comments, so every write shows in later reads.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppServer {
	public static final File ROOT = new File("stubs/server");
	static final int PAGE = 5;
	static final int HOT = 20;
	static final double MAX_DIS = 1500;
	static final double EARTH_RADIUS = 6378137;

	private final HttpServer http;
	private final JSONObject data;

	/** Starts on 127.0.0.1:port (0 = any free port) with the seed file's data. */
	public AppServer(int port) throws IOException, JSONException {
		this(port, new JSONObject(new String(Files.readAllBytes(new File(ROOT, "data.json").toPath()), StandardCharsets.UTF_8)));
	}

	/** Starts on 127.0.0.1:port (0 = any free port) with the given data, which it then changes. */
	public AppServer(int port, JSONObject data) throws IOException, JSONException {
		this.data = data;
		long now = System.currentTimeMillis() / 1000;
		for (String name : new String[] {"messages", "comments"}) {
			for (JSONObject item : items(name)) {
				if (item.optLong("ctime") <= 0) {
					item.put("ctime", now + item.optLong("ctime"));
				}
			}
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The live data: places, visits, factories, messages, comments, message_votes, comment_votes, promotes, feedback, update. */
	public JSONObject data() {
		return data;
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> form = new HashMap<String, String>();
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String query : new String[] {ex.getRequestURI().getRawQuery(), body}) {
				if (query == null || query.isEmpty()) continue;
				for (String pair : query.split("&")) {
					int eq = pair.indexOf('=');
					if (eq > 0) {
						form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
					}
				}
			}
			JSONObject args = form.containsKey("json") ? new JSONObject(form.get("json")) : new JSONObject();
			JSONObject reply = answer(path, args, form);
			if (reply != null) {
				send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
				return;
			}
			File root = ROOT.getCanonicalFile();
			File file = new File(root, path).getCanonicalFile();
			if ("GET".equals(ex.getRequestMethod()) && file.isFile() && file.getPath().startsWith(root.getPath() + File.separator)) {
				String type = path.endsWith(".png") ? "image/png"
						: path.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
				send(ex, 200, type, Files.readAllBytes(file.toPath()));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private JSONObject answer(String path, JSONObject a, Map<String, String> form) throws JSONException {
		String user = a.optString("user_id");
		long now = System.currentTimeMillis() / 1000;
		switch (path) {
		case "/feed":
		case "/usercenter":
		case "/notificationfeed":
			return obj("message", feed(a));
		case "/message": {
			JSONArray out = new JSONArray();
			for (JSONObject c : sorted(items("comments"), "comment_id", false)) {
				if (c.optLong("message_id") == a.optLong("message_id")) {
					long id = c.optLong("comment_id");
					out.put(obj("comment_id", id, "content", c.optString("content"), "vote_number", votes("comment_votes", "comment_id", id, null),
							"vote_type", votes("comment_votes", "comment_id", id, user), "user_id", c.optString("user_id"), "ctime", c.optLong("ctime")));
				}
			}
			return obj("comment", out);
		}
		case "/postmessage":
			return obj("insert", add("messages", "message_id", obj("content", a.optString("content"), "user_id", user,
					"latitude", a.optInt("latitude"), "longitude", a.optInt("longitude"), "ctime", now, "message_image", "")));
		case "/postcomment":
			return obj("insert", add("comments", "comment_id", obj("message_id", a.optLong("message_id"), "content", a.optString("content"),
					"user_id", user, "latitude", a.optInt("latitude"), "longitude", a.optInt("longitude"), "ctime", now, "read", false)), "update", 0);
		case "/messagevote":
			return vote("message_votes", "message_id", a);
		case "/commentvote":
			return vote("comment_votes", "comment_id", a);
		case "/discovery":
			return discovery(user, a.optInt("latitude"), a.optInt("longitude"));
		case "/locationvisit":
			return obj("insert", add("visits", "visit_id", obj("user_id", user, "location_id", a.optLong("location_id"))));
		case "/notification": {
			JSONArray comment = new JSONArray(), vote = new JSONArray(), commentVote = new JSONArray();
			for (JSONObject m : items("messages")) {
				long id = m.optLong("message_id");
				if (!user.equals(m.optString("user_id"))) continue;
				if (unread("comments", "message_id", id, user)) comment.put(obj("message_id", id));
				if (unread("message_votes", "message_id", id, user)) vote.put(obj("message_id", id));
			}
			for (JSONObject c : items("comments")) {
				if (user.equals(c.optString("user_id")) && unread("comment_votes", "comment_id", c.optLong("comment_id"), user)) {
					commentVote.put(obj("comment_id", c.optLong("comment_id")));
				}
			}
			return obj("count_comment", comment, "count_vote", vote, "count_comment_vote", commentVote);
		}
		case "/notificationclear":
			markRead("comments", "message_id", a.optString("comment"));
			markRead("message_votes", "message_id", a.optString("vote"));
			markRead("comment_votes", "comment_id", a.optString("vote_comment"));
			return obj("comment_status", 0, "vote_status", 0, "vote_comment_status", 0);
		case "/usersetting": {
			int promotes = 0;
			String phone = "";
			for (JSONObject p : items("promotes")) {
				if (!user.equals(p.optString("user_id"))) continue;
				if ("promote".equals(p.optString("type"))) promotes++;
				if ("phone".equals(p.optString("type"))) phone = p.optString("content");
			}
			return obj("promote_number", promotes, "phone_number", phone);
		}
		case "/userpromote":
			return obj("insert", add("promotes", "id", obj("user_id", user, "type", a.optString("type"), "content", a.optString("content"))));
		case "/userfeedback":
			return obj("insert", add("feedback", "id", obj("user_id", user, "content", a.optString("content"))));
		case "/update":
			return data.optJSONObject("update");
		case "/factory":
			return obj("factory", list("factories"));
		case "/getNewMessagesByFactory.do": {
			List<JSONObject> near = new ArrayList<JSONObject>();
			for (JSONObject f : items("factories")) {
				if (String.valueOf(f.optLong("factory_id")).equals(form.get("factory_id"))) {
					for (JSONObject m : sorted(items("messages"), "message_id", true)) {
						if (near.size() < PAGE && distance(f.optDouble("latitude"), f.optDouble("longitude"),
								m.optInt("latitude") / 1e6, m.optInt("longitude") / 1e6) <= MAX_DIS) {
							near.add(0, m);
						}
					}
				}
			}
			return obj("messages", messagesOut(near, ""));
		}
		default:
			return null;
		}
	}

	/** The feed pages; SocialView appends feed_direction 0 and -1 items and puts each feed_direction 1 item on top. */
	private JSONArray feed(JSONObject a) throws JSONException {
		String user = a.optString("user_id");
		int info = a.optInt("info_type");
		List<JSONObject> picked = new ArrayList<JSONObject>();
		for (JSONObject m : items("messages")) {
			long id = m.optLong("message_id");
			boolean mine = user.equals(m.optString("user_id"));
			boolean in;
			switch (info) {
			case -1: in = mine; break;
			case -2: in = mine && count("comments", "message_id", id, user) > 0; break;
			case -3: in = mine && count("message_votes", "message_id", id, user) > 0; break;
			case -4: in = mine && unread("comments", "message_id", id, user); break;
			case -5: in = mine && unread("message_votes", "message_id", id, user); break;
			case -6: {
				in = false;
				for (JSONObject c : items("comments")) {
					in |= c.optLong("message_id") == id && user.equals(c.optString("user_id"))
							&& unread("comment_votes", "comment_id", c.optLong("comment_id"), user);
				}
				break;
			}
			default:
				in = m.optInt("latitude") >= a.optInt("latitude_min") && m.optInt("latitude") <= a.optInt("latitude_max")
						&& m.optInt("longitude") >= a.optInt("longitude_min") && m.optInt("longitude") <= a.optInt("longitude_max");
			}
			if (in) picked.add(m);
		}
		List<JSONObject> page = new ArrayList<JSONObject>();
		if (a.optInt("feed_type") == 1) {
			picked.sort(Comparator.comparingInt((JSONObject m) -> -votes("message_votes", "message_id", m.optLong("message_id"), null))
					.thenComparingLong(m -> -m.optLong("message_id")));
			page.addAll(picked.subList(0, Math.min(HOT, picked.size())));
		} else {
			int direction = a.optInt("feed_direction");
			for (JSONObject m : sorted(picked, "message_id", true)) {
				long id = m.optLong("message_id");
				if (direction == 1 && id > a.optLong("max_mid")) {
					page.add(0, m);
				} else if (direction == -1 && id < a.optLong("min_mid") && page.size() < PAGE) {
					page.add(m);
				} else if (direction == 0 && page.size() < PAGE) {
					page.add(m);
				}
			}
		}
		return messagesOut(page, user);
	}

	private JSONArray messagesOut(List<JSONObject> messages, String user) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject m : messages) {
			long id = m.optLong("message_id");
			out.put(obj("message_id", id, "content", m.optString("content"), "vote_number", votes("message_votes", "message_id", id, null),
					"comment_number", count("comments", "message_id", id, null), "vote_type", votes("message_votes", "message_id", id, user),
					"user_id", m.optString("user_id"), "longitude", m.optInt("longitude"), "latitude", m.optInt("latitude"),
					"ctime", m.optLong("ctime"), "message_image", m.optString("message_image")));
		}
		return out;
	}

	private JSONObject vote(String list, String key, JSONObject a) throws JSONException {
		JSONArray votes = list(list);
		String user = a.optString("user_id");
		for (int i = votes.length() - 1; i >= 0; i--) {
			JSONObject v = votes.getJSONObject(i);
			if (v.optLong(key) == a.optLong(key) && user.equals(v.optString("user_id"))) {
				votes.remove(i);
			}
		}
		int type = a.optInt("vote_type");
		if (type != 0 && type != a.optInt("last_vote_type")) {
			votes.put(obj(key, a.optLong(key), "user_id", user, "vote_type", type, "read", false));
		}
		return obj("insert", 0, "update", 0);
	}

	private JSONObject discovery(String user, int latitude, int longitude) throws JSONException {
		Map<Long, Integer> mine = new HashMap<Long, Integer>(), all = new HashMap<Long, Integer>();
		for (JSONObject v : items("visits")) {
			all.merge(v.optLong("location_id"), 1, Integer::sum);
			if (user.equals(v.optString("user_id"))) mine.merge(v.optLong("location_id"), 1, Integer::sum);
		}
		List<JSONObject> interest = new ArrayList<JSONObject>(), most = new ArrayList<JSONObject>(), near = new ArrayList<JSONObject>();
		for (JSONObject p : items("places")) {
			long id = p.optLong("location_id");
			if (mine.containsKey(id)) interest.add(p);
			if (all.containsKey(id)) most.add(p);
			if (distance(latitude / 1e6, longitude / 1e6, p.optInt("latitude") / 1e6, p.optInt("longitude") / 1e6) <= MAX_DIS) near.add(p);
		}
		interest.sort(Comparator.comparingInt(p -> -mine.get(p.optLong("location_id"))));
		most.sort(Comparator.comparingInt(p -> -all.get(p.optLong("location_id"))));
		near.sort(Comparator.comparingDouble(p -> distance(latitude / 1e6, longitude / 1e6, p.optInt("latitude") / 1e6, p.optInt("longitude") / 1e6)));
		JSONObject out = new JSONObject();
		String[][] groups = {{"interest", "我去过的地方"}, {"most", "最多人去的地方"}, {"near", "附近的地方"}};
		List<List<JSONObject>> lists = Arrays.asList(interest, most, near);
		for (int g = 0; g < groups.length; g++) {
			JSONArray location = new JSONArray();
			for (JSONObject p : lists.get(g)) {
				location.put(obj("location_id", p.optLong("location_id"), "description", p.optString("description"),
						"longitude", p.optInt("longitude"), "latitude", p.optInt("latitude"), "feedType", p.optInt("feedType"),
						"info_type", p.optInt("info_type"), "visit_number", mine.getOrDefault(p.optLong("location_id"), 0)));
			}
			out.put(groups[g][0], obj("title", groups[g][1], "location", location));
		}
		return out;
	}

	/** Sum of the votes on an item; with a user, only that user's vote. */
	private int votes(String list, String key, long id, String user) {
		int sum = 0;
		for (JSONObject v : items(list)) {
			if (v.optLong(key) == id && (user == null || user.equals(v.optString("user_id")))) sum += v.optInt("vote_type");
		}
		return sum;
	}

	/** How many records of the list belong to the item; with a user, only those by others. */
	private int count(String list, String key, long id, String notBy) {
		int n = 0;
		for (JSONObject r : items(list)) {
			if (r.optLong(key) == id && (notBy == null || !notBy.equals(r.optString("user_id")))) n++;
		}
		return n;
	}

	/** Whether others left a record on the item that is not read yet. */
	private boolean unread(String list, String key, long id, String user) {
		for (JSONObject r : items(list)) {
			if (r.optLong(key) == id && !user.equals(r.optString("user_id")) && !r.optBoolean("read")) return true;
		}
		return false;
	}

	private void markRead(String list, String key, String ids) throws JSONException {
		List<String> marked = Arrays.asList(ids.split(","));
		for (JSONObject r : items(list)) {
			if (marked.contains(String.valueOf(r.optLong(key)))) r.put("read", true);
		}
	}

	/** Stores the record under the next free id and returns that id. */
	private long add(String list, String key, JSONObject record) throws JSONException {
		long id = 0;
		for (JSONObject r : items(list)) {
			id = Math.max(id, r.optLong(key));
		}
		record.put(key, id + 1);
		list(list).put(record);
		return id + 1;
	}

	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
	}

	private JSONArray list(String name) {
		JSONArray list = data.optJSONArray(name);
		if (list == null) {
			list = new JSONArray();
			try {
				data.put(name, list);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		return list;
	}

	private List<JSONObject> items(String name) {
		JSONArray list = list(name);
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (int i = 0; i < list.length(); i++) {
			out.add(list.optJSONObject(i));
		}
		return out;
	}

	private static List<JSONObject> sorted(List<JSONObject> items, String key, boolean descending) {
		List<JSONObject> out = new ArrayList<JSONObject>(items);
		out.sort(Comparator.comparingLong(r -> descending ? -r.optLong(key) : r.optLong(key)));
		return out;
	}

	private static JSONObject obj(Object... keysAndValues) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			o.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return o;
	}
}
