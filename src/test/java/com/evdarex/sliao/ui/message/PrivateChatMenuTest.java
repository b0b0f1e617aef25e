/*
 * Drives a signed-in user's private chat screen under Robolectric against the app session's
 * backend and exercises three menu paths. The first is the call entry, whose price sheet leads to
 * the voice call room. The second buys a peer's contact after coins are spent on calls and gifts,
 * then opens the certification screen when setting one's own. The third is the SMS nudge,
 * confirmed once while the peer is online and again after the peer logs out. Each test registers a
 * peer, signs in as the other user and opens the chat through helpers shared with
 * PrivateChatActivityTest.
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
import static com.evdarex.sliao.ui.message.PrivateChatActivityTest.userId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evdarex.datacenter.proxy.SelfInfoProxy;
import com.evdarex.datacenter.repository.UserRepository;
import com.evdarex.sliao.AppSession;
import com.evdarex.sliao.ui.call.view.CallVoiceRoomActivity;
import com.qingheapp.live.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * From the chat: a call through the price sheet, the WeChat exchange, the SMS nudge.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivateChatMenuTest {
    @Before
    public void setUp() throws Exception {
        // Every test needs a fresh session before it registers or signs in any user.
        AppSession.start();
    }

    @After
    public void tearDown() throws Exception {
        // Chats are closed before signing out, so no chat screen outlives the session it was
        // opened under.
        PrivateChatActivityTest.closeChats();
        AppSession.signOut();
    }

    /** The entry of the chat's menu row showing the icon (or holding it), once the chat knows the peer. */
    private static View menu(PrivateChatActivity chat, int icon) throws Exception {
        // The row is found once, but its children are scanned again on every poll, because entries
        // only appear after the chat has loaded the peer.
        ViewGroup row = chat.findViewById(R.id.tuikit_input_menu);
        // A one-slot array holds the match because the lambda below can only capture effectively
        // final locals.
        View[] found = new View[1];
        waitFor(() -> {
            for (int i = 0; i < row.getChildCount(); i++) {
                View v = row.getChildAt(i);
                // An entry may be the image itself or a group wrapping it; only the group's first
                // child is checked.
                View image = v instanceof ViewGroup ? ((ViewGroup) v).getChildAt(0) : v;
                // The match is on the resource id the drawable was inflated from, so the icon is
                // recognised without any text or id on the entry.
                if (image instanceof ImageView && shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId() == icon) {
                    found[0] = v;
                }
            }
            // The loop does not break, so when several entries carry the icon, the last one in the
            // row is returned.
            return found[0] != null;
        });
        return found[0];
    }

    /** Video calls of a minute each (answered calls are charged their first minute at once). */
    public static void videoMinutes(String caller, String callee, long calleeId, int minutes) throws Exception {
        // Each pass is one whole call: the caller applies with type "2", the callee agrees on the
        // returned callId and the caller ends it, so minutes is also the number of calls made.
        for (int i = 0; i < minutes; i++) {
            String callId = post("/api/chat/call/apply", caller, "userId", String.valueOf(calleeId), "type", "2").get("callId").getAsString();
            post("/api/chat/call/agree", callee, "callId", callId);
            post("/api/chat/call/end", caller, "callId", callId);
        }
    }

    @Test
    public void aVoiceCallFromThePriceSheetOpensTheCallRoom() throws Exception {
        // register returns the peer's token, and userId turns it into the numeric id that openChat
        // and the posts need.
        long bea = userId(register("13900060011", "Bea", 0));
        signIn("13900060012", "Tom", 1);
        // The caller is recharged so that the call entry has coins to spend.
        recharge(SelfInfoProxy.getInstance().getToken());
        PrivateChatActivity chat = openChat(bea);

        View call = menu(chat, R.mipmap.app_chat_input_call);
        // Taps the call entry until the sheet fragment exists: the click runs only while the
        // fragment is missing, and the negated performClick keeps the wait going while a listener
        // handles it; a click no listener handles ends the wait early.
        waitFor(() -> chat.getSupportFragmentManager().findFragmentByTag("common_list_selection") != null || !call.performClick());
        View sheet = ((DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("common_list_selection")).requireView();
        // The sheet's prices load after it opens, so the voice row is tapped only once its price
        // text contains "20".
        waitFor(() -> ((TextView) sheet.findViewById(R.id.tv_voice_price)).getText().toString().contains("20"));
        sheet.findViewById(R.id.ll_voice).performClick();

        Intent[] room = new Intent[1];
        // Polls the started-activity queue; the assignment keeps the first intent found, and the
        // first operand stops the polling once one is held.
        waitFor(() -> room[0] != null || (room[0] = shadowOf(chat).getNextStartedActivity()) != null);
        assertEquals(CallVoiceRoomActivity.class.getName(), room[0].getComponent().getClassName());
    }

    @Test
    public void wechatIsBoughtFromTheMenuAndSettingOwnNeedsCertification() throws Exception {
        String beaToken = register("13900060013", "Bea", 0);
        long bea = userId(beaToken);
        signIn("13900060014", "Tom", 1);
        String token = SelfInfoProxy.getInstance().getToken();
        // Two recharges, so the balance covers the calls, gifts and purchase that the final
        // balance check subtracts.
        recharge(token);
        recharge(token);
        // the five minutes of video calls (at 40 coins) that buying it needs
        videoMinutes(token, beaToken, bea, 5);
        // 100 coins of gifts: Bea's charm lets her set a WeChat
        post("/api/hall/gift/shop", token, "userId", String.valueOf(bea), "giftId", "102", "num", "5");
        // The 50 set as the price here is the last amount subtracted in the balance check.
        post("/api/user/wechat/setting", beaToken, "wechat", "bea_wx", "pay", "50");
        // the chat reads the intimacy the app holds when the peer's details arrive
        waitFor(() -> UserRepository.getInstance().getUserIntimacyInfosNullable(Collections.singleton(bea), false).get(0) != null);
        PrivateChatActivity chat = openChat(bea);

        menu(chat, R.mipmap.app_chat_input_wechat).performClick();
        // The wait needs a showing dialog that holds ll_confirm, so the confirm tapped belongs to
        // the purchase prompt.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.ll_confirm) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_confirm).performClick();
        // After the purchase, the latest dialog must show the chat_wechat_title text before its
        // content is read.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), chat.getString(R.string.chat_wechat_title)) != null);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) shown.findViewById(R.id.tv_content)).getText().toString().contains("bea_wx"));
        // The expected balance starts at 600 and subtracts 100 for the five gifts, 200 for five
        // call minutes at 40 and 50 for the price set above.
        assertEquals(600 - 100 - 200 - 50, coins(token));

        // toWechatSet is called directly, and the dialog is read without waiting, so it has to be
        // shown synchronously.
        chat.toWechatSet();
        Dialog certify = ShadowDialog.getLatestDialog();
        certify.findViewById(R.id.tv_real_person).performClick();
        // Only the class name's suffix is checked, so the test holds whatever package that screen
        // is in.
        assertTrue(shadowOf(chat).getNextStartedActivity().getComponent().getClassName().endsWith("MyAuthenticationActivity"));
    }

    @Test
    public void theSmsNudgeReachesOnlyAnOfflineUser() throws Exception {
        String bobToken = register("13900060015", "Bob", 1);
        long bob = userId(bobToken);
        signIn("13900060016", "Ann", 0);
        PrivateChatActivity chat = openChat(bob);
        View nudge = chat.findViewById(R.id.sms_tz);
        // The nudge becomes visible only after the chat has loaded, hence the wait before tapping
        // it.
        waitFor(() -> nudge.getVisibility() == View.VISIBLE);

        nudge.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.btn_confirm).performClick();
        // While Bob is still signed in, confirming only yields the online toast.
        waitFor(() -> "Bob is online".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // Bob is logged out on the server, so the next confirm should reach the SMS path.
        post("/api/user/logout", bobToken);
        // Taps the nudge until a new dialog replaces the first prompt; as with the call sheet, a
        // click no listener handles ends the wait early.
        waitFor(() -> ShadowDialog.getLatestDialog() != ask || !nudge.performClick());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> "An SMS was sent to Bob".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }
}
