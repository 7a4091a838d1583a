// Stand-in for the update server (http://java.timetable.example/): a small HTTP server on this
// machine that serves the files of one folder by the request's path. It points the JVM's
// http.proxyHost/http.proxyPort at itself, so the MIDlet's http: connections reach it.
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import com.sun.net.httpserver.HttpServer;

public final class UpdateServer {

    public static HttpServer serve(final File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.out.println("update stand-in serving " + folder + " on port " + server.getAddress().getPort());
        return server;
    }

    /** UpdateServer FOLDER MAINCLASS ARGS...: serves FOLDER, then runs MAINCLASS in this JVM. */
    public static void main(String[] args) throws Exception {
        serve(new File(args[0]));
        Method main = Class.forName(args[1]).getMethod("main", String[].class);
        main.invoke(null, (Object) Arrays.copyOfRange(args, 2, args.length));
    }
}
