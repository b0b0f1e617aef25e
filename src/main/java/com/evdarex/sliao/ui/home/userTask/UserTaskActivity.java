/*
 * Shows the task centre list and lets the user claim finished tasks. On creation the list is
 * filled from the repository's cached task list, and the activity then registers on the repository
 * event bus. Each task list change event rebuilds the list from the cache. Tapping the receive
 * button of a claimable row requests the reward, shows a loading overlay meanwhile and toasts the
 * amount.
 */
package com.evdarex.sliao.ui.home.userTask;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.ILoading;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.event.MoLiaoTaskListChangedEvent;
import com.evdarex.datacenter.manager.task.MoLiaoTaskInfoBean;
import com.evdarex.datacenter.repository.MoLiaoRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Task centre: the daily, weekly and one-time tasks with their progress and reward. A task done
 * but not yet rewarded can be received here; the list follows the task list changes.
 */
public class UserTaskActivity extends BaseActivity {
    /**
     * Created in onViewCreated; updateList and the click listener rely on it being set.
     */
    private TaskAdapter mAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_user_task;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        CustomActionBar actionBar = findViewById(R.id.actionbar);
        actionBar.setStyle(getString(R.string.app_user_task_title));
        RecyclerView recyclerView = findViewById(R.id.rv_task);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new TaskAdapter();
        // Only the receive button is registered for child clicks, so a tap elsewhere on a row does
        // nothing.
        mAdapter.addChildClickViewIds(R.id.btn_task_receive);
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> receive(mAdapter.getItem(position)));
        recyclerView.setAdapter(mAdapter);
        // Fills the list from the cache before subscribing, so the screen is not empty while it
        // waits for the first change event.
        updateList(MoLiaoRepository.getInstance().getTaskList());
        // Paired with the unregister in onDestroyView; without that the bus would keep this
        // activity and call it after destruction.
        MoLiaoRepository.getInstance().getEventBus().register(this);
    }

    @Override
    protected void onDestroyView() {
        super.onDestroyView();
        MoLiaoRepository.getInstance().getEventBus().unregister(this);
    }

    /**
     * Concatenates the daily, weekly and one-time sections in that order into one flat list. A
     * null section is skipped, and a null task list shows an empty list.
     */
    private void updateList(@Nullable MoLiaoTaskInfoBean taskList) {
        List<MoLiaoTaskInfoBean.ItemBean> items = new ArrayList<>();
        if (taskList != null) {
            if (taskList.getDaily() != null) items.addAll(taskList.getDaily());
            if (taskList.getWeekly() != null) items.addAll(taskList.getWeekly());
            if (taskList.getOnce() != null) items.addAll(taskList.getOnce());
        }
        mAdapter.setList(items);
    }

    private void receive(MoLiaoTaskInfoBean.ItemBean item) {
        // Rows that are still in progress or already received are ignored, even though a tap can
        // still reach this method.
        if (item.getState() != MoLiaoTaskInfoBean.STATE_RECEIVABLE) {
            return;
        }
        CentralHub.getService(ILoading.class).showLoading();
        // doFinally hides the loading overlay on success, on error and on disposal. AutoDispose
        // drops the request when the activity reaches ON_DESTROY, so the toast never runs on a
        // destroyed screen.
        MoLiaoRepository.getInstance().receiveTaskReward(item.getId())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(() -> CentralHub.getService(ILoading.class).hideLoading())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(reward -> CentralHub.getService(IToast.class).toastInfo(
                        I18nUtil.formatString(getString(R.string.app_user_task_received), formatNum(reward.getReward()))),
                        CentralHub.getService(IToast.class)::toastThrowable);
    }

    /**
     * Drops the fraction when the value is whole, so 5.0 prints as "5" and 2.5 stays "2.5".
     */
    private static String formatNum(double num) {
        return num == Math.floor(num) ? String.valueOf((long) num) : String.valueOf(num);
    }

    /**
     * Delivered on the main thread because updateList touches the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoLiaoTaskListChanged(MoLiaoTaskListChangedEvent event) {
        updateList(MoLiaoRepository.getInstance().getTaskList());
    }

    private static class TaskAdapter extends BaseQuickAdapter<MoLiaoTaskInfoBean.ItemBean, BaseViewHolder> {
        TaskAdapter() {
            super(R.layout.app_item_user_task);
        }

        @Override
        protected void convert(@NonNull BaseViewHolder holder, MoLiaoTaskInfoBean.ItemBean item) {
            holder.setText(R.id.tv_task_title, item.getTitle());
            holder.setText(R.id.tv_task_content, item.getContent());
            // Shows completion against the target, e.g. 3.0 and 5.0 give "3/5".
            holder.setText(R.id.tv_task_progress, formatNum(item.getCompleteValue()) + "/" + formatNum(item.getTarget()));
            holder.setText(R.id.tv_task_reward, "+" + formatNum(item.getReward()));
            int stateText;
            switch (item.getState()) {
                case MoLiaoTaskInfoBean.STATE_RECEIVABLE:
                    stateText = R.string.app_user_task_receive;
                    break;
                case MoLiaoTaskInfoBean.STATE_RECEIVED:
                    stateText = R.string.app_user_task_state_received;
                    break;
                default:
                    stateText = R.string.app_user_task_state_doing;
            }
            holder.setText(R.id.btn_task_receive, stateText);
            // The button is enabled only in the claimable state. The guard in receive covers the
            // other states as well.
            holder.getView(R.id.btn_task_receive).setEnabled(item.getState() == MoLiaoTaskInfoBean.STATE_RECEIVABLE);
        }
    }
}
