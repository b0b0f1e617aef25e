package com.evdarex.datacenter.manager;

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
import com.evdarex.datacenter.DataCenter;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.datacenter.repository.beans.MoLiaoConversation;
import com.evdarex.datacenter.utils.IDConverterUtil;
import com.evdarex.sliao.sdk.IMSDKTUIKit;
import com.evdarex.sliao.sdk.VoiceModule;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.imsdk.v2.V2TIMManager;

import io.reactivex.Single;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The IM conversation store (E7) against the backend and IM stand-ins: a message another
 * registered user sent while this user was away is in the conversation list, with its unread
 * count, once this user logs in through VerifyRepository (which logs the IM in by VoiceModule).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MoLiaoConversationManagerTest {
    private final OkHttpClient http = new OkHttpClient();
    private String apiServer;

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
        DataCenter.getInstance().init(Collections.singletonList(VoiceModule.getInstance()), null, IMSDKTUIKit.getInstance(), null);
        apiServer = await(CommonRepository.getInstance().getServerConfigFromServer(CentralHub.getService(IConfigProvider.class)))
                .getData().getApiServer();
    }

    @After
    public void tearDown() throws Exception {
        await(VerifyRepository.getInstance().logout());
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

    /** Runs the main looper, its clock going along (the store refreshes on delayed tasks). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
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

    /** Registers a user from another device; returns its user id. */
    private long registerElsewhere(String phone, String nickname, int gender) throws Exception {
        post("/api/base/verify", null, "phone", phone);
        String token = post("/api/user/register/phone", null, "phone", phone, "code", Backend.smsCode(phone),
                "nickname", nickname, "gender", String.valueOf(gender)).get("token").getAsString();
        return post("/api/user/mine/info", token).get("userId").getAsLong();
    }

    @Test
    public void messageSentWhileAwayIsListedWithItsUnreadCount() throws Exception {
        long ann = registerElsewhere("13700000201", "Ann", 0);
        long bob = registerElsewhere("13700000202", "Bob", 1);

        // Bob's device sends two messages to Ann through the IM service while Ann is logged out
        V2TIMManager.getInstance().login(IDConverterUtil.getIMIdByUserId(bob), "sig", null);
        for (String text : new String[]{"hi", "are you there?"}) {
            V2TIMManager.getMessageManager().sendMessage(V2TIMManager.getMessageManager().createTextMessage(text),
                    IDConverterUtil.getIMIdByUserId(ann), null, 0, false, null, null);
        }
        V2TIMManager.getInstance().logout(null);
        shadowOf(Looper.getMainLooper()).idle();

        // Ann logs in on this device
        MoLiaoRepository repository = MoLiaoRepository.getInstance();
        await(CommonRepository.getInstance().getVerify("13700000201", null, null));
        await(VerifyRepository.getInstance().loginByPhoneCode("13700000201", Backend.smsCode("13700000201")));

        // the row comes from the IM at once; the sender's profile follows from the server
        waitFor(() -> repository.getConversations().size() == 1
                && "Bob".equals(repository.getConversations().get(0).getC2c().getUser().getShowName()));
        MoLiaoConversation conversation = repository.getConversations().get(0);
        assertEquals(bob, conversation.getC2c().getUser().getUserId());
        assertEquals(2, conversation.getUnreadNum());
        assertEquals(2, repository.getConversationTotalUnreadMessageNum());
        assertEquals("are you there?", conversation.getBrief().toString());
    }
}
