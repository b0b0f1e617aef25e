/*
 * Signs in, opens the main screen from the intent the router queues, switches to the mine tab and
 * taps the beauty entry twice. The first tap must start nothing. The second tap is made only once
 * FuUtil reports the module is initialised, and it must start the preview. The preview is then
 * built from that intent and its two buttons are checked. Each test starts and ends with a fresh
 * AppSession.
 */
package com.evdarex.sliao.ui.beauty;

import static com.evdarex.sliao.AppSession.signIn;
import static com.evdarex.sliao.AppSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.evdarex.sliao.AppSession;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.main.MainActivity;
import com.faceunity.nama.utils.FuUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The beauty preview from the mine tab: the first tap only readies the beauty module, the next
 * one opens the camera preview, whose camera switches and whose return button closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class BeautyPreviewActivityTest {
    @Before
    public void setUp() throws Exception {
        AppSession.start();
    }

    @After
    public void tearDown() throws Exception {
        AppSession.signOut();
    }

    @Test
    public void mineEntryOpensThePreviewOnceTheModuleIsReady() throws Exception {
        signIn("13900050051", "Ann", 0);
        // Granted on the application before any screen opens, so permission checks find them
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // toMain only queues a start intent; Robolectric does not launch it, so the next line
        // builds MainActivity from that intent.
        RouterImpl.getInstance().toMain(null, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        main.findViewById(R.id.cl_mine).performClick();
        AppSession.idle();

        main.findViewById(R.id.ll_my).performClick();
        // A null here means the first tap starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
        waitFor(FuUtil::isInited);
        main.findViewById(R.id.ll_my).performClick();
        // peek leaves the intent queued, so the next line can take it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(BeautyPreviewActivity.class.getName(), intent.getComponent().getClassName());

        BeautyPreviewActivity preview = Robolectric.buildActivity(BeautyPreviewActivity.class, intent).setup().get();
        preview.findViewById(R.id.btn_switch_camera).performClick();
        // Switching the camera keeps the preview open, while the return button finishes it.
        assertFalse(preview.isFinishing());
        preview.findViewById(R.id.iv_return).performClick();
        assertTrue(preview.isFinishing());
    }
}
