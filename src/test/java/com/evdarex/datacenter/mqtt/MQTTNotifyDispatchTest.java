/*
 * Starts an embedded broker, registers VerifyRepository on a new MQTTClient's bus, connects that
 * client, and waits in setUp until the user topic is subscribed. Messages published from the
 * broker reach the repository as MQTTEvents. The test's Collector sits on the repository's own bus
 * and records the typed notifies it posts. await runs the Robolectric main looper, where the
 * repository's handling runs, until a condition holds or ten seconds pass. The tests check that
 * level and gift messages come out typed and in order, and that a notify listing tokens ends the
 * local session only when the current token is in the list.
 */
package com.evdarex.datacenter.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.notify.RoomGiftSentNotify;
import com.evdarex.datacenter.notify.UserLevelChangedNotify;
import com.evdarex.datacenter.proxy.SelfInfoProxy;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.VerifyRepository;

import io.moquette.broker.Server;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * Notifies that a broker on 127.0.0.1 publishes on the user's topic go from the MQTT client to
 * the login repository, which acts on them or hands them on as typed notifies.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MQTTNotifyDispatchTest {
    private static final String TOPIC = "t/p/user/42";

    /**
     * await's condition reads this list between looper runs while the collector appends to it.
     */
    private final List<Object> posted = new CopyOnWriteArrayList<>();
    private Server broker;
    private MQTTClient client;

    /**
     * Listens on the repository's bus, not the client's, so it sees only what the repository
     * passes on.
     */
    public class Collector {
        @Subscribe
        public void onLevel(UserLevelChangedNotify notify) {
            posted.add(notify);
        }

        @Subscribe
        public void onGift(RoomGiftSentNotify notify) {
            posted.add(notify);
        }
    }

    @Before
    public void setUp() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        int port;
        // Takes a free port and releases it at once so that the broker can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Properties properties = new Properties();
        properties.setProperty("host", "127.0.0.1");
        properties.setProperty("port", String.valueOf(port));
        properties.setProperty("allow_anonymous", "true");
        properties.setProperty("persistence_enabled", "false");
        properties.setProperty("telemetry_enabled", "false");
        broker = new Server();
        broker.startServer(properties);

        // as the login does: the repository listens on the client's bus before it connects
        VerifyRepository repository = VerifyRepository.getInstance();
        // The collector is registered before the client exists, so no typed notify posted after
        // connecting can be missed.
        repository.getEventBus().register(new Collector());
        client = new MQTTClient();
        // This registration is the only path shown by which MQTTEvents reach the repository.
        // Without it, nothing would be dispatched.
        client.getEventBus().register(repository);
        // the topic is subscribed once connected; notifies are published after that
        AtomicBoolean subscribed = new AtomicBoolean();
        client.subscribe(new MQTTClient.TopicInfo(TOPIC, MQTTClient.TOPIC_TYPE_READ, 1), new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                subscribed.set(true);
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
            }
        });
        // No connect listener is passed, because setUp waits on the subscription the connection
        // leads to, not on the connect itself.
        client.connect("127.0.0.1", String.valueOf(port), "client-42", "u42", "R|token42", true, "token42", 0, null);
        // onFailure sets nothing, so a failed subscription shows up as await timing out after ten
        // seconds.
        await(subscribed::get);
    }

    @After
    public void tearDown() {
        client.destroy();
        broker.stopServer();
    }

    private void publish(String json) {
        // QoS 1, not retained, and sent as a client named backend, so only the client already
        // subscribed receives it.
        broker.internalPublish(MqttMessageBuilders.publish()
                .topicName(TOPIC)
                .qos(MqttQoS.AT_LEAST_ONCE)
                .retained(false)
                .payload(Unpooled.copiedBuffer(json, StandardCharsets.UTF_8))
                .build(), "backend");
    }

    /** Runs the main looper (where the repository handles notifies) until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Stops on wall-clock time and fails with "timed out" once ten seconds pass without the
        // condition holding.
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(10);
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void levelAndGiftNotifiesAreHandedOnTyped() throws Exception {
        // The level message goes out first, so if arrival order is kept, posted.get(0) must be the
        // level notify.
        publish("{\"type\":1015,\"time\":1700000000000,\"data\":{\"level\":12}}");
        publish("{\"type\":2005,\"time\":1700000000001,\"data\":{\"sender\":{\"userId\":7,\"nickName\":\"s\"},"
                + "\"receiver\":{\"userId\":42},\"gift\":{\"id\":3},\"amount\":2}}");
        // Both publishes must be handled before the assertions read posted.
        await(() -> posted.size() == 2);

        // handed on in the order they arrived
        UserLevelChangedNotify level = (UserLevelChangedNotify) posted.get(0);
        assertEquals(12, level.getData().getLevel());
        RoomGiftSentNotify gift = (RoomGiftSentNotify) posted.get(1);
        assertEquals(7, gift.getData().getSender().getUserId());
        assertEquals("s", gift.getData().getSender().getShowName());
        assertEquals(42, gift.getData().getReceiver().getUserId());
        assertEquals(3, gift.getData().getGift().getId());
        assertEquals(2, gift.getData().getAmount());
    }

    @Test
    public void tokenNotifyEndsOnlyTheSessionOfAListedToken() throws Exception {
        // Gives the session a token for the token notifies below to be compared with.
        SelfInfoProxy.getInstance().setToken("token42");

        // another device's token: this session stays
        publish("{\"type\":0,\"time\":1700000000000,\"data\":{\"tokens\":[\"other\"]}}");
        // A level notify published after the token notify gives something to wait for. Once it is
        // posted, the earlier token notify has been handled too, as the ordering test shows.
        publish("{\"type\":1015,\"time\":1700000000001,\"data\":{\"level\":1}}");
        await(() -> posted.size() == 1);
        // Only "other" was listed, so the local token is unchanged.
        assertEquals("token42", SelfRepository.getInstance().getSelfTokenFromLocal());

        // This list includes the current token and comes with punish info, so the session should
        // end.
        publish("{\"type\":0,\"time\":1700000000002,\"data\":{\"tokens\":[\"other\",\"token42\"],"
                + "\"punishInfo\":{\"endTime\":1800000000000,\"reason\":\"spam\"}}}");
        // The local token turning null is the sign that the session ended. The proxy's token is
        // then checked to be cleared as well.
        await(() -> SelfRepository.getInstance().getSelfTokenFromLocal() == null);
        assertNull(SelfInfoProxy.getInstance().getToken());
    }
}
