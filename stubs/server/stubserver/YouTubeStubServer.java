/*
 * Stand-in for the YouTube servers, which cannot be reached from this machine: the Data API's
 * search and videos lists, a watch page that the extractor stand-in reads, and the audio
 * streams. Every answer is worked out from videos.tsv beside this file and the request.
 * Started inside the test JVM on 127.0.0.1; whoever starts it points the app at root() with the
 * system property "youtube.root".
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class YouTubeStubServer {

    public static class Video {
        public final String id;
        public final String title;
        public final int seconds;

        Video(String id, String title, int seconds) {
            this.id = id;
            this.title = title;
            this.seconds = seconds;
        }

        /** The audio stream: 2 KB a second, each byte worked out from the id and its offset. */
        public byte[] audio() {
            byte[] data = new byte[seconds * 2048];
            int seed = id.hashCode();
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) (seed + i * 31 + (i >> 8));
            }
            return data;
        }
    }

    private final HttpServer server;
    private final Map<String, Video> videos = new LinkedHashMap<>();

    private YouTubeStubServer() throws IOException {
        for (Video video : loadVideos()) {
            videos.put(video.id, video);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/youtube/v3/search", this::search);
        server.createContext("/youtube/v3/videos", this::videoList);
        server.createContext("/watch", this::watch);
        server.createContext("/media/", this::media);
        server.start();
    }

    public static YouTubeStubServer start() throws IOException {
        return new YouTubeStubServer();
    }

    public String root() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static List<Video> loadVideos() throws IOException {
        List<Video> list = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                YouTubeStubServer.class.getResourceAsStream("videos.tsv"), StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.startsWith("#") || line.trim().isEmpty()) {
                continue;
            }
            String[] parts = line.split("\t");
            list.add(new Video(parts[0], parts[1], Integer.parseInt(parts[2])));
        }
        reader.close();
        return list;
    }

    private void search(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        if (!query.containsKey("key")) {
            send(exchange, 403, "application/json", "{\"error\":{\"code\":403,\"message\":\"Access Not Configured\"}}");
            return;
        }
        String[] words = query.getOrDefault("q", "").toLowerCase(Locale.US).trim().split("\\s+");
        List<Video> found = new ArrayList<>();
        // A video matches only if its lowercased title contains every query word, and matches stay
        // in file order, unlike the real search, which ranks results by relevance.
        for (Video video : videos.values()) {
            String title = video.title.toLowerCase(Locale.US);
            boolean all = true;
            for (String word : words) {
                all &= title.contains(word);
            }
            if (all) {
                found.add(video);
            }
        }
        int max = Integer.parseInt(query.getOrDefault("maxResults", "5"));
        // Page tokens here are plain decimal offsets into the match list, such as "5", unlike the
        // real Data API, whose page tokens are opaque strings.
        int from = Integer.parseInt(query.getOrDefault("pageToken", "0"));
        int to = Math.min(found.size(), from + max);
        StringBuilder json = new StringBuilder("{\"kind\":\"youtube#searchListResponse\"");
        if (to < found.size()) {
            json.append(",\"nextPageToken\":\"").append(to).append('"');
        }
        json.append(",\"items\":[");
        for (int i = from; i < to; i++) {
            Video video = found.get(i);
            json.append(i > from ? "," : "").append("{\"kind\":\"youtube#searchResult\",\"id\":{\"kind\":\"youtube#video\",\"videoId\":\"")
                    .append(video.id).append("\"},\"snippet\":{\"title\":").append(quote(video.title)).append("}}");
        }
        send(exchange, 200, "application/json", json.append("]}").toString());
    }

    private void videoList(HttpExchange exchange) throws IOException {
        StringBuilder json = new StringBuilder("{\"kind\":\"youtube#videoListResponse\",\"items\":[");
        boolean first = true;
        // Neither a key nor a part parameter is checked here, unlike the real videos list, which
        // rejects requests that lack them.
        for (String id : query(exchange).getOrDefault("id", "").split(",")) {
            Video video = videos.get(id);
            if (video != null) {
                json.append(first ? "" : ",").append("{\"kind\":\"youtube#video\",\"id\":\"").append(video.id)
                        .append("\",\"snippet\":{\"title\":").append(quote(video.title)).append("}}");
                first = false;
            }
        }
        send(exchange, 200, "application/json", json.append("]}").toString());
    }

    /** One line a stream: itag, audio bitrate in kbit/s and the stream's address. */
    private void watch(HttpExchange exchange) throws IOException {
        Video video = videos.get(query(exchange).get("v"));
        if (video == null) {
            send(exchange, 404, "text/plain", "no such video");
            return;
        }
        send(exchange, 200, "text/plain", "140 128 " + root() + "media/" + video.id + ".m4a\n");
    }

    private void media(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/media/".length());
        Video video = name.endsWith(".m4a") ? videos.get(name.substring(0, name.length() - 4)) : null;
        if (video == null) {
            send(exchange, 404, "text/plain", "no such stream");
            return;
        }
        byte[] audio = video.audio();
        exchange.getResponseHeaders().set("Content-Type", "audio/mp4");
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(audio.length));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, audio.length);
        OutputStream body = exchange.getResponseBody();
        body.write(audio);
        body.close();
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
