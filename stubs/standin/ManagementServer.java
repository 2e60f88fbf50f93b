/*
 * Stand-in for the management server that commands the terminal over the alive TCP link (a server
 * that commands other machines, not rebuilt). It speaks the app's framing (4-byte big-endian length,
 * UTF-8 JSON body), answers the login frame with code "000", sends the commands given on its command
 * line, each signed with the given secret (sign = md5("deviceKey=K&nonce=N&key=secret"), K taken from
 * the login frame; data that is a JSON object goes as an object, other text as a string), and
 * prints every frame it receives.
 *
 * Usage: java standin.ManagementServer <port> <secret> [<cmd> [<data>]]...   (listens on 127.0.0.1)
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class ManagementServer {

    private final ServerSocket server;
    private final String secret;
    private final List<String[]> commands;
    private final Random random = new Random();
    /** every frame received after the login, in order */
    public final BlockingQueue<String> replies = new LinkedBlockingQueue<>();

    public ManagementServer(int port, String secret, List<String[]> commands) throws IOException {
        this.server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
        this.secret = secret;
        this.commands = commands;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: ManagementServer <port> <secret> [<cmd> [<data>]]...");
            System.exit(2);
        }
        List<String[]> commands = new ArrayList<>();
        for (int i = 2; i < args.length; i += 2) {
            commands.add(new String[]{args[i], i + 1 < args.length ? args[i + 1] : ""});
        }
        ManagementServer s = new ManagementServer(Integer.parseInt(args[0]), args[1], commands);
        System.out.println("listening on 127.0.0.1:" + s.server.getLocalPort());
        s.serve();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
    }

    /** Serves one terminal at a time until the server socket is closed. */
    public void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                session(new DataInputStream(socket.getInputStream()), new DataOutputStream(socket.getOutputStream()));
            } catch (IOException e) {
                System.out.println("connection ended: " + e.getMessage());
            }
        }
    }

    private void session(DataInputStream in, DataOutputStream out) throws IOException {
        JsonObject login = new Gson().fromJson(read(in), JsonObject.class);
        if (!"login".equals(login.get("cmd").getAsString())) {
            throw new IOException("first frame is not a login");
        }
        String deviceKey = login.get("deviceKey").getAsString();
        JsonObject answer = new JsonObject();
        answer.addProperty("cmd", "login");
        answer.addProperty("seqId", login.get("seqId").getAsString());
        answer.addProperty("code", "000");
        answer.addProperty("msg", "ok");
        write(out, answer.toString());

        int seq = 0;
        for (String[] command : commands) {
            String nonce = Long.toHexString(random.nextLong());
            JsonObject req = new JsonObject();
            req.addProperty("cmd", command[0]);
            req.addProperty("seqId", String.valueOf(++seq));
            req.addProperty("deviceKey", deviceKey);
            req.addProperty("nonce", nonce);
            req.addProperty("sign", md5("deviceKey=" + deviceKey + "&nonce=" + nonce + "&key=" + secret));
            // a JSON object or array (a DTO) goes as it is, any other text as a string
            String data = command[1].trim();
            if (data.startsWith("{") || data.startsWith("[")) {
                req.add("data", JsonParser.parseString(data));
            } else {
                req.addProperty("data", command[1]);
            }
            write(out, req.toString());
        }
        while (true) {
            replies.add(read(in));
        }
    }

    private static String read(DataInputStream in) throws IOException {
        byte[] body = new byte[in.readInt()];
        in.readFully(body);
        String frame = new String(body, StandardCharsets.UTF_8);
        System.out.println("<< " + frame);
        return frame;
    }

    private static void write(DataOutputStream out, String frame) throws IOException {
        byte[] body = frame.getBytes(StandardCharsets.UTF_8);
        out.writeInt(body.length);
        out.write(body);
        out.flush();
        System.out.println(">> " + frame);
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
