/*
 * Checks two settings screens under Robolectric. The greeting screen, opened from the mine tab
 * through openFromMine with the ll_recharge entry, loads the greeting stored on the server,
 * refuses a blank one and saves a new one there. The message alert screen is opened through the
 * router; its sound switch is written to NotifyRepository and read back by a second screen built
 * from the same intent.
 */
package com.evdarex.sliao.ui.mine;

import static com.evdarex.sliao.AppSession.post;
import static com.evdarex.sliao.AppSession.signIn;
import static com.evdarex.sliao.AppSession.waitFor;
import static com.evdarex.sliao.ui.mine.RechargeAndExchangeTest.openFromMine;
import static com.evdarex.sliao.ui.mine.RechargeAndExchangeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.evdarex.datacenter.proxy.SelfInfoProxy;
import com.evdarex.datacenter.repository.NotifyRepository;
import com.evdarex.sliao.AppSession;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.uikit.UIKitTestActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The greeting setting (toGreetSetting, from the mine tab) against the backend stand-in, and the
 * message alert settings (toNewMessageSettingsActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class GreetAndMessageSettingsTest {
    @Before
    public void setUp() throws Exception {
        AppSession.start();
    }

    @After
    public void tearDown() throws Exception {
        AppSession.signOut();
    }

    @Test
    public void theGreetingIsShownAndSavedButNotEmpty() throws Exception {
        signIn("13900010008", "Gia", 0);
        String token = SelfInfoProxy.getInstance().getToken();
        // The greeting is stored on the server first, so the screen must load it rather than start
        // empty.
        post("/api/hall/heartbeat/greeting/update", token, "content", "Hello there");

        GreetSettingActivity greet = openFromMine(R.id.ll_recharge, GreetSettingActivity.class);
        EditText greeting = greet.findViewById(R.id.et_greeting);
        waitFor(() -> "Hello there".equals(greeting.getText().toString()));

        // A single space counts as empty and gives the prompt toast.
        greeting.setText(" ");
        greet.findViewById(R.id.btn_save).performClick();
        waitFor(() -> "Please enter a greeting".equals(ShadowToast.getTextOfLatestToast()));

        // a later tap (taps within half a second are one)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        greeting.setText("Nice to meet you");
        greet.findViewById(R.id.btn_save).performClick();
        waitFor(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
        // The saved greeting is read back from the server, so the check does not rest on the
        // screen's own state.
        assertEquals("Nice to meet you", post("/api/hall/heartbeat/greeting", token).get("content").getAsString());
    }

    @Test
    public void messageAlertSwitchesAreKept() throws Exception {
        signIn("13900010009", "Hal", 1);
        UIKitTestActivity host = Robolectric.buildActivity(UIKitTestActivity.class).setup().get();
        RouterImpl.getInstance().toNewMessageSettingsActivity(host);
        // The intent is kept so that a second screen can be built from it later.
        Intent started = shadowOf(host).getNextStartedActivity();
        NewMessageSettingsActivity settings = Robolectric.buildActivity(NewMessageSettingsActivity.class, started).setup().get();
        CompoundButton sound = settings.findViewById(R.id.sw_sound);
        // A fresh user starts with the sound switch on.
        assertTrue(sound.isChecked());
        sound.performClick();
        assertFalse(NotifyRepository.getInstance().isMessageSoundOpen());
        // Turning sound off leaves the notify setting on, so the switches are stored apart.
        assertTrue(NotifyRepository.getInstance().isMessageNotifyOpen());

        // A new screen from the same intent reads the kept values, so the switch state comes from
        // storage and not from the first screen.
        NewMessageSettingsActivity again = Robolectric.buildActivity(NewMessageSettingsActivity.class, started).setup().get();
        assertFalse(((CompoundButton) again.findViewById(R.id.sw_sound)).isChecked());
        assertTrue(((CompoundButton) again.findViewById(R.id.sw_top)).isChecked());
        assertEquals("Message alerts", text(again, R.id.tv_action_bar_title));
    }
}
