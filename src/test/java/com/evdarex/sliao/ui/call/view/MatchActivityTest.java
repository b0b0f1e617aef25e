/*
 * Drives call matching end to end with Robolectric against the server that AppSession starts. In
 * each test, Lily starts matching through the API and Tom then taps a matching entry.
 * assertRoomWith checks the room the match screen started and the match repository's state. The
 * room is then built from that intent, and Lily's agree call through the API moves the room
 * repository from STATE_JOINED to STATE_COUNTING. setUp starts the session and tearDown signs out,
 * and each test registers its own phone numbers, so no user carries over from one test to the
 * next.
 */
package com.evdarex.sliao.ui.call.view;

import static com.evdarex.sliao.AppSession.await;
import static com.evdarex.sliao.AppSession.post;
import static com.evdarex.sliao.AppSession.register;
import static com.evdarex.sliao.AppSession.signIn;
import static com.evdarex.sliao.AppSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.proxy.SelfInfoProxy;
import com.evdarex.datacenter.repository.MoLiaoCallVideoRoomRepository;
import com.evdarex.datacenter.repository.MoLiaoMatchRepository;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.sliao.AppSession;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.home.HomeFragment;
import com.evdarex.sliao.ui.message.PrivateChatActivity;
import com.evdarex.uikit.UIKitTestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Call matching: a woman waiting on the server is matched at once and the call room of the match
 * opens with her (video from the home tab, started at once; voice from the chat, started and
 * stopped by hand); the matched call counts and is charged once both sides have answered it, and a
 * second match after that call opens and counts as well.
 */
@RunWith(RobolectricTestRunner.class)
public class MatchActivityTest {
    /**
     * Runs before each test, so every test begins from a fresh AppSession.start.
     */
    @Before
    public void setUp() throws Exception {
        AppSession.start();
    }

    /**
     * Signing out after each test keeps one test's signed-in user out of the next.
     */
    @After
    public void tearDown() throws Exception {
        AppSession.signOut();
    }

    /**
     * Takes VoiceMatchActivity, and the video test passes a VideoMatchActivity, so the video
     * screen is a subclass of it. Returns the started intent so the caller can build the room from
     * it.
     */
    private static Intent assertRoomWith(VoiceMatchActivity match, Class<?> room, String nickname) throws Exception {
        // Peeking leaves the intent queued, so the next line can still take it with
        // getNextStartedActivity.
        waitFor(() -> shadowOf(match).peekNextStartedActivity() != null);
        Intent intent = shadowOf(match).getNextStartedActivity();
        assertEquals(room.getName(), intent.getComponent().getClassName());
        // The matched user comes from the match repository rather than the intent, so the
        // repository must already hold Lily when the room starts.
        TUser user = MoLiaoMatchRepository.getInstance().getUser();
        assertEquals(nickname, user.getNickName());
        assertEquals(MoLiaoMatchRepository.STATE_MATCHED, MoLiaoMatchRepository.getInstance().getState());
        // The match screen must finish itself once it has started the room.
        assertTrue(match.isFinishing());
        return intent;
    }

