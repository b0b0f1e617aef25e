/*
 * Drives one first launch of the app under Robolectric: it resolves the splash screen the way the
 * launcher would, then polls the main looper until the consent dialog appears and, after the tap,
 * until the next screen starts. The helper waitFor lets the main looper run its queued and delayed
 * work while other threads get real time, so replies posted back to the main thread get handled.
 * The test checks state before the consent tap (nothing agreed, nothing started) and after it
 * (dialog gone, agreement stored, login started, server config saved).
 */
package com.evdarex.sliao.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.evdarex.backend.Backend;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.VoiceSocialApplication;
import com.evdarex.sliao.ui.verify.LoginActivity;
import com.evdarex.sliao.ui.widget.PrivacyPolicyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * A first start from the manifest (its Application, its launcher activity) against the
 * backend stand-in: the splash asks for privacy consent, and once agreed runs device id, server
 * config, version and config checks and opens the login screen, there being no token.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashChainTest {
    /**
     * Polls for up to 1000 rounds. Each round moves the main looper's clock on by 50 ms so delayed
     * posts run, then sleeps 10 ms of real time for work on other threads. The worst case is about
     * 10 s real and 50 s of looper time.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        // The condition is read once more after the loop, so one met in the last round still
        // passes, and one never met fails with "timed out".
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void firstStartAsksConsentThenOpensTheLoginScreen() throws Exception {
        Backend.start();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof VoiceSocialApplication);
        // Limiting the intent to the app's own package means only this app's launcher activities
        // can match the query below.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first match. The next assertion pins it to SplashActivity, so a manifest that
        // moves the launcher category fails here.
        ComponentName splash = new ComponentName(app, app.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name);
        assertEquals(SplashActivity.class.getName(), splash.getClassName());
        Robolectric.buildActivity(SplashActivity.class, launcher.setComponent(splash)).setup();

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PrivacyPolicyDialog);
        Dialog privacy = ShadowDialog.getLatestDialog();
        // Before consent nothing is stored and no screen has started: the chain waits on the
        // dialog.
        assertFalse(CommonRepository.getInstance().isPrivacyAgreed());
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        privacy.findViewById(R.id.btn_confirm).performClick();

        AtomicReference<Intent> next = new AtomicReference<>();
        // getNextStartedActivity removes the intent from the queue, so it is captured once. The
        // first clause stops later polls from reading again and overwriting it;
        // compareAndSet(null, null) on an empty queue leaves it null and polling goes on.
        waitFor(() -> next.get() != null || next.compareAndSet(null, shadowOf(app).getNextStartedActivity()) && next.get() != null);
        assertFalse(privacy.isShowing());
        assertTrue(CommonRepository.getInstance().isPrivacyAgreed());
        // The login screen is expected because a first start has no stored token.
        assertEquals(LoginActivity.class.getName(), next.get().getComponent().getClassName());
        // the server config from the backend was stored: it names the API server on 127.0.0.1
        assertTrue(CommonRepository.getInstance().getServerConfigFromLocal().getData().getApiServer().startsWith("http://127.0.0.1:"));
    }
}
