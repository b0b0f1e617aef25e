/*
 * Tests the shared AudioIdentifyManager with both SDKs replaced. A dynamic proxy stands for the
 * voice SDK and keeps only the frame listener it is given. FakeIdentifySDK keeps the identify
 * listener and returns a start code the test can set. Tests push recorded frames through
 * frameListener and pull them as the identify SDK would, through onNeedAudioData. They then feed
 * result strings and idle the main looper, so the queued callbacks reach heard. tearDown releases
 * the manager and drops its listener.
 */
package com.evdarex.datacenter.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.DataCenter;
import com.evdarex.datacenter.IAudioIdentifySDK;
import com.evdarex.datacenter.IVoiceSDK;

import io.reactivex.Single;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Voice identify: recorded frames of the voice SDK are buffered for the identify SDK, and its
 * results are matched against the topic.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioIdentifyManagerTest {
    /**
     * Holds whatever the last setAudioFrameListener call passed in: the manager while identify
     * runs, and null after it stops.
     */
    private IVoiceSDK.VoiceSDKAudioFrameListener frameListener;
    // the identify manager uses only the voice SDK's audio frame hook
    private final IVoiceSDK voiceSDK = (IVoiceSDK) Proxy.newProxyInstance(IVoiceSDK.class.getClassLoader(),
            new Class<?>[]{IVoiceSDK.class}, (proxy, method, args) -> {
                // Every other voice SDK method does nothing and returns null.
                if (method.getName().equals("setAudioFrameListener")) {
                    frameListener = (IVoiceSDK.VoiceSDKAudioFrameListener) args[0];
                }
                return null;
            });
    private final FakeIdentifySDK identifySDK = new FakeIdentifySDK();
    private final List<String> heard = new ArrayList<>();
    private final AudioIdentifyManager manager = AudioIdentifyManager.getInstance();

    /**
     * start() returns startCode, which lets a test make the start fail. The other calls succeed
     * with 0.
     */
    private static class FakeIdentifySDK implements IAudioIdentifySDK {
        AudioIdentifyListener listener;
        int startCode;

        @Override
        public Single<Boolean> sdkInitialize() {
            return Single.just(true);
        }

        @Override
        public int start() {
            return startCode;
        }

        @Override
        public int stop() {
            return 0;
        }

        @Override
        public int sdkRelease() {
            return 0;
        }

        @Override
        public void setListener(AudioIdentifyListener listener) {
            this.listener = listener;
        }
    }

    @Before
    public void setUp() {
        Utils.init(RuntimeEnvironment.getApplication());
        // Registers the voice proxy and the fake identify SDK with DataCenter, with null in the
        // slot this test does not use.
        DataCenter.getInstance().init(Collections.emptyList(), voiceSDK, null, identifySDK);
        // Each callback logs its kind, text and topic id, so both the order and the arguments can
        // be compared.
        manager.setListener(new AudioIdentifyManager.AudioIdentifyManagerListener() {
            @Override
            public void onShowed(String show, int topicId) {
                heard.add("showed " + show + " " + topicId);
            }

            @Override
            public void onAnswered(String show, int topicId) {
                heard.add("answered " + show + " " + topicId);
            }
        });
    }

    @After
    public void tearDown() {
        manager.sdkRelease();
        manager.setListener(null);
    }

    @Test
    public void recordedFramesReachTheRecogniserAndAnAnswerIsMatched() {
        // A start code of 0 from the fake is returned as is, and the manager installs itself as
        // the voice SDK's frame listener.
        assertEquals(0, manager.startIdentify(AudioIdentifyManager.MODE_ANSWER, "hello", 3));
        assertSame(manager, frameListener);

        // Frames of 3 and 2 bytes are appended to one buffer. A 4-byte pull returns 4 and takes 1,
        // 2, 3, 4 across the frame boundary, so byte 5 is not in the pull.
        frameListener.onRecordFrame(new byte[]{1, 2, 3}, 2, 1, 16000);
        frameListener.onRecordFrame(new byte[]{4, 5}, 2, 1, 16000);
        byte[] pulled = new byte[4];
        assertEquals(4, identifySDK.listener.onNeedAudioData(pulled, 4));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, pulled);

        // Only a result that contains the topic "hello" counts as an answer, so "goodbye" adds
        // nothing. Results reach the listener through the main looper, hence idle() before the
        // assert.
        identifySDK.listener.onResult("well hello there");
        identifySDK.listener.onResult("goodbye");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("answered hello 3"), heard);
    }

    @Test
    public void showModeReportsTheFirstHeardCharacterOfTheTopic() {
        manager.startIdentify(AudioIdentifyManager.MODE_SHOW, "abc", 8);

        // Scanning "xbca", "x" is not in the topic "abc" but "b" is, so "b" is shown with topic 8,
        // and later matches add nothing.
        identifySDK.listener.onResult("xbca");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("showed b 8"), heard);
    }

    @Test
    public void stoppingDropsTheBufferAndAFailedStartListensToNothing() {
        manager.startIdentify(AudioIdentifyManager.MODE_ANSWER, "hello", 3);
        frameListener.onRecordFrame(new byte[]{1, 2, 3}, 2, 1, 16000);
        // The identify listener is kept so it can still be called after stopping.
        FakeIdentifySDK.AudioIdentifyListener identifyListener = identifySDK.listener;

        // Stopping clears the frame listener and empties the buffer, so a 4-byte pull returns 0
        // although 3 bytes were recorded.
        assertEquals(0, manager.stopIdentify());
        assertNull(frameListener);
        assertEquals(0, identifyListener.onNeedAudioData(new byte[4], 4));

        // A non-zero start code is passed back, and the frame listener is not installed.
        identifySDK.startCode = 5;
        assertEquals(5, manager.startIdentify(AudioIdentifyManager.MODE_ANSWER, "hi", 4));
        assertNull(frameListener);
    }
}