    @Test
    public void videoMatchFromHomeStartsAtOnceAndOpensTheRoom() throws Exception {
        String lily = register("13900030031", "Lily", 0);
        signIn("13900030032", "Tom", 1);
        // Tom claims the register award so that the call charge checked below has a balance to
        // come from.
        post("/api/user/taskv2/register/award", SelfInfoProxy.getInstance().getToken());
        waitFor(() -> VerifyRepository.getInstance().getUserMQTTOffline() != null);
        // Type 2 is what the video match uses; the voice test starts Lily with type 1.
        post("/api/chat/call/match/start", lily, "type", "2");
        UIKitTestActivity host = Robolectric.buildActivity(UIKitTestActivity.class).setup().get();
        HomeFragment home = HomeFragment.newInstance(null);
        // commitNow attaches the fragment at once, so requireView works on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();

        home.requireView().findViewById(R.id.cl_video_matching).performClick();
        // The match screen is built from the intent the home tab started on the host, not created
        // directly.
        VideoMatchActivity match = Robolectric.buildActivity(VideoMatchActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // The balance is read before the room is built, so the comparisons below measure only the
        // room's charge.
        long coins = coins();
        Intent intent = assertRoomWith(match, CallVideoRoomActivity.class, "Lily");

        // the room counts, and the minute is charged, once Lily has answered from her room too
        CallVideoRoomActivity<?> room = Robolectric.buildActivity(CallVideoRoomActivity.class, intent).setup().get();
        TextView tip = room.findViewById(R.id.tv_other_state);
        // In STATE_JOINED Lily has not agreed yet, so the tip reads the connecting string and no
        // coins have been taken.
        waitFor(() -> MoLiaoCallVideoRoomRepository.getInstance().getState() == MoLiaoCallVideoRoomRepository.STATE_JOINED);
        assertEquals(room.getString(R.string.app_call_room_tip_connecting), tip.getText().toString());
        assertEquals(coins, coins());
        // Lily agrees with the callId the match repository holds, which is what moves the room on
        // to counting.
        post("/api/chat/call/agree", lily, "callId", String.valueOf(MoLiaoMatchRepository.getInstance().getCallId()));
        waitFor(() -> MoLiaoCallVideoRoomRepository.getInstance().getState() == MoLiaoCallVideoRoomRepository.STATE_COUNTING);
        assertEquals(View.VISIBLE, room.findViewById(R.id.tv_link_time).getVisibility());
        String lilyId = post("/api/user/mine/info", lily).get("userId").getAsString();
        // The expected charge is Lily's video price from the price API. For example, a balance of
        // 100 with a price of 20 must read 80 here.
        assertEquals(coins - post("/api/chat/call/price", lily, "userId", lilyId).get("video").getAsLong(), coins());
        assertFalse(room.isFinishing());
        // Hanging up and awaiting it ends the first call before the second match starts.
        await(MoLiaoCallVideoRoomRepository.getInstance().hangup());

        // a second match in the session opens its room, which stays and counts as the first did
        post("/api/chat/call/match/start", lily, "type", "2");
        home.requireView().findViewById(R.id.cl_video_matching).performClick();
        match = Robolectric.buildActivity(VideoMatchActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        answeredTogether(assertRoomWith(match, CallVideoRoomActivity.class, "Lily"), CallVideoRoomActivity.class, lily);
    }

    /**
     * Opens the room of the match; the room shows the call and stays open once both sides have
     * answered and it counts. Hangs up.
     */
    private static void answeredTogether(Intent intent, Class<? extends Activity> screen, String lily) throws Exception {
        Activity room = Robolectric.buildActivity(screen, intent).setup().get();
        // The video room repository is waited on even for voice rooms, since the voice test also
        // calls this helper with CallVoiceRoomActivity.
        waitFor(() -> MoLiaoCallVideoRoomRepository.getInstance().getState() == MoLiaoCallVideoRoomRepository.STATE_JOINED);
        post("/api/chat/call/agree", lily, "callId", String.valueOf(MoLiaoMatchRepository.getInstance().getCallId()));
        waitFor(() -> MoLiaoCallVideoRoomRepository.getInstance().getState() == MoLiaoCallVideoRoomRepository.STATE_COUNTING);
        assertFalse(room.isFinishing());
        await(MoLiaoCallVideoRoomRepository.getInstance().hangup());
    }

    private static long coins() throws Exception {
        // Reads the balance of coin id 1 from the server with the token SelfInfoProxy holds, not
        // from client state.
        return post("/api/user/account/coin/num", SelfInfoProxy.getInstance().getToken(), "coinId", "1").get("num").getAsLong();
    }

    @Test
    public void voiceMatchFromChatWaitsForTheButtonAndStops() throws Exception {
        String lily = register("13900030033", "Lily", 0);
        signIn("13900030034", "Tom", 1);
        post("/api/user/taskv2/register/award", SelfInfoProxy.getInstance().getToken());
        waitFor(() -> VerifyRepository.getInstance().getUserMQTTOffline() != null);
        UIKitTestActivity host = Robolectric.buildActivity(UIKitTestActivity.class).setup().get();
        // The private chat is opened with Lily's userId, fetched with her token, and the voice
        // match is started from that chat.
        RouterImpl.getInstance().toPrivateChat(host, post("/api/user/mine/info", lily).get("userId").getAsLong(), false);
        PrivateChatActivity chat = Robolectric.buildActivity(PrivateChatActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        chat.toVoiceMatch();
        VoiceMatchActivity match = Robolectric.buildActivity(VoiceMatchActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        TextView state = match.findViewById(R.id.tv_state);
        TextView button = match.findViewById(R.id.tv_match);
        // Before any click the state text invites a match.
        assertEquals("Tap to meet someone", state.getText().toString());

        // nobody waits: matching goes on until stopped
        button.performClick();
        // Nobody is waiting yet, so the first click leaves the screen matching and the button
        // offers Stop. A second click then returns it to Start matching.
        waitFor(() -> "Matching…".contentEquals(state.getText()));
        assertEquals("Stop", button.getText().toString());
        button.performClick();
        waitFor(() -> "Start matching".contentEquals(button.getText()));

        // Only now does Lily wait with type 1, so the next click matches her.
        post("/api/chat/call/match/start", lily, "type", "1");
        button.performClick();
        answeredTogether(assertRoomWith(match, CallVoiceRoomActivity.class, "Lily"), CallVoiceRoomActivity.class, lily);

        // after that call, a second match opens its room as well
        chat.toVoiceMatch();
        match = Robolectric.buildActivity(VoiceMatchActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        post("/api/chat/call/match/start", lily, "type", "1");
        match.findViewById(R.id.tv_match).performClick();
        answeredTogether(assertRoomWith(match, CallVoiceRoomActivity.class, "Lily"), CallVoiceRoomActivity.class, lily);
    }
}
