package com.evdarex.sliao.ui.call.dialog;

import static com.evdarex.sliao.AppSession.await;
import static com.evdarex.sliao.AppSession.post;
import static com.evdarex.sliao.AppSession.register;
import static com.evdarex.sliao.AppSession.signIn;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.TextView;

import com.evdarex.datacenter.proxy.SelfInfoProxy;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.sliao.AppSession;
import com.evdarex.sliao.R;
import com.evdarex.uikit.UIKitTestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * G5, the recommended-call waiting screen: switching matching on recommends the user to another,
 * and the user waits on the offer with a countdown until that user's call order replaces it.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendVideoApplyDialogTest {
    @Before
    public void setUp() throws Exception {
        AppSession.start();
    }

    @After
    public void tearDown() throws Exception {
        AppSession.signOut();
    }

    @Test
    public void theOfferIsWaitedOnUntilTheCallOrderComes() throws Exception {
        String tom = register("13900050041", "Tom", 1);
        signIn("13900050042", "Amy", 0);
        Robolectric.buildActivity(UIKitTestActivity.class).setup();
        VideoAndVoiceApplyDialogTest.mqttReady();

        await(MoLiaoRepository.getInstance().setChatMatchSwitch(true));
        Dialog waiting = VideoAndVoiceApplyDialogTest.showing(RecommendVideoApplyDialog.class);
        assertTrue(((TextView) waiting.findViewById(R.id.tv_countdown)).getText().toString().matches("(5[0-9]|60)s"));

        post("/api/user/taskv2/register/award", tom);
        post("/api/chat/call/apply", tom, "userId", String.valueOf(SelfRepository.getInstance().getSelfUserInfoFromLocal().getUserId()), "type", "2");
        VideoAndVoiceApplyDialogTest.showing(VideoAndVoiceApplyDialog.class);
        assertFalse(waiting.isShowing());
    }
}
