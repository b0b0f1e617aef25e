package com.evdarex.sliao.ui.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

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
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.MoLiaoCallVideoRoomRepository;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.UserRepository;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.sdk.IMSDKTUIKit;
import com.evdarex.sliao.sdk.VoiceSDKAgora;
import com.evdarex.sliao.ui.call.view.CallVideoRoomActivity;
import com.evdarex.uikit.UIKitTestSupport;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.RtcEngine;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * G1, the video call room against the backend stand-in: the app's user calls another registered
 * user, who answers from another device (HTTP) and joins the call's channel with a second engine;
 * the room shows the running call time, and hanging up ends the call on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CallVideoRoomTest {
    private final OkHttpClient http = new OkHttpClient();
    private String apiServer;
    private RtcEngine otherEngine;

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
        VoiceSDKAgora.getInstance().init(local.getAgora().getAppId());
        DataCenter.getInstance().init(null, VoiceSDKAgora.getInstance(), IMSDKTUIKit.getInstance(), null);
        CommonRepository.getInstance().agreePrivacy();
        apiServer = await(CommonRepository.getInstance().getServerConfigFromServer(CentralHub.getService(IConfigProvider.class)))
                .getData().getApiServer();
    }

    @After
    public void tearDown() throws Exception {
        if (otherEngine != null) {
            otherEngine.leaveChannel();
        }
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

    /** A request of the other user's device; returns the whole envelope. */
    private JsonObject post(String path, String token, String... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) {
            form.add(kv[i], kv[i + 1]);
        }
        Request.Builder request = new Request.Builder().url(apiServer + path).post(form.build()).header("token", token == null ? "" : token);
        return JsonParser.parseString(http.newCall(request.build()).execute().body().string()).getAsJsonObject();
    }

    @Test
    public void calledUserAnswersTimerRunsAndHangUpEndsTheCallOnTheServer() throws Exception {
        // the app's user registers, with the new-user coins to pay the call
        await(CommonRepository.getInstance().getVerify("13720000001", null, null));
        await(VerifyRepository.getInstance().registerByPhone("13720000001", Backend.smsCode("13720000001"), "secret", "Ann", null, 1, null));
        waitFor(() -> VerifyRepository.getInstance().getUserMQTTOffline() != null && VerifyRepository.getInstance().getUserMQTTOffline().isConnected());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(1000);
        post("/api/user/taskv2/register/award", SelfRepository.getInstance().getSelfTokenFromLocal());
        await(MoLiaoRepository.getInstance().getConfigPreferLocal());
        // the other user, on another device
        post("/api/base/verify", null, "phone", "13720000002");
        String other = post("/api/user/register/phone", null, "phone", "13720000002", "code", Backend.smsCode("13720000002"),
                "nickname", "Bob", "gender", "0").getAsJsonObject("data").get("token").getAsString();
        long otherId = post("/api/user/mine/info", other).getAsJsonObject("data").get("userId").getAsLong();

        // the app applies the call as the chat's call button does, then opens the room
        TUser otherUser = await(UserRepository.getInstance().getUserInfoPreferLocal(otherId));
        await(MoLiaoCallVideoRoomRepository.getInstance().apply(otherUser, null));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallVideoRoomActivity.class)
                .putExtras(CallVideoRoomActivity.createBundle(otherUser, 1, 0, true));
        ActivityController<CallVideoRoomActivity> controller = Robolectric.buildActivity(CallVideoRoomActivity.class, intent).setup();
        CallVideoRoomActivity<?> activity = controller.get();
        TextView tip = activity.findViewById(R.id.tv_other_state);
        TextView time = activity.findViewById(R.id.tv_link_time);
        assertEquals(activity.getString(R.string.app_call_room_tip_calling), tip.getText().toString());

        // the other side answers and joins the call's channel
        long callId = MoLiaoCallVideoRoomRepository.getInstance().getDetail().getCallId();
        assertEquals(0, post("/api/chat/call/agree", other, "callId", String.valueOf(callId)).get("code").getAsInt());
        otherEngine = RtcEngine.create(activity, "", new IRtcEngineEventHandler() {
        });
        otherEngine.enableVideo();
        otherEngine.joinChannel(null, String.valueOf(callId), null, (int) otherId);
        waitFor(() -> MoLiaoCallVideoRoomRepository.getInstance().getState() == MoLiaoCallVideoRoomRepository.STATE_COUNTING
                && MoLiaoCallVideoRoomRepository.getInstance().getDetail().getIsOtherJoined());
        assertEquals(View.GONE, tip.getVisibility());
        assertEquals(View.VISIBLE, time.getVisibility());
        String before = time.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotEquals(before, time.getText().toString());

        // hang up: the confirm dialog's hang-up button ends the call and closes the room
        activity.findViewById(R.id.iv_hangup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(CallVideoRoomActivity.class.getName() + "_confirm_hangup");
        dialog.getDialog().findViewById(R.id.btn_cancel).performClick();
        waitFor(activity::isFinishing);
        assertEquals(MoLiaoCallVideoRoomRepository.STATE_CLOSED, MoLiaoCallVideoRoomRepository.getInstance().getState());
        // the server has ended it: the other user is free to call back
        post("/api/user/taskv2/register/award", other);
        JsonObject back = post("/api/chat/call/apply", other, "userId", String.valueOf(SelfRepository.getInstance().getSelfUserInfoFromLocal().getUserId()), "type", "2");
        assertEquals(back.toString(), 0, back.get("code").getAsInt());
    }
}
