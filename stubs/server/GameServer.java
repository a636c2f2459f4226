// A plain stand-in for the game's server, not the real server: a small made-up world kept in
// memory (users, genres, songs with timed lyrics, translations, questions, bad words, languages),
// answering the app's endpoints with the JSON the app parses. JDK only.
// Run: java stubs/server/GameServer.java PORT   (prints the base URL and stays up)
package quavotor.songstars.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Serves a small in-memory game world over HTTP on the loopback address: the constructor seeds
 * three users, three genres and five songs with timed lyrics, translations and questions, then
 * starts listening, and baseUrl gives the address the tests point the app at. Every request goes
 * through the synchronized handle method. For a GET under /files/ that names a known song, it
 * sends that song's lyrics or the generated WAV tone. Otherwise route, or challenge for the
 * /api/challenge/ actions, builds a map that json turns into the reply body; user edits and
 * challenge calls answer status -99 unless the user id and token header match. A null answer
 * becomes a 404 and a RuntimeException becomes a 500. Registration and Facebook sign-in add users,
 * and challenge stats adds the posted score and keeps its parameters, which tests read back
 * through score and lastStats.
 */
public class GameServer {

	static class User {
		int id, level, stars, score, listened;
		int songLength = 30, remindDays = 9, remindSongs = 60, songsToChallenge = 10;
		String email, password, name, token, facebookId;
		Map<String, String> lastStats;
	}

	static class Song {
		int id, genreId;
		String title, band, language = "en", lyrics;
		Object audioStartOn;
		Map<String, String> translate = new LinkedHashMap<>();
		List<Object> questions = new ArrayList<>();
	}

	private final HttpServer server;
	private final Map<Integer, User> users = new LinkedHashMap<>();
	private final Map<Integer, String> genres = new LinkedHashMap<>();
	private final Map<Integer, Song> songs = new LinkedHashMap<>();
	private final Map<String, List<String>> badWords = new HashMap<>();
	private final byte[] wav = makeWav();
	private int nextUserId = 1;

