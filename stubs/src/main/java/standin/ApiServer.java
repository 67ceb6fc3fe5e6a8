// Stand-in for the CalviZo web API: a small HTTP server on this machine's loopback address that
// answers GET /players and GET /verifications with players.json and verifications.json from a data
// folder, read again on every request so that an edit shows on the next refresh.
//
//   java -cp stubs/target/calvizo-stubs.jar standin.ApiServer <port> <data folder>
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;

import com.sun.net.httpserver.HttpServer;

public final class ApiServer {
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("CalviZo API stand-in at http://localhost:" + server.getAddress().getPort());
    }

    /** Starts serving; port 0 takes a free port, which the server's address then tells. */
    public static HttpServer start(int port, Path data) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        for (String name : new String[] { "players", "verifications" }) {
            server.createContext("/" + name, exchange -> {
                byte[] body;
                int status = 200;
                try {
                    body = Files.readAllBytes(data.resolve(name + ".json"));
                } catch (NoSuchFileException e) {
                    status = 404;
                    body = new byte[0];
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
        }
        server.start();
        return server;
    }
}
