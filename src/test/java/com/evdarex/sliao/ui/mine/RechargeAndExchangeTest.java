/*
 * Exercises the recharge and coin-exchange screens reached from the mine tab, seeding accounts
 * through API posts and then clicking through the screens. startFromMine builds a host with
 * MineFragment, clicks the given entry, checks which screen started and returns that screen's
 * controller, so a test can pause and resume it later. openFromMine returns only the activity. The
 * recharge test relies on the screen's resume to ask after an open order, and on toast texts to
 * tell the payment outcome.
 */
package com.evdarex.sliao.ui.mine;

import static com.evdarex.sliao.AppSession.call;
import static com.evdarex.sliao.AppSession.idle;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evdarex.datacenter.proxy.SelfInfoProxy;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.sliao.AppSession;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.mine.widget.CoinExchangeDialog;
import com.evdarex.sliao.ui.mine.widget.DiscountRechargeDialog;
import com.evdarex.sliao.ui.web.WebActivity;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.evdarex.uikit.UIKitTestActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The recharge screen (toMineRecharge) and the coin exchange (toCoinExchangeActivity), opened from
 * the mine tab, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeAndExchangeTest {
    @Before
    public void setUp() throws Exception {
        AppSession.start();
    }

    @After
    public void tearDown() throws Exception {
        AppSession.signOut();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * For tests that never drive the screen's lifecycle again.
     */
    static <T extends Activity> T openFromMine(int entry, Class<T> screen) {
        return startFromMine(entry, screen).get();
    }

    static <T extends Activity> ActivityController<T> startFromMine(int entry, Class<T> screen) {
        UIKitTestActivity host = Robolectric.buildActivity(UIKitTestActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, MineFragment.newInstance(null)).commitNow();
        host.findViewById(entry).performClick();
        // Consumes the started intent; a click that starts nothing leaves null, and getComponent
        // then throws.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Returns the controller after setup, so the caller holds a created, started and resumed
        // screen and can still pause and resume it.
        return Robolectric.buildActivity(screen, started).setup();
    }

    @Test
    public void aRechargeOrderIsMadeAndStaysUnpaid() throws Exception {
        signIn("13900010001", "Ann", 1);
        String token = SelfInfoProxy.getInstance().getToken();
        // The award gives the balance of 100 that the screen is waited on below.
        post("/api/user/taskv2/register/award", token);
        ActivityController<RechargeActivity> controller = startFromMine(R.id.ll_my_recharge, RechargeActivity.class);
        RechargeActivity recharge = controller.get();
        RadioGroup channels = recharge.findViewById(R.id.rg_channel);
        LinearLayout goods = recharge.findViewById(R.id.ll_goods);
        // the VIP month and three coin packs; the exchange shop is left out
        waitFor(() -> "Balance: 100".equals(text(recharge, R.id.tv_balance)) && channels.getChildCount() == 3 && goods.getChildCount() == 4);

        // a new user is offered the first-recharge discount first
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof DiscountRechargeDialog && offer.isShowing());
        // Declining the offer must close the dialog before any goods row is clicked.
        offer.findViewById(R.id.ll_no_discount).performClick();
        assertFalse(offer.isShowing());

        // Alipay pays in its app, which is not installed: refused before any order
        channels.check(channels.getChildAt(0).getId());
        goods.getChildAt(1).performClick();
        waitFor(() -> "Not paid: The app is not installed".equals(ShadowToast.getTextOfLatestToast()));

        // the web-page channel: the order is made and its page opened; the order is asked after
        // once the user comes back from the page, and the user did not pay
        channels.check(channels.getChildAt(2).getId());
        goods.getChildAt(2).performClick();
        waitFor(() -> shadowOf(recharge).peekNextStartedActivity() != null);
        Intent page = shadowOf(recharge).getNextStartedActivity();
        // No query dialog is showing yet, because the order is asked after only once the screen
        // resumes.
        assertFalse(ShadowDialog.getLatestDialog() instanceof CommonWhiteDialog);
        // Pausing and resuming stands for the return from the payment page, and is what brings up
        // the order query.
        controller.pause().resume();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonWhiteDialog);
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // The order id is taken as the digits after order= anywhere in the string form of the
        // extras.
        Matcher order = Pattern.compile("order=(\\d+)").matcher(page.getExtras().toString());
        assertTrue(order.find());
        // Reads the pay state straight from the API to confirm that the server also holds the
        // order as unpaid.
        JsonObject state = call("/api/trans/pay/state", token, "orderId", order.group(1)).getAsJsonObject("data");
        assertFalse(state.get("success").getAsBoolean());

        Dialog asked = ShadowDialog.getLatestDialog();
        asked.findViewById(R.id.btn_cancel).performClick();
        waitFor(() -> "Not paid: Payment cancelled".equals(ShadowToast.getTextOfLatestToast()));
        // The balance stays at 100 because no payment went through.
        assertEquals("Balance: 100", text(recharge, R.id.tv_balance));

        // an order left unanswered is told unpaid once the 30 s of asking are over
        ShadowToast.reset();
        // Advancing the clock by a second lets the same goods row take a new click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        goods.getChildAt(2).performClick();
        waitFor(() -> shadowOf(recharge).peekNextStartedActivity() != null);
        shadowOf(recharge).getNextStartedActivity();
        controller.pause().resume();
        // The second order's query must be a new dialog, distinct from the one cancelled above.
        waitFor(() -> ShadowDialog.getLatestDialog() != asked && ShadowDialog.getLatestDialog().isShowing());
        // Sleeps 25 s of real time, not looper time, so the 30 s of asking can run out during the
        // wait below.
        Thread.sleep(25_000);
        waitFor(() -> "Not paid: Payment cancelled".equals(ShadowToast.getTextOfLatestToast()));
        // An order left unanswered closes its query dialog as well as showing the toast.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void diamondsAreExchangedForCoinsButNotMoreThanHeld() throws Exception {
        String bob = register("13900010002", "Bob", 1);
        post("/api/user/taskv2/register/award", bob);
        signIn("13900010003", "Cleo", 0);
        long me = SelfRepository.getInstance().getSelfUserInfoFromLocal().getUserId();
        // a kiss (99) earns Cleo 50 diamonds
        post("/api/hall/gift/shop", bob, "userId", String.valueOf(me), "giftId", "103", "num", "1");

        // not certified: the income entry leads to the exchange
        CoinExchangeActivity exchange = openFromMine(R.id.ll_my_income, CoinExchangeActivity.class);
        waitFor(() -> "Diamonds: 50".equals(text(exchange, R.id.tv_diamonds)) && "Coins: 0".equals(text(exchange, R.id.tv_coins)));
        exchange.findViewById(R.id.btn_exchange).performClick();
        // Runs the pending fragment transaction, so the dialog fragment can be found by its tag.
        idle();
        // requireDialog throws if the fragment has no dialog yet, which is why idle comes first.
        Dialog dialog = ((CoinExchangeDialog) exchange.getSupportFragmentManager().findFragmentByTag("coin_exchange")).requireDialog();
        // 10 diamonds a coin: 5 at most
        waitFor(() -> "5".equals(((TextView) dialog.findViewById(R.id.tv_coin)).getText().toString()));
        assertEquals("10 diamonds per coin", ((TextView) dialog.findViewById(R.id.tv_coin_introduce)).getText().toString());
        EditText num = dialog.findViewById(R.id.et_exchange_num);
        num.setText("6");
        // The cost follows the typed amount: 6 coins at 10 each is 60, more than the 50 held, so
        // the confirm below is refused and the diamonds stay at 50.
        assertEquals("Costs 60 diamonds", ((TextView) dialog.findViewById(R.id.tv_get_diamond)).getText().toString());
        dialog.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> "Not enough diamonds".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Diamonds: 50", text(exchange, R.id.tv_diamonds));

        num.setText("3");
        dialog.findViewById(R.id.btn_confirm).performClick();
        // 3 coins cost 30, leaving 50 − 30 = 20 diamonds and 3 coins; the dialog closes on
        // success.
        waitFor(() -> "Diamonds: 20".equals(text(exchange, R.id.tv_diamonds)) && "Coins: 3".equals(text(exchange, R.id.tv_coins)));
        assertFalse(dialog.isShowing());
    }
}
