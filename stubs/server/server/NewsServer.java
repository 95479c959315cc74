/*
 * Stand-in for the news server: a small HTTP server on the JDK's com.sun.net.httpserver that serves
 * the files of one folder (stubs/site by default) on the port of the server.url system property.
 * A missing file answers 404.
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class NewsServer {

    private final HttpServer server;

    public NewsServer(Path root) throws IOException {
        int port = URI.create(System.getProperty("server.url")).getPort();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (file.startsWith(root) && Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }

    public NewsServer() throws IOException {
        this(Paths.get("stubs/site").toAbsolutePath());
    }

    public void stop() {
        server.stop(0);
    }
}
