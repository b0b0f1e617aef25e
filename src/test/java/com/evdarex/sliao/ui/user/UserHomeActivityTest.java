/*
 * Opens another user's home page through the router and checks what it shows, what it saves and
 * what the server records. Accounts are made and funded through API posts. home() routes from any
 * activity and builds the started UserHomeActivity, and opening it is what records the visit. The
 * level-up case first loads the config and builds the main screen, then sends the gift while the
 * home page is open.
 */
package com.evdarex.sliao.ui.user;

import static com.evdarex.sliao.AppSession.await;
import static com.evdarex.sliao.AppSession.post;
import static com.evdarex.sliao.AppSession.register;
import static com.evdarex.sliao.AppSession.signIn;
import static com.evdarex.sliao.AppSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evdarex.datacenter.proxy.SelfInfoProxy;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.sliao.AppSession;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.user.widget.IntimacyLevelUpDialog;
import com.evdarex.uikit.UIKitTestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Another user's home page: opening it records a visit, the profile data tab with the remark and
 * the gift wall, and the intimacy level-up popup a gift brings, against the backend
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UserHomeActivityTest {
    @Before
    public void setUp() throws Exception {
        AppSession.start();
    }

    @After
    public void tearDown() throws Exception {
        AppSession.signOut();
    }

    private static long userId(String token) throws Exception {
        // The id comes from the mine/info response for the given token.
        return post("/api/user/mine/info", token).get("userId").getAsLong();
    }

    /** A user's home page, opened as a row of a list opens it. */
    private static UserHomeActivity home(Activity from, long userId) {
        RouterImpl.getInstance().toUserHomeActivity(from, userId);
        // Consumes the routed intent, so the calling activity must have no earlier started screen
        // still queued.
        return Robolectric.buildActivity(UserHomeActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    @Test
    public void dataTabShowsTheGiftWallAndKeepsARemark() throws Exception {
        String aliceToken = register("13900070301", "Alice", 0);
        long alice = userId(aliceToken);
        signIn("13900070302", "Tom", 1);
        String token = SelfInfoProxy.getInstance().getToken();
        post("/api/user/taskv2/register/award", token);
        // Two hearts sent to the other account make up one gift-wall entry.
        post("/api/hall/gift/shop", token, "userId", String.valueOf(alice), "giftId", "101", "num", "2");

        UserHomeActivity home = home(Robolectric.buildActivity(UIKitTestActivity.class).setup().get(), alice);
        waitFor(() -> "Alice".equals(((TextView) home.findViewById(R.id.tv_name)).getText().toString()));
        RecyclerView wall = home.findViewById(R.id.rv_red_gift);
        // isShown also requires the list's parents to be visible, so the data tab must be the one
        // showing.
        waitFor(() -> wall.getAdapter().getItemCount() == 1 && wall.isShown());

        home.findViewById(R.id.ll_user_remark_txt).performClick();
        // Lets the dialog fragment's show transaction run, so findFragmentByTag finds it.
        AppSession.idle();
        Dialog input = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("MyInputDialog1")).requireDialog();
        input.findViewById(R.id.btn_confirm).performClick();
        // Confirming an empty remark is refused with the please-enter toast.
        assertEquals(home.getString(R.string.app_login_dialog_please_enter), ShadowToast.getTextOfLatestToast());
        ((EditText) input.findViewById(R.id.et_code)).setText("Ally");
        // 600 ms on the looper clock lets the second confirm get past the click throttle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        input.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> !input.isShowing());
        assertEquals("Ally", ((TextView) home.findViewById(R.id.tv_user_remark)).getText().toString());
        // Reads the remark back from the server, showing it was saved and not only displayed.
        assertEquals("Ally", post("/api/user/info/getRemark", token, "userId", String.valueOf(alice)).get("context").getAsString());

        // the page's opening was recorded as Tom's visit to Alice
        assertEquals("Tom", post("/api/user/visit/list", aliceToken, "pageNo", "1").getAsJsonArray("users")
                .get(0).getAsJsonObject().getAsJsonObject("user").get("nickName").getAsString());
    }

    @Test
    public void giftRaisingTheIntimacyLevelShowsThePopup() throws Exception {
        long alice = userId(register("13900070303", "Alice", 0));
        signIn("13900070304", "Tom", 1);
        String token = SelfInfoProxy.getInstance().getToken();
        post("/api/user/taskv2/register/award", token);

        // the splash's config check (the level table), then the main screen that popups wait for
        await(CommonRepository.getInstance().checkConfig());
        UIKitTestActivity host = Robolectric.buildActivity(UIKitTestActivity.class).setup().get();
        RouterImpl.getInstance().toMain(host, false);
        // The main screen is built from the routed intent, since popups wait for it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Opened from the main screen; the returned activity is not needed, only that the page is
        // open when the gift arrives.
        home(main, alice);
        post("/api/hall/gift/shop", token, "userId", String.valueOf(alice), "giftId", "102", "num", "1");
        // The popup appears after the gift post, and must show level 1.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof IntimacyLevelUpDialog && ShadowDialog.getLatestDialog().isShowing());
        TextView level = ShadowDialog.getLatestDialog().findViewById(R.id.tv_level);
        assertEquals("1", level.getText().toString());
    }
}
