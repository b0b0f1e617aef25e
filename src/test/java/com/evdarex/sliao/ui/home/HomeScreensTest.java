/*
 * Tests three of the home tab's screens against the server. The search and filter screen finds
 * users by name and none for an unknown name, and its certified-only filter, returned as an
 * activity result, narrows the home list. The treasure box dialog refuses a box the user's coins
 * cannot cover and creates one that takes them all. The auto-greet dialog shows today's refused
 * calls and unread messages against their maxima, and its certify button starts
 * MyAuthenticationActivity. click and home are shared helpers; home is also public so other home
 * tests can find the tab in MainActivity.
 */
package com.evdarex.sliao.ui.home;

import static com.evdarex.sliao.AppSession.post;
import static com.evdarex.sliao.AppSession.register;
import static com.evdarex.sliao.AppSession.signIn;
import static com.evdarex.sliao.AppSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.sliao.AppSession;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.home.adapter.MultipleItemQuickAdapter;
import com.evdarex.sliao.ui.home.bean.QuickMultipleEntity;
import com.evdarex.sliao.ui.home.widget.AutoGreetRestrictDialog;
import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.main.MainActivityTest;
import com.evdarex.sliao.ui.mine.MyAuthenticationActivity;
import com.evdarex.sliao.ui.room.games.box.RoomBoxCreateDialog;
import com.evdarex.sliao.ui.widget.CommonDoubleChoiceDialog;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The home tab's screens: the search and filter screen finds users by name, finds none
 * for an unknown one, and its filter (certified only) comes back to the home lists; the treasure
 * box is created with the coins it costs, and refused without them; auto-greet shows
 * today's refused calls and the unread messages against their maxima, and sends an uncertified
 * user to certify first.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {
    /**
     * Each test begins from a fresh AppSession.start.
     */
    @Before
    public void setUp() throws Exception {
        AppSession.start();
    }

    @After
    public void tearDown() throws Exception {
        // Signing out keeps one test's user from the next.
        AppSession.signOut();
    }

    private static void click(Activity activity, int id) {
        // The main looper is advanced a second before the click and AppSession.idle runs after it,
        // so work posted by earlier steps has run before the click and its results are in before
        // the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
        AppSession.idle();
    }

    /**
     * Counts only entries of item type 0, the user rows; entries of other types on the same
     * adapter are skipped.
     */
    private static int users(RecyclerView list) {
        int n = 0;
        for (QuickMultipleEntity e : ((MultipleItemQuickAdapter) list.getAdapter()).getData()) {
            n += e.getItemType() == 0 ? 1 : 0;
        }
        return n;
    }

    public static HomeFragment home(MainActivity main) {
        // Takes the first HomeFragment among the main screen's fragments; get throws if there is
        // none.
        return (HomeFragment) main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof HomeFragment).findFirst().get();
    }

    @Test
    public void searchesByNameAndTheCertifiedFilterReachesTheHomeList() throws Exception {
        String alice = register("13900080201", "Alice", 0);
        register("13900080202", "Bea", 0);
        // Alice is certified through certify followed by verify with the returned certifyId; Bea
        // stays uncertified, which is what the filter later tells apart.
        post("/api/user/certify/verify", alice, "certifyId",
                post("/api/user/certify", alice, "name", "Alice", "number", "110101199001011234").get("certifyId").getAsString());
        signIn("13900080203", "Tom", 1);
        MainActivity main = MainActivityTest.openMain();
        HomeFragment home = home(main);
        RecyclerView list = home.getChildFragmentManager().findFragmentByTag("HomeOnRecommendCityFragment0").requireView().findViewById(R.id.rv_user);
        // Both registered users must be listed before the filter, so the later drop to one is the
        // filter's effect.
        waitFor(() -> list.getAdapter() != null && users(list) == 2);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.requireView().findViewById(R.id.ibtn_search).performClick();
        // The request intent is kept so the screen's result can be delivered back to the main
        // screen against it.
        Intent request = shadowOf(main).getNextStartedActivity();
        RoomUserScreenActivity screen = Robolectric.buildActivity(RoomUserScreenActivity.class, request).setup().get();
        RecyclerView found = screen.findViewById(R.id.search_list);
        ((TextView) screen.findViewById(R.id.et_search_user)).setText("Alice");
        click(screen, R.id.btn_search);
        waitFor(() -> found.getAdapter().getItemCount() == 1);
        ((TextView) screen.findViewById(R.id.et_search_user)).setText("Nobody");
        click(screen, R.id.btn_search);
        // An unknown name empties the search list.
        waitFor(() -> found.getAdapter().getItemCount() == 0);

        click(screen, R.id.ll_user_authentication);
        CommonDoubleChoiceDialog choice = (CommonDoubleChoiceDialog) screen.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CommonDoubleChoiceDialog).findFirst().get();
        // The first choice of the dialog selects certified, and the screen's label shows it after
        // idling.
        choice.requireDialog().findViewById(R.id.btn_title1).performClick();
        AppSession.idle();
        assertEquals(screen.getString(R.string.app_common_certified), ((TextView) screen.findViewById(R.id.tv_user_authentication)).getText().toString());
        click(screen, R.id.btn_confirm);
        // Confirming finishes the screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // Delivering the screen's result to the main screen applies the filter, leaving only Alice
        // on the home list.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        waitFor(() -> users(list) == 1);
    }

    @Test
    public void aTreasureBoxCostsTenOfItsGift() throws Exception {
        signIn("13900080204", "Tom", 1);
        String token = SelfRepository.getInstance().getSelfTokenFromLocal();
        // The award gives the 100 coins the dialog is then expected to hold.
        post("/api/user/taskv2/register/award", token);
        MainActivity main = MainActivityTest.openMain();
        home(main).roomBoxDialogCreate();
        RoomBoxCreateDialog create = (RoomBoxCreateDialog) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RoomBoxCreateDialog).findFirst().get();
        RecyclerView gifts = create.requireDialog().findViewById(R.id.rv_select_gift);
        // the dialog holds the balance it fetched apart from the gifts, and shows it nowhere
        waitFor(() -> gifts.getAdapter().getItemCount() == 4 && ReflectionHelpers.<Long>getField(create, "userCoin") == 100);
        // The gift list is laid out so that positions 0 and 1 have holders to click.
        gifts.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        gifts.layout(0, 0, 1080, 1920);

        // 10 x 20 coins is more than the 100 the user has
        gifts.findViewHolderForAdapterPosition(1).itemView.performClick();
        create.requireDialog().findViewById(R.id.btn_encapsulation).performClick();
        // Refused for lack of coins, the dialog shows a CommonWhiteDialog, which is dismissed
        // before the next try.
        MainActivityTest.shown(CommonWhiteDialog.class).dismiss();

        gifts.findViewHolderForAdapterPosition(0).itemView.performClick();
        create.requireDialog().findViewById(R.id.btn_encapsulation).performClick();
        waitFor(() -> !create.isAdded());
        // Ten of the first gift take the whole 100 coins, so the server balance is 0 once the
        // dialog has gone.
        assertEquals(0, post("/api/user/account/coin/num", token, "coinId", "1").get("num").getAsLong());
    }
    @Test
    public void anUncertifiedUserIsSentFromAutoGreetToCertify() throws Exception {
        String bob = register("13900120002", "Bob", 1);
        // Bob takes the award so he can pay for the gift sent to Amy below.
        post("/api/user/taskv2/register/award", bob);
        signIn("13900120001", "Amy", 0);
        String amy = String.valueOf(SelfRepository.getInstance().getSelfUserInfoFromLocal().getUserId());
        // four video calls refused today, one over the greet config's three; one unread gift message
        for (int i = 0; i < 4; i++) {
            String callId = post("/api/chat/call/apply", bob, "userId", amy, "type", "2").get("callId").getAsString();
            // Each call Bob applies for with type 2 is refused with Amy's token, adding to her
            // count of refused calls for today.
            post("/api/chat/call/refuse", SelfRepository.getInstance().getSelfTokenFromLocal(), "callId", callId);
        }
        post("/api/hall/gift/shop", bob, "userId", amy, "giftId", "101", "num", "1");
        MainActivity main = MainActivityTest.openMain();
        View greet = home(main).requireView().findViewById(R.id.cl_greet);
        // The greet entry must be visible and the single gift message counted as unread before the
        // dialog is opened.
        waitFor(() -> greet.getVisibility() == View.VISIBLE && MoLiaoRepository.getInstance().getConversationTotalUnreadMessageNum() == 1);
        click(main, R.id.cl_greet);
        AutoGreetRestrictDialog dialog = (AutoGreetRestrictDialog) MainActivityTest.shown(AutoGreetRestrictDialog.class);
        assertEquals("Refused calls today at most 3", ((TextView) dialog.findViewById(R.id.tv_call_refuse)).getText().toString());
        assertEquals("Refused 4", ((Button) dialog.findViewById(R.id.btn_call_refuse)).getText().toString());
        // One unread message is shown against a maximum of 20.
        assertEquals("1/20", ((Button) dialog.findViewById(R.id.btn_unread)).getText().toString());
        Button certify = dialog.findViewById(R.id.btn_certify);
        assertEquals(main.getString(R.string.app_common_go_certify), certify.getText().toString());
        // Activities already started are drained, so the next one read is the one the certify
        // button starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        // The main looper is advanced a second before the certify click, as click does for other
        // clicks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        certify.performClick();
        // The certify click closes the dialog and starts MyAuthenticationActivity on the main
        // screen.
        assertFalse(dialog.isShowing());
        assertEquals(MyAuthenticationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
