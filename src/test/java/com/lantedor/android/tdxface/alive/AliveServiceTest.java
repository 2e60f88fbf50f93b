package com.lantedor.android.tdxface.alive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.lantedor.android.core.util.GsonSpUtils;
import com.lantedor.android.core.util.JsonUtils;
import com.lantedor.android.tdxface.db.DatabaseManager;
import com.lantedor.android.tdxface.db.dao2.PersonCache;
import com.lantedor.android.tdxface.model.ServerConfig;
import com.lantedor.android.tdxface.util.DeviceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.ManagementServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AliveServiceTest {

    private static final String KEY = "ABCDEF0123456789";

    @Before
    public void setUp() {
        GsonSpUtils.init(RuntimeEnvironment.getApplication(), "tdxface");
        GsonSpUtils.putObject("sp_key_sn", KEY);
    }

    @After
    public void tearDown() {
        AliveService.stop(RuntimeEnvironment.getApplication());
        DeviceUtils.saveServerConfig(new ServerConfig());
    }

    private static void pointAt(int port, String secret) {
        ServerConfig config = DeviceUtils.getServerConfig();
        config.setHost("127.0.0.1");
        config.setPort(port);
        config.setSecret(secret);
        config.setProtocol("tcp");
        DeviceUtils.saveServerConfig(config);
    }

    private static ManagementServer serve(String secret, String[]... commands) throws Exception {
        ManagementServer server = new ManagementServer(0, secret, Arrays.asList(commands));
        Thread t = new Thread(server::serve);
        t.setDaemon(true);
        t.start();
        return server;
    }

    @Test
    public void logsInAndAnswersSignedCommandsAndRefusesAWrongSign() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DatabaseManager.getInstance().init(RuntimeEnvironment.getApplication());
        ManagementServer server = serve("s3cret", new String[]{"test_req", ""},
                new String[]{"person_add_req", "{\"id\":\"p9\",\"name\":\"Bob\"}"});
        pointAt(server.getPort(), "s3cret");
        AliveService.start(RuntimeEnvironment.getApplication());
        Map<String, Object> reply = JsonUtils.toMap(server.replies.poll(10, TimeUnit.SECONDS));
        assertEquals(AliveStatus.LOGINED, ServiceHolder.getInstance().getStatus());
        assertEquals("test_resp", reply.get("cmd"));
        assertEquals("1", reply.get("seqId"));
        assertEquals("000", reply.get("code"));
        reply = JsonUtils.toMap(server.replies.poll(10, TimeUnit.SECONDS));
        assertEquals("person_add_resp", reply.get("cmd"));
        assertEquals("000", reply.get("code"));
        assertEquals("Bob", PersonCache.getInstance().getByPersonId("p9").getName());
        PersonCache.getInstance().deletePerson("p9");

        // the server signs with another secret: restart() takes the new address, the sign check fails
        ManagementServer wrong = serve("other", new String[]{"test_req", ""});
        pointAt(wrong.getPort(), "s3cret");
        ServiceHolder.getInstance().restart();
        reply = JsonUtils.toMap(wrong.replies.poll(10, TimeUnit.SECONDS));
        assertEquals("401", reply.get("code"));
        server.close();
        wrong.close();
    }

    @Test
    public void sendsHeartbeatsAndReconnectsAfterALostLink() throws Exception {
        AliveService.heartbeatSeconds = 1;
        AliveService.reconnectSeconds = 1;
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            server.setSoTimeout(10000);
            pointAt(server.getLocalPort(), "s3cret");
            AliveService.start(RuntimeEnvironment.getApplication());
            try (Socket first = server.accept()) {
                DataInputStream in = new DataInputStream(first.getInputStream());
                Map<String, Object> login = JsonUtils.toMap(read(in));
                assertEquals("login", login.get("cmd"));
                assertEquals(KEY, login.get("deviceKey"));
                assertEquals("s3cret", login.get("token"));
                assertEquals("heartbeat", JsonUtils.toMap(read(in)).get("cmd"));
            }
            try (Socket second = server.accept()) {
                assertTrue(read(new DataInputStream(second.getInputStream())).contains("\"login\""));
            }
        } finally {
            AliveService.heartbeatSeconds = 30;
            AliveService.reconnectSeconds = 5;
        }
    }

    private static String read(DataInputStream in) throws Exception {
        byte[] body = new byte[in.readInt()];
        in.readFully(body);
        return new String(body, StandardCharsets.UTF_8);
    }
}
