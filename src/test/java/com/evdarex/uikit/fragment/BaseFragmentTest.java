package com.evdarex.uikit.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.view.View;

import com.gyf.immersionbar.ImmersionBar;
import com.evdarex.uikit.R;
import com.evdarex.uikit.UIKitTestActivity;
import com.evdarex.uikit.UIKitTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentTest {

    /**
     * A tab as the app writes them: its layout, and a view of it standing in for the status bar.
     */
    public static class TabFragment extends BaseFragment {
        @Override
        protected int getLayoutId() {
            return R.layout.uikit_dialog_common;
        }

        @Override
        protected View getStatusBar() {
            return findViewById(R.id.title);
        }
    }

    private UIKitTestActivity activity;
    private TabFragment fragment;

    @Before
    public void setUp() {
        UIKitTestSupport.startApp();
        activity = Robolectric.buildActivity(UIKitTestActivity.class).setup().get();
        fragment = new TabFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    @Test
    public void layoutIsInflatedAndTheStatusBarViewTakesTheStatusBarHeight() {
        View title = fragment.findViewById(R.id.title);

        assertSame(fragment.requireView().findViewById(R.id.message), fragment.findViewById(R.id.message));
        assertEquals(ImmersionBar.getStatusBarHeight(activity), title.getLayoutParams().height);
    }

    @Test
    public void statusBarFontFollowsSetStatusBarDarkWhileResumed() {
        View decor = activity.getWindow().getDecorView();

        fragment.setStatusBarDark(false);
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        fragment.setStatusBarDark(true);
        assertNotEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
