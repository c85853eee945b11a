/*
 * Talks to the game store server over HTTP, sending account details in the query string and the
 * stored token in a G4AToken header, then parsing the server's line-based, gzip or JSON answers.
 * The session supplies the stored account; most calls read that account and its notes. postRequest
 * stores the account and refills ratingCache, and newMatch adds rating updates to that cache.
 * getRatings decides whether callers see that cache or the fallback provider. Report uploads go
 * through static helpers that build a multipart body, and sendReport sends them one at a time.
 */
package org.fenrenex.gamestore.client;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.fenrenex.game.GameDescriptor;
import org.fenrenex.game.GameId;
import org.fenrenex.game.controller.server.GameSeed;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.model.HiddenModelImpl;
import org.fenrenex.game.model.PrivateModel;
import org.fenrenex.game.model.PrivateModelImpl;
import org.fenrenex.game.model.PublicModel;
import org.fenrenex.game.model.ValueHolder;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.rating.RatingDescriptor;
import org.fenrenex.game.rating.RatingProvider;
import org.fenrenex.game.rating.RatingRegistry;
import org.fenrenex.game.rating.UserInfo;
import org.fenrenex.json.BinarySerializable;
import org.fenrenex.json.JsonSerializer;
import org.fenrenex.json.jsonorg.Report;
import org.fenrenex.match.Match;
import org.fenrenex.match.MatchResult;
import org.fenrenex.security.PrincipalImpl;
import org.fenrenex.util.ByteEncoder;
import org.fenrenex.util.IoUtil;
import org.fenrenex.util.SettingsStore;
import org.fenrenex.util.SoftwareVersion;

public class GameStoreClient {
	/**
	 * Text from a leading '#' line of the last account response that got past the status check. It
	 * is cleared when that response has no such line.
	 */
	private String notice;
	
	/**
	 * Prefix for every endpoint URL; it is read again on each call, so setBaseUrl takes effect for
	 * later requests.
	 */
	private String baseUrl;

	private final SoftwareVersion version;

	private final GameDescriptor game;

	/**
	 * Provider that getRatings returns when an account is logged in but the session is not online.
	 */
	private final RatingProvider ratingsFallback;

	private final LocalAccounts session;

	/**
	 * Ratings filled from the account response and updated from new-match responses, keyed by user
	 * id and descriptor.
	 */
	private final RatingResultSet ratingCache;

	/**
	 * Configured for the game's package, with non-strict deserialization and identity caching;
	 * loadGame and newMatch clear its shared instances after each parse.
	 */
	private final JsonSerializer json;

	/**
	 * One client shared by all requests, built once in the constructor.
	 */
	private final DefaultHttpClient httpClient;

	public GameStoreClient(String baseUrl, SoftwareVersion version, GameDescriptor game, String packageName,
			SettingsStore settingsStore, RatingProvider ratings) {
		this.baseUrl = baseUrl;
		this.version = version;
		this.game = game;
		this.ratingsFallback = ratings;
		this.session = new LocalAccounts(packageName, settingsStore);
		this.ratingCache = new RatingResultSet(true);
		this.json = RatingRegistry.createJsonConfig(game.getJavaPackage());
		this.json.setStrictDeserialization(false);
		this.json.setUseIdentityCache(true);
		this.httpClient = createHttpClient();
	}

