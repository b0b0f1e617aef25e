package com.evdarex.common.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.blankj.utilcode.util.Utils;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.sliao.services.ConfigProviderImpl;
import com.evdarex.common.Common;
import com.evdarex.centralhub.services.config.IConfigProvider;
import com.evdarex.centralhub.services.ICrashReport;
import com.evdarex.centralhub.services.IHttpHeader;
import com.evdarex.datacenter.DataCenter;
import com.evdarex.datacenter.repository.CommonRepository;

import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

/**
 * Crash report and device-id headers wait for the privacy consent; after it the device
 * ids are looked up once and the ones the device has become HTTP headers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConsentServicesTest {
    @Test
    public void deviceIdsAreUsedOnlyAfterConsent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Utils.init(app);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // As the application starts: its config provider first, then Common's defaults.
        CentralHub.registerService(IConfigProvider.class, ConfigProviderImpl.getInstance());
        Common.getInstance().init();
        CentralHub.getService(ICrashReport.class).postCatchedException(new IllegalStateException("reported"));

        TestObserver<Boolean> header = CentralHub.getService(IHttpHeader.class).setDeviceIdHeader().test();
        shadowOf(Looper.getMainLooper()).idle();
        Map<String, String> headers = DataCenter.getInstance().getHttpHeaders();
        header.assertNoValues();
        assertNull(headers.get("machineCode"));

        CommonRepository.getInstance().agreePrivacy();
        for (int i = 0; i < 500 && header.valueCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        header.assertValue(true);
        assertFalse(headers.get("machineCode").isEmpty());
        assertEquals(app.getPackageName(), headers.get("pkid"));
        assertEquals("a1b2c3", headers.get("androidid"));
        // Ids the device does not give (no phone permission, no OAID support) are left out.
        assertFalse(headers.containsKey("IMEI"));
        assertFalse(headers.containsKey("OAID"));
        // Later callers get the result at once.
        TestObserver<Boolean> again = CentralHub.getService(IHttpHeader.class).setDeviceIdHeader().test();
        shadowOf(Looper.getMainLooper()).idle();
        again.assertValue(true);
    }
}
