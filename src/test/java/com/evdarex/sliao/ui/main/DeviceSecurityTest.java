package com.evdarex.sliao.ui.main;

import static com.evdarex.sliao.AppSession.post;
import static com.evdarex.sliao.AppSession.signIn;
import static com.evdarex.sliao.AppSession.waitFor;
import static com.evdarex.sliao.ui.main.MainActivityTest.shown;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.provider.Settings;
import android.widget.TextView;

import com.evdarex.sliao.AppSession;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.widget.UsbSecureTipsDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

/**
 * On a rooted device (here: a build signed with test keys) the main screen warns, unless the
 * operators whitelisted the device; the warning of a whitelisted device can be closed.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSecurityTest {
    @After
    public void tearDown() throws Exception {
        AppSession.signOut();
    }

    @Test
    public void aRootedDeviceIsWarnedUnlessWhitelisted() throws Exception {
        AppSession.start();
        ShadowBuild.setTags("test-keys");
        signIn("13900080009", "Ann", 0);
        // a device has an android id (Robolectric's has none)
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b7c9a1d3e4f60");
        RouterImpl.getInstance().toMain(null, false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        Dialog tips = shown(UsbSecureTipsDialog.class);
        assertTrue(((TextView) tips.findViewById(R.id.tv_content)).getText().toString()
                .contains(controller.get().getString(R.string.app_apply_root_txt)));

        // the operators whitelist the device; back on the screen, the warning can be closed
        post("/admin/device/white", null, "androidId", "5f2b7c9a1d3e4f60");
        controller.pause().stop().restart().start().resume();
        Thread.sleep(500);
        AppSession.idle();
        tips.findViewById(R.id.btn_cancel).performClick();
        waitFor(() -> !tips.isShowing());
    }
}
