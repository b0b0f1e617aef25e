/*
 * Renders two row kinds from QuickMultipleEntity items, each with its own layout. convert
 * dispatches on the item type and casts the item's data to the matching bean before handing it to
 * the subclass. User rows also start or stop a heartbeat animation on their icon.
 */
package com.evdarex.sliao.ui.home.adapter;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdarex.datacenter.manager.task.MoLiaoHomeTaskInfo;
import com.evdarex.datacenter.repository.beans.MoLiaoExtendUserBean;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.home.bean.QuickMultipleEntity;

/**
 * The rows of the home user lists: type 0 a user card, type 1 the task card. The user row chosen
 * by showHeart beats its heartbeat button.
 */
public abstract class MultipleItemQuickAdapter extends BaseMultiItemQuickAdapter<QuickMultipleEntity, BaseViewHolder> {
    public static final int TYPE_USER = 0;
    public static final int TYPE_TASK = 1;

    public MultipleItemQuickAdapter() {
        // Passing null data leaves the adapter with no rows until data is set.
        super(null);
        addItemType(TYPE_USER, R.layout.app_item_home_user);
        addItemType(TYPE_TASK, R.layout.app_item_home_task);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, QuickMultipleEntity item) {
        if (item.getItemType() == TYPE_TASK) {
            convertUserTask(holder, (MoLiaoHomeTaskInfo) item.getData());
            return;
        }
        // Every type other than TYPE_TASK is bound as a user, so getData must hold a
        // MoLiaoExtendUserBean for those rows.
        MoLiaoExtendUserBean data = (MoLiaoExtendUserBean) item.getData();
        convertUserInfo(holder, data.getUser().getGender() == 0, data);
        View icon = holder.getView(R.id.iv_icon);
        if (item.isShowHeart()) {
            // Grows the icon to 1.3 times its size around its centre in 500 ms, then shrinks it
            // back, without end; one full beat lasts 1 s.
            ScaleAnimation beat = new ScaleAnimation(1f, 1.3f, 1f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            beat.setDuration(500);
            beat.setRepeatMode(Animation.REVERSE);
            beat.setRepeatCount(Animation.INFINITE);
            icon.startAnimation(beat);
        } else {
            // Rows are recycled, so the animation must be cleared here, or a holder reused for
            // another user would keep beating.
            icon.clearAnimation();
        }
    }

    /**
     * defaultGender: the listed user has gender 0.
     */
    protected abstract void convertUserInfo(BaseViewHolder holder, boolean defaultGender, MoLiaoExtendUserBean data);

    protected abstract void convertUserTask(BaseViewHolder holder, MoLiaoHomeTaskInfo data);
}
