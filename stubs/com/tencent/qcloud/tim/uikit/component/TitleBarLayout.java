package com.tencent.qcloud.tim.uikit.component;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qingheapp.live.R;

// Stand-in for the chat UI library's title bar: a back icon that closes the screen, a middle group
// holding the title, and a right icon.
public class TitleBarLayout extends LinearLayout {
    private final ImageView mLeftIcon;
    private final LinearLayout mMiddleGroup;
    private final TextView mMiddleTitle;
    private final ImageView mRightIcon;

    public TitleBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.tuikit_title_bar, this);
        mLeftIcon = findViewById(R.id.tuikit_title_left_icon);
        mMiddleGroup = findViewById(R.id.tuikit_title_middle_group);
        mMiddleTitle = findViewById(R.id.tuikit_title_middle_title);
        mRightIcon = findViewById(R.id.tuikit_title_right_icon);
        mLeftIcon.setOnClickListener(v -> {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        });
    }

    public void setLeftIcon(int resId) {
        mLeftIcon.setImageResource(resId);
    }

    public void setTitle(String title) {
        mMiddleTitle.setText(title);
    }

    public LinearLayout getMiddleGroup() {
        return mMiddleGroup;
    }

    public TextView getMiddleTitle() {
        return mMiddleTitle;
    }

    public ImageView getRightIcon() {
        return mRightIcon;
    }

    public void setOnRightClickListener(View.OnClickListener listener) {
        mRightIcon.setOnClickListener(listener);
    }
}
