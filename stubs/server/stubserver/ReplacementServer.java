// Replacement for the app's backend: a small HTTP server on 127.0.0.1 that answers the ComTool paths from state in memory,
// seeded from server-data/seed.json, and serves uploaded images and plain placeholder images.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ReplacementServer {
	/**
	 * Set by ensureStarted as host:port, and shared with any later caller in this JVM through the
	 * stubserver.address system property.
	 */
	private static String address;

	/**
	 * A member. lat and lng stay null until the member sends a location, and getNearByMembers
	 * skips members without one. uid and loginType identify accounts created by joinLogin.
	 */
	public static class M {
		public int id, loginType;
		public String mobile = "", pwd = "", nickName = "", picPath = "", sex = "1", uid, location = "";
		public Double lat, lng;
	}

	/**
	 * A journey plan, or a template when held in templates. Each entry of days is an object with
	 * id, days (the day number) and goodss (a list of goods ids).
	 */
	public static class J {
		public int id, member, city;
		public String name, startDate;
		public List<JSONObject> days = new ArrayList<>();
	}

	/**
	 * A travel note. images holds objects with id, imagePath and imageDesc. pano is null until a
	 * 360 view is saved.
	 */
	public static class N {
		public int id, member, goods, look, praise;
		public String title, author, content, imagePath = "", createTime;
		public List<JSONObject> images = new ArrayList<>();
		public JSONObject pano;
	}

	/**
	 * A comment. target is a note id in noteComments and a goods id in sceneComments; the list a
	 * comment sits in decides which.
	 */
	public static class C {
		public int id, target, member;
		public String content, time;
	}

	/**
	 * Carries a result code out of api into the response's "result" field. Passing false, false
	 * turns off suppression and stack trace capture, so throwing it for ordinary rejections costs
	 * little.
	 */
	static class Fail extends RuntimeException {
		final int code;

		Fail(int code) {
			super(null, null, false, false);
			this.code = code;
		}
	}

	/**
	 * The parsed seed. Tags, recommendations, weather and latestVersion are read from it on every
	 * request instead of being copied.
	 */
	final JSONObject seed;
	final Map<Integer, JSONObject> cities = new LinkedHashMap<>(), goods = new LinkedHashMap<>();
	final Map<Integer, M> members = new LinkedHashMap<>();
	final Map<Integer, J> journeys = new LinkedHashMap<>(), templates = new LinkedHashMap<>();
	final Map<Integer, N> notes = new LinkedHashMap<>();
	final List<C> noteComments, sceneComments;
	/**
	 * Each map goes from a member id to a set of ids: members followed, goods praised, notes
	 * praised and notes saved as favourites. set() creates the missing sets.
	 */
	final Map<Integer, Set<Integer>> follows = new HashMap<>(), praisedGoods = new HashMap<>(), praisedNotes = new HashMap<>(), noteFavs = new HashMap<>();
	/**
	 * Maps a session token to a member id. Every login adds a token, and earlier tokens keep
	 * working.
	 */
	final Map<String, Integer> sessions = new HashMap<>();
	final Map<String, String> codes = new HashMap<>();
	/**
	 * Send times per mobile number, in epoch milliseconds, kept for the code-sending limit in
	 * pushAutoCode.
	 */
	final Map<String, List<Long>> sends = new HashMap<>();
	/**
	 * Image bytes by request path. It holds uploads (upload/...) and generated placeholders
	 * (seed/...).
	 */
	final Map<String, byte[]> images = new HashMap<>();
	final Random rnd = new Random();
	/**
	 * One counter gives ids to everything created at run time: members, plans, days, notes,
	 * images, comments and upload names. Ids never repeat across kinds, and all start above 1000.
	 */
	int seq = 1000;
	/**
	 * Set by handle at the start of each request from memberSession. These fields are only valid
	 * while handle holds the lock.
	 */
	M me;
	String session;

	/**
	 * Synchronized, so concurrent first calls start at most one server per JVM. When
	 * stubserver.address is already set, that address is reused and no server is started. Each
	 * call also publishes the address as smarttravel.server.
	 */
	public static synchronized String ensureStarted() {
		if (address == null)
			address = System.getProperty("stubserver.address");
		if (address == null) {
			try {
				ReplacementServer s = new ReplacementServer();
				// Port 0 lets the system pick a free port. The actual port is read back after
				// start.
				HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
				h.createContext("/", s::handle);
				// Daemon worker threads, so a running server does not keep the JVM alive.
				h.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "stubserver");
					t.setDaemon(true);
					return t;
				}));
				h.start();
				address = "127.0.0.1:" + h.getAddress().getPort();
				System.setProperty("stubserver.address", address);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		System.setProperty("smarttravel.server", address);
		return address;
	}

	ReplacementServer() throws IOException {
		InputStream in = ReplacementServer.class.getClassLoader().getResourceAsStream("server-data/seed.json");
		// Loads the seed from the classpath. If that resource is missing, it falls back to a path
		// relative to the working directory.
		try (InputStream s = in != null ? in : new FileInputStream("stubs/server-data/seed.json")) {
			seed = JSON.parseObject(new String(s.readAllBytes(), StandardCharsets.UTF_8));
		}
		for (JSONObject c : list(seed, "cities"))
			cities.put(c.getIntValue("id"), c);
		for (JSONObject g : list(seed, "goods"))
			goods.put(g.getIntValue("id"), g);
		// Members load before notes because a note without an author takes its member's nickname.
		for (M m : JSON.parseArray(seed.getString("members"), M.class))
			members.put(m.id, m);
		for (J j : JSON.parseArray(seed.getString("templates"), J.class))
			templates.put(j.id, j);
		for (J j : JSON.parseArray(seed.getString("journeys"), J.class))
			journeys.put(j.id, j);
		for (N n : JSON.parseArray(seed.getString("notes"), N.class)) {
			n.author = n.author != null ? n.author : members.get(n.member).nickName;
			notes.put(n.id, n);
		}
		noteComments = JSON.parseArray(seed.getString("noteComments"), C.class);
		sceneComments = JSON.parseArray(seed.getString("sceneComments"), C.class);
	}

	/**
	 * Serves every request. Paths under mobile/ go to api, and all other paths are treated as
	 * image lookups. The exchange is closed in every case, even when writing fails.
	 */
	void handle(HttpExchange x) throws IOException {
		try {
			String body = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// Collapses repeated slashes and drops the leading slash and an optional smartcity/
			// prefix. For example, /smartcity//mobile/goods/goods!search.htm becomes
			// mobile/goods/goods!search.htm, which reaches api as goods/goods!search.
			String path = x.getRequestURI().getPath().replaceAll("/+", "/").replaceFirst("^/(smartcity/)?", "");
			byte[] out;
			int status = 200;
			String type = "application/json;charset=UTF-8";
			if (path.startsWith("mobile/")) {
				// The body is parsed first and the query is laid over it, so a name present in
				// both takes the query's value.
				Map<String, String> p = form(x.getRequestURI().getRawQuery(), form(body, new HashMap<>()));
				JSONObject r;
				// session, me and all collections are shared instance state, so the whole
				// lookup-and-dispatch runs under one lock. Without it, concurrent requests could
				// see each other's member.
				synchronized (this) {
					try {
						session = p.getOrDefault("memberSession", "");
						Integer id = sessions.get(session);
						me = id == null ? null : members.get(id);
						r = api(path.substring(7).replaceFirst("\\.htm$", ""), p);
					} catch (Fail f) {
						r = o("result", f.code);
					} catch (RuntimeException e) {
						e.printStackTrace();
						r = o("result", 21);
					}
				}
				// api returns null only for an unknown path. That gives HTTP 404 with result -1.
				if (r == null) {
					System.err.println("stubserver: no handler for " + path);
					status = 404;
					r = o("result", -1);
				}
				out = JSON.toJSONString(r, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8);
			} else {
				synchronized (this) {
					out = image(path);
				}
				// The content type is picked from the first byte: 0x89 means PNG and 0xFF means
				// JPEG.
				type = out == null ? "text/plain" : out[0] == (byte) 0x89 ? "image/png" : out[0] == (byte) 0xFF ? "image/jpeg" : "application/octet-stream";
				if (out == null) {
					status = 404;
					out = "not found".getBytes(StandardCharsets.UTF_8);
				}
			}
			x.getResponseHeaders().set("Content-Type", type);
			x.sendResponseHeaders(status, out.length);
			x.getResponseBody().write(out);
		} finally {
			x.close();
		}
	}

	/**
	 * Dispatches on the path with mobile/ and .htm removed. Most handlers return ok(...), which
	 * carries result 0. A Fail thrown anywhere becomes that result code in handle.
	 */
	JSONObject api(String k, Map<String, String> p) {
		switch (k) {
		// Refuses numbers that are already registered. Only sends from the last 300000 ms (5
		// minutes) count, so a fourth request within 5 minutes gets 14. Each send replaces the
		// stored code, and the code is returned in the response.
		case "member/login!pushAutoCode": {
			String mb = mobile(p);
			if (byMobile(mb) != null)
				throw new Fail(10);
			long now = System.currentTimeMillis();
			List<Long> t = sends.computeIfAbsent(mb, q -> new ArrayList<>());
			t.removeIf(v -> now - v > 300000);
			if (t.size() >= 3)
				throw new Fail(14);
			t.add(now);
			codes.put(mb, String.format("%06d", rnd.nextInt(1000000)));
			return ok("autoCode", codes.get(mb));
		}
		// The checks run in this order: registered (10), password (7), code missing (11), no code
		// sent (12), wrong code (13). A matching code is used up. The new nickname ends with the
		// last four digits of the 11-digit number. Registering does not log in.
		case "member/login!register": {
			String mb = mobile(p), pw = p.get("passWord"), c = p.get("autoCode");
			if (byMobile(mb) != null)
				throw new Fail(10);
			if (empty(pw))
				throw new Fail(7);
			if (empty(c))
				throw new Fail(11);
			if (!codes.containsKey(mb))
				throw new Fail(12);
			if (!codes.get(mb).equals(c))
				throw new Fail(13);
			codes.remove(mb);
			M m = newMember("用户" + mb.substring(7));
			m.mobile = mb;
			m.pwd = pw;
			return ok();
		}
		case "member/login!login": {
			M m = byMobile(mobile(p));
			if (m == null)
				throw new Fail(8);
			if (empty(p.get("passWord")))
				throw new Fail(7);
			if (!m.pwd.equals(p.get("passWord")))
				throw new Fail(9);
			return login(m);
		}
		case "member/login!joinLogin": {
			// Here memberSession carries the external account id, not a session token. The first
			// call for a given loginType and uid creates the member; later calls log in the same
			// member.
			String uid = p.getOrDefault("memberSession", "");
			int type = num(p.get("loginType"));
			M m = members.values().stream().filter(v -> v.loginType == type && uid.equals(v.uid)).findFirst().orElse(null);
			if (m == null) {
				m = newMember(p.getOrDefault("nickName", "用户"));
				m.uid = uid;
				m.loginType = type;
				m.picPath = p.getOrDefault("imgPath", "");
				m.sex = p.getOrDefault("sex", "1");
			}
			return login(m);
		}
		case "member/login!findPassWord": {
			M m = must(byMobile(mobile(p)), 8);
			// Replaces the password with a random six-digit one and returns it in the response.
			m.pwd = String.format("%06d", rnd.nextInt(1000000));
			return ok("newPassword", m.pwd);
		}
		case "member/member!updatePassWord": {
			M m = need();
			if (!m.pwd.equals(p.get("passWord")))
				throw new Fail(9);
			if (empty(p.get("newPassWord")))
				throw new Fail(16);
			m.pwd = p.get("newPassWord");
			return ok();
		}
		case "member/member!updateMember": {
			M m = need();
			if (!empty(p.get("nickName")))
				m.nickName = p.get("nickName");
			// An uploaded image is stored under a new upload/ path, which becomes picPath.
			if (!empty(p.get("imgStr")))
				m.picPath = store(p.get("imgStr"));
			if (!empty(p.get("sex")))
				m.sex = p.get("sex");
			return ok("picPath", m.picPath);
		}
		case "member/member!getById": {
			M m = must(members.get(num(p.get("memberId"))), 22);
			J j = groupJourney(m, p.get("groupId"));
			// markCount is how many members m follows. fans is how many members have m in their
			// follow set.
			long fans = follows.values().stream().filter(s -> s.contains(m.id)).count();
			return ok("memberInfo", mv(m), "markCount", set(follows, m.id).size(), "fans", fans, "startDate", j == null ? "" : pv(j).get("startDate"));
		}
		case "member/member!updateLocation":
			locate(need(), p);
			return ok();
		case "member/member!getNearByMembers": {
			M m = need();
			// The caller's own location is stored first, so m.lat and m.lng are set before the
			// distances are worked out. Only members within 50 km are kept, nearest first, and
			// distance is given in metres.
			locate(m, p);
			List<JSONObject> l = members.values().stream().filter(v -> v != m && v.lat != null && km(m.lat, m.lng, v.lat, v.lng) <= 50)
					.sorted(Comparator.comparingDouble(v -> km(m.lat, m.lng, v.lat, v.lng)))
					.map(v -> put(mv(v), "location", v.location, "latitude", v.lat, "longitude", v.lng, "distance", km(m.lat, m.lng, v.lat, v.lng) * 1000)).collect(Collectors.toList());
			return ok("grid", grid(l, p));
		}
		case "member/member!findMember": {
			need();
			String q = p.getOrDefault("memberName", "");
			// Plain substring match on the nickname, so an empty memberName lists every member.
			return ok("memberList", members.values().stream().filter(v -> v.nickName.contains(q)).map(this::mv).collect(Collectors.toList()), "memberName", q);
		}
		case "member/about-travel!markMember":
		case "member/about-travel!cancelMarkMember": {
			M m = need(), t = must(members.get(num(p.get("markedMemberId"))), 22);
			// Set add and remove report whether anything changed. Following twice gives 34, and
			// unfollowing someone not followed gives 33.
			if (k.endsWith("!markMember") && !set(follows, m.id).add(t.id))
				throw new Fail(34);
			if (k.endsWith("!cancelMarkMember") && !set(follows, m.id).remove(t.id))
				throw new Fail(33);
			return ok("markedMemberId", t.id);
		}
		case "goods/about-travel!listByMarked": {
			Set<Integer> f = set(follows, need().id);
			return put(noteGrid(newest().filter(n -> f.contains(n.member)), p, false), "memberList", f.stream().map(i -> mv(members.get(i))).collect(Collectors.toList()));
		}
		case "client/version!isUpdateable":
			int version = num(p.get("version"));
			// The result field holds the verdict instead of 0. With latestVersion 5 and no
			// stubserver.minVersion, version 4 gives 1 and version 5 gives 3. An unparsable
			// version counts as -1.
			return o("result", version < Integer.getInteger("stubserver.minVersion", 0) ? 2 : version < seed.getIntValue("latestVersion") ? 1 : 3);

		case "goods/goods-tag!find":
			return ok("goodsTagList", seed.getJSONArray("tags"));
		case "goods/scene-city!tree":
			return ok("sceneCityList", cities.values());
		case "goods/goods!queryTagGoods":
			return goodsGrid(g -> g.getJSONArray("tags").contains(num(p.get("goodsTagId"))), p);
		case "goods/goods!search":
			return goodsGrid(g -> g.getString("name").toLowerCase(Locale.ROOT).contains(p.getOrDefault("keyword", "").toLowerCase(Locale.ROOT)), p);
		case "goods/goods!getById": {
			JSONObject g = must(goods.get(num(p.get("id"))), 26);
			// Increments the count on the seed object itself, so later reads see it. gv then works
			// on a copy.
			g.put("lookCount", g.getIntValue("lookCount") + 1);
			JSONObject v = gv(g);
			return ok("isMarkedByCurrent", v.get("isMarkedByCurrentMember"), "goods", v);
		}
		case "goods/goods!queryCityGoods":
		case "goods/scene-city!list": {
			// Goods whose id equals their cityId stand for the city itself. queryCityGoods lists
			// only those entries, and scene-city!list lists a city's goods without its own entry.
			// For example, for city 3, goods 3 is left out.
			int city = k.startsWith("goods/scene-city") ? num(p.get("id")) : -1;
			return ok("grid", grid(goods.values().stream().filter(g -> city < 0 ? g.getIntValue("id") == g.getIntValue("cityId") : g.getIntValue("cityId") == city && g.getIntValue("id") != city).map(g -> {
				JSONObject c = cities.get(g.getIntValue("cityId"));
				return o("id", g.get("id"), "name", g.get("name"), "groupId", c.get("groupId"), "woeId", c.get("woeId"));
			}).collect(Collectors.toList()), p));
		}
		case "goods/goods!praise": {
			JSONObject g = must(goods.get(num(p.get("id"))), 26);
			// Each member can praise each goods once; a second praise gives 38.
			if (!set(praisedGoods, need().id).add(g.getIntValue("id")))
				throw new Fail(38);
			g.put("praiseCount", g.getIntValue("praiseCount") + 1);
			return ok();
		}
		case "goods/goods-recommand!grid":
			return ok("grid", grid(list(seed, "recommend"), p));
		case "goods/weather!info":
			return weather(p.get("key"));

		case "goods/journey-template!list": {
			List<JSONObject> l = templates.values().stream().filter(t -> t.city == num(p.get("sceneCityId"))).map(t -> o("id", t.id, "name", t.name)).collect(Collectors.toList());
			// Sends the same list under both key spellings.
			return ok("journeyTemplateList", l, "JourneyTemplateList", l);
		}
		case "goods/journey-schedule!list": {
			J t = templates.get(num(p.get("journeyTemplateId")));
			return ok("JourneyScheduleList", t == null ? new ArrayList<>() : days(t));
		}
		case "member/member-journey!save": {
			M m = need();
			JSONObject c = must(cities.get(num(p.get("sceneCityId"))), 26);
			// Only one plan per member per city is allowed (40). startDate defaults to today.
			if (journeys.values().stream().anyMatch(j -> j.member == m.id && j.city == c.getIntValue("id")))
				throw new Fail(40);
			J j = new J();
			j.id = ++seq;
			j.member = m.id;
			j.city = c.getIntValue("id");
			j.name = p.getOrDefault("name", c.getString("name"));
			j.startDate = empty(p.get("startDate")) ? now("yyyy-MM-dd") : p.get("startDate");
			journeys.put(j.id, j);
			return ok("memberJourney", pv(j));
		}
		case "member/journey-info!save":
		case "member/journey-info!update": {
			M m = need();
			Map<J, List<JSONObject>> byPlan = new LinkedHashMap<>();
			// Every entry is checked against its plan's owner before anything changes, so one bad
			// entry leaves all plans as they were. A plan's days are replaced as a whole, and
			// plans not named in the request keep theirs. Each day gets a new id on every save.
			for (JSONObject d : JSON.parseArray(p.getOrDefault("json", "[]")).toJavaList(JSONObject.class)) {
				J j = ownPlan(m, d.getJSONObject("memberJourney").getIntValue("id"));
				List<Integer> ids = d.getJSONArray("goodss").toJavaList(JSONObject.class).stream().map(g -> g.getIntValue("id")).collect(Collectors.toList());
				byPlan.computeIfAbsent(j, q -> new ArrayList<>()).add(o("id", ++seq, "days", d.getIntValue("days"), "goodss", ids));
			}
			byPlan.forEach((j, d) -> j.days = d);
			return ok();
		}
		case "member/journey-info!findInfo":
			// Looks up any plan by id, with no owner check.
			return ok("journeyInfoList", days(must(journeys.get(num(p.get("memberJourneyId"))), 39)));
		case "member/member-journey!list":
			return ok("memberJourneyList", page(plans(need()), p));
		case "member/member-journey!remove":
			journeys.remove(ownPlan(need(), num(p.get("id"))).id);
			return ok();
		case "member/member-journey!update": {
			J j = ownPlan(need(), num(p.get("id")));
			j.name = empty(p.get("name")) ? j.name : p.get("name");
			return ok("memberJourney", pv(j));
		}
		case "member/member-journey!getMemberJourneyByGroup":
			return ok("memberJourney", pv(must(groupJourney(need(), p.get("groupId")), 39)));
		case "message/group!getIMFromGroup":
			// Lists each member with at least one plan in a city of that group, each member only
			// once.
			return ok("members", journeys.values().stream().filter(j -> cities.get(j.city).getString("groupId").equals(p.get("groupId"))).map(j -> j.member).distinct()
					.map(i -> mv(members.get(i))).collect(Collectors.toList()));

		case "goods/about-travel!list": {
			Stream<N> s = newest();
			// With a session, the list holds only the caller's notes, and an unknown token gives
			// 24. Without a session it holds all notes. An empty result gives 39.
			if (!empty(session)) {
				M m = need();
				s = s.filter(n -> n.member == m.id);
			}
			return noteGrid(s, p, true);
		}
		case "goods/about-travel!listHotTravel":
			// The sort is stable, so notes with equal praise and look counts stay newest first.
			return noteGrid(newest().sorted(Comparator.comparingInt((N n) -> -n.praise).thenComparingInt(n -> -n.look)), p, true);
		case "goods/about-travel!nearBy": {
			double la = dbl(p.get("latitude")), lo = dbl(p.get("longitude")), range = empty(p.get("range")) ? 10 : dbl(p.get("range"));
			// Notes whose goods is unknown are dropped first, because noteKm needs the goods'
			// coordinates. range is in km and defaults to 10.
			return noteGrid(notes.values().stream().filter(n -> goods.containsKey(n.goods)).filter(n -> noteKm(n, la, lo) <= range).sorted(Comparator.comparingDouble(n -> noteKm(n, la, lo))), p, true);
		}
		case "goods/about-travel!getTravelsByTime":
			// At most the ten newest notes, leaving out the caller's own when logged in.
			return noteGrid(newest().filter(n -> me == null || n.member != me.id).limit(10), p, false);
		case "goods/about-travel!listAboutTravelById":
			return noteGrid(newest().filter(n -> n.member == num(p.get("memberId"))), p, false);
		case "goods/about-travel!goodsList":
			return noteGrid(newest().filter(n -> n.goods == num(p.get("goodsId"))), p, false);
		case "goods/about-travel!getById": {
			N n = notes.get(num(p.get("id")));
			// An unknown note gives result 0 with no aboutTravelInfo rather than an error code.
			if (n == null)
				return ok();
			n.look++;
			return ok("aboutTravelInfo", nv(n));
		}
		case "member/about-travel!save": {
			M m = need();
			N n = new N();
			n.id = ++seq;
			n.member = m.id;
			n.goods = num(p.get("goodsId"));
			n.title = p.getOrDefault("title", "");
			n.author = p.getOrDefault("author", m.nickName);
			n.content = p.getOrDefault("content", "");
			n.imagePath = store(p.get("imgStr"));
			n.createTime = now("yyyy-MM-dd HH:mm:ss");
			notes.put(n.id, n);
			JSONObject g = goods.get(n.goods);
			// Both isInGroup keys say whether the author already has a plan in the city of the
			// note's goods.
			boolean in = g != null && journeys.values().stream().anyMatch(j -> j.member == m.id && j.city == g.getIntValue("cityId"));
			return ok("isInGroup", in, "inGroup", in, "aboutTravel", o("id", n.id, "goods", g == null ? null : gv(g)));
		}
		case "member/about-travel!remove": {
			N n = ownNote(p.get("id"));
			notes.remove(n.id);
			// Comments on the removed note go with it, so comment counts and lists stay
			// consistent.
			noteComments.removeIf(c -> c.target == n.id);
			return ok();
		}
		case "member/about-travel-image!save":
			ownNote(p.get("aboutTravelId")).images.add(o("id", ++seq, "imagePath", store(p.get("imgStr")), "imageDesc", p.getOrDefault("imageDesc", "")));
			return ok();
		case "member/about-travel-image!remove": {
			M m = need();
			int id = num(p.get("id"));
			// removeIf runs inside the match and deletes the image from the first of the caller's
			// notes that holds it. Ids come from seq, so at most one image matches.
			if (!notes.values().stream().anyMatch(n -> n.member == m.id && n.images.removeIf(i -> i.getIntValue("id") == id)))
				throw new Fail(39);
			return ok();
		}
		case "member/about-travel360-over-view!save":
			ownNote(p.get("aboutTravelId")).pano = o("id", ++seq, "imagePath", store(p.get("imgStr")));
			return ok();
		case "member/about-travel360-over-view!remove": {
			M m = need();
			N n = must(notes.values().stream().filter(v -> v.member == m.id && v.pano != null && v.pano.getIntValue("id") == num(p.get("id"))).findFirst().orElse(null), 39);
			n.pano = null;
			return ok();
		}
		case "goods/about-travel!praise": {
			N n = must(notes.get(num(p.get("id"))), 39);
			if (!set(praisedNotes, need().id).add(n.id))
				throw new Fail(38);
			n.praise++;
			return ok();
		}

		case "member/travel-comment!save":
			return comment(noteComments, must(notes.get(num(p.get("aboutTravelId"))), 39).id, p);
		case "member/goods-comment!save":
			return comment(sceneComments, must(goods.get(num(p.get("goodsId"))), 26).getIntValue("id"), p);
		case "goods/travel-comment!list":
			return comments(noteComments, c -> c.target == num(p.get("aboutTravelId")), p);
		case "goods/goods-comment!list":
			return comments(sceneComments, c -> c.target == num(p.get("goodsId")), p);
		case "member/travel-comment!memberList":
		case "member/goods-comment!list": {
			M m = need();
			return comments(k.startsWith("member/travel") ? noteComments : sceneComments, c -> c.member == m.id, p);
		}

		case "member/member-favorite!list":
			need();
			// A goods counts as a favourite when the caller has a plan in its city (see marked).
			// City entries are left out. Removing a favourite deletes all of the caller's plans in
			// that city.
			return goodsGrid(g -> marked(g) && g.getIntValue("id") != g.getIntValue("cityId"), p);
		case "member/member-favorite!remove": {
			M m = need();
			JSONObject g = must(goods.get(num(p.get("goodsId"))), 26);
			if (!journeys.values().removeIf(j -> j.member == m.id && j.city == g.getIntValue("cityId")))
				throw new Fail(39);
			return ok();
		}
		case "member/member-about-travel!save":
			// Saving the same note twice gives 27. The note must exist (39).
			if (!set(noteFavs, need().id).add(must(notes.get(num(p.get("aboutTravelId"))), 39).id))
				throw new Fail(27);
			return ok();
		case "member/member-about-travel!list":
			return noteGrid(set(noteFavs, need().id).stream().map(notes::get).filter(n -> n != null), p, false);
		case "member/member-about-travel!remove":
			if (!set(noteFavs, need().id).remove(num(p.get("aboutTravelId"))))
				throw new Fail(39);
			return ok();
		}
		return null;
	}

	/**
	 * Issues a fresh 32-character hex token. Ids go out as strings in memberInfo, _markMembers and
	 * _praiseAboutTravels, but _praiseGoods holds numbers.
	 */
	JSONObject login(M m) {
		String s = UUID.randomUUID().toString().replace("-", "");
		sessions.put(s, m.id);
		return ok("memberInfo", o("id", m.id + "", "memberSession", s, "mobile", m.mobile, "nickName", m.nickName, "picPath", m.picPath, "sex", m.sex, "loginType", m.loginType),
				"memberJourneyList", plans(m), "_markMembers", set(follows, m.id).stream().map(i -> i + "").collect(Collectors.toList()),
				"_praiseGoods", set(praisedGoods, m.id), "_praiseAboutTravels", set(praisedNotes, m.id).stream().map(i -> i + "").collect(Collectors.toList()));
	}

	M newMember(String nickName) {
		M m = new M();
		m.id = ++seq;
		m.nickName = nickName;
		members.put(m.id, m);
		return m;
	}

	/**
	 * Gives 15 when no session was sent and 24 when the token is unknown.
	 */
	M need() {
		if (me == null)
			throw new Fail(empty(session) ? 15 : 24);
		return me;
	}

	/**
	 * Trims the number. An empty one gives 5. Anything other than 1 followed by ten digits gives
	 * 6; for example 12345678901 passes and 1234567890 gives 6.
	 */
	String mobile(Map<String, String> p) {
		String mb = p.getOrDefault("mobile", "").trim();
		if (mb.isEmpty())
			throw new Fail(5);
		if (!mb.matches("1\\d{10}"))
			throw new Fail(6);
		return mb;
	}

	M byMobile(String mb) {
		return members.values().stream().filter(m -> mb.equals(m.mobile)).findFirst().orElse(null);
	}

	void locate(M m, Map<String, String> p) {
		m.lat = dbl(p.get("latitude"));
		m.lng = dbl(p.get("longitude"));
		m.location = p.getOrDefault("location", m.location);
	}

	/**
	 * Returns the member's first plan in a city whose groupId matches. A null groupId never
	 * matches, so the result is null.
	 */
	J groupJourney(M m, String groupId) {
		return journeys.values().stream().filter(j -> j.member == m.id && cities.get(j.city).getString("groupId").equals(groupId)).findFirst().orElse(null);
	}

	J ownPlan(M m, int id) {
		J j = must(journeys.get(id), 39);
		if (j.member != m.id)
			throw new Fail(39);
		return j;
	}

	N ownNote(String id) {
		N n = must(notes.get(num(id)), 39);
		if (n.member != need().id)
			throw new Fail(39);
		return n;
	}

	boolean marked(JSONObject g) {
		return me != null && journeys.values().stream().anyMatch(j -> j.member == me.id && j.city == g.getIntValue("cityId"));
	}

	List<JSONObject> plans(M m) {
		return journeys.values().stream().filter(j -> j.member == m.id).map(this::pv).collect(Collectors.toList());
	}

	/**
	 * Compares createTime as text, which orders by time for the yyyy-MM-dd HH:mm:ss form that save
	 * writes. reversed() applies to the whole comparator, so equal times put the higher id first.
	 */
	Stream<N> newest() {
		return notes.values().stream().sorted(Comparator.comparing((N n) -> n.createTime).thenComparingInt(n -> n.id).reversed());
	}

	double noteKm(N n, double la, double lo) {
		JSONObject g = goods.get(n.goods);
		return km(la, lo, g.getDoubleValue("latitude"), g.getDoubleValue("longitude"));
	}

	JSONObject mv(M m) {
		return o("id", m.id + "", "nickName", m.nickName, "picPath", m.picPath, "sex", m.sex);
	}

	JSONObject pv(J j) {
		// A date-only startDate such as 2020-01-02 goes out as 2020-01-02 00:00:00. days is the
		// number of day entries, not a date span.
		return o("id", j.id, "name", j.name, "startDate", j.startDate.length() == 10 ? j.startDate + " 00:00:00" : j.startDate, "days", j.days.size(), "sceneCity", cities.get(j.city));
	}

	List<JSONObject> days(J j) {
		// Sorted by day number. Each goods id gets its name, or "" when the id is unknown.
		return j.days.stream().sorted(Comparator.comparingInt(d -> d.getIntValue("days"))).map(d -> o("id", d.get("id"), "days", d.get("days"), "goodss",
				d.getJSONArray("goodss").stream().map(i -> o("id", i, "name", goods.containsKey(i) ? goods.get(i).get("name") : "")).collect(Collectors.toList())))
				.collect(Collectors.toList());
	}

	JSONObject gv(JSONObject g) {
		// Works on a copy, so the defaults and computed fields below are not written back into
		// goods.
		JSONObject v = new JSONObject(new LinkedHashMap<>(g)), c = cities.get(g.getIntValue("cityId"));
		for (String f : "address beginTime busLine consumerDesc createTime drivingLine endTime modifyTime recommendInfo refundDesc reservactionNotive specs useDesc".split(" "))
			v.putIfAbsent(f, "");
		v.putIfAbsent("price", 0);
		v.putIfAbsent("marketPrice", 0);
		// When the seed gives no images, two are made up. The second has id times 100 plus 2 and
		// an image url with -2 added before .png; goods 7 gives 702 and a.png becomes a-2.png.
		// This needs imageDefault to be present.
		v.putIfAbsent("goodsImages", List.of(o("id", g.get("id"), "imageName", g.get("name"), "isDefault", 1, "url", g.get("imageDefault")),
				o("id", g.getIntValue("id") * 100 + 2, "imageName", g.get("name"), "isDefault", 0, "url", g.getString("imageDefault").replace(".png", "-2.png"))));
		boolean mk = marked(g);
		return put(v, "sceneCity", c, "groupId", c.get("groupId"), "commentCount", sceneComments.stream().filter(x -> x.target == g.getIntValue("id")).count(),
				"isMarkedByCurrentMember", mk, "markedByCurrentMember", mk);
	}

	JSONObject nv(N n) {
		JSONObject g = goods.get(n.goods);
		return o("id", n.id, "title", n.title, "author", n.author, "content", n.content, "imagePath", n.imagePath, "createTime", n.createTime, "lookCount", n.look,
				"praiseCount", n.praise, "commentCount", noteComments.stream().filter(c -> c.target == n.id).count(), "member", mv(members.get(n.member)),
				"goodsId", n.goods, "goods", g == null ? null : o("id", n.goods, "name", g.get("name"), "groupId", cities.get(g.getIntValue("cityId")).get("groupId")),
				"aboutTravelImages", n.images, "aboutTravel360OverView", n.pano);
	}

	JSONObject goodsGrid(Predicate<JSONObject> f, Map<String, String> p) {
		return ok("grid", grid(goods.values().stream().filter(f).map(this::gv).collect(Collectors.toList()), p));
	}

	/**
	 * emptyIs39 makes an empty list answer 39 instead of an empty grid.
	 */
	JSONObject noteGrid(Stream<N> s, Map<String, String> p, boolean emptyIs39) {
		List<JSONObject> l = s.map(this::nv).collect(Collectors.toList());
		if (l.isEmpty() && emptyIs39)
			throw new Fail(39);
		return ok("grid", grid(l, p));
	}

	JSONObject comment(List<C> l, int target, Map<String, String> p) {
		C c = new C();
		c.id = ++seq;
		c.target = target;
		c.member = need().id;
		c.content = p.getOrDefault("content", "");
		c.time = now("yyyy-MM-dd HH:mm:ss");
		l.add(c);
		return ok();
	}

	JSONObject comments(List<C> l, Predicate<C> f, Map<String, String> p) {
		List<JSONObject> r = new ArrayList<>();
		// Walks the list backwards, so the newest comments come first.
		for (int i = l.size() - 1; i >= 0; i--)
			if (f.test(l.get(i)))
				r.add(o("id", l.get(i).id, "content", l.get(i).content, "commentTime", l.get(i).time, "member", mv(members.get(l.get(i).member)),
						l == noteComments ? "aboutTravelId" : "goodsId", l.get(i).target));
		return ok("grid", grid(r, p));
	}

	JSONObject weather(String key) {
		// Without a key, or for a key missing from the seed, the answer has count 0. Otherwise
		// forecast dates start today and move forward one day per entry.
		JSONObject w = seed.getJSONObject("weather").getJSONObject(key == null ? "" : key);
		if (w == null)
			return ok("query", o("count", 0));
		List<JSONObject> f = new ArrayList<>();
		Calendar cal = Calendar.getInstance();
		for (JSONObject d : list(w, "forecast")) {
			f.add(put(new JSONObject(new LinkedHashMap<>(d)), "date", new SimpleDateFormat("dd MMM yyyy", Locale.US).format(cal.getTime()), "day",
					new SimpleDateFormat("EEE", Locale.US).format(cal.getTime())));
			cal.add(Calendar.DATE, 1);
		}
		return ok("query", o("count", 1, "created", now("yyyy-MM-dd'T'HH:mm:ss'Z'"),
				"results", o("channel", o("lastBuildDate", now("yyyy-MM-dd HH:mm"), "location", o("city", w.get("city")), "item", o("forecast", f)))));
	}

	String store(String b64) {
		if (empty(b64))
			return "";
		// Whitespace is dropped and the URL-safe characters - and _ are mapped to + and /, so both
		// Base64 alphabets decode. A leading 0x89 byte gives a .png name, anything else .jpg.
		byte[] b = Base64.getMimeDecoder().decode(b64.replaceAll("\\s", "").replace('-', '+').replace('_', '/'));
		String path = "upload/" + (++seq) + (b.length > 0 && b[0] == (byte) 0x89 ? ".png" : ".jpg");
		images.put(path, b);
		return path;
	}

	byte[] image(String path) throws IOException {
		// A seed/ path with no stored bytes gets a placeholder, which is cached. The colour comes
		// from the path's hash, so a path always gets the same colour. Each channel is at least
		// 0x40 because of the OR.
		if (!images.containsKey(path) && path.startsWith("seed/"))
			images.put(path, png(0x404040 | (path.hashCode() & 0xBFBFBF)));
		return images.get(path);
	}

	/**
	 * Builds a 96×72 single-colour PNG. Each raw row is a zero filter byte followed by 3 bytes per
	 * pixel. Byte c of a row (counting from 0 after the filter byte) takes the channel c % 3: red
	 * at shift 16, then green, then blue.
	 */
	static byte[] png(int rgb) throws IOException {
		int w = 96, h = 72, row = 1 + w * 3;
		byte[] raw = new byte[h * row];
		for (int i = 0; i < raw.length; i++)
			raw[i] = i % row == 0 ? 0 : (byte) (rgb >> (16 - 8 * ((i % row - 1) % 3)));
		ByteArrayOutputStream z = new ByteArrayOutputStream(), b = new ByteArrayOutputStream();
		try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
			d.write(raw);
		}
		DataOutputStream d = new DataOutputStream(b);
		d.write(new byte[] { (byte) 137, 80, 78, 71, 13, 10, 26, 10 });
		// The header fields declare 8-bit RGB, which matches the 3-byte pixels written above.
		chunk(d, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(d, "IDAT", z.toByteArray());
		chunk(d, "IEND", new byte[0]);
		return b.toByteArray();
	}

	/**
	 * Writes length, type, data and a CRC taken over type and data, in that order.
	 */
	static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
		CRC32 c = new CRC32();
		c.update(type.getBytes(StandardCharsets.US_ASCII));
		c.update(data);
		d.writeInt(data.length);
		d.writeBytes(type);
		d.write(data);
		d.writeInt((int) c.getValue());
	}

	static JSONObject grid(List<?> all, Map<String, String> p) {
		return o("total", all.size(), "rows", page(all, p));
	}

	static <T> List<T> page(List<T> all, Map<String, String> p) {
		// A missing rows value returns everything, and a missing page means 1. With 25 items,
		// rows=10 and page=3 give items 20 to 24. A start past the end, or a negative rows, gives
		// an empty page.
		int rows = empty(p.get("rows")) ? all.size() : num(p.get("rows")), page = empty(p.get("page")) ? 1 : num(p.get("page"));
		int from = Math.min(all.size(), Math.max(0, (page - 1) * rows));
		return new ArrayList<>(all.subList(from, Math.min(all.size(), from + Math.max(0, rows))));
	}

	static Map<String, String> form(String s, Map<String, String> m) {
		if (s != null)
			for (String kv : s.split("&"))
				if (!kv.isEmpty()) {
					int e = kv.indexOf('=');
					// A pair without = maps its name to "". Names and values are URL-decoded as
					// UTF-8, and a later duplicate replaces an earlier one.
					m.put(URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), StandardCharsets.UTF_8), e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
				}
		return m;
	}

	static List<JSONObject> list(JSONObject o, String key) {
		JSONArray a = o.getJSONArray(key);
		return a == null ? new ArrayList<>() : a.toJavaList(JSONObject.class);
	}

	static Set<Integer> set(Map<Integer, Set<Integer>> m, int id) {
		return m.computeIfAbsent(id, k -> new LinkedHashSet<>());
	}

	static <T> T must(T v, int code) {
		if (v == null)
			throw new Fail(code);
		return v;
	}

	static JSONObject o(Object... kv) {
		return put(new JSONObject(new LinkedHashMap<>()), kv);
	}

	static JSONObject ok(Object... kv) {
		return put(o("result", 0), kv);
	}

	static JSONObject put(JSONObject o, Object... kv) {
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	/**
	 * Null or unparsable input gives -1, which matches no id.
	 */
	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	/**
	 * Null or unparsable input gives 0.
	 */
	static double dbl(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static String now(String fmt) {
		return new SimpleDateFormat(fmt, Locale.US).format(new Date());
	}

	/**
	 * Haversine distance in km. 12742 is twice an Earth radius of 6371 km.
	 */
	static double km(double la1, double lo1, double la2, double lo2) {
		double a = Math.pow(Math.sin(Math.toRadians(la2 - la1) / 2), 2) + Math.cos(Math.toRadians(la1)) * Math.cos(Math.toRadians(la2)) * Math.pow(Math.sin(Math.toRadians(lo2 - lo1) / 2), 2);
		return 12742 * Math.asin(Math.sqrt(a));
	}
}