	public static GameServer start(int port) {
		try {
			return new GameServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public static void main(String[] args) {
		GameServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(s.baseUrl());
	}

	private GameServer(int port) throws IOException {
		seed();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** A user's stored score, for tests to check what was posted. */
	public synchronized int score(int userId) {
		return users.get(userId).score;
	}

	/** The parameters of the user's last POST /api/challenge/stats, or null. */
	public synchronized Map<String, String> lastStats(int userId) {
		return users.get(userId).lastStats;
	}

	// ---- seed world ----

	private void seed() {
		addUser("anna@example.com", "anna123", "Anna", "token-anna", 40, 2, 4200, 3);
		addUser("bob@example.com", "bob123", "Bob", "token-bob", 65, 3, 6100, 12);
		addUser("cleo@example.com", "cleo123", "Cleo", "token-cleo", 20, 1, 2500, 10);

		genres.put(1, "Pop");
		genres.put(2, "Rock");
		genres.put(3, "Jazz");

		badWords.put("en", Arrays.asList("darn", "heck"));

		Song s = addSong(101, 1, "Morning Train", "The Stand-ins", "0.5", lrc(
				"[00:01.00]The morning train is running late",
				"[00:03.50]I wait beside the station gate",
				"[00:06.00]This darn old clock is always slow",
				"[00:08.50]But I am ready now to go"));
		s.translate.put("pl", lrc("[00:01.00]Poranny pociag sie spoznia", "[00:03.50]Czekam przy bramie stacji",
				"[00:06.00]Ten stary zegar zawsze sie spoznia", "[00:08.50]Ale teraz jestem gotowy do drogi"));
		s.translate.put("de", lrc("[00:01.00]Der Morgenzug kommt zu spaet", "[00:03.50]Ich warte am Bahnhofstor",
				"[00:06.00]Diese dumme alte Uhr geht immer nach", "[00:08.50]Aber jetzt bin ich bereit zu gehen"));
		question(s, "00:01.50", "train", 100, "rain", "plane", "brain");
		question(s, "00:04.00", "station", 100, "nation", "motion", "ocean");
		question(s, "00:09.00", "ready", 150, "steady", "heavy", "early");

		s = addSong(102, 1, "Blue Window", "Demo Duo", "", lrc(
				"[00:00.80]I paint the window sky blue",
				"[00:03.20]So every day looks bright and new",
				"[00:05.60]The birds outside begin to sing",
				"[00:08.00]And call me out to greet the spring"));
		s.translate.put("pl", lrc("[00:00.80]Maluje okno na niebiesko", "[00:03.20]Zeby kazdy dzien byl jasny i nowy",
				"[00:05.60]Ptaki za oknem zaczynaja spiewac", "[00:08.00]I wolaja mnie, bym przywital wiosne"));
		question(s, "00:01.00", "window", 100, "widow", "willow", "winter");
		question(s, "00:06.00", "birds", 100, "words", "beards", "boards");
		question(s, "00:08.50", "spring", 150, "string", "swing", "sting");

		s = addSong(103, 1, "Paper Boats", "The Stand-ins", 1.5, lrc(
				"[00:01.20]We fold our paper boats at noon",
				"[00:03.80]And send them down the stream to June",
				"[00:06.40]The water carries every one",
				"[00:09.00]Until they vanish in the sun"));
		s.translate.put("pl", lrc("[00:01.20]W poludnie skladamy papierowe lodki", "[00:03.80]I puszczamy je z pradem do czerwca",
				"[00:06.40]Woda niesie kazda z nich", "[00:09.00]Az znikna w sloncu"));
		s.translate.put("de", lrc("[00:01.20]Mittags falten wir Papierboote", "[00:03.80]Und schicken sie den Bach hinab bis Juni",
				"[00:06.40]Das Wasser traegt jedes davon", "[00:09.00]Bis sie in der Sonne verschwinden"));
		question(s, "00:01.50", "boats", 100, "coats", "goats", "notes");
		question(s, "00:07.00", "water", 100, "waiter", "winter", "wonder");

		s = addSong(201, 2, "Rainy Street", "Loud Placeholders", 0, lrc(
				"[00:00.50]Rain is falling on the street",
				"[00:02.50]Loud guitars and stamping feet",
				"[00:05.00]What the heck, we play all night",
				"[00:07.50]Till the morning brings the light"));
		s.translate.put("pl", lrc("[00:00.50]Deszcz pada na ulice", "[00:02.50]Glosne gitary i tupiace stopy",
				"[00:05.00]A co tam, gramy cala noc", "[00:07.50]Az ranek przyniesie swiatlo"));
		s.translate.put("de", lrc("[00:00.50]Regen faellt auf die Strasse", "[00:02.50]Laute Gitarren und stampfende Fuesse",
				"[00:05.00]Was solls, wir spielen die ganze Nacht", "[00:07.50]Bis der Morgen das Licht bringt"));
		question(s, "00:01.00", "street", 100, "sheet", "sweet", "stream");
		question(s, "00:03.00", "guitars", 100, "guards", "cigars", "stars");
		question(s, "00:08.00", "light", 150, "night", "kite", "fight");

		s = addSong(202, 2, "Open Road", "Loud Placeholders", "", lrc(
				"[00:01.00]The open road is calling me",
				"[00:03.00]Past every town and every tree",
				"[00:05.50]My engine hums a steady tune",
				"[00:08.00]I will be home before the moon"));
		s.translate.put("de", lrc("[00:01.00]Die offene Strasse ruft nach mir", "[00:03.00]Vorbei an jeder Stadt und jedem Baum",
				"[00:05.50]Mein Motor summt ein ruhiges Lied", "[00:08.00]Ich bin vor dem Mond zu Hause"));
		question(s, "00:01.50", "road", 100, "load", "rode", "toad");
		question(s, "00:06.00", "engine", 100, "ending", "angel", "engineer");
	}

	private User addUser(String email, String password, String name, String token, int level, int stars, int score, int listened) {
		User u = new User();
		u.id = nextUserId++;
		u.email = email;
		u.password = password;
		u.name = name;
		u.token = token;
		u.level = level;
		u.stars = stars;
		u.score = score;
		u.listened = listened;
		users.put(u.id, u);
		return u;
	}

	private Song addSong(int id, int genreId, String title, String band, Object audioStartOn, String lyrics) {
		Song s = new Song();
		s.id = id;
		s.genreId = genreId;
		s.title = title;
		s.band = band;
		s.audioStartOn = audioStartOn;
		s.lyrics = lyrics;
		songs.put(id, s);
		return s;
	}

	private static void question(Song s, String timestamp, String word, int points, String... options) {
		s.questions.add(obj("timestamp", timestamp, "word", word, "options", Arrays.asList(options), "points", points));
	}

	private static String lrc(String... lines) {
		return String.join("\n", lines) + "\n";
	}

	// ---- HTTP ----

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestMethod();
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = "POST".equals(method) ? form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)) : new HashMap<>();
			String token = ex.getRequestHeaders().getFirst("token");

			if ("GET".equals(method) && path.startsWith("/files/")) {
				Song s = songs.get(number(path.substring(path.lastIndexOf('/') + 1).replaceAll("\\..*", "")));
				if (s != null && path.startsWith("/files/lyrics/")) {
					send(ex, 200, "text/plain; charset=utf-8", s.lyrics.getBytes(StandardCharsets.UTF_8));
					return;
				}
				if (s != null && path.startsWith("/files/audio/")) {
					send(ex, 200, "audio/wav", wav);
					return;
				}
			}
			Object reply = route(method, path, p, token);
			if (reply == null)
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			else
				send(ex, 200, "application/json; charset=utf-8", json(reply).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", "error".getBytes(StandardCharsets.UTF_8));
		}
	}

