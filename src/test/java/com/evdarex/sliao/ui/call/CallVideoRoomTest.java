/*
 * Tests the video call room end to end, talking to the server over HTTP through AppSession.
 * callFromChat places a call through CallHelper from a plain test activity and builds the room
 * from the intent the app queued, which started finds. A second RtcEngine joins the channel named
 * by the call id under the callee's user id, acting as the answering device. Progress is read from
 * the state and detail in MoLiaoCallVideoRoomRepository. CallVoiceRoomTest and the dialog tests
 * reuse both static helpers.
 */
package com.evdarex.sliao.ui.call;

import static com.evdarex.sliao.AppSession.call;
import static com.evdarex.sliao.AppSession.post;
import static com.evdarex.sliao.AppSession.register;
import static com.evdarex.sliao.AppSession.signIn;
import static com.evdarex.sliao.AppSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evdarex.datacenter.proxy.SelfInfoProxy;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.MoLiaoCallVideoRoomRepository;
import com.evdarex.sliao.AppSession;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.call.dialog.VideoAndVoiceApplyDialogTest;
import com.evdarex.sliao.ui.call.view.CallVideoRoomActivity;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.evdarex.sliao.util.CallHelper;
import com.evdarex.uikit.UIKitTestActivity;
import com.google.gson.JsonObject;

import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.RtcEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * The video call room: the app's user calls from a chat, the other user answers on another
 * device (HTTP) and joins the call's channel with a second engine; the time runs and hanging up
 * ends the call on the server. A refused call closes the room; too few coins open none.
 */
@RunWith(RobolectricTestRunner.class)
public class CallVideoRoomTest {
    /**
     * The callee's engine. It stays null unless the answered-call test creates it, so tearDown
     * leaves a channel only if one was joined.
     */
    private RtcEngine otherEngine;

    @Before
    public void setUp() throws Exception {
        AppSession.start();
    }

    @After
    public void tearDown() throws Exception {
        if (otherEngine != null) {
            otherEngine.leaveChannel();
        }
        // Signing out comes after leaving the channel, and runs even when an assertion failed
        // mid-test.
        AppSession.signOut();
    }

    /**
     * Resolves a user id from a token by asking the server for that token's own profile.
     */
    private static long userId(String token) throws Exception {
        return post("/api/user/mine/info", token).get("userId").getAsLong();
    }

    /** Calls the user as the chat's call buttons do; returns the room that opened. */
    static <A extends Activity> A callFromChat(long userId, Class<A> roomClass) throws Exception {
        UIKitTestActivity chat = Robolectric.buildActivity(UIKitTestActivity.class).setup().get();
        // An identity check: any room class other than the video room places a voice call.
        if (roomClass == CallVideoRoomActivity.class) {
            CallHelper.getInstance().callVideo(chat, chat, userId, false, () -> null, null);
        } else {
            CallHelper.getInstance().callVoice(chat, chat, userId, false, () -> null, null);
        }
        // Robolectric does not run the start, so the room is built here from the intent that
        // started() returns.
        return Robolectric.buildActivity(roomClass, started(roomClass)).setup().get();
    }

