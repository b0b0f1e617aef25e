package com.evdarex.sliao.ui.verify;

import static com.evdarex.sliao.AppSession.await;
import static com.evdarex.sliao.AppSession.post;
import static com.evdarex.sliao.AppSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evdarex.backend.Backend;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IHttpHeader;
import com.evdarex.core.utils.CommonUtil;
import com.evdarex.datacenter.event.LoginEvent;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.sliao.AppSession;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.home.HomeScreensTest;
import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;
import com.evdarex.sliao.ui.widget.LoginForbiddenDialog;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The login screens against the backend stand-in, opened as the app opens them (RouterImpl) after
 * the start chain's steps (privacy agreed, server config, config check): one-key login is
 * unavailable so phone login is offered; a new user logs in by SMS code, picks Female and
 * reaches the home tab with her task bar, a wrong code is refused, a registered user logs in by
 * password; a closed account is asked whether to withdraw the closing and then told it may
 * not log in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Before
    public void setUp() throws Exception {
        AppSession.start();
        CentralHub.getService(IHttpHeader.class).setDeviceIdHeader();
        await(CommonRepository.getInstance().checkConfig());
    }

    @After
    public void tearDown() throws Exception {
        serverAnswers.countDown();
        if (VerifyRepository.getInstance().getEventBus().isRegistered(this)) {
            VerifyRepository.getInstance().getEventBus().unregister(this);
        }
        if (VerifyRepository.getInstance().isLogined()) {
            await(VerifyRepository.getInstance().logout());
        }
    }

    /** Waits for the screen the app starts next and returns its intent. */
    private static Intent nextStarted() throws InterruptedException {
        AtomicReference<Intent> next = new AtomicReference<>();
        waitFor(() -> {
            if (next.get() == null) {
                next.set(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            }
            return next.get() != null;
        });
        return next.get();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Clicks a view; the time goes on first, so a view clicked before is not throttled. */
    private static void click(Activity activity, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickInLatestDialog(Class<? extends Dialog> type, int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(dialog), type.isInstance(dialog) && dialog.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Another device registers the phone with a password (sent encrypted, as the app sends it);
     * returns the envelope's data.
     */
    private static JsonObject register(String phone, String password) throws Exception {
        post("/api/base/verify", null, "phone", phone);
        return post("/api/user/register/phone", null, "phone", phone, "code", Backend.smsCode(phone),
                "password", CommonUtil.encryptPassword(password), "nickname", "Dan", "gender", "1");
    }

    private final CountDownLatch serverAnswers = new CountDownLatch(1);

    /**
     * Runs before the app's own handlers of the login: a thread holds the backend's lock, so the
     * server answers nothing more until serverAnswers opens, as a slow network would.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 1)
    public void onLogin(LoginEvent event) throws InterruptedException {
        CountDownLatch held = new CountDownLatch(1);
        new Thread(() -> {
            synchronized (Backend.class) {
                held.countDown();
                try {
                    serverAnswers.await();
                } catch (InterruptedException ignored) {
                }
            }
        }).start();
        held.await();
    }

    private LoginActivity openLogin() throws InterruptedException {
        RouterImpl.getInstance().toLogin(null, null);
        return open(LoginActivity.class, nextStarted());
    }

    @Test
    public void oneKeyLoginIsUnavailableSoPhoneLoginIsOffered() throws Exception {
        // the config asked for on each start fails while the server is down; the screen stays and
        // no error goes unhandled
        ShadowLog.clear();
        Backend.setDown(true);
        LoginActivity login;
        try {
            login = openLogin();
            AppSession.settle();
        } finally {
            Backend.setDown(false);
        }
        assertFalse(login.isFinishing());
        AppSession.assertNoUnhandledError();
        assertEquals(View.VISIBLE, login.findViewById(R.id.tv_login_phone).getVisibility());

        click(login, R.id.tv_login_phone);
        LoginPhoneAndPasswordActivity phone = open(LoginPhoneAndPasswordActivity.class, nextStarted());
        assertEquals(View.VISIBLE, phone.findViewById(R.id.ll_verify).getVisibility());
        assertEquals(View.GONE, phone.findViewById(R.id.ll_login).getVisibility());
        assertEquals(phone.getString(R.string.app_login_by_verify), ((TextView) phone.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void newWomanLogsInBySmsCodeAfterAWrongOneAndReachesHerTaskBar() throws Exception {
        String number = "13900010001";
        RouterImpl.getInstance().toLoginPhoneAndPasswordActivity(openLogin(), false);
        LoginPhoneAndPasswordActivity phone = open(LoginPhoneAndPasswordActivity.class, nextStarted());
        type(phone, R.id.et_very_phone, number);
        click(phone, R.id.btn_get_verify_code);
        // the licence is not agreed yet: its dialog asks first
        clickInLatestDialog(CommonWhiteDialog.class, R.id.btn_confirm);
        LoginCodeActivity code = open(LoginCodeActivity.class, nextStarted());
        String sent = Backend.smsCode(number);

        type(code, R.id.et_code, sent.equals("000000") ? "111111" : "000000");
        click(code, R.id.btn_login);
        waitForToast(code.getString(com.evdarex.datacenter.R.string.datacenter_http_code_auth_code_error));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(VerifyRepository.getInstance().isLogined());

        type(code, R.id.et_code, sent);
        click(code, R.id.btn_login);
        // the server knows no sex for the new user
        LoginSetSexActivity sex = open(LoginSetSexActivity.class, nextStarted());
        VerifyRepository.getInstance().getEventBus().register(this);
        click(sex, R.id.tv_female);
        type(sex, R.id.et_nickname, "Ann");
        click(sex, R.id.btn_confirm);
        // a woman's home tab has a task bar, which shows her tasks once they arrive: the main screen
        // opens while the server still holds back the task list that the login asked for
        MainActivity main = open(MainActivity.class, nextStarted());
        serverAnswers.countDown();
        View home = HomeScreensTest.home(main).requireView();
        TextView task = home.findViewById(R.id.tv_bottom_task);
        waitFor(() -> main.getString(R.string.app_home_bottom_task_content_once).contentEquals(task.getText()));
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_bottom_task).getVisibility());
        assertTrue(VerifyRepository.getInstance().isLogined());
        assertEquals(0, SelfRepository.getInstance().getSelfUserInfoFromLocal().getGender());
        assertEquals("Ann", SelfRepository.getInstance().getSelfUserInfoFromLocal().getNickName());
    }

    @Test
    public void registeredUserLogsInByPassword() throws Exception {
        String number = "13900010002";
        register(number, "secret1");
        LoginActivity login = openLogin();
        click(login, R.id.tv_password_login);
        LoginPhoneAndPasswordActivity phone = open(LoginPhoneAndPasswordActivity.class, nextStarted());
        assertEquals(View.VISIBLE, phone.findViewById(R.id.ll_login).getVisibility());
        click(phone, R.id.iv_is_agree);
        type(phone, R.id.et_login_phone, number);
        type(phone, R.id.et_login_password, "wrong1");
        click(phone, R.id.btn_login);
        waitForToast("wrong password");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        type(phone, R.id.et_login_password, "secret1");
        click(phone, R.id.btn_login);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("Dan", SelfRepository.getInstance().getSelfUserInfoFromLocal().getNickName());
    }

    @Test
    public void closedAccountIsAskedToWithdrawAndThenForbidden() throws Exception {
        String number = "13900010003";
        post("/api/user/close", register(number, "secret1").get("token").getAsString());
        LoginActivity login = openLogin();
        click(login, R.id.tv_password_login);
        LoginPhoneAndPasswordActivity phone = open(LoginPhoneAndPasswordActivity.class, nextStarted());
        click(phone, R.id.iv_is_agree);
        type(phone, R.id.et_login_phone, number);
        type(phone, R.id.et_login_password, "secret1");
        click(phone, R.id.btn_login);

        // the account is being closed: go on logging in
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonWhiteDialog && ShadowDialog.getLatestDialog().isShowing());
        clickInLatestDialog(CommonWhiteDialog.class, R.id.btn_confirm);
        // the server answers code 18 with until when and why
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginForbiddenDialog);
        Dialog forbidden = ShadowDialog.getLatestDialog();
        assertTrue(forbidden.isShowing());
        TextView reason = forbidden.findViewById(R.id.tv_reason);
        assertEquals(View.VISIBLE, reason.getVisibility());
        assertTrue(reason.getText().toString(), reason.getText().toString().contains("This account was closed"));
        assertFalse(VerifyRepository.getInstance().isLogined());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
