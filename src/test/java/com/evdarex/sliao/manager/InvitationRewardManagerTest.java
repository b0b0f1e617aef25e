package com.evdarex.sliao.manager;

import static com.evdarex.sliao.AppSession.await;
import static com.evdarex.sliao.AppSession.post;
import static com.evdarex.sliao.AppSession.register;
import static com.evdarex.sliao.AppSession.signIn;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.sliao.AppSession;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.call.dialog.VideoAndVoiceApplyDialogTest;
import com.evdarex.sliao.ui.main.MainActivityTest;
import com.evdarex.sliao.ui.widget.CommonTipDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A user the self user invited earns diamonds (a gift): the server rewards the inviter with a share
 * in coins, the manager the app starts shows it over the main screen, and the invitation income
 * lists it.
 */
@RunWith(RobolectricTestRunner.class)
public class InvitationRewardManagerTest {
    @Before
    public void setUp() throws Exception {
        AppSession.start();
    }

    @After
    public void tearDown() throws Exception {
        AppSession.signOut();
    }

    @Test
    public void anInvitedUsersIncomeRewardsTheInviter() throws Exception {
        String sam = register("13900130011", "Sam", 1);
        post("/api/user/taskv2/register/award", sam);
        signIn("13900130012", "Tom", 1);
        String bea = register("13900130013", "Bea", 0);
        post("/api/user/invitation/bind", bea, "code", await(MoLiaoRepository.getInstance().getSelfInvitationCode()).getCode());
        MainActivityTest.openMain();
        VideoAndVoiceApplyDialogTest.mqttReady();

        // a 99-coin gift earns Bea 50 diamonds, a tenth of which Tom gets in coins
        String beaId = post("/api/user/mine/info", bea).get("userId").getAsString();
        post("/api/hall/gift/shop", sam, "userId", beaId, "giftId", "103", "num", "1");
        Dialog reward = MainActivityTest.shown(CommonTipDialog.class);
        assertEquals("User " + beaId + " you invited earned you 5 coins.", ((TextView) reward.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(5, await(MoLiaoRepository.getInstance().getInvitationIncomeDetail(1, 20)).getItems().get(0).getAmount());
    }
}
