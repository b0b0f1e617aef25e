package com.evdarex.sliao.ui.call.dialog;

import static com.evdarex.sliao.AppSession.post;
import static com.evdarex.sliao.AppSession.register;
import static com.evdarex.sliao.AppSession.signIn;
import static com.evdarex.sliao.AppSession.waitFor;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evdarex.datacenter.proxy.SelfInfoProxy;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.sliao.AppSession;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.mine.AccountSettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The recommended-call waiting screen: switching matched calls on in the settings recommends
 * the user to another, and the user waits on the offer with a countdown until that user's call
 * order replaces it.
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
        // the settings screen shows the switch as the server keeps it (on for a new user); switched
        // off, then on again
        CompoundButton match = Robolectric.buildActivity(AccountSettingsActivity.class).setup().get().findViewById(R.id.sw_match);
        VideoAndVoiceApplyDialogTest.mqttReady();
        assertTrue(match.isChecked());
        match.performClick();
        waitFor(() -> !matchOpen());
        match.performClick();
        Dialog waiting = VideoAndVoiceApplyDialogTest.showing(RecommendVideoApplyDialog.class);
        assertTrue(((TextView) waiting.findViewById(R.id.tv_countdown)).getText().toString().matches("(5[0-9]|60)s"));

        post("/api/user/taskv2/register/award", tom);
        post("/api/chat/call/apply", tom, "userId", String.valueOf(SelfRepository.getInstance().getSelfUserInfoFromLocal().getUserId()), "type", "2");
        VideoAndVoiceApplyDialogTest.showing(VideoAndVoiceApplyDialog.class);
        assertFalse(waiting.isShowing());
    }

    private static boolean matchOpen() {
        try {
            return post("/api/chat/setting/info", SelfInfoProxy.getInstance().getToken()).get("match").getAsBoolean();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
