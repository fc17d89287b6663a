/*
 * Stand-in for the crash reporter's server, on this machine only. POST /cpi/crash takes a JSON body
 * (an array of reports, or one object), prints it, appends it as a line to a file and answers
 * {"en":0}; a body that is not JSON is answered {"en":1}.
 *
 * java -cp <classes and android-all> crashserver.CrashServer <port> [file]
 */
package crashserver;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

public class CrashServer {

    public static void main(String[] args) throws IOException {
        File file = new File(args.length > 1 ? args[1] : "crash-reports.txt");
        HttpServer server = start(Integer.parseInt(args[0]), file);
        System.out.println("crash server on port " + server.getAddress().getPort() + ", reports in " + file);
    }

    /** Starts the server on the loopback address and port (0: any free port). */
    public static HttpServer start(int port, File file) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/cpi/crash", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            String answer;
            try {
                Object reports = body.startsWith("[") ? new JSONArray(body) : new JSONObject(body);
                String line = exchange.getRequestHeaders().getFirst("action") + " " + reports + "\n";
                System.out.print(line);
                synchronized (CrashServer.class) {
                    Files.write(file.toPath(), line.getBytes(StandardCharsets.UTF_8),
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                }
                answer = "{\"en\":0}";
            } catch (JSONException e) {
                answer = "{\"en\":1}";
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        return server;
    }
}
