/*
 * Wraps one MqttAndroidClient behind connect, subscribe, publish and destroy calls, and posts
 * incoming messages to the inherited event bus. connect stores the settings and builds the client.
 * Its callback reports the first successful connect once, then subscribes every recorded topic
 * each time a connection completes. Subscriptions are kept in a list guarded by mTopicLock and
 * replayed after reconnects. mClientLock is held while the client reference is created or cleared,
 * and code that needs both locks takes mClientLock first. When the connection drops, a fixed-delay
 * task stored in a static map keyed by client id keeps calling reconnect until connected, then
 * resubscribes and cancels itself.
 */
package com.evdarex.datacenter.mqtt;

import android.util.Log;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;

import com.aliyun.aliyunface.utils.StringUtil;
import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.evdarex.core.utils.CommonUtil;
import com.evdarex.datacenter.R;
import com.evdarex.datacenter.base.EventDispatcher;
import com.evdarex.datacenter.event.MQTTEvent;
import com.evdarex.datacenter.notify.SYSTokenExpireNotify;
import com.evdarex.datacenter.notify.SYSTokenInvalidNotify;

import info.mqtt.android.service.MqttAndroidClient;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public final class MQTTClient extends EventDispatcher {
    private static final String TAG = MQTTClient.class.getSimpleName();

    /**
     * Access modes a TopicInfo can be tagged with. The TopicType annotation below has source
     * retention, so it limits the type argument only for tooling, not at run time.
     */
    public static final String TOPIC_TYPE_READ = "R";
    public static final String TOPIC_TYPE_WRITE = "W";
    public static final String TOPIC_TYPE_READ_WRITE = "RW";

    @StringDef(value = {
            TOPIC_TYPE_READ,
            TOPIC_TYPE_WRITE,
            TOPIC_TYPE_READ_WRITE
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface TopicType {
    }

    /**
     * Result codes for MQTTConnectListener.onFailed. connect reports FAILED when the broker
     * connect fails and CONNECTION_ALREADY_EXIST when a client already exists, and destroy reports
     * CANCEL to a callback still waiting.
     */
    public static final int CONNECT_CODE_OK = 0;
    public static final int CONNECT_CODE_FAILED = 1;
    public static final int CONNECT_CODE_CANCEL = 2;
    public static final int CONNECT_CODE_CONNECTION_ALREADY_EXIST = 3;

    @IntDef(value = {
            CONNECT_CODE_OK,
            CONNECT_CODE_FAILED,
            CONNECT_CODE_CANCEL,
            CONNECT_CODE_CONNECTION_ALREADY_EXIST
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConnectCode {
    }

    /**
     * Every subscribe call appends here, so this list is the set replayed on each completed
     * connection; it is guarded by mTopicLock.
     */
    private final List<TopicListenerWrapper> mWrappers = new ArrayList<>();
    private final Object mClientLock = new Object();
    private final Object mTopicLock = new Object();

    private String mServerURI;
    private String mClientId;
    private String mUsername;
    private String mPassword;
    private boolean mCleanSession;
    private String mToken;
    private long mExpireTime;
    /**
     * Pending result listener for the current connect attempt. It is cleared after its first
     * success or failure report, or by destroy, so each attempt notifies at most once.
     */
    @Nullable
    private MQTTConnectListener mCallback;

    /**
     * Non-null from connectInternal until destroy or a failed connect clears it. Its presence is
     * what makes a second connect call be rejected.
     */
    private MqttAndroidClient mClient;
    /**
     * True once a connection has completed and false after a loss or destroy. subscribe and
     * unsubscribe reach the broker only while it is set; otherwise they just update mWrappers.
     */
    private boolean mCanSubscribe;

    public void connect(@NonNull String serverURI,
                        @NonNull String clientId,
                        @Nullable String username,
                        @Nullable String password,
                        boolean cleanSession,
                        @NonNull String token,
                        long expireTime,
                        @Nullable MQTTConnectListener callback) {
        connect(serverURI, null, clientId, username, password, cleanSession, token, expireTime, callback);
    }

    public void connect(@NonNull String serverURI,
                        @Nullable String port,
                        @NonNull String clientId,
                        @Nullable String username,
                        @Nullable String password,
                        boolean cleanSession,
                        @NonNull String token,
                        long expireTime,
                        @Nullable MQTTConnectListener callback) {
        synchronized (mClientLock) {
            // A client object exists from the start of an attempt, not only once connected. A call
            // made while an attempt is still in flight is therefore also rejected, and the new
            // callback gets the ALREADY_EXIST code.
            if (mClient != null) {
                if (callback != null) {
                    callback.onFailed(CONNECT_CODE_CONNECTION_ALREADY_EXIST, "Already connected");
                }
                return;
            }
        }
        final String noneNullPort = StringUtil.isNullorEmpty(port) ? "1883" : port;
        this.mServerURI = "tcp://" + serverURI + ":" + noneNullPort;
        this.mClientId = clientId;
        this.mUsername = username;
        this.mToken = token;
        this.mExpireTime = expireTime;
        this.mCallback = callback;
        this.mPassword = password;
        this.mCleanSession = cleanSession;
        // The settings must be stored first because connectInternal reads them from the fields,
        // not from parameters.
        connectInternal();
    }

    public void destroy() {
        // Locks are taken in the same order as in the connect callback and the reconnect task:
        // client lock, then topic lock.
        synchronized (mClientLock) {
            synchronized (mTopicLock) {
                final MqttAndroidClient client = mClient;
                if (client == null) {
                    return;
                }
                final MQTTConnectListener callback = mCallback;
                // This runs before mClient is cleared because cancelScheduled removes the map
                // entry using mClient.getClientId(), which needs a non-null client.
                cancelScheduled(client.getClientId());
                mClient = null;
                mCallback = null;
                // mClient is already null here, so a connect callback that runs afterwards finds
                // no client and skips resubscribing.
                client.unregisterResources();
                client.disconnect();
                // Only a callback still pending from an unfinished connect gets the CANCEL code,
                // with a message from app resources. After a first success it has already been
                // cleared.
                if (callback != null) {
                    callback.onFailed(CONNECT_CODE_CANCEL, Utils.getApp().getString(R.string.datacenter_mqtt_connect_canceled));
                }
                mCanSubscribe = false;
            }
        }
    }

    /**
     * The wrapper is kept even when not connected, so the topic is subscribed on the next
     * completed connection; while connected it is also subscribed at once. Two calls with the same
     * topic store two wrappers, and both are replayed.
     */
    public void subscribe(TopicInfo topicInfo, IMqttActionListener listener) {
        synchronized (mTopicLock) {
            mWrappers.add(new TopicListenerWrapper(topicInfo, listener));
            if (mCanSubscribe) {
                mClient.subscribe(topicInfo.getTopic(), topicInfo.getQos(), null, listener);
            }
        }
    }

    public void unsubscribe(String topic) {
        synchronized (mTopicLock) {
            TopicListenerWrapper wrapper = null;
            // Only the first wrapper whose topic matches is removed. A topic added twice keeps its
            // second entry and is still replayed on reconnect.
            for (int i = 0, len = mWrappers.size(); i < len; i++) {
                if (mWrappers.get(i).mTopicInfo.mTopic.equals(topic)) {
                    wrapper = mWrappers.remove(i);
                    break;
                }
            }
            // The broker is told only if a matching wrapper existed and the client can currently
            // subscribe; otherwise removing the record is enough.
            if (mCanSubscribe && wrapper != null) {
                mClient.unsubscribe(topic);
            }
        }
    }

    /**
     * 发送消息
     */
    public void send(String topic, String data, int qos, IMqttActionListener callback) {
        // The field is read once into a local, so a concurrent destroy cannot null it between the
        // check and publish; no lock is taken. The callback is required, since a missing client is
        // reported through it with a null token.
        final MqttAndroidClient client = mClient;
        if (client == null) {
            callback.onFailure(null, new Exception("MQTT client not exist."));
            return;
        }
        // Publishes with retained set to false and encodes data with the platform default charset.
        // The outcome reaches callback asynchronously.
        client.publish(topic, data.getBytes(), qos, false, null, callback);
    }

    private void connectInternal() {
        synchronized (mClientLock) {
            // A fresh client is built for every attempt from the fields set by connect.
            mClient = new MqttAndroidClient(Utils.getApp(), mServerURI, mClientId);
            mClient.setCallback(new MqttCallbackExtended() {
                @Override
                public void connectComplete(boolean reconnect, String serverURI) {
                    // reconnect is true for completions driven by automatic reconnect, so the
                    // listener hears only about the first successful connect. Clearing mCallback
                    // makes that report one-shot.
                    if (!reconnect) {
                        final MQTTConnectListener callback = mCallback;
                        mCallback = null;
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    }
                    // This part runs on every completion, first or reconnect. The null check skips
                    // resubscribing when destroy has already cleared the client.
                    synchronized (mClientLock) {
                        if (mClient == null) {
                            return;
                        }
                        synchronized (mTopicLock) {
                            mCanSubscribe = true;
                            for (TopicListenerWrapper wrapper : mWrappers) {
                                mClient.subscribe(wrapper.mTopicInfo.getTopic(), wrapper.mTopicInfo.getQos(), null, wrapper.mListener);
                            }
                        }
                    }
                }

                @Override
                public void connectionLost(Throwable cause) {
                    // A reconnect task is already running for this client
                    ScheduledFuture<?> scheduledFuture = futureHashMap.get(mClient.getClientId());
                    // A second loss report while a task for the same client id is still live
                    // returns here instead of starting another task.
                    if (scheduledFuture != null && !scheduledFuture.isCancelled()) {
                        return;
                    }
                    // Cleared at once so that subscribe and unsubscribe only record changes until
                    // the connection is back.
                    mCanSubscribe = false;
                    // The task first runs 5 seconds after the loss, then 5 seconds after each run
                    // ends. With the 2 second sleep inside, failed attempts start roughly every 7
                    // seconds.
                    long delay = 5;
                    ScheduledExecutorService service = CommonUtil.getScheduledExecutorService();
                    long beginTime = System.currentTimeMillis();
                    // The client present at loss time is captured, so reconnect attempts target
                    // that instance even if mClient changes later.
                    MqttAndroidClient mqttAndroidClient = mClient;
                    ScheduledFuture<?> future = service.scheduleWithFixedDelay(() -> {
                        if (!mqttAndroidClient.isConnected()) {
                            try {
                                // Waits 2 seconds and checks again, so a connection that came back
                                // during the wait is not reconnected a second time.
                                TimeUnit.SECONDS.sleep(2);
                                Log.w("mqtt", "mqtt正在尝试重连~");
                                if (!mqttAndroidClient.isConnected()) {
                                    try {
                                        // Exceptions from reconnect are printed and swallowed to
                                        // keep the periodic task running, because an exception
                                        // escaping a fixed-delay task stops its later runs.
                                        mqttAndroidClient.reconnect();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                if (mClient.isConnected()) {
                                    Log.d(TAG, "mqtt重连成功!: ");
                                }

                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Connected again: resubscribe all topics, then stop this task
                            synchronized (mClientLock) {
                                if (mClient == null) {
                                    return;
                                }
                                synchronized (mTopicLock) {
                                    mCanSubscribe = true;
                                    for (TopicListenerWrapper wrapper : mWrappers) {
                                        mClient.subscribe(wrapper.mTopicInfo.getTopic(), wrapper.mTopicInfo.getQos(), null, wrapper.mListener);
                                    }
                                }
                            }

                            // Cancels this very task through its map entry. cancel(true)
                            // interrupts the running thread, and removing the entry lets a later
                            // connection loss schedule a new task.
                            if (mClient != null && mClient.isConnected()) {
                                ScheduledFuture<?> scheduledFuture2 = futureHashMap.get(mClient.getClientId());
                                if (scheduledFuture2 != null && !scheduledFuture2.isCancelled()) {
                                    try {
                                        scheduledFuture2.cancel(true);
                                        futureHashMap.remove(mClient.getClientId());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }, delay, delay, TimeUnit.SECONDS);
                    // The future is stored only after scheduling, under the id of the current
                    // client.
                    String clientId = mClient.getClientId();
                    futureHashMap.put(clientId, future);
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    onMessageArrived(topic, message);
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            MqttConnectOptions options = new MqttConnectOptions();
            // Paho's automatic reconnect stays on alongside the manual task, and its reconnects
            // reach connectComplete with reconnect set to true. Keep-alive is 30 seconds.
            options.setAutomaticReconnect(true);
            options.setKeepAliveInterval(30);
            options.setCleanSession(mCleanSession);
            options.setUserName(mUsername);
            // A password is set only when one was given; the username is passed as is.
            if (mPassword != null) {
                options.setPassword(mPassword.toCharArray());
            }
            // Captured so the failure handler can tell whether mClient still refers to this
            // attempt's client.
            final MqttAndroidClient client = mClient;
            mClient.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.e(TAG, "connect failure", exception);
                    synchronized (mClientLock) {
                        // Only this attempt's client is torn down. If destroy already ran, or a
                        // later connect replaced the client, the field is left alone.
                        if (mClient == client) {
                            mClient = null;
                            client.unregisterResources();
                            client.disconnect();
                        }
                    }
                    // Reports FAILED once, with the exception's localized message. A callback
                    // already cleared by destroy or by an earlier report gets nothing.
                    final MQTTConnectListener callback = mCallback;
                    mCallback = null;
                    if (callback != null) {
                        callback.onFailed(CONNECT_CODE_FAILED, exception.getLocalizedMessage());
                    }
                }
            });
        }
    }

    /**
     * Static, so it is shared by all MQTTClient instances. Entries are keyed by client id, so
     * instances using the same id share one reconnect task entry.
     */
    private static HashMap<String, ScheduledFuture<?>> futureHashMap = new HashMap<>();

    /**
     * Cancels with interruption if the future is still active, then removes the entry for the
     * current client's id rather than the future's own key. mClient must therefore be non-null
     * when this runs.
     */
    private void cancelScheduled(@Nullable ScheduledFuture<?> future) {
        if (future != null && !future.isCancelled()) {
            future.cancel(true);
        }
        futureHashMap.remove(mClient.getClientId());
    }

    private void cancelScheduled(String clientId) {
        ScheduledFuture<?> future = futureHashMap.get(clientId);
        this.cancelScheduled(future);
    }

    private void onMessageArrived(String topic, MqttMessage message) {
        // Messages that arrive with no event bus are logged and dropped.
        if (getEventBus() == null) {
            Log.d(TAG, "onMessageArrived: eventBus is null");
            return;
        }

        // The two system topics carry JSON bodies that Gson parses into notify objects;
        // message.toString() supplies the payload text.
        if (topic.equals("$SYS/tokenExpireNotice")) {
            getEventBus().post(new Gson().fromJson(message.toString(), SYSTokenExpireNotify.class));
        } else if (topic.equals("$SYS/tokenInvalidNotice")) {
            getEventBus().post(new Gson().fromJson(message.toString(), SYSTokenInvalidNotify.class));
        } else {
            // Strip a trailing "/" from the topic
            String type;
            int lastIndex = topic.lastIndexOf("/");
            // For "chat/room/" the last slash is at index 9, which equals length 10 minus 1, so
            // the type becomes "chat/room". For "chat/room" the slash is at index 4, so the topic
            // is posted unchanged. Only one trailing slash is stripped, so "a//" becomes "a/".
            if (lastIndex == topic.length() - 1) {
                type = topic.substring(0, topic.length() - 1);
            } else {
                type = topic;
            }
            getEventBus().post(new MQTTEvent(type, message.toString()));
        }
    }

    @Nullable
    public String getClientId() {
        // Returns the id given to connect, or null before any connect. destroy does not clear it,
        // so it stays readable after teardown.
        return mClientId;
    }

    public boolean isConnected() {
        // A local copy lets the null check and isConnected see the same client.
        final MqttAndroidClient client = mClient;
        return client != null && client.isConnected();
    }

    /**
     * onSuccess fires only for the first completed connection of an attempt; onFailed carries one
     * of the ConnectCode values.
     */
    public interface MQTTConnectListener {
        void onSuccess();

        void onFailed(@ConnectCode int code, String message);
    }

    /**
     * Immutable topic description. subscribe uses only its topic and QoS, and the type is carried
     * along for getType.
     */
    public static final class TopicInfo {
        private final String mTopic;
        private final String mType;
        private final int mQos;

        public TopicInfo(String topic, @TopicType String type, int qos) {
            mTopic = topic;
            mType = type;
            mQos = qos;
        }

        public String getTopic() {
            return mTopic;
        }

        public String getType() {
            return mType;
        }

        public int getQos() {
            return mQos;
        }
    }

    /**
     * Pairs a topic with the listener given at subscribe time, so every replay after a reconnect
     * reports to that same listener.
     */
    private static final class TopicListenerWrapper {
        private final TopicInfo mTopicInfo;
        private final IMqttActionListener mListener;

        private TopicListenerWrapper(TopicInfo topicInfo, IMqttActionListener listener) {
            mTopicInfo = topicInfo;
            mListener = listener;
        }
    }

}
