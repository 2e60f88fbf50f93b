/*
 * Stand-in for the platform's HTTP receiver (a server, not rebuilt): heartbeat, identify record,
 * image registration, intranet registration, version check and licence activation. It logs each
 * request's form fields and answers in the envelope the app's callbacks parse
 * ({"code","msg","ts","status","data"}), computed from the request. The version check points at the
 * package file it serves; the licence activation is always refused.
 *
 * Usage: java standin.PlatformServer <port> [<package file> <versionCode>]   (listens on 127.0.0.1)
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class PlatformServer {

    private final HttpServer server;
    private final File updateFile;
    private final int updateVersion;
    /** each request received: its path and form fields */
    public final BlockingQueue<String> requests = new LinkedBlockingQueue<>();

    public PlatformServer(int port, File updateFile, int updateVersion) throws IOException {
        this.updateFile = updateFile;
        this.updateVersion = updateVersion;
        server = bind(port);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The app's platform port is fixed (9000); a run beside this one may hold it a moment, so a busy fixed port is waited for (30 s at most). */
    private static HttpServer bind(int port) throws IOException {
        for (int tries = 0; ; tries++) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (java.net.BindException e) {
                if (port == 0 || tries >= 300) {
                    throw e;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException interrupted) {
                    throw e;
                }
            }
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: PlatformServer <port> [<package file> <versionCode>]");
            System.exit(2);
        }
        File file = args.length > 2 ? new File(args[1]) : null;
        PlatformServer s = new PlatformServer(Integer.parseInt(args[0]), file, file == null ? 0 : Integer.parseInt(args[2]));
        System.out.println("listening on http://127.0.0.1:" + s.getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/files/") && updateFile != null) {
            byte[] body = Files.readAllBytes(updateFile.toPath());
            System.out.println(ex.getRequestMethod() + " " + path + " -> " + body.length + " bytes");
            send(ex, "application/octet-stream", body);
            return;
        }
        Map<String, String> f = form(ex);
        System.out.println(ex.getRequestMethod() + " " + path + " " + f);
        requests.add(path + " " + f);
        JsonObject data = new JsonObject();
        String code = "000";
        String msg = "ok";
        if (path.endsWith("/heartbeat")) {
            data.addProperty("deviceKey", f.get("deviceKey"));
            data.addProperty("personCount", f.get("personCount"));
            data.addProperty("faceCount", f.get("faceCount"));
        } else if (path.endsWith("/identify") || path.endsWith("/imgReg") || path.endsWith("/register")) {
            if (isEmpty(f.get("deviceKey")) || (!path.endsWith("/register") && isEmpty(f.get("time")))) {
                code = "400";
                msg = "deviceKey and time required";
            } else {
                data.addProperty("deviceKey", f.get("deviceKey"));
                data.addProperty("personId", f.get("personId"));
            }
        } else if (path.endsWith("/version/check")) {
            int current = isEmpty(f.get("versionCode")) ? 0 : Integer.parseInt(f.get("versionCode"));
            if (updateFile != null && current < updateVersion) {
                data.addProperty("updateUrl", "http://127.0.0.1:" + getPort() + "/files/" + updateFile.getName());
                data.addProperty("versionCode", updateVersion);
            }
        } else if (path.endsWith("/license/use")) {
            code = "403";
            msg = "licence refused for " + f.get("deviceKey");
        } else {
            code = "404";
            msg = "unknown path " + path;
        }
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", code);
        envelope.addProperty("msg", msg);
        envelope.addProperty("ts", System.currentTimeMillis());
        envelope.addProperty("status", "000".equals(code));
        envelope.add("data", data);
        System.out.println("  -> " + envelope);
        send(ex, "application/json; charset=utf-8", envelope.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        }
        String query = ex.getRequestURI().getRawQuery();
        String text = out.toString("UTF-8") + (query == null ? "" : "&" + query);
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            fields.put(name, name.contains("imgBase64") ? value.length() + " chars" : value);
        }
        return fields;
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }
}
