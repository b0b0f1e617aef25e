/*
 * Reads the preview builder's extras plus its own, and builds in code a black FrameLayout holding
 * a ViewPager2 with a page counter on top. Each page is a fragment of the class named in the
 * extras, created through the fragment factory and given its item under
 * CustomPhotoFragment.KEY_ITEM. The pager opens at the position given in the extras.
 */
package com.evdarex.sliao.ui.user;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.evdarex.core.utils.I18nUtil;
import com.evdarex.sliao.ui.common.CustomPhotoFragment;
import com.previewlibrary.GPreviewBuilder;
import com.previewlibrary.enitity.IThumbViewInfo;

import java.util.ArrayList;

/**
 * Full-screen preview of a user's photos: one page per item, each shown by the fragment class the
 * builder named; a "n/total" counter when there are several.
 */
public class CustomGPreviewActivity extends AppCompatActivity {
    private static final String NAME = CustomGPreviewActivity.class.getName();
    /**
     * Prefixed with the class name so these keys stay apart from the builder's keys in the same
     * extras.
     */
    private static final String EXT_USER_ID = NAME + ".user_id";
    private static final String EXT_IS_MULTIPLE = NAME + ".is_multiple";
    private static final String EXT_IS_OTHER = NAME + ".is_other";

    /**
     * The caller passes this bundle through the preview builder; is_multiple decides whether the
     * counter shows.
     */
    public static Bundle createBundle(long userId, boolean isMultiple, boolean isOther) {
        Bundle bundle = new Bundle();
        bundle.putLong(EXT_USER_ID, userId);
        bundle.putBoolean(EXT_IS_MULTIPLE, isMultiple);
        bundle.putBoolean(EXT_IS_OTHER, isOther);
        return bundle;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Full screen only when the builder asks for it; the album passes false.
        if (extras.getBoolean(GPreviewBuilder.KEY_FULLSCREEN, false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        ArrayList<IThumbViewInfo> items = extras.getParcelableArrayList(GPreviewBuilder.KEY_DATA);
        String fragmentClass = extras.getString(GPreviewBuilder.KEY_FRAGMENT);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(0xFF000000);
        ViewPager2 pager = new ViewPager2(this);
        pager.setId(View.generateViewId());
        root.addView(pager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        TextView indexTV = new TextView(this);
        indexTV.setTextColor(0xFFFFFFFF);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lp.topMargin = 60;
        root.addView(indexTV, lp);
        // With a single item the counter is hidden, e.g. an album holding only an avatar.
        indexTV.setVisibility(extras.getBoolean(EXT_IS_MULTIPLE) ? View.VISIBLE : View.GONE);
        setContentView(root);

        pager.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                Bundle args = new Bundle();
                args.putParcelable(CustomPhotoFragment.KEY_ITEM, items.get(position));
                // The class is created by name, so it needs a constructor the fragment factory can
                // call; it gets its item only through the arguments.
                Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), fragmentClass);
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
        // Positions start at zero, so page 0 of 3 shows as 1/3.
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                indexTV.setText(I18nUtil.formatString("%d/%d", position + 1, items.size()));
            }
        });
        // Without a smooth scroll, the tapped item opens directly instead of sliding past the
        // earlier pages.
        pager.setCurrentItem(extras.getInt(GPreviewBuilder.KEY_POSITION, 0), false);
    }
}
