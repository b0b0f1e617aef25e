package com.evdarex.datacenter;

import android.util.Log;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IHttpHeader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.meta.SubscriberInfoIndex;

/**
 * Entry of the data layer: holds the business modules, the SDKs the app hands in at start-up,
 * the EventBus indexes and the headers sent with every HTTP request.
 */
public class DataCenter {
    private static final String TAG = "DataCenter";
    private static volatile DataCenter sInstance;

    private List<BaseModule> mModules;
    private IVoiceSDK mVoiceSDK;
    private IImSDK mIMSDK;
    private IAudioIdentifySDK mAudioIdentifySDK;
    private final List<SubscriberInfoIndex> mIndexes = new ArrayList<>();
    private final Map<String, String> mHttpHeaders = new ConcurrentHashMap<>();

    private DataCenter() {
    }

    public static DataCenter getInstance() {
        if (sInstance == null) {
            synchronized (DataCenter.class) {
                if (sInstance == null) {
                    sInstance = new DataCenter();
                }
            }
        }
        return sInstance;
    }

    public void init(List<BaseModule> modules, IVoiceSDK voiceSDK, IImSDK imSDK, IAudioIdentifySDK audioIdentifySDK) {
        mModules = modules == null ? Collections.emptyList() : new ArrayList<>(modules);
        mVoiceSDK = voiceSDK;
        mIMSDK = imSDK;
        mAudioIdentifySDK = audioIdentifySDK;
    }

    /**
     * Adds a generated subscriber index (the app's EventBusIndex).
     */
    public void addIndex(SubscriberInfoIndex index) {
        synchronized (mIndexes) {
            mIndexes.add(index);
        }
    }

    public List<SubscriberInfoIndex> getIndexes() {
        synchronized (mIndexes) {
            return new ArrayList<>(mIndexes);
        }
    }

    public List<BaseModule> getModules() {
        return mModules;
    }

    public IVoiceSDK getVoiceSDK() {
        return mVoiceSDK;
    }

    public IImSDK getIMSDK() {
        return mIMSDK;
    }

    public IAudioIdentifySDK getAudioIdentifySDK() {
        return mAudioIdentifySDK;
    }

    /**
     * The header is sent with every later request; a null value removes it.
     */
    public void putHttpHeader(String key, String value) {
        if (value == null) {
            mHttpHeaders.remove(key);
        } else {
            mHttpHeaders.put(key, value);
        }
    }

    public Map<String, String> getHttpHeaders() {
        return mHttpHeaders;
    }

    /**
     * Starts what waits for the user's consent (privacy, phone permission): the device id
     * headers of IHttpHeader.
     */
    public void initThirdAfterPrivacyAgreed() {
        IHttpHeader httpHeader = CentralHub.getService(IHttpHeader.class);
        if (httpHeader != null) {
            httpHeader.setDeviceIdHeader()
                    .subscribe(ok -> {
                    }, e -> Log.e(TAG, "setDeviceIdHeader exception", e));
        }
    }
}
