package info.mqtt.android.service;

import android.content.Context;
import android.util.Log;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.ScheduledExecutorPingSender;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Stand-in for the Android MQTT service client: the same calls, run in this process on the paho
 * asynchronous client (no service, messages kept in memory). Callbacks come on paho's threads;
 * a failure to start an action goes to that action's listener.
 */
public class MqttAndroidClient {
    private static final String TAG = "MqttAndroidClient";

    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(10, r -> {
        Thread thread = new Thread(r, "mqtt");
        thread.setDaemon(true);
        return thread;
    });
    private final MqttAsyncClient client;

    /**
     * The context is ignored, whereas the service client uses it to bind to its background
     * service.
     */
    public MqttAndroidClient(Context context, String serverURI, String clientId) {
        try {
            client = new MqttAsyncClient(serverURI, clientId, new MemoryPersistence(),
                    new ScheduledExecutorPingSender(executor), executor);
        } catch (MqttException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getClientId() {
        return client.getClientId();
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    public void setCallback(MqttCallback callback) {
        client.setCallback(callback);
    }

    /**
     * Returns no token, unlike the service client, whose connect, subscribe and publish each hand
     * back the action's token.
     */
    public void connect(MqttConnectOptions options, Object userContext, IMqttActionListener callback) {
        try {
            client.connect(options, userContext, callback);
        } catch (MqttException e) {
            callback.onFailure(null, e);
        }
    }

    public void reconnect() throws MqttException {
        client.reconnect();
    }

    public void subscribe(String topic, int qos, Object userContext, IMqttActionListener callback) {
        try {
            client.subscribe(topic, qos, userContext, callback);
        } catch (MqttException e) {
            callback.onFailure(null, e);
        }
    }

    public void unsubscribe(String topic) {
        try {
            client.unsubscribe(topic);
        } catch (MqttException e) {
            Log.w(TAG, "unsubscribe " + topic, e);
        }
    }

    public void publish(String topic, byte[] payload, int qos, boolean retained, Object userContext,
                        IMqttActionListener callback) {
        try {
            client.publish(topic, payload, qos, retained, userContext, callback);
        } catch (MqttException e) {
            callback.onFailure(null, e);
        }
    }

    /** Disconnects, then closes the client and ends its threads: it is not used again. */
    public void disconnect() {
        // Closing the client and ending the thread pool here differs from the service client,
        // which can connect again after a disconnect.
        try {
            client.disconnect(null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    close();
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    close();
                }
            });
        } catch (MqttException e) {
            close();
        }
    }

    /** There is no service to unbind from. */
    public void unregisterResources() {
    }

    private void close() {
        try {
            client.close();
        } catch (MqttException e) {
            Log.w(TAG, "close", e);
        }
        executor.shutdown();
    }
}
