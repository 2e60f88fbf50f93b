/*
 * Drives AliveService against local servers over loopback TCP. The device logs in with the key
 * stored as sp_key_sn and the ServerConfig secret as token, answers each command with a matching
 * _resp, and answers a command signed with another secret with 401. It sends heartbeats and logs
 * in again after a dropped link. Command effects land on the relay file, EventBus, device settings
 * and the person and face caches. Every test points ServerConfig at its server before
 * AliveService.start, and tearDown stops the service and resets the config.
 */
package com.lantedor.android.tdxface.alive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;

import com.brivilin.facesdk.FaceTrackV2Test;
import com.lantedor.android.tdxface.db.dao2.FaceInfoCache;

import com.lantedor.android.core.util.GsonSpUtils;
import com.lantedor.android.core.util.JsonUtils;
import com.lantedor.android.tdxface.db.DatabaseManager;
import com.lantedor.android.tdxface.db.dao2.PersonCache;
import com.lantedor.android.tdxface.device.DeviceFactory;
import com.lantedor.android.tdxface.event.EvtShowMessage;
import com.lantedor.android.tdxface.model.ServerConfig;
import com.lantedor.android.tdxface.util.DeviceUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import standin.ManagementServer;
import standin.devices.DeviceDir;

@RunWith(RobolectricTestRunner.class)
public class AliveServiceTest {

    /**
     * Written as sp_key_sn before each test; the login frame must carry it as deviceKey.
     */
    private static final String KEY = "ABCDEF0123456789";
    /**
     * File the open-door command is expected to set to "1", read through DeviceDir.
     */
    private static final String RELAY = "sysfs/sys/class/custom_class/custom_dev/relay";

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

    /**
     * Only host, port, secret and protocol change on the stored config; the secret is also what
     * login sends as token.
     */
    private static void pointAt(int port, String secret) {
        ServerConfig config = DeviceUtils.getServerConfig();
        config.setHost("127.0.0.1");
        config.setPort(port);
        config.setSecret(secret);
        config.setProtocol("tcp");
        DeviceUtils.saveServerConfig(config);
    }

    private static ManagementServer serve(String secret, String[]... commands) throws Exception {
        // Port 0 lets the system pick a free port, read back with getPort. Each array is a command
        // name and its data, and the tests expect replies in the order listed.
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
        // The status is checked after the first reply has arrived, when login must already be
        // done; seqId "1" ties the reply to the first command.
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
        // The device keeps secret s3cret while this server signs with other, so the sign check
        // must fail and the reply code is 401.
        pointAt(wrong.getPort(), "s3cret");
        ServiceHolder.getInstance().restart();
        reply = JsonUtils.toMap(wrong.replies.poll(10, TimeUnit.SECONDS));
        assertEquals("401", reply.get("code"));
        server.close();
        wrong.close();
    }

