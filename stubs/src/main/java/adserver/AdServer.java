/*
 * A stand-in for the ad server that the SDK (001_android) talks to: not the real service, a small
 * JDK-only program that answers the same wire on this machine. It registers devices, answers ad
 * requests with one task per size number asked for, decodes and prints stat reports, and serves
 * the ads' resources (index.html, msg.xml).
 *
 * Start: java -cp stubs/target/classes adserver.AdServer PORT   (listens on 127.0.0.1:PORT)
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AdServer {
    /** the sizes this server has ads for: size number -> width, height */
    private static final Map<Integer, int[]> SIZES = new TreeMap<>();
    static {
        SIZES.put(1101, new int[] {240, 38});
        SIZES.put(1201, new int[] {240, 320});
        SIZES.put(2101, new int[] {320, 50});
        SIZES.put(8102, new int[] {468, 60});
    }
    private static final String[] COLOURS = {"#1565c0", "#2e7d32", "#c62828", "#6a1b9a"};

    private final HttpServer server;
    private final AtomicInteger devices = new AtomicInteger();
    /** the stat reports received, decoded */
    public final List<String> reports = new CopyOnWriteArrayList<>();

    private AdServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/register", this::register);
        server.createContext("/acquire", this::acquire);
        server.createContext("/stat", this::stat);
        server.createContext("/res/", this::resource);
        server.start();
    }

    public static AdServer start(int port) throws IOException {
        return new AdServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getHost() {
        return "http://127.0.0.1:" + getPort();
    }

    public static void main(String[] args) throws IOException {
        AdServer adServer = start(Integer.parseInt(args[0]));
        System.out.println("ad server stand-in on " + adServer.getHost());
    }

    private void register(HttpExchange ex) throws IOException {
        String request = new String(inflate(body(ex)), StandardCharsets.UTF_8);
        String did = "D" + System.currentTimeMillis() + "-" + devices.incrementAndGet();
        System.out.println("register " + request + " -> " + did);
        reply(ex, 200, deflate("<reply><did>" + did + "</did><sec>" + sec(did) + "</sec></reply>"));
    }

    private void acquire(HttpExchange ex) throws IOException {
        Map<String, String> query = query(ex);
        SecretKeySpec key = key(query.get("did"));
        System.out.println("acquire " + new String(inflate(aes(Cipher.DECRYPT_MODE, key, body(ex))),
                StandardCharsets.UTF_8) + " sizes " + query.get("s"));
        long now = System.currentTimeMillis();
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<reply>\n");
        xml.append("<config sdkfeature=\"1\" switchadrate=\"15\" enteradinterval=\"0\""
                + " reportinterval=\"60\" acquireinterval=\"60\" op=\"0\"/>\n");
        for (Map.Entry<Integer, int[]> size : SIZES.entrySet()) {
            xml.append("<size no=\"").append(size.getKey()).append("\" width=\"").append(size.getValue()[0])
                    .append("\" height=\"").append(size.getValue()[1]).append("\"/>\n");
        }
        for (String no : query.getOrDefault("s", "").split(",")) {
            int[] size = no.isEmpty() ? null : SIZES.get(Integer.valueOf(no));
            if (size == null) {
                continue;
            }
            xml.append("<task tid=\"t").append(no).append("\" title=\"Ad ").append(no)
                    .append("\" stime=\"").append(now - 3600_000L).append("\" etime=\"")
                    .append(now + 30 * 86400_000L).append("\" viewcount=\"100\" showtype=\"1\"")
                    .append(" showtime=\"15000\" priority=\"1\">\n<res url=\"").append(getHost())
                    .append("/res/").append(no).append("/\" width=\"").append(size[0]).append("\" height=\"")
                    .append(size[1]).append("\" click=\"tel:10086\"/>\n</task>\n");
        }
        xml.append("</reply>\n");
        reply(ex, 200, aes(Cipher.ENCRYPT_MODE, key, deflate(xml.toString())));
    }

    private void stat(HttpExchange ex) throws IOException {
        Map<String, String> query = query(ex);
        String report = new String(inflate(aes(Cipher.DECRYPT_MODE, key(query.get("did")), body(ex))),
                StandardCharsets.UTF_8);
        System.out.println("stat seq " + query.get("seq") + ": " + report);
        reports.add(report);
        reply(ex, 200, "ok".getBytes(StandardCharsets.UTF_8));
    }

    /** /res/SIZENO/index.html and /res/SIZENO/msg.xml */
    private void resource(HttpExchange ex) throws IOException {
        String[] parts = ex.getRequestURI().getPath().split("/");
        int[] size = parts.length == 4 && parts[2].matches("\\d+") ? SIZES.get(Integer.valueOf(parts[2])) : null;
        String no = parts.length > 2 ? parts[2] : "";
        String text;
        if (size != null && "index.html".equals(parts[3])) {
            String colour = COLOURS[Integer.parseInt(no) % COLOURS.length];
            text = "<html><body style=\"margin:0\"><a href=\"tel:10086\"><div style=\"width:" + size[0]
                    + "px;height:" + size[1] + "px;background:" + colour
                    + ";color:#ffffff;font:bold 16px sans-serif;text-align:center;line-height:" + size[1]
                    + "px\">Ad " + no + "</div></a></body></html>";
        } else if (size != null && "msg.xml".equals(parts[3])) {
            text = "<?xml version=\"1.0\" encoding=\"utf-8\"?><msg><title>Ad " + no
                    + "</title><content>Call 10086 about ad " + no + "</content></msg>";
        } else {
            reply(ex, 404, new byte[0]);
            return;
        }
        reply(ex, 200, text.getBytes(StandardCharsets.UTF_8));
    }

    /** the AES key of a device: derived from its id, so a restarted server still knows it */
    private static String sec(String did) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(("stand-in:" + did).getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.substring(0, 16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static SecretKeySpec key(String did) {
        return new SecretKeySpec(sec(String.valueOf(did)).getBytes(StandardCharsets.UTF_8), "AES");
    }

    private static byte[] aes(int mode, SecretKeySpec key, byte[] data) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(mode, key);
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static byte[] deflate(String text) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (DeflaterOutputStream dos = new DeflaterOutputStream(bos)) {
            dos.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return bos.toByteArray();
    }

    private static byte[] inflate(byte[] data) throws IOException {
        try (InputStream in = new InflaterInputStream(new ByteArrayInputStream(data))) {
            return in.readAllBytes();
        }
    }

    private static byte[] body(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return in.readAllBytes();
        }
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> query = new TreeMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return query;
    }

    private static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
        ex.close();
    }
}
