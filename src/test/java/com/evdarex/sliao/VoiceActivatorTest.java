package com.evdarex.sliao;

import static com.evdarex.sliao.AppSession.waitFor;
import static org.junit.Assert.assertEquals;

import com.evdarex.backend.Backend;
import com.evdarex.datacenter.DataCenter;
import com.evdarex.sliao.util.MMKVUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A fresh install reports its activation once HTTP is ready; a failed report is retried later,
 * and the tries left are kept in MMKV, so a reported device is not reported again.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceActivatorTest {
    private static int left() {
        return MMKVUtil.getMMKV().decodeInt("app_activate_rest_retry_time");
    }

    @Test
    public void activationIsRetriedUntilTheServerHasIt() throws Exception {
        AppSession.start();
        String device = DataCenter.getInstance().getHttpHeaders().get("machineCode");
        assertEquals(3, left());

        // the server is down at the first try: one more try is planned, two seconds later
        Backend.setDown(true);
        VoiceActivator.getInstance().setHttpReady(true);
        waitFor(() -> left() == 1);
        Backend.setDown(false);
        waitFor(() -> left() == 0);
        assertEquals(1, Backend.activations(device));

        VoiceActivator.getInstance().setHttpReady(true);
        Thread.sleep(500);
        assertEquals(1, Backend.activations(device));
    }
}
