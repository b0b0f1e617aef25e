/*
 * Runs the app's own repositories through a phone-code registration, a logout and a login, while a
 * second user acts over plain HTTP through AppSession as its own device would. setUp subscribes
 * the test class to VerifyRepository's bus to record LoginEvent and LogoutEvent, and tearDown logs
 * out, so each test starts signed out. login() waits for the offline MQTT connection and then runs
 * the main looper for one more second so that topic subscriptions are in place before the other
 * user triggers notifies. One test follows another user's gift to a notify and to the wallet. The
 * other checks that a wrong code is refused and that a login from elsewhere ends this session.
 */
package com.evdarex.datacenter.repository;

import static com.evdarex.sliao.AppSession.await;
import static com.evdarex.sliao.AppSession.post;
import static com.evdarex.sliao.AppSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evdarex.backend.Backend;
import com.evdarex.datacenter.event.LoginEvent;
import com.evdarex.datacenter.event.LogoutEvent;
import com.evdarex.datacenter.event.MQTTEvent;
import com.evdarex.datacenter.http.HttpResponseBaseBean;
import com.evdarex.datacenter.http.exceptions.ApiException;
import com.evdarex.datacenter.notify.Constants;
import com.evdarex.datacenter.notify.RoomSendGiftNotify;
import com.evdarex.sliao.AppSession;
import com.google.gson.Gson;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The login session against the backend stand-in (server config from assets/app/config.json): a
 * user registers and logs in by phone and SMS code through VerifyRepository, gets its MQTT
 * connections, and hears over MQTT what another registered user (a second device talking to the
 * server) does.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginSessionTest {
    /**
     * Filled from the bus callbacks. Its last element is always the most recent login or logout
     * event.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onLogin(LoginEvent event) {
        events.add(event);
    }

    @Subscribe
    public void onLogout(LogoutEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        AppSession.start();
        VerifyRepository.getInstance().getEventBus().register(this);
    }

    @After
    public void tearDown() throws Exception {
        await(VerifyRepository.getInstance().logout());
        VerifyRepository.getInstance().getEventBus().unregister(this);
    }

    /**
     * Logs the phone in over plain HTTP as a second device, without going through the app's
     * repositories.
     */
    private String otherDeviceLogin(String phone) throws Exception {
        post("/api/base/verify", null, "phone", phone);
        return post("/api/user/login/phone_code", null, "phone", phone, "code", Backend.smsCode(phone)).get("token").getAsString();
    }

    /** Registers (first time) or logs in by phone and SMS code, and waits for the user's MQTT topics. */
    private long login(String phone, boolean register) throws Exception {
        // Asks for an SMS code first, then reads that code back through Backend.smsCode for the
        // same phone.
        await(CommonRepository.getInstance().getVerify(phone, null, null));
        String code = Backend.smsCode(phone);
        await(register ? VerifyRepository.getInstance().registerByPhone(phone, code, "secret", "Ann", null, 0, null)
                : VerifyRepository.getInstance().loginByPhoneCode(phone, code));
        assertTrue(VerifyRepository.getInstance().isLogined());
        // getUserMQTTOffline is checked for null first because the connection may not exist yet
        // right after login.
        waitFor(() -> VerifyRepository.getInstance().getUserMQTTOffline() != null
                && VerifyRepository.getInstance().getUserMQTTOffline().isConnected());
        // the topics are subscribed right after the connection
        long end = System.currentTimeMillis() + 1000;
        // There is no signal for the subscriptions finishing, so this is a fixed one-second wait
        // with the looper running.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return SelfRepository.getInstance().getSelfUserInfoFromLocal().getUserId();
    }

    @Test
    public void loginByPhoneCodeThenAnotherUsersGiftArrivesOverMQTT() throws Exception {
        List<MQTTEvent> notifies = new CopyOnWriteArrayList<>();
        // Added before login so that every MQTTEvent the repository dispatches during the test is
        // captured, whatever its type.
        VerifyRepository.getInstance().addNotifyHandler((type, event) -> notifies.add(event));
        long userId = login("13700000001", true);
        await(VerifyRepository.getInstance().logout());
        // Logging in again by code must land on the same user id that registration created.
        assertEquals(userId, login("13700000001", false));
        assertEquals(0, SelfRepository.getInstance().getSelfUserInfoFromLocal().getGender());
        // The last recorded event is the login just made, and its login type is expected to be 3
        // on this code-login path.
        assertEquals(3, ((LoginEvent) events.get(events.size() - 1)).getLoginType());

        // another user registers, takes the new-user reward and sends a gift from the shop
        String other = AppSession.register("13700000002", "Bob", 1);
        post("/api/user/taskv2/register/award", other);
        // Uses the other user's token to buy two of gift 102 and send them to this user's id.
        post("/api/hall/gift/shop", other, "userId", String.valueOf(userId), "giftId", "102", "num", "2", "priceType", "0");

        // Other notifies may arrive as well, so the gift notify is picked out by its type inside
        // the raw message.
        waitFor(() -> notifies.stream().anyMatch(e -> e.getMessage().contains("\"type\":" + Constants.TYPE_ROOM_SEND_GIFT)));
        MQTTEvent event = notifies.stream().filter(e -> e.getMessage().contains("\"type\":" + Constants.TYPE_ROOM_SEND_GIFT)).findFirst().get();
        RoomSendGiftNotify gift = new Gson().fromJson(event.getMessage(), RoomSendGiftNotify.class);
        assertEquals(userId, gift.getData().getReceiver().getUserId());
        assertEquals(102, gift.getData().getGift().getId());
        assertEquals(2, gift.getData().getAmount());
        // the gift's worth in diamonds reached the wallet
        assertEquals(20, await(SelfRepository.getInstance().getSelfCoinNum(2)).getNum());
    }

    @Test
    public void wrongCodeIsRefusedAndALoginElsewhereLogsThisDeviceOut() throws Exception {
        await(CommonRepository.getInstance().getVerify("13700000003", null, null));
        String code = Backend.smsCode("13700000003");
        try {
            // Picks whichever of two fixed codes differs from the real one, so the submitted code
            // is always wrong.
            await(VerifyRepository.getInstance().loginByPhoneCode("13700000003", code.equals("000000") ? "111111" : "000000"));
            throw new AssertionError("a wrong code was taken");
        } catch (ApiException e) {
            // The refusal reaches the test as an ApiException thrown out of await, carrying the
            // auth-code error.
            assertEquals(HttpResponseBaseBean.RESPONSE_CODE_AUTH_CODE_ERROR, e.getCode());
        }
        // A refused code must leave no session behind.
        assertTrue(!VerifyRepository.getInstance().isLogined());

        login("13700000003", true);
        // Logs the same phone in on a second device. The app is expected to hear of this and log
        // itself out.
        otherDeviceLogin("13700000003");
        // Runs the looper until the app drops its session.
        waitFor(() -> !VerifyRepository.getInstance().isLogined());
        LogoutEvent logout = (LogoutEvent) events.get(events.size() - 1);
        // Read from the last event because tearDown's own logout has not run yet, so this
        // LogoutEvent must be the one the other login caused.
        assertEquals(1, logout.getCode());
    }
}
