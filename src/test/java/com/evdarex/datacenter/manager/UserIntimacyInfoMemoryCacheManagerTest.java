/*
 * Checks the intimacy memory cache against a local HTTP server that answers every intimacy request
 * with an intimacy of twice each user id and records each request's id list. setUp points
 * HttpMethods at that server and starts the singleton manager only if it is not yet on
 * VerifyRepository's bus. It also installs a listener that turns each callback into a string in
 * changes. The tests read through the manager and use await to run the Robolectric main looper
 * until the expected callbacks land, then check the request batches and the cached values. The
 * level-up test sends an MQTT event in through VerifyRepository.
 */
package com.evdarex.datacenter.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdarex.datacenter.event.MQTTEvent;
import com.evdarex.datacenter.http.HttpMethods;
import com.evdarex.datacenter.manager.beans.TUserIntimacyInfo;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * The intimacy cache asks the server for the users it lacks, a hundred at a time, answers later
 * lookups from memory, and takes the level-up pushes of MQTT.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserIntimacyInfoMemoryCacheManagerTest {
    private HttpServer server;
    /** The user ids of each intimacy request, in order. */
    private final List<List<Long>> batches = new ArrayList<>();
    /**
     * Holds one entry per listener callback, either "changed N" or "level up id intimacy". The
     * tests count or read these entries after running the main looper.
     */
    private final List<String> changes = new ArrayList<>();
    /**
     * The two tests use ids that don't overlap (1 to 250, and 900), so anything cached by one
     * can't answer a lookup in the other.
     */
    private final UserIntimacyInfoMemoryCacheManager manager = UserIntimacyInfoMemoryCacheManager.getInstance();

    @Before
    public void setUp() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        // Port 0 on loopback lets the OS pick a free port. The real port is read back from
        // getAddress to build the base URL.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/user/info/intimacy", exchange -> {
            String form = read(exchange.getRequestBody());
            // The body is a form whose value, after the first '=', is a URL-encoded JSON array of
            // ids. For example, %5B1%2C2%5D decodes to [1,2].
            String json = URLDecoder.decode(form.substring(form.indexOf('=') + 1), "UTF-8");
            List<Long> ids = new Gson().fromJson(json, new TypeToken<List<Long>>() {
            }.getType());
            // The handler runs on the server's own thread while the test reads batches, so both
            // this write and batchCount take the same lock.
            synchronized (batches) {
                batches.add(ids);
            }
            StringBuilder users = new StringBuilder();
            // Builds one user object per requested id with an intimacy of id*2, so id 7 comes back
            // as 14. The ternary puts a comma before every object except the first.
            for (Long id : ids) {
                users.append(users.length() == 0 ? "" : ",")
                        .append("{\"userId\":").append(id).append(",\"intimacy\":").append(id * 2).append('}');
            }
            // Code 0 with the users under data.users is the envelope the manager is expected to
            // parse.
            byte[] bytes = ("{\"code\":0,\"data\":{\"users\":[" + users + "]}}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Must run before any lookup so that the manager's requests reach this server.
        HttpMethods.getInstance().setBaseUrl("http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort());
        // UserRepository starts the manager where the app uses it; a bare start is only for a fresh process
        if (!VerifyRepository.getInstance().getEventBus().isRegistered(manager)) {
            manager.init();
        }
        manager.setListener(new UserIntimacyInfoMemoryCacheManager.Listener() {
            @Override
            public void onUserIntimacyInfoChanged(UserIntimacyInfoMemoryCacheManager sender, List<TUserIntimacyInfo> users) {
                changes.add("changed " + users.size());
            }

            @Override
            public void onUserIntimacyLevelUp(UserIntimacyInfoMemoryCacheManager sender, TUserIntimacyInfo info) {
                changes.add("level up " + info.getUserId() + " " + info.getIntimacy());
            }
        });
    }

    @After
    public void tearDown() {
        // Clearing the listener keeps late responses from adding to a list that no test reads any
        // more.
        manager.setListener(null);
        server.stop(0);
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    /**
     * Polls up to 500 rounds, each running the main looper and then sleeping 10 ms, so about five
     * seconds in all. The final idle and assert fail the test if the condition still doesn't hold.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    private int batchCount() {
        synchronized (batches) {
            return batches.size();
        }
    }

    @Test
    public void missesAreFetchedInBatchesOfAHundredThenServedFromMemory() throws Exception {
        Set<Long> ids = new LinkedHashSet<>();
        for (long id = 1; id <= 250; id++) {
            ids.add(id);
        }

        // All 250 ids are misses. The test expects a result with one slot per id, and the first
        // slot is null because nothing is cached yet.
        List<TUserIntimacyInfo> first = manager.getUserIntimacyInfosNullable(ids, false);
        assertEquals(250, first.size());
        assertNull(first.get(0));
        // asking again while they load queues nothing new
        manager.getUserIntimacyInfosNullable(ids, false);
        // Three change callbacks, one per answered batch, show that every request has come back.
        await(() -> changes.size() == 3);

        assertEquals(3, batchCount());
        assertEquals(100, batches.get(0).size());
        assertEquals(100, batches.get(1).size());
        assertEquals(50, batches.get(2).size());
        // The third batch starts at id 201, so the ids go out in the set's insertion order, split
        // as 1–100, 101–200 and 201–250.
        assertEquals(Long.valueOf(201), batches.get(2).get(0));

        List<TUserIntimacyInfo> cached = manager.getUserIntimacyInfosNullable(ids, false);
        // Slot 6 holds id 7, which the server answered with 7*2 = 14.
        assertEquals(7 * 2, cached.get(6).getIntimacy(), 0);
        assertEquals(250 * 2, cached.get(249).getIntimacy(), 0);
        // Gives any stray request time to reach the server. The count staying at 3 shows that the
        // cached lookup sent nothing.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, batchCount());
    }

    @Test
    public void aLevelUpPushUpdatesTheCachedIntimacy() throws Exception {
        Set<Long> ids = new LinkedHashSet<>();
        ids.add(900L);
        manager.getUserIntimacyInfosNullable(ids, false);
        // Loads id 900 first, so the push updates an entry that is already in the cache.
        await(() -> manager.getUserIntimacyInfosNullable(ids, false).get(0) != null);

        // Enters through VerifyRepository, as a received MQTT event would, so the manager hears it
        // on that repository's bus.
        VerifyRepository.getInstance().onMQTTNotify(new MQTTEvent("user",
                "{\"type\":1001012,\"data\":{\"userId\":900,\"intimacy\":5000}}"));
        shadowOf(Looper.getMainLooper()).idle();

        // The listener prints the intimacy as a double, which is why the pushed 5000 appears as
        // 5000.0.
        assertEquals("level up 900 5000.0", changes.get(changes.size() - 1));
        assertEquals(5000, manager.getUserIntimacyInfosNullable(ids, false).get(0).getIntimacy(), 0);
    }
}
