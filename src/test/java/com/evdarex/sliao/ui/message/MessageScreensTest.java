/*
 * Opens the message screens through RouterImpl from a UIKitTestActivity, with AppSession starting
 * the backend and IM sessions before each test and signing out after it. open runs a route lambda
 * on a fresh host, takes the Intent the route started and builds the activity named in that
 * Intent, as the system would. Each test first shows a screen's empty text where it has one, then
 * makes the backend or IM produce data and waits for the screen to show it. shows lays a view out
 * at 1080x1920, and find then searches its subtree for a visible text containing the string.
 */
package com.evdarex.sliao.ui.message;

import static com.evdarex.sliao.AppSession.post;
import static com.evdarex.sliao.AppSession.register;
import static com.evdarex.sliao.AppSession.signIn;
import static com.evdarex.sliao.AppSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdarex.backend.Backend;
import com.evdarex.datacenter.proxy.SelfInfoProxy;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.NotifyRepository;
import com.evdarex.sliao.AppSession;
import com.evdarex.sliao.R;
import com.evdarex.sliao.manager.world.WorldChatManager;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.message.widget.UserIntimacyInfoDialog;
import com.evdarex.uikit.UIKitTestActivity;
import com.tencent.imsdk.v2.V2TIMManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The message screens the router opens against the backend and IM stand-ins, each showing its
 * data and its empty state.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageScreensTest {
    /**
     * Host built by the latest open call, which replaces the earlier one.
     */
    private UIKitTestActivity from;

    @Before
    public void setUp() throws Exception {
        AppSession.start();
    }

    @After
    public void tearDown() throws Exception {
        // Also destroys chats opened through PrivateChatActivityTest.openChat, as the intimacy
        // test does.
        PrivateChatActivityTest.closeChats();
        AppSession.signOut();
    }

    /** Runs the route from a screen, then opens the screen it started, as the system would. */
    private <T extends Activity> T open(java.util.function.Consumer<Activity> route) {
        from = Robolectric.buildActivity(UIKitTestActivity.class).setup().get();
        route.accept(from);
        // getNextStartedActivity takes the intent off the host's queue and returns null if the
        // route started nothing. In that case the next line throws NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // Built with the routed intent, so the screen gets the extras the router set.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static boolean shows(View view, String text) {
        // Measuring and laying out at an exact 1080x1920 first makes lists and other containers
        // place their children before the text search.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return find(view, text);
    }

    /**
     * Depth-first search. Unlike PrivateChatActivityTest.find, it matches a substring, skips views
     * that are not shown and reports only whether a match exists.
     */
    private static boolean find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (find(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void noticeScreenListsTheServerNoticeAndReadsIt() throws Exception {
        signIn("13900040101", "Ann", 0);
        MessageNoticeActivity notices = open(RouterImpl.getInstance()::toMessageNotice);
        assertTrue(shows(notices.getWindow().getDecorView(), "Nothing here yet"));

        // A fixed two-second real-time deadline, computed once outside the lambda so it does not
        // move while the test waits.
        long subscribed = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > subscribed); // the user's MQTT topics are subscribed after login
        String token = SelfInfoProxy.getInstance().getToken();
        // Starts a real-person certification and then verifies it. The notice screen is expected
        // to list this as a passed verification.
        String id = post("/api/user/certify", token, "name", "Ann", "number", "110101199001011234").get("certifyId").getAsString();
        post("/api/user/certify/verify", token, "certifyId", id);
        waitFor(() -> shows(notices.getWindow().getDecorView(), "Your real-person verification has passed"));
        // Showing the notice is expected to clear the system-notice unread count.
        assertEquals(0, NotifyRepository.getInstance().getSystemNoticeUnreadNum());
    }

    @Test
    public void greetScreenListsGreetingsOnly() throws Exception {
        String bob = register("13900040111", "Bob", 1);
        String carl = register("13900040112", "Carl", 1);
        signIn("13900040113", "Ann", 0);
        GreetConversationsActivity empty = open(RouterImpl.getInstance()::toGreetConversations);
        assertTrue(shows(empty.getWindow().getDecorView(), "Nothing here yet"));

        // Bob greets Ann (the server sends his greeting), Carl just writes
        post("/api/chat/common/accost", bob, "userIds", V2TIMManager.getInstance().getLoginUser());
        MessageTabTest.sendFrom(carl, "plain text");
        // Only the accost is expected to make a greet conversation, and the plain text must not
        // add one.
        waitFor(() -> MoLiaoRepository.getInstance().getGreetConversations().size() == 1);

        GreetConversationsActivity greets = open(RouterImpl.getInstance()::toGreetConversations);
        waitFor(() -> shows(greets.getWindow().getDecorView(), "Bob"));
        // The plain-text sender must not appear among the greetings.
        assertTrue(!shows(greets.getWindow().getDecorView(), "Carl"));
    }

    @Test
    public void e3MaleGreetingScreenListsNewContactsAndMarksThemRead() throws Exception {
        String alice = register("13900040121", "Alice", 0);
        signIn("13900040122", "Tom", 1);
        MessageTabTest.sendFrom(alice, "hello Tom");
        waitFor(() -> MoLiaoRepository.getInstance().getCustomConversations().size() == 1);

        MessageHelpActivity help = open(RouterImpl.getInstance()::toMessageHelpActivity);
        waitFor(() -> shows(help.getWindow().getDecorView(), "Alice"));
        // The action-bar menu opens a popup, and its tv_delete item is expected to mark the new
        // contacts read, bringing the unread total to 0.
        help.findViewById(R.id.iv_action_bar_menu).performClick();
        shadowOf(help.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_delete).performClick();
        waitFor(() -> MoLiaoRepository.getInstance().getConversationTotalUnreadMessageNum() == 0);
    }

    @Test
    public void e9SquareJoinsTheWorldGroupAndShowsItsMessages() throws Exception {
        signIn("13900040131", "Ann", 0);
        // Joins the world group and takes the result that AppSession.await returns. The group id
        // must be world_chat.
        String group = AppSession.await(WorldChatManager.getInstance().joinWorldChat());
        assertEquals("world_chat", group);
        SquareChatActivity square = open(a -> RouterImpl.getInstance().toSquareChatActivity(a, group));
        assertTrue(shows(square.getWindow().getDecorView(), "Square"));

        // Sent as a group message with no one-to-one receiver, from the signed-in user, so the
        // square is expected to list it.
        V2TIMManager.getMessageManager().sendMessage(V2TIMManager.getMessageManager().createTextMessage("hello world"),
                null, group, 0, false, null, null);
        waitFor(() -> shows(square.getWindow().getDecorView(), "hello world"));
    }

    @Test
    public void violationListShowsBannedUsers() throws Exception {
        String bob = register("13900040141", "Bob", 1);
        signIn("13900040142", "Ann", 0);
        ViolationUserListActivity empty = open(RouterImpl.getInstance()::toViolationUserListActivity);
        // The list loads asynchronously, so the test waits even for the empty text.
        waitFor(() -> shows(empty.getWindow().getDecorView(), "Nothing here yet"));

        Backend.ban(post("/api/user/mine/info", bob).get("userId").getAsLong(), "spam");
        ViolationUserListActivity list = open(RouterImpl.getInstance()::toViolationUserListActivity);
        waitFor(() -> shows(list.getWindow().getDecorView(), "Bob") && shows(list.getWindow().getDecorView(), "Banned: spam"));
    }

    @Test
    public void e6VisitorListShowsWhoVisited() throws Exception {
        String bob = register("13900040151", "Bob", 1);
        signIn("13900040152", "Ann", 0);
        // The other user visits the signed-in user once, so the count line reads 1 times.
        post("/api/user/visit", bob, "userId", String.valueOf(SelfInfoProxy.getInstance().getInfo().getUserId()));

        Activity visitors = open(RouterImpl.getInstance()::toMyVisitorListActivity);
        waitFor(() -> shows(visitors.getWindow().getDecorView(), "Bob") && shows(visitors.getWindow().getDecorView(), "Visited you 1 times"));
    }

    @Test
    public void chatTitleHeartOpensTheIntimacyDialog() throws Exception {
        String bob = register("13900110021", "Bob", 1);
        // Gives the sender 300 coins, enough for the five Roses below at 20 each, 100 in all.
        PrivateChatActivityTest.recharge(bob);
        signIn("13900110022", "Ann", 0);
        post("/api/hall/gift/shop", bob, "userId", String.valueOf(SelfInfoProxy.getInstance().getInfo().getUserId()), "giftId", "102", "num", "5");
        PrivateChatActivity chat = PrivateChatActivityTest.openChat(PrivateChatActivityTest.userId(bob));
        TextView heart = chat.findViewById(R.id.tv_heart_title_intimacy);
        // Five of gift 102 are expected to bring the title to 10.0 followed by the degree-Celsius
        // sign.
        waitFor(() -> "10.0\u2103".contentEquals(heart.getText()));

        heart.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The heart opens a UserIntimacyInfoDialog that shows the same value as the title.
        assertTrue(dialog instanceof UserIntimacyInfoDialog && dialog.isShowing());
        assertEquals("10.0\u2103", ((TextView) dialog.findViewById(R.id.tv_intimacy)).getText().toString());
    }
}