	/**
	 * Registers plain sockets on port 80 and the key-store socket factory on port 443 behind a
	 * thread-safe connection manager, so concurrent calls share one pool. If any step throws, a
	 * default client is returned instead, with no custom HTTPS setup.
	 */
	public DefaultHttpClient createHttpClient() {

		DefaultHttpClient result = null;

		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Loading with a null stream and password gives an empty key store to hand to the
			// socket factory.
			trustStore.load(null, null);

			KeyStoreSocketFactory sslSocketFactory = new KeyStoreSocketFactory(trustStore);
			sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			BasicHttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sslSocketFactory, 443));

			ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(params, registry);
			result = new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			result = new DefaultHttpClient();
		}
		return result;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public String getBaseUrl() {
		return baseUrl;
	}
	
	public String getLoginUrl() {
		return baseUrl + "/login";
	}
	
	public String getCreateAccountUrl() {
		return baseUrl + "/create-account";
	}

	public String getNotice() {
		return notice;
	}
	
	public Set<GameId> getVariants() {
		return game.getVariants();
	}

	public LocalAccounts getSession() {
		return session;
	}

	public RatingProvider getRatings() {
		// Returns null before the session has started, the server-filled cache when an account is
		// stored, and the given provider otherwise.
		return !session.isLoggedIn() ? null : session.isOnline() ? ratingCache : ratingsFallback;
	}
	
	/**
	 * The principal's name and title become the name and password query values, and the account
	 * type is derived from the principal.
	 */
	private void appendCredentials(StringBuilder url, PrincipalImpl user) {
		appendAccountParams(url, AccountType.fromPrincipal(user), user.getName(), user.getTitle());
	}

	/**
	 * Starts the query with '?', so the URL passed in must have no query yet; callers then add
	 * their own values with '&'. Name, title and device id are URL-encoded, while gameName, type
	 * and version are appended raw. For example, name "a b" with no title gives
	 * "?gameName=G&type=T&name=a+b&devid=D&version=V".
	 */
	private void appendAccountParams(StringBuilder url, AccountType type, String name, String title) {
		try {
			url.append("?gameName=").append(game.getName());
			url.append('&').append("type").append('=').append(type.toString());

			url.append('&').append("name").append('=').append(URLEncoder.encode(name, "UTF-8"));
			
			if (title != null) {
				url.append('&').append("password").append('=').append(URLEncoder.encode(title, "UTF-8"));
			}

			url.append('&').append("devid").append('=').append(URLEncoder.encode(session.getDeviceId(), "UTF-8"));
			url.append('&').append("version").append('=').append(version.toString());
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Returns null on success or an error message, as postRequest does. The password travels only
	 * in the G4AToken header, while title goes into the query under the name "password".
	 */
	public String postAccountRequest(String url, AccountType type, String name, String title, String password, String email) {
		StringBuilder sb = new StringBuilder(url);
		try {
			appendAccountParams(sb, type, name, title);
			sb.append('&').append("email").append('=').append(URLEncoder.encode(email, "UTF-8"));
			sb.append('&').append("game").append('=').append(game.getId());
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return postRequest(sb.toString(), password);
	}


	/**
	 * Reads an optional '#' notice line, then either a '!' error line or the principal line. After
	 * that come pairs of a descriptor line and a rating line until "DONE" or end of stream.
	 * Returns null after storing the account and ratings; otherwise it returns the reason phrase,
	 * the server's error text or the exception message.
	 */
	private String postRequest(String url, String password) {
		String resultString = null;

		HttpPost postRequest = null;
		HttpResponse resp = null;
		HttpEntity respEntity = null;

		// Only the part before '?' is logged, so the query values are not printed.
		System.err.println("TRYING URL: " + withoutQuery(url));
		postRequest = new HttpPost(url);
		postRequest.addHeader("G4AToken", password);
		try {
			resp = httpClient.execute(postRequest);
			respEntity = resp.getEntity();
			StatusLine sl = resp.getStatusLine();

			// On a non-200 status, the notice, the stored account and the cache are left
			// unchanged.
			if (sl.getStatusCode() != 200) {
				resultString = sl.getReasonPhrase();
				return resultString;
			}

			InputStream inputStream = respEntity.getContent();
			BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
			String line = br.readLine().trim();
			if (line.startsWith("#")) {
				this.notice = line.substring(1);
				line = br.readLine().trim();
			}
			else {
				this.notice = null;
			}
			
			// A '!' line carries the server's error text; it is returned without the '!' and
			// nothing is stored.
			if (line.startsWith("!")) {
				return line.substring(1);
			}

			System.err.println("LINE: '" + line + "'");
			PrincipalImpl user = (PrincipalImpl) PrincipalImpl.parse(line);
			// The token is kept as the principal's notes; later requests send getNotes() as their
			// G4AToken header.
			user.setNotes(password);
			session.storeAccount(user);

			// get ratings
			ratingCache.clear();
			// Clearing the cache first drops ratings left from any earlier account before the new
			// ones are added.
			for (;;) {
				line = br.readLine();
				// check EOF
				if ((line == null) || line.equals("DONE")) {
					break;
				}
				RatingDescriptor rd = RatingDescriptor.parse(line);
				ratingCache.registerDescriptor(rd);
				// The second line of each pair is "rating,sigma,games", for example "1500,350,12".
				// An empty line registers the descriptor without adding a rating.
				line = br.readLine();
				if (!line.equals("")) {
					String[] values = line.split(",");
					long rating = Long.parseLong(values[0]);
					long ratingSigma = Long.parseLong(values[1]);
					int numGames = Integer.parseInt(values[2]);

					ratingCache.addRating(user.getId(), rd, rating, ratingSigma, numGames);
				}
			}

		} catch (ClientProtocolException cex) {
			cex.printStackTrace();
			return cex.getMessage();
		} catch (IOException ioex) {
			ioex.printStackTrace();
			return ioex.getMessage();
		} finally {
			if (respEntity != null) {
				try {
					// Close the connection and release the client
					respEntity.consumeContent();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return null;
	}

	/**
	 * The response lines are an optional '!' error, the variant id, the seed, the moves as encoded
	 * gzip JSON, and the final model as JSON. Server errors are thrown with status 200, and local
	 * failures such as an unsupported variant or an I/O error with -1. ClientProtocolException is
	 * caught before IOException and wrapped in a RuntimeException.
	 */
	public LoadedGame loadGame(int gameId) throws LoadGameFailedException {
		String url = baseUrl + "/load-game";
		PrincipalImpl user = session.getAccount();
		HttpEntity respEntity = null;

		try {
			StringBuilder sb = new StringBuilder(url);
			appendCredentials(sb, user);
			sb.append('&');
			sb.append("id=").append(gameId);

			HttpPost postRequest = new HttpPost(sb.toString());
			postRequest.addHeader("G4AToken", user.getNotes());
			HttpResponse resp = httpClient.execute(postRequest);
			respEntity = resp.getEntity();
			StatusLine sl = resp.getStatusLine();

			if (sl.getStatusCode() != 200 || respEntity == null) {
				throw new LoadGameFailedException(sl.getReasonPhrase(), sl.getStatusCode());
			}

			InputStream inputStream = respEntity.getContent();
			// The body as a whole may be gzip-encoded per the header; separately, the moves line
			// is always gunzipped below.
			Header headerEncoding = resp.getFirstHeader("Content-Encoding");
			if (headerEncoding != null && headerEncoding.getValue().equalsIgnoreCase("gzip")) {
				inputStream = new GZIPInputStream(inputStream);
			}

			BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
			String line = br.readLine();
			if (line.startsWith("!")) {
				throw new LoadGameFailedException(line.substring(1), 200);
			}
			
			long variant = Long.parseLong(line);
			// The variant must match the id of one of the game's variants, or the load fails
			// before the remaining lines are read.
			if (!isSupportedVariant(variant)) {
				throw new LoadGameFailedException("Unsupported variant: " + variant, -1);
			}
			
			String seedStr = br.readLine();
			String jsonString = br.readLine();
			String modelString = br.readLine();

			// All needed lines are held as strings, so the stream is closed before parsing.
			br.close();

			GameSeed gameSeed = new GameSeed(seedStr);

			byte[] cipherMoves = ByteEncoder.decode(jsonString);
			InputStream in = new GZIPInputStream(new ByteArrayInputStream(cipherMoves));
			@SuppressWarnings("unchecked")
			List<List<PlayerMove>> moves = (List<List<PlayerMove>>) json.fromJson(new InputStreamReader(in));
			// Identity caching was enabled in the constructor, so shared instances are reset
			// between the moves document and the model document.
			json.clearSharedInstances();
			
			GameModel finalModel = (GameModel) json.fromJson(modelString);
			json.clearSharedInstances();

			LoadedGame loadedGame = new LoadedGame(gameId, variant, gameSeed, moves, finalModel);
			return loadedGame;
		} catch (ClientProtocolException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new LoadGameFailedException(e.getMessage(), -1);
		} finally {
			if (respEntity != null) {
				try {
					// Close the connection and release the client
					respEntity.consumeContent();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sends a multipart body with the variant, forfeit set from solo, and optional seed and result
	 * parts. A 200 answer that starts with '!' carries error text. Otherwise the rest is read as
	 * gzip text: an optional '%' rating line followed by the match JSON.
	 */
	public Match newMatch(long variant, int numPlayers, MatchResult result, GameSeed seed, boolean solo)
			throws LoadMatchFailedException {
		HttpResponse resp;
		HttpEntity respEntity = null;

		try {
			PrincipalImpl user = session.getAccount();

			String url = buildUrl(baseUrl + "/new-match", user);

			HttpPost postRequest = new HttpPost(url);
			postRequest.addHeader("G4AToken", user.getNotes());

			MultipartEntity multipartContent = new MultipartEntity();

			// variant
			multipartContent.addPart("variant", new StringBody(String.valueOf(variant)));

			// forfeit
			multipartContent.addPart("forfeit", new StringBody(String.valueOf(solo)));

			// seed
			if (seed != null) {
				multipartContent.addPart("seed", new StringBody(seed.toString()));
			}

			// result
			if (result != null) {
				addResultPart(multipartContent, result);
			}

			postRequest.setEntity(multipartContent);

			resp = httpClient.execute(postRequest);
			respEntity = resp.getEntity();
			StatusLine sl = resp.getStatusLine();

			if (sl.getStatusCode() != 200) {
				System.err.println("Failed: " + sl.getStatusCode() + ", reason: " + sl.getReasonPhrase()
						+ ", statusLine: " + sl + ", url: " + withoutQuery(url));
				throw new LoadMatchFailedException(sl.getReasonPhrase(), sl.getStatusCode());
			} else {
				// handle success
				InputStream inputStream = respEntity.getContent();
				
				// One raw byte is read before any decoding so that a plain '!' error answer can be
				// detected.
				int ch = inputStream.read();
				if (ch == '!') {
					BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
					String line = br.readLine();

					throw new LoadMatchFailedException(line, 200);
				}

				InputStream gzinputStream = new GZIPInputStream(new BufferedInputStream(inputStream));
				BufferedReader br = new BufferedReader(new InputStreamReader(gzinputStream));
				
				ch = br.read();
				// Entries are comma-separated, each "descriptor|new|old|games", for example
				// "7|1510|1500|13".
				if (ch == '%') {
					// rating updates precede the match
					String line = br.readLine().trim();
					if (!line.equals("")) {
						String[] acts = line.split(",");
						for (String actString : acts) {
							String[] values = actString.split("\\|");
							long r = Long.parseLong(values[0]);
							long newValue = Long.parseLong(values[1]);
							long oldValue = Long.parseLong(values[2]);
							int numGames = Integer.parseInt(values[3]);

							RatingDescriptor rating = ratingCache.findDescriptor(r);
							// Only descriptors registered by the account response are known;
							// others are logged and skipped.
							if (rating == null) {
								System.err.println("Unknown descriptor: " + r + ", spec: " + actString);
							} else {
								ratingCache.addRating(user.getId(), rating, newValue, oldValue, numGames);
							}
						}
					}
					br.read();
				}
				
				@SuppressWarnings("unchecked")
				Match gameMatch = (Match) json.fromJson(br);
				json.clearSharedInstances();
				gameMatch.isComplete();
				return gameMatch;
			}
		} catch (LoadMatchFailedException e) {
			throw e;
		} catch (Exception e) {
			System.err.println("error reading match: " + e.getMessage());
			e.printStackTrace();
			throw new LoadMatchFailedException(e.getMessage(), -1);
		} finally {
			if (respEntity != null) {
				try {
					// Close the connection and release the client
					respEntity.consumeContent();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Uses the game-configured serializer, so the result's types are written as the server-side
	 * configuration expects.
	 */
	public void addResultPart(MultipartEntity multipartContent, MatchResult result) throws IOException {
		String json = this.json.toJson(result);
		multipartContent.addPart("result", new StringBody(json));
	}
	
	/**
	 * Linear scan over the game's variants, comparing numeric ids.
	 */
	private boolean isSupportedVariant(long variant) {
		for (GameId gameId : getVariants()) {
			if (gameId.getId() == variant) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns null on a non-200 status or an I/O error; a 200 body is parsed directly as JSON into
	 * a UserInfo.
	 */
	public UserInfo getUserInfo(int userId, long variant) {
		PrincipalImpl user = session.getAccount();

		String url = buildUrl(baseUrl + "/user-info", user);

		StringBuilder sb = new StringBuilder(url);
		sb.append('&').append("userId").append('=').append(userId);
		sb.append('&').append("variant").append('=').append(variant);
		HttpPost postRequest = new HttpPost(sb.toString());
		postRequest.addHeader("G4AToken", user.getNotes());
		HttpResponse resp;
		HttpEntity respEntity = null;
		try {
			resp = httpClient.execute(postRequest);
			respEntity = resp.getEntity();
			StatusLine sl = resp.getStatusLine();

			if (sl.getStatusCode() != 200) {
				return null;
			} else {
				// handle success
				InputStream inputStream = respEntity.getContent();
				BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
				UserInfo state = (UserInfo) this.json.fromJson(br);
				return state;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (respEntity != null) {
				try {
					// Close the connection and release the client
					respEntity.consumeContent();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * True only when the server answers 200; the body is ignored and released.
	 */
	public boolean reportAbuse(int userId, String displayName, String reason) {
		PrincipalImpl user = session.getAccount();

		String url = buildUrl(baseUrl + "/report-abuse", user);

		StringBuilder sb = new StringBuilder(url);
		try {
			sb.append('&').append("userId").append('=').append(userId);
			sb.append('&').append("displayName").append('=').append(URLEncoder.encode(displayName, "UTF-8"));
			sb.append('&').append("note").append('=').append(URLEncoder.encode(reason, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// cannot happen
			throw new RuntimeException(e);
		}
		HttpPost postRequest = new HttpPost(sb.toString());
		postRequest.addHeader("G4AToken", user.getNotes());
		HttpResponse resp = null;
		boolean ok = false;

		try {
			resp = httpClient.execute(postRequest);
			StatusLine sl = resp.getStatusLine();
			
			ok = sl.getStatusCode() == 200;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (resp != null) {
				try {
					// Close the connection and release the client
					resp.getEntity().consumeContent();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ok;
	}

	/**
	 * Sends the user's token and a URL carrying the user's credentials.
	 */
	public int submitReport(PrincipalImpl user, Report report, byte[] screenshot, GameSeed seed, GameModel<?, ?, ?> model,
			List<List<PlayerMove>> moves, byte[] log) throws IOException {
		return sendReport(user, report, screenshot, seed, model, moves, log, getReportUrl(user));
	}

	/**
	 * No token header is sent; the crash URL carries credentials only while the session is online.
	 */
	public int submitCrash(Report report, byte[] screenshot, GameSeed seed, GameModel model, List<List<PlayerMove>> moves,
			byte[] log) throws IOException {
		return sendReport(null, report, screenshot, seed, model, moves, log, getCrashUrl());
	}

	/**
	 * The report part is always added; the screenshot, seed, moves, model and log parts are added
	 * only when they are non-null.
	 */
	private static MultipartEntity buildReportEntity(Report report, byte[] screenshot, GameSeed seed,
			GameModel<?, ?, ?> model, List<List<PlayerMove>> moves, byte[] log, JsonSerializer json) {
		MultipartEntity multipartContent = new MultipartEntity();
		addReportPart(multipartContent, report);
		if (screenshot != null) {
			addScreenshotPart(multipartContent, screenshot);
		}
		if (seed != null) {
			addSeedPart(multipartContent, seed);
		}
		if (moves != null) {
			addMovesPart(multipartContent, moves, json);
		}
		if (model != null) {
			addModelPart(multipartContent, model);
		}
		if (log != null) {
			addLogPart(multipartContent, log);
		}
		return multipartContent;
	}

	/**
	 * Null content adds no part; otherwise the bytes are wrapped in a BytesPart under the given
	 * name.
	 */
	private static void addFilePart(MultipartEntity multipartContent, String name, byte[] content) {
		if (content != null) {
			BytesPart part = new BytesPart(name, content);
			multipartContent.addPart(name, part);
		}
	}

	private static void addScreenshotPart(MultipartEntity multipartContent, byte[] screenshot) {
		addFilePart(multipartContent, "screenshot", screenshot);
	}

	private static void addReportPart(MultipartEntity multipartContent, Report report) {
		try {
			String reportString = report.toString();
			StringBody contextPart = new StringBody(reportString);
			multipartContent.addPart("report", contextPart);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Models annotated BinarySerializable are swapped for a stripped copy before serializing. Each
	 * player's private model keeps only its random generator. The public model keeps its stage
	 * counter, table, stage, active flag, last move, past moves and any ValueHolder value, and the
	 * hidden model keeps its data. The JSON is written with a fresh JsonSerializer, not the
	 * game-configured one.
	 */
	@SuppressWarnings("unchecked")
	private static void addModelPart(MultipartEntity multipartContent, GameModel<?, ?, ?> gameModel) {
		GameModel<?, ?, ?> model = gameModel;
		Annotation ba = model.getClass().getAnnotation(BinarySerializable.class);
		if (ba != null) {
			// binary-serializable models are sent as a stripped copy
			StrippedPublicModel strippedPublicModel = new StrippedPublicModel();
			HiddenModelImpl strippedHiddenModel = new HiddenModelImpl();
			int numPlayers = model.getPlayerCount();
			PrivateModel[] strippedPrivates = new PrivateModel[numPlayers];
			for (int i = 0; i < numPlayers; i++) {
				strippedPrivates[i] = new PrivateModelImpl();
				strippedPrivates[i].setRandomGenerator(model.getPrivateModel(i).getRandomGenerator());
			}

			PublicModel publicModel = model.getPublicModel();
			strippedPublicModel.setStageCounter(publicModel.getStageCounter());
			strippedPublicModel.setTableModel(publicModel.getTableModel());
			strippedPublicModel.setStage(publicModel.getStage());
			strippedPublicModel.setActive(publicModel.isActive());
			strippedPublicModel.setLastMove(publicModel.getLastMove());
			strippedPublicModel.getPastMoves().addAll(publicModel.getPastMoves());
			if (publicModel instanceof ValueHolder) {
				strippedPublicModel.setValue(((ValueHolder<Object>) publicModel).getValue());
			}

			strippedHiddenModel.setData(model.getHiddenModel().getData());

			model = new StrippedGameModel(strippedHiddenModel, strippedPublicModel, strippedPrivates);
		}

		// A new serializer with default settings, independent of the shared instance's identity
		// cache.
		JsonSerializer serial = new JsonSerializer();
		try {
			String gameModelString = serial.toJson(model);
			StringBody modelPart = new StringBody(gameModelString);
			multipartContent.addPart("model", modelPart);

		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static void addSeedPart(MultipartEntity multipartContent, GameSeed seed) {
		try {
			String seedString = seed.toString();
			StringBody seedPart = new StringBody(seedString);
			multipartContent.addPart("seed", seedPart);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Writes the moves as JSON through gzip into memory and uploads the bytes as the "moves" part.
	 */
	private static void addMovesPart(MultipartEntity multipartContent, List<List<PlayerMove>> moves, JsonSerializer json) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			OutputStream os = new GZIPOutputStream(baos);
			OutputStreamWriter writer = new OutputStreamWriter(os);
			json.write(moves, writer);
			// Closing the writer flushes it and finishes the gzip trailer; reading the buffer
			// before this would give truncated data.
			writer.close();
			byte[] content = baos.toByteArray();
			addFilePart(multipartContent, "moves", content);

		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Unlike addFilePart, this has no null check; buildReportEntity adds it only for a non-null
	 * log.
	 */
	private static void addLogPart(MultipartEntity multipartContent, byte[] log) {
		BytesPart part = new BytesPart("log", log);
		multipartContent.addPart("log", part);
	}

	/**
	 * Synchronized, so reports from several threads are sent one at a time. The body, gunzipped
	 * when the header says gzip, is trimmed and parsed as an integer; for example, " 42\n" returns
	 * 42.
	 */
	private synchronized int sendReport(PrincipalImpl user, Report report, byte[] screenshot, GameSeed seed, GameModel<?, ?, ?> model,
			List<List<PlayerMove>> moves, byte[] log, String url) throws IOException {
		HttpPost postRequest = new HttpPost(url);
		if (user != null) {
			postRequest.addHeader("G4AToken", user.getNotes());
		}
		MultipartEntity multipartContent = buildReportEntity(report, screenshot, seed, model, moves, log, json);
		postRequest.setEntity(multipartContent);

		HttpResponse resp = httpClient.execute(postRequest);
		InputStream inputStream = resp.getEntity().getContent();
		String response;
		try {
			Header headerEncoding = resp.getFirstHeader("Content-Encoding");
			if (headerEncoding != null && headerEncoding.getValue().equalsIgnoreCase("gzip")) {
				inputStream = new GZIPInputStream(inputStream);
			}
			response = IoUtil.readAll(inputStream);
		} finally {
			inputStream.close();
		}

		try {
			return Integer.parseInt(response.trim());
		} catch (NumberFormatException e) {
			// a non-numeric answer is passed on as the error message
			throw new IOException(response);
		}
	}

	/**
	 * With a user, it adds full credentials; without one, only gameName is added.
	 */
	private String getReportUrl(PrincipalImpl user) {
		StringBuilder sb = new StringBuilder(baseUrl);
		sb.append("/submit-report");
		if (user != null) {
			appendCredentials(sb, user);
		} else {
			sb.append("?gameName=").append(game.getName());
		}
		return sb.toString();
	}

	/**
	 * gameName ends up twice in the query, once from the credentials and once here, for example
	 * "/user-info?gameName=G&...&version=V&gameName=G".
	 */
	private String buildUrl(String serviceUrl, PrincipalImpl user) {
		StringBuilder sb = new StringBuilder(serviceUrl);
		appendCredentials(sb, user);
		sb.append('&').append("gameName").append('=').append(game.getName());
		return sb.toString();
	}

	/**
	 * Cuts the URL at the first '?', so "/login?name=a" becomes "/login"; a URL with no '?' is
	 * returned unchanged.
	 */
	private static String withoutQuery(String url) {
		int index = url.indexOf('?');
		return index < 0 ? url : url.substring(0, index);
	}

	/**
	 * While offline, the URL has no query at all.
	 */
	private String getCrashUrl() {
		StringBuilder sb = new StringBuilder(baseUrl);
		sb.append("/submit-crash");
		if (session.isOnline()) {
			appendCredentials(sb, session.getAccount());
		}
		return sb.toString();
	}

	public SoftwareVersion getVersion() {
		return version;
	}
}
