/*
 * Stand-in for the game's own server: the one that controller/net/Service reaches through the
 * gateway URL fixed in es/MainActivityES. A plain HTTP server on 127.0.0.1 that answers the
 * gateway and every action Service sends from its own in-memory state (accounts, sessions, games,
 * rounds, device ids, won games). It also answers the Google+ picture addresses of the Person
 * stand-in with a placeholder picture (avatar.png beside this file), as a photo server does. A
 * round's end is decided by the project's own Round and Phrase; random-game phrases come from the
 * app's own hangman.db. It runs inside the Robolectric sandbox of the device stand-in and the tests
 * (it reads the database with Android's SQLite).
 *
 * Settings (system properties): server.port (0 or absent: any free port) and server.database
 * (default src/main/assets/databases/hangman.db, relative to the project directory).
 * The gateway is served over HTTPS only, with a certificate for the gateway's host that keytool
 * makes once (target/gameserver.p12). pointClientAt() sets the JVM's HTTP proxy to this server and
 * its HTTPS proxy to a tunnel that reaches the HTTPS side for that host alone, and has the JVM
 * trust that certificate, as a phone would trust the real server's: the fixed gateway URL, the
 * actions address that the gateway names and the picture addresses arrive here.
 */
package gameserver;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import pl.alririx.hangman2.model.Round;
import pl.alririx.hangman2.util.GameConfiguration;
import pl.alririx.hangman2.util.GameHelper;

public class GameServer {
    /** The Spanish build's values, as es/MainActivityES returns them. */
    public static final int NUM_BOMB_LETTERS = 5;
    public static final int MAX_ERRORS = 8;
    public static final int DATABASE_VERSION = 2;
    private static final String ACTIONS = "/h2o/es/actions.php";
    private static final String SESSION = "PHPSESSID";
    private static final String AVATAR = "stubs/server/gameserver/avatar.png";
    private static final int STATE_NO_OPPONENT = 1, STATE_OPPONENT_GUESSES = 2, STATE_GUESS = 3, STATE_WRITE = 4;

    private static final String GATEWAY_HOST = "games.example";
    private static final String KEY_STORE = "target/gameserver.p12";
    private static final char[] KEY_STORE_PASSWORD = "gameserver".toCharArray();

    private final HttpServer http;
    private final HttpsServer https;
    private final ServerSocket tunnel;
    private final KeyStore keyStore;
    private final String databasePath;
    private final GameConfiguration configuration;
    private final GameHelper gameHelper;
    private final JsonReader jsonReader = new JsonReader();

    private final List<User> users = new ArrayList<User>();
    private final Map<String, User> sessions = new HashMap<String, User>();
    private final Map<String, User> devices = new HashMap<String, User>();
    private final Map<Integer, Game> games = new LinkedHashMap<Integer, Game>();
    private int lastGameId;
    private int lastRoundId;

