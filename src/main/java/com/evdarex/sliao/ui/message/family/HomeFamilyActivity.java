package com.evdarex.sliao.ui.message.family;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.datacenter.event.SelfFamilyIdChangedEvent;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.ThrottleClickListener;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The own family: its name and description, and the way into its group chat. A user
 * without a family sees that. It follows changes of the own family id.
 */
public class HomeFamilyActivity extends BaseActivity {
    private TextView nameTV;
    private TextView descTV;
    private TextView chatTV;

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_home_family;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        CustomActionBar actionBar = findViewById(R.id.actionbar);
        actionBar.setStyle(getString(R.string.app_home_family_title));
        nameTV = findViewById(R.id.tv_family_name);
        descTV = findViewById(R.id.tv_family_desc);
        chatTV = findViewById(R.id.tv_family_chat);
        SelfRepository.getInstance().getEventBus().register(this);
        load();
    }

    @Override
    protected void onDestroyView() {
        super.onDestroyView();
        SelfRepository.getInstance().getEventBus().unregister(this);
    }

    private void load() {
        Long familyId = SelfRepository.getInstance().getSelfFamilyIdFromLocal();
        if (familyId == null || familyId <= 0) {
            nameTV.setText(R.string.app_home_family_none);
            descTV.setText(null);
            chatTV.setVisibility(View.GONE);
            return;
        }
        MoLiaoRepository.getInstance().getFamilyDetail(familyId)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(detail -> {
                    nameTV.setText(detail.getName());
                    descTV.setText(detail.getDesc());
                    chatTV.setVisibility(View.VISIBLE);
                    chatTV.setOnClickListener((ThrottleClickListener) v ->
                            RouterImpl.getInstance().toFamilyChatActivity(this, detail.getId(), detail.getName()));
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSelfFamilyIdChanged(SelfFamilyIdChangedEvent event) {
        load();
    }
}
