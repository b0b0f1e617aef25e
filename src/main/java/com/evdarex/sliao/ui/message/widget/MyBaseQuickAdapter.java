package com.evdarex.sliao.ui.message.widget;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdarex.core.utils.I18nUtil;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.beans.MoLiaoConversation;
import com.evdarex.sliao.R;
import com.evdarex.sliao.util.NumToNumImageUtil;
import com.evdarex.sliao.util.TimeUtil;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.SpanUtils;

import java.util.List;

/**
 * Base adapter for conversation rows. It binds either a one-to-one (c2c) or a group conversation
 * into the same layout and toggles views by type.
 */
public abstract class MyBaseQuickAdapter<T extends MoLiaoConversation, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {
    public MyBaseQuickAdapter(int layoutResId) {
        super(layoutResId);
    }

    public MyBaseQuickAdapter(int layoutResId, @Nullable List<T> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, MoLiaoConversation item) {
        LinearLayout llContent = holder.getView(R.id.es);
        MoLiaoConversation.C2CConversation c2c = item.getC2c();
        // An item counts as a group whenever getC2c() is null, so getGroup() must then be
        // non-null. In the c2c branch, getUser() must be non-null.
        if (c2c != null) {
            ImageUtil.getInstance().loadAvatar(getContext(), item.getC2c().getUser().getPortrait(), (ImageView) holder.getView(R.id.iv_avatar), null);
            holder.setVisible(R.id.vw_online, item.getC2c().isOnline());
            holder.setText(R.id.tv_name, item.getC2c().getUser().getShowName());
            // Intimacy shows only when it is non-null and at least 0.1. Smaller or missing values
            // hide the label and free its space.
            if (item.getC2c().getIntimacy() != null && item.getC2c().getIntimacy() >= 0.1) {
                holder.setGone(R.id.tv_intimacy, false);
                holder.setText(R.id.tv_intimacy, I18nUtil.formatString(getContext().getString(R.string.app_message_item_intimacy), item.getC2c().getIntimacy()));
            } else {
                holder.setGone(R.id.tv_intimacy, true);
            }
            // A null time makes the label invisible but keeps its space, unlike the setGone calls.
            if (item.getTime() == null) {
                holder.setVisible(R.id.tv_time, false);
            } else {
                holder.setVisible(R.id.tv_time, true);
                holder.setText(R.id.tv_time, TimeUtil.getTimeDifference(item.getTime()));
            }
            holder.setText(R.id.tv_last_message, item.getBrief());
            holder.setGone(R.id.tv_is_group, true);
            holder.setGone(R.id.iv_family_level, true);
            holder.setGone(R.id.iv_next_step, true);
            TUser userInfoFromLocal = SelfRepository.getInstance().getSelfUserInfoFromLocal();
            if (userInfoFromLocal != null && userInfoFromLocal.getGender() == 0
                    && !TextUtils.isEmpty(item.getC2c().getLocation())) {
                holder.setText(R.id.tv_user_city, item.getC2c().getLocation());
                holder.setGone(R.id.tv_user_city, StringUtils.isEmpty(item.getC2c().getLocation()));
            } else {
                holder.setText(R.id.tv_user_city, item.getC2c().getLocation());
                holder.setGone(R.id.tv_user_city, StringUtils.isEmpty(item.getC2c().getLocation()));
            }
        } else {
            MoLiaoConversation.GroupConversation group = item.getGroup();
            holder.setGone(R.id.tv_is_group, false);
            holder.setGone(R.id.iv_next_step, false);
            ImageUtil.getInstance().loadAvatar(getContext(), group.getAvatar(), (ImageView) holder.getView(R.id.iv_avatar), null);
            holder.setVisible(R.id.vw_online, false);
            holder.setText(R.id.tv_name, group.getName());
            holder.setGone(R.id.tv_intimacy, true);
            holder.setGone(R.id.tv_time, true);
            ImageView ivFamilyLever = holder.getView(R.id.iv_family_level);
            ivFamilyLever.setVisibility(View.VISIBLE);
            // The icon index is level - 1, so level 1 uses index 0. A level of 0 or below clears
            // the image so a recycled holder keeps no old icon.
            if (group.getLevel() > 0) {
                ImageUtil.getInstance().loadImageLocal(getContext(), NumToNumImageUtil.getInstance().getFamilyNumIcon(group.getLevel() - 1), ivFamilyLever, null);
            } else {
                ivFamilyLever.setImageDrawable(null);
            }
            // When the user is mentioned, the "@" marker comes first in a highlight color. A null
            // brief leaves only the marker or empty text. create() is what writes the spans to the
            // TextView.
            SpanUtils spanUtils = SpanUtils.with((TextView) holder.getView(R.id.tv_last_message));
            if (group.isAtMine()) {
                spanUtils.append(getContext().getString(R.string.app_message_item_at)).setForegroundColor(Color.parseColor("#EF6643"));
            }
            if (item.getBrief() != null) {
                spanUtils.append(item.getBrief());
            }
            spanUtils.create();
        }
        // A muted row with unread messages shows a dot instead of a count. An unmuted row shows
        // the count badge, capped so that 150 becomes "99+". Zero unread hides both.
        holder.setGone(R.id.iv_pot, !item.isMute() || item.getUnreadNum() == 0);
        holder.setGone(R.id.vw_unread, item.isMute() || item.getUnreadNum() == 0);
        holder.setText(R.id.vw_unread, item.isMute() ? "" : item.getUnreadNum() > 99 ? "99+" : String.valueOf(item.getUnreadNum()));
        // Hides the divider under the last row.
        holder.setGone(R.id.vw_line, getItemPosition((T) item) == getItemCount() - 1);
        // Pinned rows get a light grey background, and the toggle label reads "untop".
        holder.setBackgroundColor(R.id.cl_content, item.isTop() ? 0xfff5f5f5 : Color.TRANSPARENT);
        holder.setText(R.id.tv_top, item.isTop() ? R.string.app_common_untop : R.string.app_common_top);
    }

    public void onItemSwipedLeft(int id) {
        Log.d("onItemSwipedLeft", "onItemSwipedLeft");
    }

    public void onItemSwipedRight(int id) {
        Log.d("onItemSwipedRight", "onItemSwipedRight");
    }
}
