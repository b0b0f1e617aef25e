/*
 * Builds a full-size image view in code, loads the parcelled item's url into it once the view
 * exists, and finishes the activity on tap.
 */
package com.evdarex.sliao.ui.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evdarex.sliao.ui.home.util.DynamicImageLoader;
import com.previewlibrary.enitity.IThumbViewInfo;

/**
 * One page of the photo preview: shows the picture of the item in its arguments (KEY_ITEM); a tap
 * closes the preview.
 */
public class CustomPhotoFragment extends Fragment {
    public static final String KEY_ITEM = "item";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ImageView imageView = new ImageView(requireContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // FIT_CENTER keeps the whole picture visible at its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return imageView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Arguments are required and must hold the item under KEY_ITEM; without them this line or
        // the next throws.
        IThumbViewInfo item = requireArguments().getParcelable(KEY_ITEM);
        DynamicImageLoader.getInstance().displayImage((ImageView) view, item.getUrl());
        // Finishes the host activity, not just this page.
        view.setOnClickListener(v -> requireActivity().finish());
    }
}
