/*
 * Builds the splash screen on a first start and polls until the privacy dialog shows. It then
 * clicks decline while a temporary SecurityManager turns the process exit into a SecurityException
 * that the test catches. After restoring the previous manager, it checks that the splash is
 * finishing, privacy stays unagreed and no activity was started.
 */
package com.evdarex.sliao.ui.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.SplashActivity;
import com.evdarex.sliao.ui.widget.PrivacyPolicyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.time.Duration;

/**
 * The declining half (SplashChainTest agrees): on a first start the splash asks for privacy
 * consent; declining leaves the app (its screens finish and the process exits, stopped here at the
 * exit) with nothing agreed and no screen opened.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyConsentTest {
    @Test
    public void decliningThePrivacyPolicyLeavesTheApp() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The loop runs at most 500 rounds, each advancing the main looper 50 ms and sleeping 10
        // ms of real time. If the dialog never comes, the assert below reports whatever dialog was
        // found last.
        for (int i = 0; i < 500 && !(ShadowDialog.getLatestDialog() instanceof PrivacyPolicyDialog); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(privacy), privacy instanceof PrivacyPolicyDialog && privacy.isShowing());

        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            // Every other permission check is allowed, so only the exit is stopped.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            privacy.findViewById(R.id.btn_cancel).performClick();
            // This line is reached only if the decline click returned without exiting.
            fail("the app went on");
        } catch (SecurityException e) {
            // The message carries the exit status, so the app must have exited with status 0.
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restoring in finally keeps a failed assert from leaving the exit blocker installed.
            System.setSecurityManager(previous);
        }
        assertTrue(splash.isFinishing());
        assertFalse(CommonRepository.getInstance().isPrivacyAgreed());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
