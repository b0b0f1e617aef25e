package com.evdarex.uikit.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.evdarex.uikit.UIKitTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThrottleClickListenerTest {
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        UIKitTestSupport.startApp();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void clickWithin500MsOfTheLastOneOnTheSameViewIsDropped() {
        View share = new View(RuntimeEnvironment.getApplication());
        View invite = new View(RuntimeEnvironment.getApplication());
        share.setOnClickListener((ThrottleClickListener) v -> clicks.add("share"));
        invite.setOnClickListener((ThrottleClickListener) v -> clicks.add("invite"));

        share.performClick();
        share.performClick();
        invite.performClick();
        idle(499);
        share.performClick();
        idle(1);
        share.performClick();

        assertEquals(Arrays.asList("share", "invite", "share"), clicks);
    }

    @Test
    public void itemChildClicksAreThrottledPerChildView() {
        View recharge = new View(RuntimeEnvironment.getApplication());
        View detail = new View(RuntimeEnvironment.getApplication());
        ThrottleOnItemChildClickListener listener = (adapter, view, position) -> clicks.add(position + (view == recharge ? " recharge" : " detail"));

        listener.onItemChildClick(null, recharge, 0);
        listener.onItemChildClick(null, recharge, 0);
        listener.onItemChildClick(null, detail, 1);
        idle(500);
        listener.onItemChildClick(null, recharge, 2);

        assertEquals(Arrays.asList("0 recharge", "1 detail", "2 recharge"), clicks);
    }
}