	private Object route(String method, String path, Map<String, String> p, String token) {
		if (path.startsWith("/api/user/edit/")) {
			User u = auth(path.substring("/api/user/edit/".length()), token);
			if (u == null)
				return obj("status", -99);
			if ("GET".equals(method))
				return obj("email", u.email, "song_length", u.songLength, "remind_days", u.remindDays, "remind_songs", u.remindSongs,
						"songs_to_challenge", u.songsToChallenge, "listened_explore_songs", u.listened, "level", u.level, "stars", u.stars);
			u.email = p.getOrDefault("email", u.email);
			u.remindDays = Integer.parseInt(p.getOrDefault("remind_days", "" + u.remindDays));
			u.remindSongs = Integer.parseInt(p.getOrDefault("remind_songs", "" + u.remindSongs));
			return obj("status", 0);
		}
		if (path.startsWith("/api/challenge/") && "POST".equals(method)) {
			User u = auth(p.get("user_id"), token);
			if (u == null)
				return obj("status", -99);
			return challenge(path.substring("/api/challenge/".length()), u, p);
		}
		switch (method + " " + path) {
		case "POST /api/user/login": {
			User u = byEmail(p.get("email"));
			if (u == null)
				return obj("id", -2);
			if (u.password == null || !u.password.equals(p.get("password")))
				return obj("id", -1);
			return obj("id", u.id, "name", u.name, "token", u.token);
		}
		case "POST /api/user/register": {
			String email = p.get("email"), password = p.get("password"), name = p.get("name");
			if (empty(email) || empty(password) || empty(name))
				return obj("status", 2);
			if (byEmail(email) != null)
				return obj("status", 1);
			User u = addUser(email, password, name, newToken(), 0, 0, 0, 0);
			return obj("id", u.id, "name", u.name, "token", u.token);
		}
		case "POST /api/user/facebook": {
			String facebookId = p.get("facebook_id");
			User u = null;
			for (User x : users.values())
				if (x.facebookId != null && x.facebookId.equals(facebookId))
					u = x;
			if (u == null) {
				u = addUser("", null, p.get("name"), newToken(), 0, 0, 0, 0);
				u.facebookId = facebookId;
			}
			return obj("id", u.id, "name", u.name, "token", u.token);
		}
		case "POST /api/index/languages":
			return obj("languages", Arrays.asList(obj("short", "en", "long", "English"), obj("short", "pl", "long", "Polski"),
					obj("short", "de", "long", "Deutsch")));
		case "POST /api/index/badwords":
			return obj("vulgarisms", badWords.getOrDefault(p.get("lang"), List.of()));
		case "GET /api/index/genres": {
			List<Object> list = new ArrayList<>();
			genres.forEach((id, name) -> list.add(obj("id", id, "name", name)));
			return obj("genres", list);
		}
		case "POST /api/songs/index": {
			List<Object> list = new ArrayList<>();
			for (Song s : songsOf(p)) {
				Map<String, Object> o = songJson(s);
				o.put("backup_movie", "");
				o.put("translate", s.translate);
				o.put("audio_start_on", s.audioStartOn);
				list.add(o);
			}
			return obj("songs", list);
		}
		case "POST /api/songs/listened": {
			User u = users.get(number(p.get("user_id")));
			if (u != null)
				u.listened++;
			return obj("status", 0);
		}
		}
		return null;
	}

