/*
 * Stand-in for the game's Twitter web-login page (that page, and Twitter's sign-in behind it, can't
 * be had), served on localhost at the port of the config's TWITTER_WEB_LOGIN_URL. GET <path>?gameid=N
 * answers a page whose Authorize button hands TwitterWebLogin.onResult a new OAuth session
 * ({"code":0,"msg":{oauth_token, oauth_token_secret, screen_name, user_id}}) and whose Cancel
 * button hands it {"code":1,...}; without a game id the page answers code -1.
 */
package localhost;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

public class TwitterLoginPage {
    private static final SecureRandom random = new SecureRandom();

    /** Serves the page on the port, unless this machine serves it already. */
    public static synchronized void start(int port) throws IOException {
        HttpServer server = LocalHttp.bind(port);
        if (server == null) {
            return;
        }
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String gameId = query != null && query.startsWith("gameid=") ? query.substring("gameid=".length()) : "";
            String page = gameId.isEmpty() ? page("no game", "{\"code\":-1,\"msg\":\"gameid is missing\"}")
                    : page("game " + gameId, "{\"code\":0,\"msg\":{\"oauth_token\":\"" + hex(20) + "\",\"oauth_token_secret\":\"" + hex(20)
                    + "\",\"screen_name\":\"dressup_player\",\"user_id\":\"" + (1000000 + random.nextInt(9000000)) + "\"}}");
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            LocalHttp.reply(exchange, 200, "text/html; charset=utf-8", body);
        });
        server.start();
    }

    private static String page(String game, String authorized) {
        return "<html><head><title>Twitter login</title></head><body>\n"
                + "<p>Sign in to " + game + " with Twitter</p>\n"
                + "<button onclick=\"TwitterWebLogin.onResult('" + authorized.replace("\"", "&quot;") + "')\">Authorize app</button>\n"
                + "<button onclick=\"TwitterWebLogin.onResult('{&quot;code&quot;:1,&quot;msg&quot;:&quot;user denied&quot;}')\">Cancel</button>\n"
                + "</body></html>\n";
    }

    private static String hex(int bytes) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            text.append(String.format("%02x", random.nextInt(256)));
        }
        return text.toString();
    }
}
