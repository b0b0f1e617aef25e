package com.evdarex.sliao.ui;

import static com.evdarex.sliao.AppSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.evdarex.backend.Backend;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.sliao.AppSession;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.verify.LoginActivity;
import com.evdarex.uikit.UIKit;
import com.evdarex.uikit.dialog.CommonDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Later starts of the app (privacy agreed and server config stored by an earlier one): a stored
 * token goes straight to the main screen, an invalid one to the login screen; a server that
 * is down gets a retry dialog, and the retry goes on once it is back.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashRestartTest {
    /** A new start of the app's process: the splash runs its chain once per process. */
    private static void launch() {
        UIKit.getInstance().setSplashActivityLaunched(false);
        Robolectric.buildActivity(SplashActivity.class).setup();
    }

    private static String startAgain() throws InterruptedException {
        launch();
        AtomicReference<Intent> next = new AtomicReference<>();
        waitFor(() -> next.get() != null || next.compareAndSet(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) && next.get() != null);
        return next.get().getComponent().getClassName();
    }

    @Test
    public void aStoredTokenGoesStraightToMainAndAnInvalidOneToLogin() throws Exception {
        AppSession.start();
        AppSession.signIn("13900080101", "Ann", 0);
        assertEquals(MainActivity.class.getName(), startAgain());

        // the account was closed from another device: its token is no longer valid
        AppSession.post("/api/user/close", SelfRepository.getInstance().getSelfTokenFromLocal());
        assertEquals(LoginActivity.class.getName(), startAgain());
    }

    @Test
    public void aServerDownGetsARetryDialog() throws Exception {
        AppSession.start();
        Backend.setDown(true);
        launch();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog retry = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) retry.findViewById(com.evdarex.uikit.R.id.message)).getText().toString()
                .startsWith(RuntimeEnvironment.getApplication().getString(R.string.app_splash_configure_error)));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        Backend.setDown(false);
        retry.findViewById(com.evdarex.uikit.R.id.positive).performClick();
        AtomicReference<Intent> next = new AtomicReference<>();
        waitFor(() -> next.get() != null || next.compareAndSet(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) && next.get() != null);
        assertEquals(LoginActivity.class.getName(), next.get().getComponent().getClassName());
    }
}
