/*
 * Shows four switches, each starting from the value the notify repository holds when the view is
 * created. Each toggle is written straight back to the repository through the bind helper, and the
 * activity keeps no state of its own. The repository stays the only place these choices are
 * stored, so reopening the screen shows whatever was last written there.
 */
package com.evdarex.sliao.ui.mine;

import android.os.Bundle;
import android.widget.CompoundButton;

import androidx.annotation.Nullable;

import com.evdarex.datacenter.repository.NotifyRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;

/**
 * The alerts of new messages (NotifyRepository, read by the app's notifications and the top
 * banner): notification, sound, vibration and banner, each a switch.
 */
public class NewMessageSettingsActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_new_message_settings;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        ((CustomActionBar) findViewById(R.id.actionbar)).setStyle(getString(R.string.app_new_msg_settings_title));
        NotifyRepository repository = NotifyRepository.getInstance();
        // The stored value is applied before the listener is attached inside bind, so filling in
        // the switch does not write that value back to the repository.
        bind(R.id.sw_notify, repository.isMessageNotifyOpen(), (v, on) -> repository.setMessageNotifyOpen(on));
        bind(R.id.sw_sound, repository.isMessageSoundOpen(), (v, on) -> repository.setMessageSoundOpen(on));
        bind(R.id.sw_vibration, repository.isMessageVibrationOpen(), (v, on) -> repository.setMessageVibrationOpen(on));
        bind(R.id.sw_top, repository.isMessageTopOpen(), (v, on) -> repository.setMessageTopOpen(on));
    }

    /**
     * The id must name a compound button in this layout; otherwise findViewById gives null and the
     * setChecked call throws.
     */
    private void bind(int id, boolean on, CompoundButton.OnCheckedChangeListener listener) {
        CompoundButton button = findViewById(id);
        button.setChecked(on);
        button.setOnCheckedChangeListener(listener);
    }
}
