/*
 * Hosts three swipeable lists under tappable headers; the fans and follow headers are labelled
 * with counts fetched from the repository. Page index, the CHUM, FOLLOW and FANS constants and the
 * type field share one numbering (0, 1, 2), so type serves both as the pager position and as the
 * key passed to focus. Header taps move the pager and restyle the headers directly, while swipes
 * restyle them through the page callback, which also updates type. type comes from saved state or
 * the launching extras, is saved again on recreation and picks the initial page, defaulting to 0.
 */
package com.evdarex.sliao.ui.mine;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IToast;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.message.MessageItemIntimacyFragment;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.ThrottleClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class FansFollowActivity extends BaseActivity implements ThrottleClickListener {
    private static final String NAME = FansFollowActivity.class.getName();
    private static final String EXT_TYPE = NAME + ".Type";

    /**
     * Each value equals the pager position of the matching page, which onThrottleClick relies on
     * when it passes type to setCurrentItem.
     */
    private static final int FANS = 2;
    private static final int FOLLOW = 1;
    private static final int CHUM = 0;

    private RelativeLayout mRlFans;
    private RelativeLayout mRlFollow;
    private TextView mTvFans;
    private TextView mTvFollow;
    private ViewPager2 mVpFansFollow;
    private View mVwFans;
    private View mVwFollow;
    private View mVwChum;
    private RelativeLayout mChumFollow;
    private TextView mTvChum;
    private ImageView returnIV;
    /**
     * Current page index; null when no bundle was supplied, in which case the first page opens.
     */
    private Integer type;

    /**
     * type is expected to be CHUM, FOLLOW or FANS so that it maps to a page.
     */
    public static Bundle createBundle(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXT_TYPE, type);
        return bundle;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_fans_follow;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // Saved state takes priority over the intent; getInt yields 0 if the key is missing from a
        // bundle that is present.
        if (savedInstanceState == null) {
            savedInstanceState = getIntent().getExtras();
        }
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt(EXT_TYPE);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is written while type is null; a later restore then reads 0 from getInt.
        if (type != null) {
            outState.putInt(EXT_TYPE, type);
        }
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        mRlFans = findViewById(R.id.rl_fans);
        mRlFollow = findViewById(R.id.rl_follow);
        mChumFollow = findViewById(R.id.rl_chum);
        mTvFans = findViewById(R.id.tv_fans);
        mVwFans = findViewById(R.id.vw_fans);
        mTvFollow = findViewById(R.id.tv_follow);
        mVwFollow = findViewById(R.id.vw_follow);
        mTvChum = findViewById(R.id.tv_chum);
        mVwChum = findViewById(R.id.vw_chum);
        mVpFansFollow = findViewById(R.id.vp_fans_follow);
        returnIV = findViewById(R.id.iv_return);

        returnIV.setOnClickListener(v -> {
            finish();
        });

        // All three header taps go to this activity's onThrottleClick.
        mRlFans.setOnClickListener(this);
        mRlFollow.setOnClickListener(this);
        mChumFollow.setOnClickListener(this);

        initVp();
    }

    private void initVp() {
        // Counts arrive asynchronously, and until then the headers keep their layout text; errors
        // are shown as a toast.
        SelfRepository.getInstance().getSelfFocusInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(bean -> {
                    mTvFans.setText(getString(R.string.app_fans_follow_fans) + "(" + bean.getFansNum() + ")");
                    mTvFollow.setText(getString(R.string.app_fans_follow_follow) + "(" + bean.getFocusNum() + ")");
                }, CentralHub.getService(IToast.class)::toastThrowable);
        mVpFansFollow.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public Fragment createFragment(int position) {
                // Page 0 is the intimacy list; pages 1 and 2 are FansFollowFragment with the
                // arguments 0 and 2.
                switch (position) {
                    case 0:
                        return MessageItemIntimacyFragment.newInstance();
                    case 1:
                        return FansFollowFragment.newInstance(0);
                    case 2:
                        return FansFollowFragment.newInstance(2);
                    default:
                        return new Fragment();
                }
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });

        mVpFansFollow.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Keeps type in step with swipes so that the current page is saved on recreation.
                type = position;
                switch (position) {
                    case 0:
                        focus(CHUM);
                        break;
                    case 1:
                        focus(FOLLOW);
                        break;
                    case 2:
                        focus(FANS);
                        break;
                }
            }
        });
        // Opens the page from the extras or saved state, or the first page when type is null.
        mVpFansFollow.setCurrentItem(type != null ? type : 0);
    }

    /**
     * Highlights one header: its text uses app_color_666666 in bold and its indicator is visible,
     * while the other two use app_color_333333, normal weight and hidden indicators. Any value
     * other than FOLLOW or CHUM styles the fans header.
     */
    private void focus(int pos) {
        int blackColor = getResources().getColor(R.color.app_color_333333);
        int greyColor = getResources().getColor(R.color.app_color_666666);
        if (pos == FOLLOW) {
            mTvFans.setTextColor(blackColor);
            mTvFans.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            mVwFans.setVisibility(View.INVISIBLE);
            mTvChum.setTextColor(blackColor);
            mTvChum.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            mVwChum.setVisibility(View.INVISIBLE);
            mTvFollow.setTextColor(greyColor);
            mTvFollow.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mVwFollow.setVisibility(View.VISIBLE);
        } else if (pos == CHUM) {
            mTvChum.setTextColor(greyColor);
            mTvChum.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mVwChum.setVisibility(View.VISIBLE);
            mTvFans.setTextColor(blackColor);
            mTvFans.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            mVwFans.setVisibility(View.INVISIBLE);
            mTvFollow.setTextColor(blackColor);
            mTvFollow.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            mVwFollow.setVisibility(View.INVISIBLE);
        } else {
            mTvFans.setTextColor(greyColor);
            mTvFans.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            mVwFans.setVisibility(View.VISIBLE);

            mTvChum.setTextColor(blackColor);
            mTvChum.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            mVwChum.setVisibility(View.INVISIBLE);
            mTvFollow.setTextColor(blackColor);
            mTvFollow.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            mVwFollow.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onThrottleClick(View v) {
        // Because the constants equal page positions, type doubles as the pager index. focus is
        // also called directly, so the headers are restyled without relying on the page callback.
        if (v.getId() == R.id.rl_follow) {
            type = FOLLOW;
            mVpFansFollow.setCurrentItem(type);
            focus(type);
        } else if (v.getId() == R.id.rl_fans) {
            type = FANS;
            mVpFansFollow.setCurrentItem(type);
            focus(type);
        } else if (v.getId() == R.id.rl_chum) {
            type = CHUM;
            mVpFansFollow.setCurrentItem(type);
            focus(type);
        }
    }
}
