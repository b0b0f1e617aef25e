package com.evdarex.datacenter.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.blankj.utilcode.util.ResourceUtils;
import com.blankj.utilcode.util.Utils;
import com.evdarex.backend.Backend;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IHttpHeader;
import com.evdarex.centralhub.services.config.IConfigProvider;
import com.evdarex.centralhub.services.config.beans.LocalConfigBean;
import com.evdarex.common.services.HttpHeaderImpl;
import com.evdarex.datacenter.event.LoginEvent;
import com.evdarex.datacenter.event.LogoutEvent;
import com.evdarex.datacenter.event.MQTTEvent;
import com.evdarex.datacenter.http.HttpResponseBaseBean;
import com.evdarex.datacenter.http.exceptions.ApiException;
import com.evdarex.datacenter.notify.Constants;
import com.evdarex.datacenter.notify.RoomSendGiftNotify;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.Single;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The session job against the backend stand-in (server config from assets/app/config.json): a
 * user registers and logs in by phone and SMS code through VerifyRepository, gets its MQTT
 * connections, and hears over MQTT what another registered user (a second device talking to the
 * server) does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhoneLoginSessionTest {
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private final OkHttpClient http = new OkHttpClient();
    private String apiServer;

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
        Utils.init(RuntimeEnvironment.getApplication());
        Backend.start();
        LocalConfigBean local = new Gson().fromJson(ResourceUtils.readAssets2String("app/config.json", "UTF-8"), LocalConfigBean.class);
        CentralHub.registerService(IConfigProvider.class, new IConfigProvider() {
            @Override
            public LocalConfigBean getLocalConfig() {
                return local;
            }

            @Override
            public String getAlbumName() {
                return null;
            }

            @Override
            public String getAppName() {
                return null;
            }

            @Override
            public DefaultToneBean getDefaultTone() {
                return null;
            }
        });
        CommonRepository.getInstance().agreePrivacy();
        CentralHub.registerService(IHttpHeader.class, HttpHeaderImpl.getInstance());
        apiServer = await(CommonRepository.getInstance().getServerConfigFromServer(CentralHub.getService(IConfigProvider.class)))
                .getData().getApiServer();
        VerifyRepository.getInstance().getEventBus().register(this);
    }

    @After
    public void tearDown() throws Exception {
        await(VerifyRepository.getInstance().logout());
        VerifyRepository.getInstance().getEventBus().unregister(this);
    }

    /** Runs the main looper until the Single answers; its error is thrown. */
    @SuppressWarnings("unchecked")
    private static <T> T await(Single<T> single) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        single.subscribe(result::set, result::set);
        waitFor(() -> result.get() != null);
        if (result.get() instanceof Exception) {
            throw (Exception) result.get();
        }
        return (T) result.get();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** A request of another device; returns the envelope's data. */
    private JsonObject post(String path, String token, String... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) {
            form.add(kv[i], kv[i + 1]);
        }
        Request.Builder request = new Request.Builder().url(apiServer + path).post(form.build());
        if (token != null) {
            request.header("token", token);
        }
        JsonObject body = JsonParser.parseString(http.newCall(request.build()).execute().body().string()).getAsJsonObject();
        assertEquals(body.toString(), 0, body.get("code").getAsInt());
        return body.has("data") && body.get("data").isJsonObject() ? body.getAsJsonObject("data") : null;
    }

    private String otherDeviceLogin(String phone) throws Exception {
        post("/api/base/verify", null, "phone", phone);
        return post("/api/user/login/phone_code", null, "phone", phone, "code", Backend.smsCode(phone)).get("token").getAsString();
    }

    /** Registers (first time) or logs in by phone and SMS code, and waits for the user's MQTT topics. */
    private long login(String phone, boolean register) throws Exception {
        await(CommonRepository.getInstance().getVerify(phone, null, null));
        String code = Backend.smsCode(phone);
        await(register ? VerifyRepository.getInstance().registerByPhone(phone, code, "secret", "Ann", null, 0, null)
                : VerifyRepository.getInstance().loginByPhoneCode(phone, code));
        assertTrue(VerifyRepository.getInstance().isLogined());
        waitFor(() -> VerifyRepository.getInstance().getUserMQTTOffline() != null
                && VerifyRepository.getInstance().getUserMQTTOffline().isConnected());
        // the topics are subscribed right after the connection
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return SelfRepository.getInstance().getSelfUserInfoFromLocal().getUserId();
    }

    @Test
    public void loginByPhoneCodeThenAnotherUsersGiftArrivesOverMQTT() throws Exception {
        List<MQTTEvent> notifies = new CopyOnWriteArrayList<>();
        VerifyRepository.getInstance().addNotifyHandler((type, event) -> notifies.add(event));
        long userId = login("13700000001", true);
        await(VerifyRepository.getInstance().logout());
        assertEquals(userId, login("13700000001", false));
        assertEquals(0, SelfRepository.getInstance().getSelfUserInfoFromLocal().getGender());
        assertEquals(3, ((LoginEvent) events.get(events.size() - 1)).getLoginType());

        // another user registers, takes the new-user reward and sends a gift from the shop
        post("/api/base/verify", null, "phone", "13700000002");
        String other = post("/api/user/register/phone", null, "phone", "13700000002", "code", Backend.smsCode("13700000002"),
                "nickname", "Bob", "gender", "1").get("token").getAsString();
        post("/api/user/taskv2/register/award", other);
        post("/api/hall/gift/shop", other, "userId", String.valueOf(userId), "giftId", "102", "num", "2", "priceType", "0");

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
            await(VerifyRepository.getInstance().loginByPhoneCode("13700000003", code.equals("000000") ? "111111" : "000000"));
            throw new AssertionError("a wrong code was taken");
        } catch (ApiException e) {
            assertEquals(HttpResponseBaseBean.RESPONSE_CODE_AUTH_CODE_ERROR, e.getCode());
        }
        assertTrue(!VerifyRepository.getInstance().isLogined());

        login("13700000003", true);
        otherDeviceLogin("13700000003");
        waitFor(() -> !VerifyRepository.getInstance().isLogined());
        LogoutEvent logout = (LogoutEvent) events.get(events.size() - 1);
        assertEquals(1, logout.getCode());
    }
}
