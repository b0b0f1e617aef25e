/*
 * Opens the guardian, share and match-record screens from a MineFragment hosted in a test
 * activity, and compares their lists with data created over HTTP. open adds the fragment to a host
 * activity once and reuses that host, so a second tap on the same entry builds a fresh screen that
 * loads current data. adapter and row both read the screen's rv_list: adapter gives the item count
 * and the empty view, and row gives a text from the first laid-out item. The guardian and
 * match-record tests check the empty state first, then create data and open the screen again.
 */
package com.evdarex.sliao.ui.mine;

import static com.evdarex.sliao.AppSession.await;
import static com.evdarex.sliao.AppSession.post;
import static com.evdarex.sliao.AppSession.register;
import static com.evdarex.sliao.AppSession.signIn;
import static com.evdarex.sliao.AppSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evdarex.backend.Backend;
import com.evdarex.datacenter.proxy.SelfInfoProxy;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.sliao.AppSession;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.user.UserHomeActivity;
import com.evdarex.uikit.UIKitTestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The mine tab's guardian, invite/share and match-record entries against the backend stand-in:
 * each screen opened from its entry lists what the server holds, or its empty state.
 */
@RunWith(RobolectricTestRunner.class)
public class MineEntriesTest {
    /**
     * Created on the first open and reused afterwards. JUnit makes a new instance for each test
     * method, so every test starts with it null.
     */
    private UIKitTestActivity host;

    @Before
    public void setUp() throws Exception {
        AppSession.start();
    }

    @After
    public void tearDown() throws Exception {
        AppSession.signOut();
    }

    /** Taps the mine tab's entry and opens the screen it starts. */
    private <T extends Activity> T open(int entry, Class<T> screen) {
        if (host == null) {
            host = Robolectric.buildActivity(UIKitTestActivity.class).setup().get();
            // commitNow adds the fragment synchronously, so its entry views exist before
            // findViewById looks them up.
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MineFragment.newInstance(null)).commitNow();
        }
        // Advances the main looper by one second of virtual time so the tab's posted and delayed
        // work runs before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        host.findViewById(entry).performClick();
        // getNextStartedActivity removes the intent it returns. The screen is built from that
        // intent so its extras reach the activity.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /**
     * The cast assumes rv_list uses a BaseQuickAdapter, which provides getData and hasEmptyView.
     */
    private static BaseQuickAdapter<?, ?> adapter(Activity activity) {
        return (BaseQuickAdapter<?, ?>) ((RecyclerView) activity.findViewById(R.id.rv_list)).getAdapter();
    }

    private static String row(Activity activity, int id) {
        RecyclerView list = activity.findViewById(R.id.rv_list);
        // Child views exist only after layout, so the list is measured and laid out at 1080 by
        // 1920 first. With no rows, getChildAt(0) is null and the call throws.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }

    @Test
    public void guardianListsTheGiftSenderAfterAnEmptyList() throws Exception {
        String aliceToken = register("13900020001", "Alice", 1);
        post("/api/user/taskv2/register/award", aliceToken);
        signIn("13900020002", "Mia", 0);
        Activity empty = open(R.id.ll_my_guard, GuardianActivity.class);
        waitFor(() -> adapter(empty).hasEmptyView());
        assertEquals(0, adapter(empty).getData().size());

        // The id is taken from the locally stored self info, so the gift is sent to whoever is
        // signed in now.
        String me = String.valueOf(SelfRepository.getInstance().getSelfUserInfoFromLocal().getUserId());
        post("/api/hall/gift/shop", aliceToken, "userId", me, "giftId", "102", "num", "1");
        Activity guardian = open(R.id.ll_my_guard, GuardianActivity.class);
        waitFor(() -> adapter(guardian).getData().size() == 1);
        assertEquals("1. Alice", row(guardian, R.id.tv_name));
        // the Rose's 20 coins make an intimacy of 2, and 80 more coins reach a target of 100
        assertEquals(guardian.getString(R.string.app_guardian_item, 2.0, 1), row(guardian, R.id.tv_detail));
        // The sender's id is read here only because the target-cost query needs it.
        long alice = post("/api/user/mine/info", aliceToken).get("userId").getAsLong();
        assertEquals(80L, (long) await(MoLiaoRepository.getInstance().getGuardTargetCost(alice, 100)));
        ((RecyclerView) guardian.findViewById(R.id.rv_list)).getChildAt(0).performClick();
        assertEquals(UserHomeActivity.class.getName(), shadowOf(guardian).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareShowsTheCodeInTheDialogAndTheUserInvitedWithIt() throws Exception {
        signIn("13900020003", "Ann", 0);
        // The code comes from the repository. The invited account is then created over HTTP: a
        // verify request first, then registration with the SMS code that Backend.smsCode returns
        // for that phone.
        String code = await(MoLiaoRepository.getInstance().getSelfInvitationCode()).getCode();
        post("/api/base/verify", null, "phone", "13900020004");
        post("/api/user/register/phone", null, "phone", "13900020004", "code", Backend.smsCode("13900020004"),
                "nickname", "Bob", "gender", "1", "invitationCode", code);

        UserShareActivity share = open(R.id.ll_share_app, UserShareActivity.class);
        TextView codeTV = share.findViewById(R.id.tv_invite_code);
        // The code and the invited list load separately, so one poll waits for both. endsWith
        // allows for text before the code in the view.
        waitFor(() -> codeTV.getText().toString().endsWith(code) && adapter(share).getData().size() == 1);
        assertEquals("Bob", row(share, R.id.tv_name));
        // The share screen shows the dialog itself, so the test finds it by its tag instead of
        // creating it.
        DialogFragment dialog = (DialogFragment) share.getSupportFragmentManager().findFragmentByTag("UserShareDialog");
        TextView dialogCode = dialog.requireDialog().findViewById(R.id.tv_code);
        waitFor(() -> dialogCode.getText().toString().endsWith(code));
    }

    @Test
    public void matchRecordShowsAMatchedCallWithItsCost() throws Exception {
        String aliceToken = register("13900020005", "Alice", 0);
        signIn("13900020006", "Tom", 1);
        String token = SelfInfoProxy.getInstance().getToken();
        post("/api/user/taskv2/register/award", token);
        Activity empty = open(R.id.ll_match_record, MatchRecordActivity.class);
        waitFor(() -> adapter(empty).hasEmptyView());

        // Alice waits for a video match and Tom's start pairs them at once; once both have answered
        // the call from their rooms, Tom pays the first minute
        long before = post("/api/user/account/coin/num", token, "coinId", "1").get("num").getAsLong();
        // The order matters: the waiting user starts first, so the second start makes the pair.
        post("/api/chat/call/match/start", aliceToken, "type", "2");
        post("/api/chat/call/match/start", token, "type", "2");
        // The callId is taken from the first match record of the current user.
        String callId = post("/api/chat/call/match/records", token).getAsJsonArray("records").get(0).getAsJsonObject().get("callId").getAsString();
        post("/api/chat/call/agree", aliceToken, "callId", callId);
        post("/api/chat/call/agree", token, "callId", callId);
        long paid = before - post("/api/user/account/coin/num", token, "coinId", "1").get("num").getAsLong();
        assertTrue(paid > 0);

        Activity records = open(R.id.ll_match_record, MatchRecordActivity.class);
        waitFor(() -> adapter(records).getData().size() == 1);
        assertEquals("Alice", row(records, R.id.tv_name));
        // The cost in the row is checked against the measured paid amount, not against a fixed
        // price.
        assertEquals("Video, 1 min, spent " + paid + " coins", row(records, R.id.tv_detail));
    }
}
