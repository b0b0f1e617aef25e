package com.evdarex.uikit;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.evdarex.uikit.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen as the app writes them on BaseActivity, recording the steps the base class calls.
 */
public class UIKitTestActivity extends BaseActivity {
    public final List<String> steps = new ArrayList<>();

    @Override
    protected void initBeforeView(@Nullable Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        steps.add("initBeforeView");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.uikit_dialog_common;
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        steps.add("onViewCreated");
    }

    @Override
    protected void onDestroyView() {
        super.onDestroyView();
        steps.add("onDestroyView");
    }
}
