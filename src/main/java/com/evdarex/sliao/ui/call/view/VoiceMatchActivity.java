/*
 * Runs the match screen: the title, start/stop button and state text follow the view model, and a
 * matched call opens the call room and closes this screen. Subclasses change the call kind through
 * getMatchType and the target room through toCallRoom.
 */
package com.evdarex.sliao.ui.call.view;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.evdarex.datacenter.repository.MoLiaoMatchRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.call.model.CallMatchViewModel;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.ImageUtil;

/**
 * Voice matching: the server looks for a user of the other gender; once one is found the call
 * room of the match opens. Started at once when EXT_AUTO_START is set; leaving stops it.
 */
public class VoiceMatchActivity extends BaseActivity {
    private CallMatchViewModel mViewModel;
    private TextView stateTV;

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_call_match;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    /**
     * The kind of call to match: 1 voice, 2 video.
     */
    protected int getMatchType() {
        return 1;
    }

    protected void toCallRoom() {
        RouterImpl.getInstance().toCallVoiceRoom(this, MoLiaoMatchRepository.getInstance().getUser(), 0, 0, false);
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        CustomActionBar actionBar = findViewById(R.id.actionbar);
        // Any type other than 1 gets the video title.
        actionBar.setStyle(getString(getMatchType() == 1 ? R.string.app_voice_match_title : R.string.app_video_match_title));
        stateTV = findViewById(R.id.tv_state);
        TextView matchTV = findViewById(R.id.tv_match);
        ImageView avatarIV = findViewById(R.id.iv_avatar);
        mViewModel = new ViewModelProvider(this).get(CallMatchViewModel.class);
        mViewModel.getSelfAvatar().observe(this, url -> ImageUtil.getInstance().loadAvatar(this, url, avatarIV, null));
        mViewModel.getMatchState().observe(this, state -> {
            // Any state other than STATE_MATCHING shows the idle text and the start button.
            boolean matching = state == MoLiaoMatchRepository.STATE_MATCHING;
            stateTV.setText(matching ? R.string.app_match_matching : R.string.app_match_idle);
            matchTV.setText(matching ? R.string.app_match_stop : R.string.app_match_start);
        });
        // A timeout only changes the state text; the next state change overwrites it.
        mViewModel.getMatchTimeout().observe(this, nothing -> stateTV.setText(R.string.app_match_timeout));
        mViewModel.getMatchedCallId().observe(this, callId -> {
            // The call id itself is not used; toCallRoom reads the matched user from the
            // repository. finish removes this screen so it is not left behind the room.
            toCallRoom();
            finish();
        });
        matchTV.setOnClickListener(v -> {
            // Reads the repository's state at tap time rather than the last state observed.
            if (MoLiaoMatchRepository.getInstance().getState() == MoLiaoMatchRepository.STATE_MATCHING) {
                mViewModel.stopMatch();
            } else {
                mViewModel.startMatch(getMatchType());
            }
        });
        // Requiring a null savedInstanceState limits auto start to the first creation, so a
        // recreated activity does not start matching again.
        if (savedInstanceState == null && getIntent().getBooleanExtra(RouterImpl.EXT_AUTO_START, false)) {
            mViewModel.startMatch(getMatchType());
        }
    }
}
