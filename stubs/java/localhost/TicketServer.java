/*
 * Stand-in for the device-ticket server (it can't be had), on localhost at the port of the
 * manifest's com.tencent.gatherer.SERVER_URL. POST {config_id, package} answers {"ticket"}: the
 * device's ticket, the same for each request from that app and config; {"error"} for a request that
 * names no package.
 */
package localhost;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class TicketServer {
    public static synchronized void start(int port) throws IOException {
        HttpServer server = LocalHttp.bind(port);
        if (server == null) {
            return;
        }
        server.createContext("/", exchange -> {
            String reply;
            try (InputStream in = exchange.getRequestBody()) {
                JSONObject request = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                String app = request.getString("package");
                reply = new JSONObject().put("ticket", "TAID-" + request.getInt("config_id") + "-"
                        + UUID.nameUUIDFromBytes(app.getBytes(StandardCharsets.UTF_8))).toString();
            } catch (JSONException e) {
                reply = "{\"error\":\"" + e.getMessage().replace("\"", "'") + "\"}";
            }
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            LocalHttp.reply(exchange, 200, "application/json", body);
        });
        server.start();
    }
}
