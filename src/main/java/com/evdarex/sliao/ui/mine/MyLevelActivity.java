/*
 * Chooses once, from EXT_TYPE, whether to show the wealth level or the charm level, then chains
 * two lookups. The self user from the server gives the current level, and the matching level
 * config, preferring a local copy, gives the threshold for level + 1. Both values travel together
 * as a long[] of {level, need} to the main thread, where the level line and the next-level line
 * are written. For wealth only, a second and independent request fills the experience line, which
 * stays hidden for charm.
 */
package com.evdarex.sliao.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The self user's wealth level (EXT_TYPE 0, from the coins spent) or charm level (1, from the
 * diamonds earned): the level, the wealth experience and what the next level needs.
 */
public class MyLevelActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_my_level;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        // A missing extra reads as 0, so the screen defaults to wealth; any value other than 0
        // shows charm.
        boolean wealth = getIntent().getIntExtra(RouterImpl.EXT_TYPE, 0) == 0;
        ((CustomActionBar) findViewById(R.id.actionbar)).setStyle(getString(wealth ? R.string.app_my_level_wealth : R.string.app_my_level_charm));
        TextView levelTV = findViewById(R.id.tv_level);
        TextView expTV = findViewById(R.id.tv_exp);
        TextView nextTV = findViewById(R.id.tv_next);
        expTV.setVisibility(wealth ? View.VISIBLE : View.GONE);
        SelfRepository.getInstance().getSelfUserInfoFromServer()
                .flatMap(user -> {
                    int level = wealth ? user.getLevel() : user.getCharmLvl();
                    // what the next level needs, -1 past the highest
                    Single<Long> next = wealth
                            ? CommonRepository.getInstance().getLevelConfigPreferLocal()
                            .map(config -> config.getLevelConfig(level + 1) == null ? -1L : config.getLevelConfig(level + 1).getIntimacy())
                            : CommonRepository.getInstance().getCharmLevelConfigPreferLocal()
                            .map(config -> config.getLevelConfig(level + 1) == null ? -1L : config.getLevelConfig(level + 1).getIntimacy());
                    // Packing both values into one long[] lets a single subscriber receive them
                    // together. The int level widens to long, so state[0] is the level and
                    // state[1] is the need.
                    return next.map(need -> new long[]{level, need});
                })
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(state -> {
                    levelTV.setText(I18nUtil.formatString(getString(R.string.app_my_level_current), state[0]));
                    // A negative need selects the max-level text; otherwise the next level is
                    // printed as state[0] + 1, so level 4 with need 2000 renders with 5 and 2000.
                    nextTV.setText(state[1] < 0 ? getString(R.string.app_my_level_max)
                            : I18nUtil.formatString(getString(R.string.app_my_level_next), state[0] + 1, state[1]));
                }, CentralHub.getService(IToast.class)::toastThrowable);
        // This request runs alongside the chain above, so the experience line may fill before or
        // after the level lines. Errors from either request are toasted separately.
        if (wealth) {
            SelfRepository.getInstance().getSelfLevelDetail()
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(bean -> expTV.setText(I18nUtil.formatString(getString(R.string.app_my_level_exp), bean.getExp())),
                            CentralHub.getService(IToast.class)::toastThrowable);
        }
    }
}
