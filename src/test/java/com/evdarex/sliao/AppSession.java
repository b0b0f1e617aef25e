package com.evdarex.sliao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.blankj.utilcode.util.ActivityUtils;
import com.evdarex.backend.Backend;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.config.IConfigProvider;
import com.evdarex.datacenter.http.HttpWrapper;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.uikit.UIKit;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.reactivex.Completable;
import io.reactivex.Single;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * A test's session with the backend stand-in, in the app that Robolectric started from the
 * manifest (VoiceSocialApplication): privacy agreed, the server config fetched, the signed-in
 * user registered through the app's own repositories, other users registered over plain HTTP
 * as their own devices would.
 */
public final class AppSession {
    private static final OkHttpClient HTTP = new OkHttpClient();
    private static String apiServer;

    private AppSession() {
    }

    /** Starts the backend and readies the app for HTTP, as the splash does once launched. */
    public static void start() throws Exception {
        UIKit.getInstance().setSplashActivityLaunched(true);
        Backend.start();
        CommonRepository.getInstance().agreePrivacy();
        idle();
        apiServer = await(CommonRepository.getInstance().getServerConfigFromServer(CentralHub.getService(IConfigProvider.class)))
                .getData().getApiServer();
    }

    /** Registers and signs in this device's user; returns nothing, the app holds the token. */
    public static void signIn(String phone, String nickname, int gender) throws Exception {
        await(CommonRepository.getInstance().getVerify(phone, null, null));
        await(VerifyRepository.getInstance().registerByPhone(phone, Backend.smsCode(phone), "secret", nickname, null, gender, null));
        await(MoLiaoRepository.getInstance().getConfigFromServer());
    }

    /**
     * Signs out once the requests that the test set off are answered, and lets the ones that the
     * logout sets off end: a request that crossed the logout would come back with a stale token,
     * and the app would log the next test out. The screens the test left open leave their windows,
     * as at the end of a process.
     */
    public static void signOut() throws Exception {
        settle();
        await(VerifyRepository.getInstance().logout());
        settle();
        for (Activity activity : ActivityUtils.getActivityList()) {
            if (activity.getWindow().getDecorView().isAttachedToWindow()) {
                activity.getWindowManager().removeViewImmediate(activity.getWindow().getDecorView());
            }
        }
    }

    /** Another user registering on its own device; returns its token. */
    public static String register(String phone, String nickname, int gender) throws Exception {
        post("/api/base/verify", null, "phone", phone);
        return post("/api/user/register/phone", null, "phone", phone, "code", Backend.smsCode(phone),
                "nickname", nickname, "gender", String.valueOf(gender)).get("token").getAsString();
    }

    /** A call of another user's device; asserts success and returns the data object, if any. */
    public static JsonObject post(String path, String token, String... kv) throws Exception {
        JsonObject body = call(path, token, kv);
        assertEquals(body.toString(), 0, body.get("code").getAsInt());
        return body.has("data") && body.get("data").isJsonObject() ? body.getAsJsonObject("data") : null;
    }

    /** The whole envelope of a call, whatever its code. */
    public static JsonObject call(String path, String token, String... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) {
            form.add(kv[i], kv[i + 1]);
        }
        Request.Builder request = new Request.Builder().url(apiServer + path).post(form.build());
        if (token != null) {
            request.header("token", token);
        }
        return JsonParser.parseString(HTTP.newCall(request.build()).execute().body().string()).getAsJsonObject();
    }

    @SuppressWarnings("unchecked")
    public static <T> T await(Single<T> single) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        single.subscribe(result::set, result::set);
        waitFor(() -> result.get() != null);
        if (result.get() instanceof Exception) {
            throw (Exception) result.get();
        }
        return (T) result.get();
    }

    public static void await(Completable completable) throws Exception {
        await(completable.toSingleDefault(Boolean.TRUE));
    }

    /** Runs the main looper (and its delayed posts) until done, for at most about thirty seconds. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Runs the main looper until no request is under way and nothing is due, for at most 3 s. */
    public static void settle() throws InterruptedException {
        Set<?> calls = ReflectionHelpers.getStaticField(HttpWrapper.class, "sCalls");
        for (int quiet = 0, i = 0; quiet < 3 && i < 300; i++) {
            idle();
            Thread.sleep(10);
            quiet = calls.isEmpty() && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
    }

    /** Fails if an error reached no handler: the app hands those to CommonUtil.debugThrow, which logs them. */
    public static void assertNoUnhandledError() {
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> "debugThrow".equals(log.msg)));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
