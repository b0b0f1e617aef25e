/*
 * Drives the mine tab, the wallet, the coin record, the backpack and the home tab's recharge offer
 * through the real screens under Robolectric. Each test seeds its data by posting to the API as a
 * second registered account, then reads back what the screens show. Each test starts a fresh
 * AppSession and signs out afterwards. The helpers chain screens: a click or router call records
 * an intent, next consumes it and builds the started activity, and find, rows and text read views
 * back. Screens load their data asynchronously, so the tests go through waitFor, and pause
 * advances the main looper so that repeated clicks on one view are not swallowed.
 */
package com.evdarex.sliao.ui.mine;

import static com.evdarex.sliao.AppSession.await;
import static com.evdarex.sliao.AppSession.post;
import static com.evdarex.sliao.AppSession.register;
import static com.evdarex.sliao.AppSession.signIn;
import static com.evdarex.sliao.AppSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evdarex.datacenter.proxy.SelfInfoProxy;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.sliao.AppSession;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.main.MainActivityTest;
import com.evdarex.sliao.ui.mine.widget.DiscountRechargeDialog;
import com.evdarex.sliao.ui.mine.widget.ExchangeCardGiftBagDialog;
import com.evdarex.sliao.ui.mine.widget.ExchangeCardGiftBagSuccessDialog;
import com.evdarex.sliao.ui.mine.widget.LimitedTimeOfferRechargeDialog;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.sliao.ui.widget.FirstRechargeDiscountCountdownView;
import com.evdarex.sliao.ui.web.WebActivity;
import com.evdarex.uikit.UIKitTestActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.time.Duration;
import java.util.Calendar;

