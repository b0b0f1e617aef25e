/*
 * Calls the send-message interceptor the app registers with TUIKit directly, without a chat
 * screen. For each target it resolves the user id from a token, converts it to an IM id and asks
 * about a one-to-one text message. The single test signs Ann in with three male users registered.
 * It compares the returned codes before any restriction, after one user blocks her, and after
 * another fills her unread count up to the configured limit.
 */
package com.evdarex.sliao.util;

import static com.evdarex.sliao.AppSession.post;
import static com.evdarex.sliao.AppSession.register;
import static com.evdarex.sliao.AppSession.signIn;
import static com.evdarex.sliao.AppSession.waitFor;
import static org.junit.Assert.assertEquals;

import com.evdarex.datacenter.proxy.SelfInfoProxy;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.utils.IDConverterUtil;
import com.evdarex.sliao.AppSession;
import com.evdarex.sliao.manager.announce.AnnouncementManager;
import com.evdarex.sliao.ui.message.MessageTabTest;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.TUIKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The check of every outgoing message that the app gives the chat UI: a user who blocked
 * this one can't be written to, and a female user whose unread messages reach the server's limit
 * writes only into chats she already has (or with intimacy).
 */
@RunWith(RobolectricTestRunner.class)
public class TUIKitSendMessageInterceptorTest {
    @Before
    public void setUp() throws Exception {
        AppSession.start();
    }

    @After
    public void tearDown() throws Exception {
        AppSession.signOut();
    }

    private static int intercept(String token) throws Exception {
        String to = IDConverterUtil.getIMIdByUserId(post("/api/user/mine/info", token).get("userId").getAsLong());
        // Only the result code is returned; in this test 0 is the code a message that may be sent
        // gets.
        return TUIKit.getSendMessageInterceptor().intercept(true, V2TIMManager.getMessageManager().createTextMessage("hi"),
                to, null, V2TIMConversation.V2TIM_C2C, false).getCode();
    }

    @Test
    public void blockerAndNewContactsOverTheUnreadLimitAreRefused() throws Exception {
        String bob = register("13900040301", "Bob", 1);
        String carl = register("13900040302", "Carl", 1);
        String dan = register("13900040303", "Dan", 1);
        signIn("13900040304", "Ann", 0);
        long subscribed = System.currentTimeMillis() + 2000;
        // waitFor just polls the clock here, so this is a fixed pause of a little over two
        // seconds.
        waitFor(() -> System.currentTimeMillis() > subscribed); // the user's MQTT topics are subscribed after login
        assertEquals(0, intercept(dan));

        post("/api/user/block/add", bob, "userId", String.valueOf(SelfInfoProxy.getInstance().getInfo().getUserId()));
        // The block reaches the app asynchronously and lands in AnnouncementManager's blacklist
        // set, so the test waits until that set is non-empty.
        waitFor(() -> !AnnouncementManager.getInstance().getBlackUserSet().isEmpty());
        assertEquals(20007, intercept(bob));

        // The array is as long as the configured unread limit, so Carl's messages bring Ann's
        // total unread count exactly up to it.
        String[] texts = new String[MoLiaoRepository.getInstance().getConfigFromLocal().getUnreadMessageCount()];
        java.util.Arrays.fill(texts, "hello");
        MessageTabTest.sendFrom(carl, texts);
        waitFor(() -> MoLiaoRepository.getInstance().getConversationTotalUnreadMessageNum() == texts.length);
        // Dan has no chat with Ann yet, so at the limit he is refused with -1, while Carl, whose
        // chat now exists, still gets 0.
        assertEquals(-1, intercept(dan));
        assertEquals(0, intercept(carl));
    }
}
