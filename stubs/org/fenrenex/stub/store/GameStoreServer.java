package org.fenrenex.stub.store;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.fenrenex.game.GameDescriptor;
import org.fenrenex.game.GameId;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.controller.server.GameServerController;
import org.fenrenex.game.definition.GameDefinition;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.option.VariantOptions;
import org.fenrenex.game.rating.Rating;
import org.fenrenex.game.rating.RatingDescriptor;
import org.fenrenex.game.rating.RatingRule;
import org.fenrenex.game.rating.UserInfo;
import org.fenrenex.game.table.TableModel;
import org.fenrenex.game.table.TableModelImpl;
import org.fenrenex.games.empire.EmpireGame;
import org.fenrenex.gamestore.client.OfflineRatingStore;
import org.fenrenex.json.JsonSerializer;
import org.fenrenex.json.ListSerializer;
import org.fenrenex.json.jsonorg.JSONObject;
import org.fenrenex.json.jsonorg.JSONTokener;
import org.fenrenex.match.Match;
import org.fenrenex.match.MatchResult;
import org.fenrenex.security.FeatureSet;
import org.fenrenex.security.PrincipalImpl;
import org.fenrenex.util.ByteEncoder;
import org.fenrenex.util.SoftwareVersion;

/**
 * Stand-in for the game's store server (the "gamestore.base" address, https://cloud.gamestore.example
 * by default): a small HTTP server on this machine that answers every request GameStoreClient makes,
 * under "/games", and AdManager's "/store-doc/ad-control", in the formats they read. It keeps in
 * memory the accounts it creates, the ratings of their posted match results by the game's own rules,
 * the matches it deals and the reports it receives; a dealt match or a report with a seed is a game
 * it loads by its number. Nothing leaves this machine.
 */
public class GameStoreServer {

	/**
	 * An account as the store keeps it; its line is the one PrincipalImpl.parse reads, with the
	 * password as the title the client sends back.
	 */
	private static class Account {
		final int id;
		final String name;
		final String password;
		final String email;
		final String roles;
		final long created = System.currentTimeMillis();
		long lastLogin = created;
		int logins;

		Account(int id, String name, String password, String email, String roles) {
			this.id = id;
			this.name = name;
			this.password = password;
			this.email = email;
			this.roles = roles;
		}

		String line() {
			return id + "," + name + "," + name + "," + password + "," + logins + ",0," + created + "," + lastLogin + ","
					+ email.replace(',', '*') + "," + roles;
		}

		FeatureSet principal() {
			return PrincipalImpl.parse(line());
		}
	}

	/**
	 * A game the store can send back: its variant, seed and the gzip JSON of its moves.
	 */
	private static class HeldGame {
		final GameId variant;
		final GameSeed seed;
		final byte[] moves;

		HeldGame(GameId variant, GameSeed seed, byte[] moves) {
			this.variant = variant;
			this.seed = seed;
			this.moves = moves;
		}
	}

	private final GameDefinition game;

	private final GameDescriptor descriptor;

	private final JsonSerializer json;

	private final OfflineRatingStore ratings;

	private final File adControl;

	private final HttpServer http;

	private final Map<String, Account> accounts = new HashMap<String, Account>();

	private final Map<Integer, HeldGame> games = new HashMap<Integer, HeldGame>();

	private final Map<Integer, Map<String, byte[]>> reports = new HashMap<Integer, Map<String, byte[]>>();

	private int lastNumber;

	private SoftwareVersion minimumVersion;

	private String notice;

	private boolean down;

