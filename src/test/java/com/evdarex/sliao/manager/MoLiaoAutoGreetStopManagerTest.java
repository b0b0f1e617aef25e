package com.evdarex.sliao.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evdarex.datacenter.event.MQTTEvent;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.sliao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The server's notify that it stopped the automatic greeting reaches the manager the app starts,
 * which tells the user.
 */
@RunWith(RobolectricTestRunner.class)
public class MoLiaoAutoGreetStopManagerTest {
    @Test
    public void theServerStoppingAutoGreetIsToldToTheUser() {
        MoLiaoRepository.getInstance().handleNotify(1001007, new MQTTEvent("user", "{\"type\":1001007,\"data\":{}}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_start_auto_greet_stopped), ShadowToast.getTextOfLatestToast());
    }
}
