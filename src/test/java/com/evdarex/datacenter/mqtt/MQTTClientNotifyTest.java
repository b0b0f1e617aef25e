/*
 * Runs an embedded Moquette broker on a free local port, connects the app's MQTTClient to it, and
 * publishes JSON notifies on the user's topic from the broker side. A Collector on the client's
 * event bus queues each MQTTEvent. next() takes them one at a time and checks the topic and type
 * before the test parses the message into a notify class with Gson. The subscription is requested
 * before connecting, and the test waits for it to succeed before publishing, because a
 * non-retained message on a topic with no subscriber is not delivered. The second test checks
 * connect's answers for a repeated connect, for a port nothing listens on, and for a retry.
 */
package com.evdarex.datacenter.mqtt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.event.MQTTEvent;
import com.evdarex.datacenter.notify.Constants;
import com.evdarex.datacenter.notify.MoLiaoCallRoomClosedNotify;
import com.evdarex.datacenter.notify.MoLiaoMQTTIntimacyLevelUpNotify;
import com.evdarex.datacenter.notify.MoLiaoMQTTLevelChangedNotify;
import com.evdarex.datacenter.notify.RoomSendGiftNotify;
import com.google.gson.Gson;

import io.moquette.broker.Server;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Notifies that a broker on 127.0.0.1 publishes reach the client's bus as MQTTEvents whose
 * messages parse into the notify classes, as the call, gift and level handlers read them (the
 * login repository's own dispatch is in MQTTNotifyDispatchTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MQTTClientNotifyTest {
    /**
     * Published with a trailing slash. next() expects the client to report the topic without it.
     */
    private static final String TOPIC = "t/p/user/42/";

    /**
     * Filled by the bus subscriber and drained by next(), which waits up to ten seconds for each
     * message.
     */
    private final BlockingQueue<Object> received = new LinkedBlockingQueue<>();
    private Server broker;
    private int port;
    private MQTTClient client;

    /**
     * Registered on the client's own bus, so it receives every MQTTEvent the client posts there.
     */
    public class Collector {
        @Subscribe
        public void onMQTT(MQTTEvent event) {
            received.add(event);
        }
    }

    @Before
    public void setUp() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
        port = freePort();
        // Anonymous access with persistence and telemetry switched off gives a broker that needs
        // no credentials, keeps no store on disk and sends no telemetry.
        Properties properties = new Properties();
        properties.setProperty("host", "127.0.0.1");
        properties.setProperty("port", String.valueOf(port));
        properties.setProperty("allow_anonymous", "true");
        properties.setProperty("persistence_enabled", "false");
        properties.setProperty("telemetry_enabled", "false");
        broker = new Server();
        broker.startServer(properties);
    }

    @After
    public void tearDown() {
        // client is still null if a test failed before creating it. destroy drops its connection
        // before the broker stops.
        if (client != null) {
            client.destroy();
        }
        broker.stopServer();
    }

    /**
     * Binds port 0 to learn a free port and closes it at once. The port is free at that moment but
     * not reserved, and the second test relies on nothing listening on it.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Connects and waits for the answer: null on success, else "code message". */
    private static String connect(MQTTClient mqttClient, int port) throws InterruptedException {
        BlockingQueue<String> result = new LinkedBlockingQueue<>();
        // The listener may answer on another thread, so the answer goes through a queue. Success
        // is stored as an empty string so that poll can tell it apart from no answer at all.
        mqttClient.connect("127.0.0.1", String.valueOf(port), "client-42", "u42", "R|token42", true, "token42", 0,
                new MQTTClient.MQTTConnectListener() {
                    @Override
                    public void onSuccess() {
                        result.add("");
                    }

                    @Override
                    public void onFailed(int code, String message) {
                        result.add(code + " " + message);
                    }
                });
        // A null after ten seconds means neither callback fired. The test then fails instead of
        // treating it as success.
        String answer = result.poll(10, TimeUnit.SECONDS);
        assertNotNull("no connect answer", answer);
        return answer.isEmpty() ? null : answer;
    }

    private void publish(String json) {
        // internalPublish sends as a client named backend, at QoS 1 and not retained, so only a
        // subscriber present at that moment receives the message.
        broker.internalPublish(MqttMessageBuilders.publish()
                .topicName(TOPIC)
                .qos(MqttQoS.AT_LEAST_ONCE)
                .retained(false)
                .payload(Unpooled.copiedBuffer(json, StandardCharsets.UTF_8))
                .build(), "backend");
    }

    /** The next message, its topic without the trailing "/", and its notify type. */
    private String next(int type) throws Exception {
        // Messages are taken in arrival order, so the type check fails if a message arrives out of
        // turn or an extra one slips in.
        MQTTEvent event = (MQTTEvent) received.poll(10, TimeUnit.SECONDS);
        assertNotNull("no message", event);
        assertEquals("t/p/user/42", event.getTopic());
        assertEquals(type, new JSONObject(event.getMessage()).getInt("type"));
        return event.getMessage();
    }

    @Test
    public void callGiftAndLevelNotifiesArriveAndParse() throws Exception {
        client = new MQTTClient();
        client.getEventBus().register(new Collector());
        BlockingQueue<Boolean> subscribed = new LinkedBlockingQueue<>();
        // Requested before any connection exists. The listener's outcome is queued so the test can
        // wait for it after connecting.
        client.subscribe(new MQTTClient.TopicInfo(TOPIC, MQTTClient.TOPIC_TYPE_READ, 1), new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                subscribed.add(true);
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                subscribed.add(false);
            }
        });
        assertNull(connect(client, port));
        assertTrue(client.isConnected());
        // the topic is subscribed once connected; notifies are published after that
        assertEquals(Boolean.TRUE, subscribed.poll(10, TimeUnit.SECONDS));
        Gson gson = new Gson();

        // call
        publish("{\"type\":7005,\"time\":1700000000001,\"data\":{\"callId\":99}}");
        // Gson maps time and data.callId onto the notify, so both a nested field and a long
        // timestamp are checked.
        MoLiaoCallRoomClosedNotify call = gson.fromJson(next(Constants.TYPE_MO_LIAO_CALL_ROOM_CLOSED),
                MoLiaoCallRoomClosedNotify.class);
        assertEquals(99, call.getData().getCallId());
        assertEquals(1700000000001L, call.getTime());

        // gift: users and gifts as the gift handler reads them
        publish("{\"type\":4000,\"time\":1700000000002,\"data\":{\"sender\":{\"userId\":7,\"nickName\":\"s\"},"
                + "\"receiver\":{\"userId\":42},\"gift\":{\"id\":3},\"amount\":2,\"price\":10,\"lottery\":500}}");
        RoomSendGiftNotify gift = gson.fromJson(next(Constants.TYPE_ROOM_SEND_GIFT), RoomSendGiftNotify.class);
        assertEquals(7, gift.getData().getSender().getUserId());
        // getShowName gives back the published nickName for the sender.
        assertEquals("s", gift.getData().getSender().getShowName());
        assertEquals(42, gift.getData().getReceiver().getUserId());
        assertEquals(3, gift.getData().getGift().getId());
        // No srcGift was published, so it stays null and is not filled with a default object.
        assertNull(gift.getData().getSrcGift());
        assertEquals(2, gift.getData().getAmount());
        assertEquals(10, gift.getData().getPrice());
        assertEquals(500, gift.getData().getLottery());

        // level: the self user's level and the intimacy level with another user
        publish("{\"type\":1001003,\"time\":1700000000003,\"data\":{\"level\":12}}");
        MoLiaoMQTTLevelChangedNotify level = gson.fromJson(next(Constants.TYPE_MO_LIAO_MQTT_LEVEL_CHANGED),
                MoLiaoMQTTLevelChangedNotify.class);
        assertEquals(12, level.getData().getLevel());
        publish("{\"type\":1001012,\"time\":1700000000004,\"data\":{\"userId\":7,\"intimacy\":52.5}}");
        MoLiaoMQTTIntimacyLevelUpNotify intimacy = gson.fromJson(next(Constants.TYPE_MO_LIAO_MQTT_INTIMACY_LEVEL_UP),
                MoLiaoMQTTIntimacyLevelUpNotify.class);
        assertEquals(7, intimacy.getData().getUserId());
        // The payload's intimacy is fractional, so 52.5 shows that it is not truncated to a whole
        // number.
        assertEquals(52.5, intimacy.getData().getIntimacy(), 0);
    }

    @Test
    public void secondConnectAndUnreachableBrokerAreRefusedAndAFailedConnectIsTriedAgain() throws Exception {
        client = new MQTTClient();
        assertNull(connect(client, port));
        // A second connect on a client that is already connected answers with
        // CONNECT_CODE_CONNECTION_ALREADY_EXIST, a space and a message, following connect()'s
        // "code message" format.
        assertTrue(connect(client, port).startsWith(MQTTClient.CONNECT_CODE_CONNECTION_ALREADY_EXIST + " "));

        MQTTClient other = new MQTTClient();
        // freePort gives a port with no listener, so this attempt fails with CONNECT_CODE_FAILED
        // and the client stays unconnected.
        assertTrue(connect(other, freePort()).startsWith(MQTTClient.CONNECT_CODE_FAILED + " "));
        assertFalse(other.isConnected());
        // The same client object then reaches the live broker, which shows that a failed attempt
        // leaves it able to try again.
        assertNull(connect(other, port));
        assertTrue(other.isConnected());
        // other is not held in the client field, so it is destroyed here and not in tearDown.
        other.destroy();
    }
}
