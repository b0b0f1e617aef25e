package com.evdarex.datacenter.manager;

import static com.evdarex.sliao.AppSession.await;
import static com.evdarex.sliao.AppSession.post;
import static com.evdarex.sliao.AppSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evdarex.backend.Backend;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.datacenter.repository.beans.MoLiaoConversation;
import com.evdarex.datacenter.utils.IDConverterUtil;
import com.evdarex.sliao.AppSession;
import com.tencent.imsdk.v2.V2TIMManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The IM conversation store against the backend and IM stand-ins: a message another
 * registered user sent while this user was away is in the conversation list, with its unread
 * count, once this user logs in through VerifyRepository (which logs the IM in by VoiceModule).
 */
@RunWith(RobolectricTestRunner.class)
public class MoLiaoConversationManagerTest {
    @Before
    public void setUp() throws Exception {
        AppSession.start();
    }

    @After
    public void tearDown() throws Exception {
        AppSession.signOut();
    }

    /** Registers a user from another device; returns its user id. */
    private static long registerElsewhere(String phone, String nickname, int gender) throws Exception {
        post("/api/base/verify", null, "phone", phone);
        String token = post("/api/user/register/phone", null, "phone", phone, "code", Backend.smsCode(phone),
                "nickname", nickname, "gender", String.valueOf(gender)).get("token").getAsString();
        return post("/api/user/mine/info", token).get("userId").getAsLong();
    }

    @Test
    public void messageSentWhileAwayIsListedWithItsUnreadCount() throws Exception {
        long ann = registerElsewhere("13700000201", "Ann", 0);
        long bob = registerElsewhere("13700000202", "Bob", 1);

        // Bob's device sends two messages to Ann through the IM service while Ann is logged out
        V2TIMManager.getInstance().login(IDConverterUtil.getIMIdByUserId(bob), "sig", null);
        for (String text : new String[]{"hi", "are you there?"}) {
            V2TIMManager.getMessageManager().sendMessage(V2TIMManager.getMessageManager().createTextMessage(text),
                    IDConverterUtil.getIMIdByUserId(ann), null, 0, false, null, null);
        }
        V2TIMManager.getInstance().logout(null);
        shadowOf(Looper.getMainLooper()).idle();

        // Ann logs in on this device
        MoLiaoRepository repository = MoLiaoRepository.getInstance();
        await(CommonRepository.getInstance().getVerify("13700000201", null, null));
        await(VerifyRepository.getInstance().loginByPhoneCode("13700000201", Backend.smsCode("13700000201")));

        // the row comes from the IM at once; the sender's profile follows from the server
        waitFor(() -> repository.getConversations().size() == 1
                && "Bob".equals(repository.getConversations().get(0).getC2c().getUser().getShowName()));
        MoLiaoConversation conversation = repository.getConversations().get(0);
        assertEquals(bob, conversation.getC2c().getUser().getUserId());
        assertEquals(2, conversation.getUnreadNum());
        assertEquals(2, repository.getConversationTotalUnreadMessageNum());
        assertEquals("are you there?", conversation.getBrief().toString());
    }
}
