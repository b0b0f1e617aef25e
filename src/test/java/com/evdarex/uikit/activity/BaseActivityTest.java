package com.evdarex.uikit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.evdarex.centralhub.CentralHub;
import com.evdarex.centralhub.services.IInteraction;
import com.evdarex.centralhub.services.IRouter;
import com.evdarex.core.utils.PathUtil;
import com.evdarex.uikit.R;
import com.evdarex.uikit.UIKit;
import com.evdarex.uikit.UIKitTestActivity;
import com.evdarex.uikit.UIKitTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Before
    public void setUp() {
        UIKitTestSupport.startApp();
    }

    @Test
    public void screenIsBuiltInOrderAndItsViewTornDownOnDestroy() {
        ActivityController<UIKitTestActivity> controller = Robolectric.buildActivity(UIKitTestActivity.class).setup();
        UIKitTestActivity activity = controller.get();

        assertEquals(Arrays.asList("initBeforeView", "onViewCreated"), activity.steps);
        assertNotNull(activity.findViewById(R.id.positive));

        controller.destroy();
        assertEquals(Arrays.asList("initBeforeView", "onViewCreated", "onDestroyView"), activity.steps);
    }

    @Test
    public void screenOpenedRightAfterACrashFinishesWithoutBuildingItsView() throws IOException {
        File crash = new File(PathUtil.getCrashFilePath());
        crash.getParentFile().mkdirs();
        crash.createNewFile();
        crash.setLastModified(System.currentTimeMillis() - 1500);

        ActivityController<UIKitTestActivity> controller = Robolectric.buildActivity(UIKitTestActivity.class).create();
        assertTrue(controller.get().isFinishing());
        controller.destroy();
        assertEquals(Collections.emptyList(), controller.get().steps);
        crash.delete();
    }

    @Test
    public void screenOpenedBeforeTheSplashGoesToTheSplash() {
        List<Activity> toSplash = new ArrayList<>();
        CentralHub.registerService(IRouter.class, new IRouter() {
            @Override
            public void toLogin(Activity activity) {
            }

            @Override
            public void toSplash(Activity activity) {
                toSplash.add(activity);
            }
        });
        UIKit.getInstance().setSplashActivityLaunched(false);

        ActivityController<UIKitTestActivity> controller = Robolectric.buildActivity(UIKitTestActivity.class).create();

        assertTrue(controller.get().isFinishing());
        assertEquals(Collections.singletonList(controller.get()), toSplash);
        controller.destroy();
        assertEquals(Collections.emptyList(), controller.get().steps);
    }

    @Test
    public void touchOnTheScreenIsReportedAsUserInteraction() {
        List<IInteraction> reports = new ArrayList<>();
        IInteraction interaction = CentralHub.getService(IInteraction.class);
        IInteraction.Listener listener = reports::add;
        interaction.addListener(listener);
        UIKitTestActivity activity = Robolectric.buildActivity(UIKitTestActivity.class).setup().get();

        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
        activity.dispatchTouchEvent(down);
        interaction.removeListener(listener);

        assertEquals(1, reports.size());
        assertSame(interaction, reports.get(0));
    }
}
