// Stand-in for the vendor's update server, which this project does not contain: it serves the files of a
// folder over HTTP on 127.0.0.1:7070 (extensions.php, core/<id>.png, core/<id>.bundle), 404 for a missing one.
package rs.core;

import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class StandInUpdateServer implements Closeable {
    private final HttpServer _server;

    public StandInUpdateServer(File folder) throws IOException {
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", 7070), 0);
        _server.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath());
            if (file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        _server.start();
    }

    @Override
    public void close() {
        _server.stop(0);
    }
}
