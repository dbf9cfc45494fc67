/*
 * Stand-in for the performance adjuster's cloud-control server (config.example, which can't be
 * had), on localhost at the manifest's com.tencent.vmp.CONFIG_SERVER. GET /cloudcontrol, /strategy
 * and /battery with ?package= answer that game's document from the data folder
 * (stubs/data/vmp/<kind>/<package>.json), 404 for a game it has none for.
 */
package localhost;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class CloudControlServer {
    public static synchronized void start(final File data, int port) throws IOException {
        HttpServer server = LocalHttp.bind(port);
        if (server == null) {
            return;
        }
        server.createContext("/", exchange -> {
            String kind = new File(exchange.getRequestURI().getPath()).getName();
            String query = exchange.getRequestURI().getQuery();
            String game = query != null && query.startsWith("package=") ? new File(query.substring("package=".length())).getName() : "";
            File document = new File(data, kind + "/" + game + ".json");
            byte[] body = document.isFile() ? Files.readAllBytes(document.toPath()) : "not found".getBytes();
            LocalHttp.reply(exchange, document.isFile() ? 200 : 404, document.isFile() ? "application/json" : "text/plain", body);
        });
        server.start();
    }
}
