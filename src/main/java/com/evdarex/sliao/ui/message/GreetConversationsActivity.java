/*
 * Reuses the shared message list layout and hands its refresh layout and list to a
 * MessageListHelper, which supplies the adapter. The activity itself only sets the title and the
 * empty view.
 */
package com.evdarex.sliao.ui.message;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;

/**
 * The greeting conversations (greet list of the conversation store): open, pin or delete each,
 * as on the message tab.
 */
public class GreetConversationsActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_message_list_screen;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        ((CustomActionBar) findViewById(R.id.actionbar)).setStyle(getString(R.string.app_message_greet_female));
        MessageListHelper helper = new MessageListHelper(this, this, findViewById(R.id.srl_refresh), findViewById(R.id.rv_list), 1, null, null);
        // Set through the helper's adapter after the helper is built, so the placeholder shows
        // whenever the list is empty.
        helper.getAdapter().setEmptyView(R.layout.app_recyclerview_empty);
    }
}
