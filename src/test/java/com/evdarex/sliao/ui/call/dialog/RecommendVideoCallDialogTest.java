/*
 * Tests a recommended video call offered over MQTT. The app's user signs in with coins and opens
 * the main screen. The test then waits for the resource helper to report video calls ready and for
 * the push connection. When the other account opens matching over HTTP, a RecommendVideoCallDialog
 * must show. Confirming it must close the dialog and start the video room, with the repository
 * applying a call to that account. Finally, that account answers the call by its id, showing that
 * the call order reached it.
 */
package com.evdarex.sliao.ui.call.dialog;

import static com.evdarex.sliao.AppSession.post;
import static com.evdarex.sliao.AppSession.register;
import static com.evdarex.sliao.AppSession.signIn;
import static com.evdarex.sliao.AppSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.resource.IDyResourceHelper;
import com.evdarex.datacenter.proxy.SelfInfoProxy;
import com.evdarex.datacenter.repository.MoLiaoCallVideoRoomRepository;
import com.evdarex.sliao.AppSession;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.call.CallVideoRoomTest;
import com.evdarex.sliao.ui.call.view.CallVideoRoomActivity;
import com.evdarex.sliao.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The recommended video-call offer: a user opening matching is offered to the app's user over
 * MQTT; confirming applies the recommended call, whose order reaches the other user, and opens the
 * video room waiting on the answer.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendVideoCallDialogTest {
    @Before
    public void setUp() throws Exception {
        AppSession.start();
    }

    @After
    public void tearDown() throws Exception {
        AppSession.signOut();
    }

    @Test
    public void anOfferPushedOverMqttIsConfirmedIntoACall() throws Exception {
        String amy = register("13900050031", "Amy", 0);
        // The other account's id, compared below with the user of the applied call.
        long amyId = post("/api/user/mine/info", amy).get("userId").getAsLong();
        signIn("13900050032", "Tom", 1);
        // Gives the app's user coins, which the server requires before it accepts a call.
        post("/api/user/taskv2/register/award", SelfInfoProxy.getInstance().getToken());
        RouterImpl.getInstance().toMain(null, false);
        // started passes over any other screens queued before the main screen; the main screen is
        // then built from its intent.
        Robolectric.buildActivity(MainActivity.class, CallVideoRoomTest.started(MainActivity.class)).setup();
        // No offer is pushed until the resource helper reports video calls ready.
        waitFor(() -> CentralHub.getService(IDyResourceHelper.class).checkVideoCallReady());
        VideoAndVoiceApplyDialogTest.mqttReady();

        // Opening matching on the other account is what leads to the offer shown below.
        post("/api/chat/setting/match", amy, "open", "true");
        Dialog offer = VideoAndVoiceApplyDialogTest.showing(RecommendVideoCallDialog.class);
        offer.findViewById(R.id.btn_confirm).performClick();
        assertFalse(offer.isShowing());
        // Only the room's start intent is awaited; the room is not built, and the call state is
        // read from the repository.
        CallVideoRoomTest.started(CallVideoRoomActivity.class);
        assertEquals(MoLiaoCallVideoRoomRepository.STATE_APPLYING, MoLiaoCallVideoRoomRepository.getInstance().getState());
        // The applied call names the account that opened matching as its other user.
        assertEquals(amyId, MoLiaoCallVideoRoomRepository.getInstance().getDetail().getUser().getUserId());
        // Amy has the order and can answer it
        post("/api/chat/call/agree", amy, "callId", String.valueOf(MoLiaoCallVideoRoomRepository.getInstance().getDetail().getCallId()));
    }
}
