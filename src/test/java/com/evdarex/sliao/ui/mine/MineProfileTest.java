/*
 * Covers the profile side of the mine tab. Each test signs in, creates other accounts or data over
 * HTTP, reaches a screen through the tab or RouterImpl, and then checks both what the screen shows
 * and what the server reports afterwards. mineTab, next, pause, rows and text come from
 * MineWalletTest, and videoMinutes comes from PrivateChatMenuTest. GraphicsMode NATIVE makes
 * Robolectric draw real bitmaps, which qrText needs so it can decode the invite QR code from
 * pixels. userId makes one mine/info request on every call.
 */
package com.evdarex.sliao.ui.mine;

import static com.evdarex.sliao.AppSession.await;
import static com.evdarex.sliao.AppSession.post;
import static com.evdarex.sliao.AppSession.register;
import static com.evdarex.sliao.AppSession.signIn;
import static com.evdarex.sliao.AppSession.waitFor;
import static com.evdarex.sliao.ui.message.PrivateChatMenuTest.videoMinutes;
import static com.evdarex.sliao.ui.mine.MineWalletTest.mineTab;
import static com.evdarex.sliao.ui.mine.MineWalletTest.next;
import static com.evdarex.sliao.ui.mine.MineWalletTest.pause;
import static com.evdarex.sliao.ui.mine.MineWalletTest.rows;
import static com.evdarex.sliao.ui.mine.MineWalletTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evdarex.backend.Payments;
import com.evdarex.datacenter.proxy.SelfInfoProxy;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.sliao.AppSession;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.mine.widget.UserShareDialog;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.UIKitTestActivity;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The profile side of the mine tab against the backend stand-in: fans and follows, the WeChat
 * setting and its purchase log, real-name certification, the personal video and voice signature
 * from the profile editor, the invite dialog and the VIP screen with its privileges.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineProfileTest {
    @Before
    public void setUp() throws Exception {
        AppSession.start();
    }

    @After
    public void tearDown() throws Exception {
        AppSession.signOut();
    }

    /**
     * Sends one request per call and returns the id for whichever token is passed.
     */
    private static long userId(String token) throws Exception {
        return post("/api/user/mine/info", token).get("userId").getAsLong();
    }

    private static String myToken() {
        return SelfInfoProxy.getInstance().getToken();
    }

    /** The text of the QR code the image view shows, or null while it shows none. */
    private static String qrText(ImageView view) {
        // With no bitmap drawable there is nothing to decode. Returning null keeps the caller's
        // wait polling.
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return null;
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The pixels are copied as ARGB ints with a stride equal to the width, the layout
        // RGBLuminanceSource expects. A 300 by 300 bitmap, for example, gives 90000 ints.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            // HybridBinarizer turns luminance into black and white for QRCodeReader. Any
            // ReaderException, such as no code found or a bad checksum, becomes null so that
            // callers can keep polling.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    @Test
    public void followingAUserCountsOnTheTabAndListsThem() throws Exception {
        long alice = userId(register("13900070201", "Alice", 0));
        String beaToken = register("13900070202", "Bea", 0);
        signIn("13900070203", "Tom", 1);
        // The current user follows one account through the repository, and the other account
        // follows back over HTTP with its own token. The result is one follow and one fan.
        await(SelfRepository.getInstance().focus(alice, 0));
        post("/api/user/follow/focus", beaToken, "userId", String.valueOf(userId(myToken())), "type", "0");

        UIKitTestActivity tab = mineTab();
        // Both counters are polled in one condition because they arrive from the same load.
        waitFor(() -> "1".equals(text(tab, R.id.tv_focus_num_1)) && "1".equals(text(tab, R.id.tv_fans_num_1)));
        tab.findViewById(R.id.tv_focus_num).performClick();
        FansFollowActivity lists = next(tab, FansFollowActivity.class);
        waitFor(() -> text(lists, R.id.tv_follow).endsWith("(1)") && text(lists, R.id.tv_fans).endsWith("(1)"));
        lists.findViewById(R.id.rl_fans).performClick();
        // idle lets the switch to the fans page run, so the fragment tagged f2 exists before the
        // lookup.
        AppSession.idle();
        FansFollowFragment fans = (FansFollowFragment) lists.getSupportFragmentManager().findFragmentByTag("f2");
        RecyclerView list = fans.requireView().findViewById(R.id.rv_list);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void wechatIsSetWithinThePriceRangeAndItsPurchaseLogged() throws Exception {
        String aliceToken = register("13900070204", "Alice", 1);
        // Both buyer accounts claim the registration award before the gift shop and the later
        // order.
        post("/api/user/taskv2/register/award", aliceToken);
        String bobToken = register("13900070205", "Bob", 1);
        post("/api/user/taskv2/register/award", bobToken);
        signIn("13900070206", "Mia", 0);
        long me = userId(myToken());
        // gifts worth 100 coins lift Mia to charm level 2, where the WeChat setting unlocks
        post("/api/hall/gift/shop", aliceToken, "userId", String.valueOf(me), "giftId", "102", "num", "5");

        UIKitTestActivity host = Robolectric.buildActivity(UIKitTestActivity.class).setup().get();
        RouterImpl.getInstance().toWechatSetting(host);
        WechatSettingActivity setting = next(host, WechatSettingActivity.class);
        // The set row is clicked only once it is shown.
        waitFor(() -> setting.findViewById(R.id.ll_set).isShown());
        setting.findViewById(R.id.ll_set).performClick();
        // The latest dialog is the one this click opened. Later dialogs are fetched again the same
        // way.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_wechat)).setText("mia_wx2026");
        ((EditText) dialog.findViewById(R.id.et_price)).setText("5");
        // The price 5 is rejected and the dialog stays open with a tip containing 10. The price 20
        // is then accepted, and the dialog closes.
        dialog.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> ((TextView) dialog.findViewById(R.id.tv_tip)).getText().toString().contains("10"));
        ((EditText) dialog.findViewById(R.id.et_price)).setText("20");
        pause();
        dialog.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> !dialog.isShowing() && text(setting, R.id.tv_wechat).startsWith("mia_wx2026"));

        // Bob buys it at 20 after the five minutes of video calls it needs
        Payments.markPaid(post("/api/trans/virtualmall/order/submit", bobToken, "goodsId", "203", "channelId", "1")
                .getAsJsonObject("payInfo").get("orderId").getAsLong());
        // videoMinutes runs five minutes of video calls between the buyer and the signed-in user
        // before the purchase is posted.
        videoMinutes(bobToken, myToken(), me, 5);
        post("/api/user/wechat/purchase", bobToken, "userId", String.valueOf(me));

        // a new price alone keeps the WeChat id
        pause();
        setting.findViewById(R.id.ll_set).performClick();
        // Only the price field is filled in this second dialog. The id stays as before, and the
        // expected row is that id followed by the formatted price for 30.
        Dialog change = ShadowDialog.getLatestDialog();
        ((EditText) change.findViewById(R.id.et_price)).setText("30");
        change.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> !change.isShowing() && text(setting, R.id.tv_wechat).equals("mia_wx2026" + setting.getString(R.string.app_activity_wechat_setting_price, "30")));

        // the log tells the income of the price Bob paid
        ((CustomActionBar) setting.findViewById(R.id.actionbar)).getHeaderMenuText().performClick();
        WxBuyDetailActivity log = next(setting, WxBuyDetailActivity.class);
        waitFor(() -> rows(log, R.id.rv_detail) == 1);
        RecyclerView list = log.findViewById(R.id.rv_detail);
        // The list is laid out before its first row is read, because rows exist only after layout.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // The purchase at price 20 is logged as +10 for the seller.
        assertEquals("+10", ((TextView) list.getChildAt(0).findViewById(R.id.tv_num)).getText().toString());
    }

    @Test
    public void certificationChecksTheIdThenCertifiesAndOpensTheWallet() throws Exception {
        signIn("13900070207", "Mia", 0);
        UIKitTestActivity tab = mineTab();
        // until certified, the income entry leads to the coin exchange
        tab.findViewById(R.id.ll_my_income).performClick();
        // The target is compared by class name as a string.
        assertEquals("com.evdarex.sliao.ui.mine.CoinExchangeActivity", shadowOf(tab).getNextStartedActivity().getComponent().getClassName());

        RouterImpl.getInstance().toAuthentication(tab);
        AuthenticationActivity auth = next(tab, AuthenticationActivity.class);
        AppSession.idle();
        ((EditText) auth.findViewById(R.id.et_certificates_num)).setText("123456789012345678");
        ((EditText) auth.findViewById(R.id.et_real_name)).setText("Mia Lin");
        auth.findViewById(R.id.btn_next).performClick();
        assertEquals(auth.getString(R.string.app_authentication_input_right_id), ShadowToast.getTextOfLatestToast());

        // READ_PHONE_STATE is granted only before the second, valid attempt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ((EditText) auth.findViewById(R.id.et_certificates_num)).setText("11010519491231002X");
        pause();
        auth.findViewById(R.id.btn_next).performClick();
        // The screen finishing marks the end of the flow. After that, the success toast and the
        // server's certified flag are checked.
        waitFor(auth::isFinishing);
        assertEquals(auth.getString(R.string.app_authentication_success), ShadowToast.getTextOfLatestToast());
        assertTrue(post("/api/user/certify/state", myToken()).get("certified").getAsBoolean());

        pause();
        // After certification the same income entry leads to MyIncomeActivity.
        tab.findViewById(R.id.ll_my_income).performClick();
        next(tab, MyIncomeActivity.class);
    }

    @Test
    public void personalVideoFromTheEditorIsShownAndDeleted() throws Exception {
        signIn("13900070208", "Mia", 0);
        // The video is uploaded over HTTP before the editor opens, so the upload screen starts out
        // with an existing video.
        post("/api/user/video/upload", myToken(), "url", "/files/mia.mp4", "duration", "12000");

        UIKitTestActivity tab = mineTab();
        RouterImpl.getInstance().toUserEditInformation(tab);
        EditInformationActivity editor = next(tab, EditInformationActivity.class);
        editor.findViewById(R.id.tv_video).performClick();
        UserUploadVideoActivity video = next(editor, UserUploadVideoActivity.class);
        // The menu icon shows once the video has loaded, and the button then reads as the reupload
        // label.
        waitFor(() -> video.findViewById(R.id.iv_action_bar_menu).isShown());
        assertEquals(video.getString(R.string.app_user_upload_video_reupload), text(video, R.id.btn_reset));

        // Tapping the menu icon deletes the video and finishes the screen. The server's answer may
        // then omit video or hold JSON null, and both pass.
        video.findViewById(R.id.iv_action_bar_menu).performClick();
        waitFor(video::isFinishing);
        JsonObject mine = post("/api/user/video/my", myToken());
        assertTrue(mine.get("video") == null || mine.get("video").isJsonNull());
    }

    @Test
    public void voiceSignatureIsRecordedNamedAndUploaded() throws Exception {
        signIn("13900070209", "Mia", 0);
        // Recording and storage permissions are granted before the dialog opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UIKitTestActivity tab = mineTab();
        RouterImpl.getInstance().toUserEditInformation(tab);
        EditInformationActivity editor = next(tab, EditInformationActivity.class);
        editor.findViewById(R.id.tv_voice_sign).performClick();
        AppSession.idle();
        Dialog dialog = ((DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("RecordTipsVoiceDialog")).requireDialog();

        // Submitting before anything is recorded gives the no-voice toast.
        dialog.findViewById(R.id.ll_record_submit).performClick();
        assertEquals(editor.getString(R.string.app_room_dialog_more_operation_tips_voice_no), ShadowToast.getTextOfLatestToast());
        // A long press starts recording. The ACTION_UP event, with down and event times 0 at (0,
        // 0), ends it the way lifting a finger would.
        dialog.findViewById(R.id.iv_start_record).performLongClick();
        AppSession.idle();
        pause();
        dialog.findViewById(R.id.iv_start_record).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 0, 0, 0));
        // The name form shows once recording has stopped.
        waitFor(() -> dialog.findViewById(R.id.ll_submit_voice).isShown());
        ((EditText) dialog.findViewById(R.id.et_input_name)).setText("Hello");
        dialog.findViewById(R.id.ll_record_submit).performClick();
        waitFor(() -> !dialog.isShowing());
        long me = userId(myToken());
        // voice/info for the user's own id has to return exactly one user.
        assertEquals(1, post("/api/user/voice/info", myToken(), "userIds", "[" + me + "]").getAsJsonArray("users").size());
    }

    @Test
    public void inviteDialogCopiesTheLinkAndReportsTheRefusedShare() throws Exception {
        signIn("13900070210", "Mia", 0);
        String code = post("/api/user/invitation/user_info", myToken()).get("code").getAsString();
        UIKitTestActivity tab = mineTab();
        tab.findViewById(R.id.ll_share_app).performClick();
        UserShareActivity share = next(tab, UserShareActivity.class);
        Dialog dialog = ((DialogFragment) share.getSupportFragmentManager().findFragmentByTag("UserShareDialog")).requireDialog();
        // the QR code shows the invite link, the same one that "copy link" copies
        AtomicReference<String> qr = new AtomicReference<>();
        // A lambda cannot assign a local variable, so the decoded text is kept in an
        // AtomicReference. updateAndGet stores each attempt, and the loop stops on the first
        // non-null result.
        waitFor(() -> qr.updateAndGet(old -> qrText(dialog.findViewById(R.id.share_img_qr))) != null);
        assertTrue(qr.get().endsWith("?code=" + code));
        // The link option copies the text, closes the dialog and shows the copied toast. The
        // clipboard must then equal the decoded QR text.
        dialog.findViewById(R.id.tv_link).performClick();
        waitFor(() -> !dialog.isShowing());
        ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(qr.get(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(share.getString(R.string.app_mine_copy_text), ShadowToast.getTextOfLatestToast());

        // WeChat can't be had here: the share is refused and the user told
        UserShareDialog again = UserShareDialog.newInstance();
        again.showNow(share.getSupportFragmentManager(), "again");
        again.requireDialog().findViewById(R.id.tv_weixin).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast().contains("WeChat"));
    }

    @Test
    public void vipScreenShowsTheUserWithoutVipAndThePrivileges() throws Exception {
        signIn("13900070211", "Mia", 0);
        UIKitTestActivity tab = mineTab();
        // The VIP card opens MyVipActivity. The privilege rows fill in after the name, so they get
        // their own wait.
        tab.findViewById(R.id.cl_vip).performClick();
        MyVipActivity vip = next(tab, MyVipActivity.class);
        waitFor(() -> "Mia".equals(text(vip, R.id.tv_name)));
        assertEquals(vip.getString(R.string.app_my_vip_state_none), text(vip, R.id.tv_vip_state));
        LinearLayout privileges = vip.findViewById(R.id.ll_privileges);
        waitFor(() -> privileges.getChildCount() == 2);
        assertEquals("VIP badge: Shows a VIP badge", ((TextView) privileges.getChildAt(0)).getText().toString());
        vip.findViewById(R.id.btn_open_vip).performClick();
        // The open button leads to the recharge screen, which is compared by class name.
        assertEquals("com.evdarex.sliao.ui.mine.RechargeActivity", shadowOf(vip).getNextStartedActivity().getComponent().getClassName());
    }
}
