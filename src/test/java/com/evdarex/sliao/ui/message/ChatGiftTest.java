/*
 * Drives a private chat's gift panel under Robolectric, with AppSession starting the backend and
 * IM sessions before each test and signing out after it. Each test registers a receiver, signs in
 * as the sender and funds the sender through shop orders that Payments marks paid. It then opens
 * the chat with the helpers from PrivateChatActivityTest. pick opens the panel, waits until the
 * gift grid and a nonzero balance show, and taps the gift's cell, so the caller can press send.
 * The coin assertions read the server balance after the chat shows the sent or received gift line.
 */
package com.evdarex.sliao.ui.message;

import static com.evdarex.sliao.AppSession.post;
import static com.evdarex.sliao.AppSession.register;
import static com.evdarex.sliao.AppSession.signIn;
import static com.evdarex.sliao.AppSession.waitFor;
import static com.evdarex.sliao.ui.message.PrivateChatActivityTest.coins;
import static com.evdarex.sliao.ui.message.PrivateChatActivityTest.find;
import static com.evdarex.sliao.ui.message.PrivateChatActivityTest.openChat;
import static com.evdarex.sliao.ui.message.PrivateChatActivityTest.recharge;
import static com.evdarex.sliao.ui.message.PrivateChatActivityTest.shows;
import static com.evdarex.sliao.ui.message.PrivateChatActivityTest.userId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager2.widget.ViewPager2;

import com.evdarex.backend.Payments;
import com.evdarex.datacenter.proxy.SelfInfoProxy;
import com.evdarex.sliao.AppSession;
import com.qingheapp.live.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Gifts in the chat: the panel, a gift record's detail, the confirmation of a big gift.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatGiftTest {
    @Before
    public void setUp() throws Exception {
        AppSession.start();
    }

    @After
    public void tearDown() throws Exception {
        // Destroys the chats that openChat built and clears its static list, so no chat activity
        // carries into the next test.
        PrivateChatActivityTest.closeChats();
        AppSession.signOut();
    }

    /** Opens the chat's gift panel and picks the gift; returns the panel. */
    private static Dialog pick(PrivateChatActivity chat, String gift) throws Exception {
        chat.showSendGiftDialog();
        Dialog panel = ShadowDialog.getLatestDialog();
        View grid = panel.findViewById(R.id.rv_gift);
        TextView coin = panel.findViewById(R.id.tv_coin);
        // the balance starts empty and is known once its own answer arrives
        waitFor(() -> shows(grid, gift) && coin.length() > 0 && !"0".contentEquals(coin.getText()));
        ((View) find(grid, gift).getParent()).performClick();
        return panel;
    }

    @Test
    public void panelSendsAGiftAndExplainsLuckyGifts() throws Exception {
        long bob = userId(register("13900060005", "Bob", 1));
        signIn("13900060006", "Ann", 0);
        String token = SelfInfoProxy.getInstance().getToken();
        // Adds 300 coins, so the 20-coin Rose asserted below leaves 280.
        recharge(token);
        PrivateChatActivity chat = openChat(bob);

        Dialog panel = pick(chat, "Rose");
        panel.findViewById(R.id.ibtn_lucky_explain).performClick();
        // The lucky-gift help is a DialogFragment tagged lucky_explain, and the test expects its
        // pager to hold three pages.
        DialogFragment explain = (DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("lucky_explain");
        assertEquals(3, ((ViewPager2) explain.requireDialog().findViewById(R.id.vp_explain)).getAdapter().getItemCount());
        explain.dismiss();

        panel.findViewById(R.id.btn_send).performClick();
        waitFor(() -> shows(chat.findViewById(R.id.cl_chat), "Sent Rose x1"));
        // After one Rose: 300 recharged minus 20 leaves 280.
        assertEquals(300 - 20, coins(token));
    }

    @Test
    public void aGiftRecordOpensItsDetailWhichSendsOneBack() throws Exception {
        String bobToken = register("13900060007", "Bob", 1);
        long bob = userId(bobToken);
        // The receiver also buys goods 202, which gives them coins for the gift they send next.
        // The order id comes back under payInfo and is marked paid.
        Payments.markPaid(post("/api/trans/virtualmall/order/submit", bobToken, "goodsId", "202", "channelId", "1").getAsJsonObject("payInfo").get("orderId").getAsLong());
        signIn("13900060008", "Ann", 0);
        String token = SelfInfoProxy.getInstance().getToken();
        recharge(token);
        PrivateChatActivity chat = openChat(bob);
        // This gift goes through the server as the receiver, not through the panel, and the chat
        // is expected to show it as Received Rose x2.
        post("/api/hall/gift/shop", bobToken, "userId", String.valueOf(userId(token)), "giftId", "102", "num", "2");
        View messages = chat.findViewById(R.id.cl_chat);
        waitFor(() -> shows(messages, "Received Rose x2"));

        find(messages, "Received Rose x2").performClick();
        // The detail dialog is attached later, so the test waits for its tag before taking its
        // view.
        waitFor(() -> chat.getSupportFragmentManager().findFragmentByTag("show_gift_detail_dialog") != null);
        View detail = ((DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("show_gift_detail_dialog")).requireView();
        assertNotNull(find(detail, "RoseX2"));
        assertNotNull(find(detail, chat.getString(R.string.app_common_send_back)));
        // ll_confirm sends one Rose back, which costs 20 of the 300 recharged coins.
        detail.findViewById(R.id.ll_confirm).performClick();
        waitFor(() -> shows(messages, "Sent Rose x1"));
        assertEquals(300 - 20, coins(token));
    }

    @Test
    public void aGiftAboveTheLimitIsSentOnlyOnceConfirmed() throws Exception {
        long bob = userId(register("13900060009", "Bob", 1));
        signIn("13900060010", "Ann", 0);
        String token = SelfInfoProxy.getInstance().getToken();
        // Buys goods 202, 203 and 204 and marks each order paid. The balance check below expects
        // 60, 300 and 980 coins from them, 1340 in all.
        for (String goods : new String[]{"202", "203", "204"}) {
            Payments.markPaid(post("/api/trans/virtualmall/order/submit", token, "goodsId", goods, "channelId", "1").getAsJsonObject("payInfo").get("orderId").getAsLong());
        }
        PrivateChatActivity chat = openChat(bob);

        Dialog panel = pick(chat, "Car");
        panel.findViewById(R.id.btn_send).performClick();
        // Pressing send on a gift of 1000 coins or more opens a confirmation dialog instead of
        // spending. The unchanged balance on the next line shows that nothing was charged yet.
        Dialog tips = ShadowDialog.getLatestDialog();
        assertNotNull(find(tips.getWindow().getDecorView(), "This gift costs 1000 coins or more. Send it?"));
        assertEquals(60 + 300 + 980, coins(token));
        tips.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> shows(chat.findViewById(R.id.cl_chat), "Sent Car x1"));
        // 1340 minus the Car's 1314 leaves 26.
        assertEquals(60 + 300 + 980 - 1314, coins(token));
    }
}
