/*
 * Connects the voice SDK's recorded audio to the audio-identify SDK and turns recognition results
 * into topic-match callbacks. startIdentify stops any running session, stores the mode, topic and
 * topic id, starts the identify SDK, and only then registers this object as the identify SDK's
 * listener and the voice SDK's frame listener. Recorded frames are written into a ring buffer, and
 * the identify SDK pulls them back out through onNeedAudioData. Each result is matched against the
 * stored topic on the UI thread and reported through onShowed or onAnswered. sdkRelease stops any
 * session before releasing the SDK.
 */
package com.evdarex.datacenter.manager;

import androidx.annotation.IntDef;

import com.blankj.utilcode.util.ThreadUtils;
import com.evdarex.core.utils.CommonUtil;
import com.evdarex.datacenter.DataCenter;
import com.evdarex.datacenter.IAudioIdentifySDK;
import com.evdarex.datacenter.IVoiceSDK;
import com.evdarex.datacenter.utils.RingBuffer;

import io.reactivex.Single;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AudioIdentifyManager implements
        IVoiceSDK.VoiceSDKAudioFrameListener,
        IAudioIdentifySDK.AudioIdentifyListener{

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile AudioIdentifyManager sInstance;
    private AudioIdentifyManagerListener mListener;
    /**
     * True only between a successful startIdentify and the next stopIdentify; when false,
     * stopIdentify does nothing and returns 0.
     */
    private boolean mIsIdentify = false;
    /**
     * Holds 10 * 1024 * 1024 = 10,485,760 bytes of audio, written by onRecordFrame and drained by
     * onNeedAudioData.
     */
    private final RingBuffer mBuffer = new RingBuffer(10 * 1024 * 1024, 1);

    /**
     * Mode, topic and id are set by startIdentify and read later by onResult inside the posted
     * UI-thread block.
     */
    private @AudioIdentifyManager.Mode int mMode;
    private String mTopic;
    private int mTopicId;

    private AudioIdentifyManager(){

    }

    public interface AudioIdentifyManagerListener {
        void onShowed(String show,int topicId);
        void onAnswered(String show,int topicId);
    }

    public static final int MODE_SHOW = 0;
    public static final int MODE_ANSWER = 1;

    @IntDef({
            MODE_SHOW,
            MODE_ANSWER
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Mode{

    }

    public static AudioIdentifyManager getInstance(){
        if (sInstance == null) {
            synchronized (AudioIdentifyManager.class) {
                if (sInstance == null) {
                    sInstance = new AudioIdentifyManager();
                }
            }
        }
        return sInstance;
    }

    public void setListener(AudioIdentifyManagerListener listener){
        mListener = listener;
    }

    public Single<Boolean> sdkInitialize(){
        return DataCenter.getInstance().getAudioIdentifySDK().sdkInitialize();
    }

    /**
     * 开始识别
     * @param topic 主题内容
     * @param topicId 主题id
     */
    public int startIdentify(@Mode int mode,String topic,int topicId){
        // A running session is stopped first, so a restart begins with an empty buffer; a nonzero
        // stop code is returned before any stored state changes.
        int errorCode = stopIdentify();
        if (errorCode != 0){
            return errorCode;
        }
        mMode = mode;
        mTopic = topic;
        mTopicId = topicId;
        IAudioIdentifySDK audioIdentifySDK = DataCenter.getInstance().getAudioIdentifySDK();
        // On a nonzero start code, no listeners are attached and mIsIdentify stays false, although
        // mode, topic and id already hold the new values.
        errorCode = audioIdentifySDK.start();
        if (errorCode != 0){
            return errorCode;
        }
        audioIdentifySDK.setListener(this);
        DataCenter.getInstance().getVoiceSDK().setAudioFrameListener(this);
        mIsIdentify = true;
        return errorCode;
    }

    /**
     * 停止识别
     */
    public int stopIdentify(){
        if (!mIsIdentify){
            return 0;
        }
        // The frame listener is detached before the buffer is cleared, so the recorder stops
        // feeding it once the clear has run.
        DataCenter.getInstance().getVoiceSDK().setAudioFrameListener(null);
        mBuffer.clear();
        int errorCode = DataCenter.getInstance().getAudioIdentifySDK().stop();
        // The flag is reset even when stop returns a nonzero code, so a second stopIdentify
        // returns 0 without calling the SDK again.
        mIsIdentify = false;
        return errorCode;
    }

    /**
     * sdk释放
     */
    public int sdkRelease(){
        // The stop result is ignored, and only the release code reaches the caller.
        stopIdentify();
        return DataCenter.getInstance().getAudioIdentifySDK().sdkRelease();
    }

    @Override
    public boolean onRecordFrame(byte[] samples, int bytesPerSample, int channels, int samplesPerSec) {
        mBuffer.write(samples);
        return true;
    }

    @Override
    public void onResult(String result) {
        if (mListener != null){
            ThreadUtils.runOnUiThread(()->{
                // Checked again inside the block because the listener can be replaced or cleared
                // between posting and running.
                if (mListener != null){
                    // Show mode reports the first character of the result that occurs anywhere in
                    // the topic, e.g. topic "cat" and result "a dog": pos 0 is "a", which "cat"
                    // contains, so onShowed("a", id) fires and the loop stops.
                    if (mMode == MODE_SHOW) {
                        int length = result.length();
                        for (int pos = 0; pos < length; ++pos) {
                            String c = result.substring(pos, pos + 1);
                            if (mTopic.contains(c)) {
                                mListener.onShowed(c,mTopicId);
                                break;
                            }
                        }
                    } else if (mMode == MODE_ANSWER) {
                        // Answer mode needs the whole topic inside the result and passes the
                        // topic, not the result, to onAnswered.
                        if (result.contains(mTopic)) {
                            mListener.onAnswered(mTopic,mTopicId);
                        }
                    } else {
                        CommonUtil.debugThrow("Wrong mode: " + mMode);
                    }
                }
            });
        }
    }

    @Override
    public int onNeedAudioData(byte[] buffer, int len) {
        // The identify SDK pulls up to len buffered bytes here, and RingBuffer.read's return value
        // is passed straight back.
        return mBuffer.read(buffer, len);
    }
}
