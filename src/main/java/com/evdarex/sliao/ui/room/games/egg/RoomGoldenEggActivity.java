/*
 * Builds one hammer button for each hammer in the room config and shows the coin balance. A tap
 * smashes an egg with that hammer's id. On success the first gift of the reply is shown and the
 * balance is read again. A not-enough-money error opens the recharge page and any other error is
 * toasted. Each request is disposed when the activity is destroyed.
 */
package com.evdarex.sliao.ui.room.games.egg;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.datacenter.http.HttpResponseBaseBean;
import com.evdarex.datacenter.http.exceptions.ApiException;
import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.EggSmashBean;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.VoiceRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.services.RouterImpl;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.evdarex.uikit.activity.BaseActivity;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The golden egg game: one button per hammer of the room config breaks an egg with it (a hammer
 * from the bag, else bought with coins); the gift the egg held is shown and goes to the bag. Too
 * few coins open the recharge.
 */
public class RoomGoldenEggActivity extends BaseActivity {
    /**
     * Indexed by hammer type, so each type in the config must be 0, 1 or 2.
     */
    private static final int[] HAMMER_NAMES = {R.string.app_egg_hammer_0, R.string.app_egg_hammer_1, R.string.app_egg_hammer_2};

    private TextView coinTV;
    private TextView resultTV;

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_room_golden_egg;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        CustomActionBar actionBar = findViewById(R.id.actionbar);
        actionBar.setStyle(getString(R.string.app_egg_title));
        coinTV = findViewById(R.id.tv_coin);
        resultTV = findViewById(R.id.tv_result);
        LinearLayout hammerLL = findViewById(R.id.ll_hammer);
        // Buttons are added once, when the config arrives; on an error the row stays empty and the
        // error is toasted.
        VoiceRepository.getInstance().getRoomConfigPreferLocal()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(config -> {
                    for (ConfigBean.HammerBean hammer : config.getHammers()) {
                        TextView hammerTV = new TextView(this);
                        hammerTV.setGravity(Gravity.CENTER);
                        hammerTV.setText(HAMMER_NAMES[hammer.getType()]);
                        // Each button captures its own hammer, so the id passed is the one the
                        // button was built for.
                        hammerTV.setOnClickListener(v -> smash(hammer.getId()));
                        // Zero width with weight 1 gives each hammer an equal share of the row,
                        // e.g. a third each with three hammers.
                        hammerLL.addView(hammerTV, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                    }
                }, CentralHub.getService(IToast.class)::toastThrowable);
        // The balance request runs alongside the config request; neither waits for the other.
        updateCoins();
    }

    private void updateCoins() {
        // Runs when the screen is built and after every successful smash, so the shown balance is
        // read again after each smash.
        SelfRepository.getInstance().getSelfCoinNum(1)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> coinTV.setText(getString(R.string.app_egg_coin, bean.getNum())),
                        CentralHub.getService(IToast.class)::toastThrowable);
    }

    private void smash(long hammerId) {
        VoiceRepository.getInstance().smashEgg(hammerId, 1)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> {
                    // Only the first gift of the reply is shown, as its name and count.
                    EggSmashBean.GiftBean gift = bean.getGifts()[0];
                    resultTV.setText(getString(R.string.app_egg_reward, gift.getName(), gift.getNum()));
                    updateCoins();
                }, throwable -> {
                    // Only an ApiException carrying the not-enough-money code leads to recharge;
                    // network and other failures fall through to the toast.
                    if (throwable instanceof ApiException && ((ApiException) throwable).getCode() == HttpResponseBaseBean.RESPONSE_CODE_NOT_ENOUGH_MONEY) {
                        RouterImpl.getInstance().toMineRecharge(this, null);
                    } else {
                        CentralHub.getService(IToast.class).toastThrowable(throwable);
                    }
                });
    }
}
