/*
 * Client for the game's HTTP backend: initialize asks the configured entry point for a gateway
 * URL, and every other call then goes through sendRequest, which POSTs a JSON body naming an
 * action, plus the user's Facebook or Google Play credentials, to that gateway. Replies are parsed
 * with libGDX's JsonReader into model objects and handed to caller-supplied listener interfaces.
 * The connected, maintenance, userId, numActiveGames and sessionCookie fields are shared by all
 * calls. sendRequest runs initialize itself while not connected, keeps the PHP session cookie
 * between requests, and clears login state when the server reports error code 1. initialize reads
 * os, version and dataBaseVersion, so setConfiguration must come before the first network call.
 */
package pl.alririx.hangman2.controller.net;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpParametersUtils;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.JsonWriter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import pl.alririx.hangman2.HangmanGame;
import pl.alririx.hangman2.controller.LocalStorageFacade;
import pl.alririx.hangman2.model.online.ActiveFriend;
import pl.alririx.hangman2.model.online.OnlineGame;
import pl.alririx.hangman2.model.online.OnlineGameDetails;
import pl.alririx.hangman2.model.online.OnlineGameState;
import pl.alririx.hangman2.model.online.OnlineRound;
import pl.alririx.hangman2.util.Configuration;
import pl.alririx.hangman2.util.ExceptionLogger;

/**
 * Each public network method has the same shape: it fills a HashMap body, calls sendRequest, and
 * turns the three RequestListener outcomes into calls on its own listener type, logging through
 * connectionFailed before onFail.
 */
public class Service {
    /**
     * Cookie name searched for in each Set-Cookie segment; the matching segment is sent back as
     * the Cookie header on later requests.
     */
    private static final String SESSION_FIELD = "PHPSESSID";
    /**
     * The action names below are written into the "action" entry of the JSON body that sendRequest
     * posts.
     */
    private static final String GET_CLOSED_GAMES = "get_closed_games";
    private static final String GET_OPEN_GAMES = "get_open_games";
    private static final String GET_GAMES = "get_games";
    private static final String GET_GAME = "get_game";
    private static final String GET_GAME_INFO = "get_game_info";
    private static final String GET_NUM_ACTIVE_GAMES = "get_num_active_games";
    private static final String LOGIN = "login";
    private static final String PLAY = "play";
    private static final String SELECT_PHRASE = "select_phrase";
    private static final String CREATE_GAME = "create_game";
    private static final String CREATE_RANDOM_GAME = "create_random_game";
    private static final String FIND_RANDOM_GAME = "find_random_game";
    private static final String REMOVE_RANDOM_GAME = "remove_random_game";
    private static final String CLOSE_GAME = "close_game";
    private static final String REOPEN_GAME = "reopen_game";
    private static final String LOGOUT = "logout";
    private static final String REMOVE_ACCOUNT = "remove_account";
    private static final String GET_FRIENDS = "get_friends";
    private static final String SET_DEVICE = "set_device";
    private static final String REMOVE_DEVICE = "remove_device";
    private static final String SET_WON_GAMES = "set_won_games";

    /**
     * Entry-point URL queried by initialize; the gateway URL for all later requests comes from its
     * reply.
     */
    private String initialGateway;
    /**
     * Must be set before initialize or sendRequest run: initialize sends its lowercased name as
     * "os", and sendRequest maps it to a one-letter code.
     */
    private Configuration.OS os;
    private int version;
    private int dataBaseVersion;
    /**
     * True only after initialize gets a non-maintenance reply; setMaintenance(true), setLoggedOut
     * and initialize failures clear it, and while it is false sendRequest runs initialize first.
     */
    private boolean connected = false;
    private boolean maintenance;
    /**
     * Taken from the "url" field of the initialize reply; every POST in sendRequest goes to this
     * address.
     */
    private String gatewayURL;
    /**
     * Push device ids; each one is added to a request body only when it is non-null and non-empty.
     */
    private String gcmDeviceId;
    private String apnDeviceId;
    /**
     * -1 means no logged-in user; isLoggedIn needs a value above 0.
     */
    private int userId = -1;
    private NumActiveGamesChangedListener numActiveGamesChangedListener;
    /**
     * -1 means unknown. It is set by login, loadNumActiveGames and the open-games list, and reset
     * to -1 by setLoggedOut.
     */
    private int numActiveGames = -1;
    /**
     * Last PHPSESSID segment seen in a Set-Cookie header, replayed as the Cookie header; null when
     * no session is held.
     */
    private String sessionCookie;
    private final FacebookService facebookService;
    private final GooglePlayService googlePlayService;
    private final LocalStorageFacade localStorageFacade;
    private final HangmanGame.GameInterface gameInterface;
    private final ExceptionLogger exceptionLogger;
    private Configuration configuration;
    /**
     * One parser and one writer are shared by all requests; json writes standard JSON for the
     * request body.
     */
    private final JsonReader jsonReader;
    private final Json json;


    public Service(FacebookService facebookService, GooglePlayService googlePlayService,
                   LocalStorageFacade localStorageFacade, HangmanGame.GameInterface gameInterface,
                   ExceptionLogger exceptionLogger, Configuration configuration) {
        this.facebookService = facebookService;
        this.googlePlayService = googlePlayService;
        this.localStorageFacade = localStorageFacade;
        this.gameInterface = gameInterface;
        this.exceptionLogger = exceptionLogger;

        this.configuration = configuration;
        jsonReader = new JsonReader();
        json = new Json(JsonWriter.OutputType.json);
    }

    /**
     * initialize reads all four values to build its query, and sendRequest reads os, so this must
     * run before either.
     */
    public void setConfiguration(String initialGateway, Configuration.OS os, int version, int dataBaseVersion) {
        this.initialGateway = initialGateway;
        this.os = os;
        this.version = version;
        this.dataBaseVersion = dataBaseVersion;
    }

