package medialibrary;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the media-library server (JDK only). GET /oss/resource/list answers from the image
 * files in folder/platform/, sorted by name and sliced by page and pagesize; GET /files/... serves
 * those files. Start: java stubs/medialibrary/MediaLibraryServer.java PORT FOLDER
 */
public class MediaLibraryServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("media library on http://127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port, final File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/oss/resource/list", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> query = new HashMap<>();
                String raw = exchange.getRequestURI().getRawQuery();
                for (String pair : (raw == null ? "" : raw).split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
                String platform = query.get("platform");
                File[] files = new File(folder, String.valueOf(platform)).listFiles();
                if (files == null) {
                    send(exchange, "application/json", json("{\"state\":\"0\",\"message\":\"no media library for platform " + platform + "\"}"));
                    return;
                }
                Arrays.sort(files);
                int page = Integer.parseInt(query.get("page"));
                int pagesize = Integer.parseInt(query.get("pagesize"));
                StringBuilder data = new StringBuilder();
                int index = 0;
                for (File file : files) {
                    if (!file.isFile() || !file.getName().toLowerCase().matches(".*\\.(jpe?g|png|gif|webp|bmp)")) {
                        continue;
                    }
                    if (index >= (page - 1) * pagesize && index < page * pagesize) {
                        String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/"
                                + encode(platform) + "/" + encode(file.getName());
                        data.append(data.length() == 0 ? "" : ",").append("{\"id\":\"").append(escape(platform + "/" + file.getName()))
                                .append("\",\"url\":\"").append(escape(url)).append("\"}");
                    }
                    index++;
                }
                send(exchange, "application/json", json("{\"state\":\"1\",\"data\":[" + data + "]}"));
            }
        });
        server.createContext("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                File file = new File(folder, exchange.getRequestURI().getPath().substring("/files/".length()));
                if (!file.isFile()) {
                    exchange.sendResponseHeaders(HttpURLConnection.HTTP_NOT_FOUND, -1);
                    exchange.close();
                    return;
                }
                send(exchange, Files.probeContentType(file.toPath()), Files.readAllBytes(file.toPath()));
            }
        });
        server.start();
        return server;
    }

    private static byte[] json(String text) throws IOException {
        return text.getBytes("UTF-8");
    }

    private static String encode(String text) throws IOException {
        return URLEncoder.encode(text, "UTF-8").replace("+", "%20");
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
