/*
 * Tests both branches of the alert for a new IM message in one sequence on the shared session. Bob
 * is registered and Ann signs in. An activity that is set up, paused and stopped leaves the app
 * with no visible screen, so Bob's message must post exactly one notification carrying his
 * nickname as title and the message as text. Signing out and signing in as Eve must empty the
 * notification manager. With an activity left resumed, a second message must post nothing and must
 * not vibrate.
 */
package com.evdarex.sliao.manager;

import static com.evdarex.sliao.AppSession.register;
import static com.evdarex.sliao.AppSession.signIn;
import static com.evdarex.sliao.AppSession.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.os.Vibrator;

import com.evdarex.sliao.AppSession;
import com.evdarex.sliao.ui.message.MessageTabTest;
import com.evdarex.uikit.UIKitTestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;


/**
 * The alerts for a new IM message: in the background a local notification names the sender
 * (and the next login clears it); in the foreground a sender of low intimacy neither posts one nor
 * buzzes.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationManagerTest {
    @Before
    public void setUp() throws Exception {
        AppSession.start();
    }

    @After
    public void tearDown() throws Exception {
        AppSession.signOut();
    }

    /**
     * Blocks until the given milliseconds of wall-clock time have passed, checked through waitFor.
     */
    private static void pause(long millis) throws InterruptedException {
        long until = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > until);
    }

    @Test
    public void messageInTheBackgroundPostsANotificationClearedAtNextLoginAndInTheForegroundStaysQuiet() throws Exception {
        String bob = register("13900040201", "Bob", 1);
        signIn("13900040202", "Ann", 0);
        ShadowNotificationManager notifications = shadowOf((android.app.NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));

        // Taken only to stop, so the app has no resumed activity when the message arrives.
        Robolectric.buildActivity(UIKitTestActivity.class).setup().pause().stop(); // the app goes to the background
        MessageTabTest.sendFrom(bob, "are you free?");
        // Waits for exactly one notification, so a duplicate post would time out the wait.
        waitFor(() -> notifications.size() == 1);
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Bob", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("are you free?", notification.extras.getString(Notification.EXTRA_TEXT));

        // LocalNotificationHandler: the next user's login clears the shade
        AppSession.signOut();
        signIn("13900040203", "Eve", 0);
        waitFor(() -> notifications.size() == 0);

        // Left resumed, which puts the app in the foreground for the second message.
        Robolectric.buildActivity(UIKitTestActivity.class).setup();
        pause(1500); // past the alert throttle
        MessageTabTest.sendFrom(bob, "hello again");
        // Gives any alert a second to be posted before the test asserts that none was.
        pause(1000);
        assertEquals(0, notifications.size());
        assertFalse(shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }
}
