/*
 * Robolectric tests cover the IToast and IErrorHandler services that Common.init registers after
 * the config provider. Results are read from the toasts and log lines Robolectric records. One
 * test checks which ApiException codes are silent, how an empty message falls back to a string
 * resource, and how many error logs result. The other checks the exact log line for a preview
 * index out of range.
 */
package com.evdarex.common.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Log;

import com.blankj.utilcode.util.Utils;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.sliao.services.ConfigProviderImpl;
import com.evdarex.common.Common;
import com.evdarex.centralhub.services.config.IConfigProvider;
import com.evdarex.centralhub.services.IErrorHandler;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.common.R;
import com.evdarex.datacenter.http.exceptions.ApiException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** IToast and IErrorHandler as Common.init registers them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ToastAndErrorTest {
    @Before
    public void setUp() {
        Utils.init(RuntimeEnvironment.getApplication());
        // As the application starts: its config provider first, then Common's defaults.
        CentralHub.registerService(IConfigProvider.class, ConfigProviderImpl.getInstance());
        Common.getInstance().init();
    }

    /**
     * Toasts can be queued on the main looper, so the looper is idled before the latest toast text
     * is read.
     */
    private static String latestToast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void errorsAreToastedAndLoggedUnlessTheCodeIsSilent() {
        IToast toast = CentralHub.getService(IToast.class);
        toast.toastInfo("saved");
        assertEquals("saved", latestToast());

        // Clearing the recorded toasts means the null below proves the silent code showed nothing;
        // it is not just missing the earlier "saved".
        ShadowToast.reset();
        toast.toastThrowable(new ApiException(13, "silent code"));
        assertNull(latestToast());
        // The info toast above left no log under this tag either, since the count after the two
        // code-1 calls is exactly 2.
        assertTrue(ShadowLog.getLogsForTag("ToastImpl").isEmpty());

        // An empty message falls back to the common_failed string.
        toast.toastThrowable(new ApiException(1, ""));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.common_failed), latestToast());
        toast.toastThrowable(new ApiException(1, "Network is down"));
        assertEquals("Network is down", latestToast());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ToastImpl");
        // One log per code-1 throwable; toastInfo and silent code 13 add none.
        assertEquals(2, logs.size());
        assertEquals(Log.ERROR, logs.get(1).type);
    }

    @Test
    public void unexpectedStatesAreLogged() {
        CentralHub.getService(IErrorHandler.class).onPreviewWrongIndex(Arrays.asList("a", "b"), 5);

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ErrorHandlerImpl");
        assertEquals(1, logs.size());
        assertEquals(Log.ERROR, logs.get(0).type);
        // The message carries the requested index (5) and the list size (2).
        assertEquals("Preview index 5 out of 2", logs.get(0).msg);
    }
}
