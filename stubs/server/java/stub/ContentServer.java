/*
 * Stand-in content server: plays the poem, article, picture, daily-picture, version and music
 * services that the app names, which cannot be reached here. It serves the small data files in
 * stubs/server/data on this machine, on the ports the app's URLs name (80, 8000 and 443), and
 * picks the service by the request's host. The JVM is pointed at it with
 * -Djdk.net.hosts.file=stubs/server/hosts and -Djavax.net.ssl.trustStore=stubs/server/trust.jks.
 *
 * Run alone: java stubs/server/java/stub/ContentServer.java
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ContentServer {

    private static final int PAGE_SIZE = 10;
    private static final Pattern ID = Pattern.compile("\"hpcontent_id\":\"(\\d+)\"");

    /**
     * The version record served; null serves data/version.json.
     */
    public static String version;

    private final File data;
    private final Random random = new Random();
    private final List<HttpServer> servers = new ArrayList<>();

    private ContentServer(File data) {
        this.data = data;
    }

    public static ContentServer start(File base) throws Exception {
        ContentServer server = new ContentServer(new File(base, "data"));
        HttpHandler handler = server::handle;
        server.servers.add(HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0));
        server.servers.add(HttpServer.create(new InetSocketAddress("127.0.0.1", 8000), 0));
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(new File(base, "stub.jks"))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.servers.add(https);
        for (HttpServer s : server.servers) {
            s.createContext("/", handler);
            s.start();
        }
        return server;
    }

    public void stop() {
        for (HttpServer s : servers) {
            s.stop(0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceAll(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        try {
            if (host.equals("yijuzhan.com")) {
                send(exchange, "application/json", pick(lines("poems.jsonl")));
            } else if (host.equals("interface.meiriyiwen.com")) {
                List<String> articles = lines("articles.jsonl");
                // A path ending in /today always gets the first stored article, whatever the date;
                // any other path gets one picked at random from the file.
                String article = path.endsWith("/today") ? articles.get(0) : pick(articles);
                send(exchange, "application/json", "{\"data\":" + article + "}");
            } else if (host.equals("v3.wufazhuce.com")) {
                pictures(exchange, path);
            } else if (host.equals("schulte.example") && path.equals("/version.json")) {
                // When the static version field is set, its text is served instead of
                // data/version.json, which is otherwise read afresh on each request.
                send(exchange, "application/json", version != null ? version : read("version.json"));
            } else if (host.equals("schulte.example") && path.equals("/music/list.json")) {
                send(exchange, "application/json", read("music.json"));
            } else if (path.endsWith(".wav")) {
                // A .wav path on any host gets one second of generated tone, its pitch taken from
                // the path's hash, not recorded music.
                send(exchange, "audio/wav", tone(path.hashCode()));
            } else if (path.endsWith(".png") || path.endsWith(".jpg")) {
                // A .png or .jpg path on any host gets a flat 64-pixel square coloured from the
                // path's hash, not a real picture.
                send(exchange, "image/png", image(path.hashCode()));
            } else {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * idlist/0 gives the newest page of ids, idlist/ID the page after ID; detail/ID one picture,
     * whose image is served from this host too.
     */
    private void pictures(HttpExchange exchange, String path) throws IOException {
        List<String> pictures = lines("pictures.jsonl");
        String[] parts = path.split("/");
        String id = parts[parts.length - 1];
        if (path.startsWith("/api/hp/idlist/")) {
            int start = 0;
            for (int i = 0; i < pictures.size(); i++) {
                // An id that matches no line leaves start at 0, so the newest page comes back
                // again instead of an empty list.
                if (id.equals(idOf(pictures.get(i)))) {
                    start = i + 1;
                }
            }
            StringBuilder ids = new StringBuilder();
            for (int i = start; i < Math.min(start + PAGE_SIZE, pictures.size()); i++) {
                ids.append(ids.length() == 0 ? "" : ",").append('"').append(idOf(pictures.get(i))).append('"');
            }
            send(exchange, "application/json", "{\"data\":[" + ids + "]}");
        } else if (path.startsWith("/api/hp/detail/")) {
            for (String picture : pictures) {
                if (id.equals(idOf(picture))) {
                    // The image URL points back at this server on port 8000, where pictures()
                    // answers it with a generated square.
                    String image = ",\"hp_img_url\":\"http://v3.wufazhuce.com:8000/img/" + id + ".png\"}";
                    send(exchange, "application/json", "{\"data\":" + picture.substring(0, picture.lastIndexOf('}')) + image + "}");
                    return;
                }
            }
            send(exchange, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, "image/png", image(id.hashCode()));
        }
    }

    private static String idOf(String picture) {
        Matcher matcher = ID.matcher(picture);
        return matcher.find() ? matcher.group(1) : "";
    }

    private String pick(List<String> items) {
        return items.get(random.nextInt(items.size()));
    }

    private String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(data, name).toPath()), StandardCharsets.UTF_8).trim();
    }

    private List<String> lines(String name) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(new File(data, name).toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty()) {
                lines.add(line.trim());
            }
        }
        return lines;
    }

    /**
     * A plain square in a light muted colour chosen by the seed, away from the skin hues that
     * a palette leaves out.
     */
    private static byte[] image(int seed) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((40 + (seed & 0xff)) / 360f, 0.15f, 0.85f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * One second of an 8-bit mono tone at 8 kHz, its pitch chosen by the seed.
     */
    private static byte[] tone(int seed) {
        int rate = 8000;
        int frequency = 200 + Math.abs(seed % 400);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] header = new byte[44];
        writeAscii(header, 0, "RIFF");
        writeInt(header, 4, 36 + rate);
        writeAscii(header, 8, "WAVEfmt ");
        writeInt(header, 16, 16);
        header[20] = 1;
        header[22] = 1;
        writeInt(header, 24, rate);
        writeInt(header, 28, rate);
        header[32] = 1;
        header[34] = 8;
        writeAscii(header, 36, "data");
        writeInt(header, 40, rate);
        out.write(header, 0, header.length);
        for (int i = 0; i < rate; i++) {
            out.write((int) (128 + 60 * Math.sin(2 * Math.PI * frequency * i / rate)));
        }
        return out.toByteArray();
    }

    private static void writeAscii(byte[] target, int offset, String text) {
        for (int i = 0; i < text.length(); i++) {
            target[offset + i] = (byte) text.charAt(i);
        }
    }

    private static void writeInt(byte[] target, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            target[offset + i] = (byte) (value >> (8 * i));
        }
    }

    private static void send(HttpExchange exchange, String type, String body) throws IOException {
        send(exchange, 200, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        send(exchange, 200, type, body);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws Exception {
        start(new File("stubs/server"));
        System.out.println("content server on 127.0.0.1 ports 80, 8000 and 443");
    }
}
