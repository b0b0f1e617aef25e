/*
 * Exercises MainActivity end to end: each test signs users in through AppSession, opens the screen
 * with openMain and triggers server-side events with post. openMain and shown are public and
 * static and are also used by other test classes, so a change to either affects those tests too.
 * Results are read back from views, from the started-activity queue of a shadow, or by querying
 * the server again. AppSession.idle, waitFor and quietAfter let asynchronous work settle between
 * steps.
 */
package com.evdarex.sliao.ui.main;

import static com.evdarex.sliao.AppSession.post;
import static com.evdarex.sliao.AppSession.register;
import static com.evdarex.sliao.AppSession.signIn;
import static com.evdarex.sliao.AppSession.waitFor;
import static com.evdarex.sliao.ui.message.MessageTabTest.sendFrom;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.evdarex.backend.Backend;
import com.evdarex.backend.Payments;
import com.evdarex.datacenter.http.modules.base.base.common.beans.CaptchaBean;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.NotifyRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.sliao.AppSession;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.message.PrivateChatActivity;
import com.evdarex.sliao.ui.mine.AuthenticationActivity;
import com.evdarex.sliao.ui.mine.MyRealAuthenticationActivity;
import com.evdarex.sliao.ui.mine.RechargeActivity;
import com.evdarex.sliao.ui.widget.CommonTieDialog;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.evdarex.sliao.ui.widget.AppUpgradeDialog;
import com.evdarex.sliao.ui.mine.widget.BindPhoneDialog;
import com.evdarex.sliao.ui.widget.CommonTipDialog;
import com.evdarex.sliao.ui.widget.LoginCodeDialog;
import com.evdarex.sliao.ui.widget.NewUserGiftBagDialog;
import com.evdarex.sliao.ui.widget.UserSignInDialog;
import com.evdarex.sliao.ui.widget.UserSignSuccessDialog;

import master.flame.danmaku.ui.widget.DanmakuView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipInputStream;