    /**
     * With no connection the listener gets onFail(-1) at once and no request is made. Otherwise a
     * GET goes out with an 8000 ms timeout. A reply with a non-empty "url" and a non-zero "a"
     * stores the gateway and marks the service connected. A reply whose "a" is missing or 0 enters
     * maintenance. Any other reply goes through failed(), which reports -1000.
     */
    public void initialize(final InitializeServiceListener listener) {
        if (!gameInterface.checkInternetConnection()) {
            listener.onFail(-1, "No internet connection");
        } else {

            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("os", os.toString().toLowerCase());
            parameters.put("ver", String.valueOf(version));
            parameters.put("db_ver", String.valueOf(dataBaseVersion));

            Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);
            request.setUrl(initialGateway);
            request.setTimeOut(8000);
            request.setContent(HttpParametersUtils.convertHttpParameters(parameters));

            Gdx.app.log("Service", "initialize(), request.getContent(): " + request.getContent());

            Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                    final String result = httpResponse.getResultAsString();
                    Gdx.app.log("Service.initialize()", "result: " + result);
                    JsonValue root = jsonReader.parse(result);

                    // Unparsable text, or a missing or empty "url", is handled like a transport
                    // failure: connected becomes false and the listener sees onFail(-1000).
                    if (root == null || root.getString("url", "").length() == 0) {
                        failed(new Throwable("Received bad response: " + result));
                    } else {
                        String infoTitle = root.getString("title", "");
                        String infoMessage = root.getString("info", "");

                        // Because getInt defaults to 0, a reply without "a" is read as maintenance
                        // even when it carries a url.
                        if (root.getInt("a", 0) == 0) {
                            setMaintenance(true);
                            listener.onMaintenance(infoTitle, infoMessage);
                        } else {
                            // The gateway URL is stored before connected is set, so a sendRequest
                            // retry started from onSuccess posts to the new URL.
                            setGatewayURL(root.getString("url"));
                            setConnected(true);
                            listener.onSuccess(infoTitle, infoMessage);
                        }
                    }
                }

                @Override
                public void failed(Throwable t) {
                    // The log gets only the message, while the listener receives t.toString(),
                    // which is the class name plus the message.
                    connectionFailed(-1000, t.getMessage());
                    setConnected(false);
                    listener.onFail(-1000, t.toString());
                }