/**
 * The mine tab with its gift-code exchange, the wallet with its coin record and filters, the
 * backpack with its log, and the first-recharge countdown of the home tab with the limited offer,
 * against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MineWalletTest {
    @Before
    public void setUp() throws Exception {
        AppSession.start();
    }

    @After
    public void tearDown() throws Exception {
        AppSession.signOut();
    }

    /**
     * Casts to TextView, so the id must name a TextView or a subclass in the activity's current
     * layout; an id that is not found throws a NullPointerException.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The mine tab of the signed-in user, as page 3 of the main screen shows it. */
    static UIKitTestActivity mineTab() {
        UIKitTestActivity activity = Robolectric.buildActivity(UIKitTestActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views exist when this returns and
        // callers can click them at once.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MineFragment.newInstance(null)).commitNow();
        return activity;
    }

    /** The screen the activity started last, created and shown. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so successive calls
        // return successive screens; when nothing was started it returns null and getComponent
        // throws.
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        // setup runs create, start and resume, so the screen has built its views and begun loading
        // before the caller reads it.
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** Time passes, so that the click throttle lets the next click on a view through. */
    static void pause() {
        // idleFor moves the looper clock forward 600 ms and runs every task that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    static int rows(Activity activity, int listId) {
        // Counts the adapter's data list rather than the views on screen, so loaded records count
        // before any layout; the list's adapter must be a BaseQuickAdapter.
        return ((BaseQuickAdapter<?, ?>) ((RecyclerView) activity.findViewById(listId)).getAdapter()).getData().size();
    }

    static <T extends View> T find(View root, Class<T> type, String text) {
        // Searches depth first in child order and returns the first match; when text is given the
        // view is cast to TextView, so type must then be TextView or a subclass such as Button.
        if (type.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Having no match under root gives null, which callers use without checking.
        return null;
    }

    /** Picks a row of the category picker and confirms it. */
    private static void pick(String label) {
        Dialog picker = ShadowDialog.getLatestDialog();
        // Takes the first ListView inside the dialog's window as the picker's wheel.
        ListView wheel = find(picker.getWindow().getDecorView(), ListView.class, null);
        for (int i = 0; i < wheel.getAdapter().getCount(); i++) {
            // Every row equal to the label is clicked, so among duplicates the last one wins. An
            // absent label clicks nothing, and OK then confirms whatever row was already selected.
            if (label.equals(wheel.getAdapter().getItem(i))) {
                wheel.performItemClick(null, i, i);
            }
        }
        // The button is matched on the literal text OK, so the dialog must show a button with
        // exactly that label.
        find(picker.getWindow().getDecorView(), Button.class, "OK").performClick();
    }

    @Test
    public void mineTabShowsAFanAndTheWalletTheGiftDiamonds() throws Exception {
        String aliceToken = register("13900070001", "Alice", 1);
        // The register award gives the sending account the coins that the follow-up gift purchase
        // spends.
        post("/api/user/taskv2/register/award", aliceToken);
        signIn("13900070002", "Mia", 0);
        // The id comes from the server rather than the local cache, so the follow and the gift
        // target the signed-in account.
        String me = String.valueOf(await(SelfRepository.getInstance().getSelfUserInfoFromServer()).getUserId());

        // Alice follows Mia and sends her a rose (20 coins, half of it earned as diamonds)
        post("/api/user/follow/focus", aliceToken, "userId", me, "type", "0");
        post("/api/hall/gift/shop", aliceToken, "userId", me, "giftId", "102", "num", "1");

        UIKitTestActivity activity = mineTab();
        // The fan count arrives asynchronously, so the test waits for it before making the plain
        // assertions that follow.
        waitFor(() -> "1".equals(text(activity, R.id.tv_fans_num_1)));
        assertEquals("Mia", text(activity, R.id.tv_nickname));
        assertEquals("0", text(activity, R.id.tv_focus_num_1));

        RouterImpl.getInstance().toMyWallet(activity);
        MyIncomeActivity wallet = next(activity, MyIncomeActivity.class);
        // Both fields read 10, half of the rose's 20 coins; the diamonds show as both the balance
        // and the withdrawable amount.
        waitFor(() -> "10".equals(text(wallet, R.id.tv_coin_liao)) && "10".equals(text(wallet, R.id.tv_withdrawal)));

        // certified, she takes her diamonds out on the withdraw page
        String token = SelfInfoProxy.getInstance().getToken();
        // The inner post opens a certification and passes its certifyId to the verify call, so the
        // account is certified before the withdraw button is clicked.
        post("/api/user/certify/verify", token, "certifyId",
                post("/api/user/certify", token, "name", "Mia Lin", "number", "11010519491231002X").get("certifyId").getAsString());
        wallet.findViewById(R.id.btn_withdrawal).performClick();
        // The withdraw click starts the page only after an asynchronous step, so the test waits
        // until an intent is queued before next consumes it.
        waitFor(() -> shadowOf(wallet).peekNextStartedActivity() != null);
        WebActivity page = next(wallet, WebActivity.class);
        String url = CommonRepository.getInstance().getApiConfigFromLocal().getWithdrawUrl();
        // The web view must have loaded exactly the withdraw URL held in the locally cached API
        // config.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        // Fetches that URL over the network to check that the page it serves mentions withdraw.
        assertTrue(new String(new URL(url).openStream().readAllBytes()).contains("withdraw"));
    }

    @Test
    public void coinRecordListsTheIncomeByCategory() throws Exception {
        String aliceToken = register("13900070003", "Alice", 1);
        post("/api/user/taskv2/register/award", aliceToken);
        signIn("13900070004", "Mia", 0);
        String me = String.valueOf(await(SelfRepository.getInstance().getSelfUserInfoFromServer()).getUserId());
        // Two roses and then one heart: at 10 diamonds a rose, the total of 25 asserted below
        // leaves 5 for the heart.
        post("/api/hall/gift/shop", aliceToken, "userId", me, "giftId", "102", "num", "2");
        post("/api/hall/gift/shop", aliceToken, "userId", me, "giftId", "101", "num", "1");

        UIKitTestActivity host = Robolectric.buildActivity(UIKitTestActivity.class).setup().get();
        RouterImpl.getInstance().toMyWallet(host);
        MyIncomeActivity wallet = next(host, MyIncomeActivity.class);
        ((CustomActionBar) wallet.findViewById(R.id.actionbar)).getHeaderMenuText().performClick();
        CoinDetailActivity record = next(wallet, CoinDetailActivity.class);
        // Two purchases give two rows, so the two roses bought together form a single row.
        waitFor(() -> rows(record, R.id.rv_detail) == 2 && "25".equals(text(record, R.id.tv_letter_sum)));

        // by category: sign-in rewards, none and a zero total; gifts received in chat, both rows
        // (each step waits for a state the step before could not show, so no late answer passes)
        record.findViewById(R.id.ll_letter_price).performClick();
        pick("签到奖励");
        // An empty list together with a zero sum shows that the filter applies to both the rows
        // and the total.
        waitFor(() -> rows(record, R.id.rv_detail) == 0 && "0".equals(text(record, R.id.tv_letter_sum)));
        // Without this wait, the second click on the same view falls inside the click throttle and
        // the picker does not open.
        pause();
        record.findViewById(R.id.ll_letter_price).performClick();
        pick("私聊收到礼物");
        // Waiting on the label as well makes sure the two rows and the 25 belong to the new
        // filter, not to the unfiltered list, which had the same counts.
        waitFor(() -> "私聊收到礼物".equals(text(record, R.id.tv_letter_price)) && rows(record, R.id.rv_detail) == 2
                && "25".equals(text(record, R.id.tv_letter_sum)));

        // up to yesterday: none
        record.findViewById(R.id.ll_letter_end).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Calendar.add rolls the month and year as needed, so the date is still right on the first
        // day of a month or year.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // Calendar.MONTH is zero-based, as DatePicker.updateDate expects, so the values pass
        // straight through.
        find(picker.getWindow().getDecorView(), DatePicker.class, null).updateDate(yesterday.get(Calendar.YEAR),
                yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        find(picker.getWindow().getDecorView(), Button.class, "OK").performClick();
        // All gifts were sent today, so an end date of yesterday leaves nothing, and the sum is
        // zero.
        waitFor(() -> rows(record, R.id.rv_detail) == 0 && "0".equals(text(record, R.id.tv_letter_sum)));
    }

    @Test
    public void backpackHoldsTheWelcomeBagAndItsLog() throws Exception {
        signIn("13900070005", "Tom", 1);
        // The award fills the new account's bag, which the backpack then lists as two items.
        post("/api/user/taskv2/register/award", SelfInfoProxy.getInstance().getToken());

        UIKitTestActivity activity = mineTab();
        activity.findViewById(R.id.ll_my_knapsack).performClick();
        MyBackpackActivity backpack = next(activity, MyBackpackActivity.class);
        waitFor(() -> rows(backpack, R.id.rv_backpack) == 2);

        ((CustomActionBar) backpack.findViewById(R.id.actionbar)).getHeaderMenuText().performClick();
        BagDetailActivity log = next(backpack, BagDetailActivity.class);
        // The log also holds two entries, matching the two items in the backpack.
        waitFor(() -> rows(log, R.id.rv_detail) == 2);
        // newest first, each row with its item and how many of it are left
        RecyclerView list = log.findViewById(R.id.rv_detail);
        // A RecyclerView creates its child views only during layout, so it is measured and laid
        // out at 1080 by 1920 before getChildAt can return rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // Child 0 is the newest entry; each row shows its item in brackets followed by the balance
        // left of it.
        assertEquals("[Rose]Balance: 1", ((TextView) list.getChildAt(0).findViewById(R.id.tv_remain)).getText().toString());
        assertEquals("[Heart]Balance: 3", ((TextView) list.getChildAt(1).findViewById(R.id.tv_remain)).getText().toString());
    }

    @Test
    public void limitedOfferCountsDownAndOffersTheDiscountedGoods() throws Exception {
        signIn("13900070503", "Tom", 1);
        // the home tab of the main screen counts down the new user's offer
        MainActivity host = MainActivityTest.openMain();
        FirstRechargeDiscountCountdownView countdown = find(host.findViewById(R.id.vp_main), FirstRechargeDiscountCountdownView.class, null);
        TextView left = countdown.findViewById(R.id.tv_countdown);
        // Empty text means the countdown has not ticked yet.
        waitFor(() -> left.getText().length() > 0);
        // The pattern accepts minutes:seconds from 1400:00 to 1439:59, or exactly 1440:00. That is
        // 24 hours counting down, with 40 minutes of slack: 1439:57 passes and 1399:59 fails. On
        // failure the message shows the actual text.
        assertTrue(left.getText().toString(), left.getText().toString().matches("14[0-3]\\d:\\d\\d|1440:00"));

        // the countdown offers the discounted coin goods
        countdown.performClick();
        Dialog discount = ShadowDialog.getLatestDialog();
        assertTrue(discount instanceof DiscountRechargeDialog);
        RecyclerView goods = discount.findViewById(R.id.rv_goods);
        // The three discounted goods load into the dialog's list asynchronously.
        waitFor(() -> goods.getAdapter().getItemCount() == 3);
        discount.dismiss();

        // The limited-offer dialog is built directly on the main screen rather than reached by a
        // click; confirming it must close it and start the recharge screen.
        LimitedTimeOfferRechargeDialog offer = new LimitedTimeOfferRechargeDialog(host);
        offer.show();
        offer.findViewById(R.id.btn_confirm).performClick();
        assertFalse(offer.isShowing());
        assertEquals(RechargeActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void giftCodeIsExchangedOnceIntoTheBag() throws Exception {
        signIn("13900070006", "Tom", 1);
        UIKitTestActivity tab = mineTab();
        tab.findViewById(R.id.ll_my_gift_exchange).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExchangeCardGiftBagDialog);
        // Confirming while the field is still empty must show the input-code prompt as a toast.
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals(tab.getString(R.string.app_exchange_input_code), ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.et_input_change_code)).setText("welfare");
        // Lets the second confirm click through the throttle that the first click set.
        pause();
        dialog.findViewById(R.id.btn_confirm).performClick();
        // Success shows as a new dialog, which becomes the latest one.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ExchangeCardGiftBagSuccessDialog);
        JsonObject bag = post("/api/user/bags/items/num", SelfInfoProxy.getInstance().getToken(), "itemIds", "[102,103]");
        // After the exchange the bag holds 2 of item 102 and 1 of item 103.
        assertEquals("[{\"id\":102,\"num\":2},{\"id\":103,\"num\":1}]", bag.get("items").toString());

        // a code is good once
        tab.findViewById(R.id.ll_my_gift_exchange).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.et_input_change_code)).setText("WELFARE");
        again.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> "code already used".equals(ShadowToast.getTextOfLatestToast()));
    }
}
