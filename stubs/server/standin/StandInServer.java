// Stand-in of the content, live-schedule, time, update and Sina Weibo servers the app talks to: every answer is computed from catalogue.txt and the request.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {
	/** A category at any level; kids are the next level down. */
	record Cat(String name, String brief, List<Cat> kids) {}
	record Prog(String id, String title, String column, String category, String date, int seconds, int plays,
			boolean focus, boolean rec, String brief) {}
	record Channel(String id, String name, boolean banner, List<Slot> slots) {}
	/** start in minutes after midnight; runs until the next slot starts. noLive: not listenable live. */
	record Slot(int start, String name, String hosts, String guests, String brief, boolean noLive, List<Row> rows) {}
	record Row(int minutes, String text, String images) {}
	/** A slot on air, with when this airing started and ends. */
	record OnAir(Slot slot, LocalDateTime start, LocalDateTime end) {
		/** "HH:mm--HH:mm" */
		String window() {
			return start.format(HHMM) + "--" + end.format(HHMM);
		}
	}

	private static final int PAGE = 10;
	private static final DateTimeFormatter HHMM = DateTimeFormatter.ofPattern("HH:mm");

	private final List<Cat> primaries = new ArrayList<>();
	private final List<Prog> progs = new ArrayList<>();
	private final List<Channel> channels = new ArrayList<>();
	/** The latest app version the update service publishes. */
	private volatile int versionCode;
	private volatile String versionName;
	private final HttpServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final String base;

	// Weibo: issued codes and tokens (each to its uid), texts each user has posted
	private final Map<String, String> codes = new ConcurrentHashMap<>();
	private final Map<String, String> tokens = new ConcurrentHashMap<>();
	private final Set<String> posted = ConcurrentHashMap.newKeySet();
	private final AtomicLong statusId = new AtomicLong(3650000000000000L);

	private StandInServer(int port) throws IOException {
		load();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(pool);
		server.start();
		base = "http://127.0.0.1:" + port();
	}

	public static StandInServer start(int port) {
		try {
			return new StandInServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String base() {
		return base;
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	/** Publishes another latest version (tests call it). */
	public void publishVersion(int code, String name) {
		versionCode = code;
		versionName = name;
	}

	public static void main(String[] args) {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8765).base());
	}

	private void load() throws IOException {
		Cat primary = null, secondary = null;
		Channel channel = null;
		Slot slot = null;
		try (BufferedReader r = new BufferedReader(new InputStreamReader(
				StandInServer.class.getResourceAsStream("catalogue.txt"), UTF_8))) {
			for (String line; (line = r.readLine()) != null;) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				int sp = line.indexOf(' ');
				String[] f = Arrays.stream(line.substring(sp + 1).split("\\|", -1)).map(String::trim).toArray(String[]::new);
				switch (line.substring(0, sp)) {
				case "version" -> publishVersion(Integer.parseInt(f[0]), f[1]);
				case "primary" -> primaries.add(primary = new Cat(f[0], "", new ArrayList<>()));
				case "secondary" -> primary.kids().add(secondary = new Cat(f[0], "", new ArrayList<>()));
				case "third" -> secondary.kids().add(new Cat(f[0], f[1], List.of()));
				case "programme" -> progs.add(new Prog(f[0], f[1], f[2], f[3], f[4], Integer.parseInt(f[5]),
						Integer.parseInt(f[6]), f[7].contains("F"), f[7].contains("R"), f[8]));
				case "channel" -> channels.add(channel = new Channel(f[0], f[1], f[2].equals("banner"), new ArrayList<>()));
				case "slot" -> channel.slots().add(slot = new Slot(LocalTime.parse(f[0]).toSecondOfDay() / 60,
						f[1], f[2], f[3], f[4], f.length > 5 && f[5].equals("1"), new ArrayList<>()));
				case "row" -> slot.rows().add(new Row(Integer.parseInt(f[0]), f[1], f[2]));
				default -> throw new IOException("catalogue.txt: " + line);
				}
			}
		}
	}

	// ---------------------------------------------------------------- dispatch

	private void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> q = params(ex.getRequestURI().getRawQuery());
			if (ex.getRequestMethod().equals("POST")) {
				q.putAll(form(ex));
			}
			route(ex, ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath(), q);
		} catch (RuntimeException e) {
			send(ex, 400, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8));
		}
	}

	private void route(HttpExchange ex, String route, Map<String, String> q) throws IOException {
		Matcher m;
		if (route.equals("GET /fm/config.json")) {
			json(ex, 200, config());
		} else if (route.equals("GET /fm/index.json")) {
			json(ex, 200, index());
		} else if (route.equals("GET /fm/list")) {
			json(ex, 200, page(byType(q.get("type")), q));
		} else if (route.equals("GET /fm/search")) {
			List<String> words = Arrays.asList(q.getOrDefault("userInput", "").trim().split("\\s+"));
			json(ex, 200, page(select(p -> words.stream().allMatch(p.title()::contains)), q));
		} else if (route.equals("GET /fm/relative")) {
			json(ex, 200, page(relative(q.getOrDefault("url", "")), q));
		} else if ((m = match("GET /fm/programme/([^/]+)\\.json", route)) != null && prog(m.group(1)) != null) {
			json(ex, 200, programme(prog(m.group(1))));
		} else if ((m = match("(GET|HEAD) /media/([^/]+)\\.wav", route)) != null && prog(m.group(2)) != null) {
			wav(ex, prog(m.group(2)).seconds(), m.group(2));
		} else if ((m = match("(GET|HEAD) /live/([^/]+)\\.wav", route)) != null && channel(m.group(2)) != null) {
			// a channel's live stream lasts a day
			wav(ex, 86400, m.group(2));
		} else if ((m = match("GET /img/([^/]+)\\.png", route)) != null) {
			send(ex, 200, "image/png", png(m.group(1)));
		} else if (route.equals("GET /update/latest.json")) {
			json(ex, 200, obj("versionCode", versionCode, "versionName", versionName));
		} else if (route.equals("GET /fm/living/index.json")) {
			json(ex, 200, living());
		} else if (route.equals("GET /search_main/getTime")) {
			send(ex, 200, "text/plain; charset=utf-8",
					LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd")).getBytes(UTF_8));
		} else if ((m = match("GET /zhibo/(\\d{4})/(\\d{2})/(\\d{2})/([^/]+)\\.json", route)) != null
				&& channelByKey(m.group(4)) != null) {
			LocalDate day = LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
			json(ex, 200, zhibo(channelByKey(m.group(4)), day.atTime(LocalTime.now())));
		} else if (route.startsWith("GET /oauth2/") || route.startsWith("POST /oauth2/") || route.matches("\\w+ /2/.*")) {
			weibo(ex, route, q);
		} else {
			notFound(ex);
		}
	}

	private static Matcher match(String regex, String route) {
		Matcher m = Pattern.compile(regex).matcher(route);
		return m.matches() ? m : null;
	}

	// ---------------------------------------------------------------- content server

	private Map<String, Object> config() {
		List<Object> primary = new ArrayList<>();
		for (Cat p : primaries) {
			List<Object> secondary = new ArrayList<>();
			for (Cat s : p.kids()) {
				List<Object> thirdary = new ArrayList<>();
				for (Cat t : s.kids()) {
					thirdary.add(obj("name", t.name(), "brief", t.brief()));
				}
				secondary.add(obj("name", s.name(), "thirdary", thirdary));
			}
			primary.add(obj("name", p.name(), "secondary", secondary));
		}
		return obj("config", obj("rootpageUrl", base + "/fm/index.json", "search", base + "/fm/search",
				"relative", base + "/fm/relative", "typeUrl", base + "/fm/list", "classlist", obj("primary", primary)));
	}

	/** Focus, recommended, newest, one module per primary category, and last the primary names as tags. */
	private Map<String, Object> index() {
		List<Object> modules = new ArrayList<>();
		modules.add(indexModule(select(Prog::focus), "_banner"));
		modules.add(indexModule(select(Prog::rec), ""));
		List<Prog> newest = new ArrayList<>(progs);
		newest.sort(Comparator.comparing(Prog::date).reversed());
		modules.add(indexModule(newest.subList(0, Math.min(6, newest.size())), ""));
		List<Object> tags = new ArrayList<>();
		for (Cat p : primaries) {
			List<Prog> top = byPlays(byType(p.name()));
			modules.add(indexModule(top.subList(0, Math.min(6, top.size())), ""));
			tags.add(obj("title", p.name(), "brief", "", "img", "", "url", base + "/fm/list?type=" + enc(p.name())));
		}
		modules.add(obj("datalist", obj("data", tags)));
		return obj("modulelist", obj("module", modules));
	}

	private Map<String, Object> indexModule(List<Prog> list, String imgSuffix) {
		List<Object> data = new ArrayList<>();
		for (Prog p : list) {
			data.add(obj("title", p.title(), "brief", p.brief(), "img", img(p.id() + imgSuffix), "url", url(p)));
		}
		return obj("datalist", obj("data", data));
	}

	/** One page (page=N, from 1) of list; clickNum=true orders it by play count. */
	private Map<String, Object> page(List<Prog> list, Map<String, String> q) {
		if ("true".equals(q.get("clickNum"))) {
			list = byPlays(list);
		}
		int from = Math.max(0, Math.min(list.size(), (Integer.parseInt(q.getOrDefault("page", "1")) - 1) * PAGE));
		List<Object> data = new ArrayList<>();
		for (Prog p : list.subList(from, Math.min(list.size(), from + PAGE))) {
			data.add(obj("id", p.id(), "title", p.title(), "img", img(p.id()), "length", length(p), "url", url(p),
					"brief", p.brief(), "lanmu", p.column(), "publishdate", p.date(), "medialist", media(p),
					"account", p.plays()));
		}
		return obj("modulelist", obj("module", List.of(obj("totalnum", list.size(), "datalist", obj("data", data)))));
	}

	private Map<String, Object> programme(Prog p) {
		return obj("content", obj("id", p.id(), "title", p.title(), "bgimg", img(p.id() + "_bg"), "img", img(p.id()),
				"brief", p.brief(), "lanmu", p.column(), "publishdate", p.date(), "length", length(p),
				"medialist", obj("url", media(p))));
	}

	/** Programmes of the named category at any level, its lower levels included. */
	private List<Prog> byType(String name) {
		Set<String> names = new HashSet<>();
		for (Cat p : primaries) {
			collect(p, name, false, names);
		}
		return select(p -> names.contains(p.category()));
	}

	private static void collect(Cat c, String name, boolean in, Set<String> names) {
		in |= c.name().equals(name);
		if (in) {
			names.add(c.name());
		}
		for (Cat k : c.kids()) {
			collect(k, name, in, names);
		}
	}

	/** The other programmes of the same column, else of the same category. */
	private List<Prog> relative(String url) {
		Matcher m = Pattern.compile("/fm/programme/([^/]+)\\.json$").matcher(url);
		Prog p = m.find() ? prog(m.group(1)) : null;
		if (p == null) {
			return List.of();
		}
		List<Prog> list = select(o -> o != p && o.column().equals(p.column()));
		return list.isEmpty() ? select(o -> o != p && o.category().equals(p.category())) : list;
	}

	private List<Prog> select(Predicate<Prog> test) {
		return progs.stream().filter(test).toList();
	}

	private static List<Prog> byPlays(List<Prog> list) {
		List<Prog> sorted = new ArrayList<>(list);
		sorted.sort(Comparator.comparingInt(Prog::plays).reversed());
		return sorted;
	}

	private Prog prog(String id) {
		return progs.stream().filter(p -> p.id().equals(id)).findFirst().orElse(null);
	}

	private String url(Prog p) {
		return base + "/fm/programme/" + p.id() + ".json";
	}

	private String media(Prog p) {
		return base + "/media/" + p.id() + ".wav";
	}

	private String img(String name) {
		return base + "/img/" + name + ".png";
	}

	private static String length(Prog p) {
		return String.format("%02d:%02d", p.seconds() / 60, p.seconds() % 60);
	}

	// ---------------------------------------------------------------- live-schedule server

	private OnAir onAir(Channel c, LocalDateTime t) {
		List<Slot> slots = c.slots();
		int now = t.getHour() * 60 + t.getMinute(), i = slots.size() - 1;
		for (int k = 0; k < slots.size(); k++) {
			if (slots.get(k).start() <= now) {
				i = k;
			}
		}
		// before the first slot of the day, the last one (started yesterday) is still on
		LocalDateTime start = t.toLocalDate().atStartOfDay().plusMinutes(slots.get(i).start());
		if (start.isAfter(t)) {
			start = start.minusDays(1);
		}
		int length = Math.floorMod(slots.get((i + 1) % slots.size()).start() - slots.get(i).start() - 1, 1440) + 1;
		return new OnAir(slots.get(i), start, start.plusMinutes(length));
	}

	private Map<String, Object> living() {
		List<Object> list = new ArrayList<>(), banner = new ArrayList<>();
		for (Channel c : channels) {
			OnAir a = onAir(c, LocalDateTime.now());
			Map<String, Object> item = obj("title", c.name(), "shortTitle", a.slot().name(), "brief", a.slot().brief(),
					"img", img(c.id()), "content", base + "/live/" + c.id() + ".wav",
					"publishTime", a.window(), "flag", a.slot().noLive() ? "1" : "0");
			list.add(item);
			if (c.banner()) {
				banner.add(item);
			}
		}
		return obj("modulelist", obj("module", List.of(obj("datalist", obj("data", list)), obj("datalist", obj("data", banner)))));
	}

	/** The text feed of the programme on air at t: its rows whose time has come. */
	private Map<String, Object> zhibo(Channel c, LocalDateTime t) {
		OnAir a = onAir(c, t);
		List<Object> rows = new ArrayList<>();
		for (Row r : a.slot().rows()) {
			LocalDateTime at = a.start().plusMinutes(r.minutes());
			if (!at.isAfter(t)) {
				List<String> images = new ArrayList<>();
				for (String name : r.images().split(",")) {
					if (!name.isBlank()) {
						images.add(img(name.trim()));
					}
				}
				rows.add(obj("time", at.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), "content", r.text(),
						"image", String.join(",", images)));
			}
		}
		Slot s = a.slot();
		return obj("column", s.name(), "zhuchiren", s.hosts(), "jiabin", s.guests(), "brief", s.brief(), "shoubo", a.window(),
				"rows", rows);
	}

	private Channel channel(String id) {
		return channels.stream().filter(c -> c.id().equals(id)).findFirst().orElse(null);
	}

	/** The app names a channel by its URL-encoded title with every '%' removed. */
	private Channel channelByKey(String key) {
		return channels.stream().filter(c -> enc(c.name()).replace("%", "").equals(key)).findFirst().orElse(null);
	}

	// ---------------------------------------------------------------- Sina Weibo API

	private void weibo(HttpExchange ex, String route, Map<String, String> q) throws IOException {
		// Issues a code at once and shows no page; Sina's authorize asks the user to sign in and
		// approve before it redirects with the code.
		if (route.equals("GET /oauth2/authorize") && q.get("redirect_uri") != null) {
			String code = UUID.randomUUID().toString().replace("-", "");
			// one stand-in user per app key
			codes.put(code, String.valueOf(1000000000L + Math.floorMod(Objects.hashCode(q.get("client_id")), 900000000)));
			String to = q.get("redirect_uri") + (q.get("redirect_uri").contains("?") ? "&" : "?") + "code=" + code;
			ex.getResponseHeaders().set("Location", to);
			send(ex, 302, "text/html; charset=utf-8", "<html><body>Authorized, redirecting.</body></html>".getBytes(UTF_8));
			return;
		}
		if (route.equals("POST /oauth2/access_token")) {
			// Only the code is checked here; Sina also requires client_id, client_secret,
			// grant_type and a redirect_uri that matches the authorized one.
			String uid = q.get("code") == null ? null : codes.remove(q.get("code"));
			if (uid == null) {
				json(ex, 400, obj("error", "invalid_grant", "error_code", 21325));
			} else {
				String token = UUID.randomUUID().toString().replace("-", "");
				tokens.put(token, uid);
				json(ex, 200, obj("access_token", token, "expires_in", "157679999", "uid", uid));
			}
			return;
		}
		if (!route.contains(" /2/")) {
			notFound(ex);
			return;
		}
		String token = q.get("access_token"), auth = ex.getRequestHeaders().getFirst("Authorization");
		if (token == null && auth != null && auth.startsWith("OAuth2 ")) {
			token = auth.substring(7).trim();
		}
		String uid = token == null ? null : tokens.get(token);
		if (uid == null) {
			json(ex, 401, obj("error", "invalid_access_token", "error_code", 21332));
			return;
		}
		switch (route) {
		// The picture part is not read, so upload.json posts text alone, while Sina's upload.json
		// posts the status together with the image it carries.
		case "POST /2/statuses/update.json", "POST /2/statuses/upload.json" -> {
			// A missing status is taken as empty and its length is not checked, while Sina refuses
			// a status that is missing or longer than 140 characters.
			String text = q.getOrDefault("status", "");
			if (!posted.add(uid + "\n" + text)) {
				json(ex, 400, obj("error", "repeated weibo text", "error_code", 20019));
			} else {
				String at = ZonedDateTime.now().format(DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", Locale.US));
				// Gives only id, text and created_at, while Sina returns the whole status object
				// with the poster's user data.
				json(ex, 200, obj("id", statusId.incrementAndGet(), "text", text, "created_at", at));
			}
		}
		case "GET /2/account/get_uid.json" -> json(ex, 200, obj("uid", Long.parseLong(uid)));
		case "GET /2/users/show.json" -> {
			// Without uid this shows the token's own user with three fields, while Sina requires
			// uid or screen_name and returns the full user object.
			String who = q.getOrDefault("uid", uid);
			json(ex, 200, obj("screen_name", "微听用户" + who, "profile_image_url", img("user" + who + "_87x64"),
					"avatar_large", img("user" + who)));
		}
		default -> notFound(ex);
		}
	}

	/** A form body, urlencoded or multipart (file parts are read as text and ignored by the callers). */
	private static Map<String, String> form(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		if (!type.startsWith("multipart/form-data")) {
			return params(new String(body, UTF_8));
		}
		Map<String, String> fields = new HashMap<>();
		String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int headEnd = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (headEnd > 0 && name.find() && name.start() < headEnd && part.endsWith("\r\n")) {
				fields.put(name.group(1), new String(part.substring(headEnd + 4, part.length() - 2).getBytes(ISO_8859_1), UTF_8));
			}
		}
		return fields;
	}

	// ---------------------------------------------------------------- generated media

	/**
	 * PCM WAV, 8000 Hz, 8-bit unsigned, mono: seconds of a tone whose pitch comes from name, computed
	 * as it is written rather than held; whole, or from byte N on for "Range: bytes=N-"; HEAD gets
	 * the headers alone.
	 */
	private static void wav(HttpExchange ex, int seconds, String name) throws IOException {
		int n = seconds * 8000;
		byte[] header = wavHeader(n);
		long length = 44L + n;
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = Pattern.compile("bytes=(\\d+)-").matcher(range == null ? "" : range);
		boolean ranged = m.lookingAt();
		long from = ranged ? Long.parseLong(m.group(1)) : 0;
		if (from >= length) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
			send(ex, 416, "audio/wav", new byte[0]);
			return;
		}
		if (ranged) {
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
		}
		boolean head = ex.getRequestMethod().equals("HEAD");
		ex.getResponseHeaders().set("Content-Type", "audio/wav");
		ex.getResponseHeaders().set("Content-Length", String.valueOf(length - from));
		ex.sendResponseHeaders(ranged ? 206 : 200, head ? -1 : length - from);
		try (OutputStream out = ex.getResponseBody()) {
			byte[] chunk = new byte[8000];
			for (long at = from; !head && at < length; at += chunk.length) {
				for (int k = 0; k < chunk.length; k++) {
					chunk[k] = at + k < 44 ? header[(int) (at + k)] : sample(at + k - 44, name);
				}
				out.write(chunk, 0, (int) Math.min(chunk.length, length - at));
			}
		}
		ex.close();
	}

	private static byte[] wavHeader(int n) {
		return ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".getBytes(ISO_8859_1)).putInt(36 + n)
				.put("WAVEfmt ".getBytes(ISO_8859_1)).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000)
				.putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes(ISO_8859_1)).putInt(n).array();
	}

	private static byte sample(long i, String name) {
		int hz = 300 + Math.floorMod(name.hashCode(), 500);
		return (byte) (int) (128 + 40 * Math.sin(2 * Math.PI * hz * i / 8000));
	}

	/** A solid PNG coloured from name, 87x64 for names ending "_87x64", else 260x150. */
	private static byte[] png(String name) throws IOException {
		boolean small = name.endsWith("_87x64");
		int w = small ? 87 : 260, h = small ? 64 : 150;
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		int[] pixels = new int[w * h];
		Arrays.fill(pixels, name.hashCode() & 0xFFFFFF);
		image.setRGB(0, 0, w, h, pixels, 0, w);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- HTTP and JSON helpers

	private static Map<String, String> params(String raw) {
		Map<String, String> map = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
				}
			}
		}
		return map;
	}

	private static String enc(String s) {
		return URLEncoder.encode(s, UTF_8);
	}

	private static void notFound(HttpExchange ex) throws IOException {
		send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(UTF_8));
	}

	private static void json(HttpExchange ex, int code, Object value) throws IOException {
		StringBuilder b = new StringBuilder();
		write(b, value);
		send(ex, code, "application/json; charset=utf-8", b.toString().getBytes(UTF_8));
	}

	/** HEAD gets the same headers, Content-Length included, and no body. */
	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		boolean head = ex.getRequestMethod().equals("HEAD");
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
		ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
		if (!head) {
			ex.getResponseBody().write(body);
		}
		ex.close();
	}

	/** Keys and values in turn. */
	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put((String) kv[i], kv[i + 1]);
		}
		return map;
	}

	/** Maps, lists, strings and numbers as JSON. */
	private static void write(StringBuilder b, Object v) {
		if (v instanceof Map<?, ?> map) {
			String sep = "{";
			for (Map.Entry<?, ?> e : map.entrySet()) {
				b.append(sep);
				write(b, e.getKey());
				b.append(':');
				write(b, e.getValue());
				sep = ",";
			}
			b.append(map.isEmpty() ? "{}" : "}");
		} else if (v instanceof List<?> list) {
			String sep = "[";
			for (Object o : list) {
				b.append(sep);
				write(b, o);
				sep = ",";
			}
			b.append(list.isEmpty() ? "[]" : "]");
		} else if (v instanceof String s) {
			b.append('"');
			for (char c : s.toCharArray()) {
				switch (c) {
				case '"', '\\' -> b.append('\\').append(c);
				case '\n' -> b.append("\\n");
				case '\r' -> b.append("\\r");
				case '\t' -> b.append("\\t");
				default -> b.append(c < 0x20 || c == '\u2028' || c == '\u2029' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
				}
			}
			b.append('"');
		} else {
			b.append(v);
		}
	}
}
