/*
 * Tests the router and the config provider. The first test finds, by reflection, every public
 * RouterImpl method named "to…" that takes exactly one Activity. It calls each on a fresh
 * FragmentActivity and requires a started intent; explicit intents must resolve in the manifest
 * and their class must load, and implicit ones only need to exist. More than 30 such routes must
 * be found, and toMain is checked separately. The second test checks that the config from assets
 * points at the loopback server and that initFromServer swaps in a new object with the same server
 * config URL.
 */
package com.evdarex.sliao.services;

import static com.evdarex.sliao.AppSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.evdarex.centralhub.services.config.beans.LocalConfigBean;
import com.evdarex.sliao.AppSession;
import com.evdarex.sliao.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

/**
 * Every route that needs only the calling screen opens a screen the manifest declares;
 * the local config comes from the app's assets and is replaced by the server's copy.
 */
@RunWith(RobolectricTestRunner.class)
public class RouterImplTest {
    @Test
    public void routesOpenDeclaredScreens() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        int routes = 0;
        // getMethods includes inherited public methods. The filter requires the parameter to be
        // exactly Activity, so overloads taking a subclass are not counted.
        for (Method m : RouterImpl.class.getMethods()) {
            if (m.getName().startsWith("to") && m.getParameterCount() == 1 && m.getParameterTypes()[0] == Activity.class) {
                m.invoke(RouterImpl.getInstance(), host);
                // getNextStartedActivity removes the intent it returns, so each route is checked
                // against its own start only.
                Intent started = shadowOf(host).getNextStartedActivity();
                assertNotNull(m.getName(), started);
                if (started.getComponent() != null) {
                    assertNotNull(m.getName() + " " + started.getComponent(), host.getPackageManager().resolveActivity(started, 0));
                    // Throws if the manifest names a class that is not on the class path, which
                    // fails the test.
                    Class.forName(started.getComponent().getClassName());
                }
                routes++;
            }
        }
        assertTrue(routes > 30);
        // toMain takes two arguments, so the loop above skips it and it is checked here.
        RouterImpl.getInstance().toMain(host, false);
        assertEquals(MainActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void localConfigFromAssetsIsReplacedByTheServers() throws Exception {
        AppSession.start();
        LocalConfigBean local = ConfigProviderImpl.getInstance().getLocalConfig();
        assertTrue(local.getServerConfigUrl().startsWith("http://127.0.0.1:"));
        Robolectric.buildActivity(FragmentActivity.class).setup();
        ConfigProviderImpl.getInstance().initFromServer();
        // Compares by reference: the provider must install a new object, and the old one is kept
        // to compare its URL.
        waitFor(() -> ConfigProviderImpl.getInstance().getLocalConfig() != local);
        assertNotSame(local, ConfigProviderImpl.getInstance().getLocalConfig());
        assertEquals(local.getServerConfigUrl(), ConfigProviderImpl.getInstance().getLocalConfig().getServerConfigUrl());
    }
}
