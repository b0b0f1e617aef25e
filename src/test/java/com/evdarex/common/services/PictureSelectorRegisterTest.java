/*
 * Robolectric tests check that a screen registers with IPictureSelectorRegister in its onCreate,
 * and that the register then hands back a picker bound to that screen. Before each test, setUp
 * binds the utility library, registers the config provider and runs Common.init, in that order.
 * The first test sends a selectImage request out as an activity started for a result, feeds a
 * made-up result back, and checks that a destroyed screen is dropped. The second checks that a
 * screen registered for feedback gets an empty capture and starts nothing.
 */
package com.evdarex.common.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.Utils;
import com.evdarex.centralhub.CentralHub;
import com.evdarex.sliao.services.ConfigProviderImpl;
import com.evdarex.common.Common;
import com.evdarex.centralhub.services.config.IConfigProvider;
import com.evdarex.centralhub.services.pictureselector.IPictureSelectorRegister;
import com.evdarex.core.Optional;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import io.reactivex.observers.TestObserver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A screen registers for the picture selector when created and gets the picked media back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PictureSelectorRegisterTest {
    /** A screen that registers the way the upload and certification screens do. */
    public static class PickerActivity extends FragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The "feedback" extra picks registerFeedBack over register; it is absent by default,
            // so the extra reads as false and the plain register branch runs.
            if (getIntent().getBooleanExtra("feedback", false)) {
                CentralHub.getService(IPictureSelectorRegister.class).registerFeedBack(this);
            } else {
                CentralHub.getService(IPictureSelectorRegister.class).register(this);
            }
        }
    }

    @Before
    public void setUp() {
        // The utility library is bound to the Robolectric application first, before any service is
        // registered.
        Utils.init(RuntimeEnvironment.getApplication());
        // As the application starts: its config provider first, then Common's defaults.
        CentralHub.registerService(IConfigProvider.class, ConfigProviderImpl.getInstance());
        // The IPictureSelectorRegister that PickerActivity looks up is expected to be in place
        // after this call, so it must run before any PickerActivity is built.
        Common.getInstance().init();
    }

    @Test
    public void selectedImagesComeBackToTheScreen() {
        // setup() takes the activity through create, start and resume, so onCreate has already
        // registered it when obtain is called below.
        ActivityController<PickerActivity> controller = Robolectric.buildActivity(PickerActivity.class).setup();
        PickerActivity activity = controller.get();

        // test() subscribes at once; the idle below then runs any main-looper work the request
        // queued, so the started intent can be seen.
        TestObserver<List<LocalMedia>> selection = CentralHub.getService(IPictureSelectorRegister.class)
                .obtain(activity).selectImage(3).test();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Only the package prefix is checked, which ties the launched screen to the picture
        // selector library without naming one of its classes.
        assertTrue(request.intent.getComponent().getClassName().startsWith("com.luck.picture.lib."));
        // Nothing can be emitted until a result comes back to the activity.
        selection.assertNoValues();

        LocalMedia picked = new LocalMedia();
        picked.setPath("/sdcard/DCIM/a.jpg");
        // receiveResult hands the result to the activity as the answer to that same intent, and
        // putIntentResult packs the one picked item in the form the selector reads back.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(picked))));
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one emission: a list whose first item keeps the path set above.
        selection.assertValueCount(1);
        assertEquals("/sdcard/DCIM/a.jpg", selection.values().get(0).get(0).getPath());

        // A destroyed screen is forgotten.
        controller.pause().stop().destroy();
        // Once the activity is destroyed, obtain returns null, so a registration lasts only as
        // long as its screen.
        assertNull(CentralHub.getService(IPictureSelectorRegister.class).obtain(activity));
    }

    @Test
    public void feedbackScreensCannotCapture() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PickerActivity.class).putExtra("feedback", true);
        // Building with this intent sends onCreate down the registerFeedBack branch.
        PickerActivity activity = Robolectric.buildActivity(PickerActivity.class, intent).setup().get();

        TestObserver<Optional<LocalMedia>> capture = CentralHub.getService(IPictureSelectorRegister.class)
                .obtain(activity).captureImage().test();
        shadowOf(Looper.getMainLooper()).idle();

        // values().get(0) would throw if nothing had been emitted, so this also checks that the
        // capture emitted, and that it emitted an empty Optional rather than an error.
        assertFalse(capture.values().get(0).isPresent());
        // No camera or other screen was started for the capture.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