    /** Waits for the app to start the screen, passing over the other screens it started. */
    public static Intent started(Class<? extends Activity> screen) throws InterruptedException {
        // A one-element array lets the lambda store its result, since a captured local must be
        // effectively final.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Drains queued start intents until the wanted screen turns up. Other screens are
            // taken and dropped. For example, if the queue holds MainActivity then the room, the
            // first read stores null and the second stores the room's intent. An empty queue ends
            // the round, and the next poll goes on draining.
            for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                found[0] = screen.getName().equals(i.getComponent().getClassName()) ? i : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void answeredCallCountsAndHangUpEndsItOnTheServer() throws Exception {
        String bob = register("13900050001", "Bob", 0);
        signIn("13900050002", "Ann", 1);
        // Gives the caller coins. The second test shows that without them the server refuses the
        // call.
        post("/api/user/taskv2/register/award", SelfInfoProxy.getInstance().getToken());
        // The call is placed only once the app listens to the server's pushes.
        VideoAndVoiceApplyDialogTest.mqttReady();
        CallVideoRoomActivity<?> room = callFromChat(userId(bob), CallVideoRoomActivity.class);
        TextView tip = room.findViewById(R.id.tv_other_state);
        TextView time = room.findViewById(R.id.tv_link_time);
        // Until the callee answers, the tip shows the calling text.
        assertEquals(room.getString(R.string.app_call_room_tip_calling), tip.getText().toString());

        // the other side answers and joins the call's channel
        long callId = MoLiaoCallVideoRoomRepository.getInstance().getDetail().getCallId();
        // Answers with the callee's token, as that user's own device would.
        post("/api/chat/call/agree", bob, "callId", String.valueOf(callId));
        otherEngine = RtcEngine.create(room, "", new IRtcEngineEventHandler() {
        });
        otherEngine.enableVideo();
        // The callee's id is cast to int for the engine. The wait below needs both the counting
        // state and the other side marked as joined.
        otherEngine.joinChannel(null, String.valueOf(callId), null, (int) userId(bob));
        waitFor(() -> MoLiaoCallVideoRoomRepository.getInstance().getState() == MoLiaoCallVideoRoomRepository.STATE_COUNTING
                && MoLiaoCallVideoRoomRepository.getInstance().getDetail().getIsOtherJoined());
        assertEquals(View.GONE, tip.getVisibility());
        assertEquals(View.VISIBLE, time.getVisibility());
        String before = time.getText().toString();
        // Three seconds of looper time must change the shown time, which proves the timer runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotEquals(before, time.getText().toString());

        // hang up through the confirm dialog: the server has ended it, Bob is free to call back
        room.findViewById(R.id.iv_hangup).performClick();
        AppSession.idle();
        // The confirm dialog is found by a tag made from the room's class name and a fixed suffix.
        DialogFragment confirm = (DialogFragment) room.getSupportFragmentManager()
                .findFragmentByTag(CallVideoRoomActivity.class.getName() + "_confirm_hangup");
        // In this dialog, btn_cancel is the button whose click goes on to hang up; the room
        // finishes after it.
        confirm.getDialog().findViewById(R.id.btn_cancel).performClick();
        waitFor(room::isFinishing);
        assertEquals(MoLiaoCallVideoRoomRepository.STATE_CLOSED, MoLiaoCallVideoRoomRepository.getInstance().getState());
        post("/api/user/taskv2/register/award", bob);
        // With coins of his own, the callee calls the app's user back as a type 2 call after the
        // first call has ended.
        post("/api/chat/call/apply", bob, "userId", String.valueOf(SelfRepository.getInstance().getSelfUserInfoFromLocal().getUserId()), "type", "2");
    }

    @Test
    public void refusedCallClosesTheRoomAndTooFewCoinsOpenNone() throws Exception {
        String bob = register("13900050003", "Bob", 0);
        signIn("13900050004", "Ann", 1);

        // no coins yet: the server refuses the call, the recharge prompt shows, no room opens
        UIKitTestActivity chat = Robolectric.buildActivity(UIKitTestActivity.class).setup().get();
        CallHelper.getInstance().callVideo(chat, chat, userId(bob), false, () -> null, null);
        // The recharge prompt is a showing CommonWhiteDialog; the test waits for it instead of any
        // room.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof CommonWhiteDialog && d.isShowing()));
        // Drains every screen the chat started, and none may be the video room.
        for (Intent i; (i = shadowOf(chat).getNextStartedActivity()) != null; ) {
            assertNotEquals(CallVideoRoomActivity.class.getName(), i.getComponent().getClassName());
        }

        // with coins the call goes out, and Bob's refusal closes the room
        post("/api/user/taskv2/register/award", SelfInfoProxy.getInstance().getToken());
        CallVideoRoomActivity<?> room = callFromChat(userId(bob), CallVideoRoomActivity.class);
        long callId = MoLiaoCallVideoRoomRepository.getInstance().getDetail().getCallId();
        post("/api/chat/call/refuse", bob, "callId", String.valueOf(callId));
        waitFor(room::isFinishing);
        assertEquals(MoLiaoCallVideoRoomRepository.STATE_CLOSED, MoLiaoCallVideoRoomRepository.getInstance().getState());
        // call returns the raw response, code included. A nonzero code shows the server will not
        // let a refused call be answered.
        JsonObject again = call("/api/chat/call/agree", bob, "callId", String.valueOf(callId));
        assertTrue(again.toString(), again.get("code").getAsInt() != 0);
    }
}