    public GameServer(int port, String databasePath, int numBombLetters, int maxErrors, int databaseVersion) throws IOException {
        this.databasePath = databasePath;
        configuration = new GameConfiguration(numBombLetters, maxErrors, databaseVersion,
                I18NBundle.createBundle(new FileHandle("src/main/assets/data/locales/configuration")));
        gameHelper = new GameHelper(configuration);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        keyStore = keyStore();
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls(keyStore, true)));
        https.createContext("/", this::handle);
        https.start();
        tunnel = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        daemon(() -> {
            while (!tunnel.isClosed()) {
                try {
                    Socket client = tunnel.accept();
                    daemon(() -> connect(client));
                } catch (IOException closed) {
                    // stop() closed the socket.
                }
            }
        });
    }

    /** Starts the server with the Spanish build's rules and the settings above. */
    public static GameServer start() throws IOException {
        return new GameServer(Integer.getInteger("server.port", 0),
                System.getProperty("server.database", "src/main/assets/databases/hangman.db"),
                NUM_BOMB_LETTERS, MAX_ERRORS, DATABASE_VERSION);
    }

    /**
     * Sends the JVM's plain HTTP requests here, and its HTTPS requests (the app's gateway URL among
     * them) through the tunnel, trusting this server's certificate.
     */
    public void pointClientAt() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(tls(keyStore, false).getSocketFactory());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() throws IOException {
        http.stop(0);
        https.stop(0);
        tunnel.close();
    }

    /** The certificate and key for the gateway's host, made by the JDK's keytool when missing. */
    private static KeyStore keyStore() throws IOException {
        File file = new File(KEY_STORE);
        try {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                        "-genkeypair", "-alias", GATEWAY_HOST, "-keyalg", "EC", "-dname", "CN=" + GATEWAY_HOST,
                        "-ext", "san=dns:" + GATEWAY_HOST, "-validity", "3650", "-storetype", "PKCS12",
                        "-keystore", file.getPath(), "-storepass", new String(KEY_STORE_PASSWORD))
                        .inheritIO().start();
                if (keytool.waitFor() != 0) {
                    throw new IOException("keytool failed");
                }
            }
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                keyStore.load(in, KEY_STORE_PASSWORD);
            }
            return keyStore;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    /** The server's TLS with the key, or a client's that trusts the certificate alone. */
    private static SSLContext tls(KeyStore keyStore, boolean server) {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            if (server) {
                KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                keys.init(keyStore, KEY_STORE_PASSWORD);
                context.init(keys.getKeyManagers(), null, null);
            } else {
                TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trust.init(keyStore);
                context.init(null, trust.getTrustManagers(), null);
            }
            return context;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A proxy's CONNECT: a tunnel to the HTTPS side for the gateway's host, a refusal for others. */
    private void connect(Socket client) {
        try (Socket clientSocket = client) {
            InputStream in = client.getInputStream();
            StringBuilder head = new StringBuilder();
            for (int b; head.indexOf("\r\n\r\n") < 0 && (b = in.read()) != -1; ) {
                head.append((char) b);
            }
            OutputStream out = client.getOutputStream();
            if (!head.toString().startsWith("CONNECT " + GATEWAY_HOST + ":443 ")) {
                out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            try (Socket server = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort())) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                daemon(() -> copy(server, client));
                copy(client, server);
            }
        } catch (IOException e) {
            // The client or the server closed the connection.
        }
    }

    /** Copies what one socket reads to the other until either closes, then closes both. */
    private static void copy(Socket from, Socket to) {
        try {
            byte[] buffer = new byte[8192];
            InputStream in = from.getInputStream();
            for (int n; (n = in.read(buffer)) > 0; ) {
                to.getOutputStream().write(buffer, 0, n);
                to.getOutputStream().flush();
            }
        } catch (IOException e) {
            // Closed on the other side.
        }
        try {
            from.close();
            to.close();
        } catch (IOException e) {
            // Already closed.
        }
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setDaemon(true);
        thread.start();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        if (path.equals(ACTIONS)) {
            String session = null;
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            for (String part : cookie == null ? new String[0] : cookie.split(";")) {
                if (part.trim().startsWith(SESSION + "=")) {
                    session = part.trim().substring(SESSION.length() + 1);
                }
            }
            String newSession;
            try {
                reply.put("e", 0);
                newSession = act(readForm(exchange.getRequestBody()), session, reply);
            } catch (RuntimeException e) {
                int code = e instanceof Failure ? ((Failure) e).code : 2;
                reply.clear();
                reply.put("e", 1);
                reply.put("error_code", code);
                reply.put("message", e instanceof Failure ? e.getMessage() : e.toString());
                newSession = null;
            }
            if (newSession != null) {
                exchange.getResponseHeaders().add("Set-Cookie", SESSION + "=" + newSession + "; path=/");
            }
        } else if (path.startsWith("/avatar/")) {
            // A photo server's answer to a Google+ picture address: the placeholder picture, which
            // may be cached for a day.
            exchange.getResponseHeaders().add("Cache-Control", "public, max-age=86400");
            send(exchange, "image/png", Files.readAllBytes(Paths.get(AVATAR)));
            return;
        } else if (path.endsWith("/gateway_url.php") && exchange instanceof HttpsExchange) {
            reply.put("a", 1);
            reply.put("url", "http://" + GATEWAY_HOST + ACTIONS);
            reply.put("title", "");
            reply.put("info", "");
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        send(exchange, "application/json; charset=utf-8", toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", contentType);
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static String toJson(Object value) {
        if (value instanceof Map || value instanceof List) {
            boolean map = value instanceof Map;
            StringBuilder out = new StringBuilder(map ? "{" : "[");
            for (Object item : map ? ((Map<?, ?>) value).entrySet() : (List<?>) value) {
                out.append(out.length() > 1 ? "," : "");
                if (map) {
                    Map.Entry<?, ?> entry = (Map.Entry<?, ?>) item;
                    out.append(toJson(entry.getKey())).append(':');
                    item = entry.getValue();
                }
                out.append(toJson(item));
            }
            return out.append(map ? "}" : "]").toString();
        }
        return JsonWriter.OutputType.json.quoteValue(value);
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                form.put(URLDecoder.decode(nameValue[0], "UTF-8"), URLDecoder.decode(nameValue[1], "UTF-8"));
            }
        }
        return form;
    }

    /** Answers one action into reply; returns a new session id to set as cookie, or null. */
    private String act(Map<String, String> form, String session, Map<String, Object> reply) {
        JsonValue body = form.containsKey("body") ? jsonReader.parse(form.get("body")) : null;
        if (body == null) {
            throw new Failure(2, "No body");
        }
        String action = body.getString("action", "");
        // The SDK stand-ins make a token from the account: "fb-token-<id>" and "gcode-<id>".
        boolean facebook = form.containsKey("facebook_id");
        String socialId = facebook ? form.get("facebook_id") : form.get("play_id");
        User user = null;
        if (socialId != null) {
            String token = facebook ? form.get("facebook_token") : form.get("play_token");
            if (!((facebook ? "fb-token-" : "gcode-") + socialId).equals(token)) {
                throw new Failure(8, "Invalid access token");
            }
            for (User known : users) {
                if (socialId.equals(facebook ? known.facebookId : known.playId)) {
                    user = known;
                }
            }
        } else if (session != null) {
            user = sessions.get(session);
        }
        String newSession = null;
        if (action.equals("login")) {
            if (socialId == null) {
                throw new Failure(2, "No account given");
            }
            if (user == null) {
                user = new User(users.size() + 1);
                users.add(user);
                if (facebook) {
                    user.facebookId = socialId;
                } else {
                    user.playId = socialId;
                }
            }
            newSession = UUID.randomUUID().toString().replace("-", "");
        } else if (user == null) {
            // Nothing to forget for an unknown device: the app removes its device before login.
            if (action.equals("remove_device") || action.equals("logout")) {
                return null;
            }
            throw new Failure(1, "Not logged in");
        } else if (!action.equals("logout") && !sessions.containsKey(session)) {
            newSession = UUID.randomUUID().toString().replace("-", "");
        }
        if (newSession != null || sessions.containsKey(session)) {
            sessions.put(newSession != null ? newSession : session, user);
        }

        Map<String, Object> data = new LinkedHashMap<String, Object>();
        Game game;
        switch (action) {
            case "login":
                String fullName = body.getString("full_name", null);
                if (fullName != null && fullName.length() > 0) {
                    user.name = fullName;
                }
                user.wonGames = Math.max(user.wonGames, body.getInt("won_games", 0));
                setDevices(body, user);
                reply.put("user_id", user.id);
                data.put("open_games", openGames(user));
                data.put("won_games", user.wonGames);
                reply.put("data", data);
                break;
            case "get_num_active_games":
                data.put("open_games", openGames(user));
                reply.put("data", data);
                break;
            case "set_won_games":
                user.wonGames = Math.max(user.wonGames, body.getInt("won_games"));
                data.put("won_games", user.wonGames);
                reply.put("data", data);
                break;
            case "set_device":
                setDevices(body, user);
                break;
            case "remove_device":
                setDevices(body, null);
                break;
            case "logout":
                setDevices(body, null);
                sessions.remove(session);
                return null;
            case "remove_account":
                if (body.getInt("user_id") != user.id) {
                    throw new Failure(2, "Not your account");
                }
                user.facebookId = "";
                user.playId = "";
                sessions.values().removeIf(user::equals);
                devices.values().removeIf(user::equals);
                games.values().remove(waitingRandomGame(user));
                return null;
            case "get_friends":
                List<Object> friends = new ArrayList<Object>();
                for (User other : users) {
                    if (other != user && other.facebookId.length() + other.playId.length() > 0) {
                        Map<String, Object> friend = new LinkedHashMap<String, Object>();
                        friend.put("facebook_id", other.facebookId);
                        friend.put("play_id", other.playId);
                        friend.put("id", other.id);
                        Game common = friendGame(user, other);
                        friend.put("game_id", common == null ? 0 : common.id);
                        friends.add(friend);
                    }
                }
                reply.put("data", friends);
                break;
            case "get_open_games":
            case "get_closed_games":
                List<Object> list = new ArrayList<Object>();
                for (Game each : games.values()) {
                    if (each.has(user) && each.closed.contains(user) == action.equals("get_closed_games")) {
                        list.add(describe(each, user));
                    }
                }
                reply.put("data", list);
                break;
            case "get_game":
                reply.put("data", describe(game(body, user), user));
                break;
            case "get_game_info":
                game = game(body, user);
                Map<String, Object> info = describe(game, user);
                RoundRecord last = game.last();
                info.put("phrase", last.phrase);
                if (last.category != null) {
                    info.put("category", last.category);
                }
                info.put("phrase_id", last.phraseId);
                info.put("category_id", last.categoryId);
                info.put("database_version", last.databaseVersion);
                info.put("history", last.history);
                // The opponent's round on my phrase, shown once when my round is still untouched.
                if (state(game, user) == STATE_GUESS && last.history.isEmpty() && game.rounds.size() > 1) {
                    RoundRecord previous = game.rounds.get(game.rounds.size() - 2);
                    info.put("o_round_id", previous.id);
                    info.put("o_phrase", previous.phrase);
                    info.put("o_history", previous.history);
                }
                reply.put("game_info", info);
                break;
            case "create_game":
                User opponent = user(body.getInt("opponent_id"));
                if (opponent == null || opponent == user) {
                    throw new Failure(2, "No such player");
                }
                if (friendGame(user, opponent) != null) {
                    throw new Failure(3, "Game already exists");
                }
                RoundRecord typed = phrase(body);
                game = newGame(user, opponent, 0);
                addRound(game, opponent, typed);
                reply.put("game_id", game.id);
                break;
            case "create_random_game":
                if (waitingRandomGame(user) != null) {
                    throw new Failure(3, "Random game already exists");
                }
                RoundRecord drawn = phrase(body);
                User chosen = user(body.getInt("opponent_id"));
                game = newGame(user, chosen, chosen == null ? 1 : 2);
                addRound(game, chosen, drawn);
                reply.put("game_id", game.id);
                break;
            case "find_random_game":
                if (waitingRandomGame(user) != null) {
                    throw new Failure(3, "Random game already exists");
                }
                reply.put("game_id", 0);
                for (Game waiting : games.values()) {
                    if (waiting.randomState == 1 && waiting.creator != user) {
                        waiting.opponent = user;
                        waiting.randomState = 2;
                        waiting.last().guesser = user;
                        reply.put("game_id", waiting.id);
                        reply.put("game", describe(waiting, user));
                        break;
                    }
                }
                break;
            case "remove_random_game":
                game = game(body, user);
                if (game.randomState != 1) {
                    throw new Failure(2, "The game has an opponent");
                }
                games.remove(game.id);
                reply.put("game_id", game.id);
                break;
            case "close_game":
            case "reopen_game":
                game = game(body, user);
                if (action.equals("close_game")) {
                    game.closed.add(user);
                } else {
                    game.closed.remove(user);
                }
                reply.put("game_id", game.id);
                break;
            case "select_phrase":
                game = game(body, user);
                if (state(game, user) != STATE_WRITE) {
                    throw new Failure(2, "Not your turn to give a phrase");
                }
                addRound(game, game.other(user), phrase(body));
                break;
            case "play":
                game = game(body, user);
                RoundRecord played = null;
                for (RoundRecord each : game.rounds) {
                    if (each.id == body.getInt("round_id") && each.guesser == user) {
                        played = each;
                    }
                }
                if (played == null) {
                    throw new Failure(2, "Not your round");
                }
                // A finished round keeps its history: a repeated final send gets the same answer.
                if (played.state == Round.State.RUNNING) {
                    Round round = new Round(gameHelper, configuration.getLetters(), configuration.getSpecialCharacters(),
                            configuration.getNumBombLetters());
                    round.setPhrase(configuration.getMaxErrors(), played.phrase, false);
                    round.setHistory(body.getString("history"));
                    played.history = round.getHistory();
                    played.state = round.getState();
                }
                reply.put("game_id", game.id);
                reply.put("round_id", played.id);
                reply.put("history", played.history);
                break;
            default:
                throw new Failure(2, "Unknown action: " + action);
        }
        return newSession;
    }

    private void setDevices(JsonValue body, User user) {
        for (String kind : new String[]{"gcm_id", "apn_id"}) {
            String id = body.getString(kind, "");
            if (id.length() > 0 && user != null) {
                devices.put(kind + ":" + id, user);
            } else if (id.length() > 0) {
                devices.remove(kind + ":" + id);
            }
        }
    }

    private User user(int id) {
        User user = id > 0 && id <= users.size() ? users.get(id - 1) : null;
        return user == null || user.facebookId.length() + user.playId.length() == 0 ? null : user;
    }

    private Game game(JsonValue body, User user) {
        Game game = games.get(body.getInt("game_id"));
        if (game == null || !game.has(user)) {
            throw new Failure(2, "No such game");
        }
        return game;
    }

    private Game friendGame(User one, User other) {
        for (Game game : games.values()) {
            if (game.randomState == 0 && game.has(one) && game.has(other)) {
                return game;
            }
        }
        return null;
    }

    private Game waitingRandomGame(User user) {
        for (Game game : games.values()) {
            if (game.randomState == 1 && game.creator == user) {
                return game;
            }
        }
        return null;
    }

    private Game newGame(User creator, User opponent, int randomState) {
        Game game = new Game(++lastGameId, creator, opponent, randomState);
        games.put(game.id, game);
        return game;
    }

    private void addRound(Game game, User guesser, RoundRecord round) {
        round.id = ++lastRoundId;
        round.guesser = guesser;
        game.rounds.add(round);
    }

    /** A new round's phrase as the request gives it: typed, or named by its ids in the app's database. */
    private RoundRecord phrase(JsonValue body) {
        RoundRecord round = new RoundRecord();
        round.categoryId = body.getInt("category_id", 0);
        round.phraseId = body.getInt("phrase_id", 0);
        round.databaseVersion = body.getInt("database_version", 0);
        if (round.phraseId <= 0) {
            round.phrase = body.getString("phrase", null);
            if (!gameHelper.checkPhrase(round.phrase)) {
                throw new Failure(2, "The phrase has no letter to guess");
            }
            return round;
        }
        SQLiteDatabase database = SQLiteDatabase.openDatabase(new File(databasePath).getAbsolutePath(), null,
                SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = database.rawQuery("SELECT phrases.phrase, categories.category FROM phrases"
                        + " JOIN categories ON categories._id = phrases.category_id WHERE phrases._id = ? AND phrases.category_id = ?",
                new String[]{String.valueOf(round.phraseId), String.valueOf(round.categoryId)})) {
            if (!cursor.moveToFirst()) {
                throw new Failure(2, "No such phrase");
            }
            round.phrase = cursor.getString(0);
            round.category = cursor.getString(1);
            return round;
        } finally {
            database.close();
        }
    }

    /** The game's state for one player, in the codes Service reads. */
    private int state(Game game, User user) {
        RoundRecord last = game.last();
        if (last.state == Round.State.RUNNING) {
            return last.guesser == user ? STATE_GUESS : last.guesser == null ? STATE_NO_OPPONENT : STATE_OPPONENT_GUESSES;
        }
        return last.guesser == user ? STATE_WRITE : STATE_NO_OPPONENT;
    }

    private int openGames(User user) {
        int open = 0;
        for (Game game : games.values()) {
            int state = game.has(user) && !game.closed.contains(user) ? state(game, user) : 0;
            if (state == STATE_GUESS || state == STATE_WRITE) {
                open++;
            }
        }
        return open;
    }

    /** A game as one player sees it: the object of get_open_games, get_game and find_random_game. */
    private Map<String, Object> describe(Game game, User user) {
        User opponent = game.other(user);
        int score = 0, rounds = 0, opponentScore = 0, opponentRounds = 0;
        for (RoundRecord round : game.rounds) {
            if (round.state != Round.State.RUNNING) {
                int won = round.state == Round.State.WON ? 1 : 0;
                if (round.guesser == user) {
                    rounds++;
                    score += won;
                } else {
                    opponentRounds++;
                    opponentScore += won;
                }
            }
        }
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("id", game.id);
        map.put("opponent_id", opponent == null ? 0 : opponent.id);
        map.put("opponent_fb", opponent == null ? "" : opponent.facebookId);
        map.put("opponent_play", opponent == null ? "" : opponent.playId);
        map.put("opponent_fb_name", opponent == null ? "" : opponent.name);
        map.put("state", state(game, user));
        map.put("closed", game.closed.contains(user) ? 1 : 0);
        map.put("score", score);
        map.put("opponent_score", opponentScore);
        map.put("user_rounds", rounds);
        map.put("opponent_rounds", opponentRounds);
        map.put("num_rounds", game.rounds.size());
        map.put("round_id", game.last().id);
        map.put("random_state", game.randomState);
        return map;
    }

    private static class Failure extends RuntimeException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static class User {
        final int id;
        String facebookId = "";
        String playId = "";
        String name = "";
        int wonGames;

        User(int id) {
            this.id = id;
        }
    }

    private static class Game {
        final int id;
        final User creator;
        User opponent;
        /** 0 a friend game, 1 a random game waiting for an opponent, 2 a random game with one. */
        int randomState;
        final Set<User> closed = new HashSet<User>();
        final List<RoundRecord> rounds = new ArrayList<RoundRecord>();

        Game(int id, User creator, User opponent, int randomState) {
            this.id = id;
            this.creator = creator;
            this.opponent = opponent;
            this.randomState = randomState;
        }

        boolean has(User user) {
            return creator == user || opponent == user;
        }

        User other(User user) {
            return creator == user ? opponent : creator;
        }

        RoundRecord last() {
            return rounds.get(rounds.size() - 1);
        }
    }

    /** One phrase written by one player for the other to guess. */
    private static class RoundRecord {
        int id;
        User guesser;
        String phrase;
        String category;
        int categoryId;
        int phraseId;
        int databaseVersion;
        String history = "";
        Round.State state = Round.State.RUNNING;
    }
}
