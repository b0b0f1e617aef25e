/*
 * Checks end to end that the server stopping a certified woman's auto-greet reaches her as a
 * toast. Tom is registered and given the register award, and Amy signs in and is certified through
 * the server's certify then verify calls. Once MQTT is ready, Tom makes call applications of type
 * 2 to Amy, and she refuses each one. The test asserts the stop notice is still absent after three
 * refusals, then waits for it after the fourth.
 */
package com.evdarex.sliao.manager;

import static com.evdarex.sliao.AppSession.post;
import static com.evdarex.sliao.AppSession.register;
import static com.evdarex.sliao.AppSession.signIn;
import static com.evdarex.sliao.AppSession.waitFor;
import static org.junit.Assert.assertNotEquals;

import com.evdarex.datacenter.proxy.SelfInfoProxy;
import com.evdarex.sliao.AppSession;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.call.dialog.VideoAndVoiceApplyDialogTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A certified woman's auto-greet stops on the server once she refused more video calls today than
 * the greet config allows; its notify reaches the manager the app starts, which tells her.
 */
@RunWith(RobolectricTestRunner.class)
public class MoLiaoAutoGreetStopManagerTest {
    /**
     * Each test starts the shared session and signs it out afterwards, so tests in other classes
     * start signed out.
     */
    @Before
    public void setUp() throws Exception {
        AppSession.start();
    }

    @After
    public void tearDown() throws Exception {
        AppSession.signOut();
    }

    @Test
    public void theServerStoppingAutoGreetIsToldToTheUser() throws Exception {
        String tom = register("13900130001", "Tom", 1);
        post("/api/user/taskv2/register/award", tom);
        signIn("13900130002", "Amy", 0);
        // The signed-in user's token, used to post to the server as Amy.
        String amy = SelfInfoProxy.getInstance().getToken();
        post("/api/user/certify/verify", amy, "certifyId",
                post("/api/user/certify", amy, "name", "Amy", "number", "110101199001011234").get("certifyId").getAsString());
        VideoAndVoiceApplyDialogTest.mqttReady();
        String stopped = RuntimeEnvironment.getApplication().getString(R.string.app_start_auto_greet_stopped);

        // three refusals are allowed, the fourth stops it
        for (int i = 0; i < 4; i++) {
            // This runs after three refusals. It sleeps 1 s of real time and idles the main thread
            // so that a toast caused by them would already show; its absence proves the third
            // refusal was still allowed.
            if (i == 3) {
                Thread.sleep(1000);
                AppSession.idle();
                assertNotEquals(stopped, ShadowToast.getTextOfLatestToast());
            }
            String callId = post("/api/chat/call/apply", tom, "userId", post("/api/user/mine/info", amy).get("userId").getAsString(),
                    "type", "2").get("callId").getAsString();
            post("/api/chat/call/refuse", amy, "callId", callId);
        }
        // Polls until the latest toast matches the app's own string resource for the stop notice.
        waitFor(() -> stopped.equals(ShadowToast.getTextOfLatestToast()));
    }
}
