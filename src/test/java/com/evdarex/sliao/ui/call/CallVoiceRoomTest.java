/*
 * Runs a voice call through the same room flow as the video test, reusing callFromChat from it.
 * The room is checked in the applying state before the answer. The callee answers over HTTP and
 * joins the call's channel with a second engine that has no video enabled. Once counting, the
 * timer must advance and the mute button must set the quiet flag. After the hang-up, the callee's
 * own end request must report a positive minute count. tearDown leaves the channel even when an
 * assertion fails mid-test.
 */
package com.evdarex.sliao.ui.call;

import static com.evdarex.sliao.AppSession.post;
import static com.evdarex.sliao.AppSession.register;
import static com.evdarex.sliao.AppSession.signIn;
import static com.evdarex.sliao.AppSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evdarex.datacenter.proxy.SelfInfoProxy;
import com.evdarex.datacenter.repository.MoLiaoCallVideoRoomRepository;
import com.evdarex.sliao.AppSession;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.call.view.CallVoiceRoomActivity;
import com.google.gson.JsonObject;

import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.RtcEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The voice call room: the chat applies the call once, the room waits on it; the other user
 * answers and joins the voice channel, the time runs, and hanging up ends the call on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class CallVoiceRoomTest {
    /**
     * The answering side's engine. It is null until the test creates it, so tearDown leaves a
     * channel only if one was joined.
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
        AppSession.signOut();
    }

    @Test
    public void answeredVoiceCallJoinsTheChannelCountsAndHangsUp() throws Exception {
        String bob = register("13900050011", "Bob", 0);
        // The callee's id, read with the callee's token. It is needed for the call and as the
        // engine's user id.
        long bobId = post("/api/user/mine/info", bob).get("userId").getAsLong();
        signIn("13900050012", "Ann", 1);
        // Gives the caller the coins the server needs before it accepts a call.
        post("/api/user/taskv2/register/award", SelfInfoProxy.getInstance().getToken());
        CallVoiceRoomActivity<?> room = CallVideoRoomTest.callFromChat(bobId, CallVoiceRoomActivity.class);
        TextView state = room.findViewById(R.id.tv_link_state);
        TextView time = room.findViewById(R.id.tv_link_time);
        assertEquals(room.getString(R.string.app_call_room_tip_calling), state.getText().toString());
        long callId = MoLiaoCallVideoRoomRepository.getInstance().getDetail().getCallId();
        // Before any answer, the repository is still applying for the call.
        assertEquals(MoLiaoCallVideoRoomRepository.STATE_APPLYING, MoLiaoCallVideoRoomRepository.getInstance().getState());

        post("/api/chat/call/agree", bob, "callId", String.valueOf(callId));
        otherEngine = RtcEngine.create(room, "", new IRtcEngineEventHandler() {
        });
        // Unlike the video test, no enableVideo call is made: the second engine joins for sound
        // only.
        otherEngine.joinChannel(null, String.valueOf(callId), null, (int) bobId);
        waitFor(() -> MoLiaoCallVideoRoomRepository.getInstance().getState() == MoLiaoCallVideoRoomRepository.STATE_COUNTING
                && MoLiaoCallVideoRoomRepository.getInstance().getDetail().getIsOtherJoined());
        AppSession.idle();
        assertEquals(View.GONE, state.getVisibility());
        assertEquals(View.VISIBLE, time.getVisibility());
        String before = time.getText().toString();
        // Three seconds of looper time must move the shown time on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotEquals(before, time.getText().toString());

        // quiet mutes the microphone; hang up through the confirm dialog ends the call
        room.findViewById(R.id.iv_mute).performClick();
        AppSession.idle();
        // The mute button's effect is read from the call detail's quiet flag, not from the view.
        assertTrue(MoLiaoCallVideoRoomRepository.getInstance().getDetail().getIsQuietOn());
        room.findViewById(R.id.iv_hangup).performClick();
        AppSession.idle();
        DialogFragment confirm = (DialogFragment) room.getSupportFragmentManager()
                .findFragmentByTag(CallVoiceRoomActivity.class.getName() + "_confirm_hangup");
        // In this dialog, btn_cancel carries on with the hang-up; the room finishes after it.
        confirm.getDialog().findViewById(R.id.btn_cancel).performClick();
        waitFor(room::isFinishing);
        assertEquals(MoLiaoCallVideoRoomRepository.STATE_CLOSED, MoLiaoCallVideoRoomRepository.getInstance().getState());
        JsonObject end = post("/api/chat/call/end", bob, "callId", String.valueOf(callId));
        // Even a call of a few seconds reports more than zero minutes to the callee's end request.
        assertTrue(end.get("minutes").getAsLong() > 0);
    }
}
