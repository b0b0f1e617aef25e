package com.evdarex.uikit.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.evdarex.uikit.UIKitTestActivity;
import com.evdarex.uikit.UIKitTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoadingManagerTest {

    @Before
    public void setUp() {
        UIKitTestSupport.startApp();
    }

    @Test
    public void loadingPopupShowsOnceOnTheTopActivityAndHides() {
        UIKitTestActivity activity = Robolectric.buildActivity(UIKitTestActivity.class).setup().get();

        LoadingManager.getInstance().showLoading();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertSame(activity, loading.getOwnerActivity());

        // a second show keeps the same popup
        LoadingManager.getInstance().showLoading();
        assertSame(loading, ShadowDialog.getLatestDialog());

        LoadingManager.getInstance().hideLoading();
        assertFalse(loading.isShowing());
    }

    @Test
    public void loadingPopupMovesToANewTopActivity() {
        Robolectric.buildActivity(UIKitTestActivity.class).setup();
        LoadingManager.getInstance().showLoading();
        Dialog first = ShadowDialog.getLatestDialog();

        UIKitTestActivity top = Robolectric.buildActivity(UIKitTestActivity.class).setup().get();
        LoadingManager.getInstance().showLoading();
        Dialog second = ShadowDialog.getLatestDialog();

        assertNotSame(first, second);
        assertFalse(first.isShowing());
        assertTrue(second.isShowing());
        assertSame(top, second.getOwnerActivity());
        LoadingManager.getInstance().hideLoading();
        assertFalse(second.isShowing());
    }
}
