/*
 * Calls two private steps of HeartbeatService through reflection against a local PlatformServer,
 * reading the request lines that the server queues. The heartbeat test checks that the request
 * carries the device key stored under sp_key_sn and the current person and face counts. The upload
 * test checks that a record the identify callback accepts gets callback result 1 and leaves the
 * recent listing. It also checks that a record posted to an unserved path gets result 2 and stays
 * listed. setUp opens settings, HTTP and the database before the service is built, and tearDown
 * removes what the tests stored.
 */
package com.lantedor.android.tdxface.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.lantedor.android.tdxface.ui.Taps.runUntil;

import android.app.Application;

import com.lantedor.android.core.http.HttpManager;
import com.lantedor.android.core.util.GsonSpUtils;
import com.lantedor.android.tdxface.db.DatabaseManager;
import com.lantedor.android.tdxface.db.FaceRecognitionRecord;
import com.lantedor.android.tdxface.db.PersonInfo;
import com.lantedor.android.tdxface.db.dao2.FaceInfoCache;
import com.lantedor.android.tdxface.db.dao2.FaceRecognitionRecordManager;
import com.lantedor.android.tdxface.db.dao2.PersonCache;
import com.lantedor.android.tdxface.model.ServerConfig;
import com.lantedor.android.tdxface.util.DeviceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HeartbeatServiceTest {

    private static final String KEY = "ABCDEF0123456789";
    private PlatformServer server;
    private HeartbeatService service;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GsonSpUtils.init(app, "tdxface");
        GsonSpUtils.putObject("sp_key_sn", KEY);
        HttpManager.getInstance().init(app, null);
        DatabaseManager.getInstance().init(app);
        // Port 0 lets the server take a free port, which urls() reads back through getPort.
        server = new PlatformServer(0, null, 0);
        service = Robolectric.buildService(HeartbeatService.class).create().get();
    }

    @After
    public void tearDown() {
        server.stop();
        // Removes the person that the heartbeat test saves, so the counts in later runs don't
        // include it.
        PersonCache.getInstance().deletePerson("p1");
        FaceRecognitionRecordManager.getInstance().deleteAll();
        // A fresh ServerConfig drops the callback URLs that urls() saved.
        DeviceUtils.saveServerConfig(new ServerConfig());
    }

    /**
     * Both URLs share one base on the local server, so an unserved name such as "nowhere" makes
     * only that callback fail while the heartbeat still reaches the server.
     */
    private void urls(String heartbeat, String identify) {
        ServerConfig config = DeviceUtils.getServerConfig();
        String base = "http://127.0.0.1:" + server.getPort() + "/api/callback/";
        config.setHeartbeatUrl(base + heartbeat);
        config.setIdentifyCallbackUrl(base + identify);
        DeviceUtils.saveServerConfig(config);
    }

    /**
     * Invokes a no-argument private method by name on the service built in setUp; any exception it
     * throws arrives wrapped in an InvocationTargetException.
     */
    private void run(String step) throws Exception {
        Method m = HeartbeatService.class.getDeclaredMethod(step);
        m.setAccessible(true);
        m.invoke(service);
    }

    @Test
    public void heartbeatCarriesDeviceKeyAndCounts() throws Exception {
        PersonInfo person = new PersonInfo();
        person.setPersonId("p1");
        person.setName("Ann");
        PersonCache.getInstance().savePerson(person);
        urls("heartbeat", "identify");
        run("sendHeartbeat");
        // Waits up to 10 s for the first request line; poll returns null on timeout, and
        // startsWith then throws a NullPointerException.
        String request = server.requests.poll(10, TimeUnit.SECONDS);
        assertTrue(request, request.startsWith("/api/callback/heartbeat"));
        assertTrue(request, request.contains("deviceKey=" + KEY));
        // The counts are read after the send, so they match only if nothing changes the tables in
        // between.
        assertTrue(request, request.contains("personCount=" + PersonCache.getInstance().count()));
        assertTrue(request, request.contains("faceCount=" + FaceInfoCache.getInstance().count()));
    }

    @Test
    public void acceptedRecordIsMarkedSentAndRefusedOneStaysForRetry() throws Exception {
        FaceRecognitionRecordManager records = FaceRecognitionRecordManager.getInstance();
        records.deleteAll();
        records.addRecordWithType("p1", "", "face_0", "", "36.5");
        urls("heartbeat", "identify");
        run("uploadFaceRecords");
        // Read before the reply is handled, while the record is still listed; once it is marked
        // sent it drops out of this listing.
        Long sent = records.listRecentRecords(7, 10).get(0).getId();
        // the table, not the cached record, decides what the next upload lists
        runUntil(() -> records.listRecentRecords(7, 10).isEmpty());
        assertEquals(1, records.findById(sent).getCallbackResult());
        assertTrue(server.requests.poll(1, TimeUnit.SECONDS).contains("personId=p1"));

        records.addRecordWithType("p2", "", "face_0", "", "36.6");
        urls("heartbeat", "nowhere");
        run("uploadFaceRecords");
        FaceRecognitionRecord refused = records.listRecentRecords(7, 10).get(0);
        // Waits for the outcome to be written, since 0 is the result before any answer.
        runUntil(() -> records.findById(refused.getId()).getCallbackResult() != 0);
        // Result 2 marks the refused record, which stays listed for a later retry; p1's record is
        // already sent, so exactly one remains.
        assertEquals(2, records.findById(refused.getId()).getCallbackResult());
        assertEquals(1, records.listRecentRecords(7, 10).size());
    }
}
