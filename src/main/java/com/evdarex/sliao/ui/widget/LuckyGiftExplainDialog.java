/*
 * Shows a centred, paged explanation of lucky gifts in a ViewPager2 whose pages come from
 * LuckyExplainBean.getBannerData(). A row of dot views below the pager tracks the current page.
 * onCreateDialog inflates the layout, binds the adapter and builds one dot per data item. A
 * page-change callback then moves the selected drawable from the dot at curIndex to the newly
 * selected one. onStart sizes the window that was already created, and both the close button and a
 * page's send button simply dismiss the dialog.
 */
package com.evdarex.sliao.ui.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager2.widget.ViewPager2;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.widget.bean.LuckyExplainBean;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.SizeUtils;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

public class LuckyGiftExplainDialog extends DialogFragment {

    private ViewPager2 explainVP;
    private LinearLayout dotLL;
    private ImageButton closeIBTN;

    /**
     * Position of the dot currently drawn as selected. It starts at 0 to match the first dot
     * highlighted during setup, and the page callback reads it to clear the old dot before
     * overwriting it.
     */
    private int curIndex = 0;

    private BaseQuickAdapter<LuckyExplainBean, BaseViewHolder> mExplainAdapter;

    public static LuckyGiftExplainDialog newInstance() {
        return new LuckyGiftExplainDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        @SuppressLint("InflateParams") final View layout = View.inflate(getContext(), R.layout.app_dialog_lucky_gift_explain, null);
        explainVP = layout.findViewById(R.id.vp_explain);
        dotLL = layout.findViewById(R.id.ll_dot);
        closeIBTN = layout.findViewById(R.id.ibtn_close);
        closeIBTN.setOnClickListener(v -> dismiss());
        (mExplainAdapter = new BaseQuickAdapter<LuckyExplainBean, BaseViewHolder>(R.layout.app_item_lucky_gift_explain, LuckyExplainBean.getBannerData()) {
            @Override
            protected void convert(@NotNull BaseViewHolder holder, LuckyExplainBean explainBean) {
                holder.setText(R.id.tv_title, explainBean.getTitle());
                holder.setText(R.id.tv_explain, explainBean.getExplain());
                ImageUtil.getInstance().loadImageLocal(requireContext(), explainBean.getImageRes(),
                        (ImageView) holder.getView(R.id.iv_explain), null);
                // Only the page whose bean reports index 3 shows the send button; every other page
                // hides it.
                holder.setVisible(R.id.ibtn_send, explainBean.getIndex() == 3);
            }
        }).addChildClickViewIds(R.id.ibtn_send);
        // The send button is registered as a child click view, so its tap reaches this listener,
        // which dismisses whatever the position.
        mExplainAdapter.setOnItemChildClickListener((adapter, view, position) -> dismiss());
        explainVP.setAdapter(mExplainAdapter);
        dotLL.removeAllViews();
        // Dots map one-to-one to pages only while this second getBannerData call returns as many
        // items as the list given to the adapter.
        int count = LuckyExplainBean.getBannerData().size();
        // With no data the loop adds no dots and getChildAt(0) would return null, so both the
        // first highlight and the callback are skipped.
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                dotLL.addView(View.inflate(getContext(), R.layout.app_include_lucky_dot, null));
            }
            dotLL.getChildAt(0).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.app_lucky_dot_selected);
            explainVP.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    // For example, moving from page 0 to page 2 gives dot 0 the normal drawable
                    // and dot 2 the selected one, and curIndex becomes 2.
                    dotLL.getChildAt(curIndex).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.app_lucky_dot_normal);
                    dotLL.getChildAt(position).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.app_lucky_dot_selected);
                    curIndex = position;
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }

        return new AlertDialog.Builder(requireActivity())
                .setView(layout)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // requireNonNull throws if the fragment has no dialog at this point rather than failing
        // later on getWindow.
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        window.setWindowAnimations(com.qingheapp.live.R.style.uikit_dialog_animation);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (layoutParams != null) {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Fixed 308dp width converted to pixels by SizeUtils, with the height following the
            // content; dimAmount 0 leaves the screen behind undarkened.
            layoutParams.width = SizeUtils.dp2px(308);
            layoutParams.dimAmount = 0.0f;
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);
        }
    }
}
