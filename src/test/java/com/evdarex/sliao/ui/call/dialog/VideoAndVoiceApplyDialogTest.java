package com.evdarex.sliao.ui.call.dialog;

import static com.evdarex.sliao.AppSession.call;
import static com.evdarex.sliao.AppSession.post;
import static com.evdarex.sliao.AppSession.register;
import static com.evdarex.sliao.AppSession.signIn;
import static com.evdarex.sliao.AppSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.evdarex.datacenter.proxy.SelfInfoProxy;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.MoLiaoCallVideoRoomRepository;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.sliao.AppSession;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.call.CallVideoRoomTest;
import com.evdarex.sliao.ui.call.view.CallVideoRoomActivity;
import com.evdarex.uikit.UIKitTestActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The incoming-call prompt: another user's call order shows over the screen the user is on,
 * with its cost for a man called by a woman; answering opens the call room, which answers the
 * call; cancelling refuses the next one.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoAndVoiceApplyDialogTest {
    @Before
    public void setUp() throws Exception {
        AppSession.start();
    }

    @After
    public void tearDown() throws Exception {
        AppSession.signOut();
    }

    /**
     * Waits until the app listens to the server's pushes (MQTT connected and subscribed), with the
     * call ringtone switched off in its setting (the JVM here can't play a raw sound).
     */
    public static void mqttReady() throws InterruptedException {
        RuntimeEnvironment.getApplication().getSharedPreferences("CallSound", Context.MODE_PRIVATE).edit()
                .putBoolean("flagcall", false).commit();
        waitFor(() -> VerifyRepository.getInstance().getUserMQTTOffline() != null
                && VerifyRepository.getInstance().getUserMQTTOffline().isConnected()
                && VerifyRepository.getInstance().getUserMQTTOnline().isConnected());
        // the topics are subscribed from the main thread once connected
        long subscribed = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() > subscribed);
    }

    /** Waits for a dialog of the type to show, whatever else shows over the screen. */
    static Dialog showing(Class<? extends Dialog> type) throws InterruptedException {
        waitFor(() -> find(type) != null);
        return find(type);
    }

    private static Dialog find(Class<? extends Dialog> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void anOrderIsPromptedWithItsCostAnsweredInTheRoomOrRefused() throws Exception {
        String ann = register("13900050021", "Ann", 0);
        signIn("13900050022", "Tom", 1);
        String tom = String.valueOf(SelfRepository.getInstance().getSelfUserInfoFromLocal().getUserId());
        String token = SelfInfoProxy.getInstance().getToken();
        post("/api/user/taskv2/register/award", token);
        Robolectric.buildActivity(UIKitTestActivity.class).setup();
        mqttReady();

        // Ann calls Tom: he, the man, is told what a minute of it costs him, and is charged it
        long callId = post("/api/chat/call/apply", ann, "userId", tom, "type", "2").get("callId").getAsLong();
        Dialog prompt = showing(VideoAndVoiceApplyDialog.class);
        long price = post("/api/chat/call/price/now", ann, "callId", String.valueOf(callId)).get("video").getAsLong();
        TextView cost = prompt.findViewById(R.id.tip_price);
        waitFor(() -> cost.getText().toString().endsWith("(" + price + " coins/min)"));
        long coins = post("/api/user/account/coin/num", token, "coinId", "1").get("num").getAsLong();
        prompt.findViewById(R.id.btn_confirm).performClick();
        CallVideoRoomActivity<?> room = Robolectric.buildActivity(CallVideoRoomActivity.class,
                CallVideoRoomTest.started(CallVideoRoomActivity.class)).setup().get();
        waitFor(() -> MoLiaoCallVideoRoomRepository.getInstance().getState() == MoLiaoCallVideoRoomRepository.STATE_COUNTING);
        assertNull(find(VideoAndVoiceApplyDialog.class));
        assertEquals(coins - price, post("/api/user/account/coin/num", token, "coinId", "1").get("num").getAsLong());
        post("/api/chat/call/end", ann, "callId", String.valueOf(callId));
        waitFor(room::isFinishing);

        // a voice call refused from the prompt: the server closes it
        callId = post("/api/chat/call/apply", ann, "userId", tom, "type", "1").get("callId").getAsLong();
        Dialog voice = showing(VideoAndVoiceApplyDialog.class);
        voice.findViewById(R.id.btn_cancel).performClick();
        assertFalse(voice.isShowing());
        waitFor(() -> MoLiaoCallVideoRoomRepository.getInstance().getState() == MoLiaoCallVideoRoomRepository.STATE_CLOSED);
        JsonObject again = call("/api/chat/call/refuse", SelfInfoProxy.getInstance().getToken(), "callId", String.valueOf(callId));
        assertEquals(1, again.get("code").getAsInt());
    }
}
