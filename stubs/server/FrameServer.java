package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Replacement for the frame server (http://cdn.example/...), which can't be had: a static file
 * server on 127.0.0.1 for the placeholder frames under stubs/server/cdn, at the URLs' paths.
 * Runs and tests reach it through -Djdk.net.hosts.file=stubs/hosts (cdn.example = 127.0.0.1).
 * Start from the repository root (after mvn compile), as root for port 80:
 * java -cp target/classes server.FrameServer
 */
public class FrameServer {

    public static HttpServer start(int port, File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath());
            send(exchange, file.isFile() ? Files.readAllBytes(file.toPath()) : null);
        });
        server.start();
        return server;
    }

    /** Sends the body, or a 404 when there is none. */
    static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        start(80, new File("stubs/server/cdn"));
    }
}
