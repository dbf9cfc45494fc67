/*
 * Stand-in for the customer-service server (it can't be had), on localhost at the ports of the
 * config's CUSTOMER_SERVER_URL (HTTP) and CUSTOMER_SOCKET_URL (WebSocket). It answers from its data
 * folder (stubs/data/customer) and from what it is sent:
 *   POST /user/info {openid, lang...}     the player's user id and the language it has FAQs in
 *   GET  /faq/list?lang, /faq/content?id&lang, /selfhelp?page   FAQ list, FAQ HTML, self-help pages
 *   POST /chat/send {userid, MsgType, Content | KfPicUrl}        stores the message with the next
 *        sequence number and pushes it back over the player's sockets; the bot answers text with
 *        the FAQs it matches (h5text), and hands over to an agent on the data's agent words
 *   POST /chat/history {userid, seq}      the messages after seq, newest first (Code 1019 for an
 *        unknown user; a send from one answers result 1019)
 *   POST /upload?name&userid (bytes), GET /pictures/<name>       pictures sent in the chat
 *   POST /chat/rate {userid, sessionid, msgid, score}            a rating of an agent's session
 *   POST /agent/send {userid, Content}, POST /agent/finish {userid}   the agents' console
 */
package localhost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class CustomerServer {
    private static CustomerServer running;

    private final File data;
    private final int httpPort;
    private final Map<String, List<JSONObject>> chats = new HashMap<String, List<JSONObject>>();
    private final Map<String, String> agentSessions = new HashMap<String, String>();
    private final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
    private final List<JSONObject> ratings = new ArrayList<JSONObject>();
    private final Map<WebSocket, String> sockets = new HashMap<WebSocket, String>();
    private HttpServer http;
    private WebSocketServer socketServer;
    private long sequence;

    private CustomerServer(File data, int httpPort) {
        this.data = data;
        this.httpPort = httpPort;
    }

    /** Serves the data folder on the two ports; one server for this JVM. */
    public static synchronized CustomerServer start(File data, int httpPort, int socketPort) throws IOException {
        if (running == null) {
            CustomerServer server = new CustomerServer(data, httpPort);
            server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
            server.http.createContext("/", server::handle);
            server.http.start();
            server.startSocket(socketPort);
            running = server;
        }
        return running;
    }

    /** The ratings received, oldest first. */
    public synchronized List<JSONObject> ratings() {
        return new ArrayList<JSONObject>(ratings);
    }

    /** Whether the player has a socket open, as the agents' console shows. */
    public synchronized boolean online(String userId) {
        return sockets.containsValue(userId);
    }

    /** Closes the players' sockets, as a server restart would. */
    public synchronized void dropSockets() {
        for (WebSocket socket : new ArrayList<WebSocket>(sockets.keySet())) {
            socket.close();
        }
    }

    private void startSocket(int port) {
        socketServer = new WebSocketServer(new InetSocketAddress("127.0.0.1", port)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                String query = handshake.getResourceDescriptor();
                String userId = parameters(query.contains("?") ? query.substring(query.indexOf('?') + 1) : "").get("userid");
                synchronized (CustomerServer.this) {
                    sockets.put(conn, userId);
                }
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                synchronized (CustomerServer.this) {
                    sockets.remove(conn);
                }
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
            }

            @Override
            public void onError(WebSocket conn, Exception e) {
            }

            @Override
            public void onStart() {
            }
        };
        socketServer.setReuseAddr(true);
        socketServer.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parameters(exchange.getRequestURI().getRawQuery());
        byte[] body = read(exchange.getRequestBody());
        try {
            if (path.startsWith("/pictures/") && pictures.containsKey(path.substring("/pictures/".length()))) {
                LocalHttp.reply(exchange, 200, "image/octet-stream", pictures.get(path.substring("/pictures/".length())));
            } else if (path.equals("/faq/list")) {
                String list = new String(Files.readAllBytes(new File(data, "faq/" + language(query.get("lang")) + "/list.json").toPath()), StandardCharsets.UTF_8);
                LocalHttp.reply(exchange, 200, "application/json", list.replace("{server}", base()).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/faq/content")) {
                file(exchange, new File(data, "faq/" + language(query.get("lang")) + "/" + new File(query.get("id")).getName() + ".html"), "text/html");
            } else if (path.equals("/selfhelp")) {
                file(exchange, new File(data, "selfhelp/" + Integer.parseInt(query.get("page")) + ".html"), "text/html");
            } else if (path.startsWith("/img/")) {
                file(exchange, new File(data, "img/" + new File(path).getName()), "image/png");
            } else if (path.equals("/upload")) {
                String name = UUID.randomUUID() + "_" + new File(query.get("name")).getName();
                synchronized (this) {
                    pictures.put(name, body);
                }
                json(exchange, new JSONObject().put("result", 0).put("code", 0).put("KfPicUrl", base() + "/pictures/" + name));
            } else {
                JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
                json(exchange, post(path, request));
            }
        } catch (JSONException | RuntimeException e) {
            LocalHttp.reply(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized JSONObject post(String path, JSONObject request) throws JSONException, IOException {
        String userId = request.optString("userid");
        switch (path) {
            case "/user/info": {
                String openId = request.getString("openid");
                String id = "u" + UUID.nameUUIDFromBytes(openId.getBytes(StandardCharsets.UTF_8)).toString().substring(0, 8);
                if (!chats.containsKey(id)) {
                    chats.put(id, new ArrayList<JSONObject>());
                }
                return new JSONObject().put("ret_code_", 0).put("customer_user_info_", new JSONObject()
                        .put("userid", id).put("final_language_", language(request.optString("lang")))
                        .put("app_avatar_ai_", base() + "/img/avatar_ai.png").put("app_avatar_man_", base() + "/img/avatar_agent.png")
                        .put("msg_time_out_state_", 0).put("authorizer_appid_", "dressup"));
            }
            case "/chat/history": {
                if (!chats.containsKey(userId)) {
                    return new JSONObject().put("Code", 1019).put("Msg", "unknown user");
                }
                long after = request.optString("seq").isEmpty() ? 0 : Long.parseLong(request.getString("seq"));
                JSONArray messages = new JSONArray();
                List<JSONObject> chat = chats.get(userId);
                for (int i = chat.size() - 1; i >= 0; i--) {
                    if (Long.parseLong(chat.get(i).getString("MsgId")) > after) {
                        messages.put(chat.get(i));
                    }
                }
                return new JSONObject().put("Code", 0).put("Data", new JSONObject().put("msgs", messages));
            }
            case "/chat/send": {
                if (!chats.containsKey(userId)) {
                    return new JSONObject().put("result", 1019);
                }
                String type = request.getString("MsgType");
                JSONObject message = message(userId, "user", type);
                if ("image".equals(type)) {
                    message.put("KfPicUrl", request.getString("KfPicUrl"));
                } else {
                    message.put("Content", request.getString("Content"));
                }
                push(userId, message);
                if ("text".equals(type) && !agentSessions.containsKey(userId)) {
                    answer(userId, request.getString("Content"));
                }
                return new JSONObject().put("result", 0);
            }
            case "/chat/rate":
                ratings.add(request);
                return new JSONObject().put("result", 0);
            case "/agent/send":
                push(userId, message(userId, "kf", "text").put("Content", request.getString("Content")));
                return new JSONObject().put("result", 0);
            case "/agent/finish": {
                String session = agentSessions.remove(userId);
                push(userId, message(userId, "system", "finish"));
                push(userId, message(userId, "system", "satisfaction").put("Content", new JSONObject().put("sessionid", session).put("result", "")));
                return new JSONObject().put("result", 0);
            }
            default:
                throw new IllegalArgumentException("no such request: " + path);
        }
    }

    /** The bot: an agent on the agent words, else the FAQs whose titles share a word with the text. */
    private void answer(String userId, String text) throws JSONException, IOException {
        JSONObject bot = new JSONObject(new String(Files.readAllBytes(new File(data, "bot.json").toPath()), StandardCharsets.UTF_8));
        String lower = text.toLowerCase(Locale.ROOT);
        JSONArray agentWords = bot.getJSONArray("agent_words");
        for (int i = 0; i < agentWords.length(); i++) {
            if (lower.contains(agentWords.getString(i))) {
                agentSessions.put(userId, "s" + (++sequence));
                push(userId, message(userId, "system", "transfer"));
                push(userId, message(userId, "system", "agent"));
                return;
            }
        }
        JSONArray options = new JSONArray();
        JSONArray faqs = new JSONObject(new String(Files.readAllBytes(new File(data, "faq/en/list.json").toPath()), StandardCharsets.UTF_8)).getJSONArray("faqs");
        for (int i = 0; i < faqs.length(); i++) {
            String title = faqs.getJSONObject(i).getString("title");
            for (String word : lower.split("\\W+")) {
                if (word.length() > 2 && title.toLowerCase(Locale.ROOT).contains(word)) {
                    options.put(title);
                    break;
                }
            }
        }
        JSONObject reply = new JSONObject().put("ai_content", bot.getString(options.length() > 0 ? "found" : "not_found"))
                .put("relevant_question_words", text).put("select_list", options);
        push(userId, message(userId, "ai", "h5text").put("Content", reply.toString()));
    }

    private JSONObject message(String userId, String fromType, String msgType) throws JSONException {
        return new JSONObject().put("MsgId", String.format("%010d", ++sequence)).put("FromType", fromType).put("MsgType", msgType)
                .put("From", "user".equals(fromType) ? userId : fromType).put("To", "user".equals(fromType) ? "kf" : userId)
                .put("GroupId", "dressup").put("MsgTime", (int) (System.currentTimeMillis() / 1000));
    }

    private void push(String userId, JSONObject message) {
        if (!chats.containsKey(userId)) {
            throw new IllegalArgumentException("unknown user " + userId);
        }
        chats.get(userId).add(message);
        for (Map.Entry<WebSocket, String> socket : sockets.entrySet()) {
            if (userId.equals(socket.getValue()) && socket.getKey().isOpen()) {
                socket.getKey().send(message.toString());
            }
        }
    }

    /** The language the data has FAQs in: the asked one, else English. */
    private String language(String lang) {
        return lang != null && !lang.isEmpty() && new File(data, "faq/" + new File(lang).getName()).isDirectory() ? lang : "en";
    }

    private String base() {
        return "http://localhost:" + httpPort;
    }

    private static Map<String, String> parameters(String query) {
        Map<String, String> parameters = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    try {
                        parameters.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                    } catch (IOException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return parameters;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static void file(HttpExchange exchange, File file, String type) throws IOException {
        if (file.isFile()) {
            LocalHttp.reply(exchange, 200, type, Files.readAllBytes(file.toPath()));
        } else {
            LocalHttp.reply(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void json(HttpExchange exchange, JSONObject json) throws IOException {
        LocalHttp.reply(exchange, 200, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }
}