	/**
	 * Starts the stand-in on the loopback port (0 picks a free one); the ad control is served
	 * from the properties file, when one is given.
	 */
	public GameStoreServer(GameDefinition game, int port, File adControl) throws IOException {
		this.game = game;
		this.descriptor = game.getDescriptor();
		this.json = new JsonSerializer(descriptor.getJavaPackage());
		this.adControl = adControl;
		File ratingsFile = File.createTempFile("gamestore-ratings", ".dat");
		ratingsFile.deleteOnExit();
		this.ratings = new OfflineRatingStore(ratingsFile, false);
		for (GameId variant : descriptor.getVariants()) {
			for (RatingRule rule : game.getRatings(variant, false)) {
				ratings.registerRule(rule);
			}
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", exchange -> {
			try {
				handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				reply(exchange, 500, e.toString());
			} finally {
				exchange.close();
			}
		});
		http.start();
	}

	/**
	 * Usage: GameStoreServer port [ad-control.properties]
	 */
	public static void main(String[] args) throws IOException {
		File adControl = args.length > 1 ? new File(args[1]) : null;
		GameStoreServer server = new GameStoreServer(new EmpireGame(new SoftwareVersion()), Integer.parseInt(args[0]), adControl);
		System.out.println("Game store stand-in at " + server.getBaseUrl() + " (gamestore.base), store URL "
				+ server.getBaseUrl() + "/games");
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/**
	 * Clients older than this are refused; null refuses none.
	 */
	public synchronized void setMinimumVersion(String version) throws ParseException {
		minimumVersion = version == null ? null : new SoftwareVersion(version);
	}

	/**
	 * Sent as the "#" line before every login answer, or none when null.
	 */
	public synchronized void setNotice(String notice) {
		this.notice = notice;
	}

	/**
	 * While down, every request is answered "503 Service Unavailable", as by a server under
	 * maintenance.
	 */
	public synchronized void setDown(boolean down) {
		this.down = down;
	}

	/**
	 * Creates an account with the given '|'-separated roles (Player, Online, Tester, Developer,
	 * Admin); accounts created by the client are players online.
	 */
	public synchronized void addAccount(String name, String password, String email, String roles) {
		accounts.put(name, new Account(accounts.size() + 1, name, password, email, roles));
	}

	/**
	 * The seed of a held game by its number, or null.
	 */
	public synchronized GameSeed getSeed(int number) {
		return games.containsKey(number) ? games.get(number).seed : null;
	}

	/**
	 * The parts of a kept report by its number, or null.
	 */
	public synchronized Map<String, byte[]> getReport(int number) {
		return reports.get(number);
	}

	private synchronized void handle(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		Map<String, byte[]> parts = parts(exchange);
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (down) {
			reply(exchange, 503, "");
		} else if (name.equals("ad-control") && adControl != null) {
			reply(exchange, 200, Files.readAllBytes(adControl.toPath()));
		} else if (name.equals("login") || name.equals("create-account")) {
			reply(exchange, 200, login(query, name.equals("create-account")));
		} else if (name.equals("new-match")) {
			newMatch(exchange, query, parts);
		} else if (name.equals("load-game")) {
			loadGame(exchange, query);
		} else if (name.equals("user-info") || name.equals("report-abuse")) {
			Account user = account(query);
			if (user == null) {
				reply(exchange, 403, "");
			} else if (name.equals("user-info")) {
				reply(exchange, findAccount(Integer.parseInt(query.get("userId"))) ? 200 : 404, json.toJson(new UserInfo()));
			} else {
				for (String key : new String[] { "userId", "displayName", "note" }) {
					parts.put(key, query.get(key).getBytes(StandardCharsets.UTF_8));
				}
				reply(exchange, 200, keep(parts));
			}
		} else if (name.equals("submit-report") || name.equals("submit-crash")) {
			reply(exchange, 200, keep(parts));
		} else {
			reply(exchange, 404, "");
		}
	}

	private String login(Map<String, String> query, boolean create) {
		if (isOutdated(query)) {
			return "!g4a_oldClientVersion";
		}
		Account account = accounts.get(query.get("name"));
		if (create) {
			if (account != null) {
				return "!g4a_createAccountAlreadyExists";
			}
			addAccount(query.get("name"), query.get("password"), query.get("email"), "Player|Online");
			account = accounts.get(query.get("name"));
		} else if (account == null || !account.password.equals(query.get("password"))) {
			return "!g4a_loginExistingError";
		}
		account.logins++;
		account.lastLogin = System.currentTimeMillis();

		StringBuilder answer = new StringBuilder();
		if (notice != null) {
			answer.append('#').append(notice).append('\n');
		}
		answer.append(account.line()).append('\n');
		// Every rating of every variant, with the player's value once a match counted for it.
		FeatureSet user = account.principal();
		for (GameId variant : descriptor.getVariants()) {
			Map<Long, Rating> own = ratings.getRatings(variant.getId(), user, false);
			for (RatingDescriptor rating : ratings.getRatingDescriptors(variant.getId())) {
				answer.append(rating).append('\n');
				Rating value = own.get(rating.getId());
				if (value.getCount() > 0) {
					answer.append(value.getValue()).append(",0,").append(value.getCount() / 1000000L);
				}
				answer.append('\n');
			}
		}
		return answer.append("DONE\n").toString();
	}

	/**
	 * A new match with a fresh seed for the requested variant. A posted result is rated first and
	 * its changes sent before the match, after the '%' marker.
	 */
	private void newMatch(HttpExchange exchange, Map<String, String> query, Map<String, byte[]> parts) throws Exception {
		Account account = account(query);
		GameId variant = variant(Long.parseLong(text(parts, "variant")));
		String error = isOutdated(query) ? "g4a_oldClientVersion" : account == null ? "g4a_loginExistingError"
				: variant == null ? "Unknown variant" : null;
		if (error != null) {
			reply(exchange, 200, "!" + error + "\n");
			return;
		}
		String changes = parts.containsKey("result") ? rate(account, variant, (MatchResult) json.fromJson(text(parts, "result"))) : null;

		int number = ++lastNumber;
		GameSeed seed = new GameSeed(variant.getPlayerCount());
		games.put(number, new HeldGame(variant, seed, gzip(JsonSerializer.emptyListJson)));
		Match match = new Match(number, variant.getId(), new SoftwareVersion(query.get("version")), seed);
		JSONObject matchJson = json.toJsonObject(match, null);
		new ListSerializer(json).write(matchJson, "results", List.class, null, new ArrayList<MatchResult>());

		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write('+');
		Writer writer = new OutputStreamWriter(new GZIPOutputStream(body), StandardCharsets.UTF_8);
		if (changes != null) {
			writer.write("%" + changes + "\n");
		}
		writer.write('=');
		matchJson.write(writer);
		writer.close();
		reply(exchange, 200, body.toByteArray());
	}

	/**
	 * Rates a finished match result for the player; the changes as "id|new|old|games,...".
	 */
	private String rate(Account account, GameId variant, MatchResult result) {
		FeatureSet user = account.principal();
		Map<Long, Rating> own = ratings.getRatings(variant.getId(), user, false);
		Map<Long, Long> before = new HashMap<Long, Long>();
		for (Map.Entry<Long, Rating> entry : own.entrySet()) {
			before.put(entry.getKey(), entry.getValue().getValue());
		}
		StringBuilder changes = new StringBuilder();
		if (result.getCompletedAt() != null) {
			Set<Rating> changed = ratings.computeRatingsForMatch(variant.getId(), user, result, new ArrayList<MatchResult>());
			for (Map.Entry<Long, Rating> entry : own.entrySet()) {
				if (changed.contains(entry.getValue())) {
					changes.append(changes.length() > 0 ? "," : "").append(entry.getKey()).append('|')
							.append(entry.getValue().getValue()).append('|').append(before.get(entry.getKey())).append('|')
							.append(entry.getValue().getCount() / 1000000L);
				}
			}
		}
		return changes.toString();
	}

	/**
	 * A held game: its variant, seed, moves and its model as the game sets it up from the seed.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void loadGame(HttpExchange exchange, Map<String, String> query) throws IOException {
		HeldGame held = games.get(Integer.parseInt(query.get("id")));
		if (account(query) == null) {
			reply(exchange, 200, "!g4a_loginExistingError\n");
		} else if (held == null) {
			reply(exchange, 404, "");
		} else {
			GameOptions options = (GameOptions) game.createOptions().createOptions();
			((VariantOptions) options).setVariant((Enum) held.variant);
			GameModel<?, ?, ?> model = game.getFactory().createModel(options);
			TableModel table = new TableModelImpl(options.getSeatCount());
			table.setGameOptions(options);
			model.getPublicModel().setTableModel(table);
			GameServerController.initialize(model, held.seed);
			reply(exchange, 200, held.variant.getId() + "\n" + held.seed + "\n" + ByteEncoder.encode(held.moves) + "\n"
					+ json.toJson(model) + "\n");
		}
	}

	/**
	 * Keeps a report under a new number; one with a known variant and a seed is also a game.
	 */
	private String keep(Map<String, byte[]> parts) throws Exception {
		int number = ++lastNumber;
		reports.put(number, parts);
		if (parts.containsKey("report") && parts.containsKey("seed") && text(parts, "seed").length() > 0) {
			JSONObject report = (JSONObject) new JSONTokener(text(parts, "report")).e();
			for (GameId variant : descriptor.getVariants()) {
				if (variant.toString().equals(report.d("variant"))) {
					byte[] moves = parts.containsKey("moves") ? parts.get("moves") : gzip(JsonSerializer.emptyListJson);
					games.put(number, new HeldGame(variant, new GameSeed(text(parts, "seed")), moves));
				}
			}
		}
		return String.valueOf(number);
	}

	private boolean isOutdated(Map<String, String> query) {
		try {
			return minimumVersion != null && new SoftwareVersion(query.get("version")).compareFull(minimumVersion) < 0;
		} catch (ParseException e) {
			return true;
		}
	}

	/**
	 * The account the request names, when its password matches.
	 */
	private Account account(Map<String, String> query) {
		Account account = accounts.get(query.get("name"));
		return account != null && account.password.equals(query.get("password")) ? account : null;
	}

	private boolean findAccount(int id) {
		for (Account account : accounts.values()) {
			if (account.id == id) {
				return true;
			}
		}
		return false;
	}

	private GameId variant(long id) {
		for (GameId variant : descriptor.getVariants()) {
			if (variant.getId() == id) {
				return variant;
			}
		}
		return null;
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> result = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				result.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return result;
	}

	/**
	 * The parts of a multipart/form-data body by name; none for another body.
	 */
	private static Map<String, byte[]> parts(HttpExchange exchange) throws IOException {
		Map<String, byte[]> result = new HashMap<String, byte[]>();
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type == null || !type.startsWith("multipart/")) {
			return result;
		}
		byte[] boundary = ("--" + type.replaceAll(".*boundary=\"?([^\";]*).*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String marker = new String(boundary, StandardCharsets.ISO_8859_1);
		int start = text.indexOf(marker);
		int next;
		while (start >= 0 && (next = text.indexOf(marker, start + marker.length())) >= 0) {
			int headersEnd = text.indexOf("\r\n\r\n", start);
			String headers = text.substring(start, headersEnd);
			int nameAt = headers.indexOf("; name=\"") + 8;
			String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
			result.put(name, Arrays.copyOfRange(body, headersEnd + 4, next - 2));
			start = next;
		}
		return result;
	}

	private static String text(Map<String, byte[]> parts, String name) {
		return new String(parts.get(name), StandardCharsets.UTF_8);
	}

	private static byte[] gzip(String text) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		OutputStream out = new GZIPOutputStream(bytes);
		out.write(text.getBytes(StandardCharsets.UTF_8));
		out.close();
		return bytes.toByteArray();
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		reply(exchange, status, body.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			exchange.getResponseBody().write(body);
		}
	}
}
