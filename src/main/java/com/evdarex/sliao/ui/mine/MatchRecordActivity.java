/*
 * Shows the self user's match call records in a RecyclerView filled by a single
 * MoLiaoMatchRepository request. The caller's EXT_GENDER extra chooses, once and before any row is
 * bound, which of two amount formats every row uses. Each row then formats the call kind, minutes
 * and amount into that template. Tapping a row opens that user's home by the row's user id. The
 * request is disposed on ON_DESTROY, and failures are toasted.
 */
package com.evdarex.sliao.ui.mine;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.repository.MoLiaoMatchRepository;
import com.evdarex.datacenter.repository.beans.MatchRecordBean;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.ImageUtil;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The users the own user was matched with for a call, newest first. A man (EXT_GENDER 1) sees the
 * coins each call cost him, a woman the diamonds it earned her. A row opens the user's home.
 */
public class MatchRecordActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_mine_list;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        CustomActionBar actionBar = findViewById(R.id.actionbar);
        actionBar.setStyle(getString(R.string.app_match_record_title));
        // A missing extra reads as 0 and so picks the earned format; only the exact value 1 picks
        // the spent format. The id is resolved once here so that convert reuses it for every row.
        int amountFormat = getIntent().getIntExtra(RouterImpl.EXT_GENDER, 0) == 1 ? R.string.app_match_record_spent : R.string.app_match_record_earned;
        BaseQuickAdapter<MatchRecordBean.RecordBean, BaseViewHolder> adapter = new BaseQuickAdapter<MatchRecordBean.RecordBean, BaseViewHolder>(R.layout.app_item_mine_user_row) {
            @Override
            protected void convert(@NonNull BaseViewHolder holder, MatchRecordBean.RecordBean item) {
                ImageUtil.getInstance().loadAvatar(MatchRecordActivity.this, item.getPortrait(), holder.getView(R.id.iv_avatar), null);
                holder.setText(R.id.tv_name, item.getNickName());
                // Type 1 is shown as voice; any other value, including 0 or an unknown code, falls
                // to video.
                String type = getString(item.getType() == 1 ? R.string.app_match_record_voice : R.string.app_match_record_video);
                // Arguments are passed in the order kind, minutes, amount, so the format string's
                // placeholders must expect that order; a 5-minute voice call with amount 30 fills
                // voice, 5, 30.
                holder.setText(R.id.tv_detail, I18nUtil.formatString(getString(amountFormat), type, item.getMinutes(), item.getAmount()));
            }
        };
        adapter.setOnItemClickListener((a, view, position) ->
                RouterImpl.getInstance().toUserHomeActivity(this, adapter.getItem(position).getUserId()));
        RecyclerView list = findViewById(R.id.rv_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);

        MoLiaoMatchRepository.getInstance().getMatchRecords()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> {
                    adapter.setList(bean.getRecords());
                    // The empty layout is set only for an empty reply; on error the list stays
                    // blank with just the toast.
                    if (bean.getRecords().isEmpty()) {
                        adapter.setEmptyView(R.layout.app_recyclerview_empty);
                    }
                }, CentralHub.getService(IToast.class)::toastThrowable);
    }
}
