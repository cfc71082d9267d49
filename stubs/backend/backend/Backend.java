// Stand-in for the shop platform's backend (not available here): the server, its SMS gateway and image server. Tests and the start command only.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the shop platform's backend server (not available here): one server for every host and
 * path prefix the app names, on 127.0.0.1:443 (https only). Requests are routed by the last two
 * path segments ("mineScript/loginByPswd"); the answers come from Api, over the state loaded fresh from
 * stubs/seed.json at each start. It also stands in for the SMS gateway (codes are printed, and read by
 * tests through codeFor) and for the image server (uploads under ShopImg/, placeholder PNGs elsewhere).
 *
 * Start: Backend b = Backend.start(); ... b.stop();  Alone: java -cp ... backend.Backend
 * System properties: backend.seed, backend.keystore, backend.keystore.password, backend.address.
 */
public class Backend implements HttpHandler {

    /** The whole state (accounts, shops with their orders, fans, sales, services, ..., brands), as in the seed. */
    public final JsonObject state;
    /** Uploaded images by the name UpShopImg gave them. */
    public final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Random random = new Random();
    private final Api api;
    private HttpsServer https;

    Backend(String seedText) {
        // "{d-3}" in the seed is the date three days before today, so the lists and charts always reach today
        Matcher m = Pattern.compile("\\{d([+-]\\d+)\\}").matcher(seedText);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, LocalDate.now().plusDays(Integer.parseInt(m.group(1))).toString());
        }
        m.appendTail(sb);
        state = JsonParser.parseString(sb.toString()).getAsJsonObject();
        api = new Api(this);
    }

    public static Backend start() throws Exception {
        Backend b = new Backend(new String(Files.readAllBytes(Paths.get(System.getProperty("backend.seed", "stubs/seed.json"))), StandardCharsets.UTF_8));
        char[] pass = System.getProperty("backend.keystore.password", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/test-certs/server.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, pass);
        SSLContext ctx = SSLContext.getInstance("TLS"); // default provider (Conscrypt under Robolectric), never SunJSSE by name
        ctx.init(kmf.getKeyManagers(), null, null);
        InetAddress addr = InetAddress.getByName(System.getProperty("backend.address", "127.0.0.1"));
        b.https = HttpsServer.create(new InetSocketAddress(addr, 443), 0);
        b.https.setHttpsConfigurator(new HttpsConfigurator(ctx));
        b.https.createContext("/", b);
        b.https.start();
        return b;
    }

    public void stop() {
        https.stop(0);
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend stand-in listening on https :443");
        Thread.currentThread().join();
    }

    /** The last code "sent" to this phone and not used yet, or null. */
    public synchronized String codeFor(String phone) {
        return codes.get(phone);
    }

    public synchronized JsonObject account(String phone) {
        return api.find("accounts", "phone", phone);
    }

    public synchronized JsonObject shop(String shopId) {
        return api.find("shops", "shopId", shopId);
    }

    // the SMS gateway
    synchronized String sendCode(String phone) {
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("SMS to " + phone + ": " + code);
        return code;
    }

    /** True (and the code is used up) when it is the one sent to this phone. */
    synchronized boolean useCode(String phone, String code) {
        return code != null && code.equals(codes.get(phone)) && codes.remove(phone) != null;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String[] seg = ex.getRequestURI().getPath().split("/");
            byte[] body = ex.getRequestBody().readAllBytes();
            String last = seg.length > 0 ? seg[seg.length - 1] : "";
            String route = seg.length > 1 ? seg[seg.length - 2] + "/" + last : last;
            if ("GET".equals(ex.getRequestMethod())) {
                image(ex, seg.length > 1 ? seg[seg.length - 2] : "", last);
                return;
            }
            Map<String, byte[]> parts = new HashMap<>();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/")) {
                parts = multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
            } else { // a form with the one field "data"
                String form = new String(body, StandardCharsets.UTF_8);
                parts.put("data", URLDecoder.decode(form.startsWith("data=") ? form.substring(5) : "", StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8));
            }
            String data = parts.containsKey("data") ? new String(parts.get("data"), StandardCharsets.UTF_8) : "";
            JsonObject q = data.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(data).getAsJsonObject();
            JsonObject reply;
            synchronized (this) {
                reply = api.call(route, q, parts);
            }
            json(ex, reply == null ? 404 : 200, reply == null ? Api.obj("errCode", 404, "errMsg", "接口不存在: " + route) : reply);
        } catch (RuntimeException e) {
            e.printStackTrace();
            json(ex, 500, Api.obj("errCode", 500, "errMsg", String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private void image(HttpExchange ex, String dir, String name) throws IOException {
        byte[] up;
        synchronized (this) {
            up = "ShopImg".equals(dir) ? images.get(name) : null;
        }
        int colour = Arrays.asList("ShopImg", "userIcon", "EvaluationProduct", "ProductImg").indexOf(dir);
        if (up != null) {
            send(ex, 200, "image/jpeg", up);
        } else if (colour >= 0) {
            send(ex, 200, "image/png", png(new int[]{0x9E9E9E, 0x1E88E5, 0x43A047, 0xFB8C00}[colour]));
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void json(HttpExchange ex, int status, JsonObject body) throws IOException {
        send(ex, status, "application/json;charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }

    /** Parts of a multipart body (form-data or mixed) by their field name. */
    static Map<String, byte[]> multipart(byte[] body, String boundary) {
        Map<String, byte[]> parts = new HashMap<>();
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(boundary))) { // one char a byte
            int head = part.indexOf("\r\n\r\n");
            Matcher m = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
            if (m.find()) {
                parts.put(m.group(1), part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    /** A 16x16 PNG of one colour. */
    static byte[] png(int rgb) throws IOException {
        BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 256; i++) {
            img.setRGB(i % 16, i / 16, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