/**
 * The main screen, what the server pushes to it (danmaku, a medal popup, prompts, notices, a new
 * version), and what it checks on start: a forced phone binding with its captcha, the launch
 * dialogs, a clipboard invite code; the top banner for IM messages and the certification prompts
 * of refused actions.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() throws Exception {
        AppSession.start();
    }

    @After
    public void tearDown() throws Exception {
        AppSession.signOut();
    }

    /**
     * The router is given null, and its start intent is then found on the application's shadow, so
     * main is always built from the intent the router records.
     */
    public static MainActivity openMain() {
        RouterImpl.getInstance().toMain(null, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // Idling runs pending main-thread work before returning, so the dialogs and requests made
        // at launch have begun when the caller looks.
        AppSession.idle();
        return main;
    }

    /** Waits for a dialog of the type to show (others, such as the launch dialogs, may show too). */
    public static Dialog shown(Class<? extends Dialog> type) throws InterruptedException {
        // Each poll scans every dialog Robolectric recorded and keeps the last one that is of the
        // type and still showing. The first poll that finds one ends the wait, so a dialog that
        // shows and closes between polls is missed.
        AtomicReference<Dialog> found = new AtomicReference<>();
        try {
            waitFor(() -> {
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    found.set(type.isInstance(d) && d.isShowing() ? d : found.get());
                }
                return found.get() != null;
            });
        } catch (AssertionError e) {
            // The timeout is rethrown with the list of dialogs that did show, so a failure names
            // what came up instead.
            throw new AssertionError("no " + type.getSimpleName() + " in " + ShadowDialog.getShownDialogs());
        }
        return found.get();
    }

    /**
     * The signed-in user's id is read from local storage and turned into a string, the form the
     * server parameters take.
     */
    private static String me() {
        return String.valueOf(SelfRepository.getInstance().getSelfUserInfoFromLocal().getUserId());
    }

    @Test
    public void pagesSwitchByTabAndAVisitLightsTheMessageBadge() throws Exception {
        String bob = register("13900080001", "Bob", 1);
        signIn("13900080002", "Ann", 0);
        MainActivity main = openMain();
        ViewPager2 pager = main.findViewById(R.id.vp_main);
        // The pager holds five pages; the mine tab selects page 3 and the message tab page 2.
        assertEquals(5, pager.getAdapter().getItemCount());
        main.findViewById(R.id.cl_mine).performClick();
        assertEquals(3, pager.getCurrentItem());
        main.findViewById(R.id.cl_message).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.GONE, main.findViewById(R.id.vw_message_unread).getVisibility());

        // A visit by the other user is pushed to the open screen and must turn the message tab's
        // dot, checked as GONE above, to VISIBLE.
        post("/api/user/visit", bob, "userId", me());
        waitFor(() -> main.findViewById(R.id.vw_message_unread).getVisibility() == View.VISIBLE);
        // a device without an android id is left unchecked, with no error left unhandled
        AppSession.assertNoUnhandledError();
    }

    @Test
    public void serverPushesShowDanmakuPromptsAndTheUpgrade() throws Exception {
        String bob = register("13900080003", "Bob", 1);
        signIn("13900080004", "Ann", 0);
        // the medal config, as the splash's config check caches it
        AppSession.await(MoLiaoRepository.getInstance().getMedalConfigFromServer());
        MainActivity main = openMain();

        // a big gift scrolls over every screen
        post("/api/user/taskv2/register/award", bob);
        // Three orders for goods 203 are submitted and each is marked paid by the order id the
        // server returns, before the other user buys 20 of gift 104 for Ann.
        for (int i = 0; i < 3; i++) {
            Payments.markPaid(post("/api/trans/virtualmall/order/submit", bob, "goodsId", "203", "channelId", "1", "num", "1")
                    .getAsJsonObject("payInfo").get("orderId").getAsLong());
        }
        post("/api/hall/gift/shop", bob, "userId", me(), "giftId", "104", "num", "20");
        // DanmakuView keeps its queue in a private field, read here by reflection; the list is
        // fetched once and its size polled, so this relies on the view keeping the same list
        // object.
        Field items = DanmakuView.class.getDeclaredField("items");
        items.setAccessible(true);
        List<?> shown = (List<?>) items.get(main.findViewById(R.id.danmaku_view));
        waitFor(() -> shown.size() == 1);

        // the gift's 500 diamonds earn Ann the medal named for them (after her other popups)
        Dialog tip;
        // Other tip dialogs can show first, so each tip not titled New medal is confirmed until
        // the medal tip shows; this relies on confirm closing each one, since shown returns only
        // showing dialogs.
        while (!"New medal".contentEquals(((TextView) (tip = shown(CommonTipDialog.class)).findViewById(R.id.tv_title)).getText())) {
            tip.findViewById(R.id.btn_confirm).performClick();
        }
        assertEquals("You got the medal Charming. See it on your home page.", ((TextView) tip.findViewById(R.id.tv_content)).getText().toString());
        tip.findViewById(R.id.btn_confirm).performClick();

        // a prompt for men is dropped, the one for women shown
        post("/admin/prompt", null, "content", "For men", "gender", "1");
        post("/admin/prompt", null, "content", "For women", "gender", "0");
        Dialog prompt = shown(CommonTipDialog.class);
        assertEquals("For women", ((TextView) prompt.findViewById(R.id.tv_content)).getText().toString());
        prompt.findViewById(R.id.btn_confirm).performClick();
        // Confirming must close the prompt.
        assertFalse(prompt.isShowing());

        // an operators' notice runs in the home tab's notice bar
        post("/admin/notice", null, "content", "Servers restart at 3am");
        waitFor(() -> "Servers restart at 3am".equals(((TextView) main.findViewById(R.id.sacv_notice)).getText().toString()));

        // The large version code is meant to be newer than the running app's, so the release
        // brings up the upgrade dialog.
        post("/admin/release", null, "versionCode", "999999999", "versionName", "9.9", "content", "Faster calls");
        Dialog upgrade = shown(AppUpgradeDialog.class);
        assertTrue(((TextView) upgrade.findViewById(R.id.tv_content)).getText().toString().contains("Faster calls"));

        // Upgrade downloads the release and hands the file to the package installer
        upgrade.findViewById(R.id.btn_confirm).performClick();
        AtomicReference<Intent> install = new AtomicReference<>();
        // Each poll takes and so drops the next started intent, and keeps the first whose type is
        // the package archive MIME type; other intents started meanwhile are skipped.
        waitFor(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            install.set(started != null && "application/vnd.android.package-archive".equals(started.getType()) ? started : install.get());
            return install.get() != null;
        });
        assertEquals(Intent.ACTION_VIEW, install.get().getAction());
        // The installer's data is opened as a zip. Its first entry must be the manifest, and its
        // bytes must contain versionName 9.9 as text, which shows the downloaded file is the
        // release posted above.
        try (ZipInputStream apk = new ZipInputStream(main.getContentResolver().openInputStream(install.get().getData()))) {
            assertEquals("AndroidManifest.xml", apk.getNextEntry().getName());
            assertTrue(new String(apk.readAllBytes()).contains("versionName=\"9.9\""));
        }
    }

    @Test
    public void anAccountWithoutPhoneMustBindOneAfterACaptcha() throws Exception {
        String phone = "13900080005";
        // The account is created with a name and password and no phone number, and the server
        // config is fetched before the main screen opens.
        AppSession.await(VerifyRepository.getInstance().registerByAccount("ann0805", "secret", "Ann", null, 0, null));
        AppSession.await(MoLiaoRepository.getInstance().getConfigFromServer());
        // Three code requests for the phone are made here, so the request from the dialog is the
        // fourth.
        for (int i = 0; i < 3; i++) {
            post("/api/base/verify", null, "phone", phone);
        }
        MainActivity main = openMain();
        Dialog bind = shown(BindPhoneDialog.class);
        // The binding dialog cannot be cancelled, so it cannot be dismissed without binding.
        assertFalse(shadowOf(bind).isCancelable());

        // the fourth code in ten minutes needs a captcha first
        ((TextView) bind.findViewById(R.id.et_input_change_code)).setText(phone);
        bind.findViewById(R.id.ctv_code).performClick();
        // The captcha is a fragment in main's fragment manager, not a dialog shown, so it is
        // looked up there instead of through shown.
        waitFor(() -> main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof LoginCodeDialog));
        LoginCodeDialog captcha = (LoginCodeDialog) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LoginCodeDialog).findFirst().get();
        // The current code is recorded so the wait below can tell when a new code has been issued
        // after the captcha.
        String sent = Backend.smsCode(phone);
        // The captcha id comes from the fragment's arguments, and Backend.captcha returns the
        // answer to it that is typed in.
        CaptchaBean image = captcha.requireArguments().getParcelable("captcha");
        ((TextView) captcha.requireDialog().findViewById(R.id.et_code)).setText(Backend.captcha(image.getCaptchaId()));
        captcha.requireDialog().findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> !sent.equals(Backend.smsCode(phone)));

        ((TextView) bind.findViewById(R.id.et_input_yzm)).setText(Backend.smsCode(phone));
        bind.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> !bind.isShowing());
        // The server must now report the account as bound.
        assertTrue(post("/api/user/phone/bindstate", SelfRepository.getInstance().getSelfTokenFromLocal()).get("bind").getAsBoolean());
    }

    @Test
    public void launchDialogsComeInTurn() throws Exception {
        signIn("13900080006", "Ann", 0);
        openMain();
        // Launch dialogs come one at a time: the sign-in dialog is looked for only after the gift
        // bag has been confirmed.
        shown(NewUserGiftBagDialog.class).findViewById(R.id.btn_confirm).performClick();
        Dialog sign = shown(UserSignInDialog.class);
        // While the sign-in dialog is open the balance must be exactly 100 coins.
        assertEquals(100, post("/api/user/account/coin/num", SelfRepository.getInstance().getSelfTokenFromLocal(), "coinId", "1").get("num").getAsLong());
        sign.findViewById(R.id.btn_confirm).performClick();
        shown(UserSignSuccessDialog.class);
    }

    @Test
    public void anInviteCodeOnTheClipboardBindsTheInviter() throws Exception {
        String bob = register("13900080007", "Bob", 1);
        String code = post("/api/user/invitation/info", bob).get("code").getAsString();
        signIn("13900080008", "Ann", 0);
        String token = SelfRepository.getInstance().getSelfTokenFromLocal();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, code));
        openMain();
        // A missing result has no event to wait for, so the test sleeps and idles to let the
        // clipboard check run; the null below then means nothing was bound, not that the check had
        // not run yet.
        Thread.sleep(500);
        AppSession.idle();
        // JsonObject.get returns null when the key is absent, so this asserts the server sent no
        // parentId.
        assertTrue(post("/api/user/invitation/parent", token).get("parentId") == null);

        // The same code wrapped in dollar signs must be taken up when main opens again.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "$" + code + "$"));
        openMain();
        waitFor(() -> {
            try {
                return post("/api/user/invitation/parent", token).has("parentId");
            } catch (Exception e) {
                // post throws checked exceptions, which the polling lambda cannot throw, so they
                // are rethrown unchecked.
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void anIntimateSendersMessageShowsTheTopBannerThatOpensTheChat() throws Exception {
        String alice = register("13900100001", "Alice", 0);
        String cleo = register("13900100002", "Cleo", 0);
        signIn("13900100003", "Tom", 1);
        post("/api/user/taskv2/register/award", alice);
        // One of gift 101 is sent from Alice to Tom after her registration award, which is what
        // makes her conversation count as intimate below; Cleo sends nothing.
        post("/api/hall/gift/shop", alice, "userId", me(), "giftId", "101", "num", "1");
        MainActivity main = openMain();
        View banner = main.findViewById(R.id.cl_muf_content);

        // none over the message page
        main.findViewById(R.id.cl_message).performClick();
        sendFrom(alice, "hi");
        // Waiting for the intimate conversation first means a GONE banner shows it was held back
        // on the message page, not that the message had not arrived.
        waitFor(() -> MoLiaoRepository.getInstance().getIntimacyConversations().size() == 1);
        assertEquals(View.GONE, banner.getVisibility());

        // elsewhere: none with the setting off, one for Alice, none for a sender without intimacy
        main.findViewById(R.id.cl_home).performClick();
        NotifyRepository.getInstance().setMessageTopOpen(false);
        sendFrom(alice, "muted");
        // With the setting off no banner shows, so quietAfter gives it time and then reads its
        // visibility.
        assertEquals(View.GONE, quietAfter(banner));
        NotifyRepository.getInstance().setMessageTopOpen(true);
        sendFrom(alice, "are you there?");
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals("are you there?", ((TextView) main.findViewById(R.id.tv_muf_content)).getText().toString());
        banner.performClick();
        // Clicking the banner starts the chat, read from main's shadow.
        assertEquals(PrivateChatActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        sendFrom(cleo, "hello");
        assertEquals(View.GONE, quietAfter(banner));
    }

    /**
     * Sleeps, then runs the main looper's tasks due within the next second, then returns the
     * banner's visibility; GONE then means no banner showed in that window.
     */
    private static int quietAfter(View banner) throws InterruptedException {
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return banner.getVisibility();
    }

    @Test
    public void refusedActionsPromptForCertificationAndLeadToIt() throws Exception {
        signIn("13900100004", "Ann", 0);
        MainActivity main = openMain();
        // taking money out needs a real person first
        MoLiaoRepository.getInstance().getWithdrawState().subscribe((state, e) -> { });
        // The withdraw state request is made with an empty subscriber; the certification prompt it
        // leads to is confirmed and must start the real-person screen.
        shown(CommonWhiteDialog.class).findViewById(R.id.btn_confirm).performClick();
        assertEquals(MyRealAuthenticationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // recharging while the operators' notice is on: the notice, then the certification for it
        post("/admin/tie", null, "context", "Recharging needs your real name", "show", "true");
        // The notice is switched on server-side, so finally switches it off however the block
        // ends.
        try {
            RouterImpl.getInstance().toMineRecharge(main, null);
            RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            RadioGroup channels = recharge.findViewById(R.id.rg_channel);
            LinearLayout goods = recharge.findViewById(R.id.ll_goods);
            // Channels and goods load asynchronously; the test waits for 3 channels and 4 goods,
            // then picks child index 2 of each, the third channel and the third goods item.
            waitFor(() -> channels.getChildCount() == 3 && goods.getChildCount() == 4);
            channels.check(channels.getChildAt(2).getId());
            goods.getChildAt(2).performClick();
            Dialog tie = shown(CommonTieDialog.class);
            assertEquals("Recharging needs your real name", ((TextView) tie.findViewById(R.id.tv_content)).getText().toString());
            tie.findViewById(R.id.btn_confirm).performClick();
            Intent auth = shadowOf(recharge).getNextStartedActivity();
            assertEquals(AuthenticationActivity.class.getName(), auth.getComponent().getClassName());
            // The certification intent must carry is_charge as true, which marks it as started
            // from recharging.
            assertTrue(auth.getBooleanExtra("is_charge", false));
        } finally {
            post("/admin/tie", null, "show", "false");
        }
    }
}
