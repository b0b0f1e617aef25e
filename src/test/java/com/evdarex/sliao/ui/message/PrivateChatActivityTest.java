package com.evdarex.sliao.ui.message;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.ResourceUtils;
import com.blankj.utilcode.util.Utils;
import com.evdarex.backend.Backend;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IHttpHeader;
import com.evdarex.centralhub.services.ILoading;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.centralhub.services.config.IConfigProvider;
import com.evdarex.centralhub.services.config.beans.LocalConfigBean;
import com.evdarex.common.services.HttpHeaderImpl;
import com.evdarex.common.services.LoadingImpl;
import com.evdarex.common.services.ToastImpl;
import com.evdarex.datacenter.DataCenter;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.datacenter.utils.IDConverterUtil;
import com.evdarex.sliao.sdk.IMSDKTUIKit;
import com.evdarex.sliao.sdk.VoiceModule;
import com.evdarex.uikit.UIKitTestSupport;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.qingheapp.live.R;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.TUIKit;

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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * F1, the one-to-one chat against the backend and IM stand-ins: the app's user has the chat with
 * another registered user open; a text that user sends through the IM service shows in the chat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrivateChatActivityTest {
    private final OkHttpClient http = new OkHttpClient();
    private String apiServer;

    @Before
    public void setUp() throws Exception {
        Utils.init(RuntimeEnvironment.getApplication());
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
        CentralHub.registerService(IHttpHeader.class, HttpHeaderImpl.getInstance());
        CentralHub.registerService(IToast.class, ToastImpl.getInstance());
        CentralHub.registerService(ILoading.class, LoadingImpl.getInstance());
        DataCenter.getInstance().init(Collections.singletonList(VoiceModule.getInstance()), null, IMSDKTUIKit.getInstance(), null);
        // as the application starts the chat UI
        TUIKit.init(RuntimeEnvironment.getApplication(), local.getTimsdk().getAppId(), TUIKit.getConfigs(), IMSDKTUIKit.getInstance());
        CommonRepository.getInstance().agreePrivacy();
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

    /** A request of the other user's device; returns the "data" object. */
    private JsonObject post(String path, String token, String... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) {
            form.add(kv[i], kv[i + 1]);
        }
        Request.Builder request = new Request.Builder().url(apiServer + path).post(form.build()).header("token", token == null ? "" : token);
        return JsonParser.parseString(http.newCall(request.build()).execute().body().string()).getAsJsonObject().getAsJsonObject("data");
    }

    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void textSentByTheOtherUserShowsInTheChat() throws Exception {
        // the other user, on another device
        post("/api/base/verify", null, "phone", "13730000002");
        String bobToken = post("/api/user/register/phone", null, "phone", "13730000002", "code", Backend.smsCode("13730000002"),
                "nickname", "Bob", "gender", "1").get("token").getAsString();
        long bob = post("/api/user/mine/info", bobToken).get("userId").getAsLong();
        // the app's user registers (which logs the IM in) and opens the chat with Bob
        await(CommonRepository.getInstance().getVerify("13730000001", null, null));
        await(VerifyRepository.getInstance().registerByPhone("13730000001", Backend.smsCode("13730000001"), "secret", "Ann", null, 0, null));
        String annIM = V2TIMManager.getInstance().getLoginUser();
        await(MoLiaoRepository.getInstance().getConfigPreferLocal());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivateChatActivity.class)
                .putExtras(PrivateChatActivity.createBundle(bob, false));
        PrivateChatActivity activity = Robolectric.buildActivity(PrivateChatActivity.class, intent).setup().get();
        View messages = activity.findViewById(R.id.cl_chat);

        // Bob's device sends a text to Ann through the IM service; Ann's IM gets it at its next login
        V2TIMManager.getInstance().login(IDConverterUtil.getIMIdByUserId(bob), "sig", null);
        V2TIMManager.getMessageManager().sendMessage(V2TIMManager.getMessageManager().createTextMessage("hello Ann"),
                annIM, null, 0, false, null, null);
        V2TIMManager.getInstance().login(annIM, "sig", null);

        waitFor(() -> {
            messages.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            messages.layout(0, 0, 1080, 1920);
            return showsText(messages, "hello Ann");
        });
    }
}
