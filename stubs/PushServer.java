// Stand-in for the push-list server, which can't be had here: answers its path under the production
// (/) and QA (/qa/) base URLs with stubs/pushes.json and serves stubs/img/. See README.
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class PushServer {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            boolean qa = path.startsWith("/qa/");
            System.out.println((qa ? "qa" : "production") + " " + path + " " + exchange.getRequestURI().getQuery());
            String resource = qa ? path.substring(3) : path;
            Path file = Path.of("stubs", resource.equals("/push/list") ? "pushes.json" : resource);
            if (resource.equals("/push/list") || resource.startsWith("/img/") && Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        System.out.println("push-list server on http://localhost:8080/");
    }
}
