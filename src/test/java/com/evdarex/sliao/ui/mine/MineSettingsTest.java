/*
 * Walks the settings screen reached from the mine tab. Each test signs in, prepares data over
 * HTTP, opens AccountSettingsActivity through settings() and follows one entry, using confirm()
 * where the screen asks for confirmation. Results are checked on screen, through rows, toasts and
 * started activities, and in some tests by querying the server afterwards.
 */
package com.evdarex.sliao.ui.mine;

import static com.evdarex.sliao.AppSession.post;
import static com.evdarex.sliao.AppSession.register;
import static com.evdarex.sliao.AppSession.signIn;
import static com.evdarex.sliao.AppSession.waitFor;
import static com.evdarex.sliao.ui.mine.MineWalletTest.mineTab;
import static com.evdarex.sliao.ui.mine.MineWalletTest.next;
import static com.evdarex.sliao.ui.mine.MineWalletTest.pause;
import static com.evdarex.sliao.ui.mine.MineWalletTest.rows;
import static com.evdarex.sliao.ui.mine.MineWalletTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.evdarex.datacenter.proxy.SelfInfoProxy;
import com.evdarex.sliao.AppSession;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.verify.LoginActivity;
import com.evdarex.sliao.ui.web.WebActivity;
import com.evdarex.sliao.ui.widget.CustomActionBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screen opened from the mine tab and its entries: the block list, about us,
 * binding an inviter's code with the list of bindings, and logging out.
 */
@RunWith(RobolectricTestRunner.class)
public class MineSettingsTest {
    @Before
    public void setUp() throws Exception {
        AppSession.start();
    }

    @After
    public void tearDown() throws Exception {
        // The logout test has already cleared the token, so signOut runs only while a token is
        // still held.
        if (SelfInfoProxy.getInstance().getToken() != null) {
            AppSession.signOut();
        }
    }

    /**
     * Each call builds a new mine tab and taps its settings entry.
     */
    private static AccountSettingsActivity settings() {
        Activity tab = mineTab();
        tab.findViewById(R.id.ll_setting).performClick();
        return next(tab, AccountSettingsActivity.class);
    }

    /**
     * Clicks confirm on the most recent dialog. It must follow the action that opened the dialog,
     * or it reaches an older dialog or throws when there is none.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
    }

    private static long userId(String token) throws Exception {
        return post("/api/user/mine/info", token).get("userId").getAsLong();
    }

    @Test
    public void blockedUserIsListedAndRemovedAfterConfirming() throws Exception {
        long alice = userId(register("13900070101", "Alice", 0));
        signIn("13900070102", "Tom", 1);
        String token = SelfInfoProxy.getInstance().getToken();
        // The block is added over HTTP before the screen opens, so the list loads with one row.
        post("/api/user/block/add", token, "userId", String.valueOf(alice));

        AccountSettingsActivity settings = settings();
        settings.findViewById(R.id.tv_block_list).performClick();
        MyBlockListActivity list = next(settings, MyBlockListActivity.class);
        waitFor(() -> rows(list, R.id.block_rv_violation) == 1);

        // findViewById returns the first matching view, which here is the delete button of the
        // only row.
        list.findViewById(R.id.tv_delete).performClick();
        confirm();
        waitFor(() -> rows(list, R.id.block_rv_violation) == 0);
        // The server's first page must be empty as well, not only the screen.
        assertEquals(0, post("/api/user/block/list", token, "page", "1").getAsJsonArray("users").size());
    }

    @Test
    public void aboutUsShowsTheVersionAndOpensTheAgreement() throws Exception {
        signIn("13900070103", "Tom", 1);
        AccountSettingsActivity settings = settings();
        settings.findViewById(R.id.tv_about_us).performClick();
        AboutUsActivity about = next(settings, AboutUsActivity.class);
        // The version is checked against AppUtils, so the test does not depend on a fixed version
        // name.
        assertTrue(text(about, R.id.tv_app_version).contains(com.blankj.utilcode.util.AppUtils.getAppVersionName()));
        about.findViewById(R.id.btn_user_agreement).performClick();
        next(about, WebActivity.class);
    }

    @Test
    public void inviterCodeIsBoundOnceAndTheBindingsListed() throws Exception {
        String aliceToken = register("13900070104", "Alice", 0);
        String code = post("/api/user/invitation/user_info", aliceToken).get("code").getAsString();
        signIn("13900070105", "Tom", 1);
        // Another account binds with this user's code. That binding is the one row the bindings
        // list shows at the end, while the inviter is checked through parentId.
        String myCode = post("/api/user/invitation/user_info", SelfInfoProxy.getInstance().getToken()).get("code").getAsString();
        post("/api/user/invitation/bind", register("13900070106", "Bea", 0), "code", myCode);

        AccountSettingsActivity settings = settings();
        settings.findViewById(R.id.tv_bind_code).performClick();
        BindCodeActivity bind = next(settings, BindCodeActivity.class);
        AppSession.idle();
        // Submitting an empty field shows the bind-code prompt toast.
        bind.findViewById(R.id.btn_next).performClick();
        assertEquals(bind.getString(R.string.app_login_dialog_bind_code), ShadowToast.getTextOfLatestToast());

        ((EditText) bind.findViewById(R.id.et_real_name)).setText("nosuchcode");
        pause();
        bind.findViewById(R.id.btn_next).performClick();
        // The unknown code is refused with this toast, and the screen stays open for another try.
        waitFor(() -> "no such invitation code".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) bind.findViewById(R.id.et_real_name)).setText(code);
        pause();
        bind.findViewById(R.id.btn_next).performClick();
        // The wait matches the success toast's exact fixed text.
        waitFor(() -> "操作成功!".equals(ShadowToast.getTextOfLatestToast()));
        // The bound parent must be the account that owns the entered code.
        assertEquals(userId(aliceToken), post("/api/user/invitation/parent", SelfInfoProxy.getInstance().getToken()).get("parentId").getAsLong());

        ((CustomActionBar) bind.findViewById(R.id.actionbar)).getHeaderMenuText().performClick();
        MyBindCodeListActivity bindings = next(bind, MyBindCodeListActivity.class);
        waitFor(() -> rows(bindings, R.id.block_rv_violation) == 1);
    }

    @Test
    public void logoutAfterConfirmingGoesToTheLogin() throws Exception {
        signIn("13900070107", "Tom", 1);
        AccountSettingsActivity settings = settings();
        settings.findViewById(R.id.btn_logout).performClick();
        // After confirming, the token is cleared and the login screen is started from the settings
        // screen.
        confirm();
        waitFor(() -> SelfInfoProxy.getInstance().getToken() == null);
        next(settings, LoginActivity.class);
    }
}
