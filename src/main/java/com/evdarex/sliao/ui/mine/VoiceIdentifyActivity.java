/*
 * Shows how long the self user's voice intro is. It reads that from the server when the view is
 * created and again whenever a record dialog detaches from this activity's fragment manager. The
 * record button only opens the dialog. Each read is a separate request disposed on destroy, and
 * the latest result to arrive sets the text.
 */
package com.evdarex.sliao.ui.mine;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.VoiceRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.mine.widget.RecordTipsVoiceDialog;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.ThrottleClickListener;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Collections;

/**
 * The self user's voice intro as the server knows it (its length, or none yet), and recording a
 * new one with RecordTipsVoiceDialog, which uploads it; the intro is read again when the dialog
 * closes.
 */
public class VoiceIdentifyActivity extends BaseActivity {
    /**
     * Shows either the no-intro text or the formatted length from the latest refresh.
     */
    private TextView voiceTV;

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_voice_identify;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        ((CustomActionBar) findViewById(R.id.actionbar)).setStyle(getString(R.string.app_voice_identify_title));
        voiceTV = findViewById(R.id.tv_voice);
        // The dialog is shown without a tag; the detach callback below finds it by its type
        // instead.
        findViewById(R.id.btn_record).setOnClickListener((ThrottleClickListener) v ->
                RecordTipsVoiceDialog.newInstance().show(getSupportFragmentManager(), null));
        // With recursive false, only fragments added directly to this manager are reported, which
        // is where the record dialog is shown. The callback is registered on each view creation
        // and stays with the fragment manager.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDetached(@NonNull FragmentManager fm, @NonNull Fragment f) {
                if (f instanceof RecordTipsVoiceDialog) {
                    refresh();
                }
            }
        }, false);
        refresh();
    }

    private void refresh() {
        // Asks for one user id, the self id from local storage, and reads only the first answer.
        // An empty users array shows the no-intro text; otherwise the first entry's duration,
        // divided by 1000, fills the length string.
        VoiceRepository.getInstance().getVoiceIdentifyInfo(Collections.singletonList(SelfRepository.getInstance().getSelfUserInfoFromLocal().getUserId()))
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> voiceTV.setText(bean.getUsers().length == 0 ? getString(R.string.app_voice_identify_none)
                                : I18nUtil.formatString(getString(R.string.app_voice_identify_length), bean.getUsers()[0].getDuration() / 1000)),
                        CentralHub.getService(IToast.class)::toastThrowable);
    }
}