	private Object challenge(String action, User u, Map<String, String> p) {
		switch (action) {
		case "index": {
			List<Object> list = new ArrayList<>();
			for (Song s : songsOf(p)) {
				Map<String, Object> o = songJson(s);
				o.put("movie", "");
				list.add(o);
			}
			return obj("songs", list);
		}
		case "songs": {
			List<Object> list = new ArrayList<>();
			Song chosen = songs.get(number(p.get("song_id")));
			if (chosen != null) {
				List<Song> order = new ArrayList<>();
				order.add(chosen);
				for (Song s : songs.values())
					if (s.genreId == chosen.genreId && s != chosen)
						order.add(s);
				for (Song s : order) {
					Map<String, Object> o = songJson(s);
					o.put("movie", "");
					o.put("questions", s.questions);
					list.add(o);
				}
			}
			return obj("songs", list);
		}
		case "rank":
			return obj("level", u.level, "stars", u.stars, "best_players", bestPlayers());
		case "stats":
			u.lastStats = p;
			u.score += Integer.parseInt(p.getOrDefault("score", "0"));
			return obj("level", u.level, "stars", u.stars, "score", u.score, "best_players", bestPlayers());
		}
		return null;
	}

	// ---- store helpers ----

	private User auth(String id, String token) {
		User u = users.get(number(id));
		return u != null && u.token.equals(token) ? u : null;
	}

	private User byEmail(String email) {
		for (User u : users.values())
			if (!empty(email) && email.equalsIgnoreCase(u.email))
				return u;
		return null;
	}

	/** Songs of the posted genre_id and language; a missing parameter does not filter. */
	private List<Song> songsOf(Map<String, String> p) {
		List<Song> list = new ArrayList<>();
		for (Song s : songs.values())
			if ((!p.containsKey("genre_id") || s.genreId == number(p.get("genre_id")))
					&& (empty(p.get("language")) || s.language.equals(p.get("language"))))
				list.add(s);
		return list;
	}

	private Map<String, Object> songJson(Song s) {
		return obj("id", s.id, "title", s.title, "band", s.band, "language", s.language,
				"text_file", baseUrl() + "/files/lyrics/" + s.id + ".lrc", "file", baseUrl() + "/files/audio/" + s.id + ".wav");
	}

	private List<Object> bestPlayers() {
		List<User> sorted = new ArrayList<>(users.values());
		sorted.sort((a, b) -> b.score - a.score);
		List<Object> list = new ArrayList<>();
		for (User u : sorted)
			list.add(obj("id", u.id, "name", u.name, "score", u.score));
		return list;
	}

	private static String newToken() {
		return "token-" + UUID.randomUUID();
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static int number(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return Integer.MIN_VALUE;
		}
	}

	// ---- form, JSON, WAV ----

	private static Map<String, String> form(String body) {
		Map<String, String> p = new HashMap<>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty())
				continue;
			String[] kv = pair.split("=", 2);
			p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return p;
	}

	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** Writes strings, numbers, maps and collections as JSON; non-ASCII goes out as \\u escapes. */
	private static String json(Object v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof String) {
			sb.append('"');
			for (char c : ((String) v).toCharArray()) {
				if (c == '"' || c == '\\')
					sb.append('\\').append(c);
				else if (c == '\n')
					sb.append("\\n");
				else if (c < 0x20 || c > 0x7e)
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			}
			sb.append('"');
		} else if (v instanceof Map) {
			sb.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
				sb.append(sb.length() > 1 ? "," : "").append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
			sb.append('}');
		} else if (v instanceof Collection) {
			sb.append('[');
			for (Object o : (Collection<?>) v)
				sb.append(sb.length() > 1 ? "," : "").append(json(o));
			sb.append(']');
		} else {
			sb.append(v);
		}
		return sb.toString();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** Two seconds of a 440 Hz sine tone, 8 kHz mono 8-bit PCM. */
	private static byte[] makeWav() {
		int rate = 8000, n = rate * 2;
		ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
		b.putInt(16).putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8);
		b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
		for (int i = 0; i < n; i++)
			b.put((byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / rate)));
		return b.array();
	}
}
