/*
 * Robolectric tests that build the service registry the way the app starts and then look up each
 * default service from CentralHub to check it. The loading dialog, sound player, logger, device
 * ids, install record and interaction listeners are each exercised. Work that a service posts to
 * the main looper is flushed by idling the looper before asserting.
 */
package com.evdarex.common.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.Utils;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.sliao.services.ConfigProviderImpl;
import com.evdarex.common.Common;
import com.evdarex.centralhub.services.config.IConfigProvider;
import com.evdarex.centralhub.services.IAudioPlayer;
import com.evdarex.centralhub.services.IDeviceId;
import com.evdarex.centralhub.services.IInstallHelper;
import com.evdarex.centralhub.services.IInteraction;
import com.evdarex.centralhub.services.ILoading;
import com.evdarex.centralhub.services.ILogger;

import io.reactivex.observers.TestObserver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The default services that Common.init registers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonServicesTest {

    @Before
    public void setUp() {
        // Utils needs the Robolectric application before any service that uses it is created.
        Utils.init(RuntimeEnvironment.getApplication());
        // As the application starts: its config provider first, then Common's defaults.
        CentralHub.registerService(IConfigProvider.class, ConfigProviderImpl.getInstance());
        Common.getInstance().init();
        // The splash screen registers the default IDeviceId on demand.
        if (CentralHub.getService(IDeviceId.class) == null) {
            // Registers the default only when init left the slot empty, so an IDeviceId already in
            // the hub is kept.
            CentralHub.registerService(IDeviceId.class, DeviceIdImpl.getInstance());
        }
    }

    @Test
    public void loadingShowsOnTheTopActivityAndHides() {
        // setupActivity drives the activity to resumed, so it is the top activity that the loading
        // dialog should attach to.
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);

        CentralHub.getService(ILoading.class).showLoading();
        // The dialog that showLoading just showed is the latest one Robolectric has recorded.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertSame(activity, loading.getOwnerActivity());

        CentralHub.getService(ILoading.class).hideLoading();
        // hideLoading hides the same dialog instance rather than showing a new one.
        assertFalse(loading.isShowing());
    }

    @Test
    public void soundPlaysUntilStoppedById() {
        String path = "/sdcard/ring.mp3";
        // Robolectric needs media info for a data source before a shadow player can prepare it.
        // Here the file is 5000 ms long with a 10 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 10));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects every shadow player as it is created, so the test can reach the one the service
        // builds.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

        int id = CentralHub.getService(IAudioPlayer.class).playSound(path, true);
        // Advancing the main looper by 100 ms covers the 10 ms preparation delay, so the player
        // can reach STARTED.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        CentralHub.getService(IAudioPlayer.class).stopSound(id);
        // END is the state after release, so stopping by id also releases the player.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void loggerWritesToTheLogAtItsLevel() {
        Exception error = new IllegalStateException("boom");
        CentralHub.getService(ILogger.class).w("CommonServicesTest", "careful");
        CentralHub.getService(ILogger.class).e("CommonServicesTest", "failed", error);

        // Entries come back in logging order, so index 0 is the warning.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("CommonServicesTest");
        assertEquals(2, logs.size());
        assertEquals(Log.WARN, logs.get(0).type);
        assertEquals("careful", logs.get(0).msg);
        assertEquals(Log.ERROR, logs.get(1).type);
        // The throwable passed to e is logged as the very same object.
        assertSame(error, logs.get(1).throwable);
    }

    @Test
    public void deviceIdsGiveWhatTheDeviceHasAndFailForTheRest() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        IDeviceId deviceId = CentralHub.getService(IDeviceId.class);

        // blockingGet waits on the test thread for the id written into the shadow secure settings.
        assertEquals("a1b2c3", deviceId.getAndroidId().blockingGet());
        // No phone permission: no IMEI.
        deviceId.getIMEI().test().awaitDone(5, java.util.concurrent.TimeUnit.SECONDS).assertError(IllegalStateException.class);
        // The OAID service of this device does not support the id.
        TestObserver<String> oaid = deviceId.getOAID().test();
        // The OAID result arrives through the main looper, so the looper is idled before the error
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        oaid.assertError(Throwable.class);
    }

    @Test
    public void firstInstallIsRecorded() {
        IInstallHelper installHelper = CentralHub.getService(IInstallHelper.class);
        TestObserver<Boolean> install = installHelper.install().test();
        // The install result is delivered only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();

        install.assertValue(true);
        assertTrue(installHelper.isFirstInstall());
        // A first install reports a last install code of 0.
        assertEquals(0, installHelper.getLastInstallCode());
    }

    @Test
    public void interactionReachesEveryListener() {
        IInteraction interaction = CentralHub.getService(IInteraction.class);
        List<IInteraction> heard = new ArrayList<>();
        // The listener records which interaction notified it.
        IInteraction.Listener listener = heard::add;
        interaction.addListener(listener);

        interaction.onUserInteraction();
        interaction.removeListener(listener);
        interaction.onUserInteraction();

        // Only the first call is heard, because the listener is removed before the second.
        assertEquals(1, heard.size());
        assertSame(interaction, heard.get(0));
    }
}
