package com.evdarex.sliao.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.blankj.utilcode.util.ResourceUtils;
import com.evdarex.backend.Backend;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IHttpHeader;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.centralhub.services.config.IConfigProvider;
import com.evdarex.centralhub.services.config.beans.LocalConfigBean;
import com.evdarex.common.services.HttpHeaderImpl;
import com.evdarex.common.services.ToastImpl;
import com.evdarex.datacenter.DataCenter;
import com.evdarex.datacenter.proxy.SelfInfoProxy;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.sdk.IMSDKTUIKit;
import com.evdarex.sliao.sdk.VoiceModule;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.uikit.UIKitTestActivity;
import com.evdarex.uikit.UIKitTestSupport;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.Single;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The mine tab (H1) and the wallet it leads to (H2) against the backend stand-in: another user
 * follows the signed-in user and sends a gift, the tab shows the fan, and the wallet shows the
 * diamonds earned as balance and as today's income.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MineWalletTest {
    private final OkHttpClient http = new OkHttpClient();
    private String apiServer;

    @Before
    public void setUp() throws Exception {
        UIKitTestSupport.startApp();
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
        CentralHub.registerService(IToast.class, ToastImpl.getInstance());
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

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void mineTabShowsAFanAndTheWalletTheGiftDiamonds() throws Exception {
        post("/api/base/verify", null, "phone", "13720000001");
        String aliceToken = post("/api/user/register/phone", null, "phone", "13720000001",
                "code", Backend.smsCode("13720000001"), "nickname", "Alice", "gender", "1").get("token").getAsString();
        post("/api/user/taskv2/register/award", aliceToken);
        await(CommonRepository.getInstance().getVerify("13720000002", null, null));
        await(VerifyRepository.getInstance().registerByPhone("13720000002", Backend.smsCode("13720000002"), "secret", "Mia", null, 0, null));
        await(MoLiaoRepository.getInstance().getConfigFromServer());
        String me = String.valueOf(await(SelfRepository.getInstance().getSelfUserInfoFromServer()).getUserId());

        // Alice follows Mia and sends her a rose (20 coins, half of it earned as diamonds)
        post("/api/user/follow/focus", aliceToken, "userId", me, "type", "0");
        post("/api/hall/gift/shop", aliceToken, "userId", me, "giftId", "102", "num", "1");

        UIKitTestActivity activity = Robolectric.buildActivity(UIKitTestActivity.class).setup().get();
        MineFragment mine = MineFragment.newInstance(null);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        waitFor(() -> "1".equals(text(activity, R.id.tv_fans_num_1)));
        assertEquals("Mia", text(activity, R.id.tv_nickname));
        assertEquals("0", text(activity, R.id.tv_focus_num_1));

        // the wallet, opened as the router opens it
        RouterImpl.getInstance().toMyWallet(activity);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyIncomeActivity.class.getName(), started.getComponent().getClassName());
        MyIncomeActivity wallet = Robolectric.buildActivity(MyIncomeActivity.class, started).setup().get();
        waitFor(() -> "10".equals(text(wallet, R.id.tv_coin_liao)) && "10".equals(text(wallet, R.id.tv_withdrawal)));
    }
}
