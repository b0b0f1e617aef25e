/*
 * Drives the level, certification and voice-intro screens and checks what they show after accounts
 * and actions are set up with AppSession.post. Each test begins with AppSession.start and ends
 * with signOut. Screens are not launched directly. A click or router call records a started intent
 * on the caller, next reads that intent back and checks its target, and the test then builds the
 * activity from the same intent. Loading is asynchronous, so each check first polls with waitFor
 * and only then makes its exact assertions.
 */
package com.evdarex.sliao.ui.mine;

import static com.evdarex.sliao.AppSession.await;
import static com.evdarex.sliao.AppSession.idle;
import static com.evdarex.sliao.AppSession.post;
import static com.evdarex.sliao.AppSession.register;
import static com.evdarex.sliao.AppSession.signIn;
import static com.evdarex.sliao.AppSession.waitFor;
import static com.evdarex.sliao.ui.mine.RechargeAndExchangeTest.openFromMine;
import static com.evdarex.sliao.ui.mine.RechargeAndExchangeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.evdarex.datacenter.http.modules.business.moliao.user.taskv2.beans.ListBean.TaskBean.TaskInfoBean;
import com.evdarex.datacenter.proxy.SelfInfoProxy;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.sliao.AppSession;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.call.dialog.VideoAndVoiceApplyDialogTest;
import com.evdarex.sliao.ui.mine.widget.RecordTipsVoiceDialog;
import com.evdarex.uikit.UIKitTestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The level screen (toMyLevel), the certification screens (toMyAuthenticationActivity,
 * toMyRealAuthenticationActivity) and the voice intro (toVoiceIdentify) against the backend
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelAndCertificationTest {
    @Before
    public void setUp() throws Exception {
        AppSession.start();
    }

    @After
    public void tearDown() throws Exception {
        AppSession.signOut();
    }

    /**
     * Returns the intent the given activity last started, failing unless its component is the
     * expected class. Robolectric's getNextStartedActivity removes the intent it returns, so a
     * second call for the same start gets the next one or null. On null the getComponent call
     * throws, which fails the test.
     */
    private static Intent next(Activity from, Class<? extends Activity> screen) {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void wealthAndCharmLevelsShowWhatTheNextLevelNeeds() throws Exception {
        // The receiver is registered first and its id read from mine/info. The later signIn makes
        // the sender the current account, so the token below is the sender's.
        String bob = post("/api/user/mine/info", register("13900010004", "Bob", 0)).get("userId").getAsString();
        signIn("13900010005", "Dan", 1);
        String token = SelfInfoProxy.getInstance().getToken();
        // The registration award is claimed before the gift purchase, which spends coins from this
        // same account.
        post("/api/user/taskv2/register/award", token);
        // five roses: 100 coins spent, wealth level 2
        post("/api/hall/gift/shop", token, "userId", bob, "giftId", "102", "num", "5");

        // Both the wealth-level icon and the grade row open MyLevelActivity, and the entry tapped
        // decides which level the screen shows.
        MyLevelActivity wealth = openFromMine(R.id.iv_wealth_level, MyLevelActivity.class);
        // Level and experience are polled in one condition because one asynchronous load fills
        // both. The 100 experience matches the coins spent on the gifts.
        waitFor(() -> "Lv.2".equals(text(wealth, R.id.tv_level)) && "Experience: 100".equals(text(wealth, R.id.tv_exp)));
        assertEquals("Lv.3 at 500", text(wealth, R.id.tv_next));

        // The charm view belongs to the sender, who received nothing, so it stays at level 1, puts
        // level 2 at 50 and hides the experience row.
        MyLevelActivity charm = openFromMine(R.id.ll_my_grade, MyLevelActivity.class);
        waitFor(() -> "Lv.1".equals(text(charm, R.id.tv_level)));
        assertEquals("Lv.2 at 50", text(charm, R.id.tv_next));
        assertEquals(View.GONE, charm.findViewById(R.id.tv_exp).getVisibility());
    }

    @Test
    public void certificationStatesFollowTheServer() throws Exception {
        signIn("13900010006", "Eve", 0);
        // A bare test activity is enough to host the router call, because the router only needs an
        // activity to start from.
        UIKitTestActivity host = Robolectric.buildActivity(UIKitTestActivity.class).setup().get();
        RouterImpl.getInstance().toMyAuthenticationActivity(host);
        // The controller is kept, not only the activity, so the screen can be paused and resumed
        // later to make it show again.
        ActivityController<MyAuthenticationActivity> mine = Robolectric.buildActivity(MyAuthenticationActivity.class, next(host, MyAuthenticationActivity.class)).setup();
        MyAuthenticationActivity auth = mine.get();
        waitFor(() -> "Real-person check: Not certified".equals(text(auth, R.id.tv_real_person)));
        assertEquals("Real-name certification: Not certified", text(auth, R.id.tv_real_name));

        // the real-person row: not passed yet, its start leads to the ID and face certification
        auth.findViewById(R.id.tv_real_person).performClick();
        ActivityController<MyRealAuthenticationActivity> realController = Robolectric.buildActivity(MyRealAuthenticationActivity.class, next(auth, MyRealAuthenticationActivity.class)).setup();
        MyRealAuthenticationActivity real = realController.get();
        // The click waits for the start button to become visible, since a click on it would
        // otherwise race the screen's load.
        waitFor(() -> real.findViewById(R.id.btn_start).getVisibility() == View.VISIBLE);
        real.findViewById(R.id.btn_start).performClick();
        next(real, AuthenticationActivity.class);

        // certified as that screen does it: both states turn once the screens show again, and the
        // task it completes is told, so the task list the app keeps has it done
        waitFor(() -> MoLiaoRepository.getInstance().getHomeTask() != null);
        assertEquals(TaskInfoBean.TYPE_CERTIFY, MoLiaoRepository.getInstance().getHomeTask().getType());
        VideoAndVoiceApplyDialogTest.mqttReady();
        // Certification goes through the repository directly, with the last two arguments null,
        // and await blocks until it completes.
        await(SelfRepository.getInstance().certify("Eve Lee", "110101199003070011", null, null));
        waitFor(() -> MoLiaoRepository.getInstance().getHomeTask().getType() != TaskInfoBean.TYPE_CERTIFY);
        // Pausing and resuming the open screen makes it show again, and only then is the passed
        // state expected.
        realController.pause().resume();
        waitFor(() -> "You passed the real-person check".equals(text(real, R.id.tv_state)));
        assertEquals(View.GONE, real.findViewById(R.id.btn_start).getVisibility());
        // The overview screen is resumed the same way so that both of its rows refresh.
        mine.pause().resume();
        waitFor(() -> "Real-person check: Certified".equals(text(auth, R.id.tv_real_person)));
        assertEquals("Real-name certification: Certified", text(auth, R.id.tv_real_name));
    }

    @Test
    public void theVoiceIntroIsReadAgainWhenTheRecordingDialogCloses() throws Exception {
        signIn("13900010007", "Fay", 0);
        UIKitTestActivity host = Robolectric.buildActivity(UIKitTestActivity.class).setup().get();
        RouterImpl.getInstance().toVoiceIdentify(host);
        VoiceIdentifyActivity voice = Robolectric.buildActivity(VoiceIdentifyActivity.class, next(host, VoiceIdentifyActivity.class)).setup().get();
        waitFor(() -> "No voice intro yet".equals(text(voice, R.id.tv_voice)));

        // idle runs the pending main-looper work so the dialog fragment is added before the
        // fragment manager is searched.
        voice.findViewById(R.id.btn_record).performClick();
        idle();
        RecordTipsVoiceDialog dialog = null;
        // The loop keeps the last RecordTipsVoiceDialog it finds. With none, dialog stays null and
        // the assertion below throws.
        for (androidx.fragment.app.Fragment f : voice.getSupportFragmentManager().getFragments()) {
            dialog = f instanceof RecordTipsVoiceDialog ? (RecordTipsVoiceDialog) f : dialog;
        }
        assertTrue(dialog.requireDialog().isShowing());
        // the upload the dialog makes once recorded
        post("/api/user/voice/upload", SelfInfoProxy.getInstance().getToken(), "url", "http://127.0.0.1/files/me.aac", "desc", "Hi", "duration", "7");
        dialog.dismiss();
        waitFor(() -> "Your voice intro: 7s".equals(text(voice, R.id.tv_voice)));
    }
}
