/*
 * Stand-in for the vendor's serial database: an HTTP server on 127.0.0.1 and the port given as
 * its argument that answers every request with "2" (serial not found). It always refuses.
 */
package licenceserver;

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public final class LicenceServer {
    public static HttpServer start(int port) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            byte[] body = "2".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream output = exchange.getResponseBody()) {
                output.write(body);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]));
    }
}
