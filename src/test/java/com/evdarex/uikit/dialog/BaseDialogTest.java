package com.evdarex.uikit.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IInteraction;
import com.evdarex.uikit.R;
import com.evdarex.uikit.UIKitTestActivity;
import com.evdarex.uikit.UIKitTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseDialogTest {

    /**
     * A full-screen dialog as the call screens write them: own window size, full dim, no animation.
     */
    static class FullScreenDialog extends BaseDialog {
        TextView messageTV;

        FullScreenDialog(Activity activity) {
            super(activity);
        }

        @Override
        protected void onViewCreated(@Nullable Bundle savedInstanceState) {
            super.onViewCreated(savedInstanceState);
            messageTV = findViewById(R.id.message);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.uikit_dialog_common;
        }

        @Override
        protected int getWindowWidth() {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }

        @Override
        protected int getWindowHeight() {
            return ViewGroup.LayoutParams.MATCH_PARENT;
        }

        @Override
        protected float getDimAmount() {
            return 1.0f;
        }

        @Override
        protected int getWindowAnimations() {
            return 0;
        }
    }

    private UIKitTestActivity activity;

    @Before
    public void setUp() {
        UIKitTestSupport.startApp();
        activity = Robolectric.buildActivity(UIKitTestActivity.class).setup().get();
    }

    @Test
    public void windowTakesTheSizeDimAndAnimationTheSubclassGives() {
        FullScreenDialog dialog = new FullScreenDialog(activity);
        dialog.show();

        assertNotNull(dialog.messageTV);
        assertSame(activity, dialog.getActivity());
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.height);
        assertEquals(1.0f, params.dimAmount, 0f);
        assertEquals(0, params.windowAnimations);

        CommonDialog common = new CommonDialog(activity);
        common.show();
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, common.getWindow().getAttributes().width);
        assertEquals(R.style.uikit_dialog_animation, common.getWindow().getAttributes().windowAnimations);
    }

    @Test
    public void touchInTheDialogIsReportedAsUserInteractionOfItsActivity() {
        List<IInteraction> reports = new ArrayList<>();
        IInteraction interaction = CentralHub.getService(IInteraction.class);
        IInteraction.Listener listener = reports::add;
        interaction.addListener(listener);
        FullScreenDialog dialog = new FullScreenDialog(activity);
        dialog.show();

        long now = SystemClock.uptimeMillis();
        dialog.getWindow().getCallback().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        dialog.getWindow().getCallback().dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 5, 5, 0));
        interaction.removeListener(listener);

        assertEquals(1, reports.size());
    }
}
