/*
 * Hosts MessageFragment in a UIKitTestActivity and checks the message tab, with AppSession
 * starting and ending the backend and IM sessions around each test. sendFrom acts as another
 * user's device: it logs the IM client in as that user, sends texts to the signed-in user and logs
 * back in as that user. MoLiaoRepository then sees the texts as incoming. openTab attaches the
 * fragment, list lays the tab out so its pager and RecyclerViews bind, and row finds a
 * conversation's row through the adapter's data. The tests click rows, header entries and popup
 * items, then wait for the repository, the views or the started Intent to show the result.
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
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evdarex.backend.Backend;
import com.evdarex.datacenter.proxy.SelfInfoProxy;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.beans.MoLiaoConversation;
import com.evdarex.datacenter.utils.IDConverterUtil;
import com.evdarex.sliao.AppSession;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.home.userTask.UserTaskObtainRewardSuccessfulDialog;
import com.evdarex.uikit.UIKitTestActivity;
import com.tencent.imsdk.v2.V2TIMManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The message tab against the backend and IM stand-ins: other users' texts come
 * through the IM service into the tab's lists, whose rows, header and popups act on them.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageTabTest {
    /**
     * Host of the tab built by the latest openTab. Tests read the activities it started through
     * shadowOf.
     */
    private UIKitTestActivity activity;

    @Before
    public void setUp() throws Exception {
        AppSession.start();
    }

    @After
    public void tearDown() throws Exception {
        AppSession.signOut();
    }

    /** Another user's device sends texts to this device's user through the IM service. */
    public static long sendFrom(String token, String... texts) throws Exception {
        // The sender's user id, looked up with their token and returned so tests can match it in a
        // chat intent's extras.
        long from = post("/api/user/mine/info", token).get("userId").getAsLong();
        // Saves the logged-in IM user first, because the next login switches the client to the
        // sender.
        String self = V2TIMManager.getInstance().getLoginUser();
        V2TIMManager.getInstance().login(IDConverterUtil.getIMIdByUserId(from), "sig", null);
        for (String text : texts) {
            // Each text goes as a one-to-one message to the saved user, in the order given.
            V2TIMManager.getMessageManager().sendMessage(V2TIMManager.getMessageManager().createTextMessage(text), self, null, 0, false, null, null);
        }
        // Logs back in as the saved user. Without this step, later code would keep acting as the
        // sender.
        V2TIMManager.getInstance().login(self, "sig", null);
        return from;
    }

    private MessageFragment openTab() {
        activity = Robolectric.buildActivity(UIKitTestActivity.class).setup().get();
        MessageFragment tab = MessageFragment.newInstance();
        // commitNow attaches the fragment at once, so its view exists before the method returns.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        AppSession.idle();
        return tab;
    }

    /** The list, laid out as on a 1080x1920 screen (which also makes the pager create its pages). */
    private static RecyclerView list(View root, int id) {
        // Laying the root out first makes the ViewPager2 create its pages, so the id may only be
        // found after this step.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        AppSession.idle();
        RecyclerView list = root.findViewById(id);
        if (list != null && list.getAdapter() != null) {
            // Lays the list out again on its own so that it binds rows for its current data.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
        }
        // Returns null both when the id is missing and when the list has no adapter yet, so
        // callers can wait for a non-null result.
        return list == null || list.getAdapter() == null ? null : list;
    }

    /** The row of the named user, found by its place in the adapter (views of old places may linger). */
    private static View row(RecyclerView list, String name) {
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (name.equals(((MoLiaoConversation) adapter.getData().get(i)).getC2c().getUser().getShowName())) {
                // RecyclerView positions count the adapter's header views, so the data index is
                // shifted by the header count. For example, data index 0 with one header is
                // adapter position 1.
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i + adapter.getHeaderLayoutCount());
                // Null while that position has no view holder yet, as before layout.
                return holder == null ? null : holder.itemView;
            }
        }
        // Also null when no conversation has that show name.
        return null;
    }

    private static View popupView(int id) {
        // Uses the application's latest popup window, so it must be called right after the click
        // that opened the popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** Taps the own state and returns the state dialog once shown. */
    private static Dialog stateDialog(MessageFragment tab) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the click throttle
        tab.requireView().findViewById(R.id.onlne_tv).performClick();
        // The state dialog is a DialogFragment tagged FRAGMENT_TAG_REAL_PSERSON1. The test waits
        // until it exists and has created its dialog.
        waitFor(() -> tab.getChildFragmentManager().findFragmentByTag("FRAGMENT_TAG_REAL_PSERSON1") instanceof DialogFragment
                && ((DialogFragment) tab.getChildFragmentManager().findFragmentByTag("FRAGMENT_TAG_REAL_PSERSON1")).getDialog() != null);
        return ((DialogFragment) tab.getChildFragmentManager().findFragmentByTag("FRAGMENT_TAG_REAL_PSERSON1")).requireDialog();
    }

    private static ImageView image(View view) {
        // Depth-first search that checks descendants before the view itself and returns the first
        // ImageView, or null if there is none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ImageView found = image(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof ImageView ? (ImageView) view : null;
    }

    @Test
    public void e1MaleTabHasIntimacyPageAndBulkPopupReadsThenClearsGreetings() throws Exception {
        String alice = register("13900040001", "Alice", 0);
        signIn("13900040002", "Tom", 1);
        MoLiaoRepository repository = MoLiaoRepository.getInstance();
        repository.getConfigFromLocal().setMessageStorage(false);
        sendFrom(alice, "hi Tom", "still there?");
        // Two texts from one sender make one custom conversation with an unread total of 2.
        waitFor(() -> repository.getCustomConversations().size() == 1 && repository.getConversationTotalUnreadMessageNum() == 2);

        View tab = openTab().requireView();
        // For this signed-in user, the pager is expected to have two pages.
        assertEquals(2, ((ViewPager2) tab.findViewById(R.id.vp_message)).getAdapter().getItemCount());
        // The clear button opens a popup, and its tv_delete item is expected to mark everything
        // read.
        tab.findViewById(R.id.iv_clear_message).performClick();
        popupView(R.id.tv_delete).performClick();
        waitFor(() -> repository.getConversationTotalUnreadMessageNum() == 0);

        // Advances the main looper one second so that the click throttle does not drop the second
        // click on the clear button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tab.findViewById(R.id.iv_clear_message).performClick();
        // tv_top in the same popup is expected to remove the conversations, leaving both lists
        // empty.
        popupView(R.id.tv_top).performClick();
        waitFor(() -> repository.getCustomConversations().isEmpty() && repository.getConversations().isEmpty());
    }

    @Test
    public void e2HeaderEntriesOpenTheirScreens() throws Exception {
        signIn("13900040011", "Ann", 0);
        View tab = openTab().requireView();
        // The header is added to the adapter after loading, so the test waits until it exists.
        waitFor(() -> list(tab, R.id.rv_conversation) != null && ((BaseQuickAdapter<?, ?>) list(tab, R.id.rv_conversation).getAdapter()).hasHeaderLayout());
        View header = ((BaseQuickAdapter<?, ?>) list(tab, R.id.rv_conversation).getAdapter()).getHeaderLayout();
        // Entries and expected activity classes are paired by index.
        int[] entries = {R.id.cl_notice, R.id.cl_greet, R.id.cl_visitor, R.id.cl_family};
        String[] screens = {MessageNoticeActivity.class.getName(), GreetConversationsActivity.class.getName(),
                com.evdarex.sliao.ui.mine.MyVisitorListActivity.class.getName(), com.evdarex.sliao.ui.message.family.HomeFamilyActivity.class.getName()};
        for (int i = 0; i < entries.length; i++) {
            header.findViewById(entries[i]).performClick();
            // getNextStartedActivity removes each intent from the queue, so each entry's check
            // sees only its own start.
            assertEquals(screens[i], shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        header.findViewById(R.id.cl_square).performClick();
        // The square entry starts its screen only after an asynchronous step, so the test peeks
        // until an intent is queued.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent square = shadowOf(activity).getNextStartedActivity();
        assertEquals(SquareChatActivity.class.getName(), square.getComponent().getClassName());
        // The started square must carry world_chat as its group id extra.
        assertEquals("world_chat", square.getStringExtra(com.evdarex.sliao.services.RouterImpl.EXT_GROUP_ID));
    }

    @Test
    public void e4IntimacyPageListsChatsWithIntimacyAndSorts() throws Exception {
        String alice = register("13900040031", "Alice", 0);
        String cleo = register("13900040032", "Cleo", 0);
        signIn("13900040033", "Tom", 1);
        MoLiaoRepository repository = MoLiaoRepository.getInstance();
        repository.getConfigFromLocal().setMessageStorage(false);
        post("/api/user/taskv2/register/award", alice);
        // The first sender claims the register award and then sends one of gift 101. The second
        // sender only writes.
        post("/api/hall/gift/shop", alice, "userId", String.valueOf(SelfInfoProxy.getInstance().getInfo().getUserId()), "giftId", "101", "num", "1");
        sendFrom(alice, "thanks for chatting");
        sendFrom(cleo, "hi");
        // Only the sender who gave a gift is expected to have an intimacy conversation.
        waitFor(() -> repository.getIntimacyConversations().size() == 1);

        MessageFragment tab = openTab();
        // Clicking the intimacy title moves the pager to its second page. ViewPager2's
        // FragmentStateAdapter tags a page as f plus its item id, hence f1.
        tab.requireView().findViewById(R.id.tv_intimacy_title).performClick();
        waitFor(() -> list(tab.requireView(), R.id.rv_conversation) != null && tab.getChildFragmentManager().findFragmentByTag("f1") != null
                && tab.getChildFragmentManager().findFragmentByTag("f1").getView() != null);
        View page = tab.getChildFragmentManager().findFragmentByTag("f1").requireView();
        waitFor(() -> list(page, R.id.rv_conversation) != null && row(list(page, R.id.rv_conversation), "Alice") != null);
        // The intimacy page lists only that one conversation.
        assertEquals(1, ((BaseQuickAdapter<?, ?>) list(page, R.id.rv_conversation).getAdapter()).getData().size());
        TextView sort = page.findViewById(R.id.tv_sort);
        // One tap on sort sets its text to By intimacy.
        sort.performClick();
        assertEquals("By intimacy", sort.getText().toString());
    }

    @Test
    public void e5RowPopupPinsAndDeletesAndATapOpensTheChat() throws Exception {
        String bob = register("13900040021", "Bob", 1);
        String carl = register("13900040022", "Carl", 1);
        signIn("13900040023", "Ann", 0);
        sendFrom(carl, "first");
        long bobId = sendFrom(bob, "second");
        MoLiaoRepository repository = MoLiaoRepository.getInstance();
        waitFor(() -> repository.getConversations().size() == 2);

        View tab = openTab().requireView();
        waitFor(() -> list(tab, R.id.rv_conversation) != null && row(list(tab, R.id.rv_conversation), "Carl") != null
                && row(list(tab, R.id.rv_conversation), "Bob") != null);
        // A long press on a row's content opens the row popup. tv_top pins the row, and the pinned
        // conversation is expected to move to index 0.
        row(list(tab, R.id.rv_conversation), "Carl").findViewById(R.id.cl_content).performLongClick();
        popupView(R.id.tv_top).performClick();
        waitFor(() -> repository.getConversations().get(0).isTop() && "Carl".equals(repository.getConversations().get(0).getC2c().getUser().getShowName()));

        // A plain tap starts PrivateChatActivity. The intent is kept so its extras can be checked
        // at the end.
        row(list(tab, R.id.rv_conversation), "Bob").findViewById(R.id.cl_content).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivateChatActivity.class.getName(), chat.getComponent().getClassName());

        row(list(tab, R.id.rv_conversation), "Carl").findViewById(R.id.cl_content).performLongClick();
        popupView(R.id.tv_delete).performClick();
        waitFor(() -> repository.getConversations().size() == 1
                && ((BaseQuickAdapter<?, ?>) list(tab, R.id.rv_conversation).getAdapter()).getData().size() == 1);
        // After the delete has settled, waits 1.5 more seconds of real time and checks again. A
        // later reload that brought the row back would then fail the test.
        long settled = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(1, ((BaseQuickAdapter<?, ?>) list(tab, R.id.rv_conversation).getAdapter()).getData().size());
        assertEquals("Bob", repository.getConversations().get(0).getC2c().getUser().getShowName());
        // Some extra of the chat intent must hold the sender id that sendFrom returned, whatever
        // its key.
        assertTrue(chat.getExtras().keySet().stream().anyMatch(k -> Long.valueOf(bobId).equals(chat.getExtras().get(k))));
    }

    @Test
    public void e1StateDialogTurnsDoNotDisturbOnAndAFailedChangeKeepsTheState() throws Exception {
        signIn("13900110001", "Ann", 0);
        String token = SelfInfoProxy.getInstance().getToken();
        MessageFragment tab = openTab();
        TextView state = tab.requireView().findViewById(R.id.onlne_tv);
        // The state label starts with the online text, trailing space included.
        waitFor(() -> "在线 ".contentEquals(state.getText()));

        Dialog dialog = stateDialog(tab);
        assertTrue(dialog.findViewById(R.id.tv_online).isSelected());
        // Choosing tv_wu_rao changes the label and turns oppositeSexRecommend off on the server.
        dialog.findViewById(R.id.tv_wu_rao).performClick();
        waitFor(() -> "勿扰 ".contentEquals(state.getText()));
        assertFalse(post("/api/user/setting/info", token).get("oppositeSexRecommend").getAsBoolean());

        dialog = stateDialog(tab);
        assertTrue(dialog.findViewById(R.id.tv_wu_rao).isSelected());
        // The toast count is taken before the outage, so a new toast marks the failed change.
        int toasts = ShadowToast.shownToastCount();
        Backend.setDown(true);
        try {
            dialog.findViewById(R.id.tv_online).performClick();
            waitFor(() -> ShadowToast.shownToastCount() > toasts);
        } finally {
            Backend.setDown(false);
        }
        // After the failure, both the label and the server setting keep the earlier state.
        assertEquals("勿扰 ", state.getText().toString());
        assertFalse(post("/api/user/setting/info", token).get("oppositeSexRecommend").getAsBoolean());
    }

    @Test
    public void e2BannerOpensItsPageAndTheTaskStripPaysADoneTask() throws Exception {
        signIn("13900110011", "Ann", 0);
        String token = SelfInfoProxy.getInstance().getToken();
        MessageFragment tab = openTab();
        View page = tab.requireView();
        // The banner's image appears only after the banner loads, so the test waits for any
        // ImageView inside it.
        waitFor(() -> list(page, R.id.rv_conversation) != null && image(page.findViewById(R.id.video_view_banner)) != null);
        image(page.findViewById(R.id.video_view_banner)).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.evdarex.sliao.ui.web.WebActivity.class.getName(), web.getComponent().getClassName());
        // Some extra of the web intent must end with /pages/events, whatever its key.
        assertTrue(web.getExtras().keySet().stream().anyMatch(k -> String.valueOf(web.getExtras().get(k)).endsWith("/pages/events")));

        ViewGroup tasks = page.findViewById(R.id.ll_item_task);
        // The task strip is expected to be visible with four once-tasks.
        waitFor(() -> page.findViewById(R.id.ll_female_user_task).getVisibility() == View.VISIBLE && tasks.getChildCount() == 4);
        long subscribed = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > subscribed); // the user's MQTT topics are subscribed after login
        // Setting a portrait completes the avatar task, and that row is then expected to read
        // Receive.
        post("/api/user/mine/modify", token, "portrait", "avatar.png");
        int avatar = 1; // the once-tasks in the server's order: certify, avatar, voice, signature
        waitFor(() -> "Receive".contentEquals(((TextView) tasks.getChildAt(avatar).findViewById(R.id.tv_reward_num)).getText()));
        tasks.getChildAt(avatar).performClick();
        // btn_confirm in the dialog that the row opens claims the reward, and a
        // UserTaskObtainRewardSuccessfulDialog showing 10 coins is expected to follow.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UserTaskObtainRewardSuccessfulDialog);
        assertEquals("10 coins", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_reward)).getText().toString());
        // The server balance is then 10.
        assertEquals(10, PrivateChatActivityTest.coins(token));
        // The paid task leaves the strip, so four rows become three.
        waitFor(() -> tasks.getChildCount() == 3);

        // The close icon hides the whole strip at once.
        page.findViewById(R.id.iv_user_task_close).performClick();
        assertEquals(View.GONE, page.findViewById(R.id.ll_female_user_task).getVisibility());
    }
}
