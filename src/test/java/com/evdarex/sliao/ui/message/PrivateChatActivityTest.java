/*
 * Opens one-to-one chats through RouterImpl, with AppSession starting the backend and IM sessions
 * before each test and signing out after it. Other tests share its static helpers. openChat builds
 * a chat from the Intent the router started and records its controller in CHATS, and closeChats
 * destroys and clears them. userId, coins and recharge wrap backend requests, and shows lays a
 * view out before find looks for a TextView whose whole text equals the string. The tests cover a
 * text and a gift from the other side, a chat opened while the backend is down, and a blank text
 * followed by a gift the sender cannot afford.
 */
package com.evdarex.sliao.ui.message;

import static com.evdarex.sliao.AppSession.post;
import static com.evdarex.sliao.AppSession.register;
import static com.evdarex.sliao.AppSession.signIn;
import static com.evdarex.sliao.AppSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdarex.backend.Backend;
import com.evdarex.backend.Payments;
import com.evdarex.datacenter.proxy.SelfInfoProxy;
import com.evdarex.datacenter.utils.IDConverterUtil;
import com.evdarex.sliao.AppSession;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.uikit.UIKitTestActivity;
import com.qingheapp.live.R;
import com.tencent.imsdk.v2.V2TIMManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The one-to-one chat against the backend and IM stand-ins, opened through the router.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateChatActivityTest {
    @Before
    public void setUp() throws Exception {
        AppSession.start();
    }

    @After
    public void tearDown() throws Exception {
        closeChats();
        AppSession.signOut();
    }

    /**
     * Controllers of every chat that openChat built. The list is static, so closeChats in any test
     * class's tearDown can destroy them.
     */
    private static final List<ActivityController<PrivateChatActivity>> CHATS = new ArrayList<>();

    /** Opens the chat with the user as the app does; returns the chat screen. */
    static PrivateChatActivity openChat(long userId) {
        UIKitTestActivity host = Robolectric.buildActivity(UIKitTestActivity.class).setup().get();
        RouterImpl.getInstance().toPrivateChat(host, userId, false);
        // Takes the router's intent off the host's queue and builds and sets up the chat with it.
        CHATS.add(Robolectric.buildActivity(PrivateChatActivity.class, shadowOf(host).getNextStartedActivity()).setup());
        // The controller just added is the last one in the list.
        return CHATS.get(CHATS.size() - 1).get();
    }

    static void closeChats() {
        for (ActivityController<PrivateChatActivity> chat : CHATS) {
            // Each chat goes through pause, stop and destroy in that order, which follows the
            // activity lifecycle after setup.
            chat.pause().stop().destroy();
        }
        CHATS.clear();
    }

    static long userId(String token) throws Exception {
        return post("/api/user/mine/info", token).get("userId").getAsLong();
    }

    static long coins(String token) throws Exception {
        // Reads the balance for coinId 1 from the num field of the response.
        return post("/api/user/account/coin/num", token, "coinId", "1").get("num").getAsLong();
    }

    /** A recharge of 300 coins that only the test marks paid. */
    static void recharge(String token) throws Exception {
        // Orders one of goods 203 on channel 1, then marks the order id from payInfo paid through
        // Payments. The tests count this as 300 coins.
        Payments.markPaid(post("/api/trans/virtualmall/order/submit", token, "goodsId", "203", "channelId", "1", "num", "1")
                .getAsJsonObject("payInfo").get("orderId").getAsLong());
    }

    static boolean shows(View view, String text) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        // Unlike MessageScreensTest.shows, a match here needs the whole text to be equal and does
        // not check visibility.
        return find(view, text) != null;
    }

    static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        // Children are searched depth first in order, and the first match is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void textAndGiftOfTheOtherUserShowInTheChatAndTheirCoinsGoDown() throws Exception {
        String bobToken = register("13900060001", "Bob", 1);
        long bob = userId(bobToken);
        recharge(bobToken);
        signIn("13900060002", "Ann", 0);
        // The signed-in user's IM id, which the text and the gift below use as the receiver.
        String ann = V2TIMManager.getInstance().getLoginUser();
        PrivateChatActivity chat = openChat(bob);
        View messages = chat.findViewById(R.id.cl_chat);

        // Bob's device writes; Ann's IM gets it at its next login
        V2TIMManager.getInstance().login(IDConverterUtil.getIMIdByUserId(bob), "sig", null);
        V2TIMManager.getMessageManager().sendMessage(V2TIMManager.getMessageManager().createTextMessage("hello Ann"), ann, null, 0, false, null, null);
        V2TIMManager.getInstance().login(ann, "sig", null);
        // Two of gift 102, paid from the sender's 300 recharged coins.
        post("/api/hall/gift/shop", bobToken, "userId", ann, "giftId", "102", "num", "2");

        waitFor(() -> shows(messages, "hello Ann") && shows(messages, "Received Rose x2"));
        // 300 minus 2 x 20 leaves 260.
        assertEquals(300 - 2 * 20, coins(bobToken));
    }

    @Test
    public void aChatOpenedWhileTheServerIsDownTellsSoAndStaysOpen() throws Exception {
        long bob = userId(register("13900060017", "Bob", 1));
        signIn("13900060018", "Ann", 0);
        int toasts = ShadowToast.shownToastCount();
        // The log is cleared before the outage so that only errors from this chat remain for the
        // check at the end.
        ShadowLog.clear();
        Backend.setDown(true);
        PrivateChatActivity chat;
        try {
            chat = openChat(bob);
            waitFor(() -> ShadowToast.shownToastCount() > toasts);
            // settle runs inside the try, so pending work finishes while the backend is still
            // down.
            AppSession.settle();
        } finally {
            Backend.setDown(false);
        }
        // The screen stays open, and AppSession is then asked to confirm that no error went
        // unhandled.
        assertFalse(chat.isFinishing());
        AppSession.assertNoUnhandledError();
    }

    @Test
    public void blankTextIsNotSentAndAGiftBeyondTheCoinsOffersARecharge() throws Exception {
        long bob = userId(register("13900060003", "Bob", 1));
        signIn("13900060004", "Ann", 0);
        PrivateChatActivity chat = openChat(bob);
        View messages = chat.findViewById(R.id.cl_chat);
        TextView input = chat.findViewById(R.id.tuikit_input_text);

        // A blank text is sent first. It must not appear, while the text sent after it must.
        input.setText("   ");
        chat.findViewById(R.id.tuikit_input_send).performClick();
        input.setText("hi Bob");
        chat.findViewById(R.id.tuikit_input_send).performClick();
        waitFor(() -> shows(messages, "hi Bob"));
        // Looks for a TextView whose whole text is exactly three spaces.
        assertFalse(shows(messages, "   "));

        // no coins: the panel's send gives the not-enough-money prompt and the server keeps the gift
        chat.showSendGiftDialog();
        Dialog panel = ShadowDialog.getLatestDialog();
        View grid = panel.findViewById(R.id.rv_gift);
        waitFor(() -> shows(grid, "Rose"));
        ((View) find(grid, "Rose").getParent()).performClick();
        panel.findViewById(R.id.btn_send).performClick();
        // With a zero balance, send opens a new dialog carrying the not-enough-money title instead
        // of sending the gift.
        AppSession.idle();
        assertTrue(ShadowDialog.getLatestDialog() != panel && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                chat.getString(R.string.app_start_not_enough_money_title)));
        // The balance stays 0, so the gift was not charged.
        assertEquals(0, coins(SelfInfoProxy.getInstance().getToken()));
    }
}
