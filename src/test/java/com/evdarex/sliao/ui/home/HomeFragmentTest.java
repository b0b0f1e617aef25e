package com.evdarex.sliao.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.datacenter.repository.beans.MoLiaoExtendUserBean;
import com.evdarex.sliao.R;
import com.evdarex.sliao.sdk.IMSDKTUIKit;
import com.evdarex.sliao.sdk.VoiceModule;
import com.evdarex.sliao.ui.home.bean.QuickMultipleEntity;
import com.evdarex.sliao.ui.home.adapter.MultipleItemQuickAdapter;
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
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The home tab (D1/D2) against the backend stand-in: users registered on the server are listed on
 * the recommend page, and a heartbeat sent from a row is counted by the server and turns the row's
 * button into the private-message one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeFragmentTest {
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

    /** Another user registering on its own device; returns its token. */
    private String register(String phone, String nickname, int gender) throws Exception {
        post("/api/base/verify", null, "phone", phone);
        return post("/api/user/register/phone", null, "phone", phone, "code", Backend.smsCode(phone),
                "nickname", nickname, "gender", String.valueOf(gender)).get("token").getAsString();
    }

    private static Set<String> listedNames(RecyclerView list) {
        Set<String> names = new HashSet<>();
        MultipleItemQuickAdapter adapter = (MultipleItemQuickAdapter) list.getAdapter();
        for (QuickMultipleEntity entity : adapter.getData()) {
            if (entity.getItemType() == 0) {
                names.add(((MoLiaoExtendUserBean) entity.getData()).getUser().getNickName());
            }
        }
        return names;
    }

    @Test
    public void recommendPageListsServerUsersAndAHeartbeatIsCounted() throws Exception {
        String aliceToken = register("13710000001", "Alice", 0);
        register("13710000002", "Bea", 0);
        await(CommonRepository.getInstance().getVerify("13710000003", null, null));
        await(VerifyRepository.getInstance().registerByPhone("13710000003", Backend.smsCode("13710000003"), "secret", "Tom", null, 1, null));
        post("/api/user/taskv2/register/award", SelfInfoProxy.getInstance().getToken());
        await(MoLiaoRepository.getInstance().getConfigFromServer());

        UIKitTestActivity activity = Robolectric.buildActivity(UIKitTestActivity.class).setup().get();
        HomeFragment home = HomeFragment.newInstance(null);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();

        // the recommend page is the one shown at start
        View page = home.getChildFragmentManager().findFragmentByTag("HomeOnRecommendCityFragment0").requireView();
        RecyclerView list = page.findViewById(R.id.rv_user);
        waitFor(() -> list.getAdapter() != null && listedNames(list).contains("Alice") && listedNames(list).contains("Bea"));

        // a heartbeat to Alice from her row
        MultipleItemQuickAdapter adapter = (MultipleItemQuickAdapter) list.getAdapter();
        int row = -1;
        for (int i = 0; i < adapter.getData().size(); i++) {
            QuickMultipleEntity entity = adapter.getData().get(i);
            if (entity.getItemType() == 0 && "Alice".equals(((MoLiaoExtendUserBean) entity.getData()).getUser().getNickName())) {
                row = i;
            }
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
        holder.itemView.findViewById(R.id.vw_btn_bg).performClick();
        MoLiaoExtendUserBean alice = (MoLiaoExtendUserBean) adapter.getData().get(row).getData();
        waitFor(() -> !alice.isCanHeartbeat());

        assertEquals(1, post("/api/hall/heartbeat/count", aliceToken, "userId", "0").get("count").getAsInt());
        list.layout(0, 0, 1080, 1920);
        TextView button = list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.tv_btn_txt);
        assertEquals("Hi", button.getText().toString());
    }
}