    @Test
    public void sendsHeartbeatsAndReconnectsAfterALostLink() throws Exception {
        // Both intervals drop to one second so the heartbeat and the reconnect arrive within the
        // 10 s accept timeout; the finally block puts back 30 and 5.
        AliveService.heartbeatSeconds = 1;
        AliveService.reconnectSeconds = 1;
        // Backlog 5, bound to loopback; here the test plays the server side by hand, reading raw
        // frames instead of using ManagementServer.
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
                // The frame after login must be a heartbeat, sent within about heartbeatSeconds.
                assertEquals("heartbeat", JsonUtils.toMap(read(in)).get("cmd"));
            }
            // Closing the first socket drops the link; the service must connect again and send
            // login on a new connection.
            try (Socket second = server.accept()) {
                assertTrue(read(new DataInputStream(second.getInputStream())).contains("\"login\""));
            }
        } finally {
            AliveService.heartbeatSeconds = 30;
            AliveService.reconnectSeconds = 5;
        }
    }

    /**
     * Contents of every EvtShowMessage delivered while this test object is registered with
     * EventBus; only commandGroupsAnswer000AndTakeEffect registers it.
     */
    private final List<String> shown = new java.util.ArrayList<>();

    @Subscribe
    public void onShow(EvtShowMessage evt) {
        shown.add(evt.getContent());
    }

    /** Each remaining command group answers its _resp with "000" and its change shows in the app; a bad passtime gets "400". */
    @Test
    public void commandGroupsAnswer000AndTakeEffect() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DatabaseManager.getInstance().init(RuntimeEnvironment.getApplication());
        DeviceFactory.getInstance().init();
        // Registering before start means the event from show_msg_req cannot be posted before a
        // subscriber exists.
        EventBus.getDefault().register(this);
        // The first passtime allows only 00:00:00 to 00:00:01. The second would allow almost the
        // whole day, but its second segment starts at 10:00:00 and ends at 09:00:00.
        ManagementServer server = serve("s3cret",
                new String[]{"open_door_req", ""},
                new String[]{"show_msg_req", "Welcome"},
                new String[]{"mask_config_set_req", "{\"isMaskOpen\":1,\"isVoiceOpen\":2,\"voiceContext\":\"Mask on\"}"},
                new String[]{"heartbeat_url_set_req", "http://127.0.0.1:8090/hb"},
                new String[]{"person_add_req", "{\"id\":\"p7\",\"name\":\"Ann\"}"},
                new String[]{"passtime_add_req", "{\"personId\":\"p7\",\"passtime\":\"00:00:00,00:00:01\"}"},
                new String[]{"passtime_add_req", "{\"personId\":\"p7\",\"passtime\":\"00:00:00,23:59:59,10:00:00,09:00:00\"}"},
                new String[]{"face_find_req", "p7"},
                new String[]{"person_add_req", "{\"id\":\"p5\",\"name\":\"Eve\"}"},
                new String[]{"person_add_req", "{\"id\":\"p6\",\"name\":\"Dan\"}"},
                new String[]{"person_list_find_req", "{\"index\":0,\"length\":2}"},
                new String[]{"person_list_find_req", "{\"index\":1,\"length\":2}"});
        pointAt(server.getPort(), "s3cret");
        AliveService.start(RuntimeEnvironment.getApplication());
        try {
            next(server, "open_door_resp");
            assertEquals("1", DeviceDir.read(RELAY));
            next(server, "show_msg_resp");
            assertEquals(Arrays.asList("Welcome"), shown);
            next(server, "mask_config_set_resp");
            assertEquals(Integer.valueOf(1), DeviceUtils.getMaskConfig().getIsMaskOpen());
            assertEquals("Mask on", DeviceUtils.getMaskConfig().getVoiceContext());
            next(server, "heartbeat_url_set_resp");
            assertEquals("http://127.0.0.1:8090/hb", DeviceUtils.getHeartbeatUrl());
            assertEquals("http://127.0.0.1:8090/hb", DeviceUtils.getServerConfig().getHeartbeatUrl());
            next(server, "person_add_resp");
            next(server, "passtime_add_resp");
            // With only the one-second window stored, the person is outside passtime when the test
            // runs.
            assertFalse(PersonCache.getInstance().isWithinPasstime("p7"));
            // a bad second segment is refused and leaves the person's passtimes as they were
            Map<String, Object> refused = JsonUtils.toMap(server.replies.poll(10, TimeUnit.SECONDS));
            assertEquals("passtime_add_resp", refused.get("cmd"));
            assertEquals("400", refused.get("code"));
            // Had the refused command stored its valid first segment, 00:00:00 to 23:59:59, this
            // check would turn true, so false shows nothing from it was kept.
            assertFalse(PersonCache.getInstance().isWithinPasstime("p7"));
            Object faces = next(server, "face_find_resp").get("data");
            // p7 has no registered faces, so data may be missing or an empty list.
            assertTrue(faces == null || ((List<?>) faces).isEmpty());
            next(server, "person_add_resp");
            next(server, "person_add_resp");
            Set<Object> listed = new HashSet<>();
            // Three persons p5, p6 and p7 with length 2 give pages of 2 and 1 records. Index 1
            // returning one record shows that index counts pages; as a record offset it would
            // return two.
            for (int page = 0; page < 2; page++) {
                Map<?, ?> data = (Map<?, ?>) next(server, "person_list_find_resp").get("data");
                assertEquals(3, ((Number) ((Map<?, ?>) data.get("pageInfo")).get("total")).intValue());
                List<?> records = (List<?>) data.get("records");
                assertEquals(page == 0 ? 2 : 1, records.size());
                for (Object record : records) {
                    listed.add(((Map<?, ?>) record).get("id"));
                }
            }
            // The union of both pages must be exactly the three ids, so the pages neither overlap
            // nor skip anyone.
            assertEquals(new HashSet<>(Arrays.asList("p5", "p6", "p7")), listed);
        } finally {
            EventBus.getDefault().unregister(this);
            // Passtimes are removed before the person they belong to.
            PersonCache.getInstance().deletePasstimes("p7");
            for (String id : new String[]{"p5", "p6", "p7"}) {
                PersonCache.getInstance().deletePerson(id);
            }
            server.close();
        }
    }

    /** face_add_req behind the face SDK's checks, set up in test code as FaceSdkHolderTest does. */
    @Test
    public void faceAddRegistersTheFaceForThePerson() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DatabaseManager.getInstance().init(RuntimeEnvironment.getApplication());
        // Sets up face tracking behind its licence check in test code, so face_add_req can detect
        // a face in the image.
        FaceTrackV2Test.trackBehindLicence(RuntimeEnvironment.getApplication());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        FaceTrackV2Test.face(90, 40, 140, 170, 60, 50).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The PNG bytes travel as standard Base64 in imgBase64, next to the personId the face
        // belongs to.
        String face = "{\"personId\":\"p8\",\"imgBase64\":\"" + java.util.Base64.getEncoder().encodeToString(png.toByteArray()) + "\"}";
        ManagementServer server = serve("s3cret", new String[]{"person_add_req", "{\"id\":\"p8\",\"name\":\"Cy\"}"},
                new String[]{"face_add_req", face});
        pointAt(server.getPort(), "s3cret");
        AliveService.start(RuntimeEnvironment.getApplication());
        try {
            next(server, "person_add_resp");
            next(server, "face_add_resp");
            // One stored face record for p8 shows the image was accepted.
            assertEquals(1, FaceInfoCache.getInstance().listByPersonId("p8").size());
        } finally {
            PersonCache.getInstance().deletePerson("p8");
            server.close();
        }
    }

    private static Map<String, Object> next(ManagementServer server, String cmd) throws Exception {
        // Waits up to 10 s for the next reply, checks its command name and success code "000", and
        // returns the whole reply for data checks.
        Map<String, Object> reply = JsonUtils.toMap(server.replies.poll(10, TimeUnit.SECONDS));
        assertEquals(cmd, reply.get("cmd"));
        assertEquals("000", reply.get("code"));
        return reply;
    }

    private static String read(DataInputStream in) throws Exception {
        // A frame is a 4-byte big-endian length followed by that many UTF-8 bytes; readFully
        // blocks until the whole body has arrived.
        byte[] body = new byte[in.readInt()];
        in.readFully(body);
        return new String(body, StandardCharsets.UTF_8);
    }
}
