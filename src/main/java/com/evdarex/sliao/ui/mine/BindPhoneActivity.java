package com.evdarex.sliao.ui.mine;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.evdarex.sliao.ui.mine.widget.BindPhoneDialog;
import com.evdarex.uikit.activity.BaseActivity;

/**
 * Binds a phone to the account: the bind dialog over an empty screen, which closes with it.
 */
public class BindPhoneActivity extends BaseActivity {

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        BindPhoneDialog dialog = new BindPhoneDialog(this);
        dialog.setOnDismissListener(d -> finish());
        dialog.show();
    }
}
