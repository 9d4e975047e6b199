/*
 * Stand-in for the app's update server, which cannot be reached here. It listens on 127.0.0.1 and
 * answers a version line for "/" and, for "/getradiostation.php", the station address it was
 * started with, or "fail" when it was given none. Set as the JVM's http proxy (useAsProxy), it
 * receives the requests for the code's own addresses unchanged.
 */
package app.update;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class UpdateServer {
    public static final String VERSION = "2.0";

    private final HttpServer server;

    public UpdateServer(final String stationAddress) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String answer = VERSION;
            if (exchange.getRequestURI().getPath().endsWith("/getradiostation.php")) {
                answer = stationAddress == null ? "fail" : stationAddress;
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Points the JVM's http proxy at this server.
     */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
    }

    public void stop() {
        server.stop(0);
    }
}