                // Cancellation is only logged; the listener gets no callback in this case.
                @Override
                public void cancelled() {
                    Gdx.app.log("Service.initialize()", "cancelled()");
                }
            });
        }
    }

    /**
     * maintenance and connected are kept exclusive: entering maintenance forces connected to
     * false, and setConnected(true) clears maintenance.
     */
    private void setMaintenance(boolean maintenance) {
        this.maintenance = maintenance;
        if (maintenance) {
            connected = false;
        }
    }

    /**
     * Counterpart of setMaintenance; setConnected(false) leaves maintenance as it was.
     */
    private void setConnected(boolean connected) {
        this.connected = connected;
        if (connected) {
            maintenance = false;
        }
    }

    /**
     * Only logs. Each caller still notifies its own listener afterwards.
     */
    private void connectionFailed(int error, String message) {
        Gdx.app.log("Service.connectionFailed()", "Error: " + error + ", message: " + message);
    }

    /**
     * Sends the won-games count stored on the device and a display name. The name comes from
     * Facebook if logged in there, otherwise from Google Play, otherwise it is an empty string.
     * The push device ids are sent only when notifications are enabled in settings.
     */
    public void login(final LoginListener listener) {
        Gdx.app.log("Service.login()", "gatewayURL: " + gatewayURL);

        HashMap<String, String> body = new HashMap<String, String>();
        body.put("won_games", String.valueOf(localStorageFacade.getWonAllGames()));

        String fullName = "";
        if (facebookService.isLoggedIn()) {
            fullName = facebookService.getFullName();
        } else if (googlePlayService.isLoggedIn()) {
            fullName = googlePlayService.getFullName();
        }

        body.put("full_name", fullName);

        // With notifications disabled, login sends no device id, whereas setDevice, removeDevice,
        // logout and deleteAccount always add the non-empty ones.
        boolean notificationEnabled = localStorageFacade.getSettings().isNotificationEnabled();
        if (notificationEnabled) {
            if (gcmDeviceId != null && gcmDeviceId.length() > 0) {
                body.put("gcm_id", gcmDeviceId);
            }
            if (apnDeviceId != null && apnDeviceId.length() > 0) {
                body.put("apn_id", apnDeviceId);
            }
        }

        sendRequest(LOGIN, body, new RequestListener() {
            @Override
            public void handleResponse(JsonValue responseRoot) {
                int userId = responseRoot.getInt("user_id");

                JsonValue data = responseRoot.get("data");
                // The active-game count is updated before setUserId and the listener call, so a
                // NumActiveGamesChangedListener fires first.
                setNumActiveGames(data.getInt("open_games"));

                int numWonGames = data.getInt("won_games");
                // The stored won count only grows. With 5 stored and 7 from the server it becomes
                // 7; a server value of 3 leaves 5.
                if (numWonGames > localStorageFacade.getWonAllGames()) {
                    localStorageFacade.setWonAllGames(numWonGames);
                }

                // setUserId also saves the id in settings. Since the request succeeded, connected
                // is true, and isLoggedIn turns true if the id is above 0.
                setUserId(userId);

                // Passes the field, which setNumActiveGames has just set from the server's
                // open_games value.
                listener.onSuccess(userId, numActiveGames);
            }

            @Override
            public void failed(int error, String message) {
                connectionFailed(error, message);
                listener.onFail(error, message);
            }

            @Override
            public void loggedOut() {
                listener.onLoggedOut();
            }

        });
    }

    /**
     * Sends whichever of the two device ids are non-empty; with neither set, the body carries only
     * action and os.
     */
    public void setDevice(final SimpleServiceListener listener) {
        HashMap<String, String> body = new HashMap<String, String>();

        if (gcmDeviceId != null && gcmDeviceId.length() > 0) {
            body.put("gcm_id", gcmDeviceId);
        }
        if (apnDeviceId != null && apnDeviceId.length() > 0) {
            body.put("apn_id", apnDeviceId);
        }

        sendRequest(SET_DEVICE, body, new RequestListener() {
            @Override
            public void handleResponse(JsonValue responseRoot) {
                listener.onSuccess();
            }

            @Override
            public void failed(int error, String message) {
                connectionFailed(error, message);
                listener.onFail(error, message);
            }

            @Override
            public void loggedOut() {
                listener.onLoggedOut();
            }

        });
    }

    /**
     * Builds the same body as setDevice but sends the REMOVE_DEVICE action.
     */
    public void removeDevice(final SimpleServiceListener listener) {
        HashMap<String, String> body = new HashMap<String, String>();

        if (gcmDeviceId != null && gcmDeviceId.length() > 0) {
            body.put("gcm_id", gcmDeviceId);
        }
        if (apnDeviceId != null && apnDeviceId.length() > 0) {
            body.put("apn_id", apnDeviceId);
        }

        sendRequest(REMOVE_DEVICE, body, new RequestListener() {
            @Override
            public void handleResponse(JsonValue responseRoot) {
                listener.onSuccess();
            }

            @Override
            public void failed(int error, String message) {
                connectionFailed(error, message);
                listener.onFail(error, message);
            }

            @Override
            public void loggedOut() {
                listener.onLoggedOut();
            }

        });
    }

    /**
     * Pushes the stored won count and passes the server's returned won_games to the listener
     * without storing it; login, by contrast, stores the larger of the two.
     */
    public void setWonGames(final SetWonGamesListener listener) {
        HashMap<String, String> body = new HashMap<String, String>();
        body.put("won_games", String.valueOf(localStorageFacade.getWonAllGames()));

        sendRequest(SET_WON_GAMES, body, new RequestListener() {
            @Override
            public void handleResponse(JsonValue responseRoot) {
                int wonGames = responseRoot.get("data").getInt("won_games");

                listener.onSuccess(wonGames);
            }

            @Override
            public void failed(int error, String message) {
                connectionFailed(error, message);
                listener.onFail(error, message);
            }

            @Override
            public void loggedOut() {
                listener.onLoggedOut();
            }

        });
    }

    /**
     * The action alone asks for the count. It is stored through setNumActiveGames, which may
     * notify the change listener, before the listener here runs.
     */
    public void loadNumActiveGames(final GetNumActiveGamesListener listener) {
        HashMap<String, String> body = new HashMap<String, String>();

        sendRequest(GET_NUM_ACTIVE_GAMES, body, new RequestListener() {
            @Override
            public void handleResponse(JsonValue responseRoot) {
                JsonValue data = responseRoot.get("data");
                setNumActiveGames(data.getInt("open_games"));

                listener.onSuccess(numActiveGames);
            }

            @Override
            public void failed(int error, String message) {
                connectionFailed(error, message);
                listener.onFail(error, message);
            }

            @Override
            public void loggedOut() {
                listener.onLoggedOut();
            }

        });
    }

    /**
     * Asks for the closed or the open list. Each element of the "data" array becomes an
     * OnlineGame, and in screenshot mode the opponent name first goes through the screenshot
     * renamer.
     */
    public void getGames(boolean closed, final GetGamesListener listener) {
        HashMap<String, String> body = new HashMap<String, String>();

        String action = closed ? GET_CLOSED_GAMES : GET_OPEN_GAMES;

        sendRequest(action, body, new RequestListener() {
            @Override
            public void handleResponse(JsonValue responseRoot) {
                JsonValue data = responseRoot.get("data");

                Gdx.app.log("Service", "getGames(), responseRoot: " + responseRoot);

                ArrayList<OnlineGame> onlineGames = new ArrayList<OnlineGame>();

                // This local count hides the field; it counts the games in this reply whose
                // isActive is true.
                int numActiveGames = 0;

                for (int i = 0, n = data.size; i < n; i++) {

                    JsonValue gameJson = data.get(i);

                    String opponentName = gameJson.getString("opponent_fb_name");
                    if (configuration.isScreenShotMode()) {
                        opponentName = configuration.getScreenShotConfiguration().changeOpponentName(opponentName);
                    }

                    // closed arrives as an integer and only 1 counts as closed; state is converted
                    // by parseGameState.
                    OnlineGame onlineGame = new OnlineGame(
                            gameJson.getInt("id"),
                            gameJson.getInt("opponent_id"),
                            gameJson.getString("opponent_fb"),
                            gameJson.getString("opponent_play"),
                            opponentName,
                            parseGameState(gameJson.getInt("state")),
                            gameJson.getInt("closed") == 1,
                            gameJson.getInt("score"),
                            gameJson.getInt("opponent_score"),
                            gameJson.getInt("user_rounds"),
                            gameJson.getInt("opponent_rounds"),
                            gameJson.getInt("num_rounds"),
                            gameJson.getInt("round_id"),
                            gameJson.getInt("random_state")
                    );

                    if (onlineGame.isActive()) {
                        numActiveGames++;
                    }

                    onlineGames.add(onlineGame);
                }

                // Closed games are never active: only the open list tells the number.
                if (!closed) {
                    setNumActiveGames(numActiveGames);
                }

                listener.onSuccess(onlineGames);
            }

            @Override
            public void failed(int error, String message) {
                connectionFailed(error, message);
                listener.onFail(error, message);
            }

            @Override
            public void loggedOut() {
                listener.onLoggedOut();
            }

        });
    }

    /**
     * Fetches one game by id; the reply's "data" object carries the same fields as an element of
     * the games list.
     */
    public void getGame(int gameId, final GetSingleGameListener listener) {
        HashMap<String, String> body = new HashMap<String, String>();
        body.put("game_id", String.valueOf(gameId));
        sendRequest(GET_GAME, body, new RequestListener() {
            @Override
            public void handleResponse(JsonValue responseRoot) {
                JsonValue data = responseRoot.get("data");

                Gdx.app.log("Service", "getGame().handleResponse(), responseRoot: " + responseRoot);

                OnlineGame onlineGame = new OnlineGame(
                        data.getInt("id"),
                        data.getInt("opponent_id"),
                        data.getString("opponent_fb"),
                        data.getString("opponent_play"),
                        data.getString("opponent_fb_name"),
                        parseGameState(data.getInt("state")),
                        data.getInt("closed") == 1,
                        data.getInt("score"),
                        data.getInt("opponent_score"),
                        data.getInt("user_rounds"),
                        data.getInt("opponent_rounds"),
                        data.getInt("num_rounds"),
                        data.getInt("round_id"),
                        data.getInt("random_state")
                );

                listener.onSuccess(onlineGame);
            }

            @Override
            public void failed(int error, String message) {
                connectionFailed(error, message);
                listener.onFail(error, message);
            }

            @Override
            public void loggedOut() {
                listener.onLoggedOut();
            }

        });
    }

    /**
     * Builds details from the "game_info" object. The user's own round is always built. The
     * opponent's round is built only when o_round_id, o_phrase and o_history are all present, and
     * is null otherwise.
     */
    public void getGameDetails(int gameId, final GetGameDetailsListener listener) {
        HashMap<String, String> body = new HashMap<String, String>();
        body.put("game_id", String.valueOf(gameId));
        sendRequest(GET_GAME_INFO, body, new RequestListener() {
            @Override
            public void handleResponse(JsonValue responseRoot) {
                Gdx.app.log(getClass().getName(), "getGameDetails(), response: " + responseRoot.toString());

                JsonValue gameInfo = responseRoot.get("game_info");

                // category is optional and stays null when the reply has none.
                String category = null;
                if (gameInfo.has("category")) {
                    category = gameInfo.getString("category");
                }

                OnlineRound round = new OnlineRound(
                        gameInfo.getInt("round_id"),
                        gameInfo.getString("phrase"),
                        category,
                        gameInfo.getInt("phrase_id"),
                        gameInfo.getInt("category_id"),
                        gameInfo.getInt("database_version"),
                        gameInfo.getString("history")
                );

                OnlineRound opponentRound = null;
                if (gameInfo.has("o_round_id") && gameInfo.has("o_phrase") && gameInfo.has("o_history")) {
                    // The opponent's round is built from its id, phrase and history only; null and
                    // -1 are passed for category, phrase id, category id and database version.
                    opponentRound = new OnlineRound(
                            gameInfo.getInt("o_round_id"),
                            gameInfo.getString("o_phrase"),
                            null,
                            -1,
                            -1,
                            -1,
                            gameInfo.getString("o_history")
                    );
                }

                String opponentName = gameInfo.getString("opponent_fb_name");
                if (configuration.isScreenShotMode()) {
                    opponentName = configuration.getScreenShotConfiguration().changeOpponentName(opponentName);
                }

                OnlineGameDetails onlineGameDetails = new OnlineGameDetails(
                        gameInfo.getInt("id"),
                        gameInfo.getInt("opponent_id"),
                        gameInfo.getString("opponent_fb"),
                        gameInfo.getString("opponent_play"),
                        opponentName,
                        parseGameState(gameInfo.getInt("state")),
                        gameInfo.getInt("random_state"),
                        gameInfo.getInt("closed") == 1,
                        round,
                        opponentRound
                );

                listener.onSuccess(onlineGameDetails);
            }

            @Override
            public void failed(int error, String message) {
                connectionFailed(error, message);
                listener.onFail(error, message);
            }

            @Override
            public void loggedOut() {
                listener.onLoggedOut();
            }

        });
    }

    /**
     * Submits the guess history for one round. The listener gets the game id, round id and history
     * that the server echoes back, not the values that were sent.
     */
    public void play(final int gameId, int roundId, String history, final PlayListener listener) {
        HashMap<String, String> body = new HashMap<String, String>();
        body.put("game_id", String.valueOf(gameId));
        body.put("round_id", String.valueOf(roundId));
        body.put("history", history);

        Gdx.app.log("Service.play()", "history: " + body.get("history"));

        sendRequest(PLAY, body, new RequestListener() {
            @Override
            public void handleResponse(JsonValue responseRoot) {
                Gdx.app.log("Service", "play(), responseRoot: " + responseRoot.toString());

                listener.onSuccess(responseRoot.getInt("game_id"), responseRoot.getInt("round_id"),
                        responseRoot.getString("history"));
            }

            @Override
            public void failed(int error, String message) {
                connectionFailed(error, message);
                listener.onFail(error, message);
            }

            @Override
            public void loggedOut() {
                listener.onLoggedOut();
            }

        });
    }

    /**
     * Returns friends keyed by Facebook id, or by Play id when the Facebook id is empty. When two
     * entries share a key, only the later one in the array is kept.
     */
    public void getActiveFriends(final GetActiveFriendsListener listener) {
        HashMap<String, String> body = new HashMap<String, String>();

        sendRequest(GET_FRIENDS, body, new RequestListener() {
            @Override
            public void handleResponse(JsonValue responseRoot) {
                Gdx.app.log("Service", "getActiveFriends(), responseRoot: " + responseRoot.toString());

                JsonValue data = responseRoot.get("data");

                HashMap<String, ActiveFriend> activeFriends = new HashMap<String, ActiveFriend>();

                for (int i = 0, n = data.size; i < n; i++) {

                    JsonValue friendJson = data.get(i);

                    String facebookId = friendJson.getString("facebook_id");
                    String playId = friendJson.getString("play_id");

                    // Friends without a Facebook id are keyed by their Play id
                    String key = facebookId;
                    if (key == null || key.length() == 0) {
                        key = playId;
                    }

                    ActiveFriend activeFriend = new ActiveFriend(
                            facebookId,
                            playId,
                            friendJson.getInt("id"),
                            friendJson.getInt("game_id")
                    );

                    activeFriends.put(key, activeFriend);
                }

                listener.onSuccess(activeFriends);
            }

            @Override
            public void failed(int error, String message) {
                connectionFailed(error, message);
                listener.onFail(error, message);
            }

            @Override
            public void loggedOut() {
                listener.onLoggedOut();
            }

        });
    }

    /**
     * Maps the server's integer state. 1 or 2 give WAITING_FOR_OPPONENT, 3 gives ACTIVE, and every
     * other value, such as 0 or 4, gives WAITING_FOR_PHRASE.
     */
    private OnlineGameState parseGameState(int state) {
        OnlineGameState onlineGameState;

        if (state == 1 || state == 2) {
            onlineGameState = OnlineGameState.WAITING_FOR_OPPONENT;

        } else if (state == 3) {
            onlineGameState = OnlineGameState.ACTIVE;
        } else {
            onlineGameState = OnlineGameState.WAITING_FOR_PHRASE;
        }

        return onlineGameState;
    }

    /**
     * Sends the chosen phrase with its category id, phrase id and phrase-database version; the
     * reply is only logged before onSuccess.
     */
    public void selectPhrase(int gameId, int categoryId, int phraseId, String phrase,
                             int dataBaseVersion, final SimpleServiceListener listener) {

        HashMap<String, String> body = new HashMap<String, String>();
        body.put("game_id", String.valueOf(gameId));
        body.put("category_id", String.valueOf(categoryId));
        body.put("phrase_id", String.valueOf(phraseId));
        body.put("phrase", phrase);
        body.put("database_version", String.valueOf(dataBaseVersion));
        sendRequest(SELECT_PHRASE, body, new RequestListener() {
            @Override
            public void handleResponse(JsonValue responseRoot) {
                Gdx.app.log("Service.selectPhrase", "responseRoot: " + responseRoot);
                listener.onSuccess();
            }

            @Override
            public void failed(int error, String message) {
                connectionFailed(error, message);
                listener.onFail(error, message);
            }

            @Override
            public void loggedOut() {
                listener.onLoggedOut();
            }

        });
    }

    /**
     * Starts a game against a known opponent with a free-text phrase. Server error code 3 goes to
     * onGameExists instead of onFail and is not logged through connectionFailed.
     */
    public void createGame(int opponentId, String phrase, final CreateGameListener listener) {

        HashMap<String, String> body = new HashMap<String, String>();
        body.put("opponent_id", String.valueOf(opponentId));
        body.put("phrase", phrase);
        sendRequest(CREATE_GAME, body, new RequestListener() {
            @Override
            public void handleResponse(JsonValue responseRoot) {
                int gameId = responseRoot.getInt("game_id");

                listener.onSuccess(gameId);
            }

            @Override
            public void failed(int error, String message) {
                if (error == 3) {
                    listener.onGameExists();
                } else {
                    connectionFailed(error, message);
                    listener.onFail(error, message);
                }
            }

            @Override
            public void loggedOut() {
                listener.onLoggedOut();
            }

        });
    }

    /**
     * Handles outcomes like createGame, but identifies the phrase by category id, phrase id and
     * database version instead of sending its text.
     */
    public void createRandomGame(final int opponentId, int categoryId, int phraseId, int dataBaseVersion, final CreateGameListener listener) {

        HashMap<String, String> body = new HashMap<String, String>();

        body.put("opponent_id", String.valueOf(opponentId));
        body.put("category_id", String.valueOf(categoryId));
        body.put("phrase_id", String.valueOf(phraseId));
        body.put("database_version", String.valueOf(dataBaseVersion));

        sendRequest(CREATE_RANDOM_GAME, body, new RequestListener() {
            @Override
            public void handleResponse(JsonValue responseRoot) {
                int gameId = responseRoot.getInt("game_id");

                listener.onSuccess(gameId);
            }

            @Override
            public void failed(int error, String message) {
                if (error == 3) {
                    listener.onGameExists();
                } else {
                    connectionFailed(error, message);
                    listener.onFail(error, message);
                }
            }

            @Override
            public void loggedOut() {
                listener.onLoggedOut();
            }

        });
    }

    /**
     * Asks for a random game to join. A game_id above 0 means the reply's "game" object is parsed
     * and passed with true; 0 or below gives onResult(false, null). Error 3 goes to onGameExists
     * as in createGame.
     */
    public void findRandomGame(final FindGameListener listener) {
        HashMap<String, String> body = new HashMap<String, String>();

        sendRequest(FIND_RANDOM_GAME, body, new RequestListener() {
            @Override
            public void handleResponse(JsonValue responseRoot) {
                int gameId = responseRoot.getInt("game_id");

                if (gameId > 0) {
                    JsonValue gameJson = responseRoot.get("game");
                    OnlineGame onlineGame = new OnlineGame(
                            gameJson.getInt("id"),
                            gameJson.getInt("opponent_id"),
                            gameJson.getString("opponent_fb"),
                            gameJson.getString("opponent_play"),
                            gameJson.getString("opponent_fb_name"),
                            parseGameState(gameJson.getInt("state")),
                            gameJson.getInt("closed") == 1,
                            gameJson.getInt("score"),
                            gameJson.getInt("opponent_score"),
                            gameJson.getInt("user_rounds"),
                            gameJson.getInt("opponent_rounds"),
                            gameJson.getInt("num_rounds"),
                            gameJson.getInt("round_id"),
                            gameJson.getInt("random_state")
                    );

                    listener.onResult(true, onlineGame);

                } else {
                    listener.onResult(false, null);
                }
            }

            @Override
            public void failed(int error, String message) {
                if (error == 3) {
                    listener.onGameExists();
                } else {
                    connectionFailed(error, message);
                    listener.onFail(error, message);
                }
            }

            @Override
            public void loggedOut() {
                listener.onLoggedOut();
            }

        });
    }

    /**
     * Sends the game id and hands the game id from the reply to the listener.
     */
    public void removeRandomGame(int gameId, final CloseGameListener listener) {

        HashMap<String, String> body = new HashMap<String, String>();
        body.put("game_id", String.valueOf(gameId));

        sendRequest(REMOVE_RANDOM_GAME, body, new RequestListener() {
            @Override
            public void handleResponse(JsonValue responseRoot) {
                int gameId = responseRoot.getInt("game_id");

                listener.onSuccess(gameId);
            }

            @Override
            public void failed(int error, String message) {
                connectionFailed(error, message);
                listener.onFail(error, message);
            }

            @Override
            public void loggedOut() {
                listener.onLoggedOut();
            }

        });
    }

    /**
     * Same request and reply shape as removeRandomGame, with the CLOSE_GAME action.
     */
    public void closeGame(int gameId, final CloseGameListener listener) {
        HashMap<String, String> body = new HashMap<String, String>();
        body.put("game_id", String.valueOf(gameId));

        sendRequest(CLOSE_GAME, body, new RequestListener() {
            @Override
            public void handleResponse(JsonValue responseRoot) {
                int gameId = responseRoot.getInt("game_id");

                listener.onSuccess(gameId);
            }

            @Override
            public void failed(int error, String message) {
                connectionFailed(error, message);
                listener.onFail(error, message);
            }

            @Override
            public void loggedOut() {
                listener.onLoggedOut();
            }

        });
    }

    /**
     * Same request and reply shape as closeGame, reported through ReopenGameListener.
     */
    public void reopenGame(int gameId, final ReopenGameListener listener) {
        HashMap<String, String> body = new HashMap<String, String>();
        body.put("game_id", String.valueOf(gameId));

        sendRequest(REOPEN_GAME, body, new RequestListener() {
            @Override
            public void handleResponse(JsonValue responseRoot) {
                int gameId = responseRoot.getInt("game_id");

                listener.onSuccess(gameId);
            }

            @Override
            public void failed(int error, String message) {
                connectionFailed(error, message);
                listener.onFail(error, message);
            }

            @Override
            public void loggedOut() {
                listener.onLoggedOut();
            }

        });
    }

    /**
     * Clears local login state at once, then tells the server. Because setLoggedOut sets connected
     * to false, sendRequest first runs initialize again before posting. The session cookie is
     * still attached to that POST. Each listener outcome then drops the cookie, and no caller is
     * notified.
     */
    public void logout() {
        setLoggedOut();

        HashMap<String, String> body = new HashMap<String, String>();

        if (gcmDeviceId != null && gcmDeviceId.length() > 0) {
            body.put("gcm_id", gcmDeviceId);
        }
        if (apnDeviceId != null && apnDeviceId.length() > 0) {
            body.put("apn_id", apnDeviceId);
        }

        sendRequest(LOGOUT, body, new RequestListener() {
            @Override
            public void handleResponse(JsonValue responseRoot) {
                Gdx.app.log("Service", "logout().handleResponse() response: " + responseRoot.toString());

                sessionCookie = null;
            }

            @Override
            public void failed(int error, String message) {
                Gdx.app.log("Service", "logout().failed() error: " + error + ", message: " + message);

                sessionCookie = null;
            }

            @Override
            public void loggedOut() {
                Gdx.app.log("Service", "logout().loggedOut()");

                sessionCookie = null;
            }

        });
    }

    /**
     * Sends the current userId together with the non-empty device ids. All three outcomes clear
     * the cookie and the local login state before notifying. A server-side logout is reported as
     * onFail(-2, "logged out").
     */
    public void deleteAccount(final SimpleServiceListener listener) {
        HashMap<String, String> body = new HashMap<String, String>();
        body.put("user_id", String.valueOf(userId));

        if (gcmDeviceId != null && gcmDeviceId.length() > 0) {
            body.put("gcm_id", gcmDeviceId);
        }
        if (apnDeviceId != null && apnDeviceId.length() > 0) {
            body.put("apn_id", apnDeviceId);
        }

        sendRequest(REMOVE_ACCOUNT, body, new RequestListener() {
            @Override
            public void handleResponse(JsonValue responseRoot) {
                Gdx.app.log("Service", "deleteAccount().handleResponse() response: " + responseRoot.toString());

                sessionCookie = null;
                setLoggedOut();

                listener.onSuccess();
            }

            @Override
            public void failed(int error, String message) {
                Gdx.app.log("Service", "deleteAccount().failed() error: " + error + ", message: " + message);

                sessionCookie = null;
                setLoggedOut();

                listener.onFail(error, message);
            }

            @Override
            public void loggedOut() {
                Gdx.app.log("Service", "deleteAccount().loggedOut()");

                sessionCookie = null;
                setLoggedOut();

                listener.onFail(-2, "logged out");
            }

        });
    }

    /**
     * Resets connected, userId and the active count, and saves userId -1 to settings so the stored
     * id matches. sessionCookie is left alone; callers clear it where needed.
     */
    private void setLoggedOut() {
        connected = false;
        userId = -1;
        setNumActiveGames(-1);
        localStorageFacade.getSettings().setUserId(userId);
        localStorageFacade.saveSettings();
    }

    /**
     * When connected, adds the action and a one-letter OS code (a, i or d) to body, JSON-encodes
     * body into the "body" form parameter, and adds Facebook or else Play credentials as separate
     * parameters. It then POSTs to gatewayURL with a 10000 ms timeout and the saved cookie. When
     * not connected, it runs initialize and retries once that succeeds. Each attempt ends in one
     * RequestListener call, except when a request is cancelled.
     */
    private void sendRequest(final String action, final HashMap<String, String> body, final RequestListener requestListener) {
        if (connected) {

            // body is changed in place. On the retry path the same map comes back here, and these
            // puts overwrite the same keys.
            body.put("action", action);

            String osString;
            if (os == Configuration.OS.Android) {
                osString = "a";
            } else if (os == Configuration.OS.iOS) {
                osString = "i";
            } else {
                osString = "d";
            }
            body.put("os", osString);

            Map<String, String> parameters = new HashMap<String, String>();

            // Credentials travel outside the JSON body; when neither service is logged in, none
            // are sent.
            if (facebookService.isLoggedIn()) {
                parameters.put("facebook_id", facebookService.getFacebookId());
                parameters.put("facebook_token", facebookService.getFacebookToken());
            } else if (googlePlayService.isLoggedIn()) {
                parameters.put("play_id", googlePlayService.getUserId());
                parameters.put("play_token", googlePlayService.getAccessToken());
            }

            String bodyString = json.toJson(body, HashMap.class, String.class);
            parameters.put("body", bodyString);
            Gdx.app.log("Service.sendRequest()", "parameters body: " + bodyString);

            Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);

            request.setUrl(gatewayURL);
            request.setTimeOut(10000);
            request.setContent(HttpParametersUtils.convertHttpParameters(parameters));
            if (sessionCookie != null) {
                request.setHeader("Cookie", sessionCookie);
            }

            Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                    Gdx.app.log("Service.sendRequest()", "httpResponse: " + httpResponse);
                    Gdx.app.log("Service.sendRequest()", "httpResponse headers: " + httpResponse.getHeaders());
                    Gdx.app.log("Service.sendRequest()", "httpResponse status code: " + httpResponse.getStatus().getStatusCode());

                    String response = httpResponse.getResultAsString();

                    Gdx.app.log("Service.sendRequest()", "response: " + response);

                    if (response != null) {
                        // The cookie is captured before the body is parsed, so error replies also
                        // refresh the session.
                        String cookies = httpResponse.getHeader("Set-Cookie");

                        // Keep the PHP session cookie for subsequent requests
                        if (cookies != null) {
                            // A header such as "PHPSESSID=abc; path=/" splits into "PHPSESSID=abc"
                            // and " path=/"; only the first contains the name and is kept. If
                            // several segments match, the last one wins.
                            String[] cookiesArray = cookies.split(";");

                            for (String cookie : cookiesArray) {
                                if (cookie != null && cookie.contains(SESSION_FIELD)) {
                                    sessionCookie = cookie;
                                }
                            }
                        }

                        JsonValue root = jsonReader.parse(response);

                        // Unparsable text gives failed(-2) and an entry in the exception log.
                        if (root == null) {
                            requestListener.failed(-2, "Received bad response: " + response);
                            exceptionLogger.log("Service.sendRequest() => ( root == null )");
                        } else {

                            // A missing "e" defaults to 1, so a reply without it is handled as an
                            // error; any value other than 1 counts as success.
                            int e = root.getInt("e", 1);
                            if (e == 1) {
                                Gdx.app.log("Service.sendRequest()", "Request error, response: " + response);

                                // error_code defaults to 0 when absent, which falls through to
                                // failed(0, message).
                                int errorCode = root.getInt("error_code", 0);

                                // Every server-reported error, including code 1, is sent to the
                                // exception logger before it is dispatched.
                                exceptionLogger.log("Service.sendRequest() => ( e == 1 ) errorCode: " + errorCode + ", root: " + root);

                                Gdx.app.log("Service.sendRequest()", "Request error, errorCode: " + errorCode);
                                // Error code 1 ends the session locally: the state is reset, the
                                // cookie is dropped, and loggedOut is called instead of failed.
                                if (errorCode == 1) {
                                    Gdx.app.log("Service.sendRequest()", "error_code == 1");

                                    setLoggedOut();
                                    sessionCookie = null;
                                    requestListener.loggedOut();

                                } else {
                                    requestListener.failed(errorCode, root.getString("message"));
                                }
                            } else {
                                requestListener.handleResponse(root);
                            }
                        }
                    } else {
                        // A null result string is reported as -3.
                        requestListener.failed(-3, "Service: Request result is empty. Probably request timeout.");
                    }
                }

                @Override
                public void failed(Throwable t) {
                    t.printStackTrace();

                    // Transport exceptions are reported as code 100, with the action name in the
                    // message.
                    requestListener.failed(100, "Gdx.net.sendHttpRequest(), action: " + action + ", error: " + t.toString());

                    exceptionLogger.log("Service.sendRequest.failed() message: " + t.getMessage() + ", stackTrace: " + Arrays.toString(t.getStackTrace()));
                }

                @Override
                public void cancelled() {
                    Gdx.app.log("Service.sendRequest()", "cancelled()");
                }
            });
        } else {
            Gdx.app.log("Service.sendRequest()", "connected: " + connected);
            // After onSuccess, connected is true, so the recursive call takes the send branch.
            // Maintenance and connect failures both surface as 101; codes from initialize, such as
            // -1 for no internet, are not passed on.
            initialize(new InitializeServiceListener() {
                @Override
                public void onSuccess(String title, String message) {
                    sendRequest(action, body, requestListener);
                }

                @Override
                public void onMaintenance(String title, String message) {
                    requestListener.failed(101, "Server maintenance.");
                }

                @Override
                public void onFail(int code, String info) {
                    requestListener.failed(101, "Can't connect.");
                }

                @Override
                public void onLoggedOut() {
                    requestListener.loggedOut();
                }
            });
        }
    }

    public void setNumActiveGamesChangedListener(NumActiveGamesChangedListener numActiveGamesChangedListener) {
        this.numActiveGamesChangedListener = numActiveGamesChangedListener;
    }

    /**
     * Saves the id in settings so the stored value follows the logged-in user.
     */
    private void setUserId(int userId) {
        this.userId = userId;

        localStorageFacade.getSettings().setUserId(userId);
        localStorageFacade.saveSettings();
    }

    /**
     * Stores the value and notifies the change listener only when it differs: 2 followed by 2
     * notifies once, and 2 followed by 3 notifies again. With no listener set, only the value is
     * stored.
     */
    public void setNumActiveGames(int numActiveGames) {
        if (this.numActiveGames != numActiveGames) {
            this.numActiveGames = numActiveGames;
            if (numActiveGamesChangedListener != null) {
                numActiveGamesChangedListener.onNumActiveGamesChanged(numActiveGames);
            }
        }
    }

    /**
     * Needs both an established gateway connection and a positive user id; after setLoggedOut both
     * conditions fail.
     */
    public boolean isLoggedIn() {
        return connected && userId > 0;
    }

    public int getNumActiveGames() {
        return numActiveGames;
    }

    private void setGatewayURL(String gatewayURL) {

        this.gatewayURL = gatewayURL;
    }

    /**
     * Also checks device connectivity on each call, so it can be false while the connected field
     * is true.
     */
    public boolean isConnected() {
        return connected && gameInterface.checkInternetConnection();
    }

    public boolean isMaintenance() {
        return maintenance;
    }

    public int getUserId() {
        return userId;
    }

    /**
     * Must be set before login, setDevice or logout for the id to be sent; null or empty means it
     * is left out.
     */
    public void setGcmDeviceId(String gcmDeviceId) {
        this.gcmDeviceId = gcmDeviceId;
    }

    public void setApnDeviceId(String apnDeviceId) {
        this.apnDeviceId = apnDeviceId;
    }

    public static class Error {
        public static final int ACCESS_TOKEN_INVALID = 8;
    }

    /**
     * onFail carries either a server error code or one of this class's local codes, such as -1,
     * -1000, -2, -3, 100 or 101. onLoggedOut follows server error code 1.
     */
    public interface ServiceListener {
        public void onFail(int error, String message);

        public void onLoggedOut();
    }

    public interface NumActiveGamesChangedListener {
        public void onNumActiveGamesChanged(int numActiveGames);
    }

    /**
     * onSuccess and onMaintenance both receive the "title" and "info" texts of the initialize
     * reply, each empty when absent.
     */
    public interface InitializeServiceListener extends ServiceListener {
        public void onSuccess(String title, String message);

        public void onMaintenance(String title, String message);
    }

    public interface LoginListener extends ServiceListener {
        public void onSuccess(int userId, int numActiveGames);
    }

    public interface GetNumActiveGamesListener extends ServiceListener {
        public void onSuccess(int numActiveGames);
    }

    public interface GetGamesListener extends ServiceListener {
        public void onSuccess(ArrayList<OnlineGame> onlineGames);
    }

    public interface GetSingleGameListener extends ServiceListener {
        public void onSuccess(OnlineGame onlineGame);
    }

    public interface GetGameDetailsListener extends ServiceListener {
        public void onSuccess(OnlineGameDetails gameDetails);
    }

    public interface GetActiveFriendsListener extends ServiceListener {
        public void onSuccess(HashMap<String, ActiveFriend> activeFriends);
    }


    /**
     * onGameExists is called instead of onFail when the server answers with error code 3.
     */
    public interface CreateGameListener extends ServiceListener {
        public void onSuccess(int gameId);

        public void onGameExists();
    }

    public interface PlayListener extends ServiceListener {
        public void onSuccess(int gameId, int roundId, String history);
    }

    public interface SimpleServiceListener extends ServiceListener {
        public void onSuccess();
    }

    public interface CloseGameListener extends ServiceListener {
        public void onSuccess(int gameId);
    }

    /**
     * Internal three-way outcome of sendRequest, which each public method adapts to its own
     * listener type.
     */
    public interface RequestListener {
        public void handleResponse(JsonValue responseRoot);

        public void failed(int error, String message);

        public void loggedOut();
    }

    /**
     * onResult(false, null) means no random game was found; onGameExists is called for server
     * error code 3.
     */
    public interface FindGameListener extends ServiceListener {
        public void onResult(boolean result, OnlineGame onlineGame);

        public void onGameExists();
    }

    public interface ReopenGameListener extends ServiceListener {
        public void onSuccess(int gameId);
    }

    public interface SetWonGamesListener extends ServiceListener {
        public void onSuccess(int wonGames);
    }
}
