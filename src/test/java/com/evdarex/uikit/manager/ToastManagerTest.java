package com.evdarex.uikit.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Toast;

import com.evdarex.uikit.R;
import com.evdarex.uikit.UIKitTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastManagerTest {

    @Before
    public void setUp() {
        UIKitTestSupport.startApp();
    }

    @Test
    public void infoIsShortErrorIsLongAndANewToastReplacesTheOldOne() {
        ToastManager.getInstance().toastInfo("Saved");
        Toast info = ShadowToast.getLatestToast();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, info.getDuration());

        ToastManager.getInstance().toastError(R.string.uikit_common_operate_failed);
        assertEquals("Operation failed", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        assertTrue(shadowOf(info).isCancelled());
    }
}
